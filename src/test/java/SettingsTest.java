import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest extends GamePlay {

    @Test
    public void difficultyAndMusicSavedWithBackHoldAfterARestartAndSetTheGamesSpeed() {
        toMenu();
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        assertEquals(5, game.screenState);
        // Each FIRE turns difficulty 0, 1, 2 round; the intervals are 1200 for 1, 600 for 2 and
        // 2000 for 0.
        int[] intervals = {1200, 600, 2000, 1200, 600};
        for (int i = 0; i < intervals.length; i++) {
            tap(FIRE);
            assertEquals((i + 1) % 3, game.difficulty);
            assertEquals(intervals[i], game.speedInterval);
        }
        tap(DOWN);
        tap(FIRE);
        assertEquals(0, game.soundOn);
        tap(RIGHT_SOFT);
        assertEquals(4, game.screenState);

        launch();
        // Difficulty and music are read back after the restart.
        assertEquals(2, game.difficulty);
        assertEquals(600, game.speedInterval);
        assertEquals(0, game.soundOn);
        play(3);
        game.score = 1199;
        frames(3);
        assertEquals(1, game.level);
        // At difficulty 2, level 2 starts at a score of 1200.
        game.score = 1200;
        frames(3);
        assertEquals(2, game.level);
    }
}
