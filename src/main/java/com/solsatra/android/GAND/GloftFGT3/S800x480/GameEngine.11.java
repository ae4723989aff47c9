package com.solsatra.android.GAND.GloftFGT3.S800x480;

import java.io.IOException;

import platform.ui.render.Painter;

// One section of the game engine class: track edge rendering, sprite loading,
// score and item bookkeeping, and key handling. The other sections hold the
// remaining members. Used here, declared in other sections:
//   private static String expandTokens(String text)
//   private static byte readByte()
//   private static short readShort()
//   private static byte getCommandByte(int index)
//   private static int getStageBonus()
//   private static boolean allFlagsSet()
//   private static void updateDetailPanel()
//   public static void openMainMenu()
//   private static boolean checkTrigger21()
//   checkTrigger22(), checkAnyTrigger()
//   private static boolean isCurrentMarked()
//   private static void setFlagValue(int index, boolean value)
//   private static int computeRatio(int a, int b, int c, int d, boolean flag)
//   static int getObjectField(int a, int b, int c)
//   private static int blendColor(int a, int b, int c)
//   static void drawClippedRect(int a, int b, int c, int d)
//   static void drawGrid(int a, int b, int c, int d, int e, int f)
//   static void playSound(int a, int b, boolean flag)
//   public static void markUnlocked(int id)
//   setScene(int, boolean), saveState(boolean), drawLayerSprites(int)
public final class GameEngine extends GLLib implements GameCallback {
    private static int blinkTimer;
    static Frame[] sprites;
    static int[] codes;
    static int[] entityState;
    private static int fogDepth;
    private static int fogStart;
    static int laneWidth;
    static byte laneCount;
    static int laneWidthStep;
    static int trackLength;
    static byte[] tileFlags;
    private static int[][] edgeColors;
    private static byte[] anchorBytes;
    private static byte[] cellKind;
    static int[] trackSpeed;
    private static int[] edgeScale;
    private static int[] clipBottom;
    private static int[] clipLeft;
    private static int[] clipRight;
    private static int clipTop;
    private static int[] leftEdgeX;
    private static int[] normalOffset;
    private static int[] edgePointX;
    private static int[] edgePointY;
    private static int[] edgeHeight;
    private static int[] anchorIds;
    static int frameDelta;
    private static boolean[] spriteLoadedFlags;
    private static boolean[] spriteNeededFlags;
    private static byte[] paletteBytes;
    private static int edgeColorLeft;
    private static int edgeColorRight;
    private static int scrollX;
    private static boolean textPending;
    private static int queueHead;
    private static int queueCount;
    private static int scriptPos;
    private static int[] sectionEnds;
    private static int scriptEnd;
    private static short[] levelTable;
    private static boolean muted;
    static int prevScreen;
    private static boolean allowUpper;
    private static boolean soundOn;
    private static byte[] lockFlags;
    private static byte[] doneFlags;
    private static byte[] itemFlags;
    private static byte[] bonusFlags;
    private static int[] ignoreList;
    private static int bonusTotal;
    private static int animOffset;
    private static int cash;
    private static int volumeLevel;
    static int currentGroup;
    private static int bonusId;
    private static int cachedValue;
    private static int currentTab;
    private static int bonusLevel;
    private static int[] cellTable;
    private static byte[] scoreNewFlags;
    private static byte[] completedMask;
    private static int colCount;
    static boolean iapEnabled;
    private static int blinkPeriod;
    private static int drawDistance;
    static int difficulty;
    private static short[] sectionBuffer;
    private static int[] eventIds;

    /**
     * Scans the records of section index for the first command whose code equals type. Each record
     * is a short, a command count, and then that many commands, each a code byte followed by
     * getCommandByte(code) bytes of payload. A match copies getCommandByte(type) / 2 shorts into
     * the shared sectionBuffer, which the next call overwrites. scriptPos is restored either way,
     * so the caller's read position is unchanged. Returns null when the section holds no such
     * command.
     */
    private static short[] findSectionRecord(int type, int index) {
        int savedPos = scriptPos;
        int found = 0;
        while (found == 0 && scriptPos < sectionEnds[index]) {
            scriptEnd = readShort();
            byte count = readByte();
            int k = 0;
            while (k < count) {
            	int code = readByte() & 0xFF;
            	if (code == type) {
            		int len = getCommandByte(type) / 2;
            		for (int m = 0; m < len; m++) sectionBuffer[m] = readShort();
            		found = 1;
            		break;
            	}
            	scriptPos += getCommandByte(code);
            	k++;
            }
        }
        scriptPos = savedPos;
        return found != 0 ? sectionBuffer : null;
    }

    /**
     * Bit 2 wins and gives 162. Without it, bit 4 gives 16, bit 8 gives 162, and no bits give 0.
     * So 6 maps to 162, 4 to 16 and 0 to 0.
     */
    private static int flagsToMode(int flags) {
        int mode = 162;
        if ((flags & 2) == 0) {
            if ((flags & 4) != 0) mode = 16;
            else if ((flags & 8) == 0) mode = 0;
        }
        return mode;
    }

    /**
     * Events live in an 8-slot ring of packed ints: the id in the high 16 bits and the value in
     * the low bits. When the ring holds 8 events, any further call is dropped, even one that would
     * only update an existing id. An id already queued is overwritten in place with the value as
     * given. A new entry stores Math.abs(value). For example, id 3 with value 5 packs to 196613.
     * With head 6 and count 3, a new entry goes to slot (6 + 3) % 8 = 1.
     */
    public static void enqueueEvent(int eventId, int value) {
        if (queueCount >= 8) {
        	return;
        }
        int base = queueHead + queueCount;
        for (int k = 0; k < queueCount; ++k) {
            if ((eventIds[(queueHead + k) % 8] >> 16 & 65535) != eventId) continue;
            eventIds[(k + queueHead) % 8] = (eventId << 16) + value;
            return;
        }
        int idx = base % 8;
        eventIds[idx] = (eventId << 16) + Math.abs(value);
        ++queueCount;
    }

    private static void markSpriteLoaded(int index) {
        setSpriteLoaded(index);
    }

    private static void setSpriteLoaded(int index) {
        // Negative indices are ignored, so callers may pass -1 for "none".
        if (index >= 0) spriteLoadedFlags[index] = true;
    }

    private static Frame loadSprite(int id) {
        new StringBuffer("LOAD SPRITE ").append(id).toString();
        Frame frame = new Frame();
        frame.load(getResource(id), 0);
        new StringBuffer("LOAD SPRITE ").append(id).toString();
        return frame;
    }

    private static void clearSprite(int index) {
        if (index >= 0) sprites[index] = null;
    }

    private static void setSpriteNeeded(int index) {
        if (index >= 0) spriteNeededFlags[index] = true;
    }

    private static void requireRecord(int id) {
        // Loads only when not already loaded, so repeated calls do not reload.
        if (!SoundPlayer.isLoaded(id)) SoundPlayer.load("/7", id);
    }

    /**
     * levelTable rows are 6 shorts wide. Field 4 is the flag and field 1 the value, so id 2 reads
     * indices 16 and 13.
     */
    private static short getRecordFlag(int id) {
        return levelTable[id * 6 + 4];
    }

    private static int getRecordValue(int id) {
        return levelTable[id * 6 + 1];
    }

    private static String getString(int id) {
        String text = getText(id);
        if (text == null) {
            return null;
        }
        // The pending flag applies token expansion to the next non-null string only and then
        // clears it. A null text leaves the flag set.
        if (textPending) {
            text = expandTokens(text);
            textPending = false;
        }
        return text;
    }

    static final int scaleValue(int value) {
        return scale(value - scaleBase);
    }

    public static boolean isPowerOfTwo(int n) {
        // -n & n keeps only the lowest set bit, so it equals n only when n has one bit. 8 passes,
        // 12 does not, and Integer.MIN_VALUE also passes.
        return n != 0 && (-n & n) == n;
    }

    private static boolean isUnlocked(int index) {
        return lockFlags[index] == 0;
    }

    /**
     * Unlock 17 fires when the last entry becomes done. Calling this again afterwards fires it
     * again, because all entries are still done.
     */
    private static void markDone(int index) {
        doneFlags[index] = 1;
        for (int k = 0; k < doneFlags.length; k++) {
            if (!isDone(k)) {
                return;
            }
        }
        markUnlocked(17);
    }

    private static boolean isDone(int index) {
        return doneFlags[index] == 1;
    }
    
    private static boolean isBonus(int index) { return bonusFlags[index] == 1; }

    private static boolean isItemFlagSet(int index) {
        return itemFlags[index] == 1;
    }

    private static boolean hasEnoughPoints(int index) {
        int stageBonus = getStageBonus();
        boolean enough = true;
        // Ids in the ignore list are paid with bonusLevel and all others with cash. An amount
        // exactly equal to the stage bonus is enough.
        if (isInIgnoreList(index)) {
            if (bonusLevel < stageBonus) enough = false;
        } else if (cash < stageBonus) {
            enough = false;
        }
        return enough;
    }

    private static boolean isInIgnoreList(int id) {
        // Without iapEnabled the list is not consulted and every id counts as absent.
        boolean result = false;
        if (iapEnabled) {
            // entries are stored in pairs; only the even slots hold ids
            for (int k = 0; k < ignoreList.length; k += 2) {
                if (id == ignoreList[k]) {
                    return true;
                }
            }
            return result;
        }
        return result;
    }

    /**
     * With iapEnabled, an id in the ignore list is never available, whatever its item flag says.
     */
    private static boolean isAvailable(int id) {
        boolean result = false;
        if (iapEnabled) {
            for (int k = 0; k < ignoreList.length; k += 2) {
                if (id == ignoreList[k]) {
                    return result;
                }
            }
        }
        result = isItemFlagSet(id);
        return result;
    }

    private static boolean tryStore(int amount) {
        boolean result = false;
        // Channel 0 is skipped while soundOn is false, and positive channels are skipped while
        // allowUpper is false. Exceptions from the player are swallowed, leaving the result false.
        if (!(!soundOn && amount == 0 || !allowUpper && amount > 0)) {
            try {
                result = SoundPlayer.isPlaying(amount);
            }
            catch (Exception ignored) {
            }
        }
        return result;
    }

    static void store(int amount) {
        if (!(!soundOn && amount == 0 || !allowUpper && amount > 0)) {
            try {
                SoundPlayer.stopChannel(amount);
            }
            catch (Exception ignored) {
            }
        }
    }

    static int queryStore(int id) {
        return !muted ? -1 : SoundPlayer.getTrackId(id);
    }

    /**
     * Scales by 4096 * 10 / 36, so 36 becomes 40960 and 360 becomes 409600. Inputs above 52428 in
     * magnitude overflow the intermediate product.
     */
    private static int toAngleUnits(int value) {
        return (value << 12) * 10 / 36;
    }

    private static int combineShorts(short[] values, int offset) {
        // The low half is masked so a negative values[0] does not sign-extend over the high half.
        // For example, {-1, 1} gives 0x0001FFFF.
        return values[0] & 0xFFFF | values[1] << 16;
    }

    private static void drawRect(Painter canvas, int x, int y, int w, int h, int color) {
        canvas.setColor(color);
        fillRect(x, y, w, h);
    }

    private static void renderSegment(boolean fromStart, int depth) {
        // The screen is handled as 800 by 480 throughout.
        clipTop = 480;
        int leftEdge = 0 - scrollX;
        int rightEdge = leftEdge + 800;
        boolean hasPaletteMode = false;
        if (paletteBytes != null) {
            hasPaletteMode = true;
        }
        int colorA = edgeColorLeft;
        int colorB = edgeColorRight;
        int base;
        if (fromStart) {
            base = 0;
        } else {
            base = 11;
        }
        int slot = base + 10 - 1 - depth;
        // Draws one strip between depth slots slot and slot+1. The first bank uses slots 0 to 10
        // and the second bank 11 to 21, and slot = base + 9 - depth, so depth 3 in the second bank
        // gives slot 17. Slots with a zero edge height or a speed at or past drawDistance are
        // skipped. The second bank also skips a slot whose tile code equals the first bank's code
        // at the same position.
        if (edgeHeight[slot] != 0 && edgeHeight[slot + 1] != 0 && Math.abs(trackSpeed[slot]) < drawDistance && (fromStart
                || codes[slot] != codes[slot - base])) {
            int tile = codes[slot];
            byte nextPalCode;
            byte palCode;
            if (hasPaletteMode) {
                palCode = paletteBytes[tile];
                nextPalCode = paletteBytes[(tile + 1) % trackLength];
            } else {
                nextPalCode = 0;
                palCode = 0;
            }
            clipBottom[slot] = 480;
            clipLeft[slot] = leftEdge;
            clipRight[slot] = 800;
            int slotStartX = edgePointX[slot];
            int slotStartY = edgePointY[slot];
            int slotStartW = edgeHeight[slot];
            int slotEndX = edgePointX[slot + 1];
            int slotEndY = edgePointY[slot + 1];
            int slotEndW = edgeHeight[slot + 1];
            int flagA = tileFlags[tile] & 1;
            int flagB = tileFlags[tile] >> 1 & 1;
            int w1;
            int w0;
            if (flagA <= 0 && flagB <= 0) {
                leftEdgeX[slot] = -laneWidth;
                normalOffset[slot] = laneWidth;
                w1 = slotEndW;
                w0 = slotStartW;
            } else if (flagA + flagB >= laneCount) {
                // every lane is cut off: collapse the road to its middle
                w1 = 0;
                slotEndX += slotEndW >> 1;
                w0 = 0;
                slotStartX += slotStartW >> 1;
            } else {
                // Lanes cut off on the left (flagA) move the strip start right by whole lane
                // widths, and lanes cut off on the right (flagB) shrink the width. With width 300,
                // laneCount 3, flagA 1 and flagB 0: step0 is 100, the start moves by 100 and w0
                // becomes 200.
                int step0 = slotStartW / laneCount;
                int step1 = slotEndW / laneCount;
                int off0 = step0 * flagA;
                int off1 = step1 * flagA;
                leftEdgeX[slot] = -laneWidth + flagA * laneWidthStep;
                normalOffset[slot] = laneWidth - flagB * laneWidthStep;
                w1 = slotEndW - (step1 * flagB + off1);
                slotEndX += off1;
                w0 = slotStartW - (step0 * flagB + off0);
                slotStartX += off0;
            }
            int colorRight;
            int colorLeft;
            if (slotStartY >= 0 && slotEndY <= 480) {
                int zValue = entityState[slot];
                int fogFactor;
                if (zValue > fogStart) {
                    // The subtraction binds tighter than the shift, so this is ((z - fogStart) <<
                    // 8) / (10240 - fogStart). With fogStart 2048 and z 6144 the factor is 4096 *
                    // 256 / 8192 = 128. It reaches 256 at z 10240 and is not clamped above that.
                    fogFactor = (zValue - fogStart << 8) / (10240 - fogStart);
                } else {
                    fogFactor = 0;
                }
                if (slotEndY < 0) {
                    slotEndY = 0;
                }
                if (clipRight[slot] > 0) {
                    int side;
                    // Even and odd tiles take their colours from sides 0 and 1, so adjacent tiles
                    // alternate.
                    if ((tile & 1) == 0) {
                        side = 0;
                    } else {
                        side = 1;
                    }
                    int rightField = getObjectField(2, tile, side);
                    int leftField = getObjectField(1, tile, side);
                    colorRight = blendColor(fogDepth, rightField, fogFactor);
                    colorLeft = blendColor(fogDepth, leftField, fogFactor);
                    int outerRightField = getObjectField(2, tile, 2);
                    int outerLeftField = getObjectField(1, tile, 2);
                    int outerRight = blendColor(fogDepth, outerRightField, fogFactor);
                    int outerLeft = blendColor(fogDepth, outerLeftField, fogFactor);
                    // A cell kind whose top two bits are 01 marks a walled tile. Its low four bits
                    // index anchorBytes, anchorIds and edgeColors. Bit 0 of the anchor byte
                    // enables the left wall and bit 1 the right wall.
                    if ((cellKind[tile] & 0xc0) == 64) {
                        int look = cellKind[tile] & 0xf;
                        int nextTile = codes[slot + 1];
                        boolean fillRight;
                        boolean fillLeft;
                        // Side fill is drawn on both sides when the next tile has no wall. When
                        // this tile has a left wall and the next one does not, only the left side
                        // is filled. The same rule applies to the right wall. Otherwise neither
                        // side is filled.
                        if ((cellKind[nextTile] & 0xc0) != 64) {
                            fillRight = true;
                            fillLeft = true;
                        } else if ((anchorBytes[cellKind[nextTile] & 0xf] & 1) == 0 && (anchorBytes[look] & 1) != 0) {
                            fillRight = false;
                            fillLeft = true;
                        } else if ((anchorBytes[cellKind[nextTile] & 0xf] & 2) == 0 && (anchorBytes[look] & 2) != 0) {
                            fillRight = true;
                            fillLeft = false;
                        } else {
                            fillRight = false;
                            fillLeft = false;
                        }
                        int wallColor = blendColor(0, edgeColors[look][tile & 1], fogFactor);
                        int wallDepth = anchorIds[look];
                        int startScale = edgeScale[slot];
                        byte mode = anchorBytes[look];
                        int endOffset = fixedToInt(edgeScale[slot + 1] * wallDepth);
                        int leftWallX;
                        boolean hasLeftWall;
                        if ((mode & 1) != 0) {
                            leftWallX = slotEndX - endOffset;
                            hasLeftWall = true;
                        } else {
                            leftWallX = 0;
                            hasLeftWall = false;
                        }
                        boolean hasRightWall;
                        int rightWallX;
                        if ((mode & 2) != 0) {
                            hasRightWall = true;
                            rightWallX = slotEndX + w1 + endOffset;
                        } else {
                            hasRightWall = false;
                            rightWallX = 0;
                        }
                        int startOffset = fixedToInt(wallDepth * startScale);
                        int groundLimit = 0;
                        if (hasLeftWall) {
                            int wallFarX = slotStartX - startOffset;
                            int limitX;
                            if (!fromStart) {
                                // In the second bank the left wall may not reach left of the right
                                // end of the road strip already drawn at slot - 10.
                                limitX = Math.max(leftEdge, edgePointX[slot - 10] + edgeHeight[slot - 10]);
                            } else {
                                limitX = leftEdge;
                            }
                            int startInnerX = slotStartX + 8;
                            int endInnerX = slotEndX + 8;
                            int wallBottomY;
                            int clipX;
                            int wallEdgeX;
                            int wallTopY;
                            if (leftWallX > wallFarX) {
                                if (wallFarX < limitX) {
                                    // Linear interpolation of the wall's y where it crosses
                                    // limitX, so the wall polygon stops at the clip edge. With
                                    // start y 400, end y 300, leftWallX 100, wallFarX -100 and
                                    // limitX 0, this gives 100 * -100 / -200 + 300 + 1 = 351,
                                    // which the decrement below turns into 350.
                                    wallBottomY = (slotStartY - slotEndY) * (limitX - leftWallX) / (wallFarX - leftWallX) + slotEndY + 1;
                                    clipX = limitX;
                                } else {
                                    clipX = wallFarX;
                                    wallBottomY = slotStartY;
                                }
                                wallBottomY--;
                                wallEdgeX = clipX;
                                wallTopY = wallBottomY;
                                wallFarX = leftWallX;
                            } else {
                                if (leftWallX < limitX) {
                                    clipX = limitX;
                                } else {
                                    clipX = leftWallX;
                                }
                                wallBottomY = slotEndY;
                                leftWallX = clipX;
                                wallEdgeX = wallFarX;
                                wallTopY = slotStartY;
                            }
                            int innerX = Math.max(startInnerX, endInnerX);
                            if (innerX > limitX) {
                                if (wallFarX > limitX) {
                                    if (fillLeft) {
                                        GLLib.graphics.setColor(outerLeft);
                                        drawClippedRect(0, slotEndY, Math.max(wallEdgeX, leftWallX), 480 - slotEndY);
                                    }
                                    if (wallEdgeX > leftWallX) {
                                        GLLib.graphics.setColor(wallColor);
                                        drawGrid(wallFarX, wallTopY, leftWallX, slotEndY, clipX, wallTopY);
                                        drawClippedRect(clipX, wallTopY, wallFarX - clipX, 480 - wallTopY);
                                    }
                                    GLLib.graphics.setColor(colorLeft);
                                    drawGrid(wallFarX, wallTopY, leftWallX, slotEndY, wallEdgeX, wallBottomY);
                                    if (wallTopY != slotStartY) {
                                        drawClippedRect(clipX, wallTopY, wallFarX - clipX, slotStartY - wallTopY);
                                    }
                                }
                                GLLib.graphics.setColor(colorLeft);
                                if (innerX > wallFarX) {
                                    drawClippedRect(wallFarX, slotEndY, innerX - wallFarX, slotStartY - slotEndY);
                                }
                            }
                            // Remembers where the left ground ends, so the right-hand fill below
                            // never starts left of it.
                            groundLimit = Math.max(slotStartX, slotEndX);
                        }
                        if (hasRightWall) {
                            int wallFarX = slotStartX + w0 + startOffset;
                            int startInnerX = slotStartX + w0 - 8;
                            int endInnerX = slotEndX + w1 - 8;
                            int wallBottomY;
                            int clipX;
                            int wallEdgeX;
                            int wallTopY;
                            if (rightWallX < wallFarX) {
                                if (wallFarX > rightEdge) {
                                    wallBottomY = (slotStartY - slotEndY) * (rightEdge - rightWallX) / (wallFarX - rightWallX) + slotEndY + 1;
                                    clipX = rightEdge;
                                } else {
                                    clipX = wallFarX;
                                    wallBottomY = slotStartY;
                                }
                                wallBottomY--;
                                wallEdgeX = clipX;
                                wallTopY = wallBottomY;
                                wallFarX = rightWallX;
                            } else {
                                if (rightWallX > rightEdge) {
                                    rightWallX = rightEdge;
                                }
                                wallTopY = slotStartY;
                                wallBottomY = slotEndY;
                                clipX = rightWallX;
                                wallEdgeX = wallFarX;
                            }
                            int innerX = Math.min(startInnerX, endInnerX);
                            if (innerX < rightEdge) {
                                if (wallFarX < rightEdge) {
                                    if (fillRight) {
                                        GLLib.graphics.setColor(outerRight);
                                        drawClippedRect(Math.min(wallEdgeX, rightWallX), slotEndY, 800 - Math.min(wallEdgeX, rightWallX), 480 - slotEndY);
                                    }
                                    if (wallEdgeX < rightWallX) {
                                        GLLib.graphics.setColor(wallColor);
                                        drawGrid(wallFarX, wallTopY, rightWallX, slotEndY, clipX, wallTopY);
                                        drawClippedRect(wallFarX, wallTopY, clipX - wallFarX, 480 - wallTopY);
                                    }
                                    GLLib.graphics.setColor(colorRight);
                                    drawGrid(wallFarX, wallTopY, rightWallX, slotEndY, wallEdgeX, wallBottomY);
                                    if (wallTopY != slotStartY) {
                                        drawClippedRect(rightWallX, wallTopY, clipX - wallFarX, slotStartY - wallTopY);
                                    }
                                }
                                GLLib.graphics.setColor(colorRight);
                                if (innerX < wallFarX) {
                                    if (innerX >= groundLimit) {
                                        groundLimit = innerX;
                                    }
                                    drawClippedRect(groundLimit, slotEndY, wallFarX - groundLimit, slotStartY - slotEndY);
                                }
                            }
                        }
                    }
                    // Palette code layout: bit 0x40 means the left side slopes, bit 0x80 means the
                    // right side slopes, and the low six bits doubled give the slope angle. For
                    // example, 0x45 is a left slope with angle 10. The next tile's code wraps to
                    // the track start through the modulo above.
                    boolean leftSlope = (palCode & 0x40) != 0;
                    boolean rightSlope = (palCode & 0x80) != 0;
                    boolean nextLeftSlope = (nextPalCode & 0x40) != 0;
                    boolean nextRightSlope = (nextPalCode & 0x80) != 0;
                    int slopeAngle = (palCode & 0x3f) << 1;
                    int nextSlopeAngle = (nextPalCode & 0x3f) << 1;
                    // Ground fills overlap the road edge by 8 pixels and are clamped to the
                    // visible range leftEdge..rightEdge.
                    int groundRight = Math.min(Math.max(slotStartX, slotEndX) + 8, rightEdge);
                    int leftLift = getObjectField(1, tile, 13);
                    int groundStartY = slotStartY + leftLift;
                    int groundEndY = slotEndY + leftLift;
                    if (leftEdge < groundRight) {
                        GLLib.graphics.setColor(colorLeft);
                        if (!leftSlope && !nextLeftSlope) {
                            drawClippedRect(leftEdge, groundEndY, groundRight - leftEdge, groundStartY - groundEndY);
                        } else if (slopeAngle != 0 && slotStartX > leftEdge) {
                            int slopeY = groundStartY - fixedToInt(angleFactor(slopeAngle) * (slotStartX - leftEdge + 8));
                            // When the strip starts at or below the screen bottom but its slope
                            // rises above it, the triangle under the slope is filled with the
                            // colour left over from the previous bottom strip.
                            if (groundStartY >= 480 && slopeY < 480) {
                                int previousColor = edgeColorLeft;
                                GLLib.graphics.setColor(previousColor);
                                drawGrid(leftEdge, slopeY, leftEdge, groundStartY, slotStartX, groundStartY);
                            }
                            GLLib.graphics.setColor(colorLeft);
                            drawGrid(leftEdge, slopeY, slotStartX, groundStartY, slotEndX, groundEndY);
                            if (nextSlopeAngle != 0) {
                                int nextSlopeY = groundEndY - fixedToInt(angleFactor(nextSlopeAngle) * (slotEndX - leftEdge + 8));
                                if (nextSlopeY < slopeY) {
                                    drawGrid(leftEdge, slopeY, slotEndX, groundEndY, leftEdge, nextSlopeY);
                                }
                            } else if (groundEndY < slopeY) {
                                drawGrid(leftEdge, groundEndY, leftEdge, slopeY, slotEndX, groundEndY);
                            }
                        } else {
                            drawClippedRect(leftEdge, groundEndY, groundRight - leftEdge, groundStartY - groundEndY);
                            if (nextSlopeAngle != 0) {
                                drawGrid(leftEdge, groundEndY - fixedToInt(angleFactor(nextSlopeAngle) * (slotEndX - leftEdge + 8)), leftEdge, groundEndY, slotEndX, groundEndY);
                            }
                        }
                    }
                    int startRightX = slotStartX + w0;
                    int endRightX = slotEndX + w1;
                    int groundLeft = Math.max(Math.min(startRightX, endRightX) - 8, leftEdge);
                    int rightLift = getObjectField(2, tile, 13);
                    int rightStartY = groundStartY + rightLift;
                    int rightEndY = groundEndY + rightLift;
                    if (rightEdge > groundLeft) {
                        GLLib.graphics.setColor(colorRight);
                        if (!rightSlope && !nextRightSlope) {
                            drawClippedRect(groundLeft, rightEndY, rightEdge - groundLeft, rightStartY - rightEndY);
                        } else if (slopeAngle != 0 && startRightX < rightEdge) {
                            int slopeY = rightStartY - fixedToInt(angleFactor(slopeAngle) * (rightEdge - startRightX + 8));
                            GLLib.graphics.setColor(colorRight);
                            if (rightStartY >= 480 && slopeY < 480) {
                                int previousColor = edgeColorRight;
                                GLLib.graphics.setColor(previousColor);
                                drawGrid(startRightX, rightStartY, rightEdge, rightStartY, rightEdge, slopeY);
                            }
                            drawGrid(startRightX, rightStartY, rightEdge, slopeY, endRightX, rightEndY);
                            if (nextSlopeAngle != 0) {
                                if (rightEdge > endRightX) {
                                    int nextSlopeY = rightEndY - fixedToInt(angleFactor(nextSlopeAngle) * (rightEdge - endRightX + 8));
                                    if (nextSlopeY < slopeY) {
                                        drawGrid(endRightX, rightEndY, rightEdge, slopeY, rightEdge, nextSlopeY);
                                    }
                                }
                            } else if (rightEndY < slopeY) {
                                drawGrid(endRightX, rightEndY, rightEdge, slopeY, rightEdge, rightEndY);
                            }
                        } else {
                            drawClippedRect(groundLeft, rightEndY, rightEdge - groundLeft, rightStartY - rightEndY);
                            if (nextSlopeAngle != 0 && rightEdge > endRightX) {
                                drawGrid(rightEdge, rightEndY - fixedToInt(angleFactor(nextSlopeAngle) * (rightEdge - endRightX + 8)), endRightX, rightEndY, rightEdge, rightEndY);
                            }
                        }
                    }
                } else {
                    colorRight = 0;
                    colorLeft = 0;
                }
            } else {
                colorRight = 0;
                colorLeft = 0;
            }
            // The stored edge colours change only for a strip reaching the bottom row. Tiles with
            // no palette code store 0xFF00FF instead.
            if (slotStartY >= 480) {
                if (hasPaletteMode && paletteBytes[tile] != 0) {
                    edgeColorLeft = colorLeft;
                    edgeColorRight = colorRight;
                } else {
                    edgeColorLeft = 16711935;
                    edgeColorRight = 16711935;
                }
            }
            if (slot + 1 < base + 10) {
                int[] nextCodes = codes;
            }
            byte[] kinds = cellKind;
            // Resets the clip of the bank's boundary slot to the full screen width.
            clipLeft[base + 10] = leftEdge;
            clipRight[base + 10] = 800;
        }
    }

    private static void fillBytes(byte[] bytes, int value) {
        int length = bytes.length;
        byte v = (byte) value;
        int min = Math.min(length, 8);
        int k = 0;
        int pos = 0;
        while (k < min) {
            bytes[pos] = v;
            k++;
            pos++;
        }
        // double the filled block on each copy
        for (int remaining = length - pos; remaining > 0; remaining -= min) {
            System.arraycopy(bytes, 0, bytes, pos, Math.min(remaining, min));
            pos += min;
            min <<= 1;
        }
    }

    private static void markAllDone(int[] indices) {
        // Entries already done are skipped, so neither markDone nor setFlagValue runs twice for
        // them.
        for (int k = 0; k < indices.length; k++) {
            if (isDone(indices[k])) continue;
            markDone(indices[k]);
            setFlagValue(indices[k], true);
        }
    }

    /**
     * Each (group, bonusId) pair owns five consecutive cells, stored row-major. Difficulties 2 and
     * 11 rank ascending, where lower is better; all others rank descending. A value equal to an
     * existing cell overwrites it without shifting. Otherwise the cells from k onward shift down
     * by one and the fifth is lost. For example, inserting 25 into 10,20,30,40,50 gives
     * 10,20,25,30,40. currentTab stays 5 and the result is false when the value ranks nowhere. A
     * placed value caps volumeLevel at 2.
     */
    private static boolean insertScore(int value) {
        boolean rank = true;
        cachedValue = value;
        currentTab = 5;
        int base = (currentGroup * colCount + bonusId) * 5;
        if (difficulty == 2 || difficulty == 11) {
            int k = 0;
            while (k < 5) {
                if (value <= cellTable[base + k]) {
                    currentTab = k;
                    if (value != cellTable[base + k]) {
                        // scoreNewFlags shifts in step with cellTable so each "new" mark stays
                        // with its score.
                        System.arraycopy(cellTable, base + k, cellTable, base + k + 1, 4 - k);
                        System.arraycopy(scoreNewFlags, base + k, scoreNewFlags, base + k + 1, 4 - k);
                    }
                    cellTable[base + k] = value;
                    scoreNewFlags[base + k] = 1;
                    // Only a new first place can trigger unlock 3.
                    if (k == 0 && allFlagsSet()) {
                        markUnlocked(3);
                        break;
                    }
                    break;
                }
                k++;
            }
        } else {
            int k = 0;
            while (k < 5) {
                if (value >= cellTable[base + k]) {
                    currentTab = k;
                    if (value != cellTable[base + k]) {
                        System.arraycopy(cellTable, base + k, cellTable, base + k + 1, 4 - k);
                        System.arraycopy(scoreNewFlags, base + k, scoreNewFlags, base + k + 1, 4 - k);
                    }
                    cellTable[base + k] = value;
                    scoreNewFlags[base + k] = 1;
                    if (k == 0 && allFlagsSet()) {
                        markUnlocked(3);
                    }
                    break;
                }
                k++;
            }
        }
        volumeLevel = currentTab;
        if (currentTab < 5) {
            volumeLevel = Math.min(volumeLevel, 2);
        }
        return currentTab < 5 ? rank : false;
    }

    private static boolean isItemSet(int index) {
        int idx = currentGroup * colCount + index;
        return completedMask[idx] != 0;
    }

    /**
     * Only the value 1 counts here, while isItemSet accepts any nonzero value.
     */
    private static boolean hasItemInRow(int row) {
        boolean found = false;
        for (int k = 0; k < colCount; ++k) {
            if (completedMask[colCount * row + k] != 1) continue;
            found = true;
            break;
        }
        return found;
    }

    /**
     * Event 0 prepares the panel, event 2 runs once per frame, and event 3 draws. Only one input
     * branch is handled per frame, in the order previous, next, confirm, back.
     */
    private static void handleInput(int event) throws IOException {
        if (event == 0) {
            // Returning from screen 45 starts again at the first entry.
            if (prevScreen == 45) bonusId = 0;
            updateDetailPanel();
        }
        if (event == 2) {
            updateDetailPanel();
            // The blink timer counts down by the frame time and restarts at blinkPeriod once it
            // reaches zero or below. animOffset follows the elapsed part of the period.
            blinkTimer -= frameDelta;
            animOffset = computeRatio(0, 2, blinkPeriod - blinkTimer, blinkPeriod, false);
            if (blinkTimer <= 0) blinkTimer = blinkPeriod;
            if (checkTrigger21()) {
                if (bonusId > 0) {
                    openMainMenu();
                    bonusId--;
                    updateDetailPanel();
                    playSound(1, 17, false);
                }
            } else if (checkTrigger22()) {
                // bonusId stays within 0..colCount-1.
                if (bonusId + 1 < colCount) {
                    openMainMenu();
                    bonusId++;
                    updateDetailPanel();
                    playSound(1, 17, false);
                }
            } else if (checkAnyTrigger()) {
                // Confirming clears the current entry's completed mark and saves before the scene
                // changes. A marked current entry only plays sound 27.
                if (!isCurrentMarked()) {
                    if (isItemSet(bonusId)) {
                        int idx = currentGroup * colCount + bonusId;
                        completedMask[idx] = 0;
                        saveState(false);
                    }
                    setScene(17, true);
                    playSound(1, 18, false);
                } else {
                    playSound(1, 27, false);
                }
            } else if (isKeyPressed(19)) {
                setScene(45, true);
                playSound(1, 26, false);
            }
        }
        if (event == 3) {
            drawLayerSprites(23);
        }
    }
}
