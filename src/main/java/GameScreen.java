import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game screen (canvas).
 *
 * This is the main game display canvas that hosts the MixEmGame engine and
 * handles rendering and input for the J2ME platform.
 *
 * The game is drawn into the GameCanvas buffer, which is then drawn to
 * the display. A Timer calls repaint() every 30ms.
 * MusicPlayer handles background music playback.
 *
 * @see MixEmGame - Game logic
 * @see RepaintTask - Timer task for repaints
 * @see MusicPlayer - Background music playback
 */
public final class GameScreen extends GameCanvas {

    public MixEmGame game;
    Display display;
    Timer timer;
    public RepaintTask repaintTask;
    GameMIDlet midlet;
    boolean pendingShow;
    MusicPlayer music;

    /**
     * Creates the game screen.
     */
    public GameScreen(Display display) {
        // Passing false keeps key events flowing to keyPressed and keyReleased, rather than
        // suppressing game-action keys.
        super(false);
        this.display = display;
        game = new MixEmGame();
        game.host = this;
        this.timer = new Timer();
        this.setFullScreenMode(true);
        this.repaintTask = new RepaintTask(this);
        timer.schedule(repaintTask, 0, 30); // ~33 FPS
        pendingShow = true;
        // MusicPlayer is created last, so if loading a player fails, the timer and the game are
        // already set up.
        music = new MusicPlayer();
    }

    /**
     * Called by the timer to repaint the canvas.
     *
     * Renders the game into the GameCanvas buffer and draws it onto g.
     */
    public final void paint(Graphics g) {
        // Drawing goes to the off-screen buffer, and the g passed in gives its clip and then
        // receives the finished buffer. A black clear of that area comes before each frame.
        Graphics back = getGraphics();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // Clear the screen
        back.setColor(0x000000);
        back.fillRect(clipX, clipY, clipWidth, clipHeight);

        // Render the game to the offscreen buffer
        game.paintScreen(back);

        // Draw the buffer onto the device screen
        super.paint(g);
    }


    /**
     * Handles key press events from the device keypad.
     *
     * Key codes -8 and -7 are passed to the game as 120, -6 as 121.
     * Other keys are passed as their game action, or as the raw key
     * code if they have none and it is positive.
     */
    public final void keyPressed(int keyCode) {

        // Codes -6, -7 and -8 are negative and have no game action, so they are mapped here: -7
        // and -8 give 120, -6 gives 121. These checks must stay before the getGameAction test.
        if (keyCode == -8) {
            game.pressKey(120);
            return;
        }
        if (keyCode == -7) {
            game.pressKey(120);
            return;
        }
        if (keyCode == -6) {
            game.pressKey(121);
            return;
        }
        if (getGameAction(keyCode) != 0) {
            game.pressKey(getGameAction(keyCode));
            return;
        } else if (keyCode > 0) {
            game.pressKey(keyCode);
            return;
        }

    }

    /**
     * Handles key release events from the device keypad.
     * Mirrors keyPressed for symmetric handling of key up/down events.
     */
    public final void keyReleased(int keyCode) {

        if (keyCode == -8) {
            game.releaseKey(120);
            return;
        }
        if (keyCode == -7) {
            game.releaseKey(120);
            return;
        }
        if (keyCode == -6) {
            game.releaseKey(121);
            return;
        }
        // keyReleased must map codes the same way as keyPressed, or the game would see a press
        // with no matching release.
        if (getGameAction(keyCode) != 0) {
            game.releaseKey(getGameAction(keyCode));
            return;
        } else if (keyCode > 0) {
            game.releaseKey(keyCode);
            return;
        }

    }

    /**
     * Called when the canvas is hidden.
     * Stops music and pauses the game if it is in state 8.
     */
    protected final void hideNotify() {
        // Stop all music when display is hidden
        music.stopTrack(99);
        // State 8 is the only one paused on hide. Keys are cleared so that no key is left held
        // after the screen comes back.
        if (game.screenState == 8) {
            game.paused = true;
            game.clearKeys();
        }
    }

    /**
     * Prepares the screen for display by clearing keys and setting current.
     */
    public final void show() {
        // Runs only once. Later calls do nothing, even after the screen is hidden.
        if (pendingShow) {
            pendingShow = false;
            game.clearKeys();
            display.setCurrent(this);
        }
    }
}
