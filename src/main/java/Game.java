/*
 * Starts the game once per MIDlet: builds the full-screen canvas, reads its size, loads the
 * settings from slot 0 and the values from slot 1, shows the main menu and starts the frame-loop
 * thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Game extends MIDlet {

    protected void startApp() {
        // startApp comes again after a pause: only the first one starts the game
        if (GameState.game == this) {
            return;
        }
        GameState.game = this;
        GameState canvas = new GameState();
        canvas.setFullScreenMode(true);
        // The size is read after full-screen mode is set, because that mode can change the canvas
        // size.
        Resources.screenWidth = canvas.getWidth();
        Resources.screenHeight = canvas.getHeight();
        GameState.loadSettings(0);
        GameState.loadState(1);
        GameState.scene = GameState.menu = new MenuScreen();
        Display.getDisplay(this).setCurrent(canvas);
        (GameState.loop = new Thread(canvas)).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
