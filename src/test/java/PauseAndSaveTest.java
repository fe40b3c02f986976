/*
 * Covers the pause menu that the left soft key opens during play, and saving and loading a game
 * through the save store. White pixels counted in each cell's square show that the pause screen
 * draws the blocks white over the hidden board. The save test restarts the MIDlet with launch()
 * and loads the game from the main menu, then compares the board cell by cell and the kept fields
 * one by one.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PauseAndSaveTest extends GamePlay {

    private int whiteIn(int cell) {
        // Counts white pixels in the 16 by 16 square where the cell is drawn: the board origin
        // plus the cell's position, moved up by the scroll offset.
        GridCursor c = game.cells[cell];
        return count(0xffffff, game.originX + c.xPos, game.originY + c.yPos - game.scrollOffset, 16, 16);
    }

    @Test
    public void leftSoftKeyPausesOverTheHiddenBoardAndTheMenuMovesOnePerTap() {
        play(3);
        // During play, cell 60's square shows no white.
        assertEquals(0, whiteIn(60));
        tap(LEFT_SOFT);
        assertTrue(game.paused);
        frames(1);
        // While paused, every coloured cell from 54 to 71 (rows 9 to 11) shows some white.
        for (int cell = 54; cell < 72; cell++)
            if (game.cells[cell].color > 0)
                assertTrue("cell " + cell, whiteIn(cell) > 0);
        // The three pause entries wrap: DOWN from 0 gives 1, UP gives 0, UP again wraps to 2, and
        // DOWN from 2 wraps to 0.
        int[] keys = {DOWN, UP, UP, DOWN, DOWN};
        int[] choices = {1, 0, 2, 0, 1};
        for (int k = 0; k < keys.length; k++) {
            tap(keys[k]);
            assertEquals(choices[k], game.saveStore.selection);
        }
        tap(FIRE);
        assertFalse(game.paused);
        assertEquals(8, game.screenState);

        // UP from the first entry wraps to the last, which quits to the main menu and its title
        // track.
        tap(LEFT_SOFT);
        tap(UP);
        tap(FIRE);
        assertEquals(4, game.screenState);
        assertEquals(1, screen.music.currentTrack);
    }

    @Test
    public void saveGameDataWritesTheGameThatLoadGameContinuesAfterARestart() {
        play(2);
        seconds(3);
        tap(RIGHT);
        tap(DOWN);
        game.score = 1234;
        tap(LEFT_SOFT);
        int[] board = new int[78];
        for (int c = 0; c < 78; c++)
            board[c] = game.cells[c].color;
        // These fields must come back exactly after the save and the reload.
        int[] kept = {game.score, game.level, game.minutes, game.seconds, game.cursorX, game.cursorY, game.stackTop, game.scrollOffset};

        tap(FIRE);
        frames(1);
        assertTrue(game.saveStore.hasSaveData());
        // Saving runs for seven ticks. Moving lastTickTime back 501 ms on each frame lets one tick
        // pass per frame, so saving finishes after seven frames and the game is still paused.
        assertEquals(7, game.saveStore.savingTicks);
        for (int t = 0; t < 7; t++) {
            game.saveStore.lastTickTime -= 501;
            frames(1);
        }
        assertEquals(0, game.saveStore.savingTicks);
        assertTrue(game.paused);

        launch();
        toMenu();
        tap(DOWN);
        // With a save present, DOWN from New Game stops on Load Game instead of skipping it.
        assertEquals(1, game.selection);
        tap(FIRE);
        assertEquals(8, game.screenState);
        int[] loaded = {game.score, game.level, game.minutes, game.seconds, game.cursorX, game.cursorY, game.stackTop, game.scrollOffset};
        assertArrayEquals(kept, loaded);
        for (int c = 0; c < 78; c++)
            assertEquals("cell " + c, board[c], game.cells[c].color);
        assertEquals(2, game.gameMode);
        assertEquals(1, game.chosenMode);
        assertEquals(3, screen.music.currentTrack);
        seconds(1);
        // The loaded Time Attack clock keeps counting down from the saved seconds.
        assertEquals(kept[3] - 1, game.seconds);
        assertEquals(0x1e503c, rgb(170, 10));
    }

    @Test
    public void withNoSaveLoadChangesNothingAndASecondSaveReplacesTheFirst() throws Exception {
        game.score = 77;
        assertFalse(game.saveStore.hasSaveData());
        // With nothing stored, loadGame returns 0 and leaves the score alone.
        assertEquals(0, game.saveStore.loadGame());
        assertEquals(77, game.score);

        game.saveStore.saveGame();
        game.score = 88;
        game.saveStore.saveGame();
        game.score = 0;
        game.saveStore.loadGame();
        assertEquals(88, game.score);
        RecordStore store = RecordStore.openRecordStore("mixem", false);
        // The second save replaced the first instead of adding a second record.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
