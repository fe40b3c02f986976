/*
 * Checks the board's rules in Endless mode: FIRE swaps the cursor pair, the right soft key mixes
 * it, three or more mixed colours in a line clear, and a score multiplier chains and then lapses.
 * It also covers bombs and the rising board. Colours are written straight into game.cells, six
 * cells to a row, and frames are run so the game resolves them.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayRulesTest extends GamePlay {

    private int colour(int cell) {
        return game.cells[cell].color;
    }

    private void set(int colour, int... cells) {
        for (int i = 0; i < cells.length; i++)
            game.cells[cells[i]].color = colour;
    }

    @Test
    public void fireSwapsTheCursorPairTheRightSoftKeyMixesItAndThreeMixedInARowClear() {
        play(3);
        // The cursor starts on cell 38, which is row 6, column 2, and its pair is cell 39.
        assertEquals(38, game.cursorIndex);
        set(1, 38);
        set(2, 39);
        set(4, 40);
        tap(FIRE);
        assertEquals(2, colour(38));
        assertEquals(1, colour(39));
        // Mixing 2 with 1 gives 4 in both cells, and with the 4 in cell 40 that makes three in a
        // row. Within 15 frames they clear for 3 * 30 * 2 = 180.
        tap(RIGHT_SOFT);
        assertEquals(4, colour(38));
        assertEquals(4, colour(39));
        frames(15);
        assertEquals(0, colour(38) + colour(39) + colour(40));
        assertEquals(3 * 30 * 2, game.score);
    }

    @Test
    public void mixingFollowsTheColourRules() {
        play(3);
        for (int a = 1; a <= 7; a++) {
            for (int b = 1; b <= 7; b++) {
                int lo = Math.min(a, b), hi = Math.max(a, b);
                // 1 and 2 mix to 4, 2 and 3 to 5, 1 and 3 to 6, and two different colours from 4
                // to 6 mix to 7. Any other pair leaves both cells unchanged.
                int mixed = lo == 1 && hi == 2 ? 4 : lo == 2 && hi == 3 ? 5 : lo == 1 && hi == 3 ? 6
                        : lo >= 4 && hi <= 6 && lo != hi ? 7 : 0;
                int i = game.cursorIndex;
                set(a, i);
                set(b, i + 1);
                tap(RIGHT_SOFT);
                i = game.cursorIndex;
                assertEquals(a + "+" + b, mixed == 0 ? a : mixed, colour(i));
                assertEquals(a + "+" + b, mixed == 0 ? b : mixed, colour(i + 1));
                set(1, i, i + 1);
            }
        }
    }

    @Test
    public void groupsOfMixedColoursScoreThirtyTimesAMultiplierThatChainsThenLapses() {
        play(3);
        set(1, 66, 67, 68);
        set(5, 36, 42, 48);
        frames(15);
        assertEquals(3 * 30 * 2, game.score);
        assertEquals(0, colour(36) + colour(42) + colour(48));
        set(6, 60, 61, 62, 63);
        frames(15);
        // The four 6s in row 10 clear while the chain is still alive, at multiplier 4: 180 + 4 *
        // 30 * 4 = 660. After 40 idle frames the multiplier is back to 1.
        assertEquals(180 + 4 * 30 * 4, game.score);
        frames(40);
        assertEquals(1, game.multiplier);
        assertEquals(1, colour(66) * colour(67) * colour(68));
    }

    @Test
    public void swappingTwoBombsCostsFourHundredAndARowOfSixBombsGivesTwoThousand() {
        play(3);
        int i = game.cursorIndex;
        set(7, i, i + 1);
        // Swapping two bombs takes the score from 300 to 0, not below. The swap empties both
        // cells, shakes the screen and throws six particles of type 38.
        game.score = 300;
        tap(FIRE);
        assertEquals(0, game.score);
        assertEquals(0, colour(i) + colour(i + 1));
        assertTrue(game.shakeTimer > 40);
        int bombs = 0;
        for (int p = 0; p < 60; p++)
            if (game.particles[p].active == 1 && game.particles[p].type == 38)
                bombs++;
        assertEquals(6, bombs);

        set(7, 60, 61, 62, 63, 64, 65);
        frames(1);
        assertEquals(2000, game.score);
        assertEquals("BOMB DEFUSE BONUS!", game.messageText);
    }

    @Test
    public void theBoardRisesARowAtATimeAndFasterWhileDownIsHeldAtTheBottom() {
        play(3);
        // After 40 frames the board has risen 1 to 3 pixels, less than a whole row.
        frames(40);
        assertTrue(game.scrollOffset >= 1 && game.scrollOffset <= 3);
        int[] bottom = new int[6];
        for (int k = 0; k < 6; k++)
            bottom[k] = colour(72 + k);
        // Holding DOWN for 40 frames pushes a whole row up. The old bottom row moves into cells 66
        // to 71, and the new bottom row holds only colours 1 to 3 or 7.
        hold(DOWN, 40);
        for (int k = 0; k < 6; k++) {
            assertEquals(bottom[k], colour(66 + k));
            int fresh = colour(72 + k);
            assertTrue(fresh >= 1 && fresh <= 3 || fresh == 7);
        }
    }
}
