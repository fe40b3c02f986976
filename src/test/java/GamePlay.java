import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator with no window (Headless, with its in-memory record store) and
 * plays it: keys go through GameScreen.keyPressed/keyReleased and each frame through
 * GameScreen.paint. The screen's repaint timer is stopped so that the test draws every frame.
 */
abstract class GamePlay {
    /**
     * Negative codes for the arrows, fire and soft keys; digit keys are passed as their
     * characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** The MIDlet MicroEmulator started; it stays the current one, so the host never paints the test's MIDlets. */
    static final GameMIDlet started;

    static {
        Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
        started = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        started.screen.timer.cancel();
        // The host paints only the started MIDlet's display, and now only a blank form there. The
        // test's MIDlets get this thread's own context, so the host never draws their frames.
        started.display.setCurrent(new Form(""));
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        try { // a frame that the timer had begun ends first
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
    }

    GameMIDlet midlet;
    GameScreen screen;
    MixEmGame game;
    /**
     * Every frame is painted into this one 176 by 208 image, and the pixel checks read it back.
     */
    final Image frame = Image.createImage(176, 208);

    @Before
    public void startWithNoSavedGame() throws Exception {
        // Both stores go before each test, so it starts with no saved game and default options.
        // Deleting a store that does not exist throws, which is ignored.
        for (String name : new String[] {"mixem", "mixemOPTIONS"}) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
            }
        }
        launch();
    }

    /** Starts the MIDlet as the phone's runtime does; called again, it is a restart. */
    final void launch() {
        midlet = new GameMIDlet();
        // The new MIDlet's timer is stopped before startApp, so only frames() paints it.
        midlet.screen.timer.cancel();
        midlet.startApp();
        screen = midlet.screen;
        game = screen.game;
    }

    final void frames(int n) {
        for (int i = 0; i < n; i++)
            screen.paint(frame.getGraphics());
    }

    /** Waits some frames, then a short press: held for three frames and let go on the next. */
    final void tap(int key) {
        frames(12);
        hold(key, 3);
    }

    final void hold(int key, int n) {
        screen.keyPressed(key);
        frames(n);
        screen.keyReleased(key);
        // One more frame lets the game see the release before the next key.
        frames(1);
    }

    /** One frame after more than a second has passed on the game's clock. */
    final void seconds(int n) {
        for (int i = 0; i < n; i++) {
            // Setting the clock 1001 ms back makes the next frame count a full second without
            // waiting in real time.
            game.lastTickMillis = System.currentTimeMillis() - 1001;
            frames(1);
        }
    }

    /** From the start: splash, title, then any key to the main menu. */
    final void toMenu() {
        // State 3 is the title, reached after the splash.
        while (game.screenState != 3)
            frames(1);
        frames(10);
        tap('1');
        org.junit.Assert.assertEquals(4, game.screenState);
    }

    /** From the start or the main menu: New Game, the n-th mode of the list (1 Depth Clear, 2 Time Attack, 3 Endless), through the countdown. */
    final void play(int n) {
        if (game.screenState != 4)
            toMenu();
        // FIRE opens New Game, DOWN moves to the n-th mode, and the next two FIREs go through to
        // play (state 8).
        tap(FIRE);
        for (int i = 1; i < n; i++)
            tap(DOWN);
        tap(FIRE);
        tap(FIRE);
        org.junit.Assert.assertEquals(8, game.screenState);
        // Five game seconds cover the countdown; the extra frame starts the play.
        seconds(5);
        frames(1);
    }

    /** Display.setCurrent takes effect on the host's own thread: waits up to two seconds for it. */
    final boolean shows(javax.microedition.lcdui.Displayable d) {
        // 200 waits of 10 ms make the two seconds.
        for (int i = 0; i < 200 && midlet.display.getCurrent() != d; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        return midlet.display.getCurrent() == d;
    }

    /**
     * Keys in row order; the tables hold the lowest first.
     */
    static int[] keys(RecordTable table) {
        int[] keys = new int[table.rowCount];
        for (int i = 0; i < keys.length; i++)
            keys[i] = table.getKey(i);
        return keys;
    }

    final int rgb(int x, int y) {
        int[] p = new int[1];
        frame.getRGB(p, 0, 1, x, y, 1, 1);
        // Alpha is masked off so colours compare as 0xRRGGBB.
        return p[0] & 0xffffff;
    }

    final int count(int colour, int x, int y, int w, int h) {
        int[] p = new int[w * h];
        frame.getRGB(p, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < p.length; i++)
            if ((p[i] & 0xffffff) == colour)
                n++;
        return n;
    }
}
