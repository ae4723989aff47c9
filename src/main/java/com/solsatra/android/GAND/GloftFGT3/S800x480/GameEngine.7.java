package com.solsatra.android.GAND.GloftFGT3.S800x480;

import com.lib.core.math.Units;
import java.io.IOException;

/**
 * Screen state machine: screenId picks the state, and handleEvent runs one phase of it. Some
 * states are handled inline here and the rest go to handleStateN. Most screens only reach the race
 * fields through initRaceView and the camera setup calls.
 */
public final class GameEngine extends GLLib implements LayoutTables {
    private static StringBuffer timeText;
    static int replayIndex;
    private static int highlightPhase;
    private static int highlightTimer;
    private static int highlightRacer;
    private static int resultDelay;
    static int substepIndex;
    private static int resultsPage;
    private static int hintX;
    private static int hintY;
    private static int pageTimer;
    private static boolean savedPauseBlocked;
    private static SpriteSet[] uiSprites;
    static SpriteSet[] sprites;
    private static String titleString;
    private static boolean needsRedraw;
    private static int cameraHeight;
    static int defaultCameraHeight;
    private static int cameraCurve;
    private static int cameraSegment;
    private static int cameraSegmentOffset;
    static int cameraDistance;
    static int cameraLead;
    static int totalLaps;
    static boolean pauseBlocked;
    static int segmentCount;
    static int[] segmentCurves;
    static int frameDelta;
    static int raceFrameCount;
    private static int[] racerTimes;
    private static int sliderOffset;
    static Kart player;
    static Kart[] racers;
    private static boolean raceActive;
    private static int defaultCameraDistance;
    static boolean raceFinished;
    private static boolean finishedOnPodium;
    private static int[] lapTimes;
    private static int lastLapMarker;
    private static int bestLapTime;
    private static int menuFirstVisible;
    private static int countdownFrame;
    private static int countdownTimer;
    private static int activeLayout;
    private static int tutorialStage;
    private static int paintMode;
    private static boolean transitionReady;
    private static boolean challengeMode;
    private static boolean reverseHint;
    private static byte[] trackByteData;
    private static short[] trackShortData;
    private static int[] trackNodeX;
    private static int[] trackNodeY;
    private static int[] trackNodeZ;
    private static byte[] trackNodeTypes;
    private static short[] decorX;
    private static short[] decorY;
    private static short[] decorZ;
    private static short[] decorIds;
    private static short[] decorFlags;
    private static short[] decorWidths;
    private static short[] decorHeights;
    private static short[] decorFrames;
    private static int[] decorColors;
    private static int sliderMax;
    private static int sliderPosition;
    private static int[] menuMemory;
    static int selectedIndex;
    private static int menuAnimTimer;
    private static int[] menuItemIds;
    private static int languageIndex;
    static boolean slowMotion;
    static int slowMotionTimer;
    private static int[] trackRecords;
    private static int[] valueRanges;
    private static int blinkPeriod;
    private static int blinkTimer;
    private static boolean blinkLooping;
    static int prevScreen;
    private static int timeoutTimer;
    private static boolean overlayEnabled;
    private static boolean profileCreated;
    private static int stateCounter;
    private static int animLoopTimer;
    private static TimeEvent titleAnim;
    private static int pageFade;
    static short[] menuEntries;
    private static int quickRaceRound;
    private static String promptText;
    static boolean promptShown;
    private static String sliderLabel;
    private static int sliderStart;
    private static boolean blinkOn;
    private static int idleFrames;
    private static boolean careerMode;
    private static boolean quickRace;
    static int profileMenuIndex;
    private static int helpPageCount;
    private static int resultReturnState;
    private static int tipPage;
    private static int pendingUnlocks;
    private static int introTime;
    private static int introNextState;
    private static boolean replayVisible;
    private static int startDelay;
    private static boolean pauseRequested;
    private static int tipCount;
    private static int[][][] curves;
    private static TimeEvent finishAnim;
    private static boolean firstPromoVisit = true;
    private static int[] menuItemPositions = new int[6];
    private static int animLoopTime = Units.fromMillis(2000);
    static int screenId;
    private static int sliderRange;
    private static int helpPage;
    private static int playingMusic;
    private static int promptScroll;
    private static int introDuration;
    static boolean extraHelpPage;
    private static int pagePeriod;
    static int racerCount;
    private static int lapMarker;
    private static int failCount;
    private static int finishAnimPhase;
    private static int finishAnimDelay;
    private static int celebrationTimer;
    private static int celebrationDuration;
    private static int highlightDuration;
    private static int melodyId;
    private static int challengeResult;
    static int gameMode;
    private static int returnState;
    private static boolean tutorialAnimVisible;
    private static TimeEvent tutorialAnim;
    private static int countdownFrameCount;
    private static int countdownPhase;
    private static int goDisplayTime;
    private static int goDuration;
    public static short[][][] layoutTable;
    private static boolean loadTrackPending;
    private static boolean loadCarsPending;
    private static boolean tipsPending;
    private static boolean loadSceneryPending;
    private static boolean skipSlider;

    private static int getRecordStart(int index) {
        // trackRecords stores 14 ints per record. The fields read here sit at offsets 3, 4, 9 and
        // 13, so record 2's start is element 31.
        return trackRecords[index * 14 + 3];
    }

    private static int getRecordEnd(int index) {
        return trackRecords[index * 14 + 4];
    }

    static int getRecordType(int index) {
        return trackRecords[index * 14 + 9];
    }

    private static int getRecordValue(int index) {
        return Integer.valueOf(getString(trackRecords[index * 14 + 13]));
    }

    // Index of the [from, to) pair in valueRanges that holds the record's value, or -1.
    private static int getRecordRange(int index) {
        // getRecordValue parses the record's text as an integer. Text that is not a number makes
        // Integer.valueOf throw NumberFormatException.
        int value = getRecordValue(index);
        int range;
        // valueRanges holds [from, to) pairs side by side. An odd trailing element is never read.
        // Example: {0, 10, 10, 20} maps 15 to range 1 and maps 20 to -1.
        for (int pair = 0; pair < valueRanges.length - 1; pair += 2) {
            if (value >= valueRanges[pair] && value < valueRanges[pair + 1]) {
                range = pair / 2;
                return range;
            }
        }
        range = -1;
        return range;
    }

    private static int getAverageStep(int index) {
        int[] points = curves[index][1];
        int length = points.length;
        // This is the last point divided by the number of steps. Example: {0, 30, 60, 90} gives
        // 30. The array needs at least two points, or this divides by zero.
        return points[length - 1] / (length - 1);
    }

    // Returns true once a non-looping blink timer runs out.
    private static boolean tickBlink(int elapsed) {
        boolean expired = false;
        if ((blinkTimer -= elapsed) < 0) {
            if (!blinkLooping) {
                blinkTimer = 0;
                expired = true;
            } else {
                // In looping mode one full on-plus-off cycle (two periods) is added back. Example:
                // period 500, timer 100, elapsed 150 gives −50, then 950. An elapsed larger than
                // two periods leaves the timer still negative until the next call. A looping timer
                // never reports expiry.
                blinkTimer += blinkPeriod << 1;
            }
        }
        return expired;
    }

    private static void setScreen(int state) {
        changeState(state, true);
    }

    private static void paintState(int mode) throws IOException {
        // Painting always clips to the full 800×480 screen first. paintMode is read by the paint
        // phase; for example, state 12 hides its title text when it is 1.
        GLLib.setClip(0, 0, 800, 480);
        paintMode = mode;
        handleEvent(3);
    }

    // Runs one phase of the current state: 0 enter, 1 leave, 2 update, 3 paint.
    private static void handleEvent(int phase) throws IOException {
        switch (screenId) {
            case 0:
                handleState0(phase);
                break;
            case 1:
                if (phase == 0) {
                    setScreen(3);
                }
                break;
            case 2:
                handleState2(phase);
                break;
            case 3:
                handleState3(phase);
                break;
            case 4:
                handleState4(phase);
                break;
            case 5:
                handleState5(phase);
                break;
            case 6:
                handleState6(phase);
                break;
            case 7:
                handleState7(phase);
                break;
            case 8:
                handleState8(phase);
                break;
            case 9:
                handleState9(phase);
                break;
            case 10:
                if (phase == 0) {
                    sliderStart = sliderPosition;
                    // setScreen does not return from this handler, so the label below is still set
                    // when the slider is skipped.
                    if (skipSlider) {
                        setScreen(11);
                        unloadLayout(3);
                    }
                    setLayoutText(12, 0, sliderLabel);
                }
                if (phase == 1) {
                    unloadLayout(3);
                    GLLib.platformRequest("Cancel_Toast");
                }
                if (phase == 2) {
                    updateSlider();
                    if (skipSlider) {
                        setScreen(11);
                    }
                    int span = sliderMax - sliderStart;
                    int moved = sliderPosition - sliderStart;
                    int negativeRange = 0 - sliderRange;
                    int range = sliderRange;
                    // sliderOffset falls linearly from sliderRange at sliderStart to 0 at
                    // sliderMax. Example: start 0, max 100, range 200 and position 25 give 25 ×
                    // −200 / 100 + 200 = 150. sliderMax must differ from sliderStart, or this
                    // divides by zero.
                    sliderOffset = moved * negativeRange / span + range;
                }
                if (phase == 3) {
                    drawLayout(12);
                }
                break;
            case 11:
                if (phase == 0) {
                    setLayoutSelection(34, 8, 0);
                    refreshLayoutSelection();
                    resetTouchState();
                }
                if (phase == 2) {
                    if (GLLib.getPressedKey() == 19) {
                        GLLib.platformRequest("MIDlet://minimize");
                    }
                    // While a dialog is open it takes every update, and the transition check
                    // waits.
                    if (isDialogOpen()) {
                        updateDialog();
                        break;
                    }
                    if (transitionReady) {
                        setScreen(12);
                    }
                }
                // Once transitionReady is set this screen is no longer drawn.
                if (phase == 3 && !transitionReady) {
                    drawLayout(34);
                }
                break;
            case 12:
                if (phase == 0) {
                    playSound(0, 0, true);
                    melodyId = 0;
                    timeoutTimer = 5000;
                    try {
                        // If wrapping or preparing the text throws, titleString keeps its earlier
                        // value.
                        titleString = uiSprites[1].wrapText(getString(356), 772);
                        uiSprites[1].prepareText(titleString);
                    } catch (Exception e) {
                    }
                    resetBlink();
                    playingMusic = melodyId;
                }
                if (phase == 1) {
                    unloadLayout(26);
                    unloadLayout(6);
                }
                if (phase == 2) {
                    if (isDialogOpen()) {
                        updateDialog();
                        break;
                    }
                    int key = GLLib.getPressedKey();
                    tickBlink(scaleTime(GLLib.frameTime));
                    // blinkOn follows isPromptVisible, and a redraw is requested only when it
                    // changes.
                    if (blinkOn != isPromptVisible()) {
                        blinkOn = !blinkOn;
                        needsRedraw = true;
                    }
                    if (key != 5 && key != 11) {
                        if (key == 19) {
                            GLLib.platformRequest("MIDlet://minimize");
                        }
                    } else {
                        playSound(1, 18, false);
                        setScreen(54);
                    }
                }
                if (phase == 3) {
                    drawLayout(35);
                    if (blinkOn && !isDialogOpen() && paintMode != 1) {
                        uiSprites[1].setPalette(0);
                        uiSprites[1].drawString(GLLib.graphics, titleString, GLLib.getScreenWidth() >> 1, 405, 33);
                    }
                    needsRedraw = false;
                }
                break;
            case 13:
                handleState13(phase);
                break;
            case 14:
                if (phase == 0) {
                    promptText = uiSprites[1].wrapText(getString(625), 240);
                    promptScroll = 0;
                    animLoopTimer = animLoopTime;
                    titleAnim.reset();
                    titleAnim.setSprite(sprites[7]);
                    titleAnim.setAnim(5, 1);
                    promptShown = true;
                }
                if (phase == 1) {
                    // careerMode is set whenever this screen is left, whatever the exit.
                    careerMode = true;
                }
                if (phase == 2) {
                    updateMenuBackground(false, 0);
                    int key = GLLib.getPressedKey();
                    // The title animation restarts every animLoopTime, which starts at 2000 ms.
                    if ((animLoopTimer -= frameDelta) < 0) {
                        animLoopTimer = animLoopTime;
                        titleAnim.reset();
                        titleAnim.setSprite(sprites[7]);
                        titleAnim.setAnim(5, 1);
                    }
                    titleAnim.update(frameDelta / 15);
                    if (key == 19 || key == 5 || key == 11) {
                        setSoftkeys(0);
                        setScreen(23);
                        playSound(1, 18, false);
                    }
                    short[][] layout = layoutTable[28];
                    // layout[7][7] is 6 while on-screen button 5 is held and 5 otherwise. The same
                    // pattern drives the help screen's three buttons.
                    if (!ScreenController.isButtonPressed(5)) {
                        layout[7][7] = 5;
                    } else {
                        layout[7][7] = 6;
                    }
                }
                if (phase == 3) {
                    drawLayout(28);
                }
                break;
            case 15:
                if (phase == 0) {
                    menuFirstVisible = 0;
                    buildMenu(0, menuItemPositions, 6, menuItemIds);
                    selectedIndex = -1;
                    menuAnimTimer = 0;
                    needsRedraw = true;
                    animLoopTimer = animLoopTime;
                    updateMenuHighlight();
                    boolean hasLink = PromoScreen.hasLinkEntry();
                    boolean hasMenu = PromoScreen.hasMenuEntry();
                    // Promo entries with no content are hidden in pairs of layout items. Item 22
                    // is always hidden.
                    if (!hasLink) {
                        setLayoutItemVisible(13, 11, false);
                        setLayoutItemVisible(13, 21, false);
                    }
                    if (!hasMenu) {
                        setLayoutItemVisible(13, 10, false);
                        setLayoutItemVisible(13, 20, false);
                    }
                    setLayoutItemVisible(13, 22, false);
                }
                if (phase == 1) {
                    // The highlighted entry is kept in menuMemory[0] when the menu is left.
                    menuMemory[0] = selectedIndex;
                }
                if (phase == 2) {
                    idleFrames++;
                    // Any redraw request or pending key event resets the idle count.
                    if (needsRedraw | GLLib.keyEventPending) {
                        idleFrames = 0;
                    }
                    GLLib.getPressedKey();
                    int next = -1;
                    if (isUpPressed()) {
                        next = findMenuNeighbor(selectedIndex, 1);
                        playSound(1, 17, false);
                    } else if (isDownPressed()) {
                        // -1 means nothing is highlighted. Down from that state picks the first
                        // entry, and confirming with nothing highlighted does nothing.
                        if (selectedIndex == -1) {
                            next = 0;
                        } else {
                            next = findMenuNeighbor(selectedIndex, 2);
                        }
                        playSound(1, 17, false);
                    } else if (isLeftPressed()) {
                        next = findMenuNeighbor(selectedIndex, 3);
                        playSound(1, 17, false);
                    } else if (isRightPressed()) {
                        next = findMenuNeighbor(selectedIndex, 4);
                        playSound(1, 17, false);
                    }
                    if (next != -1) {
                        selectedIndex = next;
                        updateMenuHighlight();
                    }
                    if (isSelectPressed()) {
                        if (selectedIndex == -1) {
                            break;
                        }
                        short entry = menuEntries[selectedIndex];
                        switch (entry) {
                            case 93:
                                careerMode = false;
                                quickRace = true;
                                challengeMode = false;
                                quickRaceRound = 0;
                                startQuickRace();
                                break;
                            case 94:
                                // Without a profile the player is sent to profile creation first,
                                // and returnState 16 is where to go after it.
                                if (!profileCreated) {
                                    setScreen(4);
                                    returnState = 16;
                                } else {
                                    profileMenuIndex = 0;
                                    setScreen(16);
                                }
                                careerMode = true;
                                quickRace = false;
                                challengeMode = false;
                                break;
                            case 95:
                                setScreen(45);
                                break;
                            case 97:
                                setScreen(52);
                                break;
                            case 99:
                                setScreen(19);
                                break;
                            case 100:
                                setScreen(22);
                                break;
                            case 101:
                                if (PromoScreen.hasMenuEntry()) {
                                    stopSounds();
                                    playSound(1, 18, false);
                                    setScreen(23);
                                }
                                break;
                            case 102:
                                if (PromoScreen.hasLinkEntry()) {
                                    stopSounds();
                                    playSound(1, 18, false);
                                    playingMusic = -1;
                                    PromoScreen.openLink();
                                    PromoScreen.handleKey(0);
                                    PromoScreen.paint(GLLib.graphics);
                                }
                                break;
                            case 103:
                                setScreen(6);
                                break;
                            case 140:
                                setScreen(30);
                                break;
                            default:
                                break;
                        }
                        // Entries 101 and 102 stop all sounds and play their own confirm sound, so
                        // the shared confirm sound is skipped for them.
                        if (entry != 102 && entry != 101) {
                            playSound(1, 18, false);
                        }
                    } else if (isBackPressed()) {
                        setScreen(6);
                        playSound(1, 26, false);
                    }
                }
                if (phase == 3) {
                    drawLayout(13);
                    needsRedraw = false;
                }
                break;
            case 16:
                handleState16(phase);
                break;
            case 17:
                handleState17(phase);
                break;
            case 18:
                handleState18(phase);
                break;
            case 19:
                handleState19(phase);
                break;
            case 20:
                handleState20(phase);
                break;
            case 21:
                if (phase == 0) {
                    // The page count is 26, or 27 with the extra page. Paging wraps in both
                    // directions, and the "n/count" label is 1-based.
                    helpPageCount = 28;
                    if (!extraHelpPage) {
                        helpPageCount--;
                    }
                    helpPageCount--;
                    helpPage = 0;
                    setLayoutText(9, 0, new StringBuffer().append(helpPage + 1).append("/").append(helpPageCount).toString());
                }
                if (phase == 2) {
                    updateMenuBackground(false, 1);
                    pageTimer -= frameDelta;
                    // pageFade goes from 0 to 2 over each pagePeriod, and the timer restarts once
                    // it reaches zero.
                    pageFade = interpolate(0, 2, pagePeriod - pageTimer, pagePeriod, false);
                    if (pageTimer <= 0) {
                        pageTimer = pagePeriod;
                    }
                    if (!GLLib.isKeyPressed(3) && !GLLib.isKeyPressed(10)) {
                        if (GLLib.isKeyPressed(4) || GLLib.isKeyPressed(12)) {
                            clearKeys();
                            if (++helpPage == helpPageCount) {
                                helpPage %= helpPageCount;
                            }
                            setLayoutText(9, 0, new StringBuffer().append(helpPage + 1).append("/").append(helpPageCount).toString());
                            playSound(1, 17, false);
                        }
                    } else {
                        clearKeys();
                        if (--helpPage < 0) {
                            helpPage = helpPageCount - 1;
                        }
                        setLayoutText(9, 0, new StringBuffer().append(helpPage + 1).append("/").append(helpPageCount).toString());
                        playSound(1, 17, false);
                    }
                    if (GLLib.isKeyPressed(19)) {
                        setScreen(22);
                    }
                    short[][] layout = layoutTable[9];
                    if (!ScreenController.isButtonPressed(4)) {
                        layout[7][7] = 53;
                    } else {
                        layout[7][7] = 54;
                    }
                    if (!ScreenController.isButtonPressed(6)) {
                        layout[8][7] = 52;
                    } else {
                        layout[8][7] = 55;
                    }
                    if (!ScreenController.isButtonPressed(13)) {
                        layout[9][7] = 2;
                    } else {
                        layout[9][7] = 3;
                    }
                }
                if (phase == 3) {
                    drawLayout(9);
                }
                break;
            case 22:
                handleState22(phase);
                break;
            case 23:
                if (phase == 0) {
                    resetTouchState();
                    playingMusic = -1;
                    String title = getString(151);
                    int language = languageIndex;
                    // languageIndex passes through a table of 0..9, so any index above 9 throws
                    // ArrayIndexOutOfBoundsException.
                    PromoScreen.init(title, (new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9})[language]);
                    // Promo assets are loaded only on the first visit in this run.
                    if (firstPromoVisit) {
                        firstPromoVisit = false;
                        loadPromoAssets();
                    }
                    setSoftkeys(0);
                }
                if (phase == 1) {
                    clearSoftkeys(0);
                }
                if (phase == 2) {
                    int promoKey;
                    // Engine key codes are turned into the promo screen's own codes, and unmapped
                    // keys become 0. A true result from handleKey goes back to the main menu.
                    switch (GLLib.getPressedKey()) {
                        case 1:
                            promoKey = 21;
                            break;
                        case 2:
                            promoKey = 32;
                            break;
                        case 3:
                            promoKey = 23;
                            break;
                        case 4:
                            promoKey = 24;
                            break;
                        case 18:
                            promoKey = 25;
                            break;
                        case 19:
                            promoKey = 26;
                            break;
                        default:
                            promoKey = 0;
                            break;
                    }
                    if (PromoScreen.handleKey(promoKey)) {
                        setScreen(15);
                        playSound(1, 26, false);
                    }
                }
                if (phase == 3) {
                    PromoScreen.paint(GLLib.graphics);
                }
                break;
            case 24:
                handleState24(phase);
                break;
            case 25:
                handleState25(phase);
                break;
            case 26:
                handleState26(phase);
                break;
            case 27:
                handleState27(phase);
                break;
            case 28:
                if (phase == 0) {
                    // Any tips at all force the tips stage on, even if it was off.
                    if (tipCount != 0) {
                        tipsPending = true;
                    }
                    playSound(1, 10, false);
                    tipPage = 0;
                    // Enter order is tips, then track, then scenery, then cars. The only work done
                    // here is starting the first pending step.
                    if (tipsPending) {
                        showNextTip();
                    } else if (loadTrackPending) {
                        loadTrackStep();
                    } else if (loadSceneryPending) {
                        loadSceneryStep();
                    } else if (loadCarsPending) {
                        loadCarsStep();
                    }
                    initLayoutSelection(19, 6, 0, -1);
                    resetTouchState();
                }
                if (phase == 1) {
                    tipsPending = false;
                }
                if (phase == 2) {
                    int key = GLLib.getPressedKey();
                    if (key == 5 || key == 11) {
                        // Tips are shown three per page. Example: 7 tips give pages 0–2, and on
                        // page 2 (2 + 1) × 3 = 9 ≥ 7 ends the tips. Each confirm press after that
                        // clears the stage being shown and starts the next pending load step.
                        if ((tipPage + 1) * 3 >= tipCount) {
                            if (tipsPending) {
                                tipsPending = false;
                                if (loadTrackPending) {
                                    loadTrackStep();
                                    setLayoutSelection(19, 6, 0);
                                    refreshLayoutSelection();
                                } else if (loadCarsPending) {
                                    loadCarsStep();
                                    setLayoutSelection(19, 6, 0);
                                    refreshLayoutSelection();
                                } else if (loadSceneryPending) {
                                    loadSceneryStep();
                                    setLayoutSelection(19, 6, 0);
                                    refreshLayoutSelection();
                                }
                            } else if (loadTrackPending) {
                                loadTrackPending = false;
                                if (loadCarsPending) {
                                    loadCarsStep();
                                    setLayoutSelection(19, 6, 0);
                                    refreshLayoutSelection();
                                } else if (loadSceneryPending) {
                                    loadSceneryStep();
                                    setLayoutSelection(19, 6, 0);
                                    refreshLayoutSelection();
                                }
                            } else if (loadCarsPending) {
                                loadCarsPending = false;
                            } else if (loadSceneryPending) {
                                loadSceneryPending = false;
                            }
                            // Only when no load is pending are the loading screen and the track
                            // and scenery arrays released, and the screen left. From state 9 the
                            // next screen depends on career or challenge mode; if neither is set,
                            // the screen stays here. State 18 returns to 17 instead.
                            if (!loadTrackPending && !loadCarsPending && !loadSceneryPending) {
                                clearKeys();
                                freeLoadingScreen();
                                trackByteData = null;
                                trackNodeX = null;
                                trackNodeY = null;
                                trackNodeZ = null;
                                trackNodeTypes = null;
                                trackShortData = null;
                                decorX = null;
                                decorY = null;
                                decorZ = null;
                                decorIds = null;
                                decorFlags = null;
                                decorWidths = null;
                                decorHeights = null;
                                decorFrames = null;
                                decorColors = null;
                                if (prevScreen == 9) {
                                    if (careerMode) {
                                        setScreen(44);
                                    } else if (challengeMode) {
                                        setScreen(47);
                                    }
                                } else {
                                    if (prevScreen == 18) {
                                        prevScreen = 17;
                                    }
                                    setScreen(prevScreen);
                                }
                            }
                        } else {
                            tipPage++;
                            if (tipsPending) {
                                showNextTip();
                                setLayoutSelection(19, 6, 0);
                                refreshLayoutSelection();
                            }
                        }
                        playSound(1, 18, false);
                    }
                    if (isDialogOpen()) {
                        resetTouchState();
                        updateDialog();
                    }
                    if (transitionReady) {
                        clearKeys();
                    }
                }
                if (phase == 3) {
                    drawLayout(19);
                }
                break;
            case 29:
                handleState29(phase);
                break;
            case 30:
                handleState30(phase);
                break;
            case 31:
                if (phase == 0) {
                    // Pause is blocked for the whole intro, and the saved value is put back on
                    // leave.
                    savedPauseBlocked = pauseBlocked;
                    pauseBlocked = true;
                    initRaceView();
                    // Coming back from the race (35) or pause (24) keeps the current camera and
                    // music. Only a fresh entry restarts them.
                    if (prevScreen != 35 && prevScreen != 24) {
                        if (gameMode == 0) {
                            setupIntroCamera();
                        } else {
                            setupFinishCamera();
                        }
                        playSound(0, 9, true);
                        playingMusic = 9;
                        melodyId = 9;
                    }
                    resetBlink();
                    introTime = 0;
                    clearKeys();
                }
                if (phase == 1) {
                    if (layoutTable[activeLayout][2][8] == 2195) {
                        overlayEnabled = true;
                    }
                    pauseBlocked = savedPauseBlocked;
                }
                if (phase == 2) {
                    if (pauseRequested && !pauseBlocked) {
                        pauseRequested = false;
                        pauseBlocked = true;
                        changeState(24, true);
                        playSound(1, 18, false);
                    }
                    GLLib.getPressedKey();
                    int elapsed = scaleTime(GLLib.frameTime);
                    tickBlink(elapsed);
                    // introTime stops at introDuration, so isIntroDone sees a value no greater
                    // than the duration.
                    if ((introTime = elapsed + introTime) > introDuration) {
                        introTime = introDuration;
                    }
                    if (isIntroDone()) {
                        // Tutorial races past stage 0 go straight into the race rather than to
                        // introNextState.
                        if (gameMode == 0 && tutorialStage > 0) {
                            changeState(35, true);
                        } else {
                            changeState(introNextState, true);
                        }
                    }
                    updateEngineSound();
                }
                if (phase == 3) {
                    if (shouldDrawRace()) {
                        drawRace(false);
                        drawHud();
                    }
                    drawIntroOverlay();
                    drawFade();
                    if (isTutorialActive()) {
                        short hint = layoutTable[activeLayout][2][8];
                        if (gameMode == 0) {
                            if (isFlashing(1000)) {
                                if (hint == 2188) {
                                    showSteerHint();
                                } else if (hint == 2189) {
                                    // The turn hint is drawn with reverseHint inverted, and the
                                    // flag is restored straight after, so the change lasts for
                                    // this draw only.
                                    reverseHint = !reverseHint;
                                    showTurnHint();
                                    reverseHint = !reverseHint;
                                } else if (hint == 2190) {
                                    showBrakeHint();
                                    showBrakeArrow();
                                } else if (hint == 2191) {
                                    showBoostHint();
                                    showBoostArrow();
                                } else if (hint == 2192) {
                                    showTapHint(hintX, hintY);
                                } else if (hint == 2198) {
                                    showRotateHint(180);
                                }
                            }
                            if (hint == 2195) {
                                if (isFlashing(1000)) {
                                    overlayEnabled = true;
                                } else {
                                    overlayEnabled = false;
                                }
                                showMapHint();
                            }
                        }
                        String prompt = getString(2127);
                        if (isFlashing(1000)) {
                            int width = getTextWidth(1, prompt) + 10;
                            int y = GLLib.screenHeight - 40;
                            // -1728053248 is 0x99000000, black at alpha 0x99. The box is centred
                            // on x = 400, which matches the text centre screenWidth >> 1 only on
                            // an 800-wide screen.
                            GLLib.setARGBColor(-1728053248);
                            GLLib.fillAlphaRect(GLLib.graphics, 400 - width / 2, y - 15, width, 30);
                            uiSprites[1].setPalette(0);
                            uiSprites[1].drawString(GLLib.graphics, prompt, GLLib.screenWidth >> 1, y, 3);
                        }
                    }
                }
                break;
            case 32:
                if (phase == 0) {
                    initRaceView();
                    resetBlink();
                    introTime = 0;
                    if (prevScreen != 24) {
                        setupIntroCamera();
                        initCameraPath(0);
                    }
                }
                if (phase == 2) {
                    if (pauseRequested && !pauseBlocked) {
                        pauseRequested = false;
                        pauseBlocked = true;
                        changeState(24, true);
                        playSound(1, 18, false);
                    }
                    GLLib.getPressedKey();
                    int elapsed = scaleTime(GLLib.frameTime);
                    tickBlink(elapsed);
                    if ((introTime += elapsed) > introDuration) {
                        introTime = introDuration;
                    }
                    if (isIntroDone()) {
                        // Two or more failures lead to state 38, and a challengeResult of 2 leads
                        // to 37. Both set resultReturnState after the change. Otherwise state 9
                        // runs with pending state 4 leading to: 28 while unlocks or loads remain,
                        // or else returnState (gameMode 0) or 44.
                        if (failCount >= 2) {
                            changeState(38, true);
                            resultReturnState = 32;
                        } else if (challengeResult == 2) {
                            changeState(37, true);
                            resultReturnState = 32;
                        } else {
                            if (pendingUnlocks == 0 && !loadTrackPending && !loadCarsPending && !loadSceneryPending) {
                                if (gameMode == 0) {
                                    // In gameMode 0 the career flag is rebuilt from quickRace
                                    // before leaving.
                                    careerMode = !quickRace;
                                    setPendingState(4, returnState);
                                } else {
                                    setPendingState(4, 44);
                                }
                            } else {
                                setPendingState(4, 28);
                            }
                            changeState(9, true);
                        }
                    }
                    updateCameraPath(elapsed);
                    updateEngineSound();
                }
                if (phase == 3) {
                    drawRace(false);
                    drawHud();
                    drawIntroOverlay();
                    drawFade();
                    String prompt = getString(2127);
                    if (isFlashing(1000)) {
                        int width = getTextWidth(1, prompt) + 10;
                        int y = GLLib.screenHeight - 40;
                        GLLib.setARGBColor(-1728053248);
                        GLLib.fillAlphaRect(GLLib.graphics, 400 - width / 2, y - 15, width, 30);
                        uiSprites[1].setPalette(0);
                        uiSprites[1].drawString(GLLib.graphics, prompt, GLLib.screenWidth >> 1, y, 3);
                    }
                }
                break;
            case 33:
                if (phase == 0) {
                    pauseBlocked = false;
                    initRaceView();
                    if (prevScreen != 24) {
                        setupFinishCamera();
                    }
                    resetBlink();
                }
                if (phase == 2) {
                    int key = GLLib.getPressedKey();
                    int elapsed = scaleTime(GLLib.frameTime);
                    tickBlink(elapsed);
                    boolean done;
                    if (highlightPhase == 1) {
                        // The hold on a racer pair lasts three highlightDuration periods, or one
                        // when racerCount is above 2. highlightRacer then moves on by 2, because
                        // each stop labels racers highlightRacer − 1 and highlightRacer.
                        if ((highlightTimer += elapsed) >= highlightDuration * 3 || highlightTimer >= highlightDuration && racerCount > 2) {
                            highlightPhase = 0;
                            if ((highlightRacer += 2) >= racers.length) {
                                done = true;
                            } else {
                                done = false;
                            }
                        } else {
                            done = false;
                        }
                    } else if (highlightPhase == 0) {
                        if (highlightRacer >= racers.length) {
                            done = true;
                        } else {
                            // Move the camera back along the track until it reaches the highlighted racer.
                            int targetSegment = racers[highlightRacer].segment;
                            // The camera target is cameraLead units behind the racer. Offsets run
                            // 0..1023 within a segment and wrap into the previous segment, with
                            // segment 0 wrapping to segmentCount − 1. Example: offset 100 with a
                            // lead of 300 gives 824 in the previous segment.
                            int targetOffset = racers[highlightRacer].segmentOffset - cameraLead;
                            while (targetOffset < 0) {
                                targetOffset += 1024;
                                if (--targetSegment < 0) {
                                    targetSegment += segmentCount;
                                }
                            }
                            cameraDistance = defaultCameraDistance;
                            cameraHeight = defaultCameraHeight;
                            int step = Kart.scaleSpeed(Units.fromSpeed(50), elapsed);
                            // The camera moves backward at a fixed speed, wrapping segments the
                            // same way as the target, and eases its curve toward the current
                            // segment's curve.
                            if ((cameraSegmentOffset -= step) < 0) {
                                cameraSegmentOffset += 1024;
                                if (--cameraSegment < 0) {
                                    cameraSegment += segmentCount;
                                }
                            }
                            cameraCurve = approach(cameraCurve, segmentCurves[cameraSegment], elapsed * 6);
                            // The camera snaps to the target once it is at or behind it. From then
                            // on phase 1 holds and times this stop.
                            if (cameraSegment < targetSegment || cameraSegment == targetSegment && cameraSegmentOffset <= targetOffset) {
                                cameraSegmentOffset = targetOffset;
                                cameraSegment = targetSegment;
                                highlightTimer = 0;
                                highlightPhase = 1;
                            }
                            done = false;
                        }
                    } else {
                        done = false;
                    }
                    if (done || key == 5 || key == 11) {
                        changeState(34, true);
                        playSound(1, 18, false);
                    }
                    if (GLLib.isKeyReleased(18) || pauseRequested && !pauseBlocked) {
                        pauseRequested = false;
                        pauseBlocked = true;
                        changeState(24, true);
                        playSound(1, 18, false);
                    }
                    updateEngineSound();
                    isFlashing(1000);
                }
                if (phase == 3) {
                    drawRace(false);
                    drawHud();
                    drawFade();
                    if (highlightPhase == 1) {
                        for (int back = 1; back >= 0; back--) {
                            if (highlightRacer - back >= 0 && racers[highlightRacer - back].onScreen) {
                                int x = racers[highlightRacer - back].screenX;
                                int y = racers[highlightRacer - back].screenY - GLLib.fromFixed(racers[highlightRacer - back].height * 50) - 30;
                                // Labels are at least 140 px wide and are clamped so they stay 2
                                // px inside the 800 px screen. Example: width 140 at x = 30 gives
                                // labelX = 72.
                                int width = Math.max(140, getTextWidth(1, racers[highlightRacer - back].name) + 20);
                                int labelX = clamp(x, width / 2 + 2, 800 - width / 2 - 2);
                                // 7368816 is 0x707070, a mid grey.
                                GLLib.graphics.setColor(7368816);
                                GLLib.fillRect(labelX - width / 2, y - 15 + 2, width, 30);
                                setTextPalette(1, 0);
                                drawText(1, racers[highlightRacer - back].name, labelX, y, 3);
                            }
                        }
                    }
                    String prompt = getString(2128);
                    if (isFlashing(1000)) {
                        int width = getTextWidth(1, prompt) + 10;
                        int y = GLLib.screenHeight - 40;
                        GLLib.setARGBColor(-1728053248);
                        GLLib.fillAlphaRect(GLLib.graphics, 400 - width / 2, y - 15, width, 30);
                        uiSprites[1].setPalette(0);
                        uiSprites[1].drawString(GLLib.graphics, prompt, GLLib.screenWidth >> 1, y, 3);
                    }
                }
                break;
            case 34:
                if (phase == 0) {
                    initRaceView();
                    setupIntroCamera();
                    pauseBlocked = false;
                    replayIndex = 0;
                    // Race music restarts only outside career and challenge modes.
                    if (!careerMode && !challengeMode) {
                        playSound(0, 9, true);
                        playingMusic = 9;
                        melodyId = 9;
                    }
                }
                if (phase == 2) {
                    // During the replay the player kart is driven by the autopilot.
                    player.autoDrive(GLLib.frameTime, Tuning.autopilotSkill, 1, false);
                    int key = GLLib.getPressedKey();
                    updateReplay();
                    updateEngineSound();
                    if (key == 18 || pauseRequested && !pauseBlocked) {
                        pauseRequested = false;
                        pauseBlocked = true;
                        setScreen(24);
                        playSound(1, 18, false);
                    }
                }
                if (phase == 3) {
                    drawReplay();
                }
                break;
            case 35:
                if (phase == 0) {
                    GLLib.resetKeys();
                    initRaceView();
                    pauseBlocked = false;
                    // Returning from the replay keeps the replay view drawn over the race.
                    if (prevScreen == 34) {
                        replayVisible = true;
                    }
                    raceActive = true;
                }
                if (phase == 2) {
                    int key = GLLib.getPressedKey();
                    // Pause or minimize leaves at once. The break skips the rest of this update,
                    // so no race time passes during the frame that paused.
                    if (key == 18 || pauseRequested && !pauseBlocked || key == 19) {
                        pauseRequested = false;
                        pauseBlocked = true;
                        changeState(24, true);
                        TimeEvent.pauseAll();
                        playSound(1, 18, false);
                        break;
                    }
                    if (replayVisible) {
                        updateReplay();
                    }
                    // Race logic and drawing both wait until startDelay has gone below zero.
                    if (startDelay >= 0) {
                        startDelay -= frameDelta;
                    }
                    if (startDelay < 0) {
                        if (gameMode == 0 && tutorialAnim.getSprite() != null && tutorialAnimVisible) {
                            tutorialAnim.update(frameDelta / 20);
                        }
                        if (!raceFinished) {
                            if (player.lap <= totalLaps) {
                                if (Kart.isFinishReached()) {
                                    raceFinished = true;
                                    // Positions are 0-based here, so < 3 means the first three
                                    // places. Setting raceFinished makes onRaceFinished run only
                                    // once per race.
                                    finishedOnPodium = player.position < 3;
                                }
                            } else {
                                raceFinished = true;
                                finishedOnPodium = player.position < 3;
                            }
                            if (raceFinished) {
                                onRaceFinished();
                            }
                        }
                        if (!raceFinished) {
                            for (int r = 0; r < racers.length; r++) {
                                // A racer's clock stops once they pass totalLaps, and all clocks
                                // stop when the player finishes.
                                if (racers[r].lap <= totalLaps) {
                                    racerTimes[racers[r].id] += frameDelta;
                                }
                            }
                            int lap = player.lap;
                            if (lap > totalLaps) {
                                lap = totalLaps;
                            }
                            // Lap 0 (before the first crossing) is not timed. A lap past totalLaps
                            // is charged to the last lap slot.
                            if (lap > 0) {
                                lap--;
                                lapTimes[lap] += frameDelta;
                            }
                        }
                        GLLib.isKeyReleased(6);
                        player.controlsLocked = false;
                        raceUpdate: {
                            if (!slowMotion) {
                                // The race advances in three substeps of frameDelta / 3 each. The
                                // integer division drops the remainder: a frameDelta of 50 runs 3
                                // × 16 = 48. Opponents move after the player in every substep, and
                                // substepIndex tells them which substep they are in.
                                for (int step = 0; step < 3; step++) {
                                    // Runs when a substep sees a lap change after the first lap.
                                    // lapIndex (lap - 2) is the lap just completed, and it is
                                    // clamped so a final lap past totalLaps still reads the last
                                    // slot. bestLapTime only ever goes down.
                                    if (!raceFinished && player.prevLap != player.lap && player.lap > 1) {
                                        int lapIndex = player.lap - 2;
                                        if (lapIndex >= totalLaps) {
                                            lapIndex = totalLaps - 1;
                                        }
                                        int lapTime = lapTimes[lapIndex];
                                        lastLapMarker = lapMarker;
                                        if (bestLapTime > lapTime) {
                                            bestLapTime = lapTime;
                                        }
                                    }
                                    // A true result abandons the rest of this frame, including the
                                    // camera, countdown, finish sequence and raceFrameCount.
                                    if (updateRace(frameDelta / 3)) {
                                        break raceUpdate;
                                    }
                                    substepIndex = step;
                                    updateOpponents(frameDelta / 3);
                                }
                                updateCamera(frameDelta);
                            } else {
                                // In slow motion the player gets the whole delta in a single step,
                                // while opponents and the camera get a fifth. slowMotion ends only
                                // when a running slowMotionTimer drops to zero or below. With a
                                // timer of 0 it stays on until cleared elsewhere.
                                if (updateRace(frameDelta)) {
                                    break raceUpdate;
                                }
                                updateOpponents(frameDelta / 5);
                                updateCamera(frameDelta / 5);
                                if (slowMotionTimer > 0 && (slowMotionTimer -= frameDelta) <= 0) {
                                    slowMotion = false;
                                }
                            }
                            player.postUpdate();
                            // In tutorial stage 3 the countdown is cut short: phase 3 with a zero
                            // timer falls to phase 0 in the switch below during this same frame.
                            if (countdownTimer != 0 && gameMode == 0 && tutorialStage == 3) {
                                countdownTimer = 0;
                                countdownPhase = 3;
                            } else {
                                countdownTimer -= frameDelta;
                            }
                            switch (countdownPhase) {
                                case 1:
                                    if (countdownTimer > 0) {
                                        // The start lights count up: frame = frames − timer /
                                        // (COUNTDOWN_TIME / frames), so lower timer values give
                                        // later frames.
                                        countdownFrame = (countdownFrameCount = sprites[7].getFrameCount(0)) - countdownTimer / (LayoutTables.COUNTDOWN_TIME / countdownFrameCount);
                                        break;
                                    }
                                    countdownPhase = 2;
                                    countdownTimer = goDisplayTime;
                                    // falls through
                                case 2:
                                    if (countdownTimer > 0) {
                                        countdownFrameCount = sprites[7].getFrameCount(1);
                                        // The frame comes from the timer scaled to goDuration,
                                        // while the phase was started with goDisplayTime. A timer
                                        // exactly equal to goDuration would index one past the
                                        // last frame, so it is pulled back. Example: goDuration
                                        // 1000 and 4 frames give frame 4 → 3 at timer 1000, and
                                        // frame 2 at timer 500.
                                        if ((countdownFrame = countdownTimer * countdownFrameCount / goDuration) == countdownFrameCount) {
                                            countdownFrame--;
                                        }
                                        break;
                                    }
                                    countdownPhase = 3;
                                    countdownTimer = LayoutTables.COUNTDOWN_TIME;
                                    // falls through
                                case 3:
                                    if (countdownTimer > 0) {
                                        countdownFrameCount = sprites[7].getFrameCount(0);
                                        // This frame counts down: timer / (COUNTDOWN_TIME /
                                        // frames).
                                        countdownFrame = countdownTimer / (LayoutTables.COUNTDOWN_TIME / countdownFrameCount);
                                    } else {
                                        countdownPhase = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (raceFinished && !careerMode && !challengeMode) {
                                player.throttle = 0;
                                // The finish sequence runs only outside career and challenge
                                // modes. Each step waits for finishAnim to end and for
                                // finishAnimDelay to drop below zero. The steps are: 0 plays
                                // animation 0 of sprites[231], 1 waits 3 s, 2 plays animation 1, 3
                                // plays animation 2 and starts the celebration timer, and 4 moves
                                // to 5.
                                if (finishAnimDelay > 0) {
                                    finishAnimDelay -= frameDelta;
                                }
                                if (!finishAnim.isFinished()) {
                                    finishAnim.update(frameDelta);
                                }
                                if (finishAnim.isFinished() && finishAnimDelay < 0) {
                                    if (finishAnimPhase == 0) {
                                        finishAnim.reset();
                                        finishAnim.setSprite(sprites[231]);
                                        finishAnim.setAnim(0, 1);
                                        finishAnimPhase = 1;
                                    } else if (finishAnimPhase == 1) {
                                        finishAnimDelay = Units.fromSeconds(3);
                                        finishAnimPhase = 2;
                                    } else if (finishAnimPhase == 2) {
                                        finishAnim.reset();
                                        finishAnim.setSprite(sprites[231]);
                                        finishAnim.setAnim(1, 1);
                                        finishAnimPhase = 3;
                                    } else if (finishAnimPhase == 3) {
                                        finishAnim.reset();
                                        finishAnim.setSprite(sprites[231]);
                                        finishAnim.setAnim(2, 1);
                                        finishAnimPhase = 4;
                                        celebrationTimer = celebrationDuration;
                                    } else if (finishAnimPhase == 4) {
                                        finishAnimPhase = 5;
                                    }
                                }
                                boolean showResults;
                                // A podium finish shows results only after the finish sequence
                                // reaches phase 5, which is then reset to 0. Other finishes wait
                                // for resultDelay instead. resultDelay is counted in raw
                                // GLLib.frameTime, not frameDelta.
                                if (finishedOnPodium) {
                                    resultDelay -= GLLib.frameTime;
                                    if (finishAnimPhase == 5) {
                                        showResults = true;
                                    } else {
                                        showResults = false;
                                    }
                                    if (showResults) {
                                        finishAnimPhase = 0;
                                    }
                                } else if ((resultDelay -= GLLib.frameTime) <= 0) {
                                    showResults = true;
                                } else {
                                    showResults = false;
                                }
                                if (showResults) {
                                    resultsPage = 0;
                                    changeState(36, true);
                                } else if (finishedOnPodium) {
                                    playingMusic = 1;
                                    melodyId = 1;
                                    playSound(0, 1, false);
                                } else {
                                    playingMusic = 2;
                                    melodyId = 2;
                                    playSound(0, 2, false);
                                }
                            }
                            raceFrameCount++;
                        }
                        updateEngineSound();
                    }
                    // Clearing the key's press and release times makes one press toggle the
                    // overlay only once.
                    if (key == 16) {
                        overlayEnabled = !overlayEnabled;
                        GLLib.keyPressTime[16] = 0;
                        GLLib.keyReleaseTime[16] = 0;
                    }
                }
                if (phase == 3) {
                    if (startDelay < 0) {
                        drawRaceScene();
                        if (gameMode == 0 && tutorialAnim.getSprite() != null && tutorialAnimVisible) {
                            tutorialAnim.draw();
                        }
                    }
                    if (replayVisible) {
                        drawReplay();
                    }
                }
                break;
            case 36:
                if (phase == 0) {
                    resetBlink();
                    raceActive = false;
                    // Racers behind the player get a finish time shortly after the one ahead of them.
                    int position = player.position + 1;
                    do {
                        int next = position;
                        for (int r = 0; r < racers.length; r++) {
                            Kart racer = racers[r];
                            if (racer.position == next) {
                                for (int ahead = 0; ahead < racers.length; ahead++) {
                                    if (racers[ahead].position == next - 1) {
                                        // Any racer one place behind a racer that already has a
                                        // time gets that time plus 1 to 3000 ms, so the times keep
                                        // rising with position. `next` only advances during this
                                        // scan of the array. A chain is therefore followed in one
                                        // pass only when racers are met in position order, and the
                                        // outer do-while picks up whatever is left.
                                        racerTimes[racer.id] = racerTimes[racers[ahead].id] + GLLib.randomRange(1, Units.fromMillis(3000));
                                        next++;
                                        break;
                                    }
                                }
                            }
                        }
                        // If nobody held position `next` during this pass, move past it so the
                        // loop still ends. Otherwise resume from the first position that has no
                        // time yet. The loop stops once position passes racerCount.
                        if (position == next) {
                            position = next + 1;
                        } else {
                            position = next;
                        }
                    } while (position <= racerCount);
                }
                if (phase == 2) {
                    updateEngineSound();
                    updateOpponents(frameDelta);
                    player.throttle = 0;
                    int key = GLLib.getPressedKey();
                    tickBlink(scaleTime(GLLib.frameTime));
                    if (key == 5 || key == 11) {
                        setScreen(37);
                        playSound(1, 18, false);
                    }
                }
                if (phase == 3) {
                    drawRace(false);
                    drawLayout(29);
                    uiSprites[1].setPalette(0);
                    uiSprites[1].drawString(GLLib.graphics, getString(2132), 197, 106, 10);
                    uiSprites[1].drawString(GLLib.graphics, getString(2130), 214, 106, 6);
                    uiSprites[1].drawString(GLLib.graphics, getString(2131), 527, 106, 6);
                    int y = 144;
                    int rows;
                    // The table shows at most racerCount rows. When the player is not in the top
                    // rows, the last row shows them with their real rank.
                    if (racers.length <= racerCount) {
                        rows = racers.length;
                    } else {
                        rows = racerCount;
                    }
                    for (int row = 0; row < rows; row++) {
                        Kart racer;
                        int rank;
                        if (row == rows - 1 && player.position >= rows) {
                            racer = player;
                            rank = player.position + 1;
                        } else {
                            racer = racers[row];
                            rank = row + 1;
                        }
                        if (racer.driverType == 0) {
                            uiSprites[1].setPalette(1);
                        } else {
                            uiSprites[1].setPalette(0);
                        }
                        uiSprites[1].drawString(GLLib.graphics, new StringBuffer().append(rank).append(".").toString(), 197, y, 10);
                        if (racer.driverType == 0) {
                            uiSprites[1].setPalette(1);
                        } else {
                            uiSprites[1].setPalette(0);
                        }
                        uiSprites[1].drawString(GLLib.graphics, racer.name, 214, y, 6);
                        // formatTime is called just before timeText is drawn, and the draw reads
                        // timeText.
                        formatTime(racerTimes[racer.id], true, true, false);
                        if (racer.driverType == 0) {
                            uiSprites[1].setPalette(3);
                        } else {
                            uiSprites[1].setPalette(1);
                        }
                        uiSprites[1].drawString(GLLib.graphics, timeText.toString(), 527, y, 6);
                        y += 38;
                    }
                    if (isPromptVisible()) {
                        uiSprites[1].setPalette(0);
                        uiSprites[1].drawString(GLLib.graphics, getString(2127), GLLib.screenWidth >> 1, GLLib.getScreenHeight() - 70, 3);
                    }
                }
                break;
            case 37:
                handleState37(phase);
                break;
            case 38:
                handleState38(phase);
                break;
            case 39:
                if (phase == 0) {
                    pauseBlocked = false;
                    initRaceView();
                    if (prevScreen != 24) {
                        setupFlybyCamera();
                    }
                    resetBlink();
                    introTime = 0;
                }
                if (phase == 2) {
                    // Confirm is read before the camera path updates. Either the path ending or a
                    // confirm press moves to the racer highlight screen.
                    boolean skip = GLLib.isKeyReleased(11) || GLLib.isKeyReleased(5);
                    int elapsed = scaleTime(GLLib.frameTime);
                    tickBlink(elapsed);
                    if ((introTime += elapsed) > introDuration) {
                        introTime = introDuration;
                    }
                    // updateCameraPath returning true ends the flyby.
                    if (updateCameraPath(elapsed) || skip) {
                        setScreen(33);
                        playSound(1, 18, false);
                    }
                    if (GLLib.isKeyReleased(18) || pauseRequested && !pauseBlocked) {
                        pauseRequested = false;
                        pauseBlocked = true;
                        setScreen(24);
                        playSound(1, 18, false);
                    }
                    updateEngineSound();
                }
                if (phase == 3) {
                    drawRace(false);
                    drawHud();
                    drawIntroOverlay();
                    String prompt = getString(2128);
                    if (isFlashing(1000)) {
                        int width = getTextWidth(1, prompt) + 10;
                        int y = GLLib.getScreenHeight() - 40;
                        GLLib.setARGBColor(-1728053248);
                        GLLib.fillAlphaRect(GLLib.graphics, 400 - width / 2, y - 15, width, 30);
                        uiSprites[1].setPalette(0);
                        uiSprites[1].drawString(GLLib.graphics, prompt, GLLib.getScreenWidth() >> 1, y, 3);
                    }
                    drawFade();
                }
                break;
            case 40:
                handleState40(phase);
                break;
            case 41:
                handleState41(phase);
                break;
            case 42:
                handleState42(phase);
                break;
            case 43:
                handleState43(phase);
                break;
            case 44:
                handleState44(phase);
                break;
            case 45:
                handleState45(phase);
                break;
            case 46:
                handleState46(phase);
                break;
            case 47:
                handleState47(phase);
                break;
            case 48:
                handleState48(phase);
                break;
            case 49:
                handleState49(phase);
                break;
            case 50:
                handleState50(phase);
                break;
            case 51:
                handleState51(phase);
                break;
            case 52:
                handleState52(phase);
                break;
            case 53:
                handleState53(phase);
                break;
            case 54:
                handleState54(phase);
                break;
            case 55:
                handleState55(phase);
                break;
            case 56:
                handleState56(phase);
                break;
            default:
                break;
        }
    }
}
