import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * J2ME MIDlet application entry point.
 *
 * The MIDlet manages the display lifecycle and hosts the main GameScreen.
 *
 * MIDlet lifecycle:
 * - constructor: Called when MIDlet is loaded
 * - startApp: Called when MIDlet becomes visible
 * - pauseApp: Called when MIDlet is paused (not implemented)
 * - destroyApp: Called when MIDlet is terminated
 *
 * The started flag ensures the game screen is shown only once during
 * the initial startApp call.
 *
 * CommandListener is implemented but empty.
 *
 * @see GameScreen - Main game canvas and input handling
 * @see MixEmGame - Game logic
 */
public class GameMIDlet extends MIDlet implements CommandListener {

    Display display;
    GameScreen screen;
    /**
     * Starts true and is cleared after the first startApp, so a resume after a pause does not call
     * setCurrent and show again.
     */
    boolean started = true;

    /**
     * MIDlet constructor - initializes display and game screen.
     */
    public GameMIDlet() {
        display     = Display.getDisplay(this);
        screen      = new GameScreen(display);
        // GameScreen holds this back-reference to the MIDlet; it must be set before startApp shows
        // the screen.
        screen.midlet = this;
    }

    /**
     * Called when MIDlet becomes visible.
     *
     * Shows the game screen on first call only (started flag).
     */
    public final void startApp() {
        // startApp runs again on each resume from paused; this guard limits the setCurrent and
        // show calls to the first run.
        if (started) {
            display.setCurrent(screen);
            screen.show();
            started = false;
        }
    }

    /**
     * Called when MIDlet is paused. Not implemented.
     */
    public final void pauseApp() {}

    /**
     * Called when MIDlet is terminated.
     * Notifies the system that the MIDlet is being destroyed.
     */
    public final void destroyApp(boolean unconditional) {
        // The unconditional flag is ignored, so the MIDlet always ends here.
        notifyDestroyed();
    }

    /**
     * Handles commands from the system. Not implemented.
     * Key input is handled by GameScreen.keyPressed().
     */
    public final void commandAction(Command c, Displayable s) {}
}
