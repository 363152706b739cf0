import javax.microedition.lcdui.Graphics;

// Stands in for the game, which this code does not hold: a plain screen whose keys open the
// game's menus, the pause menu (right soft key) and the reduced menu ('#').
public final class GameScreen implements Scene {

    private MenuScreen menu;

    public void update() {
        if (menu != null) {
            // the menus hold no other action above 13 than the game's own
            if (menu.navigate() > 13) {
                menu = null;
            }
        } else if (GameState.isKeyPressed(131072)) {
            menu = new MenuScreen((byte) 1);
        } else if (GameState.isKeyPressed(2048)) {
            menu = new MenuScreen((byte) 2);
        }
        GameState.menu = menu;
    }

    public void paint(Graphics g) {
        GameState.clearScreen(g, -16777216);
        if (menu != null) {
            menu.paint(g);
        }
    }

    public void hideNotify() {
    }

    public void showNotify() {
    }
}
