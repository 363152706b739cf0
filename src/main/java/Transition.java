/*
 * A yes/no confirmation that blocks taps from the moment it is built and reports the choice from
 * the keys of the current frame.
 */
import javax.microedition.lcdui.Graphics;

public final class Transition {

    public byte kind;

    public Transition(byte kind, Object value) {
        this.kind = kind;
        Resources.blockInput = true;
    }

    // 0 while open, 1 = yes (the menu's select keys), 2 = no (right soft key)
    public int update() {
        // 327712 is bits 5, 16 and 18: the '5' key, fire and the left soft key. 131072 is bit 17,
        // the right soft key. Yes wins if both are pressed.
        return GameState.isKeyPressed(327712) ? 1 : GameState.isKeyPressed(131072) ? 2 : 0;
    }

    public void paint(Graphics g) {
        GameState.clearScreen(g, -1);
        g.setColor(0);
        g.drawString("Yes", 2, Resources.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("No", Resources.screenWidth - 2, Resources.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
