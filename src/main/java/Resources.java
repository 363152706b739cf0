/*
 * Static helpers the game shares: the screen size and the tap-blocking flag, a resource pack read
 * wholly into memory and then served by index, whole-file reading and UTF-8 decoding, and drawing
 * of images placed in a box or tiled over an area.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Resources {

    public static int screenWidth;
    public static int screenHeight;
    // set while a dialog is open: taps are not taken
    public static boolean blockInput;

    /**
     * Entries of the open pack, indexed from 0; null before openPack and after closePack, when
     * loadEntry and loadImage throw NullPointerException.
     */
    private static byte[][] pack;

    // a pack is an int count, then each entry as an int length and its bytes
    public static void openPack(String name) {
        DataInputStream in = new DataInputStream(Resources.class.getResourceAsStream(name));
        try {
            // If reading stops early, the exception is dropped and the entries not yet read stay
            // null.
            pack = new byte[in.readInt()][];
            for (int i = 0; i < pack.length; i++) {
                // Each length prefix sizes the array that readFully fills: the int 3 is followed
                // by exactly 3 bytes.
                in.readFully(pack[i] = new byte[in.readInt()]);
            }
            in.close();
        } catch (IOException e) {
        }
    }

    public static byte[] loadEntry(int i) {
        return pack[i];
    }

    public static Image loadImage(int i) {
        return Image.createImage(pack[i], 0, pack[i].length);
    }

    public static void closePack() {
        pack = null;
    }

    public static byte[] loadFile(String name) throws IOException {
        InputStream in = Resources.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies one byte at a time until read returns -1 at the end of the resource.
        for (int b; (b = in.read()) >= 0;) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    public static String decodeText(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean hasFlag(int value, int mask) {
        return (value & mask) != 0;
    }

    // the anchor point of the transformed image goes to its place in the box x, y, w, h
    public static void drawImage(Graphics g, Image image, int x, int y, int w, int h, int transform,
            int anchor) {
        // drawRegion puts the anchor point of the transformed image at the given point, so that
        // point is moved into the box: with HCENTER and VCENTER, a 40 by 20 box at 10, 10 puts the
        // image centre at 30, 20.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform,
                x + ((anchor & Graphics.HCENTER) != 0 ? w >> 1 : (anchor & Graphics.RIGHT) != 0 ? w : 0),
                y + ((anchor & Graphics.VCENTER) != 0 ? h >> 1 : (anchor & Graphics.BOTTOM) != 0 ? h : 0),
                anchor);
    }

    public static void tileImage(Graphics g, Image image, int x, int y, int w, int h, int transform) {
        // Steps by the image size from the top-left corner. The last row and column are drawn
        // whole and may reach past x + w and y + h, and a box of zero width or height draws
        // nothing.
        for (int i = x; i < x + w; i += image.getWidth()) {
            for (int j = y; j < y + h; j += image.getHeight()) {
                drawImage(g, image, i, j, 0, 0, transform, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
