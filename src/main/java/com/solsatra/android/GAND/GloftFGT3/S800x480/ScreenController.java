/*
 * Turns pointer events into key presses and releases for the game engine, using touch targets that
 * are rebuilt whenever the engine's screen id changes. The pointer callbacks only record the
 * latest position and event type. tick does the work in a fixed order: it finishes any delayed
 * press, sends the releases queued on the previous tick, rebuilds the layout on a screen change,
 * then runs input for the current screen. There are two kinds of target: the fixed 14-row button
 * table, which dispatchTouch handles by touch mode, and an ordered list of up to 20 plain areas,
 * which handleTouch turns into engine selection state plus a key sent on release. Every key
 * pressed by a tap is released one tick later through the pendingRelease flags.
 */
package com.solsatra.android.GAND.GloftFGT3.S800x480;

/**
 * Touch controller: lays out touch areas for each game state and turns touches into key events.
 *
 * Button rows: {x, y, w, h, key code, state (0 off, 1 shown, 2 pressed), touch mode, hold delay}.
 * Coordinates: layout[screen][element][2/3] = x/y.
 */
public final class ScreenController implements LayoutTables {
    /**
     * Shared by the static helpers and every layout path. A row's index is how layouts address a
     * button. Column 4 is the one column a screen change keeps, because queueRelease and the
     * release flush in tick look rows up by their key code.
     */
    private static int[][] buttons = {
        {-1, -1, -1, -1, 48, 0, 0, 0},
        {-1, -1, -1, -1, 49, 0, 0, 0},
        {-1, -1, -1, -1, 50, 0, 0, 0},
        {-1, -1, -1, -1, 51, 0, 0, 0},
        {-1, -1, -1, -1, 52, 0, 0, 0},
        {-1, -1, -1, -1, 53, 0, 0, 0},
        {-1, -1, -1, -1, 54, 0, 0, 0},
        {-1, -1, -1, -1, 55, 0, 0, 0},
        {-1, -1, -1, -1, 56, 0, 0, 0},
        {-1, -1, -1, -1, 57, 0, 0, 0},
        {-1, -1, -1, -1,  35, 0, 0, 0},
        {-1, -1, -1, -1,  42, 0, 0, 0},
        {-1, -1, -1, -1, -6, 0, 0, 0},
        {-1, -1, -1, -1, -7, 0, 0, 0}
    };
    /**
     * Number of filled entries in buttonRects. handleTouch scans only this many, and addTouchRect
     * stops adding once it reaches 20.
     */
    private int buttonCount;
    /**
     * Index of the area a down or drag last landed on. A release only counts on this same area.
     * clearButtons sets it to -1, so a release arriving after a rebuild, with no new down, is
     * dropped.
     */
    private static int focusedButton;
    private int menuIndex;

    /**
     * Screen id the current layout was built for. It starts at -1, so the first tick counts as a
     * change unless the engine also reports -1.
     */
    private int lastScreen = -1;
    private int lastTabA = -1;
    private int lastTabB = -1;
    /**
     * True only on the tick a new screen is entered; each switch case in tick uses it to build
     * that screen's targets once.
     */
    private boolean screenChanged = true;

    /**
     * One flag per button row. queueRelease sets it, and the next tick consumes it by sending
     * keyReleased for that row's key, so each tap is a press on one tick and a release on the
     * next.
     */
    private boolean[] pendingRelease;

    /**
     * Deferred-press state. holdFrames counts ticks down, and holdAction picks what fires when it
     * runs out: 1 presses the row in holdButton, 2 presses the key in pendingId.
     */
    private boolean holdActive = false;
    private int holdFrames = -1;
    private int holdAction = 0;

    /**
     * Input is processed only while this is negative. clearHold sets it to -1, and every tick
     * without a screen change decrements it further.
     */
    private int idleFrames = 0;
    private boolean needsRefresh = false;

    /**
     * When a deferred row press fires, holdMask selects the follow-up steps: bit 1 clears the
     * touch, bit 2 writes holdState back into the row's state column, and bit 4 queues the
     * release. dispatchTouch sets the mask to 7, which selects all three.
     */
    private int holdButton = -1;
    private int holdState = -1;
    private int holdMask = 0;

    /**
     * Flat list of touch areas, five ints each: x, y, width, height, key. 100 ints hold exactly
     * the 20 areas addTouchRect allows. Area i starts at i*5; for example, area 2 occupies slots
     * 10 to 14.
     */
    private int[] buttonRects = new int[100];
    private int rectCursor = 0;

    /**
     * Key pressed and then queued for release when a deferred press with holdAction 2 fires.
     */
    private int pendingId = 0;

    private a.a.b.r[] imageCache = new a.a.b.r[20];

    /**
     * Both flags are read only by updateSoftKeys: hasBackKey decides whether row 12 is placed and
     * hasSoftKey whether row 13 is. Callers therefore set them through setFlags and then call
     * updateSoftKeys.
     */
    private boolean hasBackKey = false;
    private boolean hasSoftKey = false;

    /**
     * When set, updateSoftKeys gives row 12 a zero-size rectangle instead of a sprite-sized one,
     * and clears the flag once row 12 is turned off.
     */
    private boolean firstPass = false;

    /**
     * Latest pointer position, written by the pointer callbacks and read on the next tick; -9999
     * marks no touch. Only the newest event survives: a down and a release that both arrive before
     * a tick leave just the release.
     */
    private int touchX;
    private int touchY;
    // Touch types: 0 = down, 1 = release, 2 = drag, -1 = none.
    private int touchType = -1;
    /**
     * Engine that receives the key events. It is static, so the static helpers and all instance
     * paths use the one reference set in the constructor.
     */
    private static GameEngine game;
    private static ScreenController instance;

    /**
     * Marks the first row, searched from 0, whose key code equals btnAction for release on the
     * next tick. With the default table, key 53 always maps to row 5. A key no row carries is
     * ignored.
     */
    private void queueRelease(int btnAction) {
        for (int i = 0; i < 14; i++) {
            if (buttons[i][4] == btnAction) {
                pendingRelease[i] = true;
                return;
            }
        }
    }

    /**
     * Turns a row off (state 0) and leaves its rectangle and mode as they are. dispatchTouch skips
     * rows in state 0, so the row takes no input until something sets it to state 1 again.
     */
    private static void resetButton(int idx) {
        buttons[idx][5] = 0;
    }

    /**
     * True while dispatchTouch has left the row in state 2, which happens while a down or drag is
     * over it.
     */
    public static boolean isButtonPressed(int idx) {
        return buttons[idx][5] == 2;
    }

    /**
     * Layout for screen 56. It places row 13 and appends ten areas from layout screen 39, elements
     * 7 to 16, each sized from frame 0 of sprite set 9. Areas are appended in list order, so the
     * index handleTouch reports becomes langFocus directly.
     */
    private void buildMainMenu() {
        setFlags(false, true);
        updateSoftKeys();
        for (int i = 0; i < 10; i++) {
            addSpriteArea(game.sprites[9], 0, GameEngine.layoutTable[39][i + 7][2], GameEngine.layoutTable[39][i + 7][3]);
        }
    }

    /**
     * Layout for screen 16: four areas from layout screen 15, elements 7 to 10, sized from frame 3
     * of sprite set 30. On release, handleTouch stores the area index in returnScreen.
     */
    private void buildOptionsMenu() {
        setFlags(false, true);
        updateSoftKeys();
        for (int i = 0; i < 4; i++) {
            addSpriteArea(game.sprites[30], 3, GameEngine.layoutTable[15][i + 7][2], GameEngine.layoutTable[15][i + 7][3]);
        }
    }

    /**
     * Entry step for screen 19. It leaves only row 13 and empties the area list, so buildSubMenu's
     * areas start at index 0.
     */
    private void resetLayout() {
        setFlags(false, true);
        updateSoftKeys();
        clearButtons();
    }

    /**
     * Runs on every input tick of screen 19 and appends eight areas from layout screen 38,
     * elements 6 to 13. Nothing empties the list here, so the additions stop at the 20-area cap.
     * handleTouch takes the first matching area, so the repeated copies never change the reported
     * index.
     */
    private void buildSubMenu() {
        for (int i = 0; i < 8; i++) {
            addSpriteArea(game.sprites[9], 0, GameEngine.layoutTable[38][i + 6][2], GameEngine.layoutTable[38][i + 6][3]);
        }
        // dispatchTouch runs before handleTouch throughout this class. If a row fires it clears
        // the touch, and handleTouch then sees no event on that tick.
        dispatchTouch();
        handleTouch();
    }

    /**
     * Layout for screen 20: two areas from layout screen 32, elements 4 and 5, sized from frame 2
     * of sprite set 9, at area indices 0 and 1.
     */
    private void buildHeader() {
        addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][4][2], GameEngine.layoutTable[32][4][3]);
        addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][5][2], GameEngine.layoutTable[32][5][3]);
    }

    /**
     * Layout for screen 27. Row 5 covers the whole 800x480 screen in mode 0, so any touch presses
     * its key and lifting the finger or sliding off releases it.
     */
    private void fillScreenA() {
        configureButton(5, 0, 0, 800, 480, 0);
    }

    /**
     * Same full-screen mode 0 row for screen 28.
     */
    private void fillScreenB() {
        configureButton(5, 0, 0, 800, 480, 0);
    }

    /**
     * Runs on every input tick of screen 29. With menuState 1, it empties the areas, turns off
     * rows 2 and 8, and lets a full-screen row 5 in mode 0 take every touch. Otherwise it turns
     * row 5 off, places rows 2 and 8 from sprite set 36, and appends three list areas.
     */
    private void layoutPause() {
        if (GameEngine.menuState == 1) {
            setFlags(false, false);
            updateSoftKeys();
            clearButtons();
            resetButton(2);
            resetButton(8);
            configureButton(5, 0, 0, 800, 480, 0);
        } else {
            setFlags(false, true);
            updateSoftKeys();
            resetButton(5);
            addSpriteButton(2, game.sprites[36], 76, GameEngine.layoutTable[18][25][2], GameEngine.layoutTable[18][25][3], 1);
            addSpriteButton(8, game.sprites[36], 74, GameEngine.layoutTable[18][26][2], GameEngine.layoutTable[18][26][3], 1);
            for (int i = 0; i < 3; i++) {
                // The list area's x comes from element 12, and its y sits 41 above the y of
                // element 16, 17 or 18. Its width is element 12's sixth column minus 65 and its
                // height is that element's seventh column. For example, an element y of 200 gives
                // a top of 159.
                addTouchRect(GameEngine.layoutTable[18][12][2],
                             GameEngine.layoutTable[18][i + 16][3] - 41,
                             GameEngine.layoutTable[18][12][5] - 65,
                             GameEngine.layoutTable[18][12][6], 53);
            }
        }
        dispatchTouch();
        handleTouch();
    }

    /**
     * Lazily creates the single controller. Later calls return the first instance and ignore their
     * argument.
     */
    public static ScreenController getInstance(GameEngine ref) {
        if (instance == null) {
            instance = new ScreenController(ref);
        }
        return instance;
    }

    /**
     * Shorthand for a row in mode 1, which fires its key when the finger is lifted inside it.
     */
    private void setButtonRect(int idx, int x, int y, int w, int h) {
        configureButton(idx, x, y, w, h, 1);
    }

    /**
     * Places a row and turns it on (state 1). The last argument goes into column 6, the touch mode
     * dispatchTouch switches on: 0 follows the finger, 1 fires on release, 2 fires on drag. Column
     * 7, the press delay, is left as it is.
     */
    private static void configureButton(int idx, int x, int y, int w, int h, int holdFrames) {
        buttons[idx][0] = x;
        buttons[idx][1] = y;
        buttons[idx][2] = w;
        buttons[idx][3] = h;
        buttons[idx][5] = 1;
        buttons[idx][6] = holdFrames;
    }

    /**
     * Sizes a row from a sprite frame drawn at (x, y). If the frame has modules, the row takes its
     * first module's rectangle, offset by (x, y). Otherwise the frame rectangle is read as two
     * corners, and width and height are their differences. For example, corners 100,50 and 260,110
     * give a 160x60 row at 100,50.
     */
    private void addSpriteButton(int idx, SpriteSet sprite, int frame, int x, int y, int hold) {
        int[] tmp = new int[4];
        sprite.getFrameRect(tmp, frame, x, y, 0);
        if (sprite.getFrameModuleCount(frame) > 0) {
            int[] module = new int[4];
            sprite.getModuleRect(frame, 0, module, 0);
            tmp[0] = module[0] + x;
            tmp[1] = module[1] + y;
            tmp[2] = module[2];
            tmp[3] = module[3];
        } else {
            int[] raw = new int[4];
            sprite.getFrameRect(raw, frame, x, y, 0);
            tmp[0] = raw[0];
            tmp[1] = raw[1];
            tmp[2] = raw[2] - raw[0];
            tmp[3] = raw[3] - raw[1];
        }
        configureButton(idx, tmp[0], tmp[1], tmp[2], tmp[3], hold);
    }

    /**
     * Uses the same rectangle rule as addSpriteButton but appends an area instead of placing a
     * row. The target therefore gets handleTouch's selection behaviour rather than a row's touch
     * mode.
     */
    private void addSpriteArea(SpriteSet sprite, int frame, int x, int y) {
        int[] tmp = new int[4];
        sprite.getFrameRect(tmp, frame, x, y, 0);
        if (sprite.getFrameModuleCount(frame) > 0) {
            int[] module = new int[4];
            sprite.getModuleRect(frame, 0, module, 0);
            tmp[0] = module[0] + x;
            tmp[1] = module[1] + y;
            tmp[2] = module[2];
            tmp[3] = module[3];
        } else {
            int[] raw = new int[4];
            sprite.getFrameRect(raw, frame, x, y, 0);
            tmp[0] = raw[0];
            tmp[1] = raw[1];
            tmp[2] = raw[2] - raw[0];
            tmp[3] = raw[3] - raw[1];
        }
        addTouchRect(tmp[0], tmp[1], tmp[2], tmp[3], 53);
    }

    /**
     * Only records the flags; they take effect on the next updateSoftKeys call.
     */
    private void setFlags(boolean back, boolean soft) {
        hasBackKey = back;
        hasSoftKey = soft;
    }

    /**
     * Empties the area list and the area focus. The button rows are left alone; they have their
     * own resets.
     */
    private void clearButtons() {
        buttonCount = 0;
        focusedButton = -1;
        rectCursor = 0;
    }

    /**
     * Hit-tests the pending touch against the area list and returns the index of the area hit, or
     * -1. A down or drag moves focus and hover. A release on the focused area commits the screen's
     * selection in the engine, presses the area's key and queues its release.
     */
    private int handleTouch() {
        int x = touchX;
        int y = touchY;
        // No pending event leaves every piece of selection state untouched.
        if (touchType == -1) return -1;

        int hit = -1;
        int ii = 0;
        int off = 0;
        // Scans linearly in insertion order with a half-open test. An area at x 100 with width 50
        // accepts x 100 to 149. The first match wins, so earlier areas shadow later overlapping
        // ones.
        while (ii < buttonCount) {
            int bx = buttonRects[off];
            int by = buttonRects[off + 1];
            int bw = buttonRects[off + 2];
            int bh = buttonRects[off + 3];
            off += 5;
            if (x >= bx && y >= by && x < bx + bw && y < by + bh) {
                hit = ii;
                break;
            }
            ii++;
        }

        if (hit >= 0) {
            switch (touchType) {
            // Down and drag only move focus and hover. On the list screens below, touching a
            // different item only sets selectionMoved; the selection itself is made in the release
            // branch.
            case 0:
            case 2:
                focusedButton = hit;
                int idx = hit;
                // On screen 50 without freeSelection, hover stays on activeSlot whichever area was
                // touched.
                if (GameEngine.screenId == 50 && !game.freeSelection) idx = GameEngine.activeSlot;
                GameEngine.hoverIndex = idx;
                // On screens 3 and 4, area 0 sets helpShown and area 1 clears it as soon as the
                // finger lands, without waiting for a release.
                if (GameEngine.screenId == 3 || GameEngine.screenId == 4) {
                    if (idx == 0) GameEngine.helpShown = true;
                    else if (idx == 1) GameEngine.helpShown = false;
                    break;
                }
                if (GameEngine.screenId == 22 || GameEngine.screenId == 15) { GameEngine.selectedIndex = idx; break; }
                if (GameEngine.screenId == 19) { GameEngine.optionFocus = idx; break; }
                if (GameEngine.screenId == 56) { GameEngine.langFocus = idx; break; }
                if (GameEngine.screenId == 45) {
                    // If the touched index already equals the stored value, selectionMoved is
                    // cleared and the same value stored again. Otherwise only selectionMoved is
                    // set, and the stored value waits for the release.
                    if (GameEngine.currentGroup2 != idx) { GameEngine.selectionMoved = true; break; }
                    GameEngine.selectionMoved = false; GameEngine.currentGroup2 = idx;
                    break;
                }
                if (GameEngine.screenId == 50) {
                    if (GameEngine.activeSlot != idx) { GameEngine.selectionMoved = true; break; }
                    GameEngine.selectionMoved = false; GameEngine.activeSlot = idx;
                    break;
                }
                if (GameEngine.screenId == 48 || GameEngine.screenId == 16 || GameEngine.screenId == 29) {
                    if (GameEngine.returnScreen != idx) { GameEngine.selectionMoved = true; break; }
                    GameEngine.selectionMoved = false; GameEngine.returnScreen = idx;
                    break;
                }
                if (GameEngine.screenId == 49) {
                    if (GameEngine.selectedRow != idx) { GameEngine.selectionMoved = true; break; }
                    GameEngine.selectionMoved = false; GameEngine.selectedRow = idx;
                    // Each row spans six table entries, so row 3 gives tableBase 18.
                    GameEngine.tableBase = idx * 6;
                    break;
                }
                // Area order follows the shop layout built in tick. The first areas set pageIndex2
                // (three of them with iapEnabled, two without), and the rest are items.
                if (GameEngine.screenId == 52) {
                    if (GameEngine.iapEnabled) {
                        // While isTabLocked returns true, a touch on area 2 changes nothing.
                        if (idx == 2 && GameEngine.isTabLocked()) break;
                        if (idx < 3) { GameEngine.pageIndex2 = idx; GameEngine.selectedPage = 0; }
                        else {
                            int sel = idx - 3;
                            // selectedPage holds item index + 4, so the test compares against idx
                            // + 1, which is (idx - 3) + 4. For example, area 5 is item 2 and
                            // counts as already selected when selectedPage is 6.
                            if (GameEngine.selectedPage != idx + 1) { GameEngine.selectionMoved = true; break; }
                            GameEngine.selectionMoved = false; GameEngine.itemIndex = sel; GameEngine.selectedPage = GameEngine.itemIndex + 4;
                        }
                    } else {
                        if (idx < 2) { GameEngine.pageIndex2 = idx; GameEngine.selectedPage = 0; }
                        else {
                            int sel = idx - 2;
                            // Here idx + 2 equals (idx - 2) + 4. Area 3 is item 1 and counts as
                            // already selected when selectedPage is 5.
                            if (GameEngine.selectedPage != idx + 2) { GameEngine.selectionMoved = true; break; }
                            GameEngine.selectionMoved = false; GameEngine.itemIndex = sel; GameEngine.selectedPage = GameEngine.itemIndex + 4;
                        }
                    }
                    break;
                }
                // Every other screen copies the area index into inputLevel.
                GameEngine.inputLevel = idx;
                break;

            case 1:
                // A release counts only on the area that holds focus. A release anywhere else
                // drops the touch through clearHold, and no key is sent.
                if (focusedButton != hit) {
                    clearHold();
                    break;
                }
                int bx2 = buttonRects[hit * 5];
                int by2 = buttonRects[hit * 5 + 1];
                int bw2 = buttonRects[hit * 5 + 2];
                int bh2 = buttonRects[hit * 5 + 3];
                if (touchX < bx2 || touchY < by2 || touchX >= bx2 + bw2 || touchY >= by2 + bh2) break;

                // Commits the selection for the released area. The labelled block lets a locked
                // area 2 on screen 52 skip the commit and the hover reset, but its key is still
                // sent below.
                applySelection: {
                    if (GameEngine.screenId == 3 || GameEngine.screenId == 4) {
                        if (hit == 0) GameEngine.helpShown = true;
                        else if (hit == 1) GameEngine.helpShown = false;
                    } else {
                        if (GameEngine.screenId == 22 || GameEngine.screenId == 15) GameEngine.selectedIndex = hit;
                        else if (GameEngine.screenId == 19) GameEngine.optionFocus = hit;
                        else if (GameEngine.screenId == 56) GameEngine.langFocus = hit;
                        else if (GameEngine.screenId == 45) GameEngine.currentGroup2 = hit;
                        else if (GameEngine.screenId == 50) {
                            // Releasing on a slot other than the active one calls openMainMenu
                            // before storing the new slot. Screen 49 does the same for rows.
                            if (GameEngine.activeSlot != hit) GameEngine.openMainMenu();
                            GameEngine.activeSlot = hit;
                        } else if (GameEngine.screenId == 48 || GameEngine.screenId == 16) GameEngine.returnScreen = hit;
                        else if (GameEngine.screenId == 29) GameEngine.returnScreen = hit + GameEngine.firstItem;
                        else if (GameEngine.screenId == 49) {
                            if (GameEngine.selectedRow != hit) GameEngine.openMainMenu();
                            GameEngine.selectedRow = hit;
                            GameEngine.tableBase = hit * 6;
                        } else if (GameEngine.screenId == 52) {
                            if (GameEngine.iapEnabled) {
                                if (hit == 2 && GameEngine.isTabLocked()) break applySelection;
                                if (hit < 3) { GameEngine.pageIndex2 = hit; GameEngine.selectedPage = 0; }
                                else { GameEngine.itemIndex = hit - 3; GameEngine.selectedPage = GameEngine.itemIndex + 4; }
                            } else {
                                if (hit < 2) { GameEngine.pageIndex2 = hit; GameEngine.selectedPage = 0; }
                                else { GameEngine.itemIndex = hit - 2; GameEngine.selectedPage = GameEngine.itemIndex + 4; }
                            }
                        } else {
                            GameEngine.inputLevel = hit;
                        }
                    }
                    GameEngine.hoverIndex = -1;
                }
                // The key comes from the area's fifth slot, which addTouchRect fills with 53. It
                // is pressed now and released on the next tick through row 5, the first row
                // carrying that key.
                int key1 = buttonRects[hit * 5 + 4];
                game.keyPressed(key1);
                queueRelease(buttonRects[hit * 5 + 4]);
                break;
            }
            return hit;
        }

        // A touch that misses every area clears focus on these screens and is consumed by setting
        // touchType to -1, so later calls on the same tick do not see it again.
        if (GameEngine.screenId == 22 || GameEngine.screenId == 15) GameEngine.selectedIndex = -1;
        else if (GameEngine.screenId == 19) GameEngine.optionFocus = -1;
        else if (GameEngine.screenId == 56) GameEngine.langFocus = -1;
        else if (GameEngine.screenId == 48) GameEngine.returnScreen = -1;
        else if (GameEngine.screenId == 24 || GameEngine.screenId == 25) GameEngine.inputLevel = -1;
        GameEngine.hoverIndex = -1;
        touchType = -1;
        return -1;
    }

    /**
     * Places or turns off row 12 according to hasBackKey and row 13 according to hasSoftKey.
     * Screens 31 to 35 and 39 to 41 size row 12 from frame 14 at layout screen 10, element 25. All
     * other screens use frame 4 at layout screen 0, element 5.
     */
    private void updateSoftKeys() {
        int sV = GameEngine.screenId;
        if (!firstPass) {
            if (hasBackKey) {
                if (sV == 35 || sV == 31 || sV == 39 || sV == 34 || sV == 41 || sV == 40 || sV == 33 || sV == 32) {
                    addSpriteButton(12, game.sprites[9], 14, GameEngine.layoutTable[10][25][2], GameEngine.layoutTable[10][25][3], 1);
                } else {
                    addSpriteButton(12, game.sprites[9], 4, GameEngine.layoutTable[0][5][2], GameEngine.layoutTable[0][5][3], 1);
                }
            } else {
                resetButton(12);
            }
        } else if (hasBackKey) {
            // Row 12 becomes active with a zero-size rectangle at the origin. Because
            // dispatchTouch's bounds include their edges, only a touch at exactly (0, 0) reaches
            // it.
            setButtonRect(12, 0, 0, 0, 0);
        } else {
            resetButton(12);
            firstPass = false;
        }
        if (hasSoftKey) {
            // If hasSoftKey is set but prevScreen is 0, row 13 is neither placed nor reset. It
            // keeps its current state, which is off right after a screen change.
            if (GameEngine.prevScreen != 0) {
                addSpriteButton(13, game.sprites[9], 4, GameEngine.layoutTable[9][9][2], GameEngine.layoutTable[9][9][3], 1);
            }
        } else {
            resetButton(13);
        }
    }

    /**
     * Entry step for screen 17: row 13 only.
     */
    private void refreshSoftKeys() {
        setFlags(false, true);
        updateSoftKeys();
    }

    /**
     * Runs on every input tick of screen 17. While isPaused, a full-screen row 5 in mode 0 takes
     * every touch. Otherwise rows 5, 0, 2 and 8 are placed from sprites, each firing on release.
     */
    private void buildStartMenu() {
        if (GameEngine.isPaused) {
            configureButton(5, 0, 0, 800, 480, 0);
        } else {
            addSpriteButton(5, game.sprites[114], 0, GameEngine.layoutTable[24][28][2], GameEngine.layoutTable[24][28][3], 1);
            addSpriteButton(0, game.sprites[9], 20, GameEngine.layoutTable[24][45][2], GameEngine.layoutTable[24][45][3], 1);
            if (!GameEngine.isDemo) {
                addSpriteButton(2, game.sprites[36], 72, GameEngine.layoutTable[24][52][2], GameEngine.layoutTable[24][52][3], 1);
                addSpriteButton(8, game.sprites[36], 70, GameEngine.layoutTable[24][53][2], GameEngine.layoutTable[24][53][3], 1);
                // Rows 4 and 6 are fixed 120x60 strips at the left and right edges, covering y 340
                // to 400.
                configureButton(4, 0, 340, 120, 60, 1);
                configureButton(6, 680, 340, 120, 60, 1);
            } else {
                resetButton(4);
                resetButton(6);
                addSpriteButton(2, game.sprites[36], 72, GameEngine.layoutTable[24][54][2], GameEngine.layoutTable[24][54][3], 1);
                // Row 8's x shifts right by 10 for each frame beyond two in the sprite set chosen
                // by getStageScore. For example, 4 frames add 20.
                addSpriteButton(8, game.sprites[36], 70, GameEngine.layoutTable[24][56][2] + (game.sprites[GameEngine.getStageScore()].frameCount - 1 - 1) * 10, GameEngine.layoutTable[24][56][3], 1);
            }
        }
        dispatchTouch();
    }

    /**
     * Layout for screen 45: one area per ten entries of listEntries, rounded down, from layout
     * screen 22 starting at element 11. For example, 30 entries give three areas and 25 entries
     * give two.
     */
    private void buildListMenu() {
        setFlags(false, true);
        updateSoftKeys();
        for (int i = 0; i < GameEngine.listEntries.length / 10; i++) {
            addSpriteArea(game.sprites[30], 3, GameEngine.layoutTable[22][i + 11][2], GameEngine.layoutTable[22][i + 11][3]);
        }
    }

    private void finishListMenu() {
        dispatchTouch();
        handleTouch();
    }

    /**
     * Layout for screen 46: rows 4, 6 and 5, each firing on release. There are no areas, so tick
     * runs only dispatchTouch here.
     */
    private void buildDialog() {
        setFlags(false, true);
        updateSoftKeys();
        addSpriteButton(4, game.sprites[36], 72, GameEngine.layoutTable[23][38][2], GameEngine.layoutTable[23][38][3], 1);
        addSpriteButton(6, game.sprites[36], 70, GameEngine.layoutTable[23][39][2], GameEngine.layoutTable[23][39][3], 1);
        addSpriteButton(5, game.sprites[42], 0, GameEngine.layoutTable[23][32][2], GameEngine.layoutTable[23][32][3], 1);
    }

    /**
     * Entry step for screen 50. Emptying the area list lets buildShop's first pass start at index
     * 0.
     */
    private void resetDialog() {
        setFlags(false, true);
        updateSoftKeys();
        clearButtons();
    }

    /**
     * Runs on every input tick of screen 50. The five areas are built only while selectionDirty is
     * false, and building them sets the flag, so later ticks keep the same list. Touch handling
     * runs before refreshCarStats on the same tick.
     */
    private void buildShop() {
        if (!GameEngine.selectionDirty) {
            clearButtons();
            for (int i = 0; i < 5; i++) {
                addSpriteArea(game.sprites[30], 3, GameEngine.layoutTable[20][i + 11][2], GameEngine.layoutTable[20][i + 11][3]);
            }
            GameEngine.selectionDirty = true;
        }
        dispatchTouch();
        handleTouch();
        GameEngine.refreshCarStats();
        game.isKeyDown(10);
        game.isKeyDown(12);
    }

    private void resetOverlay() {
        setFlags(false, true);
        updateSoftKeys();
        clearButtons();
    }

    /**
     * Runs on every input tick of screen 49 and builds its nine areas once per cleared
     * selectionDirty. Rows 2, 8 and 5 are turned off first because dispatchTouch runs before
     * handleTouch: a row firing there would clear the touch before the areas see it.
     */
    private void buildLoadingMenu() {
        if (!GameEngine.selectionDirty) {
            resetButton(2);
            resetButton(8);
            resetButton(5);
            resetButton(5);
            clearButtons();
            for (int i = 0; i < 9; i++) {
                addSpriteArea(game.sprites[36], 65, GameEngine.layoutTable[21][i + 21][2], GameEngine.layoutTable[21][i + 21][3]);
            }
            GameEngine.selectionDirty = true;
        }
        dispatchTouch();
        handleTouch();
    }

    /**
     * Screen 51 gets the same two areas as buildHeader, at indices 0 and 1.
     */
    private void refreshToolbar() {
        addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][4][2], GameEngine.layoutTable[32][4][3]);
        addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][5][2], GameEngine.layoutTable[32][5][3]);
    }

    private void finishToolbar() {
        dispatchTouch();
        handleTouch();
    }

    /**
     * Same two areas, for screen 8.
     */
    private void refreshToolbarB() {
        addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][4][2], GameEngine.layoutTable[32][4][3]);
        addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][5][2], GameEngine.layoutTable[32][5][3]);
    }

    private void finishMenu() {
        dispatchTouch();
        handleTouch();
    }

    /**
     * Same two areas, for screen 5.
     */
    private void refreshToolbarC() {
        addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][4][2], GameEngine.layoutTable[32][4][3]);
        addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][5][2], GameEngine.layoutTable[32][5][3]);
    }

    private void finishMenuB() {
        dispatchTouch();
        handleTouch();
    }

    /**
     * Same two areas, for screen 3. There, handleTouch maps area 0 to helpShown true and area 1 to
     * false.
     */
    private void refreshToolbarD() {
        addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][4][2], GameEngine.layoutTable[32][4][3]);
        addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][5][2], GameEngine.layoutTable[32][5][3]);
    }

    private void finishMenuC() {
        dispatchTouch();
        handleTouch();
    }

    /**
     * Full-screen mode 0 row for screen 12.
     */
    private void fillScreenC() {
        configureButton(5, 0, 0, 800, 480, 0);
    }

    /**
     * Full-screen mode 0 row for screen 44.
     */
    private void fillScreenD() {
        configureButton(5, 0, 0, 800, 480, 0);
    }

    /**
     * Screen 9 places the full-screen row only while canSkip returns true. Otherwise row 5 keeps
     * the off state it got on screen entry, and touches do nothing.
     */
    private void fillScreenIfNeeded() {
        if (game.canSkip()) {
            configureButton(5, 0, 0, 800, 480, 0);
        }
        dispatchTouch();
    }

    /**
     * Same two areas, for screen 4, with the same helpShown mapping as screen 3.
     */
    private void refreshToolbarE() {
        addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][4][2], GameEngine.layoutTable[32][4][3]);
        addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][5][2], GameEngine.layoutTable[32][5][3]);
    }

    private void finishMenuD() {
        dispatchTouch();
        handleTouch();
    }

    public static void noop() {
    }

    /**
     * Drops the current touch. The coordinates move to -9999 so no rectangle contains them, no
     * event stays pending, and idleFrames is set to -1 so input handling stays enabled.
     */
    private void clearHold() {
        touchY = -9999;
        touchX = -9999;
        touchType = -1;
        idleFrames = -1;
    }

    /**
     * Applies the pending touch to every active row in index order, according to each row's touch
     * mode. A row that fires calls clearHold, which changes touchType for the rest of the loop.
     * Rows after it then see no event, so lower-indexed rows win when rows overlap.
     */
    private void dispatchTouch() {
        int x = touchX;
        int y = touchY;
        if (touchType != -1) {
            for (int i = 0; i < buttons.length; i++) {
                boolean isActive = buttons[i][5] > 0;
                if (isActive) {
                    // Unlike the area test in handleTouch, these edges are inclusive: a row at x 0
                    // with width 120 accepts x 0 to 120.
                    boolean inBounds = x >= buttons[i][0]
                            && x <= buttons[i][0] + buttons[i][2]
                            && y >= buttons[i][1]
                            && y <= buttons[i][1] + buttons[i][3];
                    switch (buttons[i][6]) {
                    // Mode 0 follows the finger. The key is held down while the touch stays inside
                    // and is released on lift or when the finger slides out.
                    case 0:
                        if (inBounds) {
                            if (touchType == 1) {
                                int key = buttons[i][4];
                                game.keyReleased(key);
                                touchType = -1;
                                buttons[i][5] = 1;
                                clearHold();
                            } else if (touchType == 2 || touchType == 0) {
                                // keyPressed is sent only when the row enters state 2, so dragging
                                // within the row does not repeat the press.
                                if (buttons[i][5] != 2) {
                                    int key = buttons[i][4];
                                    game.keyPressed(key);
                                }
                                buttons[i][5] = 2;
                            }
                        } else {
                            // Sliding off a row in state 2 releases its key; any other active row
                            // just returns to state 1.
                            if (buttons[i][5] == 2) {
                                int key = buttons[i][4];
                                game.keyReleased(key);
                            }
                            buttons[i][5] = 1;
                        }
                        break;
                    // Mode 1 fires when the finger is lifted inside the row. Down and drag only
                    // mark the row as pressed.
                    case 1:
                        if (inBounds) {
                            if (touchType == 1) {
                                // A delay in column 7 postpones the press. tick counts the delay
                                // down and then presses, clears the touch, restores state 1 and
                                // queues the release.
                                if (buttons[i][7] > 0) {
                                    holdActive = true;
                                    holdAction = 1;
                                    holdFrames = buttons[i][7];
                                    holdButton = i;
                                    holdState = 1;
                                    holdMask = 7;
                                } else {
                                    // Without a delay, the key is pressed now and released on the
                                    // next tick through pendingRelease.
                                    int key = buttons[i][4];
                                    game.keyPressed(key);
                                    clearHold();
                                    buttons[i][5] = 1;
                                    queueRelease(buttons[i][4]);
                                }
                            } else if (touchType == 2 || touchType == 0) {
                                buttons[i][5] = 2;
                            }
                        } else {
                            buttons[i][5] = 1;
                        }
                        break;
                    // Mode 2 fires on a drag event inside the row rather than on down or release.
                    case 2:
                        if (inBounds) {
                            if (touchType == 2) {
                                if (buttons[i][7] > 0) {
                                    holdActive = true;
                                    holdAction = 1;
                                    holdFrames = buttons[i][7];
                                    holdButton = i;
                                    holdState = 1;
                                    holdMask = 7;
                                } else {
                                    int key = buttons[i][4];
                                    game.keyPressed(key);
                                    clearHold();
                                    queueRelease(buttons[i][4]);
                                    buttons[i][5] = 1;
                                }
                            }
                            // When the row has just fired, clearHold has already set touchType to
                            // -1, so the row stays in state 1. A down without a drag only marks it
                            // pressed.
                            if (touchType == 2 || touchType == 0) {
                                buttons[i][5] = 2;
                            }
                        } else {
                            buttons[i][5] = 1;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Appends an area while fewer than 20 exist; any further additions are ignored without error.
     * The fifth slot always receives 53, the key handleTouch sends on release.
     */
    private void addTouchRect(int x, int y, int w, int h, int btnAction) {
        if (buttonCount < 20) {
            int idx = buttonCount * 5;
            buttonRects[idx] = x;
            buttonRects[idx + 1] = y;
            buttonRects[idx + 2] = w;
            buttonRects[idx + 3] = h;
            buttonRects[idx + 4] = 53;
            buttonCount++;
        }
    }

    /**
     * Packs the coordinates unchanged; the pointer callbacks read them straight back.
     */
    private static int[] pair(int a, int b) {
        return new int[] { a, b };
    }

    /**
     * Called once per frame, and the order of its steps matters. Deferred presses come first.
     * Queued releases are sent next, so a tap's release lands one tick after its press. A screen
     * change then resets all targets, and the case for the current screen builds its layout and
     * handles input.
     */
    public final void tick() {
        if (holdActive) {
            holdFrames--;
            // Returning here also skips the release flush and the layout for the length of the
            // delay. For example, a delay of 3 counts down to 2, 1 and 0 on three ticks, and the
            // press fires on the fourth.
            if (holdFrames >= 0) return;
            holdActive = false;
            if (holdAction == 1) {
                int btn = holdButton;
                int key = buttons[btn][4];
                game.keyPressed(key);
                if ((holdMask & 1) != 0) clearHold();
                if ((holdMask & 2) != 0) buttons[btn][5] = holdState;
                if ((holdMask & 4) != 0) queueRelease(buttons[btn][4]);
            } else if (holdAction == 2) {
                int key = pendingId;
                game.keyPressed(key);
                queueRelease(pendingId);
            }
        }

        // Sends the releases queued on the previous tick.
        for (int i = 0; i < 14; i++) {
            if (pendingRelease[i]) {
                int key = buttons[i][4];
                game.keyReleased(key);
                // Any touch that arrived since the last tick is dropped together with the release.
                touchType = -1;
                pendingRelease[i] = false;
            }
        }

        boolean changed = false;
        int screen = GameEngine.screenId;
        // The layout is rebuilt whenever screenId differs from the screen it was last built for.
        if (screen != lastScreen) {
            lastScreen = screen;
            changed = true;
        }
        int tabA = -1;
        if (tabA != lastTabA) {
            lastTabA = tabA;
            changed = true;
        }
        int tabB = -1;
        if (tabB != lastTabB) {
            lastTabB = tabB;
            changed = true;
        }

        screenChanged = changed;
        if (screenChanged) {
            try {
                // On a change, the touch, area list and row table are reset. Every column except
                // the key code is zeroed, because queueRelease and the flush find rows by key. The
                // row loop that follows sets every state to off, and the catch block lets the tick
                // carry on if any step throws.
                clearHold();
                int i;
                clearButtons();
                for (i = 0; i < buttons.length; i++) {
                    for (int j = 0; j < buttons[i].length; j++) {
                        if (j != 4) buttons[i][j] = 0;
                    }
                }
                menuIndex = 0;
                GLLib.aM();
                setFlags(false, false);
                for (i = 0; i < buttons.length; i++) {
                    resetButton(i);
                }
            } catch (Exception e) {
            }
        } else {
            // Without a change, idleFrames keeps falling, so input handling stays enabled.
            idleFrames--;
        }

        // Each case builds its targets when screenChanged is true and handles input on every tick
        // while idleFrames is negative. On the change tick, clearHold has just emptied the touch,
        // so that tick's dispatch calls do nothing and input starts on the next tick. A screen id
        // without a case gets no targets and no input handling.
        switch (lastScreen) {
            case 56:
                if (screenChanged) { needsRefresh = false; buildMainMenu(); updateSoftKeys(); }
                if (idleFrames < 0) { dispatchTouch(); handleTouch(); }
                break;
            case 16:
                if (screenChanged) { needsRefresh = false; buildOptionsMenu(); updateSoftKeys(); }
                if (idleFrames < 0) { dispatchTouch(); handleTouch(); }
                break;
            case 35:
                if (screenChanged) {
                    needsRefresh = false; setFlags(true, false); updateSoftKeys();
                    // These four rows use mode 0, so each key stays down for as long as a finger
                    // rests on its row.
                    addSpriteButton(4, game.sprites[9], 6, GameEngine.layoutTable[10][26][2], GameEngine.layoutTable[10][26][3], 0);
                    addSpriteButton(6, game.sprites[9], 8, GameEngine.layoutTable[10][27][2], GameEngine.layoutTable[10][27][3], 0);
                    addSpriteButton(5, game.sprites[9], 10, GameEngine.layoutTable[10][29][2], GameEngine.layoutTable[10][29][3], 0);
                    addSpriteButton(8, game.sprites[9], 12, GameEngine.layoutTable[10][28][2], GameEngine.layoutTable[10][28][3], 0);
                    // With keypadEnabled, rows 1, 3, 7 and 9 become 100x100 squares that fire on
                    // release.
                    if (GameEngine.keypadEnabled) {
                        setButtonRect(1, 0, 0, 100, 100);
                        setButtonRect(3, 350, 0, 100, 100);
                        setButtonRect(7, 350, 190, 100, 100);
                        setButtonRect(9, 350, 380, 100, 100);
                    }
                    updateSoftKeys();
                }
                if (idleFrames < 0) { dispatchTouch(); }
                break;
            case 31:
                if (screenChanged) {
                    needsRefresh = false; setFlags(true, false); updateSoftKeys();
                    resetButton(5); updateSoftKeys();
                }
                // Row 5 covers the screen in mode 1 and is rechecked each tick. While row 12 is
                // pressed, row 5 is turned off: rows are checked in index order, so row 5 would
                // fire first and clear the touch before row 12 saw the release.
                if (idleFrames < 0) {
                    if (isButtonPressed(12)) resetButton(5);
                    else configureButton(5, 0, 0, 800, 480, 1);
                    dispatchTouch();
                }
                break;
            // Screens 32, 33, 34, 39, 40 and 41 follow the same pattern. Only the mode set on
            // entry differs, and the per-tick call replaces it with mode 1.
            case 32:
                if (screenChanged) {
                    needsRefresh = false; setFlags(true, false); updateSoftKeys();
                    configureButton(5, 0, 0, 800, 480, 0); updateSoftKeys();
                }
                if (idleFrames < 0) {
                    if (isButtonPressed(12)) resetButton(5);
                    else configureButton(5, 0, 0, 800, 480, 1);
                    dispatchTouch();
                }
                break;
            case 33:
                if (screenChanged) {
                    needsRefresh = false; setFlags(true, false); updateSoftKeys();
                    configureButton(5, 0, 0, 800, 480, 0); updateSoftKeys();
                }
                if (idleFrames < 0) {
                    if (isButtonPressed(12)) resetButton(5);
                    else configureButton(5, 0, 0, 800, 480, 1);
                    dispatchTouch();
                }
                break;
            case 49:
                if (screenChanged) { needsRefresh = false; resetOverlay(); updateSoftKeys(); }
                // Screen 49 handles input through buildLoadingMenu, which builds its areas once
                // and then dispatches.
                if (idleFrames < 0) { buildLoadingMenu(); }
                break;
            case 50:
                if (screenChanged) { needsRefresh = false; resetDialog(); updateSoftKeys(); }
                // Screen 50 handles input through buildShop in the same way.
                if (idleFrames < 0) { buildShop(); }
                break;
            case 46:
                if (screenChanged) { needsRefresh = false; buildDialog(); updateSoftKeys(); }
                if (idleFrames < 0) { dispatchTouch(); }
                break;
            case 45:
                if (screenChanged) { needsRefresh = false; buildListMenu(); updateSoftKeys(); }
                if (idleFrames < 0) { finishListMenu(); }
                break;
            case 17:
                if (screenChanged) { needsRefresh = false; refreshSoftKeys(); updateSoftKeys(); }
                if (idleFrames < 0) { buildStartMenu(); }
                break;
            case 34:
                if (screenChanged) {
                    needsRefresh = false; setFlags(true, false); updateSoftKeys();
                    configureButton(5, 0, 0, 800, 480, 1); updateSoftKeys();
                }
                if (idleFrames < 0) {
                    if (isButtonPressed(12)) resetButton(5);
                    else configureButton(5, 0, 0, 800, 480, 1);
                    dispatchTouch();
                }
                break;
            case 20:
                if (screenChanged) { needsRefresh = false; buildHeader(); updateSoftKeys(); }
                if (idleFrames < 0) { dispatchTouch(); handleTouch(); }
                break;
            case 21:
                if (screenChanged) {
                    needsRefresh = false; setFlags(false, true); updateSoftKeys();
                    addSpriteButton(4, game.sprites[36], 72, GameEngine.layoutTable[9][7][2], GameEngine.layoutTable[9][7][3], 1);
                    addSpriteButton(6, game.sprites[36], 70, GameEngine.layoutTable[9][8][2], GameEngine.layoutTable[9][8][3], 1);
                    updateSoftKeys();
                }
                if (idleFrames < 0) { dispatchTouch(); }
                break;
            case 15:
                if (screenChanged) {
                    needsRefresh = false;
                    short[] tI = GameEngine.menuEntries;
                    for (int i = 0; i < tI.length; i++) {
                        // Each menu entry picks a frame of sprite set 28 for its area: 101 uses
                        // 14, 102 uses 16, 100 and 140 use 8, 103 uses 12, and any other entry
                        // uses 0. Area i takes element i + 4 of layout screen 13, so the area
                        // index equals the entry index.
                        if (tI[i] == 101) addSpriteArea(game.sprites[28], 14, GameEngine.layoutTable[13][i + 4][2], GameEngine.layoutTable[13][i + 4][3]);
                        else if (tI[i] == 102) addSpriteArea(game.sprites[28], 16, GameEngine.layoutTable[13][i + 4][2], GameEngine.layoutTable[13][i + 4][3]);
                        else if (tI[i] == 100 || tI[i] == 140) addSpriteArea(game.sprites[28], 8, GameEngine.layoutTable[13][i + 4][2], GameEngine.layoutTable[13][i + 4][3]);
                        else if (tI[i] == 103) addSpriteArea(game.sprites[28], 12, GameEngine.layoutTable[13][i + 4][2], GameEngine.layoutTable[13][i + 4][3]);
                        else addSpriteArea(game.sprites[28], 0, GameEngine.layoutTable[13][i + 4][2], GameEngine.layoutTable[13][i + 4][3]);
                    }
                    setFlags(false, false); updateSoftKeys();
                    if (GameEngine.keypadEnabled) {
                        setButtonRect(1, 0, 0, 100, 100);
                        setButtonRect(3, 700, 0, 100, 100);
                    }
                    updateSoftKeys();
                }
                // updateMenuTabs runs after handleTouch, so it sees any selectedIndex set by this
                // tick's touch.
                if (idleFrames < 0) { dispatchTouch(); handleTouch(); GameEngine.updateMenuTabs(); }
                break;
            case 14:
                if (screenChanged) {
                    needsRefresh = false;
                    // A single row 5 from frame 2 of sprite set 9 at layout screen 28, element 7,
                    // firing on release.
                    addSpriteButton(5, game.sprites[9], 2, GameEngine.layoutTable[28][7][2], GameEngine.layoutTable[28][7][3], 1);
                    updateSoftKeys();
                }
                if (idleFrames < 0) { dispatchTouch(); }
                break;
            case 51:
                if (screenChanged) { needsRefresh = false; refreshToolbar(); updateSoftKeys(); }
                if (idleFrames < 0) { finishToolbar(); }
                break;
            case 28:
                if (screenChanged) { needsRefresh = false; fillScreenB(); updateSoftKeys(); }
                if (idleFrames < 0) { dispatchTouch(); }
                break;
            case 27:
                if (screenChanged) { needsRefresh = false; fillScreenA(); updateSoftKeys(); }
                if (idleFrames < 0) { dispatchTouch(); }
                break;
            case 53:
                if (screenChanged) {
                    needsRefresh = false;
                    // Entry only empties the areas; the targets are added per tick below,
                    // depending on lastMode.
                    clearButtons(); updateSoftKeys();
                }
                if (idleFrames < 0) {
                    // Outside lastMode 4 and 9, the two areas are appended on every tick. The list
                    // stops growing at the cap, and the first two entries always win the hit test.
                    if (GameEngine.lastMode != 4 && GameEngine.lastMode != 9) {
                        addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][4][2], GameEngine.layoutTable[32][4][3]);
                        addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][5][2], GameEngine.layoutTable[32][5][3]);
                    } else {
                        // itemFocused guards a one-time clear so the single area lands at index 0.
                        // The area is still appended on every later tick, up to the cap.
                        if (!GameEngine.itemFocused) { clearButtons(); GameEngine.itemFocused = true; }
                        addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[36][4][2], GameEngine.layoutTable[36][4][3]);
                    }
                    dispatchTouch(); handleTouch();
                }
                break;
            case 36:
                if (screenChanged) { needsRefresh = false; configureButton(5, 0, 0, 800, 480, 0); updateSoftKeys(); }
                if (idleFrames < 0) { dispatchTouch(); }
                break;
            case 48:
                if (screenChanged) {
                    needsRefresh = false; setFlags(false, true); updateSoftKeys();
                    // Two areas from layout screen 8, elements 5 and 6. Their index goes into
                    // returnScreen on release and is cleared to -1 when a touch misses.
                    for (int i = 0; i < 2; i++) {
                        addSpriteArea(game.sprites[28], 0, GameEngine.layoutTable[8][i + 5][2], GameEngine.layoutTable[8][i + 5][3]);
                    }
                    updateSoftKeys();
                }
                if (idleFrames < 0) { dispatchTouch(); handleTouch(); }
                break;
            case 18:
                if (screenChanged) {
                    needsRefresh = false;
                    addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][4][2], GameEngine.layoutTable[32][4][3]);
                    addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][5][2], GameEngine.layoutTable[32][5][3]);
                    updateSoftKeys();
                }
                if (idleFrames < 0) { dispatchTouch(); handleTouch(); }
                break;
            case 6:
                if (screenChanged) {
                    needsRefresh = false;
                    addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][4][2], GameEngine.layoutTable[32][4][3]);
                    addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][5][2], GameEngine.layoutTable[32][5][3]);
                    updateSoftKeys();
                }
                if (idleFrames < 0) { dispatchTouch(); handleTouch(); }
                break;
            case 4:
                if (screenChanged) { needsRefresh = false; refreshToolbarE(); updateSoftKeys(); }
                if (idleFrames < 0) { finishMenuD(); }
                break;
            case 37:
                if (screenChanged) {
                    needsRefresh = false;
                    addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][4][2], GameEngine.layoutTable[32][4][3]);
                    addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][5][2], GameEngine.layoutTable[32][5][3]);
                    updateSoftKeys();
                }
                if (idleFrames < 0) { dispatchTouch(); handleTouch(); }
                break;
            case 12:
                if (screenChanged) { needsRefresh = false; fillScreenC(); updateSoftKeys(); }
                if (idleFrames < 0) { dispatchTouch(); }
                break;
            case 39:
                if (screenChanged) {
                    needsRefresh = false; setFlags(true, false); updateSoftKeys();
                    configureButton(5, 0, 0, 800, 480, 1); updateSoftKeys();
                }
                if (idleFrames < 0) {
                    if (isButtonPressed(12)) resetButton(5);
                    else configureButton(5, 0, 0, 800, 480, 1);
                    dispatchTouch();
                }
                break;
            case 43:
                if (screenChanged) { needsRefresh = false; configureButton(5, 0, 0, 800, 480, 0); updateSoftKeys(); }
                if (idleFrames < 0) { dispatchTouch(); }
                break;
            case 30:
                if (screenChanged) { needsRefresh = false; updateSoftKeys(); }
                if (idleFrames < 0) {
                    // The flags are chosen every tick from prevScreen: 13 shows row 12 only, and
                    // any other value shows row 13 only.
                    int screen2 = GameEngine.prevScreen;
                    if (screen2 == 13) setFlags(true, false);
                    else setFlags(false, true);
                    updateSoftKeys();
                    dispatchTouch();
                }
                break;
            case 7:
                if (screenChanged) {
                    needsRefresh = false;
                    addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][4][2], GameEngine.layoutTable[32][4][3]);
                    addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][5][2], GameEngine.layoutTable[32][5][3]);
                    updateSoftKeys();
                }
                if (idleFrames < 0) { dispatchTouch(); handleTouch(); }
                break;
            case 40:
                if (screenChanged) { needsRefresh = false; setFlags(true, false); updateSoftKeys(); configureButton(5, 0, 0, 800, 480, 0); updateSoftKeys(); }
                if (idleFrames < 0) {
                    if (isButtonPressed(12)) resetButton(5);
                    else configureButton(5, 0, 0, 800, 480, 1);
                    dispatchTouch();
                }
                break;
            case 3:
                if (screenChanged) { needsRefresh = false; refreshToolbarD(); updateSoftKeys(); }
                if (idleFrames < 0) { finishMenuC(); }
                break;
            case 29:
                if (screenChanged) { needsRefresh = false; clearButtons(); updateSoftKeys(); }
                if (idleFrames < 0) { layoutPause(); }
                break;
            case 5:
                if (screenChanged) { needsRefresh = false; refreshToolbarC(); updateSoftKeys(); }
                if (idleFrames < 0) { finishMenuB(); }
                break;
            case 13:
                if (screenChanged) { needsRefresh = false; configureButton(5, 0, 0, 800, 480, 0); updateSoftKeys(); }
                if (idleFrames < 0) { dispatchTouch(); }
                break;
            case 42:
                if (screenChanged) { needsRefresh = false; configureButton(5, 0, 0, 800, 480, 0); updateSoftKeys(); }
                if (idleFrames < 0) { dispatchTouch(); }
                break;
            case 44:
                if (screenChanged) { needsRefresh = false; fillScreenD(); updateSoftKeys(); }
                if (idleFrames < 0) { dispatchTouch(); }
                break;
            case 22:
                if (screenChanged) {
                    needsRefresh = false; setFlags(false, true);
                    // The areas are centred on the 800-pixel width. For example, a frame 300 wide
                    // starts at x 250.
                    addSpriteArea(game.sprites[9], 0, 400 - game.sprites[9].getFrameWidth(0) / 2, GameEngine.layoutTable[16][7][3]);
                    addSpriteArea(game.sprites[9], 0, 400 - game.sprites[9].getFrameWidth(0) / 2, GameEngine.layoutTable[16][8][3]);
                    updateSoftKeys(); updateSoftKeys();
                }
                if (idleFrames < 0) { dispatchTouch(); handleTouch(); }
                break;
            case 19:
                if (screenChanged) { needsRefresh = false; resetLayout(); updateSoftKeys(); }
                if (idleFrames < 0) { buildSubMenu(); }
                break;
            case 47:
                if (screenChanged) { needsRefresh = false; configureButton(5, 0, 0, 800, 480, 0); updateSoftKeys(); }
                if (idleFrames < 0) { dispatchTouch(); }
                break;
            case 54:
                if (screenChanged) {
                    needsRefresh = false;
                    try {
                        // A failing length call, such as on a null codeInput, leaves hasBackKey
                        // and hasSoftKey as they were. Exactly five characters turn on both rows
                        // 12 and 13.
                        if (GameEngine.codeInput.length() == 5) setFlags(true, true);
                        else setFlags(false, true);
                    } catch (Exception e) {
                    }
                    updateSoftKeys();
                    // Rows 0 to 11 become a keypad from sprite set 27, each placed at an element
                    // of layout screen 33 and firing on release. Frame 6 is used for rows 0 to 9
                    // and frame 26 for rows 10 and 11.
                    addSpriteButton(1, game.sprites[27], 6, GameEngine.layoutTable[33][25][2], GameEngine.layoutTable[33][25][3], 1);
                    addSpriteButton(2, game.sprites[27], 6, GameEngine.layoutTable[33][26][2], GameEngine.layoutTable[33][26][3], 1);
                    addSpriteButton(3, game.sprites[27], 6, GameEngine.layoutTable[33][27][2], GameEngine.layoutTable[33][27][3], 1);
                    addSpriteButton(4, game.sprites[27], 6, GameEngine.layoutTable[33][28][2], GameEngine.layoutTable[33][28][3], 1);
                    addSpriteButton(5, game.sprites[27], 6, GameEngine.layoutTable[33][29][2], GameEngine.layoutTable[33][29][3], 1);
                    addSpriteButton(6, game.sprites[27], 6, GameEngine.layoutTable[33][35][2], GameEngine.layoutTable[33][35][3], 1);
                    addSpriteButton(7, game.sprites[27], 6, GameEngine.layoutTable[33][31][2], GameEngine.layoutTable[33][31][3], 1);
                    addSpriteButton(8, game.sprites[27], 6, GameEngine.layoutTable[33][32][2], GameEngine.layoutTable[33][32][3], 1);
                    addSpriteButton(9, game.sprites[27], 6, GameEngine.layoutTable[33][33][2], GameEngine.layoutTable[33][33][3], 1);
                    addSpriteButton(0, game.sprites[27], 6, GameEngine.layoutTable[33][34][2], GameEngine.layoutTable[33][34][3], 1);
                    addSpriteButton(11, game.sprites[27], 26, GameEngine.layoutTable[33][30][2], GameEngine.layoutTable[33][30][3], 1);
                    addSpriteButton(10, game.sprites[27], 26, GameEngine.layoutTable[33][36][2], GameEngine.layoutTable[33][36][3], 1);
                    updateSoftKeys();
                }
                if (idleFrames < 0) {
                    // Rechecked every tick, so rows 12 and 13 follow the input length as the
                    // player types.
                    try {
                        if (GameEngine.codeInput.length() == 5) setFlags(true, true);
                        else setFlags(false, true);
                        updateSoftKeys();
                    } catch (Exception e) {
                    }
                    dispatchTouch();
                }
                break;
            case 38:
                if (screenChanged) {
                    needsRefresh = false;
                    addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][4][2], GameEngine.layoutTable[32][4][3]);
                    addSpriteArea(game.sprites[9], 2, GameEngine.layoutTable[32][5][2], GameEngine.layoutTable[32][5][3]);
                    updateSoftKeys();
                }
                if (idleFrames < 0) { dispatchTouch(); handleTouch(); }
                break;
            case 55:
                if (screenChanged) { needsRefresh = false; configureButton(5, 0, 0, 800, 480, 0); updateSoftKeys(); }
                if (idleFrames < 0) { dispatchTouch(); }
                break;
            case 41:
                if (screenChanged) { needsRefresh = false; setFlags(true, false); updateSoftKeys(); configureButton(5, 0, 0, 800, 480, 0); updateSoftKeys(); }
                if (idleFrames < 0) {
                    if (isButtonPressed(12)) resetButton(5);
                    else configureButton(5, 0, 0, 800, 480, 1);
                    dispatchTouch();
                }
                break;
            case 24:
                if (screenChanged) {
                    needsRefresh = false;
                    String urlSupport = game.getSetting("URL-SUPPORT");
                    // A non-null setting other than "0" places the areas from element 5; otherwise
                    // they start at element 6. Either way there is one area per gameMenuItems
                    // entry.
                    if (urlSupport != null && !urlSupport.equals("0")) {
                        for (int i = 0; i < GameEngine.gameMenuItems.length; i++) {
                            addSpriteArea(game.sprites[9], 0, GameEngine.layoutTable[11][i + 5][2], GameEngine.layoutTable[11][i + 5][3]);
                        }
                    } else {
                        for (int i = 0; i < GameEngine.gameMenuItems.length; i++) {
                            addSpriteArea(game.sprites[9], 0, GameEngine.layoutTable[11][i + 6][2], GameEngine.layoutTable[11][i + 6][3]);
                        }
                    }
                    updateSoftKeys();
                }
                if (idleFrames < 0) { dispatchTouch(); handleTouch(); }
                break;
            case 26:
                if (screenChanged) {
                    needsRefresh = false; setFlags(false, true); updateSoftKeys();
                    // Rows 4 and 6 from frames 72 and 70 of sprite set 36, firing on release; only
                    // dispatchTouch handles input.
                    addSpriteButton(4, game.sprites[36], 72, GameEngine.layoutTable[11][22][2], GameEngine.layoutTable[11][22][3], 1);
                    addSpriteButton(6, game.sprites[36], 70, GameEngine.layoutTable[11][23][2], GameEngine.layoutTable[11][23][3], 1);
                    updateSoftKeys();
                }
                if (idleFrames < 0) { dispatchTouch(); }
                break;
            case 25:
                if (screenChanged) { needsRefresh = false; setFlags(false, true); updateSoftKeys(); updateSoftKeys(); }
                if (idleFrames < 0) {
                    // Difficulty 0 lists optionItemsWithExtra, and any other value lists
                    // optionItems. The areas are appended on every tick without clearing, up to
                    // the cap, and the first matching area wins.
                    if (GameEngine.difficulty == 0) {
                        for (int i = 0; i < GameEngine.optionItemsWithExtra.length; i++) {
                            addSpriteArea(game.sprites[9], 0, GameEngine.layoutTable[37][i + 5][2], GameEngine.layoutTable[37][i + 5][3]);
                        }
                    } else {
                        for (int i = 0; i < GameEngine.optionItems.length; i++) {
                            addSpriteArea(game.sprites[9], 0, GameEngine.layoutTable[37][i + 5][2], GameEngine.layoutTable[37][i + 5][3]);
                        }
                    }
                    dispatchTouch(); handleTouch();
                }
                break;
            case 52:
                if (screenChanged) { needsRefresh = false; setFlags(false, true); updateSoftKeys(); updateSoftKeys(); }
                if (idleFrames < 0) {
                    // The number of prices on the current page picks the layout: one item, two
                    // items, or four item slots. The page areas are always added first, so
                    // handleTouch can tell them from items by index alone.
                    int count = GameEngine.itemPrices[GameEngine.pageIndex2].length;
                    if (count == 1) {
                        // Centres the item vertically in a 145-pixel band. For example, a frame
                        // height of 45 gives (145 - 45) >> 1 = 50.
                        int cursorY = (145 - game.sprites[27].getFrameHeight(0)) >> 1;
                        if (!GameEngine.itemFocused) { clearButtons(); GameEngine.itemFocused = true; }
                        if (GameEngine.iapEnabled) {
                            for (int i = 0; i < 3; i++) {
                                addSpriteArea(game.sprites[30], 3, GameEngine.layoutTable[31][i + 3][2], GameEngine.layoutTable[31][i + 3][3]);
                            }
                        } else {
                            for (int i = 0; i < 2; i++) {
                                addSpriteArea(game.sprites[30], 3, GameEngine.layoutTable[31][i + 3][2], GameEngine.layoutTable[31][i + 3][3]);
                            }
                        }
                        // A lone item sits 152 pixels right of element 26.
                        addSpriteArea(game.sprites[27], 0, 152 + GameEngine.layoutTable[31][26][2], cursorY + GameEngine.layoutTable[31][26][3]);
                    } else if (count == 2) {
                        int cursorY = (145 - game.sprites[27].getFrameHeight(0)) >> 1;
                        if (!GameEngine.itemFocused) { clearButtons(); GameEngine.itemFocused = true; }
                        if (GameEngine.iapEnabled) {
                            for (int i = 0; i < 3; i++) {
                                addSpriteArea(game.sprites[30], 3, GameEngine.layoutTable[31][i + 3][2], GameEngine.layoutTable[31][i + 3][3]);
                            }
                        } else {
                            for (int i = 0; i < 2; i++) {
                                addSpriteArea(game.sprites[30], 3, GameEngine.layoutTable[31][i + 3][2], GameEngine.layoutTable[31][i + 3][3]);
                            }
                        }
                        addSpriteArea(game.sprites[27], 0, GameEngine.layoutTable[31][26][2], cursorY + GameEngine.layoutTable[31][26][3]);
                        addSpriteArea(game.sprites[27], 0, GameEngine.layoutTable[31][27][2], cursorY + GameEngine.layoutTable[31][27][3]);
                    } else {
                        if (!GameEngine.itemFocused) { clearButtons(); GameEngine.itemFocused = true; }
                        if (GameEngine.iapEnabled) {
                            for (int i = 0; i < 3; i++) {
                                addSpriteArea(game.sprites[30], 3, GameEngine.layoutTable[31][i + 3][2], GameEngine.layoutTable[31][i + 3][3]);
                            }
                        } else {
                            for (int i = 0; i < 2; i++) {
                                addSpriteArea(game.sprites[30], 3, GameEngine.layoutTable[31][i + 3][2], GameEngine.layoutTable[31][i + 3][3]);
                            }
                        }
                        for (int i = 0; i < 4; i++) {
                            addSpriteArea(game.sprites[27], 0, GameEngine.layoutTable[31][i + 26][2], GameEngine.layoutTable[31][i + 26][3]);
                        }
                    }
                    // Row 11 appears only on page 2 while no item is selected, that is while
                    // selectedPage is 0.
                    if (GameEngine.selectedPage == 0 && (GameEngine.pageIndex2 == 2 && GameEngine.screenId == 52)) {
                        addSpriteButton(11, game.sprites[9], 28, GameEngine.layoutTable[31][24][2], GameEngine.layoutTable[31][24][3], 1);
                    }
                    // buildShopPage runs after the touch is handled, so it sees this tick's
                    // pageIndex2 and selectedPage.
                    dispatchTouch(); handleTouch(); GameEngine.buildShopPage();
                }
                break;
            case 8:
                if (screenChanged) { needsRefresh = false; refreshToolbarB(); updateSoftKeys(); }
                if (idleFrames < 0) { finishMenu(); }
                break;
            case 9:
                if (screenChanged) { needsRefresh = false; updateSoftKeys(); }
                // Screen 9's row placement depends on canSkip and is repeated on every tick.
                if (idleFrames < 0) { fillScreenIfNeeded(); }
                break;
        }
    }

    /**
     * Each pointer callback records the position and event type for the next tick and forwards the
     * same coordinates to PointerInput. A newer callback before that tick overwrites the older
     * one.
     */
    final void onPointerDrag(int rawX, int rawY) {
        int screen = GameEngine.screenId;
        int[] coords = pair(rawX, rawY);
        int x = coords[0];
        int y = coords[1];
        touchX = x;
        touchY = y;
        touchType = 2;
        PointerInput.pointerDragged(touchX, touchY);
    }

    /**
     * A release makes mode 1 rows fire and lets handleTouch commit a selection on the focused
     * area.
     */
    final void onPointerRelease(int rawX, int rawY) {
        int screen = GameEngine.screenId;
        int[] coords = pair(rawX, rawY);
        int x = coords[0];
        int y = coords[1];
        touchX = x;
        touchY = y;
        touchType = 1;
        PointerInput.pointerReleased(touchX, touchY);
    }

    /**
     * A down presses mode 0 rows, marks mode 1 and 2 rows as pressed, and focuses an area.
     */
    final void onPointerDown(int rawX, int rawY) {
        int screen = GameEngine.screenId;
        int[] coords = pair(rawX, rawY);
        int x = coords[0];
        int y = coords[1];
        touchX = x;
        touchY = y;
        touchType = 0;
        PointerInput.pointerPressed(touchX, touchY);
    }

    /**
     * Private, so getInstance is the only way in. The touch starts at -9999 with touchType -1, so
     * the first tick sees no event.
     */
    private ScreenController(GameEngine ref) {
        pendingRelease = new boolean[14];
        game = ref;
        touchX = -9999;
        touchY = -9999;
    }
}
