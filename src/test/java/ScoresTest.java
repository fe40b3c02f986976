/*
 * Covers the three high-score tables: turning between them on the scores screen, entering a name
 * after a new Endless high score, cancelling name entry, and keeping or resetting scores from
 * settings. Keys are read both from the shared MixEmGame tables and from new RecordTables opened
 * on the same store names. This checks what was stored as well as what is in memory.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ScoresTest extends GamePlay {

    @Test
    public void highScoresTurnThroughTheThreeTablesAndGoBack() {
        toMenu();
        tap(DOWN);
        tap(FIRE);
        assertEquals(14, game.screenState);
        assertEquals(0, game.mode);
        int[] keys = {DOWN, LEFT_SOFT, LEFT_SOFT, UP};
        // DOWN and the left soft key step forward through tables 0, 1 and 2 and wrap, while UP
        // steps back from 0 to 2.
        int[] tables = {1, 2, 0, 2};
        for (int k = 0; k < keys.length; k++) {
            tap(keys[k]);
            assertEquals(tables[k], game.mode);
        }
        tap(FIRE);
        assertEquals(4, game.screenState);
        tap(DOWN);
        tap(FIRE);
        // Reopening the scores screen and pressing the right soft key also returns to the menu.
        tap(RIGHT_SOFT);
        assertEquals(4, game.screenState);
    }

    @Test
    public void aNewHighScoreShowsCongratulationsThenStoresTheNameInItsModesTable() {
        game.resetHighScores();
        play(3);
        // A score of 700 beats the lowest default of 500, and colouring cell 0 ends the game so
        // the score is judged.
        game.score = 700;
        game.cells[0].color = 1;
        frames(1);
        assertEquals(5, game.playState);
        for (int i = 0; i < 200 && game.screenState != 17; i++)
            frames(1);
        // The congratulations screen lasts through ten seconds of the game clock; the eleventh
        // moves on to the name form.
        seconds(10);
        assertEquals(17, game.screenState);
        seconds(1);
        assertEquals(15, game.screenState);
        NameEntryForm form = game.nameEntry;
        assertTrue(shows(form));
        assertEquals("Name In", form.getTitle());
        form.nameField.setString("Zed");
        form.commandAction(form.okCommand, form);
        frames(1);
        assertEquals(4, game.screenState);
        // The 700 pushed out 500 and went in just below the existing 700, so the new entry is
        // index 1.
        assertArrayEquals(new int[] {600, 700, 700, 800, 900}, keys(MixEmGame.endlessScores));
        RecordTable reloaded = new RecordTable("Endless", 5, 4);
        // The name is padded with spaces to four characters, and the Depth table keeps its
        // defaults.
        assertEquals("Zed ", reloaded.getRow(1));
        assertEquals(700, reloaded.getKey(1));
        assertEquals(500, MixEmGame.depthScores.getKey(0));
    }

    @Test
    public void cancelInTheNameFormStoresNothing() {
        game.resetHighScores();
        // Builds the form directly for the Time table with a score of 5000. Cancelling finishes
        // the form but leaves the defaults in place.
        NameEntryForm form = new NameEntryForm(MixEmGame.timeScores, 5000, midlet.display, screen);
        form.commandAction(form.cancelCommand, form);
        assertTrue(form.isDone());
        assertArrayEquals(new int[] {500, 600, 700, 800, 900}, keys(MixEmGame.timeScores));
    }

    @Test
    public void resetScoresPutsEachTableBackToItsFiveDefaultsAndKeepScoresChangesNothing() {
        RecordTable[] tables = {MixEmGame.depthScores, MixEmGame.endlessScores, MixEmGame.timeScores};
        for (int t = 0; t < 3; t++)
            tables[t].insertSorted("Hi", 5000);
        toMenu();
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        // The third settings entry leads to state 10, where FIRE returns to settings and the 5000
        // stays as the best Depth key.
        assertEquals(10, game.screenState);
        tap(FIRE);
        assertEquals(5, game.screenState);
        assertEquals(5000, MixEmGame.depthScores.getKey(4));

        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        tap(DOWN);
        tap(FIRE);
        assertEquals(5, game.screenState);
        String[] names = {"Dep", "End", "Tim"};
        for (int t = 0; t < 3; t++) {
            // After the reset each table holds keys 500 to 900 with its default names, and a table
            // reloaded from the store agrees.
            assertArrayEquals(new int[] {500, 600, 700, 800, 900}, keys(tables[t]));
            assertEquals(names[t] + "1", tables[t].getRow(4));
            assertEquals(names[t] + "5", tables[t].getRow(0));
            assertArrayEquals(keys(tables[t]), keys(new RecordTable(tables[t].storeName, 5, 4)));
        }
    }
}
