package com.solsatra.android.GAND.GloftFGT3.S800x480;

import com.vendor.support.util.Converter;

import java.io.IOException;
import java.io.InputStream;

/**
 * All state is static. In the screen handlers, phase 0 sets a screen up, phase 2 reads keys and
 * updates it each frame, phase 3 draws it, and phase 1 adjusts state depending on currentScene.
 */
public final class GameEngine extends GLLib implements GameCallback {

    private static boolean selectionMade;
    private static StringBuffer textBuffer;
    public static int scoreTotal;
    private static int confirmedItemId;
    private static int currentItemId;
    static int sessionCounter;
    private static Sprite[] uiSprites;
    static Sprite[] sprites;
    private static boolean redrawNeeded;
    static int highlightEffect;
    static int frameDelta;
    private static boolean pendingFlag;
    private static GameEngine instance;
    private static int displayMode;
    private static int recordValue;
    private static int[] recordTable;
    private static boolean locked;
    private static int lapCounter;
    private static InputStream dataStream;
    private static int[][] commandTable;
    private static byte[][] statTable;
    private static int streamOffset;
    private static boolean activeFlag;
    private static int[] optionIds;
    static int optionIndex;
    private static int languageIndex;
    private static int[] levelData;
    private static int stageIndex2;
    private static int[] stageResults;
    static int prevScreen;
    private static int currentScene;
    private static boolean primaryEnabled;
    private static boolean secondaryEnabled;
    private static boolean stageStarted;
    private static boolean gameInProgress;
    private static int raceTimer;
    private static int raceStep;
    private static int timerValue;
    private static SoundPlayer player;
    private static int selectedMode;
    private static boolean paused2;
    private static boolean autoStopped;
    static int modeIndex;
    private static boolean languageFallback;
    private static int stageBonus;
    private static int startingCash;
    private static int currentLevel;
    private static boolean autoSelect;
    private static boolean unlockPending;
    private static int unlockCount;
    private static boolean unlockShown;
    private static byte[][] saveBlocks;
    private static boolean inputLocked;
    static int[] itemTable;
    private static int[] itemState;
    private static int totalValue;
    private static int highlightRow;
    static int tableBase;
    private static int[][] table;
    private static int cameraX3;
    private static int cursorRow;
    private static int moveStart;
    private static boolean soundToggle;
    private static int viewWidth;
    private static int viewHeight;
    private static int scale;
    private static boolean languageMatched = false;
    private static boolean stageFinished = false;
    private static byte raceState = 0;
    private static int timerDefault = Converter.convert(2000);
    static int lastScreen;
    private static int[] dialogLayout;
    public static int hoverIndex;
    private static String[] languageCodes;
    private static int credits;
    private static int[] itemDefaults;
    private static byte[] itemFlags;
    private static int[] itemSlots;
    private static byte[] ownedFlags;
    private static byte[] visibleFlags;
    private static int itemStride;
    static int selectedRow;
    static boolean selectionDirty;
    static boolean confirmed;
    private static int lastHover;
    static int activeSlot;
    private static int activeRow;
    static boolean iapEnabled;
    private static boolean clipping;
    private static int scrollRange;
    private static int hudAlpha;
    private static int bonusPoints;
    private static boolean effectsEnabled;
    private static boolean hintsEnabled;
    private static int resultType;
    static int displayFormat;
    private static int firstRewardType;
    private static int secondRewardType;
    public static short[][][] layoutTable;
    private static int streamMode;

    private static void handleResultsScreen(int phase) {
        if (phase == 0) {
            // Only result type 3 shows this table; any other type moves straight on to scene 27.
            if (resultType != 3) {
                setScene(27, true);
                return;
            }
            short[][] layout = layoutTable[2];
            // Rows 0-4 show the per-slot values, row 5 the total
            for (int row = 0; row <= 5; row++) {
                int value;
                int frame;
                if (row < 5) {
                    // Labels use text slots 0-4 and values use slots 5-10. Element row + 18 holds
                    // each row's frame.
                    setLayoutText(2, row, String.valueOf(row + 1));
                    value = getSlotValue(row);
                    frame = row == highlightRow ? 19 : 16;
                } else {
                    value = totalValue;
                    frame = 19;
                }
                // Formats 2 and 11 go through formatNumber into textBuffer; every other format
                // prints the plain integer.
                if (displayFormat != 2 && displayFormat != 11) {
                    setLayoutText(2, row + 5, String.valueOf(value));
                } else {
                    formatNumber(value, true, true, false);
                    setLayoutText(2, row + 5, textBuffer.toString());
                }
                layout[row + 18][7] = (short) frame;
            }
        }
        if (phase == 2) {
            if (highlightRow < 5) {
                // Blink the highlighted row
                layoutTable[2][highlightRow + 18][7] = (short) (GLLib.frameCounter % 10 < 5 ? 19 : 17);
            }
            if (isConfirmPressed()) {
                setScene(27, true);
                playSound(1, 18, false);
            }
        }
        if (phase == 3) {
            drawLayerSprites(2);
            if (hasElapsed(1000) && displayMode == 2) {
                uiSprites[1].setPalette(0);
                uiSprites[1].drawString(GLLib.graphics, getString(2127), GLLib.screenWidth >> 1, GLLib.screenHeight - 70, 3);
            }
        }
    }

    private static void handleModeSelect(int phase) {
        int row = 0;
        if (phase == 0) {
            selectedMode = 0;
            if (prevScreen == 16) {
                modeIndex = 0;
            }
        }
        if (phase == 2) {
            int nav = GLLib.getKeyAction();
            if (nav == 19) {
                setScene(16, true);
                modeIndex = 1;
                playSound(1, 26, false);
            }
            if (nav == 3 || nav == 10) {
                openMainMenu();
                if (--modeIndex < 0) {
                    modeIndex = 1;
                }
                playSound(1, 17, false);
            } else if (nav == 4 || nav == 12) {
                openMainMenu();
                // modeIndex wraps within 0..1 in both directions.
                modeIndex = (modeIndex + 1) % 2;
                playSound(1, 17, false);
            } else if (nav == 18 || nav == 5 || nav == 11) {
                // Mode 0 sets selectedMode 2 and mode 1 sets 3; both go to scene 17.
                if (modeIndex == 0) {
                    selectedMode = 2;
                    setScene(17, true);
                    playSound(1, 18, false);
                } else if (modeIndex == 1) {
                    selectedMode = 3;
                    setScene(17, true);
                    playSound(1, 18, false);
                }
            }
            for (; row < 2; row++) {
                layoutTable[8][row + 5][7] = 20;
                // Frame 20 normally, 21 for the hovered row.
                if (row == hoverIndex) {
                    layoutTable[8][row + 5][7]++;
                }
            }
            // The frame follows the live state of button 13: 3 while pressed, 2 otherwise.
            if (!ScreenController.isButtonPressed(13)) {
                layoutTable[8][12][7] = 2;
            } else {
                layoutTable[8][12][7] = 3;
            }
        }
        if (phase == 3) {
            drawLayerSprites(8);
        }
    }

    static boolean isActive() {
        return activeFlag;
    }

    /**
     * Loads the resource chunk table from "/0", falling back to the data stream reader
     * when the table could not be read.
     */
    private static void initTables() {
        try {
            int index = 0;
            if (GLLib.resourceChunks == null) {
                // GLLib.resourceStream is borrowed for the read and restored afterwards, so a
                // stream already open there is not lost.
                InputStream tempStream = GLLib.resourceStream;
                GLLib.resourceStream = GLLib.openResource("/0");
                int count = GLLib.readInt();
                GLLib.resourceChunks = new byte[count][];
                for (int i = 0; i < count; i++) {
                    int entryLen = GLLib.readInt();
                    GLLib.resourceChunks[i] = new byte[entryLen];
                    GLLib.readBytes(GLLib.resourceChunks[i], 0, entryLen);
                }
                try { GLLib.resourceStream.close(); } catch (Exception e) {}
                GLLib.resourceStream = tempStream;
            }
            // This pass runs only when the first pass left the table empty, for instance with a
            // count of 0. An exception anywhere in the try ends the method, which skips this pass
            // and the sound setup.
            if (GLLib.resourceChunks == null || GLLib.resourceChunks.length == 0) {
                instance.getClass();
                InputStream stream = com.solsatra.android.wrapper.ResourceLoader.getResourceAsStream("/0");
                streamMode = 1;
                dataStream = stream;
                streamOffset = 0;
                int count = readStreamInt();
                GLLib.resourceChunks = new byte[count][];
                for (; index < GLLib.resourceChunks.length; index++)
                {
                    int entryLen = readStreamInt();
                    GLLib.resourceChunks[index] = new byte[entryLen];
                    readStreamBytes(GLLib.resourceChunks[index]);
                }

                closeDataStream();
            }
            SoundPlayer.initialize(29);
            SoundPlayer.resetVolume(100);
        }
        catch (Exception exception) {
        }
    }

    private static void initTables(int menuPhase) {
        if (menuPhase == 0) {
            paused2 = true;
            autoStopped = false;
            locked = false;
            if (prevScreen == 16) {
                tableBase = 0;
                selectedRow = 0;
            }
            selectionDirty = false;
            activeSlot = 0;
            hudAlpha = 15;
            viewWidth = 400;
            viewHeight = 260;
            scale = 738181;
            clipping = true;
            cameraX3 = 0;
            cursorRow = scrollRange / 4;
            if (paused2 && currentItemId == 9) {
                confirmedItemId = currentItemId = resolveItem(9, 1);
            }
            updateTargetSprite();
            updateOptionToggles();
        }
        if (menuPhase == 1) {
            // Only a move to scene 51 keeps the HUD alpha and clipping; any other scene clears
            // them.
            if (currentScene != 51) {
                hudAlpha = 0;
                clipping = false;
            }
            if (currentScene == 16) {
                tableBase = 0;
                selectedRow = 0;
            }
        }
        if (menuPhase == 2) {
            inputLocked = false;
            int nav = GLLib.getKeyAction();
            if (nav == 19) {
                if (paused2) {
                    setScene(16, true);
                } else {
                    setScene(15, true);
                }
                playSound(1, 26, false);
            } else if (nav == 17) {
                soundToggle = !soundToggle;
                updateTargetSprite();
            } else if (nav == 10 || nav == 3) {
                // Previous page of six entries
                openMainMenu();
                // tableBase moves by six entries and selectedRow by one, clamped to 0..8. The move
                // sound plays only when selectedRow did not clamp at 0.
                tableBase = tableBase - 6;
                selectedRow = selectedRow - 1;
                if (selectedRow < 0) {
                    selectedRow = 0;
                } else {
                    playSound(1, 17, false);
                }
                if (tableBase < 0) {
                    tableBase = 0;
                }
                updateOptionToggles();
            } else if (nav == 12 || nav == 4) {
                // Next page of six entries
                openMainMenu();
                tableBase = tableBase + 6;
                selectedRow = selectedRow + 1;
                if (selectedRow > 8) {
                    selectedRow = 8;
                }
                // Any step past the last page snaps back to the final page start, table.length -
                // 6. With 54 entries the pages start at 0, 6 ... 48; 48 + 6 = 54 reaches 53, so
                // tableBase returns to 48 and no sound plays.
                if (tableBase >= table.length - 1) {
                    tableBase = table.length - 6;
                } else {
                    playSound(1, 17, false);
                }
                updateOptionToggles();
            } else if (nav == 18 || nav == 5 || nav == 11) {
                openMainMenu();
                if (!isUnlocked(tableBase / 6)) {
                    // A locked page opens scene 50 unless confirmed is already set. An unlocked
                    // page opens scene 51 only with IAP enabled.
                    if (!confirmed) {
                        setScene(50, true);
                    }
                    if (confirmed) {
                        playSound(1, 17, false);
                    } else {
                        playSound(1, 18, false);
                    }
                } else {
                    if (iapEnabled) {
                        if (!confirmed) {
                            setScene(51, true);
                        }
                        if (!confirmed) {
                            playSound(1, 18, false);
                        } else {
                            playSound(1, 27, false);
                        }
                    } else {
                        playSound(1, 27, false);
                    }
                }
            }
            updateMovement(-1);
            moveStart = moveStart - frameDelta;
            updateOptionToggles();
            if (!ScreenController.isButtonPressed(13)) {
                layoutTable[21][19][7] = 2;
            } else {
                layoutTable[21][19][7] = 3;
            }
        }
        if (menuPhase == 3) {
            drawLayerSprites(21);
            if (isSingleMode()) {
                drawHudLabels();
                if (!isUnlocked(tableBase / 6)) {
                    // Sum of the three stat values over the page's five entries
                    int spBonus = 0;
                    for (int j = 0; j < 5; j++) {
                        // Each page owns five statTable rows starting at page * 5, with three stat
                        // bytes each. Page 2 sums rows 10-14, fifteen values in all.
                        spBonus = spBonus + statTable[tableBase / 6 * 5 + j][0] + statTable[tableBase / 6 * 5 + j][1] + statTable[tableBase / 6 * 5 + j][2];
                    }
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(spBonus);
                    textBuffer.append(' ');
                    uiSprites[1].setPalette(3);
                    int fx11 = getAnchorX(21, 11);
                    int fy11 = getAnchorY(21, 11);
                    drawBuffer(GLLib.graphics, 1, textBuffer, fx11, fy11 + 7, 10);
                } else {
                    getAnchorX(21, 15);
                    int fy15 = getAnchorY(21, 15);
                    int iconW = sprites[36].getFrameWidth(35);
                    int bFrame = lookupItemId(3);
                    // Total row width, used to center the row
                    int totalW = iconW + setSpriteText(1, new StringBuffer().append(getItemName(bFrame)).append(" ").append(getString(826)).toString()) + 6;
                    if (iapEnabled) {
                        int cashIconW = sprites[35].getFrameWidth(32);
                        totalW = totalW + setSpriteText(1, "    /") + cashIconW + 5 + setSpriteText(1, getItemName(5));
                    }
                    setDecorFrame(1, 0);
                    String xpStr = new StringBuffer().append(getString(826)).append("\\3 ").toString();
                    int xpW = setSpriteText(1, xpStr);
                    // The runs of spaces in line reserve room for icons painted over the text.
                    // sprites[36] frame 35 goes right after xpStr; with IAP, sprites[35] frame 32
                    // goes after the item name.
                    String line = new StringBuffer().append(xpStr).append("    ").append(getItemName(bFrame)).append(" ").toString();
                    if (iapEnabled) {
                        line = new StringBuffer().append(line).append("/       ").append(getItemName(5)).toString();
                        sprites[35].paintFrame(GLLib.graphics, 32,
                                setSpriteText(1, new StringBuffer("      ").append(getItemName(bFrame)).append(" ").toString())
                                + ((800 - totalW >> 1) + 31 + xpW) + 239, fy15 - 1 - 11, 0);
                    }
                    // Text starts at (800 - totalW) / 2 + 270. With totalW 300 that is 150 + 270 =
                    // 420.
                    drawText(1, line, (800 - totalW >> 1) + 31 + 239, fy15, 6);
                    sprites[36].paintFrame(GLLib.graphics, 35, (800 - totalW >> 1) + 31 + xpW + 239, fy15 - 1 - 11, 0);
                }
            }
        }
    }

    /**
     * Finds an item id ([0]) in commandTable by row type ([1]). Type 3 needs a type-4 row whose
     * [2] is the current page. Type 1 needs a type-1 row listing the current level id from [2] on.
     * Type 4 needs a type-4 row for activeRow listing activeSlot from [3] on. Returns 0 when no
     * row matches.
     */
    private static int lookupItemId(int slotType) {
        int result = 0;
        if (slotType == 3) {
            for (int i = 0; i < commandTable.length; i++) {
                if (tableBase / 6 == commandTable[i][2] && commandTable[i][1] == 4) {
                    result = commandTable[i][0];
                    break;
                }
            }
        }
        if (slotType == 1) {
            int currentLevelId = levelData[stageIndex2 * 14 + 2];
            for (int i = 0; i < commandTable.length; i++) {
                if (commandTable[i][1] == 1) {
                    for (int j = 2; j < commandTable[i].length; j++) {
                        if (currentLevelId == commandTable[i][j]) {
                            result = commandTable[i][0];
                            return result;
                        }
                    }
                }
            }
        }
        if (slotType == 4) {
            for (int i = 0; i < commandTable.length; i++) {
                if (activeRow == commandTable[i][2] && commandTable[i][1] == 4) {
                    for (int j = 3; j < commandTable[i].length; j++) {
                        if (commandTable[i][j] == activeSlot) {
                            result = commandTable[i][0];
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }

    private static void saveData() throws IOException {
        persistData(false);
    }

    private static void handleSlotSelect(int phase) {
        if (phase == 0) {
            hudAlpha = 15;
            activeRow = tableBase / 6;
            cursorRow = -1;
            selectionDirty = false;
            updateSlotPreview();
            // Slots are read from table[tableBase + 1] to table[tableBase + 5], matching
            // activeSlot 0..4.
            currentItemId = table[tableBase + activeSlot + 1][0];
            // Returning from scene 49 also takes the current item as the confirmed one.
            if (prevScreen != 49) {
                cameraX3 = 2;
                refreshSelection();
                cursorRow = -1;
            } else {
                cameraX3 = 3;
                refreshSelection();
                cursorRow = -1;
                confirmedItemId = currentItemId;
            }
        }
        // Leaving for scene 49 resets the slot, so the next visit starts at slot 0.
        if (phase == 1 && currentScene == 49) {
            activeSlot = 0;
        }
        if (phase == 2) {
            int nav = GLLib.getKeyAction();
            // Key navigation is ignored while cameraX3 is 1 or 3, and phase 0 sets 3 when
            // returning from scene 49.
            if (cameraX3 != 1 && cameraX3 != 3) {
                if (nav == 10 || nav == 3) {
                    openMainMenu();
                    if (--activeSlot < 0) {
                        activeSlot = 0;
                    } else {
                        playSound(1, 17, false);
                    }
                    isUpgradeUnlocked(activeRow, activeSlot);
                    updateSlotPreview();
                    selectionDirty = false;
                } else if (nav == 12 || nav == 4) {
                    openMainMenu();
                    // activeSlot is clamped to 0..4, and the move sound plays only when the slot
                    // actually changed.
                    if (++activeSlot >= 5) {
                        activeSlot = 4;
                    } else {
                        playSound(1, 17, false);
                    }
                    isUpgradeUnlocked(activeRow, activeSlot);
                    updateSlotPreview();
                    selectionDirty = false;
                } else if (nav == 19) {
                    setScene(49, true);
                    playSound(1, 26, false);
                } else if (nav == 18 || nav == 5 || nav == 11) {
                    if (isUpgradeUnlocked(activeRow, activeSlot)) {
                        applyUpgrade(activeRow, activeSlot);
                        selectionMade = true;
                        pendingFlag = false;
                        if (cameraX3 != 0) {
                            if (needsConfirm(activeRow, activeSlot)) {
                                confirmUpgrade(activeRow, activeSlot, false);
                            }
                            if (!confirmed) {
                                setScene(17, true);
                            }
                        }
                        if (!confirmed) {
                            playSound(1, 18, false);
                        }
                    } else {
                        playSound(1, 27, false);
                    }
                }
            }
            // A pending automatic selection acts as a select key press
            if (autoSelect && nav == -1) {
                nav = 18;
                autoSelect = false;
            }
            updateMovement(nav);
            moveStart -= frameDelta;
            if (!ScreenController.isButtonPressed(13)) {
                layoutTable[20][42][7] = 2;
            } else {
                layoutTable[20][42][7] = 3;
            }
            // Plays once per hover change, with a different sound when the slot is locked.
            if (hoverIndex >= 0 && lastHover != hoverIndex) {
                if (!isUpgradeUnlocked(activeRow, activeSlot)) {
                    playSound(1, 27, false);
                } else {
                    playSound(1, 17, false);
                }
                lastHover = hoverIndex;
            }
        }
        if (phase == 3) {
            drawLayerSprites(20);
            int x = getAnchorX(20, 33);
            int y = getAnchorY(20, 33);
            if (isHighlightVisible()) {
                drawHighlight(highlightEffect, 14468963, 6839296, x, y, 100, 200, 200, 2);
            }
            drawHudLabels();
            if (isUpgradeUnlocked(activeRow, activeSlot)) {
                int x1 = getAnchorX(20, 43);
                int y1 = getAnchorY(20, 43);
                int x2 = getAnchorX(20, 44);
                int y2 = getAnchorY(20, 44);
                uiSprites[1].setPalette(0);
                uiSprites[1].drawString(GLLib.graphics, getRewardLabel(firstRewardType), x1, y1, 20);
                uiSprites[1].drawString(GLLib.graphics, getRewardLabel(secondRewardType), x2, y2, 20);
            } else {
                int x1 = getAnchorX(20, 45);
                int y1 = getAnchorY(20, 45);
                setTextParam(0, String.valueOf(lookupItemId(4)));
                uiSprites[1].setPalette(0);
                uiSprites[1].drawString(GLLib.graphics, getString(711), x1, y1, 3);
            }
        }
    }

    private static boolean resetGame() throws IOException {
        int index = 0;
        resetLoadState(false);
        // One result per 14-int levelData record. getCurrentLevelId and getStageEntry read fields
        // 2 and 0 of the same records.
        stageResults = new int[levelData.length / 14];
        for (int k = 0; k < stageResults.length; k++) {
            stageResults[k] = 0;
        }
        bonusPoints = 0;
        stageStarted = false;
        stageBonus = 0;
        stageFinished = false;
        startingCash = 50000;
        if (iapEnabled) {
            // New games start with 10 credits when IAP is enabled, otherwise 0. The unlock dialog
            // charges 5.
            credits = 10;
        } else {
            credits = 0;
        }
        recordValue = 50000;
        for (int k = 0; k < recordTable.length; k++) {
            recordTable[k] = 0;
        }
        scoreTotal = 0;
        scoreTotal = 0;
        currentLevel = 1;
        confirmedItemId = 0;
        currentItemId = 0;
        gameInProgress = false;
        raceTimer = 0;
        raceState = 0;
        lapCounter = 0;
        raceStep = 0;
        sessionCounter = 0;
        for (int k = 0; k < statTable.length; k++) {
            fillBytes(statTable[k], 0);
        }
        // There are itemTable.length / 10 items of itemStride bytes each. ownedFlags ends with
        // every byte 1 except each item's first byte; visibleFlags is the reverse.
        fillBytes(ownedFlags, 1);
        for (int k = 0; k < itemTable.length / 10; k++) {
            ownedFlags[itemStride * k] = 0;
        }
        copyArray(itemState, itemDefaults);
        fillBytes(itemFlags, 0);
        fill(itemSlots, -1);
        fillBytes(visibleFlags, 0);
        for (int k = 0; k < itemTable.length / 10; k++) {
            visibleFlags[itemStride * k] = 1;
        }
        unlockPending = false;
        unlockCount = 0;
        unlockShown = false;
        byte[][] blocks = saveBlocks;
        for (int k = blocks.length - 1; k >= 0; k--) {
            fillBytes(blocks[k], 0);
        }
        effectsEnabled = true;
        hintsEnabled = true;
        secondaryEnabled = true;
        primaryEnabled = true;
        if (lastScreen != 20) {
            languageIndex = 0;
        }
        // The index is reset to 0 whatever lastScreen is, and changes only on a match below.
        languageIndex = 0;
        // Portuguese is split into Brazilian ("br") and European ("pt")
        String locale = System.getProperty("microedition.locale").toLowerCase();
        // For "pt", the app's microedition.locale property decides between "br" (when it contains
        // "pt_br") and "pt". Every other language uses the first two letters of the system locale.
        String lang = locale.substring(0, 2).compareTo("pt") == 0
                ? GLLib.midlet.getAppProperty("microedition.locale").toLowerCase().indexOf("pt_br") >= 0 ? "br" : "pt"
                : locale.substring(0, 2);
        // Linear search of languageCodes. No match leaves index 0 and sets languageFallback.
        while (true) {
            if (index >= languageCodes.length) {
                languageFallback = true;
                break;
            }
            if (lang.compareTo(languageCodes[index]) == 0) {
                languageIndex = index;
                languageMatched = true;
                break;
            }
            index++;
        }
        // Written last, so the stored data holds the reset values.
        persistData(true);
        return true;
    }

    /**
     * Types other than 3, 7, 9 and 10 give null.
     */
    private static String getRewardLabel(int type) {
        String label;
        switch (type) {
            case 3:
                label = getString(707);
                break;
            case 7:
                label = getString(710);
                break;
            case 9:
                label = getString(709);
                break;
            case 10:
                label = getString(708);
                break;
            default:
                label = null;
                break;
        }
        return label;
    }

    private static void stopSounds() {
        SoundPlayer.stopAll();
    }

    private static int getCurrentLevelId() {
        return levelData[stageIndex2 * 14 + 2];
    }

    /**
     * Dialog that spends 5 credits to unlock slots 0-2 of the current page (tableBase / 6).
     */
    private static void handleUnlockDialog(int phase) {
        if (phase == 0) {
            if (credits >= 5) {
                buildDialog(824, 91, dialogLayout);
            } else {
                buildDialog(825, 91, dialogLayout);
            }
            setLayoutElementFlag(32, 4, true);
            setLayoutElementFlag(32, 5, true);
            short[][] layout = layoutTable[32];
            layout[6][8] = 38;
            layout[7][8] = 39;
            if (credits >= 5) {
                setLayoutText(32, 0, getString(824));
            } else {
                setLayoutText(32, 0, getString(825));
            }
            // Phase 1 restores these frame ids to 228, 230 and 298.
            layout[4][3] = 234;
            layout[6][3] = 236;
            layout[5][3] = 302;
            layout[7][3] = 302;
            optionIndex = 1;
            timerValue = timerDefault;
            player.reset();
            player.setSprite(sprites[7]);
            player.setAnimation(5, 1);
            updateTargetSprite();
        }
        if (phase == 2) {
            // Touch input resets the option to 0.
            if (GLLib.touchActive) {
                optionIndex = 0;
            }
            for (int row = 0; row < 2; row++) {
                layoutTable[32][row + 4][7] = 5;
                // A row shows frame 6 instead of 5 only when it is both the chosen option and the
                // hovered one.
                if (row == optionIndex && hoverIndex == optionIndex) {
                    layoutTable[32][row + 4][7]++;
                }
            }
            redrawNeeded = true;
            int nav = GLLib.getKeyAction();
            if (nav == 19) {
                // With fewer than 5 credits this goes to scene 52 before anything is unlocked or
                // spent.
                if (credits < 5) {
                    setScene(52, true);
                    return;
                }
                // Unlock the first three slots of the current page
                int page = tableBase / 6;
                for (int slot = 0; slot < 3; slot++) {
                    if (!isUpgradeUnlocked(page, slot)) {
                        unlockUpgrade(page, slot);
                    }
                }
                spendCredits(5);
                setScene(49, true);
                playSound(1, 26, false);
            }
            if (nav == 18 || nav == 5 || nav == 11) {
                // Only the low 28 bits of the option entry are compared with 38.
                if ((optionIds[optionIndex] & 0xfffffff) == 38) {
                    playSound(1, 18, false);
                    if (credits < 5) {
                        setScene(52, true);
                        return;
                    }
                    int page = tableBase / 6;
                    for (int slot = 0; slot < 3; slot++) {
                        if (!isUpgradeUnlocked(page, slot)) {
                            unlockUpgrade(page, slot);
                        }
                    }
                    spendCredits(5);
                } else {
                    playSound(1, 26, false);
                }
                setScene(49, true);
            }
            updateMovement(-1);
        }
        if (phase == 3 && (redrawNeeded | GLLib.touchActive)) {
            if (isSingleMode()) {
                // The page menu is drawn first so the dialog sits over it. Its element 19 in
                // layout 21 stays hidden until phase 1.
                initTables(3);
            }
            setLayoutElementFlag(21, 19, false);
            if (isSingleMode()) {
                // Dim the screen behind the dialog
                GLLib.setColor(-1728053248);
                GLLib.fillRect(GLLib.graphics, 0, 0, 800, 480);
            }
            drawLayerSprites(32);
        }
        // Phase 1 puts back the frame ids and element flags that phases 0 and 3 changed in layouts
        // 32 and 21. Layout 21 is also drawn by the page menu in initTables(3).
        if (phase == 1) {
            setLayoutElementFlag(21, 19, true);
            setLayoutElementFlag(32, 7, true);
            short[][] layout = layoutTable[32];
            layout[4][3] = 228;
            layout[6][3] = 230;
            layout[5][3] = 298;
            layout[7][3] = 298;
        }
    }

    private static int getStageEntry() {
        return levelData[stageIndex2 * 14];
    }
}
