/*
 * Wraps text into lines that fit a fixed width, scrolls them one line at a time with keys, and
 * draws the visible lines over a drop shadow. setText appends to the lines already held, so clear
 * comes first to replace the text.
 */
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBox {

    // Font style of the text
    public int style;
    // Graphics anchor: the horizontal bits align each line in the box
    public int anchor;

    private int width;
    private int height;
    private int color;
    private int shadowColor;
    private int shadowX;
    private int shadowY;
    private Font font;
    private Vector lines = new Vector();
    // first line shown
    private int top;

    public TextBox(int style, int width, int height, int color, int shadowColor, int shadowX, int shadowY) {
        this.style = style;
        this.width = width;
        this.height = height;
        this.color = color;
        this.shadowColor = shadowColor;
        this.shadowX = shadowX;
        this.shadowY = shadowY;
        font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL);
    }

    public void clear() {
        lines.removeAllElements();
        top = 0;
    }

    // breaks the text at spaces into lines that fit the width; "\n" starts a line
    public void setText(String text) {
        // The font is fetched again so that a style changed after construction applies to both
        // measuring and drawing.
        font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL);
        String line = "";
        // i runs up to text.length() inclusive, so the last word is handled, even an empty one
        // after a trailing space or newline; each pass takes the word from i to the next space or
        // newline at j.
        for (int i = 0, j; i <= text.length(); i = j + 1) {
            j = i;
            while (j < text.length() && text.charAt(j) != ' ' && text.charAt(j) != '\n') {
                j++;
            }
            String word = text.substring(i, j);
            String joined = line.length() == 0 ? word : line + ' ' + word;
            // A word that would overflow sends the current line out and starts a new one, while a
            // single word wider than the box still gets a line of its own. For example, at width
            // 50, if "ab cd" measures 30 and "ab cd ef" measures 60, "ab cd" is stored and "ef"
            // begins the next line.
            if (line.length() > 0 && font.stringWidth(joined) > width) {
                lines.addElement(line);
                joined = word;
            }
            line = joined;
            // A newline or the end of the text closes the line, so "a\n\nb" gives the lines "a",
            // "" and "b".
            if (j == text.length() || text.charAt(j) == '\n') {
                lines.addElement(line);
                line = "";
            }
        }
    }

    // up (2 or up) and down (8 or down) scroll a line
    public void update() {
        // 4100 is bits 2 and 12, the '2' key and up; 8448 is bits 8 and 13, the '8' key and down.
        if (GameState.isKeyPressed(4100) && top > 0) {
            top--;
        }
        // Scrolls down only while lines remain below the last whole visible line: with height 60,
        // a font height of 15 and 6 lines, top stops at 2.
        if (GameState.isKeyPressed(8448) && top + height / font.getHeight() < lines.size()) {
            top++;
        }
    }

    public void paint(Graphics g, int x, int y) {
        g.setFont(font);
        if ((anchor & Graphics.HCENTER) != 0) {
            // x moves to the box's centre or right edge to match the horizontal anchor.
            x += width >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += width;
        }
        int h = font.getHeight();
        // The mask 13 keeps HCENTER (1), LEFT (4) and RIGHT (8) and drops the vertical bits, so
        // each line is placed by its top.
        int align = anchor & 13 | Graphics.TOP;
        // Only lines that fit wholly inside the height are drawn, starting from top.
        for (int i = top; i < lines.size() && (i - top + 1) * h <= height; i++) {
            String line = (String) lines.elementAt(i);
            int lineY = y + (i - top) * h;
            g.setColor(shadowColor);
            // The shadow is drawn first so the text lies over it.
            g.drawString(line, x + shadowX, lineY + shadowY, align);
            g.setColor(color);
            g.drawString(line, x, lineY, align);
        }
    }
}
