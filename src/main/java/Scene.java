/*
 * Per-frame update and paint, plus the canvas visibility callbacks, for each screen.
 */
import javax.microedition.lcdui.Graphics;

public interface Scene {

    void update();

    void paint(Graphics g);

    void hideNotify();

    void showNotify();
}
