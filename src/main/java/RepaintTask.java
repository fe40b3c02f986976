/*
 * Timer task that asks the canvas it was given to repaint each time the timer runs it.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RepaintTask extends TimerTask
{
    Canvas canvas;

    public RepaintTask(Canvas c)
    {
        canvas = c;
    }

    public final void run()
    {
        canvas.repaint();
    }
}
