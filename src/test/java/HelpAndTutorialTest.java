/*
 * Drives the About screen and the tutorial from the main menu with taps. It checks that the help
 * text fits the screen and is paged ten lines at a time, and that the left soft key advances the
 * tutorial's step counter and wraps it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class HelpAndTutorialTest extends GamePlay {

    @Test
    public void aboutShowsTheHelpTextInPagesOfTenLines() throws Exception {
        toMenu();
        // The menu starts on entry 0 and UP wraps to the bottom, so three UP taps reach the entry
        // the test name calls About.
        tap(UP);
        tap(UP);
        tap(UP);
        tap(FIRE);
        assertEquals(6, game.screenState);
        EncodedTextReader text = game.helpScreen.helpText;
        assertEquals("HOW TO PLAY", text.getLine(0));
        assertFalse(text.getLine(100).length() == 0);
        assertEquals("", text.getLine(110));
        for (int line = 0; line < 110; line++)
            assertTrue(text.getLine(line), Font.getFont(0, 1, 8).stringWidth(text.getLine(line)) <= 157);
        int[] keys = {DOWN, UP, UP};
        int[] pages = {1, 0, 0};
        for (int k = 0; k < keys.length; k++) {
            tap(keys[k]);
            assertEquals(pages[k], game.scrollPos);
        }
        // With 110 lines at ten per page there are pages 0 to 10, and twelve more DOWN taps stop
        // at 10 without running past it.
        for (int k = 0; k < 12; k++)
            tap(DOWN);
        assertEquals(10, game.scrollPos);
        tap(FIRE);
        assertEquals(4, game.screenState);
    }

    @Test
    public void tutorialTurnsThroughNineAnimatedLessonsWithTheLeftSoftKey() {
        toMenu();
        tap(UP);
        tap(UP);
        tap(FIRE);
        assertEquals(16, game.screenState);
        assertEquals(0, game.tutorialStep);
        tap(LEFT_SOFT);
        assertEquals(1, game.tutorialStep);
        // After 31 frames the lesson's animation has set tutorialSlot1 to 1 and left tutorialSlot2
        // at 0.
        frames(31);
        assertEquals(1, game.tutorialSlot1);
        assertEquals(0, game.tutorialSlot2);
        for (int step = 2; step <= 7; step++) {
            tap(LEFT_SOFT);
            assertEquals(step, game.tutorialStep);
        }
        frames(62);
        assertEquals(1, game.particles[0].active);
        assertTrue(game.particles[0].y < 160);
        tap(LEFT_SOFT);
        assertEquals(8, game.tutorialStep);
        // Stepping on from lesson 8 wraps to 0, so nine lessons form the cycle.
        tap(LEFT_SOFT);
        assertEquals(0, game.tutorialStep);
        tap(RIGHT_SOFT);
        assertEquals(4, game.screenState);
    }
}
