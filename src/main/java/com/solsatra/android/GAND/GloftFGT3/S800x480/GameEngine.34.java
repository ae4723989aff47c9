package com.solsatra.android.GAND.GloftFGT3.S800x480;

import a.a.b.r;
import java.io.IOException;

public final class GameEngine extends GLLib implements GameCallback {

    private static StringBuffer textBuffer;
    private static String currentTitle;
    private static int maxParticles;
    private static short[] itemTypes;
    private static short[] itemStates;
    private static byte[] itemFlagA;
    private static byte[] itemFlagB;
    private static byte[] itemFlagC;
    private static int[] particleX;
    private static int[] particleY;
    private static int[] particleAccelY;
    private static int[] particleAccelX;
    private static int[] particleLife;
    static int screenMode;
    static int frameCounter2;
    private static String langSuffix;
    private static Frame[] uiSprites;
    static Frame[] sprites;
    static Frame[] spritesC;
    private static int[] actorCounts;
    static int cellCount;
    static int[] codes;
    static int[] bounds2;
    static int[] entityState;
    static int[] roadIds;
    private static int[] levelIds;
    static int currentLevel;
    private static int[] frameRates;
    private static r[] mapImages;
    private static int fogDepth;
    private static r[][] frameImages;
    static int[] trackSpeed;
    private static int activeScreen;
    static int activeSub;
    private static int optionX;
    private static int optionY;
    private static int bobBase;
    private static int panelWidth;
    private static int panelHeight;
    private static int scrollFactorX;
    static int[] frameZ;
    static int[] pathDeltaY;
    static int[] pathSpeedX;
    static int[] pathSpeedY;
    private static int[] mapGridC;
    private static int[] clipBottom;
    private static int[] clipLeft;
    private static int[] clipRight;
    private static short[] counts;
    private static Kart[][] lists;
    private static int[] absDepth;
    private static int[] leftEdgeX;
    private static int[] normalOffset;
    private static int[] edgePointX;
    private static int[] edgePointY;
    private static int[] edgeHeight;
    private static boolean paused;
    private static boolean[] spriteLoadFlags;
    private static boolean[] dirtyFlags;
    static r tmpImage;
    static Frame currentMap;
    private static int scrollFactorY;
    private static int cameraOffset2;
    static int screenWidth;
    private static int scaledWidth;
    private static int[] bonusCounts;
    private static int[][] hudRows;
    static Kart player;
    static Kart[] enemies;
    private static Kart[] actorSnapshot;
    private static int bodySprite;
    static int hudIconB2;
    private static int hudIconC;
    private static int healthSprite;
    static int frameIndex3;
    private static int hudMode;
    private static int scrollX;
    private static int camY;
    private static boolean exitRequested;
    private static boolean textPending;
    private static boolean locked;
    private static int progress;
    private static short[] levelTable;
    private static int loadStep;
    private static int loadIndex2;
    private static int[] levelData;
    private static int lastSelected;
    private static int[] slotStates;
    static int prevScreen;
    private static boolean allowUpper;
    private static boolean soundOn;
    private static boolean hasSave2;
    static int itemIndex;
    static int[][] itemPrices;
    private static boolean freezeInput;
    private static int hudCenterY;
    private static boolean hasHint;
    public static int hintX;
    private static int[][] stageInfo;
    private static SoundPlayer hud2;
    public static boolean hudActive;
    private static boolean altPass;
    private static boolean altPhase;
    private static boolean dragging2;
    static int screenId;
    private static int[][] sceneTable;
    private static int pageIndex3;
    private static int[] randomTable;
    private static int[] measure;
    public static r[] menuSprites;
    private static long lastTime;
    private static boolean autoAdvance;
    static int enemyCount;
    private static String[] labels;
    public static short[][][] layoutTable;

    static void playSound(int channel, int soundId, boolean loop) {
        // Sound 2 is dropped on screen 38 unless input is frozen, and also when screen 37 is
        // entered from screen 38.
        if ((!freezeInput && screenId == 38 && soundId == 2) || (prevScreen == 38 && soundId == 2 && screenId == 37)) {
            return;
        }

        try {
            int priority;
            switch (soundId) {
                // Each sound id maps to a priority level, and ids not listed get 10.
                case 11, 12, 15, 16, 20, 21, 22:
                    priority = 3;
                    break;
                case 10, 13, 14, 18, 19, 23, 24, 25, 26:
                    priority = 2;
                    break;
                case 0, 1, 2, 3, 4, 5, 6, 7, 8, 9:
                    priority = 1;
                    break;
                case 17, 27:
                    priority = 4;
                    break;
                default:
                    priority = 10;
                    break;
            }

            if (soundOn && channel == 0) {
                // Nothing is queued when tryStore reports true and the same track id is already on
                // channel 0. When tryStore is true but the track differs, store runs first and
                // then the new track is queued.
                if (!tryStore(channel) || soundId != SoundPlayer.getTrackId(channel)) {
                    if (tryStore(channel) && soundId != SoundPlayer.getTrackId(channel)) {
                        store(channel);
                    }
                    // Passes 0 for a looping sound and 1 otherwise.
                    SoundPlayer.queuePlay(channel, soundId, loop ? 0 : 1, 100, priority);
                }
            } else if (allowUpper && channel > 0) {
                // Sounds 13 and 14 first call store on both upper slots.
                if (soundId == 13 || soundId == 14) {
                    for (int slot = 1; slot < 3; slot++) {
                        store(slot);
                    }
                }
                // For any sound except 13, a slot already holding the same track stops the search.
                // That slot is queued again only when it is not playing and its state is 300, so
                // no second copy starts. An exception while checking a slot moves on to the next
                // slot.
                if (soundId != 13) {
                    for (int slot = 1; slot < 3; slot++) {
                        if (SoundPlayer.getTrackId(slot) != soundId) {
                            continue;
                        }
                        try {
                            if (!SoundPlayer.isPlaying(slot) && SoundPlayer.getState2(slot) == 300) {
                                SoundPlayer.queuePlay(slot, soundId, loop ? 0 : 1, 100, priority);
                            }
                        } catch (Exception exception) {
                            continue;
                        }
                        return;
                    }
                }

                // The requested channel is preferred. The other upper channel is used only when
                // tryStore is true for the requested one and false for the other; when both are
                // true, the requested channel is used. Channels above 2 queue nothing.
                if (channel == 1) {
                    if (!tryStore(1)) {
                        SoundPlayer.queuePlay(channel, soundId, loop ? 0 : 1, 100, priority);
                    } else if (!tryStore(2)) {
                        SoundPlayer.queuePlay(2, soundId, loop ? 0 : 1, 100, priority);
                    } else {
                        SoundPlayer.queuePlay(channel, soundId, loop ? 0 : 1, 100, priority);
                    }
                } else if (channel == 2) {
                    if (!tryStore(2)) {
                        SoundPlayer.queuePlay(channel, soundId, loop ? 0 : 1, 100, priority);
                    } else if (!tryStore(1)) {
                        SoundPlayer.queuePlay(1, soundId, loop ? 0 : 1, 100, priority);
                    } else {
                        SoundPlayer.queuePlay(channel, soundId, loop ? 0 : 1, 100, priority);
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    private static void setCaption(int index, String text) {
        labels[index] = text;
        // textPending marks that a caption changed since the text was last laid out.
        textPending = true;
    }

    private static void setActive(boolean active) {
        // Both branches remap the same five keys and differ only in the target values, so the two
        // lists must stay in step.
        if (active) {
            GLLib.remapKey(false, 50, 1);
            GLLib.remapKey(false, 52, 3);
            GLLib.remapKey(false, 54, 4);
            GLLib.remapKey(false, 56, 2);
            GLLib.remapKey(false, 53, 5);
        } else {
            GLLib.remapKey(false, 50, 8);
            GLLib.remapKey(false, 52, 10);
            GLLib.remapKey(false, 54, 12);
            GLLib.remapKey(false, 56, 14);
            GLLib.remapKey(false, 53, 11);
        }
    }

    private static String getItemText(int row, int col, boolean flag) {
        String text = getLabelFlagged(itemPrices[row][col], flag);
        // Only the last row, when not flagged, gets a second line with 50000 times the frame
        // count; 3 frames gives 150000.
        if (row == itemPrices.length - 1 && !flag) {
            int amount = 50000 * getAnimationFrameCount(col);
            pageIndex3 = 0;
            text = text + "\n";
            buildLabel(amount, pageIndex3, " ");
            text = text + textBuffer;
        }
        return text;
    }

    private static String getLabelFlagged(int id, boolean flag) {
        int textId = id;
        switch (id) {
            // Ids 30, 70, 1500000 and 4000000 all share text 765. Any other id is used directly as
            // the text id.
            case 30, 70, 1500000, 4000000 -> textId = 765;
        }
        // Flagging adds 11 (765 becomes 776), except that 1500000 and 4000000 go to 778. Id 784
        // instead fills caption 0 and uses text 777; this test uses the original id.
        if (flag) {
            textId += 11;
            if (id == 1500000 || id == 4000000) {
                textId = 778;
            }
            if (id == 784) {
                buildLabel(50000 * getAnimationFrameCount(itemIndex), 0, " ");
                setCaption(0, textBuffer.toString());
                textId = 777;
            }
        }
        return getString(textId);
    }

    private static void drawActor(int index, int x, int y, int width, int height) {
        // Sprites that are not loaded are skipped without drawing.
        if (sprites[index] != null) {
            sprites[index].paintFrame(GLLib.graphicsContext, x, y, width, height);
        }
    }

    static void drawGrid(int frame, int x, int y, int width, int height, int scale) {
        drawFrameFlagged(frame, x, y, width, height, scale, false);
    }

    private static void drawEffects(a.a.b.q graphics) {
        int startX = player.speed;
        int maxSpeed = player.maxSpeed;

        for (int i = 0; i < maxParticles; i++) {
            // A negative itemFlagA marks an unused slot.
            if (itemFlagA[i] < 0) {
                continue;
            }

            int frame;
            if (itemFlagB[i] == 1) {
                frame = 0;
            } else {
                // The frame counts down as itemFlagA rises, so a value of 15 gives frame 2. Frames
                // outside the animation's range are not drawn.
                frame = 17 - itemFlagA[i];
            }

            if (frame >= 0 && frame < sprites[224].getAnimFrameCount()) {
                sprites[224].paintAnimFrame(graphics, itemFlagB[i], frame, itemTypes[i], itemStates[i], itemFlagC[i]);
            }
        }
    }

    private static void drawScene(boolean flag) {
        int startY = 3;
        int startX = bobBase;
        // startX is never below edgePointY[10].
        if (startX < edgePointY[10]) {
            startX = edgePointY[10];
        }

        int mode = hudMode;
        if (mode != 3) {
            if (mode == 2) {
                drawBackground();
            } else if (mode == 0) {
                drawBackground();
            }
        }

        // startY is 2 for screen 13 sub 3, stays 3 for screen 16 sub 2, and is 0 otherwise.
        if (activeScreen == 13 && activeSub == 3) {
            startY = 2;
        } else if (activeScreen != 16 || activeSub != 2) {
            startY = 0;
        }

        if (startY >= 0) {
            drawTwice(activeScreen, startY, optionY, startX, panelHeight);
            // When no frame rect is found, hudCenterY keeps its previous value.
            if (sprites[activeScreen].getFrameRect(startY, 0, measure, 0, -1) != null) {
                hudCenterY = sprites[activeScreen].getFrameOffsetY(startY, 0) + startX + measure[1];
            }
        }

        if (activeScreen == 16 && activeSub == 2) {
            // The second layer sits 60 pixels lower and uses optionX and panelWidth.
            drawTwice(14, 0, optionX, startX + 60, panelWidth);
        }

        if (hasHint && hudActive) {
            drawSprite(25, 0, frameCounter2, hintX, hudCenterY, 0);
        }

        GLLib.setClip(0, 0, 800, 480);

        switch (screenId) {
            // These screens draw no road rows.
            case 36, 37, 40, 41:
                break;
            default:
                for (int i = 0; i < 10; i++) {
                    drawClipped(0, 0, GLLib.canvasWidth, GLLib.canvasHeight);
                    // In the alternate pass, both phases are drawn for every layer, with !altPhase
                    // first.
                    if (altPass) {
                        renderSegment(!altPhase, i);
                        renderSegment(altPhase, i);
                        drawRoadRow(!altPhase, i);
                        drawRoadRow(altPhase, i);
                        drawColumns(!altPhase, i);
                        drawColumns(altPhase, i);
                    } else {
                        renderSegment(true, i);
                        drawRoadRow(true, i);
                        drawColumns(true, i);
                    }

                    // Each sprite group is painted one row behind its road, so karts in row i-1
                    // land on top of row i. The last group, 9, is painted after the loop.
                    if (i > 0) {
                        drawSpriteGroup(true, i - 1);
                        if (altPass) {
                            drawSpriteGroup(false, i - 1);
                        }
                    }
                }

                drawSpriteGroup(true, 9);
                if (altPass) {
                    drawSpriteGroup(false, 9);
                }

                if (screenId == 35) {
                    if (Kart.boostTimer > 0) {
                        sprites[228].setPalette(1);
                        drawSprite(228, 0, frameCounter2 + 6, 0, 0, 0);
                    } else if (dragging2) {
                        int offsetX = 1 - scrollX;
                        int offsetY = 1 - camY;
                        GLLib.drawRect(GLLib.graphicsContext, offsetX, offsetY, 798, 478, true);
                        sprites[228].setPalette(0);
                        drawSprite(228, 0, frameCounter2, 0, 0, 0);
                        drawClipped(0, 0, GLLib.canvasWidth, GLLib.canvasHeight);
                    }
                }

                drawClipped(0, 0, GLLib.canvasWidth, GLLib.canvasHeight);
                break;
        }
    }

    /**
     * Moves current toward target by |step| without overshooting, ignoring the sign of step: 10,
     * -3, 5 gives 7, and a step of 0 leaves current unchanged.
     */
    public static int approachValue(int current, int step, int target) {
        int delta = Math.abs(step);
        if (current < target) {
            current = Math.min(delta + current, target);
        } else if (current > target) {
            current = Math.max(current - delta, target);
        }
        return current;
    }

    private static short getFrameIndex(int index, boolean pairBit) {
        // When pairBit is set, frame 26 is always used.
        return pairBit ? (short) 26 : (short) readTableValue(randomTable, 2, 0, index, 1);
    }

    /**
     * Only the first two arguments are stored. Slot 3 of the current screen's row is reset to 0
     * and slot 4 to -1.
     */
    private static void setTimerState(int timeout, int extra, int ignored1, int ignored2) {
        sceneTable[screenId][1] = timeout;
        sceneTable[screenId][2] = extra;
        sceneTable[screenId][3] = 0;
        sceneTable[screenId][4] = -1;
    }

    private static void setKeyFlag(int layer, int index, boolean enabled) {
        // Slot 4 of a layout entry holds 1 when the key is enabled and 0 otherwise.
        layoutTable[layer][index][4] = (short) (enabled ? 1 : 0);
    }

    private static void runLoadStep(boolean first) throws IOException {
        exitRequested = true;

        new StringBuffer("s_loadStep ").append(loadStep).toString();
        switch (loadStep) {
            case 0:
                // The first load resets the game state; later loads only release assets.
                if (first) {
                    resetGameState(false);
                } else {
                    releaseAssets();
                }
                break;
            case 2:
                initRaceObjects();
                // cellCount and enemyCount get these defaults only when there is no save and the
                // game is not locked; otherwise their earlier values stay.
                if (!hasSave2 && !locked) {
                    cellCount = 2;
                    enemyCount = 6;
                }
                // All per-segment arrays share the length 22, and lists holds up to 10 karts per
                // segment. Keep these sizes equal.
                codes = new int[22];
                bounds2 = new int[22];
                entityState = new int[22];
                frameZ = new int[22];
                trackSpeed = new int[22];
                pathDeltaY = new int[22];
                pathSpeedX = new int[22];
                pathSpeedY = new int[22];
                mapGridC = new int[22];
                clipBottom = new int[22];
                clipLeft = new int[22];
                clipRight = new int[22];
                counts = new short[22];
                lists = new Kart[22][10];
                edgePointX = new int[22];
                edgePointY = new int[22];
                edgeHeight = new int[22];
                absDepth = new int[22];
                leftEdgeX = new int[22];
                normalOffset = new int[22];
                bonusCounts = new int[4];
                hudRows = new int[25][5];
                break;
            case 103:
                // levelTable holds 6 shorts per level. Entry 0 is passed to loadTrack, and entry 3
                // (of the remapped code) gives activeScreen in case 111.
                loadTrack(levelTable[currentLevel * 6]);
                break;
            case 104:
                initTables2();
                break;
            case 105, 106, 107, 108, 109:
                // Steps 105 to 109 pass 20, 40, 60, 80 and 100.
                loadTrackPercent((loadStep - 104) * 20);
                break;
            case 110:
                GLLib.openPack("/8");
                break;
            case 111:
                // Load race sprites according to the currently selected race
                MessageLog.trace("cGame", 25476);
                int roadCode = remapCode(currentLevel);
                activeScreen = levelTable[roadCode * 6 + 3];
                MessageLog.trace("cGame", 25482);
                // A negative activeScreen means there is no panel sprite; panelWidth then falls
                // back to twice the canvas width.
                if (activeScreen >= 0) {
                    loadSprite(activeScreen, true);
                }

                // Screen 16 also needs sprite 14, which drawScene paints as a second layer for sub
                // 2.
                if (activeScreen == 16) {
                    loadSprite(14, true);
                }

                GLLib.closePack();

                MessageLog.trace("cGame", 25499);
                fogDepth = frameRates[11];
                screenMode = frameRates[18];

                if (activeScreen >= 0) {
                    int handle;
                    if (activeScreen == 13) {
                        handle = sprites[activeScreen].getAnimFrame(3, 0);
                    } else {
                        handle = sprites[activeScreen].getAnimFrame(1, 0);
                    }
                    panelWidth = sprites[activeScreen].getFrameWidth(handle);
                    sprites[activeScreen].getFrameHeight(handle);
                    handle = sprites[activeScreen].getAnimFrame(0, 0);
                    panelHeight = sprites[activeScreen].getFrameWidth(handle);
                } else {
                    panelWidth = GLLib.canvasWidth * 2;
                }

                MessageLog.trace("cGame", 25528);
                scrollFactorX = com.a.a.a.d.a(300) / 360;
                scrollFactorY = com.a.a.a.d.a(150) / 360;
                break;
            case 112:
                cameraOffset2 = 0;
                screenWidth = GLLib.canvasWidth;
                initRoadLayout();
                initRoadSegments();
                loadSprite(25, true);
                sprites[25].getFrameWidth(0);
                sprites[25].getFrameHeight(0);
                // Shifting by 12 gives the width in 12-bit fixed point, so 800 becomes 3276800.
                scaledWidth = screenWidth << 12;
                mapImages = new r[2];

                frameImages = new r[2][122];
                loadIndex2 = 0;
                break;
            case 114:
                if (autoAdvance) {
                    shuffleSlots();
                } else {
                    resetEvent();
                }
                // Sprites 3 to 7 are marked as needed before pack "/7" is opened; case 115 then
                // reads from it.
                for (int index = 3; index <= 7; index++) {
                    setSpriteNeeded(index);
                }
                GLLib.openPack("/7");
                break;
            case 115:
                if (loadIndex2 < 29) {
                    requireRecord(loadIndex2);
                    ++loadIndex2;
                    // Loads records 0 to 28, one per call, by re-entering this case. Case 116 then
                    // closes the pack opened in case 114.
                    --loadStep;
                } else {
                    loadIndex2 = 0;
                }
                break;
            case 116:
                GLLib.closePack();
                break;
            case 117:
                GLLib.openPack("/3");
                break;
            case 120:
                GLLib.closePack();
                break;
            case 121:
                GLLib.openPack("/9");
                int roadCount = 0;
                int[] roadCandidates = new int[10];

                MessageLog.trace("cGame", 25654);
                for (int i = 0; i < roadIds.length; i++) {
                    if (roadIds[i] == -1) {
                        continue;
                    }

                    boolean previouslyLoaded = false;
                    for (int j = 0; j < roadCount; j++) {
                        if (roadCandidates[j] == roadIds[i]) {
                            previouslyLoaded = true;
                            break;
                        }
                    }

                    MessageLog.trace("cGame", 25665);
                    if (!previouslyLoaded) {
                        // The low 8 bits of a road id give the frame and the remaining upper bits
                        // give the palette, so 0x0305 loads frame 5 with palette 3. An id of -1 is
                        // skipped, and an id already in roadCandidates is built only once.
                        int frameId = roadIds[i] & 255;
                        int paletteIndex = roadIds[i] >> 8;
                        Frame frame = createSprite(frameId);
                        mapImages[roadCount] = r.bh(frame.getFrameWidth(0), frame.getFrameHeight(0));
                        a.a.b.q graphics = mapImages[roadCount].iM();
                        frame.setPalette(paletteIndex);
                        frame.paintFrame(graphics, 0, 0, 0, 0);
                        MessageLog.trace("cGame", 25674);
                        roadCandidates[roadCount] = roadIds[i];
                        ++roadCount;
                        new StringBuffer("LOAD ROAD ").append(frameId).append("  Pallete ").append(paletteIndex).toString();
                    }
                }

                MessageLog.trace("cGame", 25679);
                // levelIds is trimmed to the distinct roads found, and case 122 builds one road
                // image per call over this length.
                levelIds = new int[roadCount];
                System.arraycopy(roadCandidates, 0, levelIds, 0, roadCount);
                break;
            case 122:
                buildRoadImage(loadIndex2);
                loadIndex2++;
                if (loadIndex2 < levelIds.length) {
                    // Repeats this case for the next road until every entry of levelIds has been
                    // built.
                    loadStep--;
                } else {
                    loadIndex2 = 0;
                }
                break;
            case 123:
                loadIndex2 = 0;
                GLLib.openPack("/10");
                break;
            case 124:
                // Each sprite owns two flags: dirtyFlags[2n] marks sprite n for loading and
                // dirtyFlags[2n+1] picks the frame-table path, so sprite 5 uses entries 10 and 11.
                // Unmarked sprites are skipped here, each adding one to progress.
                for (; loadIndex2 < 118; loadIndex2++) {
                    if (!dirtyFlags[loadIndex2 << 1]) {
                        progress += 1;
                    } else {
                        break;
                    }
                }

                if (loadIndex2 >= 118) {
                    loadIndex2 = 0;
                    GLLib.closePack();
                    break;
                }

                spritesC[loadIndex2] = createSprite(loadIndex2);
                // When the odd flag is set, only the sprite's frame table is loaded and
                // actorCounts is left unchanged.
                if (dirtyFlags[((loadIndex2 << 1) + 1)]) {
                    ZoomedSprite.loadFrameTable(loadIndex2, 0, null, true);
                } else {
                    int frames = spritesC[loadIndex2].getFrameCount();
                    actorCounts[loadIndex2] = frames;

                    int targetLevel = 1;
                    // frameCache entries for these sprites sit 237 slots after their index. When
                    // one exists, its length sets the level used for every frame; otherwise level
                    // 1 is used.
                    if (ZoomedSprite.frameCache[(loadIndex2 + 237)] != null) {
                        targetLevel = ZoomedSprite.frameCache[(loadIndex2 + 237)].length;
                    }

                    for (int i = 0; i < frames; i++) {
                        ZoomedSprite.loadFrameWithLevel(loadIndex2, i, null, true, targetLevel);
                    }
                }

                // Only the zoomed frames are kept; the Frame itself is dropped once they are
                // loaded.
                spritesC[loadIndex2] = null;
                loadIndex2++;
                // Stepping loadStep back makes the same case run again with the next index, so one
                // sprite is handled per call until the scan passes 118 and closes the pack.
                loadStep--;
                break;
            case 125:
                GLLib.unloadText();
                GLLib.loadTextChunk(langSuffix, 0);
                GLLib.loadTextChunk(langSuffix, 3);

                GLLib.closePack();

                player = new Kart(0);

                GLLib.openPack("/13");
                player.colorName = currentTitle;
                player.colorName = textWidth(uiSprites[1], player.colorName, 56);
                player.trackSlot = lastSelected;
                player.colorSet = getRecordId(lastSelected);
                setupRacer(lastSelected, player);
                // levelData holds 14 ints per selectable slot. Offsets 5 to 8 hold sprite ids, and
                // offset 0 holds the string id of the effect name.
                bodySprite = levelData[lastSelected * 14 + 5];
                hudIconB2 = levelData[lastSelected * 14 + 6];
                hudIconC = levelData[lastSelected * 14 + 7];
                healthSprite = levelData[lastSelected * 14 + 8];
                frameIndex3 = slotStates[lastSelected];
                player.spriteIdA = bodySprite;
                player.spriteIdB = hudIconB2;
                player.effectSprite = healthSprite;
                player.effectType = hudIconC;
                player.effectName = getString(levelData[lastSelected * 14]);
                createOpponents();
                initOpponents();
                // The player takes the last slot of enemies, so loops over that array, such as the
                // one in case 126, also cover the player. This must run after createOpponents and
                // initOpponents.
                enemies[enemies.length - 1] = player;
                scalePrices(stageInfo[player.trackSlot][8]);
                break;
            case 126:
                markSpriteLoaded(212);

                if (hudMode == 3) {
                    markSpriteLoaded(233);
                }

                markSpriteLoaded(215);

                int effectType = player.effectType;
                setSpriteLoaded(219);

                markSpriteLoaded(bodySprite);
                markSpriteLoaded(hudIconB2);
                markSpriteLoaded(hudIconC);
                markSpriteLoaded(healthSprite);
                markSpriteLoaded(210);

                for (int index = 0; index < enemies.length; index++) {
                    setSpriteLoaded(enemies[index].spriteIdA);
                    setSpriteLoaded(enemies[index].spriteIdB);
                }
                break;
            case 127:
                setSpriteLoaded(12);
                setSpriteLoaded(223);
                markSpriteLoaded(183);
                markSpriteLoaded(231);
                markSpriteLoaded(232);
                markSpriteLoaded(229);
                setSpriteLoaded(226);
                setSpriteLoaded(228);
                setSpriteLoaded(230);
                markSpriteLoaded(221);
                setSpriteLoaded(222);
                setSpriteLoaded(227);
                int recordFlag = getRecordFlag(currentLevel);
                if (sprites[45] != null) {
                    sprites[45].clearCache();
                    sprites[45].setCacheRange(recordFlag, recordFlag);
                    sprites[45].buildCache(true);
                }

                if (sprites[43] != null) {
                    sprites[43].clearCache();
                    sprites[43].setCacheRange(10, 12);
                    sprites[43].setCacheFlags(sprites[43].getCacheFlags());
                }

                setSpriteLoaded(214);
                setSpriteLoaded(213);
                GLLib.openPack("/8");
                break;
            case 129:
                loadSprite(220, false);
                break;
            case 130:
                loadSprite(224, false);
                sprites[224].cachePalettes(0, 1);
                loadSprite(225, false);
                sprites[225].cachePalettes(0, 1);
                break;
            case 131:
                sprites[44] = loadPaletteSprite(44, 15, 255, true, true);

                MessageLog.mark("10");
                break;
            case 132:
                for (; loadIndex2 < 237; loadIndex2++) {
                    if (!spriteLoadFlags[loadIndex2]) {
                        progress++;
                    } else {
                        break;
                    }
                }

                if (loadIndex2 < 237) {
                    new StringBuffer("s_loadSubStep=").append(loadIndex2).toString();
                    loadSprite(loadIndex2, false);
                    // The flag is cleared so a repeated pass never loads the same sprite twice.
                    // Unflagged sprites are skipped above, each adding one to progress.
                    spriteLoadFlags[loadIndex2] = false;
                    ++loadIndex2;
                    // One flagged sprite is loaded per call; once all 237 have been scanned, the
                    // index is reset and the pack opened in case 127 is closed.
                    --loadStep;
                } else {
                    loadIndex2 = 0;
                    GLLib.closePack();
                }
                break;
            case 133:
                if (hudIconB2 != -1) {
                    copyFrameSet(sprites[bodySprite], sprites[hudIconB2]);
                    sprites[hudIconB2].setPalette(frameIndex3);
                }

                int adjusted = adjustOption(player.colorSet, frameIndex3);
                sprites[bodySprite].setPalette(adjusted);
                break;
            case 134:
                adjusted = adjustOption(player.colorSet, frameIndex3);
                sprites[bodySprite].setPalette(adjusted);
                break;
            case 135:
                int hudIcon = hudIconB2;
                break;
            case 136:
                copyFrameSet(sprites[bodySprite], sprites[healthSprite]);
                break;
            case 137:
                composeFrame();
                break;
            case 138:
                drawMainLayer();
                break;
            case 139:
                drawHudLayer();
                break;
            case 140:
                readPackedByte();
                break;
            case 141:
                drawPlayerRing();
                break;
            case 142:
                loadSprite(234, false);
                break;
            case 144:
                drawAmmoIcons();
                break;
            case 145:
                drawIconBar();
                break;
            case 146:
                new StringBuffer("_time = ").append(System.currentTimeMillis() - lastTime).toString();
                lastTime = System.currentTimeMillis();
                break;
            case 148:
                // Kart's shared sprite references are read from sprites that were loaded in
                // earlier steps, so this step must come after case 132.
                Kart.powerupSprites = sprites[212];
                Kart.lastSegment = 0;
                Kart.sprites = sprites[bodySprite];
                Kart.shadowSprites = sprites[healthSprite];
                Kart.flagSprites = sprites[hudIconC];
                // A hudIconB2 of -1 means there is no alternate sprite set, as in case 133.
                if (hudIconB2 != -1) {
                    Kart.altSprites = sprites[hudIconB2];
                } else {
                    Kart.altSprites = null;
                }
                Kart.trailEffect = new SoundPlayer();
                Kart.trailEffect.setSource(sprites[215]);
                // These offsets are half the width of frame 4, pulled 8 pixels inward on each
                // side. A width of 64 gives 24 and -24.
                Kart.tmpBuffer[0] = Kart.sprites.getFrameWidth(4) / 2 - 8;
                Kart.tmpBuffer[1] = (-Kart.sprites.getFrameWidth(4) / 2) + 8;
                Kart.tmpBuffer[2] = -20;
                Kart.tmpBuffer[3] = 20;
                new StringBuffer("_time = ").append(System.currentTimeMillis() - lastTime).toString();
                lastTime = System.currentTimeMillis();
                break;
            case 149:
                Kart.loadFrameTable();
                break;
            case 150:
                spawnEnemies();
                break;
            case 152:
                hud2 = new SoundPlayer();
                hud2.setSource(sprites[231]);
                break;
            case 156:
                sprites[214].cachePalettes(0, 1);
                break;
            case 157:
                currentMap = sprites[183];
                break;
            case 158:
                ZoomedSprite.resetPaletteState();
                ZoomedSprite.prepareSpriteAt(213, 0, 3);
                ZoomedSprite.prepareSpriteAt(213, 1, 3);
                ZoomedSprite.prepareSpriteAt(213, 2, 3);
                ZoomedSprite.prepareSpriteAt(213, 3, 3);
                ZoomedSprite.prepareSpriteAt(213, 4, 3);
                int frameW = sprites[213].getFrameWidth(4);
                int frameH = sprites[213].getFrameHeight(4);
                for (int i = 0; i < menuSprites.length; i++) {
                    // Angle is 12-bit fixed point and is clamped to 8192, which is 2.0. The
                    // clamped value then interpolates between Kart.minScale and Kart.maxScale, so
                    // i = 0 gives minScale.
                    int angle = GLLib.fixedDiv(i * 10 << 12, com.a.a.a.d.a(30));
                    if (angle > 8192) {
                        angle = 8192;
                    }
                    // Interpolate the zoom between the kart's minimum and maximum scale
                    angle = Kart.minScale + GLLib.fixedMul(Kart.maxScale - Kart.minScale, angle);
                    ZoomedSprite.renderFrame(213, 4, angle, 0, 0, GLLib.fixedToInt(GLLib.fixedMul(frameW << 12, angle)), GLLib.fixedToInt(GLLib.fixedMul(frameH << 12, angle)), 0, false, true, true);
                    // Each rendered image is taken out of tmpImage, and the field is cleared so
                    // the image is not held in two places.
                    menuSprites[i] = tmpImage;
                    tmpImage = null;
                }
                ZoomedSprite.releaseFrame(213, 4);
                clearSprite(213);
                break;
            case 159:
                int mode = hudMode;
                if (player.effectType == 55) {
                    setSpriteFrame(219, 1);
                }
                break;
            case 160:
                GLLib.unloadText();
                GLLib.loadTextChunk(langSuffix, 2);
                GLLib.closePack();
                break;
            case 161:
                paused = false;
                actorSnapshot = null;
                initRaceItems();
                // This always evaluates to 80, so every particle array has 80 entries.
                int maxParts = Math.max(Math.max(30, 80), 60);
                particleX = new int[maxParts];
                particleY = new int[maxParts];
                particleAccelY = new int[maxParts];
                particleAccelX = new int[maxParts];
                particleLife = new int[maxParts];
                setupEffectMode();
                Runtime.getRuntime().totalMemory();
                break;
        }
    }

}
