package com.solsatra.android.GAND.GloftFGT3.S800x480;

import com.port.midp.util.Timing;
import java.io.IOException;

public final class GameEngine extends GLLib implements GameCallback {

    private static boolean hoverState;
    /**
     * 14 ints per entry; levelData.length / 14 is the entry count.
     */
    private static int[] levelData;
    private static int difficulty3;
    static SpriteSet[] sprites;
    private static int[] barScratch;
    public static short[][][] layoutTable;
    private static int IDLE_TIMEOUT;
    //아이들 타이머
    private static int idleTimer;
    //좌우로 드래그하는 좌표값
    private static int dragDeltaX;
    //상하로 드래그하는 좌표값
    private static int dragDeltaY;
    private static int dragSlideTime;
    private static int initialSlideTime;
    private static int pageSlideTime;
    private static int cursorX2;
    private static int cursorY2;
    private static int offsetX;
    private static int offsetY;
    private static int lastKey;
    private static int maxScroll;
    private static int[] barWidths;
    //현재 라인
    private static int activeRow;
    //현재 인덱스
    static int activeSlot;
    public static boolean dragging;
    private static int lastSelected;
    private static boolean flipped;
    static int prevScreen;
    /**
     * Bit 0 records that the phase-0 notice has been shown.
     */
    private static byte difficulty2 = 0;
    private static SoundPlayer soundPlayer;
    private static int dragX;
    private static int scrollOffset2;
    private static int[] levels;
    private static int blinkPeriod2;
    private static int cursorFrame;
    /**
     * -1 idle, 0 slide to the next entry, 1 to the previous, 2 page to the next group, 3 page to
     * the previous, 4 icon change.
     */
    private static int panelMode;
    private static int scrollOffset;
    private static int scrollPhase;
    private static int prevSelected;
    private static int iconId;
    private static int activeDelay;
    private static int savedStars;
    /**
     * One row per group holding entry indices in order, followed by -1 padding.
     */
    private static int[][] stageGrid;
    private static int slotCount;
    private static int groupScroll;
    private static byte[][] slideFramesA;
    private static byte[][] slideFramesB;
    private static byte[][] slideFramesC;
    private static byte[][] slideFramesD;
    private static int currentGroup;
    private static int levelIndex2;
    private static int animOffset;
    private static boolean needsRedraw;
    private static int fadeLevel;
    /**
     * Pairs of score bounds, one pair per group.
     */
    private static int[] cellSource;
    static int frameDelta;
    private static boolean wrapFlag;
    private static int bounceFrames;
    private static boolean tutorialMode;
    private static int bonusLevel;
    static boolean isDemo;
    private static int lastHover;
    private static int pendingSlot;
    private static int[] slotStates;
    private static int stageIndex2;
    static boolean isPaused;
    private static int IDLE_LIMIT = Timing.scale(2000);
    private static int scrollPhase2;
    private static int[] slotIds;
    private static boolean bonusUnlocked;
    private static SpriteSet[] uiSprites;
    static boolean iapEnabled;

    /**
     * Phase 0 sets up the selection screen, 1 clears the pause and saves, 2 runs input and
     * animation once per frame, 3 draws.
     */
    private static void runPhase(int phase) throws IOException {
        int tt;
        int tmp;
        // set up the selection screen
        if (phase == 0) {
            // Element [2][8] of layout 24 gets 323 or 320 depending on which screen led here.
            if (prevScreen == 48 || (prevScreen == 52 && bonusUnlocked)) {
                layoutTable[24][2][8] = 323;
            } else if (prevScreen == 50 || (lastKey != 18 && lastKey != 48 && lastKey != 52)) {
                layoutTable[24][2][8] = 320;
            } else {
                layoutTable[24][2][8] = 323;
            }
            drawInfoPanel(layoutTable[24][51][8]);
            int t = 0;
            if (difficulty3 == 2 || difficulty3 == 3 || difficulty3 == 7) {
                // Bit 0 of difficulty2 marks this notice as shown. Coming from screen 48 adds 1,
                // which sets the bit so the notice does not trigger again. Other routes add 2,
                // which leaves bit 0 clear, so it triggers on the next visit too. Example: 0
                // becomes 1 from 48, or 2 otherwise.
                if ((difficulty2 & 1) == 0) {
                    t = 1;
                } else {
                    t = 0;
                }
            }
            if (t != 0) {
                if (prevScreen == 48) {
                    difficulty2 = (byte) (difficulty2 + 1);
                } else {
                    difficulty2 = (byte) (difficulty2 + 2);
                }
                isPaused = true;
                saveState(false);
                activeDelay = IDLE_LIMIT;
                soundPlayer.reset();
                soundPlayer.setSource(sprites[7]);
                soundPlayer.setTrack(5, 1);
            } else {
                isPaused = false;
            }
            // Coming back from screens 18 or 53, or from 52 without bonusUnlocked, keeps the
            // current group and selection. Every other entry rebuilds the grid and stores
            // prevScreen in lastKey as the screen the back key returns to.
            if (prevScreen != 18 && (prevScreen != 52 || bonusUnlocked) && prevScreen != 53) {
                lastKey = prevScreen;
                isDemo = false;
                offsetX = 0;
                offsetY = 0;
                scrollPhase = 0;
                flipped = false;
                fadeLevel = 0;
                panelMode = -1;
                resetCameraState(cursorX2, cursorY2, 33, 33);
                groupScroll = 0;
                // sort the entries into groups by score range
                for (int group = 0; group < (cellSource.length >> 1); group++) {
                    int count = 0;
                    for (tmp = 0; tmp < (levelData.length / 14); tmp++) {
                        int score = getEntryScore(tmp);
                        if (score >= cellSource[group << 1] && score < cellSource[((group << 1) + 1)]) {
                            stageGrid[group][count] = tmp;
                            count++;
                        }
                    }
                    for (tmp = count; tmp < (levelData.length / 14); tmp++) {
                        stageGrid[group][tmp] = -1;
                    }
                    if (group == currentGroup) {
                        slotCount = count;
                    }
                }
                for (tmp = 0; tmp < slotCount; tmp++) {
                    slotIds[tmp] = stageGrid[currentGroup][tmp];
                }
                for (tmp = slotCount; tmp < (levelData.length / 14); tmp++) {
                    slotIds[tmp] = -1;
                }
                int rating = getTrackRating();
                boolean found;
                // Above rating 1, start on the first entry, scanning groups in order, that has
                // flag B and a tier at least the rating. When none exists, the pause overlay with
                // message 721 and the rating is shown instead.
                if (rating > 1) {
                    found = false;
                    for (int group = 0; group < (cellSource.length >> 1); group++) {
                        for (int entry = 0; entry < (levelData.length / 14); entry++) {
                            int slotType;
                            if (stageGrid[group][entry] != -1) {
                                slotType = levelData[stageGrid[group][entry] * 14 + 2];
                            } else {
                                slotType = -1;
                            }
                            if (stageGrid[group][entry] != -1 && isFlagSetB(slotType) && findTierOf(slotType) >= rating) {
                                currentGroup = group;
                                pendingSlot = (stageIndex2 = stageGrid[group][entry]);
                                fill(slotIds, -1);
                                copyInts(stageGrid[group], slotIds);
                                found = true;
                                break;
                            }
                            // -1 marks the end of the group's entries, so the rest of the row is
                            // not scanned.
                            if (stageGrid[group][entry] == -1) {
                                break;
                            }
                        }
                        if (found) {
                            break;
                        }
                    }
                    if (!found) {
                        isPaused = true;
                        tutorialMode = false;
                    }
                } else {
                    tutorialMode = true;
                    found = false;
                }
                if (!found) {
                    // Falls back to the first entry of currentGroup. That group needs at least one
                    // entry, since slotIds[0] would otherwise be -1 and the type lookup just below
                    // indexes levelData with stageIndex2.
                    pendingSlot = (stageIndex2 = slotIds[0]);
                }
                panelMode = -1;
                scrollOffset = initialSlideTime;
                needsRedraw = true;
                idleTimer = IDLE_TIMEOUT;
                updateBarWidths();
                drawInfoPanel(layoutTable[24][51][8]);
            }
            // Each levelData entry is 14 ints; the int at offset 2 is the entry's type, passed to
            // isDone, isFlagSetB and the other per-type checks.
            tt = levelData[stageIndex2 * 14 + 2];
            if (!isPaused) {
                switch (difficulty3) {
                    case 0:
                        if (isDone(tt)) {

                        }
                        break;
                    case 1:
                    case 4:
                        if (!isFlagSetB(tt) && !isDone(tt) && iapEnabled) {

                        }
                        break;
                    case 2:
                        if (!isDone(tt) && !iapEnabled) {

                        }
                        break;
                    case 3:
                        if (isFlagSetB(tt)) {

                        }
                        break;
                }
            }
            initSavedState();
            dragDeltaX = 0;
            dragDeltaY = 0;
        }
        if (phase == 1) {
            if (isPaused) {
                isPaused = false;
            }
            saveState(false);
        }
        // update
        if (phase == 2) {
            // While a drag stays inside the strip, the row follows the finger. Pulling it more
            // than 40 px sets bounceFrames, which blocks the confirm keys until the row has
            // settled back.
            if (isPointInside(0, 117, 800, 205) && !isDemo && !isPaused) {
                if (dragging) {
                    offsetX = -dragDeltaX;
                    if (offsetX < -40 || offsetX > 40) {
                        bounceFrames = 4;
                    }
                }
            } else if (dragDeltaX < -230 || dragDeltaX > 230) {

            } else {
                dragDeltaX = 0;
                dragDeltaY = 0;
                // Outside the strip the row eases back by halving each frame. Within 30 px it
                // snaps to 0, and only then does bounceFrames count down. Example: 100, 50, 25,
                // then 0.
                if (offsetX <= -30 || offsetX >= 30) {
                    offsetX /= 2;
                } else {
                    if (bounceFrames > 0) {
                        bounceFrames--;
                    }
                    offsetX = 0;
                }
            }
            for (tmp = 0; tmp < 3; tmp++) {
                barScratch[tmp] = approachValue(barScratch[tmp], 18, barWidths[tmp]);
            }
            scrollOffset2 -= frameDelta;
            // animOffset runs from 0 to 2 over each blinkPeriod2; the countdown is reloaded once
            // it reaches 0.
            animOffset = computeRatio(0, 2, blinkPeriod2 - scrollOffset2, blinkPeriod2, false);
            if (scrollOffset2 <= 0) {
                scrollOffset2 = blinkPeriod2;
            }
            int key = GLLib.getPressedKey();
            advanceTimer(getSpriteIndex(GLLib.lastKeyCode));
            if (hoverState != hasNext()) {
                hoverState = !hoverState;
                needsRedraw = true;
            }
            int saveKeyState = GLLib.lastKeyCode;
            handleKeys(false, 2);
            if (!(panelMode == 0 || panelMode == 1)) {
                updateScroll2();
            }
            int travel;
            scrollOffset -= frameDelta;
            idleTimer -= frameDelta;
            int ratioX;
            int ratioY;
            int fade;
            // scrollOffset counts down the running animation and travel is the time already
            // elapsed. ratioX moves from 770 to 397 over dragSlideTime while ratioY stays at 280.
            if (scrollOffset > 0) {
                if (panelMode == 3 || panelMode == 2) {
                    travel = pageSlideTime - scrollOffset;
                } else {
                    travel = dragSlideTime - scrollOffset;
                }
                ratioX = computeRatio(770, 397, travel, dragSlideTime, false);
                ratioY = computeRatio(280, 280, travel, dragSlideTime, false);
                if (panelMode == 3 || panelMode == 2) {
                    // The first half of a page slide fades the current frames from 255 to 0; the
                    // second half fades the new group's frames from 0 to 255.
                    if (travel < (pageSlideTime >> 1)) {
                        fade = computeRatio(255, 0, travel, pageSlideTime >> 1, false);
                        if (slideFramesA != null) {
                            setFrameAlpha(getAnimationCount(), slideFramesA, fade);
                            setFrameAlpha(getStageScore(), slideFramesA, fade);
                        }
                        if (slideFramesB != null) {
                            tt = previousSlotValue(stageIndex2);
                            tmp = getEntryType(tt);
                            setFrameAlpha(tmp, slideFramesB, fade);
                            setFrameAlpha(getEntryLevel(tt), slideFramesB, fade);
                        }
                        if (slideFramesC != null) {
                            tt = nextSlotValue(stageIndex2);
                            tmp = getEntryType(tt);
                            setFrameAlpha(tmp, slideFramesC, fade);
                            setFrameAlpha(getEntryLevel(tt), slideFramesC, fade);
                        }
                        if (slideFramesD != null) {
                            setFrameAlpha(38, slideFramesD, fade);
                        }
                    } else {
                        // Runs on the one frame whose travel crosses the midpoint of a page slide.
                        // It restores full alpha on the captured frames and drops them, then
                        // switches group. It captures the new group's frames at alpha 0 and pins
                        // scrollOffset to half the page time, so the fade-in always starts exactly
                        // at the midpoint whatever frameDelta was.
                        if ((travel - frameDelta) < (pageSlideTime >> 1)) {
                            if (slideFramesA != null) {
                                setFrameAlpha(getAnimationCount(), slideFramesA, 255);
                                setFrameAlpha(getStageScore(), slideFramesA, 255);
                                slideFramesA = null;
                            }
                            if (slideFramesB != null) {
                                tt = previousSlotValue(stageIndex2);
                                tmp = getEntryType(tt);
                                setFrameAlpha(tmp, slideFramesB, 255);
                                setFrameAlpha(getEntryLevel(tt), slideFramesB, 255);
                                slideFramesB = null;
                            }
                            if (slideFramesC != null) {
                                tt = nextSlotValue(stageIndex2);
                                tmp = getEntryType(tt);
                                setFrameAlpha(tmp, slideFramesC, 255);
                                setFrameAlpha(getEntryLevel(tt), slideFramesC, 255);
                                slideFramesC = null;
                            }
                            if (slideFramesD != null) {
                                setFrameAlpha(38, slideFramesD, 255);
                                slideFramesD = null;
                            }
                            // switch to the previous or next group halfway through the page slide
                            if (panelMode == 3) {
                                // Groups wrap at both ends. Example: with 3 groups, going back
                                // from 0 gives 2 and going forward from 2 gives 0.
                                currentGroup--;
                                if (currentGroup < 0) {
                                    currentGroup = (cellSource.length / 2) - 1;
                                }
                            } else if (panelMode == 2) {
                                currentGroup++;
                                currentGroup %= cellSource.length / 2;
                            }
                            slotCount = 0;
                            for (tmp = 0; tmp < (levelData.length / 14); tmp++) {
                                slotIds[tmp] = stageGrid[currentGroup][tmp];
                                if (stageGrid[currentGroup][tmp] == -1) {
                                    break;
                                }
                                slotCount++;
                            }
                            for (tmp = slotCount; tmp < (levelData.length / 14); tmp++) {
                                slotIds[tmp] = -1;
                            }
                            pendingSlot = (stageIndex2 = slotIds[0]);
                            scrollPhase = 0;
                            slideFramesA = copyFrameData(getAnimationCount());
                            tt = previousSlotValue(stageIndex2);
                            tmp = getEntryType(tt);
                            // A neighbour equal to the current entry means the group has a single
                            // entry, so no frames are captured for it.
                            if (tt != stageIndex2) {
                                slideFramesB = copyFrameData(tmp);
                            }
                            tt = nextSlotValue(stageIndex2);
                            tmp = getEntryType(tt);
                            if (tt != stageIndex2) {
                                slideFramesC = copyFrameData(tmp);
                            }
                            if (slideFramesA != null) {
                                setFrameAlpha(getAnimationCount(), slideFramesA, 0);
                                setFrameAlpha(getStageScore(), slideFramesA, 0);
                            }
                            if (slideFramesB != null) {
                                setFrameAlpha(tmp, slideFramesB, 0);
                                setFrameAlpha(getEntryLevel(tt), slideFramesB, 0);
                            }
                            if (slideFramesC != null) {
                                setFrameAlpha(tmp, slideFramesC, 0);
                                setFrameAlpha(getEntryLevel(tt), slideFramesC, 0);
                            }
                            slideFramesD = copyFrameData(38);
                            if (slideFramesD != null) {
                                setFrameAlpha(38, slideFramesD, 0);
                            }
                            scrollOffset = pageSlideTime >> 1;
                        } else {
                            fade = computeRatio(0, 255, travel - (pageSlideTime >> 1), pageSlideTime >> 1, false);
                            if (slideFramesA != null) {
                                setFrameAlpha(getAnimationCount(), slideFramesA, fade);
                                setFrameAlpha(getStageScore(), slideFramesA, fade);
                            }
                            if (slideFramesB != null) {
                                tt = previousSlotValue(stageIndex2);
                                tmp = getEntryType(tt);
                                setFrameAlpha(tmp, slideFramesB, fade);
                                setFrameAlpha(getEntryLevel(tt), slideFramesB, fade);
                            }
                            if (slideFramesC != null) {
                                tt = nextSlotValue(stageIndex2);
                                tmp = getEntryType(tt);
                                setFrameAlpha(tmp, slideFramesC, fade);
                                setFrameAlpha(getEntryLevel(tt), slideFramesC, fade);
                            }
                            if (slideFramesD != null) {
                                setFrameAlpha(38, slideFramesD, fade);
                            }
                        }
                    }
                } else if (panelMode == 0) {
                    offsetX = ratioX - 770;
                    offsetY = ratioY - 280;
                } else if (panelMode == 1) {
                    offsetX = 770 - ratioX;
                    offsetY = 280 - ratioY;
                }
            } else if (panelMode == 0 || panelMode == 1 || panelMode == 3 || panelMode == 2) {
                if (panelMode == 3 || panelMode == 2) {
                    if (slideFramesA != null) {
                        setFrameAlpha(getAnimationCount(), slideFramesA, 255);
                        setFrameAlpha(getStageScore(), slideFramesA, 255);
                        slideFramesA = null;
                    }
                    if (slideFramesB != null) {
                        tt = previousSlotValue(stageIndex2);
                        tmp = getEntryType(tt);
                        setFrameAlpha(tmp, slideFramesB, 255);
                        setFrameAlpha(getEntryLevel(tt), slideFramesB, 255);
                        slideFramesB = null;
                    }
                    if (slideFramesC != null) {
                        tt = nextSlotValue(stageIndex2);
                        tmp = getEntryType(tt);
                        setFrameAlpha(tmp, slideFramesC, 255);
                        setFrameAlpha(getEntryLevel(tt), slideFramesC, 255);
                        slideFramesC = null;
                    }
                    if (slideFramesD != null) {
                        setFrameAlpha(38, slideFramesD, 255);
                        slideFramesD = null;
                    }
                    scrollOffset = 0;
                    panelMode = -1;
                    idleTimer = IDLE_TIMEOUT;
                    resetCameraState(cursorX2, cursorY2, 33, 33);
                    updateBarWidths();
                }
                tt = indexOfSlot(pendingSlot);
                if (panelMode == 1 && tt < groupScroll) {
                    groupScroll--;
                } else if (panelMode == 0) {
                    if (tt >= groupScroll + 7) {
                        groupScroll++;
                    }
                }
                offsetX = 0;
                offsetY = 0;
                scrollOffset = 0;
                panelMode = -1;
                idleTimer = IDLE_TIMEOUT;
                // The selection only changes here, after the slide; until then pendingSlot is the
                // target and stageIndex2 still names the entry being left.
                stageIndex2 = pendingSlot;
                resetCameraState(cursorX2, cursorY2, 33, 33);
                updateBarWidths();
                drawInfoPanel(layoutTable[24][51][8]);
            } else if (panelMode == 4) {
                slotStates[stageIndex2] = iconId;
                scrollOffset = 0;
                panelMode = -1;
            }
            if (fadeLevel < 0) {
                fadeLevel = 0;
                setScene(16, true);
            }
            tt = levelData[stageIndex2 * 14 + 2];
            boolean beyondLimit;
            // Keys and swipes are handled only while no animation is running.
            if (scrollOffset <= 0) {
                beyondLimit = false;
            } else {
                beyondLimit = true;
            }
            if (!beyondLimit) {
                // In demo mode, back restores the icon saved on entry. Otherwise it returns to
                // lastKey, mapping screen 28 to 48 and 53 to 52.
                if (key == 19 && !isPaused) {
                    if (isDemo) {
                        slotStates[stageIndex2] = savedStars;
                        isDemo = false;
                    } else {
                        if (lastKey == 28) {
                            lastKey = 48;
                        } else if (lastKey == 53) {
                            lastKey = 52;
                        }
                        setScene(lastKey, true);
                    }
                    playSound(1, 26, false);
                }
                // Demo mode only opens for entries that are done and have flag B, outside modes 2,
                // 3 and 7. The current icon is saved first so back can restore it.
                if (key == 6 && !isPaused && difficulty3 != 2 && difficulty3 != 3 && difficulty3 != 7 && !isDemo) {
                    savedStars = slotStates[stageIndex2];
                    if (isDone(tt) && isFlagSetB(tt)) {
                        isDemo = !isDemo;
                        playSound(1, 18, false);
                    }
                }
                // && binds tighter than ||, so a released swipe longer than 230 px takes this
                // branch whether or not isPaused is set. The page and confirm keys listed exclude
                // it, so they win when pressed in the same frame.
                if ((key == 12 || key == 4) && !isPaused
                        || !dragging && dragDeltaX > 230 && key != 8 && key != 1 && key != 14 && key != 2) {
                    // move to the next entry
                    if (!isDemo) {
                        int nextSlot = nextSlotValue(stageIndex2);
                        // nextSlotValue gives -1 or the same index when there is no other entry,
                        // and then no slide starts.
                        if (nextSlot != -1 && nextSlot != stageIndex2) {
                            pendingSlot = nextSlot;
                            panelMode = 0;
                            scrollOffset = dragSlideTime;
                            if (dragDeltaX > 230) {
                                // A swipe that already covered part of the distance shortens the
                                // slide in proportion, with 373 px as the full travel. With
                                // dragSlideTime 300 and dragDeltaX 300: 300 - 90000/373 = 300 -
                                // 241 = 59 left.
                                scrollOffset = dragSlideTime - dragSlideTime * dragDeltaX / 373;
                            }
                            playSound(1, 17, false);
                        }
                        dragDeltaX = 0;
                        dragDeltaY = 0;
                        idleTimer = IDLE_TIMEOUT;
                        needsRedraw = true;
                    }
                    // In demo mode the swipe is consumed without moving.
                    if (isDemo) {
                        dragDeltaX = 0;
                        dragDeltaY = 0;
                    }
                } else if ((key == 10 || key == 3) && !isPaused
                        || !dragging && dragDeltaX < -230 && key != 8 && key != 1 && key != 14 && key != 2) {
                    // move to the previous entry
                    if (!isDemo) {
                        int prevSlot = previousSlotValue(stageIndex2);
                        if (prevSlot != -1 && prevSlot != stageIndex2) {
                            pendingSlot = prevSlot;
                            panelMode = 1;
                            scrollOffset = dragSlideTime;
                            if (dragDeltaX < -230) {
                                scrollOffset = dragSlideTime - dragSlideTime * -dragDeltaX / 373;
                            }
                            playSound(1, 17, false);
                        }
                        dragDeltaX = 0;
                        dragDeltaY = 0;
                        idleTimer = IDLE_TIMEOUT;
                        needsRedraw = true;
                    }
                    if (isDemo) {
                        dragDeltaX = 0;
                        dragDeltaY = 0;
                    }
                } else if ((key == 8 || key == 1) && !isPaused) {
                    if (!isDemo) {
                        slideFramesA = copyFrameData(getAnimationCount());
                        int prevSlot = previousSlotValue(stageIndex2);
                        int prevType = getEntryType(prevSlot);
                        if (prevSlot != stageIndex2) {
                            slideFramesB = copyFrameData(prevType);
                        }
                        int nextSlot = nextSlotValue(stageIndex2);
                        int nextType = getEntryType(nextSlot);
                        if (nextSlot != stageIndex2) {
                            slideFramesC = copyFrameData(nextType);
                        }
                        slideFramesD = copyFrameData(38);
                        panelMode = 3;
                        scrollOffset = pageSlideTime;
                        playSound(1, 17, false);
                    } else if (isDone(tt) && isFlagSetB(tt)) {
                        // search backwards for the previous available icon
                        int reward = getStageReward();
                        int[] entries = levelData;
                        int current = stageIndex2;
                        int lastFrame = sprites[getAnimationCount()].frameCount - 1;
                        int currentIcon = slotStates[stageIndex2];
                        int icon = lastFrame - 1;
                        int firstFound = -1;
                        while (true) {
                            if (icon < 0) {
                                icon = -1;
                                break;
                            }
                            if (isBitSet(reward, icon)) {
                                if (firstFound == -1) {
                                    firstFound = icon;
                                }
                                if (icon < currentIcon) {
                                    break;
                                }
                            }
                            icon--;
                        }
                        iconId = icon != -1 ? icon : firstFound;
                        scrollOffset = maxScroll;
                        panelMode = 4;
                        playSound(1, 17, false);
                    }
                } else if ((key == 14 || key == 2) && !isPaused) {
                    if (!isDemo) {
                        slideFramesA = copyFrameData(getAnimationCount());
                        int prevSlot = previousSlotValue(stageIndex2);
                        int prevType = getEntryType(prevSlot);
                        if (prevSlot != stageIndex2) {
                            slideFramesB = copyFrameData(prevType);
                        }
                        int nextSlot = nextSlotValue(stageIndex2);
                        int nextType = getEntryType(nextSlot);
                        if (nextSlot != stageIndex2) {
                            slideFramesC = copyFrameData(nextType);
                        }
                        slideFramesD = copyFrameData(38);
                        panelMode = 2;
                        scrollOffset = pageSlideTime;
                        playSound(1, 17, false);
                    } else if (isDone(tt) && isFlagSetB(tt)) {
                        // search forwards for the next available icon
                        int reward = getStageReward();
                        int[] entries = levelData;
                        int current = stageIndex2;
                        int lastFrame = sprites[getAnimationCount()].frameCount - 1;
                        int currentIcon = slotStates[stageIndex2];
                        int icon = 0;
                        while (true) {
                            if (icon >= lastFrame) {
                                icon = -1;
                                break;
                            }
                            if (isBitSet(reward, icon) && icon > currentIcon) {
                                break;
                            }
                            icon++;
                        }
                        iconId = icon == -1 ? 0 : icon;
                        scrollOffset = maxScroll;
                        panelMode = 4;
                        playSound(1, 17, false);
                    }
                }
                // Confirm only counts once the row has settled and the last drag moved it less
                // than 20 px, so releasing a drag is not taken as a tap. Key 18 does not clear the
                // pause, leave demo mode or open scene 18 for a done entry; it can only start a
                // level.
                if ((key == 18 || key == 5 || key == 11) && bounceFrames <= 0 && dragX < 20 && dragX > -20) {
                    if (isPaused) {
                        if (key != 18) {
                            isPaused = false;
                            if (!tutorialMode) {
                                playSound(1, 26, false);
                            } else {
                                playSound(1, 18, false);
                            }
                        }
                    } else if (isDone(tt) && isFlagSetB(tt) && isDemo) {
                        if (key != 18) {
                            saveState(false);
                            isDemo = !isDemo;
                            playSound(1, 18, false);
                        }
                    } else if (isDone(tt)) {
                        // The entry's flag is cleared and the cell table rebuilt before any
                        // mode-specific action.
                        setFlagValue(tt, false);
                        buildCellTable();
                        switch (difficulty3) {
                            case 0:
                                lastSelected = stageIndex2;
                                playSound(1, 18, false);
                                initLevel();
                                break;
                            case 1:
                                lastSelected = stageIndex2;
                                if (isFlagSetB(tt)) {
                                    tmp = getTrackRating();
                                    // The level starts when no rating applies (1 or less) or the
                                    // entry's tier reaches it; otherwise the rating overlay is
                                    // shown.
                                    if (tmp <= 1 || findTierOf(tt) >= tmp) {
                                        tutorialMode = true;
                                        if (isRecorded(activeRow, activeSlot)) {
                                            setBar(activeRow, activeSlot, false);
                                        }
                                        // A failed save is ignored so the level still starts.
                                        try {
                                            saveState(false);
                                        } catch (Exception e) {
                                        }
                                        playSound(1, 18, false);
                                        initLevel();
                                        break;
                                    }
                                    isPaused = true;
                                    tutorialMode = false;
                                    playSound(1, 26, false);
                                } else if (key != 18) {
                                    // Scene 18 opens in mode 2, or in mode 5 when hasEnoughPoints
                                    // fails.
                                    difficulty3 = 2;
                                    if (!hasEnoughPoints(tt)) {
                                        difficulty3 = 5;
                                    }
                                    setScene(18, true);
                                    playSound(1, 18, false);
                                }
                                break;
                            case 2:
                                if (!isFlagSetB(tt) && !isDemo && key != 18) {
                                    if (!hasEnoughPoints(tt)) {
                                        difficulty3 = 5;
                                    }
                                    setScene(18, true);
                                    playSound(1, 18, false);
                                }
                                break;
                            case 3:
                                if (isFlagSetB(tt)) {
                                    if (!isDemo && key != 18) {
                                        setScene(18, true);
                                        playSound(1, 18, false);
                                    }
                                }
                                break;
                            case 4:
                                lastSelected = stageIndex2;
                                if (isFlagSetB(tt)) {
                                    playSound(1, 18, false);
                                    initLevel();
                                } else if (key != 18) {
                                    difficulty3 = 2;
                                    if (!hasEnoughPoints(tt)) {
                                        difficulty3 = 5;
                                    }
                                    setScene(18, true);
                                    playSound(1, 18, false);
                                }
                                break;
                            case 7:
                                if (key != 18) {
                                    // Mode 7 only opens scene 53 for flag-B entries whose levels
                                    // value is under 70.
                                    if (isFlagSetB(tt) && levels[tt] < 70) {
                                        levelIndex2 = tt;
                                        setScene(53, true);
                                        playSound(1, 18, false);
                                        break;
                                    }
                                    playSound(1, 26, false);
                                }
                                break;
                        }
                    } else if (iapEnabled && (difficulty3 == 2 || difficulty3 == 1 || difficulty3 == 4)) {
                        difficulty3 = 2;
                        if (bonusLevel < 5) {
                            difficulty3 = 5;
                        }
                        setScene(18, true);
                        playSound(1, 18, false);
                    } else {
                        playSound(1, 27, false);
                    }
                    needsRedraw = true;
                }
                // Leaving a bonus entry clears its flag and rebuilds the cell table.
                if (!(prevSelected == tt || prevSelected == -1)) {
                    if (isBonus(prevSelected)) {
                        setFlagValue(prevSelected, false);
                        buildCellTable();
                    }
                }
                prevSelected = tt;
                if (!isPaused && panelMode != 3 && panelMode != 2 && !isDemo) {
                    switch (difficulty3) {
                        case 0:
                            if (isDone(tt)) {

                            }
                            break;
                        case 1:
                        case 4:
                            if (!isFlagSetB(tt) && !isDone(tt) && iapEnabled) {

                            }
                            break;
                        case 2:
                            if (!isDone(tt) && !iapEnabled) {

                            }
                            break;
                        case 3:
                            if (isFlagSetB(tt)) {

                            }
                            break;
                    }
                }
            }
            updateCountdown();
            cursorFrame = 39;
            short[][] sl = layoutTable[24];
            // Element 45 is enabled under the same conditions as the demo key, so it shows only
            // when that key would act.
            if (panelMode == 3 || panelMode == 2) {
                setKeyFlag(24, 45, false);
            } else if (isDone(tt) && isFlagSetB(tt) && !isDemo && !isPaused && difficulty3 != 2 && difficulty3 != 3 && difficulty3 != 7) {
                setKeyFlag(24, 45, true);
            } else {
                setKeyFlag(24, 45, false);
            }
            // Pressed buttons show their alternate frame ids. Demo mode uses elements 54 and 56
            // instead of 52 and 53, and elements 46 and 47 are updated only outside it.
            if (isDemo) {
                if (ScreenController.isButtonPressed(2)) {
                    sl[54][7] = 54;
                } else {
                    sl[54][7] = 53;
                }
                if (ScreenController.isButtonPressed(8)) {
                    sl[56][7] = 55;
                } else {
                    sl[56][7] = 52;
                }
            } else {
                if (ScreenController.isButtonPressed(2)) {
                    sl[52][7] = 54;
                } else {
                    sl[52][7] = 53;
                }
                if (ScreenController.isButtonPressed(8)) {
                    sl[53][7] = 55;
                } else {
                    sl[53][7] = 52;
                }
                if (ScreenController.isButtonPressed(4)) {
                    sl[46][7] = 54;
                } else {
                    sl[46][7] = 53;
                }
                if (ScreenController.isButtonPressed(6)) {
                    sl[47][7] = 55;
                } else {
                    sl[47][7] = 52;
                }
            }
            if (ScreenController.isButtonPressed(0)) {
                sl[45][7] = 21;
            } else {
                sl[45][7] = 20;
            }
            if (ScreenController.isButtonPressed(13)) {
                sl[60][7] = 3;
            } else {
                sl[60][7] = 2;
            }
            // dragX follows offsetX only while lastHover is not -1; the confirm check reads it.
            if (lastHover != -1) {
                dragX = offsetX;
            }
        }
        // draw
        if (phase == 3) {
            if (lastKey == 46 || lastKey == 52) {
                layoutTable[24][2][8] = 320;
            }
            drawLayerSprites(24);
            uiSprites[1].setPalette(0);
            uiSprites[1].drawString(GLLib.graphics, "-", getAnchorX(24, 59), getAnchorY(24, 59), 3);
            // The overlay is drawn after the layer sprites so it covers them; tutorialMode picks
            // message 719, otherwise message 721 is drawn with the rating as caption.
            if (isPaused && isMultiMode()) {
                GLLib.setColor(-1728053248);
                GLLib.fillRect(GLLib.graphics, 0, 0, GLLib.screenWidth, GLLib.screenHeight);
                GLLib.setColor(-1275068416);
                GLLib.fillRect(GLLib.graphics, 0, 100, GLLib.screenWidth, 280);
                if (!tutorialMode) {
                    setCaption(0, String.valueOf(getTrackRating()));
                    setDecorFrame(1, 0);
                    drawWrappedText(1, getString(721), 400, 220, 400, 3);
                } else {
                    setDecorFrame(1, 0);
                    short[] b = uiSprites[1].wrapText(getString(719), 600, wrapFlag);
                    uiSprites[1].drawWrappedString(GLLib.graphics, getString(719), b, 400, 180, 0, -1, 3);
                    uiSprites[1].resetWrap();
                }
                uiSprites[1].setPalette(0);
                if (hoverState) {
                    uiSprites[1].drawString(GLLib.graphics, getString(88), 400, 355, 3);
                }
            }
        }
    }
}
