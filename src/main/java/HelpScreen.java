/*
 * Renders the help pages, with text from the Help.txt resource read as 16-bit text through
 * EncodedTextReader, ten lines per page, beside a scrollbar whose highlight marks the page.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen
{
    EncodedTextReader helpText;

    public HelpScreen()
    {
        try
        {
            helpText = new EncodedTextReader(getClass().getResourceAsStream("/Help.txt"), "Unicode");

        }catch(Exception e)
        {
            System.out.println(e.toString());
        }
    }

    public final void drawHelp(Graphics g, int page)
    {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

        g.setColor(219, 219, 255);
        g.fillRect(158, 28, 15, 167);

        g.setColor(0, 0, 96);
        g.fillRect(159, 29, 12, 165);

        g.setColor(219, 219, 255);
        // Each page moves the 15-pixel highlight down 15 pixels, so page 2 starts at y 59.
        g.fillRect(159, 29 + page * 15, 12, 15);

        try
        {
            for(int i = 0; i < 10; i++)
            {
                  g.setColor(219, 219, 255);
                    // Page p draws text lines p*10 to p*10+9, and lines past the end of the text
                    // come back empty.
                    g.drawString(helpText.getLine(page * 10 + i), 1, 30 + i * 15, 20);
              }

        }catch(Exception e)
        {
            System.out.println(e.toString());
        }
    }
}
