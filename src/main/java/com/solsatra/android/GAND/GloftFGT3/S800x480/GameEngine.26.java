package com.solsatra.android.GAND.GloftFGT3.S800x480;

import a.a.b.r;

public final class GameEngine extends GLLib implements LayoutTables
{
    private static int raceEventDuration;
    private static int pendingMessageBit;
    static int detailLevel;
    static int cameraDepth;
    static int renderCameraHeight;
    static int cameraAngle;
    private static int cameraPitch;
    private static int cameraPitchSpeed;
    private static int cameraSegment;
    private static int cameraSegmentOffset;
    private static int cameraLateral;
    static int cameraTilt;
    static int renderHorizonY;
    private static int cameraHeight;
    static int cameraDistance;
    private static int[] fogColorIndices;
    static int trackIndex;
    private static int[] roadParams;
    private static int[][] roadTexturePixels;
    private static r[] roadTextures;
    private static r[][] roadLineImages;
    static byte roadLineScale;
    private static short[] roadLineWidths;
    static int segmentCount;
    private static int raceSegments;
    static int[] segmentCurves;
    static int[] segmentPitches;
    static int[] previousSegments;
    static boolean sharpCurveAhead;
    static int frameDelta;
    static int[] lineBuffer;
    private static int racePhase;
    private static int phaseRank;
    private static long phaseStartTime;
    private static int shakeDuration;
    private static int shakeTime;
    private static int shakeDirX;
    private static int shakeDirY;
    static Racer playerRacer;
    static Racer[] racers;
    private static int raceEvent;
    private static boolean isFreeRace;
    private static int retryCount;
    private static int shakeSign;
    private static int shakeAmplitude;
    private static int horizonY;
    static boolean raceFinished;
    private static int pendingMessageFlags;
    private static int messageTimer;
    private static String messageText;
    private static String pendingMessageText;
    private static int[][] timeTrialPrizes;
    private static int resultFlag;
    private static boolean isTimeTrial;
    private static byte[][] cupStars;
    static int cameraBaseAngle;
    private static int[] packedTexts;
    private static boolean isCareer;
    static int statDistance;
    static int statOvertakes;
    private static int statComboCount;
    static int statAirDistance;
    static int statTimeMs;
    private static int bonusStarA;
    private static int bonusStarB;
    static int statCrashes;
    static int statHits;
    static int statPoints;
    private static int unlockPage;
    private static int unlockFlags;
    private static int prizeMoney;
    private static int scoreDistance;
    private static int scoreOvertakes;
    private static int scoreCombos;
    private static int scoreAir;
    private static int scoreReserved;
    private static int scoreTime;
    private static int scoreBonusA;
    private static int scoreBonusB;
    private static int scoreCleanDriving;
    private static int scoreRetryPenalty;
    private static int scoreStat;
    private static int scorePoints;
    private static int scoreTotal;
    private static int totalMoney;
    private static int place;
    private static int unlockCount;
    static int eventGroup;
    private static int eventIndex;
    private static int timeTrialRank;
    private static int topSpeedBase;
    private static int textureImageWidth;
    private static int textureImageHeight;
    private static int[] prizeTable;
    static final int SCALED_MARGIN = com.a.a.a.d.c(110);
    private static int accelThreshold = 128;
    private static int frameCount;
    private static int cupId;
    static boolean counting;
    static boolean rivalMode;
    private static int textureWidth;
    private static int textureRows;
    private static int textureScale;
    static final int sharpCurveThreshold;
    private static int cameraEaseDefault;
    private static int cameraEaseFast;
    private static int cameraEaseBoost;
    private static int cameraEaseCollision;
    private static int cameraEaseDriveMode;
    private static int cameraEaseHeight;
    private static int fogColor;
    private static int[] fogColors;
    static int comboTotal;
    private static long[] overtakeTimes;
    private static int[] comboCooldowns;
    private static boolean useMetric;
    public static int[] raceStats;
    private static int[] savedStats;
    private static int raceResult;
    static int raceMode;
    private static int bonusGoalA;
    private static int bonusGoalB;
    private static int[] placeMultipliers;
    private static int messageIndex;
    private static int messageState;
    private static int messageMode;
    public static short[][][] menuLayouts;
    private static int entryCount;
    private static int[] entryIds;
    private static int[] resultValues;
    private static int resultCategory;
    private static int summaryCount;
    private static boolean allUnlocked;

    // Builds the one-pixel-high road line images for every on-screen width from the road texture.
    private static void buildRoadLines(int index) {
        textureImageWidth = roadTextures[index].getWidth();
        textureImageHeight = roadTextures[index].getHeight();
        if (roadTexturePixels == null) {
            roadTexturePixels = new int[2][];
        }
        roadTexturePixels[index] = new int[textureImageWidth * textureImageHeight];
        // Pixels are copied out before the texture reference is dropped on the next line; swapping
        // the two would read from null.
        getRgb(roadTextures[index], roadTexturePixels[index], 0, textureImageWidth, 0, 0, textureImageWidth, textureImageHeight);
        roadTextures[index] = null;
        // Detail level 5 samples a 4-wide, 8-row texture. The 128/128/32 values restored at the
        // end are what every other call uses, so that reset must stay.
        if (detailLevel == 5) {
            textureScale = 4;
            textureWidth = 4;
            textureRows = 8;
        }
        fogColor = fogColors[fogColorIndices[index]];
        int[] pixels = roadTexturePixels[index];
        r[] lines = roadLineImages[index];
        int divisor = roadParams[6];
        int lineIndex = 0;
        // Widths run 50, 66, …, 1986, which is 122 lines. This matches the 122 entries of
        // roadLineWidths, and the road line array must hold at least as many. lineBuffer must hold
        // at least 1986 ints.
        for (int width = 50; width <= 2000; width += 16) {
            int fogAmount;
            if (width >= 400) {
                // Fog ramps from 0 at width 400 to 256 at width 2000. Width 1200 gives (800 << 8)
                // / 1600 = 128, half fog.
                fogAmount = (width - 400 << 8) / 1600;
            } else {
                fogAmount = 0;
            }
            int brightness = 0;
            if (width >= 400) {
                // Wide lines are darkened by up to 128 at width 2000. Lines of width 100 or less
                // are brightened, up to 64 at width 50: (-50 << 6) / -50 = 64.
                brightness = -((width - 400 << 7) / 1600);
            } else if (width <= 100) {
                brightness = (width - 100 << 6) / -50;
            }
            // The starting texture row is derived from the inverse of the line width, so lines of
            // different widths start on different rows. The modulo keeps it below textureRows, and
            // roadParams[6] must be nonzero.
            int startRow = 256000 / width * (textureRows - 1) / divisor % textureRows;
            int[] buffer = lineBuffer;
            int fog = fogColor;
            // The step is in 24.8 fixed point, so one line spans textureScale texels. For scale
            // 128 and width 512, step = 32768 / 512 = 64, a quarter texel per pixel, and 512
            // pixels cover 128 texels.
            int step = (textureScale << 8) / width;
            // This loop runs exactly once, so each image is a single row written at buffer offset
            // 0.
            for (int row = 0; row <= 0; row++) {
                int textureRow;
                for (textureRow = startRow + row; textureRow >= textureRows; textureRow -= textureRows) {}
                // 24.8 fixed-point texture coordinate
                int u = textureRow * textureWidth << 8;
                int offset = row * width;
                for (int x = 0; x < width; x++) {
                    int color = pixels[u >> 8];
                    // On the last texel of a row the blend is skipped, so the edge never mixes
                    // with the first texel of the next row.
                    if (((u >> 8) + 1) % textureWidth != 0) {
                        // The low 8 bits of u are the fractional position and serve as the blend
                        // weight between neighbouring texels.
                        color = blendColor(pixels[(u >> 8) + 1], color, u & 0xff);
                    }
                    int shaded = adjustBrightness(color, brightness);
                    if (fogAmount != 0) {
                        shaded = blendColor(fog, shaded, fogAmount);
                    }
                    buffer[offset + x] = shaded;
                    u += step;
                }
            }
            lines[lineIndex] = r.b(lineBuffer, width, 1, false);
            lineIndex++;
        }
        if (roadLineWidths == null) {
            roadLineWidths = new short[122];
        }
        for (int line = 0; line < 122; line++) {
            if (roadLineImages[index][line] != null) {
                // Widths are stored divided by roadLineScale, which must be nonzero. The table is
                // shared, so the last index built sets it.
                roadLineWidths[line] = (short) (roadLineImages[index][line].getWidth() / roadLineScale);
            }
        }
        roadTexturePixels[index] = null;
        textureScale = 128;
        textureWidth = 128;
        textureRows = 32;
    }

    // Sums the curvature of the following segments that bend in the same direction.
    static int curveRunTotal(int segment) {
        int total;
        // A straight segment gives 0 even when curves follow it.
        if (segmentCurves[segment] == 0) {
            total = 0;
        } else {
            total = segmentCurves[segment];
            int next = nextSegment(segment);
            if (segmentCurves[segment] > 0) {
                // The scan stops at the first segment curving the other way or straight, or when
                // it wraps back to the start. This stops a track that curves one way all round
                // from looping forever.
                for (; segmentCurves[next] > 0 && next != segment; next = nextSegment(next)) {
                    total += segmentCurves[next];
                }
            } else {
                for (; segmentCurves[next] < 0 && next != segment; next = nextSegment(next)) {
                    total += segmentCurves[next];
                }
            }
        }
        return total;
    }

    private static void showEntryListMenu() {
        menuLayouts[19][5][8] = (short) (entryCount > 1 ? 809 : 808);
        setMenuItemVisible(19, 22, true);
        menuLayouts[19][22][8] = (short) (entryCount > 1 ? 814 : 813);
        for (int i = 0; i < entryIds.length; i++) {
            // Rows use a stride of 4 menu items, at 10 + 4i and 12 + 4i. All rows are hidden
            // before the first entryCount are shown, so entryCount must not exceed
            // entryIds.length.
            setMenuItemVisible(19, (i << 2) + 10, false);
            setMenuItemVisible(19, (i << 2) + 12, false);
        }
        for (int i = 0; i < entryCount; i++) {
            setMenuItemVisible(19, (i << 2) + 10, true);
            setMenuItemVisible(19, (i << 2) + 12, true);
            menuLayouts[19][(i << 2) + 10][7] = 3;
            setMenuItemText(19, i + 0, getText(readPackedValue(packedTexts, 14, 2, entryIds[i], 0)));
        }
    }

    private static void showResultListMenu() {
        int i = 0;
        menuLayouts[19][5][8] = 810;
        setMenuItemVisible(19, 22, false);
        for (int row = 0; row < resultValues.length; row++) {
            setMenuItemVisible(19, (row << 2) + 10, true);
            setMenuItemVisible(19, (row << 2) + 12, true);
        }
        // Row 0 always stays visible. A later row is hidden when its value is 0.
        for (int row = 0; row < resultValues.length - 1; row++) {
            if (resultValues[row + 1] == 0) {
                setMenuItemVisible(19, (row + 1 << 2) + 10, false);
                setMenuItemVisible(19, (row + 1 << 2) + 12, false);
            }
        }
        for (; i < resultValues.length; i++) {
            int textId = resultTextId(resultCategory * 6, resultValues[i]);
            setMenuItemText(19, i + 0, new StringBuffer().append(getText(resultCategory + 285)).append("\n").append(getText(textId)).toString());
            menuLayouts[19][(i << 2) + 10][7] = 54;
        }
    }

    // Per-frame race update: player, rivals, ranking, camera, messages and screen shake.
    private static void updateRace(int delta) {
        sharpCurveAhead = false;
        if (segmentCurves[playerRacer.segment] != 0) {
            int curve = curveRunTotal(playerRacer.segment);
            if ((curve < 0 ? -curve : curve) > sharpCurveThreshold) {
                sharpCurveAhead = true;
            }
        }
        playerRacer.autoDrive = false;
        playerRacer.update(delta);
        if (raceMode == 6) {
            setAllBehavior(5);
        } else {
            int progress;
            // Progress counts completed laps times segmentCount plus the current segment. Before
            // lap 1 it is 0.
            if (playerRacer.lap - 1 < 0) {
                progress = 0;
            } else {
                progress = (playerRacer.lap - 1) * segmentCount + playerRacer.segment;
            }
            int previousPhase = racePhase;
            // Mode 5 stays in phase 2. Otherwise phases split on segments covered: 20 or fewer, up
            // to a third of the race, up to 13/15, then the rest. For raceSegments 300 the bounds
            // are 20, 100 and 260.
            if (raceMode == 5) {
                racePhase = 2;
            } else if (progress <= 20) {
                racePhase = 0;
            } else if (progress <= raceSegments * 5 / 15) {
                racePhase = 1;
            } else if (progress <= raceSegments * 13 / 15) {
                racePhase = 2;
            } else {
                racePhase = 3;
            }
            if (racePhase != previousPhase) {
                // A negative start time makes the new phase run its entry step on this frame.
                phaseStartTime = -1L;
            }
            if (racePhase != 0) {
                // The final racer slot is never switched by these checks.
                for (int index = 0; index < racers.length - 1; index++) {
                    Racer racer = racers[index];
                    if (racer != playerRacer) {
                        if (racer.behavior == 2 && racer.rank > playerRacer.rank) {
                            racer.setBehavior(4);
                        }
                        if (racer.behavior == 3 && racer.rank < playerRacer.rank) {
                            racer.setBehavior(4);
                        }
                    }
                }
            }
            switch (racePhase) {
                case 0:
                    if (phaseStartTime < 0L) {
                        phaseStartTime = GLLib.frameTime;
                        phaseRank = playerRacer.rank;
                        setAllBehavior(1);
                        break;
                    }
                    if (GLLib.frameTime - phaseStartTime > 3500L) {
                        phaseRank = playerRacer.rank;
                        phaseStartTime = GLLib.frameTime;
                    }
                    break;
                case 1:
                    if (phaseStartTime < 0L) {
                        phaseRank = playerRacer.rank;
                        phaseStartTime = GLLib.frameTime;
                        setAllBehavior(4);
                        break;
                    }
                    if (GLLib.frameTime - phaseStartTime > 3500L) {
                        // Every 3.5 s the player's rank is compared with the last check. Lost
                        // ground, or sitting in last place, eases the rivals. A gain, or leading
                        // at rank 0, pushes them. Holding a middle rank changes nothing.
                        if (playerRacer.rank >= phaseRank && playerRacer.rank != 0) {
                            if (playerRacer.rank > phaseRank || playerRacer.rank == racers.length - 1) {
                                easeRivals();
                            }
                        } else {
                            pushRivals();
                        }
                        phaseRank = playerRacer.rank;
                        phaseStartTime = GLLib.frameTime;
                    }
                    break;
                case 2:
                    if (phaseStartTime < 0L) {
                        phaseStartTime = GLLib.frameTime;
                        phaseRank = playerRacer.rank;
                        break;
                    }
                    if (GLLib.frameTime - phaseStartTime > 2500L) {
                        if (playerRacer.rank >= phaseRank && playerRacer.rank != 0) {
                            easeRivals();
                        } else {
                            pushRivals();
                        }
                        phaseRank = playerRacer.rank;
                        phaseStartTime = GLLib.frameTime;
                    }
                    break;
                case 3:
                    if (phaseStartTime < 0L) {
                        phaseStartTime = GLLib.frameTime;
                        phaseRank = playerRacer.rank;
                        break;
                    }
                    // The phase 3 timer is never restarted, so once 1.5 s have passed this check
                    // runs every frame.
                    if (GLLib.frameTime - phaseStartTime > 1500L) {
                        if (playerRacer.rank != racers.length - 1) {
                            setAllBehavior(4);
                            break;
                        }
                        easeRivals();
                    }
                    break;
                default:
                    break;
            }
        }
        for (int index = 0; index < racers.length; index++) {
            if (racers[index] != playerRacer) {
                toDisplaySpeed(racers[index].speed);
                racers[index].update(delta);
                toDisplaySpeed(racers[index].speed);
            }
        }
        if (!raceFinished) {
            updateRanking();
            if (playerRacer.lastRank != playerRacer.rank) {
                // Cooldowns only tick down on frames where the player's rank changes, and they use
                // frameDelta rather than this update's delta.
                for (int index = 0; index < comboCooldowns.length; index++) {
                    if (comboCooldowns[index] >= 0) {
                        comboCooldowns[index] -= frameDelta;
                    }
                }
                if (playerRacer.lastRank > playerRacer.rank) {
                    for (int index = overtakeTimes.length - 1; index > 0; index--) {
                        overtakeTimes[index] = overtakeTimes[index - 1];
                    }
                    overtakeTimes[0] = System.currentTimeMillis();
                }
                // Several overtakes within a short time count as a combo
                if (System.currentTimeMillis() - overtakeTimes[4] < 7000L && comboCooldowns[0] < 0) {
                    comboCooldowns[0] = LayoutTables.COMBO_WINDOW;
                    statComboCount++;
                } else if (System.currentTimeMillis() - overtakeTimes[3] < 6000L && comboCooldowns[1] < 0) {
                    comboCooldowns[1] = LayoutTables.COMBO_WINDOW;
                    statComboCount++;
                } else if (System.currentTimeMillis() - overtakeTimes[2] < 5000L && comboCooldowns[2] < 0) {
                    comboCooldowns[2] = LayoutTables.COMBO_WINDOW;
                    statComboCount++;
                }
                if (playerRacer.lastRank > playerRacer.rank) {
                    playFeedback(800);
                }
                if (rivalMode && racers[playerRacer.lastRank].isTarget) {
                    if (playerRacer.lastRank > playerRacer.rank) {
                        if (raceMode != 6) {
                            onRivalOvertaken();
                        }
                    } else {
                        int previousRank = playerRacer.lastRank;
                        int currentRank = playerRacer.rank;
                    }
                }
                if (racers[playerRacer.lastRank].isTarget && !raceFinished) {
                    triggerEvent(1, 21, false);
                }
            }
        }
        renderHorizonY = horizonY;
        // Tilt eases toward the player's tilt by delta * 5 / 4096 per frame, clamped to one full
        // step. A delta of 40 moves about 5 % of the gap.
        cameraTilt += Math.min(Math.max(delta * 5, 0), 4096) * (playerRacer.tilt - cameraTilt) >> 12;
        cameraSegment = playerRacer.segment;
        // Segments are 1024 units long. If the camera trails the player past the segment start, it
        // wraps into the previous segment. For offset 200 and distance 310, -110 + 1024 = 914.
        // Only one segment back is handled, so cameraDistance must stay at or below 1024.
        if ((cameraSegmentOffset = playerRacer.segmentOffset - cameraDistance) < 0) {
            // The camera sits in the segment before the player's
            cameraSegmentOffset += 1024;
            // A linked previous segment takes priority over plain index - 1. The index form wraps
            // from 0 to segmentCount - 1.
            int link = previousSegmentSlot(cameraSegment);
            if (link != -1) {
                cameraSegment = previousSegments[link];
            } else {
                cameraSegment--;
            }
            if (cameraSegment < 0) {
                cameraSegment += segmentCount;
            }
            cameraAngle = (-(segmentCurves[playerRacer.segment] * playerRacer.segmentOffset) >> 10) + cameraBaseAngle;
            cameraLateral = (cameraLateral = (cameraLateral = playerRacer.lateral) - GLLib.fixedToInt(GLLib.sin(cameraAngle) << 10)) - GLLib.fixedToInt(GLLib.sin(cameraAngle + segmentCurves[playerRacer.segment]) * playerRacer.segmentOffset);
        } else {
            cameraAngle = (segmentCurves[playerRacer.segment] * (1024 - playerRacer.segmentOffset) >> 10) + cameraBaseAngle;
            cameraLateral = playerRacer.lateral - GLLib.fixedToInt(GLLib.sin(cameraAngle) * playerRacer.segmentOffset);
        }
        int acceleration = playerRacer.speed - playerRacer.previousSpeed;
        int accelerating = acceleration > 0 && Math.abs(acceleration) >= accelThreshold ? 1 : 0;
        int driveModeActive;
        if (playerRacer.driveMode == 1) {
            driveModeActive = 1;
        } else {
            driveModeActive = 0;
        }
        // Only collision states 2 and 4 count as colliding for the camera.
        int colliding = playerRacer.collisionState != 2 && playerRacer.collisionState != 4 ? 0 : 1;
        if (Racer.nitroTimer <= 0) {
            cameraDepth = 200;
            cameraHeight = approach(cameraHeight, 307, cameraEaseHeight);
            renderHorizonY = horizonY = approach(horizonY, 240, cameraEaseHeight);
            renderCameraHeight = cameraHeight;
        }
        if (Racer.nitroTimer > 0) {
            cameraDepth = 200;
            cameraHeight = approach(cameraHeight, 256, cameraEaseHeight);
            renderHorizonY = horizonY = approach(horizonY, 240, cameraEaseHeight);
            renderCameraHeight = cameraHeight;
            cameraDistance = easeTo(cameraDistance, 348, cameraEaseFast);
        } else if (colliding != 0) {
            cameraDistance = easeTo(cameraDistance, 300, cameraEaseCollision);
        } else if (driveModeActive != 0) {
            cameraDistance = easeTo(cameraDistance, 300, cameraEaseDriveMode);
        } else if (playerRacer.nitroBoost > 0) {
            cameraDistance = easeTo(cameraDistance, 325, cameraEaseBoost);
        } else if (playerRacer.slipstream > 0) {
            cameraDistance = easeTo(cameraDistance, 300, cameraEaseBoost);
        } else if (accelerating == 0 && driveModeActive == 0) {
            cameraDistance = easeTo(cameraDistance, 310, cameraEaseDefault);
        } else {
            cameraDistance = easeTo(cameraDistance, 310, cameraEaseFast);
        }
        if (cameraPitch != segmentPitches[cameraSegment]) {
            // The pitch easing speed grows each frame until the target pitch is reached, then
            // drops back to 0. This gives an accelerating catch-up.
            cameraPitchSpeed += delta * 3;
        } else {
            cameraPitchSpeed = 0;
        }
        cameraPitch = approach(cameraPitch, segmentPitches[cameraSegment], cameraPitchSpeed);
        if (messageState == 0) {
            // Lowest set bit of the pending flags
            pendingMessageBit = pendingMessageFlags & pendingMessageFlags - 1 ^ pendingMessageFlags;
            messageIndex = 0;
            switch (pendingMessageBit) {
                case 1:
                    messageText = pendingMessageText;
                    if (messageMode == 1) {
                        messageIndex = 0;
                    }
                    messageTimer = LayoutTables.MESSAGE_TIME;
                    messageState = 1;
                    break;
                default:
                    break;
            }
            pendingMessageFlags = 0;
        }
        if (shakeTime > 0) {
            // Shake strength decays linearly with the remaining time, in 12-bit fixed point. The
            // sign flips every frame so the screen oscillates.
            int strength = (shakeTime * shakeAmplitude << 12) / shakeDuration;
            setShakeOffset(GLLib.fixedToInt(shakeDirX * strength) * shakeSign, GLLib.fixedToInt(strength * shakeDirY) * shakeSign);
            shakeSign = -shakeSign;
            // Elapsed time per frame is capped, so one long frame cannot end the shake at once.
            // The offset is reset to 0 when the shake runs out.
            int elapsed = delta > com.a.a.a.d.b(50) ? com.a.a.a.d.b(50) : delta;
            if ((shakeTime -= elapsed) <= 0) {
                setShakeOffset(0, 0);
            }
        }
    }

    private static void showSummaryMenu() {
        menuLayouts[19][5][8] = 819;
        setMenuItemVisible(19, 22, false);
        // At most three rows exist, so summaryCount must not exceed 3.
        for (int i = 0; i < 3; i++) {
            setMenuItemVisible(19, (i << 2) + 10, false);
            setMenuItemVisible(19, (i << 2) + 12, false);
        }
        for (int i = 0; i < summaryCount; i++) {
            setMenuItemVisible(19, (i << 2) + 10, true);
            setMenuItemVisible(19, (i << 2) + 12, true);
        }
        for (int i = 0; i < summaryCount; i++) {
            // Both text parameters are set before text 820 is fetched.
            setTextParam(0, getText((short) ((eventGroup << 1) + 691)));
            int eventNumber = eventIndex + 2;
            setTextParam(1, new StringBuffer().append(eventNumber).toString());
            resultTextId(resultCategory * 6, resultValues[i]);
            setMenuItemText(19, i + 0, getText(820));
            menuLayouts[19][(i << 2) + 10][7] = 61;
        }
    }

    private static void setAllBehavior(int behavior) {
        for (int index = 0; index < racers.length; index++) {
            racers[index].setBehavior(behavior);
        }
    }

    private static int scaleToTopSpeed(int value) {
        // The product is taken as a long so it cannot overflow. topSpeedBase must be nonzero.
        return (int) ((long) value * playerRacer.topSpeed / topSpeedBase);
    }

    private static void showUnlockPageMenu() {
        int item = 0;
        menuLayouts[19][5][8] = 637;
        setMenuItemVisible(19, 22, false);
        // Rows on the current page beyond unlockCount are hidden. For page 1 and 4 unlocks, slots
        // 6 and 5 hide rows 2 and 1.
        for (int slot = (unlockPage + 1) * 3; slot > unlockCount; slot--) {
            setMenuItemVisible(19, (slot - unlockPage * 3 - 1 << 2) + 10, false);
            setMenuItemVisible(19, (slot - unlockPage * 3 - 1 << 2) + 12, false);
        }
        int shown = 0;
        // Only the first 20 flag bits are read. The n-th set bit lands on page n / 3, row n % 3.
        for (; item < 20; item++) {
            if (isBitSet(unlockFlags, item)) {
                // Three unlocked items per page
                if (shown >= unlockPage * 3 && shown < (unlockPage + 1) * 3) {
                    int row = shown - unlockPage * 3;
                    menuLayouts[19][(row << 2) + 10][7] = (short) (item * 3);
                    setMenuItemText(19, row + 0, getText(item + 638));
                }
                shown++;
            }
        }
    }

    static int toMetricSpeed(int speed) {
        return GLLib.fixedToInt(speed * 36 / 10);
    }

    private static boolean allEventsCompleted() {
        boolean result = true;
        // When everything is unlocked, the 9 cups × 5 events check is skipped.
        if (!allUnlocked) {
            for (int cup = 0; cup < 9; cup++) {
                for (int event = 0; event < 5; event++) {
                    if (!isEventCompleted(cup, event)) {
                        return false;
                    }
                }
            }
        }
        return result;
    }

    // Converts a speed to km/h or mph depending on the unit setting.
    private static int toDisplaySpeed(int speed) {
        // Fixed-point m/s becomes km/h by × 3.6 or mph by × 2.237. Zero returns 0 without
        // conversion.
        return speed == 0 ? 0 : useMetric ? GLLib.fixedToInt(speed * 36 / 10) : GLLib.fixedToInt(speed * 2237 / 1000);
    }

    private static void countFrame() {
        if (counting) {
            frameCount++;
        }
    }

    // Works out stars, prize money and the score breakdown at the end of a race.
    private static void computeRaceScore() {
        int one = 1;
        // Mode 0 skips scoring, prize money and saving entirely.
        if (raceMode != 0) {
            if (raceResult == 3) {
                if (isTimeTrial) {
                    // Place is 0-based, so place 0 earns 3 place stars. Time-trial rank is capped
                    // at 2 so at least one place star remains.
                    place = Math.min(timeTrialRank, 2);
                } else {
                    place = finishPlace(raceMode, false);
                }
                if (finishPlace(bonusGoalA, true) <= 2) {
                    bonusStarA = 1;
                }
                if (finishPlace(bonusGoalB, true) <= 2) {
                    bonusStarB = 1;
                }
                if (isCareer) {
                    addStars(3 - place + bonusStarA + bonusStarB);
                    int placeStars = 3 - place;
                    for (int slot = 0; slot < 5; slot++) {
                        if (cupEventMode(cupId, slot) == raceMode) {
                            int cup = cupId;
                            int mode = raceMode;
                            int starA = bonusStarA;
                            int starB = bonusStarB;
                            for (int event = 0; event < 5; event++) {
                                if (cupEventMode(cup, event) == mode) {
                                    // Stars are kept as the best ever per field. They are written
                                    // to every event in the cup that uses this race mode.
                                    if (placeStars > cupStars[cup * 5 + event][0]) {
                                        cupStars[cup * 5 + event][0] = (byte) placeStars;
                                    }
                                    if (starA > cupStars[cup * 5 + event][1]) {
                                        cupStars[cup * 5 + event][1] = (byte) starA;
                                    }
                                    if (starB > cupStars[cup * 5 + event][2]) {
                                        cupStars[cup * 5 + event][2] = (byte) starB;
                                    }
                                }
                            }
                            if (placeStars + starA + starB == 5) {
                                int cupTotal = 0;
                                for (int event = 0; event < 5; event++) {
                                    cupTotal = cupTotal + cupStars[cup * 5 + event][0] + cupStars[cup * 5 + event][1] + cupStars[cup * 5 + event][2];
                                }
                                // 25 is five events times five stars. 225 below is nine cups fully
                                // starred.
                                if (cupTotal == 25) {
                                    unlockAchievement(10);
                                }
                            }
                            if (totalStars() == 225) {
                                unlockAchievement(2);
                            }
                            break;
                        }
                    }
                } else if (isTimeTrial) {
                    addStars(5 - timeTrialRank);
                }
            } else {
                resultFlag = 0;
                place = 255;
                bonusStarA = 0;
                bonusStarB = 0;
            }
            prize: {
                if (isFreeRace) {
                    if (raceResult == 3) {
                        prizeMoney = 15000;
                    } else {
                        prizeMoney = 0;
                    }
                } else if (!isTimeTrial) {
                    if (raceResult != 3) {
                        int mode = raceMode;
                        int modeCheck = raceMode;
                        // A race not finished has place 255, so it always gets the base prize. The
                        // table lookup is reached only on a finish.
                        if ((modeCheck == 2 || modeCheck == 4 ? 0 : one) == 0 || place >= 3) {
                            int track = trackGroup(trackIndex);
                            int prizeMode = raceMode;
                            int finishedPlace = place;
                            prizeMoney = basePrize(track, prizeMode);
                            break prize;
                        }
                    }
                    int track = trackGroup(trackIndex);
                    int mode = raceMode;
                    int clampedPlace = place;
                    // Place is clamped to 3, so placeMultipliers needs at least four entries. A
                    // track and mode with no table row pays 0.
                    if (clampedPlace > 3) {
                        clampedPlace = 3;
                    }
                    int entry = 0;
                    int amount;
                    // Prize table rows are 17 ints: track, mode, ..., base prize at offset 9
                    while (true) {
                        if (entry >= prizeTable.length) {
                            amount = 0;
                            break;
                        }
                        if (track != prizeTable[entry] || mode != prizeTable[entry + 1]) {
                            entry += 17;
                            continue;
                        }
                        int[] table = prizeTable;
                        entry += 9;
                        int base = table[entry];
                        amount = placeMultipliers[clampedPlace] * base;
                        break;
                    }
                    prizeMoney = amount;
                } else if (raceResult == 3) {
                    trackGroup(trackIndex);
                    int mode = raceMode;
                    int rank = timeTrialRank;
                    prizeMoney = timeTrialPrizes[eventIndex][rank];
                } else {
                    int track = trackGroup(trackIndex);
                    int mode = raceMode;
                    int finishedPlace = place;
                    prizeMoney = basePrize(track, mode);
                }
            }
            int multiplier = 0;
            // This lookup matches the raw trackIndex, and the last matching row wins. With no
            // match the multiplier is 0, so most score parts become 0.
            for (int entry = 0; entry < prizeTable.length; entry += 17) {
                if (trackIndex == prizeTable[entry] && raceMode == prizeTable[entry + 1]) {
                    multiplier = prizeTable[entry + 9];
                }
            }
            scoreTotal = 0;
            scoreDistance = GLLib.fixedToInt(statDistance) * multiplier * 6;
            scoreTotal += scoreDistance;
            scorePoints = statPoints * multiplier / 2;
            scoreTotal += scorePoints;
            scoreOvertakes = statOvertakes * multiplier * 6;
            scoreTotal += scoreOvertakes;
            // The combo count shown is replaced by comboTotal before scoring.
            scoreCombos = (statComboCount = comboTotal) * multiplier * 10;
            scoreTotal += scoreCombos;
            scoreAir = GLLib.fixedToInt(statAirDistance) * multiplier * 10;
            scoreTotal += scoreAir;
            if (statCrashes > 0) {
                scoreCleanDriving = statCrashes * multiplier * -2;
            } else {
                // A crash-free race earns a flat 100 whatever the multiplier. Hit penalties count
                // at most three hits.
                scoreCleanDriving = 100;
            }
            scoreCleanDriving += Math.min(statHits, 3) * multiplier * -50;
            scoreTotal += scoreCleanDriving;
            scoreReserved = multiplier * 0 * 10;
            scoreTotal += scoreReserved;
            scoreTime = statTimeMs / 1000 * multiplier * 6;
            scoreTotal += scoreTime;
            if (isCareer) {
                int bonusA = bonusStarA * multiplier;
                scoreBonusA = (place == 0 ? 450 : 100) * bonusA;
                scoreTotal += scoreBonusA;
                int bonusB = bonusStarB * multiplier;
                scoreBonusB = (place == 0 ? 650 : 100) * bonusB;
                scoreTotal += scoreBonusB;
                mergeStats(raceStats, savedStats);
            } else {
                scoreBonusA = 0;
                scoreBonusB = 0;
            }
            scoreStat = 0;
            scoreStat = raceStats[13] * multiplier * 10;
            scoreTotal += scoreStat;
            scoreRetryPenalty = 0;
            int retries = retryCount;
            // The first retry costs 15 × multiplier, the second 10 ×, and each later one 5 ×. With
            // multiplier 2 and four retries the penalty is -30 - 20 - 10 = -60.
            if (retries > 0) {
                scoreRetryPenalty += multiplier * -15;
                if (--retries > 0) {
                    scoreRetryPenalty += multiplier * -10;
                    retries--;
                    scoreRetryPenalty = retries * multiplier * -5 + scoreRetryPenalty;
                }
            }
            // A negative total zeroes every part, so the breakdown still adds up to the shown
            // total.
            if ((scoreTotal += scoreRetryPenalty) < 0) {
                scoreTotal = 0;
                scoreDistance = 0;
                scorePoints = 0;
                scoreOvertakes = 0;
                scoreCombos = 0;
                scoreAir = 0;
                scoreCleanDriving = 0;
                scoreReserved = 0;
                scoreTime = 0;
                scoreBonusA = 0;
                scoreBonusB = 0;
                scoreStat = 0;
                scoreRetryPenalty = 0;
            }
            // Prize money is added after the clamp, so penalties never reduce it.
            scoreTotal += prizeMoney;
            // Money is capped at 99999999.
            totalMoney = Math.min(totalMoney += scoreTotal, 99999999);
            try {
                // A failed save is ignored so the results still show.
                saveProgress(false);
            } catch (Exception e) {}
        }
    }

    private static void setRaceEvent(int event) {
        // Events outside 2 to 6 keep whatever duration was set before.
        switch (event) {
            case 2:
                raceEventDuration = 1200;
                break;
            case 3:
                raceEventDuration = 1200;
                break;
            case 4:
                raceEventDuration = 1200;
                break;
            case 5:
                raceEventDuration = 1200;
                break;
            case 6:
                raceEventDuration = 1200;
                break;
            default:
                break;
        }
        raceEvent = event;
    }
}
