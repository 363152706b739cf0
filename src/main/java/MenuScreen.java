/*
 * Drives a main, pause or reduced menu plus two scrolling text pages, with screenState choosing
 * which is shown. The constructor loads images and page texts from a resource pack, then
 * buildLinks fills rows of cell numbers. update either runs a pending confirmation overlay or
 * calls navigate, which moves a (section, item) cursor over those rows, runs cells through
 * runAction and steps into or back out of rows by matching rowOpeners. paint and drawScreen draw
 * the current state, and an active overlay replaces everything. Setting changes only mark dirty;
 * navigate saves them when a row is left.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Scene {

    /**
     * -1 means nothing is pending. runAction only records the request here, and the next update
     * call turns it into the overlay, so the Transition is never built in the middle of
     * navigation.
     */
    private byte pendingKind = -1;
    private Object pendingValue;

    // overlay dialog shown above the menu
    public Transition overlay;

    // 0 = menu, 1 and 2 = text pages
    public byte screenState;

    // 0 = main menu, 1 = pause menu, 2 = reduced menu
    public byte mode;

    private Image backgroundImage;
    private Sprite cellBackSprites;
    private Image[] images;
    /**
     * Used only by the two text pages; updateText refills it whenever screenState changes.
     */
    private TextBox textBox = new TextBox(0, Resources.screenWidth - 12, Resources.screenHeight - 74,
            -16777216, -16777216, 0, 0);

    /**
     * Where the selected cell is drawn. The constructor moves centerY to mid-screen in modes 1 and
     * 2.
     */
    private int centerX = Resources.screenWidth >> 1;
    private int centerY = Resources.screenHeight - 32;

    // item value that opens each row of links
    private byte[] rowOpeners = {
        -1,
        0,
        5
    };

    // menu rows, each entry is a cell/action number
    private byte[][] links;

    private Sprite cellSprites;
    private String[] pageTexts;
    private Sprite arrowSprite;

    public byte section = 0;
    public byte item = 0;

    // settings were changed and still have to be saved
    private boolean dirty = false;

    // (re)build the menu rows
    private void buildLinks() {
        // Only row 1 depends on mode, and row 0 is set only in mode 0, so it stays null in modes 1
        // and 2. Row 2 is rebuilt on every call because its first cell encodes the current volume.
        switch (mode) {
            case 0:
                links[0] = new byte[]{0};
                // Cell 2 is offered only when value 7 is not negative. A reset sets that value to
                // -2, which hides the cell.
                if (GameState.getValue(7) >= 0) {
                    links[1] = new byte[]{2, 1, 5, 3, 4, 13};
                } else {
                    links[1] = new byte[]{1, 5, 3, 4, 13};
                }
                break;
            case 1:
                links[1] = new byte[]{14, 16, 15, 5, 3, 4, 13};
                break;
            case 2:
                links[1] = new byte[]{19, 20, 14};
                break;
        }
        // The shown cell is 6 + settings[0], and selecting it sets the next level: cell 6 sets
        // settings[0] to 1 and shows 7, then 7 gives 8, 8 gives 9, and 9 sets 0 and shows 6 again.
        // The volume therefore cycles 33, 66, 100, 0.
        links[2] = new byte[]{
                    (byte) (6 + GameState.settings[0]),
                    12
                };
    }

    /**
     * Always returns act unchanged; the effects are what matter. Cases that break go on to
     * setScreen at the end, while the others return early and stay on this screen.
     */
    private int runAction(int act) {
        int screen;
        switch (act) {
            case 1:
                // With settings[2] not negative the reset waits for the overlay answer in update,
                // which repeats the same reset; the two copies must stay the same.
                if (GameState.settings[2] >= 0) {
                    // ask for confirmation before resetting
                    pendingKind = 0;
                    pendingValue = new Byte((byte) 0);
                    return act;
                }
                // Clears values 0 to 46 before setting four of them again, and saves before the
                // screen switch.
                for (int i = 0; i < 47; i++) {
                    GameState.setValue(i, 0);
                }
                GameState.setValue(46, 2);
                GameState.setValue(3, 2);
                GameState.setValue(40, 64);
                GameState.setValue(7, -2);
                GameState.saveState();
                screen = 6;
                break;
            case 2:
                GameState.loadState(1);
                screen = 6;
                break;
            case 3:
                GameState.showMenu(1);
                return act;
            case 4:
                GameState.showMenu(2);
                return act;
            case 6:
                GameState.settings[0] = 1;
                SoundPlayer.setVolume(33);
                dirty = true;
                buildLinks();
                return act;
            case 7:
                GameState.settings[0] = 2;
                SoundPlayer.setVolume(66);
                dirty = true;
                buildLinks();
                return act;
            case 8:
                GameState.settings[0] = 3;
                SoundPlayer.setVolume(100);
                dirty = true;
                buildLinks();
                return act;
            case 9:
                GameState.settings[0] = 0;
                SoundPlayer.setVolume(0);
                dirty = true;
                buildLinks();
                return act;
            case 10:
            case 11:
                // Cell 10 stores 1 and cell 11 stores 0.
                GameState.settings[1] = (byte) (11 - act);
                dirty = true;
                buildLinks();
                return act;
            case 13:
                screen = 0;
                break;
            default:
                return act;
        }
        GameState.setScreen(screen);
        return act;
    }

    /**
     * Opens the pack and closes it again before buildLinks, so every resource load happens in
     * between.
     */
    public MenuScreen(byte setMode) {
        mode = setMode;
        TextTable texts = new TextTable(setMode == 0);
        Resources.openPack("/menu.pak");
        backgroundImage = Resources.loadImage(0);
        // pageTexts and images stay null in mode 2.
        if (setMode != 2) {
            pageTexts = new String[]{
                        Resources.decodeText(Resources.loadEntry(33)),
                        Resources.decodeText(Resources.loadEntry(32))
                    };
            texts.load(null, null);
            texts.loadSection(16);
            texts.parse();
            // Page one is entry 33 followed by entries 14 to 28 of section 2, then by entries 0 to
            // 7 whose bit is set in value 39. Every part is separated by a blank line.
            StringBuffer buffer = new StringBuffer(texts.getText(2, 14));
            for (int i = 15; i <= 28; i++) {
                buffer.append("\n\n");
                buffer.append(texts.getText(2, i));
            }
            for (int i = 0; i < 8; i++) {
                if (Resources.hasFlag(GameState.getValue(39), 1 << i)) {
                    buffer.append("\n\n");
                    buffer.append(texts.getText(2, i));
                }
            }
            for (int i = 8; i < 13; i++) {
                // The shift is parsed as 1 << (i - 5), so entry 8 tests bit 3 of value 2 and entry
                // 12 tests bit 7.
                if (Resources.hasFlag(GameState.getValue(2), 1 << i - 8 + 3)) {
                    buffer.append("\n\n");
                    buffer.append(texts.getText(2, i));
                }
            }
            pageTexts[0] += buffer;
            // If the help file fails to load, the exception is ignored and the page keeps the text
            // built so far.
            try {
                // add the help file
                pageTexts[0] += "\n\n" + Resources.decodeText(Resources.loadFile("/help"));
            } catch (Exception ex) {
            }
            images = new Image[5];
            images[0] = Resources.loadImage(24);
            images[1] = Resources.loadImage(25);
            images[2] = Resources.loadImage(26);
            images[3] = Resources.loadImage(29);
            images[4] = Resources.loadImage(30);
        }

        arrowSprite = new Sprite();
        arrowSprite.addFrame(Resources.loadImage(31));
        cellSprites = new Sprite();
        // The loop starts at 1, so frame k holds image k + 1, which keeps frame numbers equal to
        // the cell numbers stored in links.
        for (int i = 1; i < 24; i++) {
            if (setMode != 2) {
                cellSprites.addFrame(Resources.loadImage(i));
            } else {
                // only cells 14, 19 and 20 are used in this mode
                if ((1 << i & 0x308000) != 0) {
                    cellSprites.addFrame(Resources.loadImage(i));
                } else {
                    cellSprites.addFrame(null);
                }
            }
        }
        cellBackSprites = new Sprite();
        cellBackSprites.addFrame(Resources.loadImage(27));
        cellBackSprites.addFrame(Resources.loadImage(28));
        Resources.closePack();
        // One row per rowOpeners entry. Rows that buildLinks leaves unset stay null and are
        // skipped by navigation.
        links = new byte[rowOpeners.length][];
        // Row 0 is unset in these modes, so the cursor starts in row 1.
        if (setMode != 0) {
            section = 1;
            centerY = Resources.screenHeight >> 1;
        }
        buildLinks();
        updateText();
    }

    public MenuScreen() {
        this((byte) 0);
    }

    /**
     * Does not refresh textBox; updateText does that.
     */
    public final void setState(int newState) {
        screenState = (byte) newState;
    }

    /**
     * Clears first, so state 0 leaves the box empty.
     */
    public final void updateText() {
        textBox.clear();
        switch (screenState) {
            case 0:
                // menu has no text
                return;
            case 1:
                textBox.style = 0;
                textBox.setText(pageTexts[0]);
                textBox.anchor = 6;
                break;
            case 2:
                textBox.style = 2;
                textBox.setText(pageTexts[1]);
                textBox.anchor = 3;
                break;
            default:
                return;
        }
    }

    public final void update() {
        if (pendingKind != -1) {
            overlay = new Transition(pendingKind, pendingValue);
            pendingKind = -1;
            pendingValue = null;
        }
        // While an overlay is active, navigation is skipped. A nonzero result ends the overlay,
        // and for kind 0 only result 1 performs the reset.
        if (overlay != null) {
            int result = overlay.update();
            if (result != 0) {
                switch (overlay.kind) {
                    case 0:
                        if (result == 1) {
                            for (int i = 0; i < 47; i++) {
                                GameState.setValue(i, 0);
                            }
                            GameState.setValue(46, 2);
                            GameState.setValue(3, 2);
                            GameState.setValue(40, 64);
                            GameState.setValue(7, -2);
                            GameState.saveState();
                            GameState.setScreen(6);
                        }
                        break;
                }
                overlay = null;
                // Input blocking is lifted whenever an overlay closes, whatever its result.
                Resources.blockInput = false;
            }
            return;
        }
        navigate();
    }

    /**
     * Handles the key input of the menu.
     *
     * @return the executed action, or -1 if none
     */
    public final int navigate() {
        int ret = -1;
        switch (screenState) {
            case 0:
                // The back branch is tested first, so confirming cell 12 goes back instead of
                // running an action. Any unsaved settings are written before leaving the row.
                if ((section != 0 && GameState.isKeyPressed(131072))
                        || (links[section][item] == 12
                        && (GameState.isKeyPressed(327712) || GameState.wasTapped()))) {
                    if (dirty) {
                        GameState.saveSettings(0);
                        dirty = false;
                    }
                    // go back to the row that opens the current one
                    section_search:
                    for (byte i = 0; i < links.length; i++) {
                        // Null rows are skipped, because in modes 1 and 2 row 0 is unset.
                        if (links[i] == null) {
                            continue;
                        }
                        for (byte j = 0; j < links[i].length; j++) {
                            if (links[i][j] != rowOpeners[section]) {
                                continue;
                            }
                            // The first row holding rowOpeners[section] wins and the cursor lands on
                            // that cell, so leaving row 2 selects cell 5 in row 1. In modes 1 and
                            // 2 no row holds 0, so going back from row 1 leaves the cursor where
                            // it is.
                            section = i;
                            item = j;
                            break section_search;
                        }
                    }
                } else if (GameState.isKeyPressed(327712) || GameState.wasTapped()
                        || (section == 0 && GameState.isKeyPressed(-1))) {
                    // The action runs before the row switch below, so rows rebuilt by buildLinks
                    // are already current.
                    ret = runAction(links[section][item]);
                    // enter the row opened by the selected item
                    for (byte i = 0; i < rowOpeners.length; i++) {
                        // rowOpeners[0] is -1 and no cell value is negative: row 0 is never entered
                        // from here. Item 0 opens row 1 and item 5 opens row 2. runAction has
                        // already run, so a rebuilt row is the one entered.
                        if (links[section][item] != rowOpeners[i] || links[i] == null) {
                            continue;
                        }
                        section = i;
                        item = 0;
                        break;
                    }
                } else if (GameState.isKeyPressed(16400) || GameState.wasTapped()) {
                    // Moving up from item 0 wraps to the last cell of the row.
                    item--;
                    if (item < 0) {
                        item = (byte) (links[section].length - 1);
                    }
                } else if (GameState.isKeyPressed(32832) || GameState.wasTapped()) {
                    item++;
                    // Moving down past the last cell wraps to item 0.
                    if (item >= links[section].length) {
                        item = 0;
                    }
                }
                break;
            case 1:
            case 2:
                textBox.update();
                // Either a back press or a tap leaves the page through showMenu(0).
                if (GameState.isKeyPressed(131072) || GameState.wasTapped()) {
                    GameState.showMenu(0);
                }
                break;
        }
        return ret;
    }

    public final void paint(Graphics g) {
        // An active overlay hides the menu completely.
        if (overlay != null) {
            overlay.paint(g);
            return;
        }
        switch (screenState) {
            case 0:
                // The background image is drawn only for the menu; the text pages paint their own
                // in drawScreen.
                GameState.clearScreen(g, -16777216);
                Resources.drawImage(g,
                        backgroundImage, 0, 0, Resources.screenWidth, Resources.screenHeight, 0, 3);
                break;
        }
        drawScreen(g);
    }

    public final void drawScreen(Graphics g) {
        switch (screenState) {
            case 0:
                // the selected cell blinks in the first row
                if (section != 0 || GameState.getFrame() % 6 < 4) {
                    if (section != 0) {
                        // The plate is frame 0 centred, with frame 1 drawn at its left and right
                        // edges (half the width of frame 0 from the centre).
                        cellBackSprites.drawFrame(g, 0,
                          centerX, centerY,
                          0, 0,
                          0, 3);
                        cellBackSprites.drawFrame(g, 1,
                          centerX - (cellBackSprites.getWidth(0) >> 1), centerY,
                          0, 0,
                          0, 10);
                        cellBackSprites.drawFrame(g, 1,
                          centerX + (cellBackSprites.getWidth(0) >> 1), centerY,
                          0, 0,
                          0, 6);
                    }
                    cellSprites.drawFrame(g, links[section][item],
                      centerX, centerY,
                      0, 0,
                      0, 3);
                }
                // Arrows appear only when the row has more than one cell to move between. In both
                // cases this state ends drawing here.
                if (links[section].length > 1) {
                    // arrows swing with a sine wave
                    int xdiff = 77 - (MathUtil.sin(GameState.getFrame() * 30 << 8) * 3 >> 8);
                    arrowSprite.drawFrame(g, 0,
                      centerX - xdiff, centerY + 2, 0, 0, 0,
                      6);
                    arrowSprite.drawFrame(g, 0,
                      centerX + xdiff, centerY + 2, 0, 0, 2,
                      10);
                    break;
                }
                return;
            case 1:
            case 2:
                GameState.clearScreen(g, -2567231);
                // The frame tile is repeated along the top and bottom edges. The same height is
                // used for the bottom offset and for the corner piece at the lower right.
                Resources.tileImage(g,
                  images[0], 0, 0, Resources.screenWidth, images[0].getHeight(), 0);
                Resources.tileImage(g,
                  images[0], 0, Resources.screenHeight - images[0].getHeight(),
                  Resources.screenWidth, images[0].getHeight(), 0);
                Resources.drawImage(g,
                  images[2],
                  Resources.screenWidth, Resources.screenHeight - images[0].getHeight(),
                  0, 0, 0, 40);
                Resources.drawImage(g,
                  images[1],
                  0, 0, 0, 0, 0, 20);
                Resources.drawImage(g,
                  images[1],
                  0, 0, Resources.screenWidth, 0, 2, 24);
                // Image 3 is the heading for page one and image 4 for page two.
                Resources.drawImage(g, images[screenState == 1 ? 3 : 4],
                        Resources.screenWidth >> 1, 34, 0, 0, 0, 3);
                // The arrow at the bottom bobs with the frame-driven sine, like the menu arrows.
                textBox.paint(g, 6, 48);
                arrowSprite.drawFrame(g, 0,
                  5, 0, Resources.screenWidth - 10,
                  Resources.screenHeight - 2 + (2 * MathUtil.sin(GameState.getFrame() << 8 << 4) >> 8),
                  6, 40);
                break;
            default:
                return;
        }
    }

    /**
     * No work is needed when the scene is hidden or shown again.
     */
    public final void hideNotify() {
    }

    public final void showNotify() {
    }
}
