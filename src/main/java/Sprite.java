/*
 * Holds a sprite's frames as images in the order they were added, and draws one by index through
 * Resources.drawImage.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    private Vector frames = new Vector();

    public void addFrame(Image image) {
        frames.addElement(image);
    }

    // a null frame draws nothing
    public void drawFrame(Graphics g, int frame, int x, int y, int w, int h, int transform, int anchor) {
        Image image = (Image) frames.elementAt(frame);
        if (image != null) {
            Resources.drawImage(g, image, x, y, w, h, transform, anchor);
        }
    }

    public int getWidth(int frame) {
        // Unlike drawFrame, a null frame here throws NullPointerException.
        return ((Image) frames.elementAt(frame)).getWidth();
    }
}
