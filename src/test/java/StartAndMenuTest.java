/*
 * Checks the start-up sequence, the main menu's wrapping and the exit entry. The first test swaps
 * in score tables on new store names so that it sees a first start, and it puts the shared tables
 * back afterwards. The exit test restores the current MIDlet so that later tests still run under
 * the host.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartAndMenuTest extends GamePlay {

    @Test
    public void splashThenTitleThenAnyKeyToTheMenuAndDefaultTablesOnFirstStart() {
        RecordTable[] kept = {MixEmGame.depthScores, MixEmGame.endlessScores, MixEmGame.timeScores};
        MixEmGame.depthScores = new RecordTable("firstDepth", 5, 4);
        MixEmGame.endlessScores = new RecordTable("firstEndless", 5, 4);
        MixEmGame.timeScores = new RecordTable("firstTime", 5, 4);
        try {
            // After 121 frames the splash has reached state 2; one more frame reaches state 3,
            // where toMenu waits for a key.
            frames(121);
            assertEquals(2, game.screenState);
            frames(1);
            assertEquals(3, game.screenState);
            RecordTable[] tables = {MixEmGame.depthScores, MixEmGame.endlessScores, MixEmGame.timeScores};
            for (int t = 0; t < 3; t++) {
                for (int row = 0; row < 5; row++)
                    assertEquals(500 + 100 * row, tables[t].getKey(row));
                // The defaults run from 500 to 900 and are also written to the store, as a table
                // reopened on the same name shows.
                assertEquals(900, new RecordTable(tables[t].storeName, 5, 4).getKey(4));
            }
            frames(30);
            assertEquals(3, game.screenState);
            tap('7');
            assertEquals(4, game.screenState);
        } finally {
            MixEmGame.depthScores = kept[0];
            MixEmGame.endlessScores = kept[1];
            MixEmGame.timeScores = kept[2];
        }
    }

    @Test
    public void menuWrapsAndSkipsLoadGameDrawnRedUntilAGameIsSaved() {
        toMenu();
        frames(1);
        // While nothing is saved, Load Game is drawn in red, so the menu band from y 60 to 100
        // holds red pixels.
        assertTrue(count(0xff0000, 0, 60, 176, 40) > 0);
        // DOWN from entry 0 skips entry 1 and lands on 2; UP from 0 wraps to 6.
        tap(DOWN);
        assertEquals(2, game.selection);
        tap(UP);
        assertEquals(0, game.selection);
        tap(UP);
        assertEquals(6, game.selection);
        tap(DOWN);
        assertEquals(0, game.selection);

        game.saveStore.saveGame();
        frames(1);
        // After a save the red is gone and DOWN stops on entry 1.
        assertEquals(0, count(0xff0000, 0, 60, 176, 40));
        tap(DOWN);
        assertEquals(1, game.selection);
    }

    @Test
    public void exitEndsTheMidlet() {
        toMenu();
        tap(UP);
        assertEquals(6, game.selection);
        try {
            // Choosing Exit leaves the bridge with no current MIDlet.
            tap(FIRE);
            assertNull(MIDletBridge.getCurrentMIDlet());
        } finally {
            MIDletBridge.setCurrentMIDlet(started);
        }
    }
}
