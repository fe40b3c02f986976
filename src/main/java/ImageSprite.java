import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Simple image sprite wrapper for J2ME.
 *
 * Loads an image from resources and draws it.
 *
 * J2ME Image loading:
 * - Images are loaded from JAR resources with createImage()
 * - drawImage() uses the anchor flags for positioning
 */
public final class ImageSprite {

    /** The loaded image. Public for direct access. */
    public Image image;

    /**
     * Loads an image from the JAR resources.
     *
     * @param path Resource path of the image
     */
    public ImageSprite(String path) {
        try {
            // Reads the path as a JAR resource.
            image = Image.createImage(path);

        } catch(IOException e) {
            // On failure only the path is printed, and image stays null, so draw skips it.
            System.out.println(path);

        }
    }

    /**
     * Draws the sprite at the specified position.
     *
     * Uses TOP | LEFT anchoring.
     *
     * @param x X position (top-left)
     * @param y Y position (top-left)
     * @param g Graphics context to draw on
     */
    public final void draw(int x, int y, Graphics g) {
        // The top-left anchor puts x,y at the image's top-left corner.
        if (image != null)
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
