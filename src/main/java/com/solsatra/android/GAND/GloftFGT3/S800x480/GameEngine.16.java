package com.solsatra.android.GAND.GloftFGT3.S800x480;

import java.io.IOException;

public final class GameEngine extends GLLib implements GameCallback {
    private static boolean gameStarted;
    private static String queryText;
    private static String confirmText;
    private static String cancelText;
    private static int idleTimer;
    private static int scrollOffset;
    private static int panelMode;
    private static int scrollX;
    private static int dragY2;
    private static int scrollOffset2;
    private static String langSuffix;
    private static SpriteSet[] uiSprites;
    static SpriteSet[] sprites;
    private static boolean needsRedraw2;
    static int frameDelay;
    private static boolean tutorialMode;
    private static String pendingText;
    private static int[] levels;
    private static boolean gamePaused;
    private static int[] buttonActions;
    static int menuFocus;
    private static int[] inputKeys;
    static int inputLevel;
    private static int languageIndex;
    private static boolean textWrapFlag;
    private static int[] levelData;
    private static int stageIndex2;
    private static int pendingSlot;
    private static int[] slotIcons;
    private static int groupScroll;
    private static int iconId;
    static int startupMode;
    private static boolean soundOn;
    private static boolean musicOn;
    private static int musicDelay;
    private static byte[] slotStates;
    private static boolean inputEnabled;
    private static int bonusTotal;
    private static int activeDelay;
    private static SoundPlayer soundPlayer;
    private static int animOffset;
    private static int fadeLevel;
    private static int difficulty3;
    private static String titleText;
    private static boolean hudVisible;
    private static int lastKey;
    static int optionFocus;
    static int langFocus;
    private static boolean resetConfirmed;
    private static int bonusA3;
    private static int cash;
    private static int bonusB3;
    /**
     * The two menu action codes, paired by position with labelIndices.
     */
    private static int[] labelKeys = {52, 54};
    private static int[] labelIndices = {-1, -1};
    private static boolean languageJustSet = false;
    private static boolean extraMenuEnabled = false;
    private static int IDLE_LIMIT = com.device.runtime.core.Timing.scale(2000);
    private static int sessionCount;
    private static int[] bonusIcons;
    private static int[] buttonArea;
    public static int selectedIndex;
    private static int[] barWidths;
    private static int[] barScratch;
    private static boolean wonLast;
    private static boolean locked2;
    private static boolean useAltSelection;
    private static int[] menuOrderA;
    private static int[] defaultUrls;
    private static String[] langCodes;
    private static int currentMusic;
    private static int sessionTime;
    static boolean iapEnabled;
    private static int blinkPeriod2;
    private static int dragSlideTime;
    private static final int IDLE_TIMEOUT;
    private static final int cursorX2;
    private static final int cursorY2;
    private static int startRound;
    private static boolean vibrationOn;
    private static boolean extraOptionOn;
    private static int musicElapsed;
    static int startStage;
    private static int startScene;
    public static short[][][] layoutTable;

    /**
     * Stage screen on layout 32. Phase 0 enters, 1 leaves, 2 updates and handles input, 3 draws.
     */
    private static void runMainScreen(int arg) throws IOException {
        if (arg == 0) {
            // Each stage owns 14 entries in levelData; entry 2 is its status flag. Stage 2 reads
            // index 30.
            int statusFlag = levelData[(stageIndex2 * 14) + 2];
            if (difficulty3 == 3) {
                if (iapEnabled && !isAvailable(statusFlag)) {
                    difficulty3 = 6;
                    wonLast = true;
                }
                // This count runs even after the IAP check above has switched to mode 6, so with
                // one or no slot passing isFlagSetB, wonLast ends up false and the draw phase
                // shows text 817 rather than 822.
                int unlocked = 0;
                for (int idx = 0; idx < slotStates.length; idx++) {
                    if (isFlagSetB(idx)) {
                        unlocked++;
                    }
                }
                if (unlocked <= 1) {
                    difficulty3 = 6;
                    wonLast = false;
                }
            }
            locked2 = (!isDone(statusFlag));
            // Mode 6, and mode 5 without IAP, are one-button notice variants: they use buttonArea,
            // hide entries 5 and 7, and give row 6 action 41. All other modes get the two buttons
            // 38 and 39.
            if (((difficulty3 == 5) && (!iapEnabled))
                        || (difficulty3 == 6)) {
                setItems(-1, 91, buttonArea);
            } else {
                setItems(-1, 91, bonusIcons);
                // Focus starts on entry 1 except in mode 3, where inputLevel keeps its previous
                // value.
                if (difficulty3 != 3) {
                    inputLevel = 1;
                }
            }
            int previousMode = difficulty3;
            pendingText = null;
            setKeyFlag(32, 4, true);
            setKeyFlag(32, 2, false);
            short[][] tbl = layoutTable[32];
            if (((difficulty3 == 5) && (!iapEnabled))
                        || (difficulty3 == 6)) {
                setKeyFlag(32, 5, false);
                setKeyFlag(32, 7, false);
                tbl[6][8] = 41;
            } else {
                setKeyFlag(32, 5, true);
                tbl[6][8] = 38;
                tbl[7][8] = 39;
            }
        }
        if (arg == 2) {
            for (int i = 0; i < 3; i++) {
                barScratch[i] = approachValue(barScratch[i], 18, barWidths[i]);
            }
            // scrollOffset2 counts down by frame time and wraps to blinkPeriod2, so animOffset
            // cycles through 0 to 2 once per period.
            scrollOffset2 -= frameDelay;
            animOffset = computeRatio(0, 2, blinkPeriod2 - scrollOffset2, blinkPeriod2, false);
            if (scrollOffset2 <= 0) {
                scrollOffset2 = blinkPeriod2;
            }
            for (int i = 0; i < 2; i++) {
                // Row state 5 is normal; it becomes 6 only when the row is both the focused level
                // and the selected index.
                layoutTable[32][i + 4][7] = 5;
                if ((i == inputLevel) && (selectedIndex == inputLevel)) {
                    layoutTable[32][i + 4][7]++;
                }
            }
            int keyCode = GLLib.getKeyAction();
            int keyState = GLLib.keyState;
            handleKeys(false, 2);
            // The scroll update is skipped while the panel slides (modes 0 and 1).
            if ((panelMode != 0) && (panelMode != 1)) {
                updateScroll2();
            }
            scrollOffset -= frameDelay;
            idleTimer -= frameDelay;
            if (scrollOffset > 0) {
                // slide the panel in or out along a curve through the screen centre
                int mid = computeRatio(50, 770, dragSlideTime / 2, dragSlideTime, false);
                int cmid = computeRatio(280, 280, dragSlideTime / 2, dragSlideTime, false);
                int elapsed = dragSlideTime - scrollOffset;
                int rate = computeRatio(770, mid, elapsed, dragSlideTime, false);
                int actionPtr = computeRatio(280, cmid, elapsed, dragSlideTime, false);
                // At elapsed 0, rate is 770, so scrollX starts at 0 in both directions. Mode 0
                // then moves negative and mode 1 positive.
                if (panelMode == 0) {
                    rate -= 770;
                    scrollX = rate;
                    dragY2 = actionPtr - 280;
                } else if (panelMode == 1) {
                    scrollX = 770 - rate;
                    dragY2 = 280 - actionPtr;
                }
            } else if ((panelMode != 0) && (panelMode != 1)) {
                if (panelMode == 4) {
                    slotIcons[stageIndex2] = iconId;
                    scrollOffset = 0;
                    panelMode = -1;
                }
            } else {
                int slot = indexOfSlot(pendingSlot);
                if ((panelMode == 1) && (slot < groupScroll)) {
                    groupScroll--;
                } else if ((panelMode == 0) && (slot >= groupScroll + 7)) {
                    groupScroll++;
                }
                scrollX = 0;
                dragY2 = 0;
                scrollOffset = 0;
                panelMode = -1;
                idleTimer = IDLE_TIMEOUT;
                stageIndex2 = pendingSlot;
                resetCameraState(cursorX2, cursorY2, 33, 33);
                updateBarWidths();
            }
            // A negative fade level is clamped to 0 and moves to scene 16.
            if (fadeLevel < 0) {
                fadeLevel = 0;
                setScene(16, true);
            }
            // Read again because stageIndex2 may have changed above when a slide finished; 14
            // entries per stage with the flag at entry 2, so stage 3 reads index 44.
            int statusFlag = levelData[(stageIndex2 * 14) + 2];
            updateCountdown();
            // Confirm keys are 18, 5 and 11. In the notice variants, confirming on entry 1 does
            // nothing. Key 19 goes back to scene 17 except in those variants.
            if (((keyCode != 18) && (keyCode != 5) && (keyCode != 11))
                        || ((((difficulty3 == 5) && (!iapEnabled)) || (difficulty3 == 6))
                        && (inputLevel == 1))) {
                if (((difficulty3 != 5) || iapEnabled) && (difficulty3 != 6) && (keyCode == 19)) {
                    setScene(17, true);
                    playSound(1, 26, false);
                }
            } else if ((inputKeys[inputLevel] & 0xfffffff) == 38) {
                if (difficulty3 == 2) {
                    setScene(17, true);
                    if (isDone(statusFlag)) {
                        int slotFlag = levelData[(stageIndex2 * 14) + 2];
                        int cost = getStageBonus();
                        setSoundFlag(slotFlag, true);
                        if (isFlagSetC(slotFlag)) {
                            reduceTimer(cost);
                            levels[slotFlag] = 70;
                        } else {
                            cash -= cost;
                            levels[slotFlag] = 0;
                        }
                        // The purchase is saved before the unlock check. The early return below
                        // leaves as soon as one slot still fails isFlagSetB, so markUnlocked(1)
                        // runs only when every slot passes.
                        saveState(false);
                        for (int i = 0; i < slotStates.length; i++) {
                            if (!isFlagSetB(i)) {
                                playSound(1, 25, false);
                                return;
                            }
                        }
                        bonusA3 = 0;
                        bonusB3 = 0;
                        markUnlocked(1);
                    } else {
                        markDone(statusFlag);
                        setFlagValue(statusFlag, true);
                        reduceTimer(5);
                    }
                    playSound(1, 25, false);
                    return;
                }
                if (difficulty3 == 3) {
                    setScene(17, true);
                    int slotFlag = levelData[(stageIndex2 * 14) + 2];
                    int cap = computeGroupOffset(levelData, 14, 2, slotFlag, 11);
                    int diff = computeCost(slotFlag);
                    setSoundFlag(slotFlag, false);
                    // Cash is capped at 99999999.
                    cash = Math.min(cash + diff, 99999999);
                    saveState(false);
                    // bonusTotal grows by the sale value minus the group offset and is never
                    // lowered here, so once it reaches 3000000 every later sale calls
                    // markUnlocked(7) again.
                    bonusTotal += diff - cap;
                    if (bonusTotal >= 3000000) {
                        bonusA3 = 0;
                        bonusB3 = 0;
                        markUnlocked(7);
                    }
                    playSound(1, 25, false);
                } else if (difficulty3 == 5) {
                    setScene(52, true);
                    playSound(1, 27, false);
                }
            } else {
                // Any other entry leaves for scene 17, except entry 41 confirmed with key 18,
                // which only plays the sound.
                if (((inputKeys[inputLevel] & 0xfffffff) != 41) || (keyCode != 18)) {
                    setScene(17, true);
                }
                playSound(1, 26, false);
            }
        }
        if (arg == 3) {
            if (isSingleMode()) {
                drawLayerPlain(24);
            }
            boolean redraw = needsRedraw2;
            boolean forceRedraw = GLLib.forceRedraw;
            if (isSingleMode()) {
                // -1728053248 is 0x99000000: black at alpha 153 of 255, laid over the full 800x480
                // screen.
                GLLib.setColor(-1728053248);
                GLLib.fillRect(GLLib.graphics, 0, 0, 800, 480);
            }
            drawLayerSprites(32);
            int[] lvl = levelData;
            int sub = stageIndex2;
            uiSprites[1].setPalette(3);
            uiSprites[1].drawString(GLLib.graphics, getString(getCurrentStageType()), 400, 188, 3);
            uiSprites[1].setPalette(0);
            if (difficulty3 == 3) {
                uiSprites[1].drawString(GLLib.graphics, getString(349), 400, 133, 3);
            } else if (difficulty3 == 2) {
                if (!locked2) {
                    uiSprites[1].drawString(GLLib.graphics, getString(348), 400, 133, 3);
                } else {
                    short[] glyphs = uiSprites[1].wrapText(getString(823), 475, textWrapFlag);
                    uiSprites[1].setPalette(0);
                    uiSprites[1].drawPage(GLLib.graphics, getString(823), glyphs, 400, 133, 0, -1, 3);
                }
            } else if (difficulty3 == 6) {
                // Text 822 needs both wonLast and IAP; every other mode 6 case shows 817.
                if ((wonLast) && (iapEnabled)) {
                    short[] glyphs = uiSprites[1].wrapText(getString(822), 531, textWrapFlag);
                    uiSprites[1].setPalette(0);
                    uiSprites[1].drawPage(GLLib.graphics, getString(822), glyphs, 400, 133, 0, -1, 17);
                } else {
                    short[] glyphs = uiSprites[1].wrapText(getString(817), 531, textWrapFlag);
                    uiSprites[1].setPalette(0);
                    uiSprites[1].drawPage(GLLib.graphics, getString(817), glyphs, 400, 133, 0, -1, 17);
                }
            } else if (difficulty3 == 5) {
                uiSprites[1].setPalette(1);
                if (iapEnabled) {
                    uiSprites[1].drawString(GLLib.graphics, getString(350), 400, 116, 3);
                    uiSprites[1].setPalette(0);
                    uiSprites[1].drawString(GLLib.graphics, getString(98), 400, 137, 3);
                } else {
                    uiSprites[1].drawString(GLLib.graphics, getString(350), 400, 133, 3);
                }
            }
        }
        // The notice modes 5 and 6 fall back to 2 and 3 on leave, so they never outlast this
        // screen. lastKey 46 or 50 then overrides the mode with 4 or 1.
        if (arg == 1) {
            if (difficulty3 == 5) {
                difficulty3 = 2;
            } else if (difficulty3 == 6) {
                difficulty3 = 3;
            }
            setKeyFlag(32, 2, true);
            setKeyFlag(32, 7, true);
            switch (lastKey) {
                case 46:
                    difficulty3 = 4;
                    break;
                case 50:
                    difficulty3 = 1;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Options screen on layout 38: music, sound, vibration and a fourth toggle, plus further entries.
     */
    private static void runOptionsScreen(int arg) throws IOException {
        if (arg == 0) {
            activeDelay = IDLE_LIMIT;
            soundPlayer.reset();
            soundPlayer.setSource(sprites[7]);
            soundPlayer.setTrack(5, 1);
            needsRedraw2 = true;
            optionFocus = -1;
            checkIntegrity();
            String urlFlag = getSetting("URL-SUPPORT");
            // A missing or "0" URL-SUPPORT setting hides entries 11 and 24 and switches to the
            // default list.
            if ((urlFlag == null) || (urlFlag.equals("0"))) {
                menuOrderA = defaultUrls;
                useAltSelection = true;
                setKeyFlag(38, 11, false);
                setKeyFlag(38, 24, false);
            }
        }
        if (arg == 2) {
            int keyCode = GLLib.getKeyAction();
            int keyState = GLLib.keyState;
            handleKeys(true, 3);
            activeDelay -= frameDelay;
            short[][] tbl = layoutTable[38];
            for (int i = 0; i < 8; i++) {
                tbl[i + 6][7] = 0;
                if (i == optionFocus) {
                    tbl[i + 6][7]++;
                }
            }
            if (musicOn) {
                tbl[16][8] = 63;
            } else {
                tbl[16][8] = 64;
            }
            if (soundOn) {
                tbl[18][8] = 63;
            } else {
                tbl[18][8] = 64;
            }
            if (vibrationOn) {
                tbl[20][8] = 63;
            } else {
                tbl[20][8] = 64;
            }
            if (extraOptionOn) {
                tbl[22][8] = 72;
            } else {
                tbl[22][8] = 73;
            }
            if (!extraMenuEnabled) {
                setKeyFlag(38, 12, false);
                setKeyFlag(38, 25, false);
            } else {
                setKeyFlag(38, 12, true);
                setKeyFlag(38, 25, true);
            }
            if (!ScreenController.isButtonPressed(13)) {
                tbl[14][7] = 2;
            } else {
                tbl[14][7] = 3;
            }
            // The sound player's track restarts when the idle delay runs out or on keys 1, 8, 2 or
            // 14.
            if ((activeDelay < 0) || (keyCode == 1) || (keyCode == 8) || (keyCode == 2) || (keyCode == 14)) {
                activeDelay = IDLE_LIMIT;
                soundPlayer.reset();
                soundPlayer.setSource(sprites[7]);
                soundPlayer.setTrack(5, 1);
            }
            // The player advances in steps of 15 ms of frame time; a 45 ms frame advances 3.
            soundPlayer.advance(frameDelay / 15);
            if (keyCode == 19) {
                setScene(15, true);
            }
            if ((keyCode == 18) || (keyCode == 5) || (keyCode == 11)) {
                // With nothing focused, confirm returns here, which also skips selectMenuItem for
                // this frame.
                if (optionFocus == -1) {
                    return;
                }
                switch (optionFocus) {
                    case 0:
                        {
                            // Turning music off stores 0 and clears currentMusic. Turning it on
                            // restarts track 0 looping, with elapsed time reset and a 5000 delay.
                            if (musicOn) {
                                store(0);
                                currentMusic = -1;
                            }
                            boolean enabled;
                            if (!musicOn) {
                                enabled = true;
                            } else {
                                enabled = false;
                            }
                            musicOn = enabled;
                            if (enabled) {
                                playSound(0, 0, true);
                                musicElapsed = 0;
                                currentMusic = 0;
                                musicDelay = 5000;
                            }
                            break;
                        }
                    case 1:
                        {
                            boolean wasOn = soundOn;
                            boolean enabled;
                            if (!soundOn) {
                                enabled = true;
                            } else {
                                enabled = false;
                            }
                            soundOn = enabled;
                            if (enabled) {
                                // The confirmation sound plays only when sound has just been
                                // switched on, so switching off is silent.
                                playSound(1, 18, false);
                            }
                            break;
                        }
                    case 2:
                        vibrationOn = !vibrationOn;
                        checkIntegrity();
                        playSound(1, 18, false);
                        if (vibrationOn) {
                            GLLib.vibrate(100);
                        }
                        break;
                    case 3:
                        extraOptionOn = !extraOptionOn;
                        checkIntegrity();
                        playSound(1, 18, false);
                        break;
                    case 4:
                        setScene(56, true);
                        playSound(1, 18, false);
                        break;
                    case 5:
                        openSupportUrl();
                        playSound(1, 18, false);
                        break;
                    case 6:
                        if (extraMenuEnabled) {
                            setScene(20, true);
                            playSound(1, 18, false);
                        }
                        break;
                    case 7:
                        // Any exception from the platform request is dropped; the click sound
                        // still plays. Language code "br" gets its own address.
                        try {
                            if (langCodes[languageIndex].equals("br")) {
                                GLLib.platformRequest("http://br.studio.example/aviso-de-privacidade/?lang=br");
                            } else {
                                GLLib.platformRequest(new StringBuffer().append("http://www.studio.example/privacy-notice/")
                                        .append("?lang=").append(langCodes[languageIndex]).toString());
                            }
                        } catch (Exception e) {}
                        playSound(1, 18, false);
                        break;
                    default:
                        break;
                }
                needsRedraw2 = true;
            }
            selectMenuItem();
        }
        if (arg == 3) {
            drawLayerSprites(38);
            if (isMultiMode()) {
                // Option labels are drawn as text only in multi mode.
                String musicLabel = getString(musicOn ? 63 : 64);
                drawLabelPair(getString(717), musicLabel, getCenterX(38, 6), getCenterY(38, 6), 3);
                String soundLabel = getString(soundOn ? 63 : 64);
                drawLabelPair(getString(718), soundLabel, getCenterX(38, 7), getCenterY(38, 7), 3);
                String vibrationLabel = getString(vibrationOn ? 63 : 64);
                drawLabelPair(getString(146), vibrationLabel, getCenterX(38, 8), getCenterY(38, 8), 3);
                String extraLabel = getString(extraOptionOn ? 72 : 73);
                drawLabelPair(getString(59), extraLabel, getCenterX(38, 9), getCenterY(38, 9), 3);
            }
            needsRedraw2 = false;
        }
    }

    /**
     * Language screen on layout 39; picking a new language reloads the text packs.
     */
    private static void runLanguageScreen(int arg) throws IOException {
        if (arg == 0) {
            needsRedraw2 = true;
            langFocus = -1;
            // In startup mode 0, entries 3 and 6 are hidden. Back then minimizes the application
            // instead of returning to scene 19.
            if (startupMode == 0) {
                setKeyFlag(39, 6, false);
                setKeyFlag(39, 3, false);
            } else {
                setKeyFlag(39, 3, true);
                setKeyFlag(39, 6, true);
            }
        }
        if (arg == 2) {
            int keyCode = GLLib.getKeyAction();
            short[][] tbl = layoutTable[39];
            for (int i = 0; i < 10; i++) {
                tbl[i + 7][7] = 0;
                if (i == langFocus) {
                    tbl[i + 7][7]++;
                }
            }
            if (!ScreenController.isButtonPressed(13)) {
                tbl[6][7] = 2;
            } else {
                tbl[6][7] = 3;
            }
            int desired;
            if (checkTrigger19()) {
                desired = nextOptionItem(langFocus, 1);
                playSound(1, 17, false);
            } else if (checkTrigger20()) {
                // Moving down with no focus selects the first language.
                if (langFocus == -1) {
                    desired = 0;
                } else {
                    desired = nextOptionItem(langFocus, 2);
                }
                playSound(1, 17, false);
            } else if (checkTrigger21()) {
                desired = nextOptionItem(langFocus, 3);
                playSound(1, 17, false);
            } else if (checkTrigger22()) {
                desired = nextOptionItem(langFocus, 4);
                playSound(1, 17, false);
            } else {
                desired = -1;
            }
            if (desired != -1) {
                langFocus = desired;
                needsRedraw2 = true;
            }
            if (keyCode == 19) {
                if (startupMode != 0) {
                    setScene(19, true);
                } else {
                    GLLib.platformRequest("MIDlet://minimize");
                }
            }
            if ((keyCode == 18) || (keyCode == 5) || (keyCode == 11)) {
                // Picking the language already in use skips the reload. With no focus (-1), the
                // method returns without sound or screen change.
                if (languageIndex != langFocus) {
                    if (langFocus == -1) {
                        return;
                    }
                    languageIndex = langFocus;
                    switch (langFocus) {
                        case 0:
                            langSuffix = "/EN";
                            break;
                        case 1:
                            langSuffix = "/FR";
                            break;
                        case 2:
                            langSuffix = "/DE";
                            break;
                        case 3:
                            langSuffix = "/IT";
                            break;
                        case 4:
                            langSuffix = "/ES";
                            break;
                        case 5:
                            langSuffix = "/BR";
                            break;
                        case 6:
                            langSuffix = "/TR";
                            break;
                        case 7:
                            langSuffix = "/RU";
                            break;
                        case 8:
                            langSuffix = "/TH";
                            break;
                        case 9:
                            langSuffix = "/VI";
                            break;
                        default:
                            break;
                    }
                    // All three text packs are reloaded before the cached strings below are
                    // fetched again. Fetching them first would keep the old language.
                    GLLib.loadTextPack(langSuffix, 0);
                    GLLib.loadTextPack(langSuffix, 3);
                    GLLib.loadTextPack(langSuffix, 1);
                    // queryText joins strings 357 and 358 with a "?" between them.
                    queryText = new StringBuffer().append(getString(357)).append("?").append(getString(358)).toString();
                    titleText = getString(1024);
                    confirmText = getString(76);
                    cancelText = getString(77);
                }
                playSound(1, 18, false);
                needsRedraw2 = true;
                // In startup mode 0 the game goes on to screen 2, and languageJustSet records that
                // a language was just chosen.
                if (startupMode == 0) {
                    switchScreen(2);
                    languageJustSet = true;
                    refreshGame();
                } else {
                    switchScreen(19);
                }
            }
        }
        if (arg == 3) {
            drawLayerSprites(39);
            needsRedraw2 = false;
        }
    }

    /**
     * Confirmation screen on layout 32 that resets the game data, keeping language, sound and music settings.
     */
    private static void runConfirmScreen(int arg) throws IOException {
        // Layout 32 is shared with the stage screen, so the sprite ids in rows 4 to 7, column 3,
        // are changed here and must be put back on leave (arg 1).
        if (arg == 0) {
            resetConfirmed = false;
            setKeyFlag(32, 4, true);
            setKeyFlag(32, 5, true);
            short[][] tbl = layoutTable[32];
            tbl[6][8] = 38;
            tbl[7][8] = 39;
            drawLabelAt(32, 0, getString(812));
            tbl[4][3] = 234;
            tbl[6][3] = 236;
            tbl[5][3] = 302;
            tbl[7][3] = 302;
            setItems(812, 91, bonusIcons);
            inputLevel = 0;
            activeDelay = IDLE_LIMIT;
            soundPlayer.reset();
            soundPlayer.setSource(sprites[7]);
            soundPlayer.setTrack(5, 1);
        }
        if (arg == 2) {
            if (GLLib.forceRedraw) {
                inputLevel = 0;
            }
            for (int i = 0; i < 2; i++) {
                layoutTable[32][i + 4][7] = 5;
                if ((i == inputLevel) && (selectedIndex == inputLevel)) {
                    layoutTable[32][i + 4][7]++;
                }
            }
            // Navigation stops after the reset is confirmed, so focus stays where it was.
            if (!resetConfirmed) {
                int keyState = GLLib.keyState;
                handleKeys(true, 2);
            }
            needsRedraw2 = true;
            int keyCode = GLLib.getKeyAction();
            if (keyCode == 19) {
                setScene(19, true);
                playSound(1, 26, false);
            }
            // Once the reset has been done, confirming on entry 1 is ignored; other entries still
            // act.
            if (((keyCode == 18) || (keyCode == 5) || (keyCode == 11)) && (!resetConfirmed || (inputLevel != 1))) {
                if ((inputKeys[inputLevel] & 0xfffffff) == 38) {
                    // initGameState resets everything, so language, sound and music are saved
                    // first and written back after it; only those three settings survive the
                    // reset. sessionCount and sessionTime are then zeroed as well.
                    int savedLanguage = languageIndex;
                    boolean savedSound = soundOn;
                    boolean savedMusic = musicOn;
                    initGameState();
                    languageIndex = savedLanguage;
                    soundOn = savedSound;
                    musicOn = savedMusic;
                    sessionCount = 0;
                    resetConfirmed = true;
                    sessionTime = 0;
                    setItems(818, 91, buttonArea);
                    playSound(1, 18, false);
                } else {
                    if ((inputKeys[inputLevel] & 0xfffffff) == 39) {
                        setScene(19, true);
                        playSound(1, 26, false);
                        return;
                    }
                    if (((inputKeys[inputLevel] & 0xfffffff) == 41) && (keyCode != 18)) {
                        setScene(19, true);
                        playSound(1, 18, false);
                    }
                }
                // After the reset, the layout becomes a single button (action 41) under message
                // 818. Cancel (39) returns before this point, so the layout stays unchanged.
                setKeyFlag(32, 4, true);
                setKeyFlag(32, 5, false);
                setKeyFlag(32, 7, false);
                layoutTable[32][6][8] = 41;
                drawLabelAt(32, 0, getString(818));
            }
        }
        // Drawn only when something changed or a redraw is forced. In single mode the options
        // screen is painted first, then dimmed.
        if ((arg == 3) && (needsRedraw2 | GLLib.forceRedraw)) {
            if (isSingleMode()) {
                runOptionsScreen(3);
            }
            // Entry 11 of layout 16 is hidden while this screen shows and is shown again on leave.
            setKeyFlag(16, 11, false);
            if (isSingleMode()) {
                GLLib.setColor(-1728053248);
                GLLib.fillRect(GLLib.graphics, 0, 0, 800, 480);
            }
            drawLayerSprites(32);
        }
        if (arg == 1) {
            setKeyFlag(16, 11, true);
            setKeyFlag(32, 7, true);
            short[][] tbl = layoutTable[32];
            tbl[4][3] = 228;
            tbl[6][3] = 230;
            tbl[5][3] = 298;
            tbl[7][3] = 298;
        }
    }

    /**
     * Two-entry menu on layout 16; entry 54 starts a game, entry 52 opens scene 21.
     */
    private static void runEndContinue(int nextflag) {
        if (nextflag == 0) {
            setupTrackPath(2, labelKeys, 8, labelIndices);
            menuFocus = -1;
            needsRedraw2 = true;
            activeDelay = IDLE_LIMIT;
            soundPlayer.setSource(sprites[7]);
            soundPlayer.setTrack(5, 1);
            setKeyFlag(16, 6, false);
            setKeyFlag(16, 9, false);
            setKeyFlag(16, 10, false);
            // Entries 12 to 20 are hidden on enter and shown again on leave.
            for (int fld = 12; fld <= 20; fld++) {
                setKeyFlag(16, fld, false);
            }
            // Both entries are centred: x is 400 minus half the width of module 0 of sprites[9]. A
            // width of 300 gives 250. On leave they return to 425 and 35.
            setSpriteAlpha(16, 7, 400 - sprites[9].getModuleWidth(0) / 2);
            setSpriteAlpha(16, 8, 400 - sprites[9].getModuleWidth(0) / 2);
        }
        if (nextflag == 1) {
            setKeyFlag(16, 6, true);
            setKeyFlag(16, 9, true);
            setKeyFlag(16, 10, true);
            for (int fld = 12; fld <= 20; fld++) {
                setKeyFlag(16, fld, true);
            }
            setSpriteAlpha(16, 7, 425);
            setSpriteAlpha(16, 8, 35);
        }
        if (nextflag == 2) {
            int keyState = GLLib.keyState;
            handleKeys(true, 7);
            int keyCode = GLLib.getKeyAction();
            // Confirm with no focus returns before the highlight rows are refreshed. This also
            // ensures menuFocus is at least 0 when buttonActions is indexed below.
            if (((keyCode == 18) || (keyCode == 5) || (keyCode == 11)) && (menuFocus == -1)) {
                return;
            }
            for (int i = 0; i < 2; i++) {
                layoutTable[16][i + 7][7] = 0;
                if (i == menuFocus) {
                    layoutTable[16][i + 7][7]++;
                }
            }
            if (!ScreenController.isButtonPressed(13)) {
                layoutTable[16][11][7] = 2;
            } else {
                layoutTable[16][11][7] = 3;
            }
            if ((keyCode == 18) || (keyCode == 5) || (keyCode == 11)) {
                // Action 54 starts a new game at scene 22, stage 0, round 0, with HUD and input on
                // and not paused.
                if ((buttonActions[menuFocus] & 0xfffffff) == 54) {
                    startScene = 22;
                    startStage = 0;
                    startRound = 0;
                    gameStarted = true;
                    tutorialMode = false;
                    hudVisible = true;
                    inputEnabled = true;
                    gamePaused = false;
                    initLevel();
                } else if ((buttonActions[menuFocus] & 0xfffffff) == 52) {
                    setScene(21, true);
                }
            }
            if (keyCode == 19) {
                setScene(15, true);
            }
        }
        if (nextflag == 3) {
            drawLayerSprites(16);
            if (isMultiMode()) {
                drawLabelPair(getString(52), null, 400, getCenterY(16, 7), 3);
                drawLabelPair(getString(54), null, 400, getCenterY(16, 8), 3);
            }
        }
    }
}
