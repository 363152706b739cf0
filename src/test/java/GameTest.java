/*
 * Runs the whole program headlessly in MicroEmulator. Each test resets the static state, starts
 * the MIDlet with an in-memory record store, then sends key codes and taps straight to the canvas
 * and checks the menu's fields, the saved values and sampled pixel colours. The reset in start is
 * needed because GameState and Resources keep static state from one start to the next.
 */
import java.lang.reflect.Field;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import static org.junit.Assert.*;

public class GameTest {

    /**
     * These are the key codes the canvas receives: FIRE maps to bit 16, LEFT to 14, RIGHT to 15
     * and BACK, the right soft key, to 17. CELL is the colour the tests expect at the sampled menu
     * pixels.
     */
    static final int FIRE = -5, LEFT = -3, RIGHT = -4, BACK = -7, CELL = 0xffe0c040;

    static GameState canvas;

    // a program starts with its values and settings at 0
    static void start() throws Exception {
        Resources.blockInput = false;
        GameState.settings = new byte[3];
        for (int i = 0; i < 47; i++) {
            GameState.setValue(i, 0);
        }
        // The system class loader lets the tests see the program's own static fields, and the
        // memory record store keeps saves only within this JVM run.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Game"});
        shown();
    }

    static void shown() throws Exception {
        // startApp makes the canvas current before it starts the loop, so polling every 5 ms waits
        // until the program is running.
        while ((canvas = (GameState) Display.getDisplay(GameState.game).getCurrent()) == null) {
            Thread.sleep(5);
        }
    }

    // presses the keys, each read by the next whole frame (or the program has ended)
    static void press(int... codes) throws Exception {
        for (int code : codes) {
            // A code of 0 sends a tap at 1, 1 instead of a key.
            if (code == 0) {
                canvas.pointerPressed(1, 1);
            } else {
                canvas.keyPressed(code);
            }
            // Waiting two frames makes sure a whole frame began after the press and copied it into
            // pressed. The 400 tries, about 2 s, end the wait when the loop has stopped, as after
            // Exit.
            int end = GameState.getFrame() + 2;
            for (int t = 0; GameState.getFrame() < end && t < 400; t++) {
                Thread.sleep(5);
            }
        }
    }

    // paints the scene shown and gives the colour at x, y
    static int paintAt(int x, int y) {
        // Paints into an off-screen image of the screen's size rather than the canvas, so the
        // frame loop's own painting plays no part.
        Image image = Image.createImage(Resources.screenWidth, Resources.screenHeight);
        GameState.scene.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    static Object field(Object object, String name) throws Exception {
        // getDeclaredField finds fields declared on the object's own class, private ones included,
        // such as TextBox.top.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void startsOnRowZeroAndAnyKeyEntersRowOne() throws Exception {
        start();
        MenuScreen menu = GameState.menu;
        assertSame(menu, GameState.scene);
        assertEquals(0, menu.section);
        // Paints the first section once to check that it draws before any input.
        paintAt(0, 0);
        press('1');
        assertEquals(1, menu.section);
        assertEquals(0, menu.item);
    }

    @Test
    public void cursorWrapsAndBackReturnsToRowZero() throws Exception {
        start();
        MenuScreen menu = GameState.menu;
        // LEFT from item 0 wraps to item 5, so section 1 has six items; the two RIGHT presses then
        // wrap through 0 to 1.
        press('1', LEFT);
        assertEquals(5, menu.item);
        press(RIGHT, RIGHT);
        assertEquals(1, menu.item);
        assertEquals(CELL, paintAt(Resources.screenWidth / 2, Resources.screenHeight - 32));
        press(BACK);
        assertEquals(0, menu.section);
    }

    @Test
    public void helpAndAboutOpenTextPages() throws Exception {
        start();
        MenuScreen menu = GameState.menu;
        // Three RIGHT presses reach item 3, whose FIRE opens text page state 1.
        press('1', RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(1, menu.screenState);
        paintAt(0, 0);
        TextBox text = (TextBox) field(menu, "textBox");
        // Down, down, then up leaves top at 1; this needs the text to run at least two lines past
        // the box height.
        press('8', '8', '2');
        assertEquals(1, field(text, "top"));
        press(BACK);
        assertEquals(0, menu.screenState);
        press(RIGHT, FIRE);
        assertEquals(2, menu.screenState);
        // 3 is HCENTER together with VCENTER.
        assertEquals(3, text.anchor);
        paintAt(0, 0);
        // A tap, code 0, leaves this page and returns to state 0.
        press(0);
        assertEquals(0, menu.screenState);
    }

    @Test
    public void helpTextFollowsTheBitsOfValues39And2() throws Exception {
        start();
        // 0x81 sets bits 0 and 7 of value 39, and 0x50 sets bits 4 and 6 of value 2.
        GameState.setValue(39, 0x81);
        GameState.setValue(2, 0x50);
        // The values are set before the MenuScreen is built, so the pageTexts it builds reflect
        // them.
        String[] pageTexts = (String[]) field(new MenuScreen(), "pageTexts");
        StringBuffer expected = new StringBuffer("Help\n\nTip 14.");
        int[] tips = {15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 0, 7, 9, 11};
        for (int i = 0; i < tips.length; i++) {
            expected.append("\n\nTip ").append(tips[i]).append('.');
        }
        assertEquals(expected.append("\n\nMore help is to come.").toString(), pageTexts[0]);
        assertEquals("About this game.", pageTexts[1]);
    }

    @Test
    public void newGameAsksFirstAndResets() throws Exception {
        start();
        GameState.setValue(5, 9);
        MenuScreen menu = GameState.menu;
        // Item 1 with settings[2] at 0 opens a confirmation overlay instead of starting the game.
        press('1', RIGHT, FIRE);
        assertNotNull(menu.overlay);
        paintAt(0, 0);
        // The right soft key answers no, which closes the overlay and keeps the menu as the scene.
        press(BACK);
        assertNull(menu.overlay);
        assertSame(menu, GameState.scene);
        // The first FIRE reopens the overlay and the second answers yes, which starts the game
        // screen.
        press(FIRE, FIRE);
        assertTrue(GameState.scene instanceof GameScreen);
        assertFalse(Resources.blockInput);
        // A new game sets values 0 to 7 to these numbers, which clears the 9 put into value 5
        // before.
        int[] reset = {0, 0, 0, 2, 0, 0, 0, -2};
        for (int i = 0; i < 8; i++) {
            assertEquals(reset[i], GameState.getValue(i));
        }
        assertEquals(64, GameState.getValue(40));
        assertEquals(2, GameState.getValue(46));

        start();
        // A negative settings[2] skips the question, so one FIRE starts the game at once.
        GameState.settings[2] = -1;
        press('1', RIGHT, FIRE);
        assertTrue(GameState.scene instanceof GameScreen);
        assertEquals(-2, GameState.getValue(7));
    }

    @Test
    public void continueLoadsTheSavedGame() throws Exception {
        start();
        GameState.setValue(5, 9);
        // saveState writes the values to slot 1, record 2, and Continue at item 0 reads them back,
        // bringing value 5 from 0 back to 9.
        GameState.saveState();
        GameState.setValue(5, 0);
        press('1', FIRE);
        assertTrue(GameState.scene instanceof GameScreen);
        assertEquals(9, GameState.getValue(5));
    }

    @Test
    public void optionsStepTheVolumeAndSaveOnLeaving() throws Exception {
        start();
        MenuScreen menu = GameState.menu;
        press('1', RIGHT, RIGHT, FIRE);
        assertEquals(2, menu.section);
        // The five FIRE presses step settings[0] through 1, 2, 3, 0 and 1, with these matching
        // volumes.
        int[] volumes = {33, 66, 100, 0, 33};
        for (int level = 0; level < 5; level++) {
            press(FIRE);
            assertEquals((level + 1) % 4, GameState.settings[0]);
            assertEquals(volumes[level], SoundPlayer.volume);
        }
        assertEquals(CELL, paintAt(Resources.screenWidth / 2, Resources.screenHeight - 32));
        press(BACK);
        assertEquals(1, menu.section);
        assertEquals(2, menu.item);
        // Leaving the options saved the settings to slot 0, record 1, whose first byte holds the
        // level 1 reached after five steps.
        RecordStore store = RecordStore.openRecordStore("save", false);
        assertEquals(1, store.getRecord(1)[0]);
    }

    @Test
    public void exitEndsTheProgramAndARestartKeepsProgress() throws Exception {
        start();
        GameState.settings[0] = 2;
        // Settings go to record 1 and the values to record 2, and the memory store keeps both
        // across the restart.
        GameState.saveSettings(0);
        GameState.setValue(7, -2);
        GameState.saveState();
        // LEFT wraps to item 5, which ends the program, so no Game is the current MIDlet
        // afterwards.
        press('1', LEFT, FIRE);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Game);
        // a new start of the program, its memory empty and its record store kept
        GameState.settings = new byte[3];
        GameState.setValue(7, 0);
        // Common's private singleton is reached by reflection so the MIDlet can be started again
        // in the same emulator.
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((Common) instance.get(null)).initMIDlet(true);
        // The new Game instance passes the guard in startApp and loads the settings and values
        // from the store again.
        shown();
        assertEquals(2, GameState.settings[0]);
        press('1', FIRE);
        // With value 7 restored to -2, FIRE on item 0 opens an overlay instead of the game screen
        // that continueLoadsTheSavedGame reaches.
        assertNotNull(GameState.menu.overlay);
    }

    @Test
    public void gameScreenOpensThePauseAndReducedMenus() throws Exception {
        start();
        // setScreen(6) makes a GameScreen the scene; there the right soft key, mask 131072, opens
        // the pause menu in mode 1.
        GameState.setScreen(6);
        press(BACK);
        MenuScreen menu = GameState.menu;
        assertEquals(1, menu.mode);
        assertEquals(CELL, paintAt(Resources.screenWidth / 2, Resources.screenHeight / 2));
        // Four RIGHT presses reach item 4, which opens text page state 1.
        press(RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(1, menu.screenState);
        // BACK leaves the page and three LEFT presses reach item 1, whose FIRE closes the menu;
        // GameScreen drops it when navigate returns more than 13.
        press(BACK, LEFT, LEFT, LEFT, FIRE);
        assertNull(GameState.menu);
        // '#' is bit 11, mask 2048, which opens the reduced menu in mode 2.
        press('#');
        assertEquals(2, GameState.menu.mode);
        // The centre pixel stays CELL as the cursor moves across three items.
        for (int i = 0; i < 3; i++) {
            assertEquals(CELL, paintAt(Resources.screenWidth / 2, Resources.screenHeight / 2));
            press(RIGHT);
        }
        press(FIRE);
        assertNull(GameState.menu);
        assertTrue(GameState.scene instanceof GameScreen);
    }
}
