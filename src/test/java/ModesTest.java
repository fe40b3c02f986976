/*
 * Plays each of the three modes from the menu and checks how each one ends. Depth Clear ends when
 * the rows down to the chosen depth are empty, Time Attack when its three-minute clock runs out,
 * and Endless when a block reaches the top row. The tests write fields such as the score and cell
 * colours directly, then run frames so the game reacts. They check the play state, the music track
 * and one sampled pixel of the end picture.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class ModesTest extends GamePlay {

    @Test
    public void depthClearPlaysUntilTheRowsDownToTheMarkedDepthAreEmpty() {
        game.resetHighScores();
        toMenu();
        tap(FIRE);
        tap(FIRE);
        assertEquals(11, game.screenState);
        // Sixty frames of RIGHT leave the depth at 40 and sixty of LEFT bring it back to 0, so the
        // setting stays within 0 to 40.
        hold(RIGHT, 60);
        assertEquals(40, game.depthLevel);
        hold(LEFT, 60);
        assertEquals(0, game.depthLevel);
        hold(RIGHT, 3);
        tap(FIRE);
        assertEquals(8, game.screenState);
        // The three RIGHT frames give a stack top of 250 + 3 * 16 = 298.
        assertEquals(250 + 3 * 16, game.stackTop);
        seconds(1);
        assertEquals(Player.STARTED, screen.music.countdownPlayer.getState());
        seconds(4);
        assertEquals(3, game.playState);
        assertEquals(2, screen.music.currentTrack);
        seconds(1);
        assertEquals(1, game.seconds);

        game.score = 1000;
        // Emptying all 78 cells every frame keeps the board clear while new rows rise, until the
        // game sees the depth as cleared; 400 frames is the cap.
        for (int i = 0; i < 400 && game.playState != 5; i++) {
            for (int c = 0; c < 78; c++)
                game.cells[c].color = 0;
            frames(1);
        }
        assertEquals(5, game.playState);
        assertEquals(1, game.cleared);
        assertEquals(6, screen.music.currentTrack);
        frames(1);
        assertEquals(0x50a0f0, rgb(30, 90));
        frames(120);
        assertEquals(17, game.screenState);
    }

    @Test
    public void depthIsNotClearedWhileABlockIsLeftAboveTheMark() {
        play(1);
        for (int c = 0; c < 78; c++)
            game.cells[c].color = 0;
        // With six cells to a row, cell 65 is in row 10, inside the checked rows, and cell 71 is
        // in row 11, below them, so only emptying cell 65 clears the depth.
        game.stackTop = 170; // rows 8 to 10 are checked
        game.cells[65].color = 1;
        game.cells[71].color = 1;
        frames(2);
        assertEquals(3, game.playState);
        game.cells[65].color = 0;
        frames(1);
        assertEquals(5, game.playState);
    }

    @Test
    public void timeAttackCountsDownFromThreeMinutesToTheTimeClearPicture() {
        game.resetHighScores();
        play(2);
        assertEquals(2, game.playState);
        assertEquals(3, screen.music.currentTrack);
        // After the countdown the clock reads 2:59. Each seconds() step takes one second off and
        // borrows from the minutes at zero: 59 steps give 2:00 and one more gives 1:59.
        assertEquals(2, game.minutes);
        assertEquals(59, game.seconds);
        seconds(59);
        assertEquals(2, game.minutes);
        assertEquals(0, game.seconds);
        seconds(1);
        assertEquals(1, game.minutes);
        assertEquals(59, game.seconds);
        // Another 118 steps bring 1:59 down to 0:01 while play goes on; the next step ends the
        // game.
        seconds(118);
        assertEquals(2, game.playState);
        seconds(1);
        assertEquals(5, game.playState);
        assertEquals(6, screen.music.currentTrack);
        frames(1);
        assertEquals(0x3cc878, rgb(30, 90));
        frames(120);
        assertEquals(4, game.screenState);
        assertEquals(1, screen.music.currentTrack);
    }

    @Test
    public void endlessCountsUpRaisesTheLevelWithTheScoreAndEndsOnTheTopRow() {
        play(3);
        assertEquals(1, game.playState);
        assertEquals(4, screen.music.currentTrack);
        seconds(61);
        assertEquals(1, game.minutes);
        assertEquals(1, game.seconds);
        // The level is recomputed from the score while frames run: 5999 already gives level 2, and
        // 100000 reaches 20 after 30 frames.
        game.score = 5999;
        frames(3);
        assertEquals(2, game.level);
        game.score = 100000;
        frames(30);
        assertEquals(20, game.level);

        // Giving cell 0, in the top row, a colour ends Endless play on the next frame.
        game.cells[0].color = 1;
        frames(1);
        assertEquals(5, game.playState);
        assertEquals(5, screen.music.currentTrack);
        assertEquals(0xa01414, rgb(35, 90));
    }
}
