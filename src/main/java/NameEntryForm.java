import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * High score name entry form for J2ME.
 *
 * This simple form allows the player to enter their name for a score.
 * It uses the J2ME Form/TextField UI components.
 *
 * Name entry is limited to the row width of the record table.
 *
 * @see MixEmGame
 */
public final class NameEntryForm extends Form implements CommandListener {

    RecordTable table;
    Display display;
    Displayable returnTo;
    int score = 0;
    TextField nameField = null;
    Command okCommand = new Command("OK", Command.OK, 1);
    Command cancelCommand = new Command("CANCEL", Command.CANCEL, 0);
    boolean done = false;

    /**
     * Creates the name entry form.
     *
     * @param table RecordTable to insert the score into
     * @param score Score to store with the name
     * @param display Application display
     * @param returnTo Displayable to return to after entry
     */
    public NameEntryForm(RecordTable table, int score,
                         Display display, Displayable returnTo) {
        // The constructor puts itself on screen at once, so no separate show call is needed.
        super("Name In", null);
        this.table = table;
        this.display = display;
        this.returnTo = returnTo;
        this.score = score;
        // The maximum size of the text field is the table's row width, so names longer than the
        // row cannot be typed.
        this.nameField = new TextField("Enter your name: ", "",
                                        this.table.getWidth(),
                                        TextField.ANY);
        this.append(nameField);
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
        this.display.setCurrent(this);
    }

    /**
     * Handles OK and Cancel commands.
     *
     * OK: Saves the name to the record table
     * Cancel: Returns to the previous screen without saving
     */
    public final void commandAction(Command com, Displayable dis) {
        if (com == cancelCommand) {
            done = true;
            display.setCurrent(returnTo);
            return;
        } else if (com == okCommand) {
            // Saves straight to the record store. insertSorted keeps the name only if the score
            // beats the lowest stored key.
            table.insertSorted(nameField.getString(), score);

            // done is set on both paths. The caller polls isDone to learn that the form has
            // closed, whatever the choice.
            done = true;
            display.setCurrent(returnTo);
            return;
        }
        // Any other command is ignored and leaves the form open.
        return;

    }

    /**
     * Returns true if the entry form has been dismissed.
     */
    public final boolean isDone() {
        return done;
    }
}
