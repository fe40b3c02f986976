/*
 * Follows the music player from screen to screen: the title track and its restart, turning music
 * off and on in settings, and stopping the track when another displayable hides the game and
 * pauses it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest extends GamePlay {

    @Test
    public void eachScreenStartsItsTrackWhichRestartsAndStopsWithMusicOffOrOnHiding() throws Exception {
        while (game.screenState != 3)
            frames(1);
        MusicPlayer music = screen.music;
        assertEquals(1, music.currentTrack);
        assertEquals(Player.STARTED, music.titlePlayer.getState());
        // A tick count of 31 rolls over to 0 on the next frame, and the title track keeps playing.
        music.tickCount = 31;
        frames(1);
        assertEquals(0, music.tickCount);
        assertEquals(Player.STARTED, music.titlePlayer.getState());

        toMenu();
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        tap(DOWN);
        tap(FIRE);
        // These taps open settings and toggle the music entry off, which stops the title track;
        // the next FIRE turns it back on.
        assertNotEquals(Player.STARTED, music.titlePlayer.getState());
        tap(FIRE);
        assertEquals(Player.STARTED, music.titlePlayer.getState());
        tap(RIGHT_SOFT);

        play(3);
        assertEquals(Player.STARTED, music.endlessPlayer.getState());
        Form other = new Form("other");
        midlet.display.setCurrent(other);
        assertTrue(shows(other));
        // The pause arrives from the host's thread after the other form shows, so the test polls
        // for up to a second.
        for (int i = 0; i < 100 && !game.paused; i++)
            Thread.sleep(10);
        assertTrue(game.paused);
        assertNotEquals(Player.STARTED, music.endlessPlayer.getState());
    }
}
