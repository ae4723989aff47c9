package com.solsatra.android.GAND.GloftFGT3.S800x480;

// This part of the GameEngine class covers the per-frame update of the race,
// the time of day, the level setup and the drawing of the HUD and message panels.
// Used here, declared in other parts:
//   private static String expandTokens(String s)
//   private static float distance(float f1, float f2, float f3, float f4)
//   private static int frameCount(Frame frame, int index)
//   private static int findFrameIndex(Frame frame, int i, int i1)
//   private static int findIndex(int[] values, int value)
//   private static int findCommand(short[] commands, int i, int i1)
//   private static Frame loadSprite(int i, int i1, int i2, boolean z, boolean z1)
//   private static String textWidth(Frame frame, String text, int i)
//   private static String replaceAny(String s, String[] ss, String s1)
//   private static void setDecorFrame(int i, int i1)
//   private static int getAnchorX(int i, int i1)
//   private static int getAnchorY(int i, int i1)
//   private static void setCursorPos(int cursorX, int cursorY)
//   private static int computeBob(int i, int i1)
//   private static int getSpriteIndex(int i)
//   private static int computeRatio(int i, int i1, int i2, int i3, boolean z)
//   static int getFrameOffset(Frame frame, int i, int i1, int i2)
//   private static int computeGroupOffset(int[] values, int i, int i1, int i2, int i3)
//   private static void drawFrame(int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8)
//   private static void drawFrameFlagged(int i, int i1, int i2, int i3, int i4, int i5, boolean z)
//   private static void drawBox(int i, int i1, int i2, int i3, int i4, boolean z)
//   private static void drawLabelAt(int i, int i1, String s)
//   private static int indexOfRecord(int i)
//   private static int getRecordId(int i)
//   private static int getSegmentStep(int i)
//   private static String getString(int i)
//   static final int scaleValue(int i)
//   private static boolean isDone(int i)
//   private static boolean isFlagSetB(int i)
//   private static int getScaledCost()
//   private static int lookupSecondary(int i)
//   private static int getStageIndex()
//   static final void updateMovement(int i)
//   private static String intToString(int i)
//   private static void applyRewardPurchase() throws IOException
//   private static void updateTargetSprite()
//   private static void notifyWorkers(int i)
//   private static int frameValue0(int i)
//   private static void tickTimer()
//   private static void updateParticles()
//   private static void drawTimerPanel(int i)
//   private static void initEnemyNames()
//   private static void releaseSlot(int i)
//   private static int findTierOf(int i)
//   private static void drawAmmoIcons()
//   private static int checksum()
//   private static void fill(int[] values, int i)
//   private static String format(String s, Object[] os)
//   private static void startRace()
//   private static int setSpriteText(int i, String s)
//   private static void drawTwice(int i, int i1, int i2, int i3, int i4)
//   private static void setFlagBit(int i, int i1, boolean z)
//   private static void setScene(int screen, boolean z)
//   private static void setMusic(boolean rZ)
//   private static void writeBytes(byte[] bs)
//   private static int getIntFlag(int i, boolean z)
//   private static void drawBar(int i, int i1, int i2, int i3, int i4)
//   private static void drawSegmented(int i, int i1, int i2, int i3, int i4, int i5)
//   static void playSound(int i, int i1, boolean z)
//   private static void setCaption(int i, String s)
//   private static void setActive(boolean z)
//   private static int clampValue2(int i, int i1, int i2)
//   private static void setSpriteAlpha(int i, int i1, int i2)
//   public final void onSizeChanged(int i, int i1)
public final class GameEngine extends GLLib implements GameCallback {
    private static boolean levelStarted;
    private static boolean levelPaused;
    private static String levelTitle;
    private static int pendingSelection;
    private static int itemCount;
    private static byte activeParticles;
    private static int maxParticles;
    private static short[] itemTypes;
    private static short[] itemStates;
    private static byte[] itemFlagA;
    private static byte[] itemFlagB;
    private static byte[] itemFlagC;
    private static int[] itemSlots;
    private static int[] itemFrames;
    static int screenMode;
    private static int[] frameTable2;
    private static int distanceUnit;
    private static int[] frameIndexTable;
    static int frameCounter2;
    private static Frame[] uiSprites;
    static Frame[] hudSprites;
    static int bannerY;
    static int cameraX2;
    private static int cameraAngle;
    private static int cameraRow;
    private static int cameraOffsetY;
    private static int cameraOffsetX;
    static int viewAngle;
    static int viewPitch;
    private static int bonusTimer;
    private static int bonusCooldown;
    static boolean frozen;
    private static int[] bounds;
    private static int[][][] frameData;
    static int[] frameZ;
    static int[] bounds2;
    static int trackIndex;
    static int laneWidth;
    static int trackLength;
    static int columnCount;
    static int[] trackCurve;
    static int[] rectTable;
    static int[] cellA;
    static int[] cellB;
    static int[] cellC;
    static int[] trackSpeed;
    private static int horizonBase;
    private static int layerOffsetA;
    private static int layerOffsetB;
    private static int horizonY;
    private static int layerWidthA;
    private static int layerWidthB;
    private static int layerFactorA;
    static int[] entityState;
    static int[] pathDeltaY;
    static int[] pathSpeedX;
    static int[] pathSpeedY;
    private static int[] edgePointX;
    private static int[] edgePointY;
    private static int[] edgeHeight;
    private static short[][][] objectFrameGroups;
    static int frameDelta;
    private static int layerFactorB;
    private static int skyOffset;
    private static int collectedB;
    private static int cloudTick;
    static int skyWidth;
    private static int skyFactor;
    static Entity player;
    static Entity[] enemies;
    private static int elapsedMinutes;
    private static int hudMode;
    private static boolean firstFrame;
    private static boolean gridReady;
    private static short[][] keyMap;
    private static int introStep;
    private static String pendingText2;
    private static int messageWidth;
    private static int messageSpeed;
    private static int messageOffset;
    private static int messageLimit;
    private static int scoreState;
    private static int stateTimer;
    private static short[][] activeEffects;
    private static byte[] active;
    static int selectedTab;
    private static short[] levelTable;
    private static int languageIndex;
    static int steerOffset;
    private static int[] levelData;
    private static int selectedRecord;
    private static int stageIndex2;
    private static int blinkPeriod;
    private static int blinkCounter;
    private static boolean blinkInverted;
    private static boolean isFirstLevel;
    private static int scratchValue;
    private static short[] tabFrames;
    static short[] menuIcons;
    private static boolean timeDirty;
    private static boolean hintsEnabled;
    private static int nextState;
    private static int displayCount;
    private static int[] currentPath;
    static int scrollShiftX;
    private static int hudCenterY;
    private static boolean hasHint;
    public static int hintX;
    private static int[][] stageInfo;
    private static int barMaxWidth;
    private static int barMaxHeight;
    private static int barMaxDepth;
    public static boolean hudActive;
    public static boolean nightLocked;
    private static boolean altPass;
    private static int focusIndex3;
    private static int cursorPos;
    private static int cursorX4;
    private static int camX;
    private static int camY2;
    private static int camZ;
    static int screenId;
    private static int[] barWidths;
    private static int[] barScratch;
    private static int bonusPoints;
    private static int pendingAction;
    static boolean showBonus;
    static int enemyCount;
    private static int fpCount;
    private static int eventInterval;
    private static int bonusInterval;
    private static int pathIndex;
    private static boolean hardFlag;
    private static int phase2;
    private static int delay;
    static int difficulty;
    private static int busy;
    private static int pickupDuration;
    private static boolean messageScrolling;
    private static boolean hasRecord;
    public static short[][][] layoutTable;

    private static void updateDaylight() {
        switch (screenMode) {
            case 1:
            case 2:
            case 5:
            case 6:
                hudActive = false;
                break;
            default:
                // daytime runs from minute 360 to minute 1260
                if (!nightLocked && elapsedMinutes >= 360 && elapsedMinutes <= 1260) {
                    hudActive = true;
                    break;
                }
                hudActive = false;
                break;
        }
    }

    static void checkWaypoint(int position) {
        if (difficulty == 5) {
            int racingCount = 0;
            for (int k = 0; k < enemies.length; k++) {
                if (enemies[k].racing) {
                    racingCount++;
                }
            }
            // With N cars racing, this fires when position is N-2 and removes the car whose
            // raceIndex is N-1. Example: 6 racing, position 4 removes raceIndex 5. At most one car
            // is removed per call.
            if (position == racingCount - 2) {
                busy = 1;
                short[] winScript = {1, 2160};
                short[] loseScript = {1, 2161};
                int lastPlace = racingCount - 1;
                int k = 0;
                // eliminate the car in last place
                while (k < enemies.length) {
                    if (enemies[k].raceIndex != lastPlace || !enemies[k].racing) {
                        k++;
                        continue;
                    }
                    // The player in last place ends the race with the lose script and returns at
                    // once. The count is left unchanged.
                    if (enemies[k] == player) {
                        phase2 = 4;
                        setCommands(loseScript);
                        startRace();
                        return;
                    }
                    enemies[k].racing = false;
                    Object[] args = {new Integer(lastPlace)};
                    showMessage(format(getString(2162), args), false);
                    racingCount--;
                    break;
                }
                // Runs when only one car remains racing after the removal.
                if (racingCount == 1) {
                    Entity.respawnTimer = 0;
                    phase2 = 3;
                    fpCount = 0;
                    setCommands(winScript);
                    delay = 0;
                }
                return;
            }
        }
    }

    private static void updateScrollPosition() {
        int idx;
        if (hudActive) {
            computeBob(elapsedMinutes - 360, 900);
            // Day maps minutes 360..1260 onto 167..367. Night counts minutes since 1260, wrapping
            // at 1440, and maps them onto 67..266. Example: minute 810 gives 450*200/900+167 =
            // 267.
            idx = (elapsedMinutes - 360) * 200 / 900 + 167;
        } else {
            computeBob((elapsedMinutes + 1440 - 1260) % 1440, 541);
            idx = (elapsedMinutes + 1440 - 1260) % 1440 * 200 / 541 + 67;
        }
        hudCenterY = 70;
        // Java % keeps the sign, so the loop brings hintX into 0..1239 after collectedB is added.
        hintX = (idx + collectedB) % 1240;
        while (hintX < 0) {
            hintX += 1240;
        }
        hasHint = true;

        // Beyond 820, past the 800-wide screen plus a 20-pixel margin, the shift halves toward 0
        // each frame. Otherwise it is the offset from the screen centre at 400.
        if (hintX < -20 || hintX > 820) {
            scrollShiftX >>= 1;
            hasHint = false;
        } else {
            scrollShiftX = hintX - 400;
        }
    }

    private static void drawInfoPanel(int textId) {
        // Cleared so drawMessage draws nothing until new text is set.
        pendingText2 = null;
        String str = getString(textId);
        String costText;
        // A zero cost shows "-". Otherwise the number gets suffix string 66 or 68, chosen by
        // hardFlag.
        if (getScaledCost() != 0) {
            String prefix = GLLib.formatNumber(getScaledCost(), languageIndex) + " ";
            costText = hardFlag ? prefix + getString(66) : prefix + getString(68);
        } else {
            costText = "-";
        }
        setCaption(0, costText);
        // levelData holds 14 values per stage; value 2 is the id checked here. The tier is shown
        // only when both flags hold for it.
        final int id2 = levelData[stageIndex2 * 14 + 2];
        setCaption(1, isDone(id2) && isFlagSetB(id2) ? String.valueOf(findTierOf(id2)) : "-");

        // text wider than the screen scrolls
        final int textWidth = setSpriteText(layoutTable[24][51][7] >> 4, expandTokens(str));
        // 800 is the screen width. hasRecord records whether drawBar was started for this text.
        if (textWidth > 800) {
            drawBar(textId, 0, 8192, 60, 70);
            hasRecord = true;
        } else hasRecord = false;
    }

    private static void updateFrame() {
        if (!frozen) {
            frameCounter2++;
        }
        // The reference position is 10 rows behind the player, or 3 behind cameraRow on screen 39.
        // A single add of trackLength wraps it, so the offset must stay below trackLength.
        int pos = player.trackPos - 10;
        if (screenId == 39) {
            pos = cameraRow - 3;
        }
        if (pos < 0) {
            pos += trackLength;
        }
        for (int slot = 0; slot < 16; slot++) {
            if (activeEffects[slot][0] != 0) {
                short[] effect = activeEffects[slot];
                // Slot layout: [0] nonzero marks it in use, [1] item id, [2] track position where
                // it ends, [5] frame index, [6] time spent in that frame. The slot is released
                // once the reference position reaches [2].
                if (pos >= effect[2]) {
                    releaseSlot(slot);
                } else {
                    final short itemId = effect[1];
                    final short frameId = effect[5];
                    short frameTime = effect[6];
                    final int groupId = cellA[itemId] & 0xffff;
                    final short[][] frames = objectFrameGroups[groupId];
                    final short[] frameDef = frames[frameId];
                    final int maxFrame = frames.length;
                    switch (frameDef[0]) {
                        case 0: {
                            final short moveX = frameDef[1];
                            final short moveY = frameDef[2];
                            final short duration = frameDef[4];
                            boolean frameChanged = false;
                            if (frameTime > duration) {
                                frameTime = duration;
                                effect[6] = frameTime;
                                frameChanged = true;
                            }
                            // Each tick adds moveX*frameTime/duration, not the change since the
                            // last tick. With moveX 40, duration 100 and time 50, the cell moves
                            // 20 this tick. frameDef[4] is the divisor, so a type-0 frame needs a
                            // nonzero duration.
                            cellB[itemId] += (short) (moveX * frameTime / duration);
                            cellC[itemId] += (short) (frameTime * moveY / duration);
                            // Once the time passes the duration, it is clamped and the effect
                            // advances to the next frame. On the last frame the index is held and
                            // the continue skips the frameDelta step for that tick.
                            if (frameChanged) {
                                effect[5]++;
                                if (effect[5] >= maxFrame) {
                                    effect[5]--;
                                    continue;
                                }
                                effect[6] = 0;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    effect[6] += frameDelta;
                }
            }
        }
        // The row at the reference position is cleared before the aging pass, so its cells stay 0.
        // Each track row holds columnCount cells.
        int node = pos * columnCount;
        final int end = columnCount + node;
        for (; node < end; node++) {
            active[node] = 0;
        }
        // Every positive cell ages by one per frame. A byte at 127 wraps to -128 and stops aging.
        for (int k = 0; k < active.length; k++) {
            if (active[k] > 0) {
                active[k]++;
            }
        }

        notifyWorkers(frameDelta);
        // Reset before layout so the check after the second pass only sees a focus found this
        // frame.
        focusIndex3 = -1;
        layoutItems(true, cameraRow, cameraX2, -cameraOffsetX, -cameraOffsetY, -bannerY);
        if (altPass) {
            layoutItems(false, cursorPos, cursorX4, camX, camY2, camZ);
            if (focusIndex3 != -1) {
                // The second point set sits 11 entries after the first. The focused point is
                // copied across, then the path is rebuilt down to index 11.
                final int from = focusIndex3 + 1;
                final int to = focusIndex3 + 1 + 11;
                edgePointX[to] = edgePointX[from];
                edgePointY[to] = edgePointY[from];
                edgeHeight[to] = edgeHeight[from];
                int pointX = frameZ[from];
                int pointY = bounds2[from];
                int pointZ = entityState[from];
                final int angle = cameraAngle;
                // rebuild the path backwards from the focused point
                for (int k = focusIndex3 + 11; k >= 11; k--) {
                    final int previousX = pointX - laneWidth;
                    final int stepX = -scaleValue(trackSpeed[k]);
                    final int stepY = GLLib.trigValue(angle);
                    final int stepZ = scaleValue(angle);
                    pointX -= clampValue2(stepX, 12, 10);
                    final int newY = pointY - clampValue2(stepY, 12, 10);
                    final int newZ = pointZ - clampValue2(stepZ, 12, 10);
                    drawFrame(k, newY, stepY, pointX - laneWidth, newY, newZ, previousX, pointY, pointZ);
                    frameZ[k] = pointX;
                    bounds2[k] = newY;
                    entityState[k] = newZ;
                    pathDeltaY[k] = stepX;
                    pathSpeedX[k] = stepY;
                    pathSpeedY[k] = stepZ;
                    pointZ = newZ;
                    pointY = newY;
                }
            }
        }

        // Must run before updateScrollPosition, which reads the collectedB computed here.
        updateCameraOffsets();

        for (int k = 0; k < enemyCount; k++) {
            enemies[k].onScreen = false;
        }
        for (int k = 0; k < enemies.length; k++) {
            // The first pass skips every enemy on screen 39, all of them on screen 31 unless
            // difficulty is 0, and enemy 5 on screen 32. The alternate pass queues every enemy.
            if ((screenId != 31 || difficulty == 0) && screenId != 39 && (k != 5 || screenId != 32)) {
                queueActor(enemies[k], true);
            }
            if (altPass) {
                queueActor(enemies[k], false);
            }
        }

        updateScrollPosition();

        final int timeOfDay = hudMode;
        // timeDirty is always true at this point. While firstFrame holds, tickTimer runs every
        // frame; gridReady only adds a one-time pendingAction reset.
        timeDirty = true;
        // fade values for each time of day; they are computed but not used
        switch (timeOfDay) {
            case 0: {
                int alpha = (elapsedMinutes - 361) * 255 / 60;
                break;
            }
            case 1:
                if (elapsedMinutes >= 1020) {
                    int alpha = (elapsedMinutes - 1020) * 3 * 255 / 840;
                }
                break;
            case 2: {
                int alpha = (elapsedMinutes - 1261) * 255 / 179;
                break;
            }
            case 3: {
                int alpha = (elapsedMinutes <= 1440 && elapsedMinutes > 180 ? (elapsedMinutes - 180 << 1) + 0 : 0) * 255 / 361;
                break;
            }
            default:
                break;
        }

        if (screenMode == 2) {
            if (!frozen) {
                // The speed tier is clamped to 0..6 and picks a 14-wide row of frameIndexTable.
                // With distanceUnit 50 and speed 180 the tier is 3, so column c reads entry c+42.
                int speedTier = Math.min(player.speed / distanceUnit, 6);
                if (speedTier < 0) {
                    speedTier = 0;
                }
                for (int k = 0; k < itemCount; k++) {
                    final int column = k % 14;
                    if (itemFrames[k] == frameTable2[itemSlots[k]]) {
                        itemFrames[k] = 0;
                        itemSlots[k] = frameIndexTable[column + speedTier * 14];
                    }
                    itemFrames[k]++;
                }
                // At 70% speed, decay is 3: each particle loses 4 life per frame and there are 15
                // spawn tries. A negative itemFlagA marks a free particle, and new ones start at
                // 17.
                final int speedPercent = player.speed * 100 / player.maxSpeed;
                final int decay = speedPercent / 20;
                int spawnCount = Math.max(decay * 5, 1);
                for (int k = 0; k < maxParticles; k++) {
                    itemFlagA[k] -= decay + 1;
                    if (itemFlagA[k] < 0) {
                        activeParticles--;
                    }
                }
                for (; spawnCount > 0; spawnCount--) {
                    final int particle = GLLib.random(0, maxParticles);
                    if (itemFlagA[particle] < 0 && activeParticles < maxParticles) {
                        itemFlagA[particle] = 17;
                        itemTypes[particle] = (short) GLLib.random(0, 800);
                        itemStates[particle] = (short) GLLib.random(0, 480);
                        if (speedPercent < 15) {
                            itemFlagB[particle] = (byte) GLLib.random(0, 2);
                            itemFlagC[particle] = 0;
                        } else {
                            // At 15% speed and above, particles in the band y 120..360 get 1 in
                            // the middle x 266..534 and 3 elsewhere. Outside the band they get 2.
                            if (itemStates[particle] >= 120 && itemStates[particle] <= 360) {
                                if (itemTypes[particle] >= 266 && itemTypes[particle] <= 534) {
                                    itemFlagB[particle] = 1;
                                } else {
                                    itemFlagB[particle] = 3;
                                }
                            } else {
                                itemFlagB[particle] = 2;
                            }
                            itemFlagC[particle] = 0;
                            // Quadrants around x 400, y 213 give 3 top-left, 2 top-right and 1
                            // bottom-left. Bottom-right and points exactly on either line keep 0.
                            if (itemTypes[particle] < 400 && itemStates[particle] < 213) {
                                itemFlagC[particle] = 3;
                            } else if (itemTypes[particle] > 400 && itemStates[particle] < 213) {
                                itemFlagC[particle] = 2;
                            } else if (itemTypes[particle] < 400 && itemStates[particle] > 213) {
                                itemFlagC[particle] = 1;
                            }
                        }
                        activeParticles++;
                    }
                }
            }
            final int ran = GLLib.random(0, 300);
            if (bonusTimer == 0 && ran == 300) {
                // bonusTimer of 0 means idle. Once it drops below 0, the cooldown starts. When
                // both are negative they return to 0, so a new event can start.
                bonusTimer = eventInterval * GLLib.random(2, 4);
            } else if (bonusTimer > 0 && (bonusTimer -= frameDelta) < 0) {
                bonusCooldown = bonusInterval;
                // These results are discarded, but each call still advances the random generator.
                GLLib.random(0, 800);
                GLLib.random(0, 96);
                GLLib.random(0, 100);
            }
            bonusCooldown -= frameDelta;
            if (bonusTimer < 0 && bonusCooldown < 0) {
                bonusTimer = 0;
                bonusCooldown = 0;
            }
        }

        updateParticles();

        if (firstFrame) {
            if (gridReady) {
                pendingAction = -1;
                tickTimer();
                gridReady = false;
            } else if (timeDirty) {
                tickTimer();
            }
        }
    }

    private static void drawMessage(final int y) {
        uiSprites[1].prepare();
        final int screenWidth = GLLib.screenWidth;
        if (pendingText2 != null) {
            // Text wider than messageLimit is drawn at the fixed-point messageOffset. The sign of
            // messageSpeed flips when the right edge comes inside the screen or the left edge
            // moves past 0. Narrower text is drawn at x 0.
            if (messageWidth > messageLimit) {
                drawText(1, pendingText2, GLLib.fixedToInt(messageOffset), y, 6);
                final int right = GLLib.fixedToInt(messageOffset) + messageWidth;
                final int left = GLLib.fixedToInt(messageOffset);
                // reverse the scroll direction at either edge
                if (right < screenWidth || left > 0) {
                    messageScrolling = false;
                    messageSpeed = -messageSpeed;
                }
                // 160 is loaded only while the counter is negative, so a running countdown is not
                // restarted.
                if (!messageScrolling && pickupDuration < 0) {
                    pickupDuration = 160;
                }
            } else {
                drawText(1, pendingText2, 0, y, 6);
            }
        }
    }

    private static void updateCameraOffsets() {
        final int angle = viewAngle + (trackCurve[player.trackPos] * player.trackOffset >> 10) - (steerOffset << 1);
        // Both layer offsets end in (-width, 0], so tiling starts at or left of the screen edge.
        // Example: width 300 and a product of 450 give 150, then -150.
        if ((layerOffsetA = GLLib.fixedToInt(GLLib.intToFixed(angle) * layerFactorA) % layerWidthA) > 0) {
            layerOffsetA -= layerWidthA;
        }
        if ((layerOffsetB = GLLib.fixedToInt(GLLib.intToFixed(angle) * layerFactorB) % layerWidthB) > 0) {
            layerOffsetB -= layerWidthB;
        }
        horizonY = (GLLib.intToFixed(viewPitch) >> 2 >> 4) + horizonBase;
        // The sky offset is wrapped into [-skyWidth/2, 0] and collectedB into [-1240, 0]. skyWidth
        // must be at least 2, or the loops never end.
        collectedB = skyOffset = GLLib.fixedToInt(GLLib.fixedMul(angle << 1, skyFactor));
        if (skyOffset > 0) {
            while (skyOffset > 0) {
                skyOffset -= skyWidth / 2;
            }
        } else if (skyOffset < -skyWidth / 2) {
            while (skyOffset < -skyWidth / 2) {
                skyOffset += skyWidth / 2;
            }
        }
        if (collectedB > 0) {
            while (collectedB > 0) {
                collectedB -= 1240;
            }
        } else if (collectedB < -1240) {
            while (collectedB < -1240) {
                collectedB += 1240;
            }
        }
        // The cloud position advances once every 5 frames of frameCounter2.
        if (frameCounter2 % 5 == 0) {
            cloudTick++;
        }
        if (cloudTick == 0) {
            cloudTick = 0;
        }
        int skyPosition = skyOffset;
        int cloudPosition = cloudTick;
    }

    private static void setState2(int state) {
        switch (state) {
            // States 0 and 3 reload the timer to 500 before the state is stored.
            case 0:
            case 3:
                stateTimer = 500;
                break;
            default:
                break;
        }
        scoreState = state;
    }

    static int findBoundsByFirst(int value) {
        // bounds holds records of 4 ints. The return value is the start of the first record with a
        // match, or -1, and it feeds getBoundsX and the related getters.
        for (int j = 0; j < bounds.length; j += 4) {
            if (bounds[j] == value || bounds[j + 1] == value) {
                return j;
            }
        }
        return -1;
    }

    private static boolean isBlinkVisible() {
        boolean visible = true;
        if (blinkInverted) {
            // Inverted mode stays hidden until the counter passes the period. Normal mode hides at
            // counter 0 or below and toggles every blinkPeriod ticks. With period 4, counts 1-3
            // are visible and 4-7 hidden. blinkPeriod must be nonzero.
            if (blinkCounter <= blinkPeriod) {
                visible = false;
            }
        } else if (blinkCounter > 0) {
            if (blinkCounter / blinkPeriod % 2 != 0) {
                visible = false;
            }
        } else {
            visible = false;
        }
        return visible;
    }

    private static int findBoundsBySecond(int value) {
        for (int j = 0; j < bounds.length; j += 4) {
            if (bounds[j + 2] == value || bounds[j + 3] == value) {
                return j;
            }
        }
        return -1;
    }

    private static void refreshTimeOfDay() {
        // The full time-of-day recompute happens once per firstFrame. Clearing it also stops the
        // tickTimer calls in updateFrame.
        if (firstFrame) {
            updateTimeOfDay();
            firstFrame = false;
        }
        updateDaylight();
    }

    /**
     * Each mode ramps from 0 to about 250 across its own range. For example, minute 420 in mode 0
     * gives 59*255/60 = 250. An unknown mode returns -1.
     */
    private static int getTimeOfDayAlpha() {
        int alpha;
        switch (hudMode) {
            case 0:
                alpha = (elapsedMinutes - 361) * 255 / 60;
                break;
            case 1:
                alpha = (elapsedMinutes - 421) * 255 / 840;
                break;
            case 2:
                alpha = (elapsedMinutes - 1261) * 255 / 179;
                break;
            case 3:
                alpha = (elapsedMinutes > 1440 ? elapsedMinutes - 1440 : elapsedMinutes + 0) * 255 / 361;
                break;
            default:
                alpha = -1;
                break;
        }
        return alpha;
    }

    static int getRectX(int index) {
        return rectTable[index];
    }

    public static int getTimeOfDay() {
        return hudMode;
    }

    static int getRectEndX(int index) {
        return rectTable[index + 2];
    }

    static int getRectEndY(int index) {
        return rectTable[index + 3];
    }

    private static void updateTimeOfDay() {
        // Minutes 361-420 give mode 0, 421-1260 mode 1, 1261-1439 mode 2, and anything from 360
        // down or from 1440 up gives mode 3.
        if (elapsedMinutes > 360 && elapsedMinutes < 1440) {
            if (elapsedMinutes >= 361 && elapsedMinutes <= 420) {
                hudMode = 0;
            } else if (elapsedMinutes >= 421 && elapsedMinutes <= 1260) {
                hudMode = 1;
            } else if (elapsedMinutes >= 1261 && elapsedMinutes <= 1439) {
                hudMode = 2;
            } else {
                Debug.log("Error in GetCurrentTimeOfTheDay!");
                Debug.log("s_currentMinute=" + elapsedMinutes);
                Debug.flush();
            }
        } else {
            hudMode = 3;
        }
    }

    static int getBoundsX(int index) {
        return bounds[index];
    }

    private static void initLevel() {
        // Redraws until a flagged candidate in 0..56 is found, so at least one must be flagged or
        // this never returns. The reseed comes after, so the pick uses the earlier seed.
        if (!isFlagSetB(getRecordId(selectedRecord))) {
            int candidate;
            do {
                candidate = GLLib.random(0, 57);
            } while (!isFlagSetB(candidate));
            selectedRecord = indexOfRecord(candidate);
        }
        GLLib.setRandomSeed(System.currentTimeMillis());
        trackIndex = GLLib.random(0, 19);
        int selection = pendingSelection;
        // Set to -1 before setupLevel, so isFirstLevel ends false on this path.
        difficulty = -1;
        pathIndex = 0;
        introStep = 0;
        setupLevel();
    }

    static int getBoundsY(int index) {
        return bounds[index + 1];
    }

    private static void startLevelScript() {
        // Difficulty 11 with hints on uses a fixed script for tracks 1, 3, 7 and 8. With no keyMap
        // match, no script is set.
        if (hintsEnabled && difficulty == 11) {
            int script = -1;
            switch (trackIndex) {
                case 1:
                    script = 2158;
                    break;
                case 3:
                    script = 2156;
                    break;
                case 7:
                    script = 2157;
                    break;
                case 8:
                    script = 2155;
                    break;
                default:
                    break;
            }
            if (script >= 0) {
                setCommands(new short[]{1, (short) script});
                return;
            }
        }
        // entries come in pairs: a header row, then the script to run
        for (int k = 0; k < keyMap.length; k += 2) {
            if (keyMap[k][0] == difficulty) {
                setCommands(keyMap[k + 1]);
                break;
            }
        }
    }

    static int getBoundsEndX(int index) {
        return bounds[index + 2];
    }

    private static void setupLevel() {
        levelTitle = getString(104);
        Entity.needsReset = true;
        levelStarted = true;
        // levelTable holds 6 values per track, and value 2 is the starting minute. updateTimeOfDay
        // has to follow so hudMode matches it.
        elapsedMinutes = levelTable[trackIndex * 6 + 2];
        updateTimeOfDay();
        currentPath = frameData[trackIndex][pathIndex];
        nextState = 33;
        setCursorPos(2, 31);
        setScene(9, true);
        levelPaused = false;
        isFirstLevel = false;
        if (difficulty == 0) {
            isFirstLevel = true;
        }
    }

    static int getSpanX(int index) {
        // Inclusive span: equal ends give 1.
        return bounds[index] - rectTable[index + 2] + 1;
    }

    static void updateMenuTabs() {
        short[][] tabs = layoutTable[13];
        for (int k = 0; k < menuIcons.length; k++) {
            tabs[k + 4][7] = tabFrames[k];
            // The selected tab gets the next frame id. Rows 20 and 21 are set after the selection,
            // so they keep 66 even when selected.
            if (k == selectedTab) {
                tabs[k + 4][7]++;
                tabs[k + 13][7] = 64;
            }
            if (k + 13 == 20 || k + 13 == 21) {
                tabs[k + 13][7] = 66;
            }
        }
        boolean secondaryMode = DeviceInfo.isSecondaryMode();
        if (DeviceInfo.isPrimaryMode() && !secondaryMode) {
            setSpriteAlpha(13, 10, 207);
            setSpriteAlpha(13, 20, 280);
            setSpriteAlpha(13, 22, 555);
            setSpriteAlpha(13, 11, 207);
            setSpriteAlpha(13, 21, 280);
        }
    }

    static int getSpanY(int index) {
        return bounds[index + 1] - rectTable[index + 3] + 1;
    }

    private static void drawCountPanel() {
        final int labelX = getAnchorX(15, 4);
        final int labelY = getAnchorY(15, 4);
        // A count of 10 shows string 815 instead of the number.
        if (displayCount == 10) {
            setCaption(0, getString(815));
        } else {
            setCaption(0, String.valueOf(displayCount));
        }
        setDecorFrame(1, 0);
        drawText(1, getString(712), labelX, labelY, 6);
        final int iconX = getAnchorX(15, 5);
        final int iconY = getAnchorY(15, 5);
        hudSprites[36].paintFrame(GLLib.graphics, 35, iconX - 6, iconY - 5, 0);
        setDecorFrame(1, 3);
        drawText(1, intToString(checksum()), iconX + 20, iconY + 7, 6);
    }

    private static int computeZoom(int value) {
        // With 4096 as 1.0, the ratio is value/135 clamped to 0..1, then scaled by 194 and offset
        // by 61. Values at or below 0 give 61, and 135 or more gives 255.
        final int ratio = GLLib.fixedDiv(value << 12, 552960);
        int clamped = 4096;
        if (ratio < 0) {
            clamped = 0;
        } else if (ratio <= 4096) {
            clamped = ratio;
        }
        return GLLib.fixedToInt(GLLib.fixedMul(clamped, 794624)) + 61;
    }

    private static void drawMoneyPanel() {
        final int anchorX = getAnchorX(24, 58);
        final int anchorY = getAnchorY(24, 58);
        // shift left to make room for the bonus when it is shown
        int shift = (hudSprites[35].getFrameWidth(32) + 6 + setSpriteText(1, intToString(bonusPoints))) / 2;
        if (!showBonus) {
            shift = 0;
        }
        hudSprites[36].paintFrame(GLLib.graphics, 35, anchorX - 16 - shift, anchorY - 3, 0);
        setDecorFrame(1, 3);
        drawText(1, intToString(checksum()), anchorX + 20 - shift, anchorY + 9, 6);
        if (showBonus) {
            hudSprites[35].paintFrame(GLLib.graphics, 32, anchorX - 9 + shift + 15, anchorY - 1 - 2, 0);
            drawText(1, intToString(bonusPoints), anchorX + 16 + shift + 15 + 23, anchorY + 1 + 8, 6);
        }
    }

    private static void updateBarWidths() {
        fill(barScratch, 0);
        // Each bar is scaled to 160 pixels of its maximum, and stage index 0 shows a half bar.
        // With a maximum of 10, index 4 gives 64. The maxima must be nonzero.
        barWidths[0] = (getStageIndex() == 0 ? barMaxWidth / 2 : getStageIndex()) * 160 / barMaxWidth;
        barWidths[1] = stageInfo[stageIndex2][5] * 160 / barMaxHeight;
        barWidths[2] = getSegmentStep(stageIndex2) * 160 / barMaxDepth;
    }
}
