import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameState extends Canvas implements Runnable {

    public static Game game;
    public static Thread loop;
    public static Scene scene;
    // the menu now shown, the main menu or one the game screen opened
    public static MenuScreen menu;

    // 0 = volume level, 1 = set by actions 10 and 11, 2 >= 0 asks before a new game
    public static byte[] settings = new byte[3];
    private static int[] values = new int[47];
    private static int frame;

    // key bits pressed since the last frame, and those of the frame being run
    private static int keys;
    private static int pressed;
    // bits of the codes up, down, left, right, fire, left soft, right soft (-1 to -7)
    private static final byte[] KEY_BITS = {12, 13, 14, 15, 16, 18, 17};

    public void run() {
        while (loop == Thread.currentThread()) {
            synchronized (GameState.class) {
                pressed = keys;
                keys = 0;
            }
            scene.update();
            repaint();
            serviceRepaints();
            frame++;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    private static synchronized void press(int bit) {
        keys |= 1 << bit;
    }

    protected void keyPressed(int code) {
        // digits are bits 0 to 9, '*' 10, '#' 11; any other key counts for the mask -1 only
        int bit = code < 0 && code > -8 ? KEY_BITS[-1 - code] : "0123456789*#".indexOf(code);
        press(bit < 0 ? 19 : bit);
    }

    // a tap is bit 31
    protected void pointerPressed(int x, int y) {
        if (!Resources.blockInput) {
            press(31);
        }
    }

    public static boolean isKeyPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean wasTapped() {
        return isKeyPressed(1 << 31);
    }

    public static int getFrame() {
        return frame;
    }

    public static void clearScreen(Graphics g, int argb) {
        g.setColor(argb);
        g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
    }

    public static void showMenu(int state) {
        menu.setState(state);
        menu.updateText();
    }

    public static void setScreen(int screen) {
        if (screen == 0) {
            loop = null;
            game.notifyDestroyed();
        } else if (screen == 6) {
            scene = new GameScreen();
        }
    }

    public static int getValue(int i) {
        return values[i];
    }

    public static void setValue(int i, int value) {
        values[i] = value;
    }

    // slot n is record n + 1 of the record store "save"
    private static byte[] load(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("save", true);
            byte[] data = store.getNumRecords() > slot ? store.getRecord(slot + 1) : null;
            store.closeRecordStore();
            return data;
        } catch (RecordStoreException e) {
            return null;
        }
    }

    private static void save(int slot, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("save", true);
            while (store.getNumRecords() <= slot) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(slot + 1, data, 0, data.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    public static void saveSettings(int slot) {
        save(slot, settings);
    }

    public static void loadSettings(int slot) {
        byte[] data = load(slot);
        if (data != null) {
            System.arraycopy(data, 0, settings, 0, data.length);
        }
    }

    // the values are saved as 4 bytes each, high byte first
    public static void saveState() {
        byte[] data = new byte[188];
        for (int i = 0; i < 188; i++) {
            data[i] = (byte) (values[i >> 2] >> 24 - 8 * (i & 3));
        }
        save(1, data);
    }

    public static void loadState(int slot) {
        byte[] data = load(slot);
        for (int i = 0; data != null && i < data.length; i++) {
            values[i >> 2] = values[i >> 2] << 8 | data[i] & 255;
        }
    }

    protected void paint(Graphics g) {
        scene.paint(g);
    }

    protected void hideNotify() {
        scene.hideNotify();
    }

    protected void showNotify() {
        scene.showNotify();
    }
}
