package com.solsatra.android.GAND.GloftFGT3.S800x480;
import java.io.IOException;

// This file shows part of the class GameEngine. This part loads track data, checks the
// integrity of the key data, and handles menu selection, key input and screen modes.
// Members used here and declared in other parts:
//   private static int nextMainMenuItem(int i, int i1)
//   private static int getSpriteIndex(int i)
//   private static void drawHud()
//   private static int readRaw() throws IOException
//   private static int readUnsignedByte() throws IOException
//   private static int readUnsignedShort() throws IOException
//   private static int readInt() throws IOException
//   private static int readInt2() throws IOException
//   static void playSound(int i, int i1, boolean z)
//   by name only: markDirty, nextMenuItem, skipSource, initKey, closeStream, saveState,
//   getSetting, getLeftSpan, getRightSpan, drawPhaseBanner, isSingleMode, updateParticles2,
//   checkTrigger19, checkTrigger20, checkTrigger21, checkTrigger22, drawScene
public final class GameEngine extends GLLib implements GameCallback {
    private static boolean battleActive;
    private static short[][] frameTable;
    private static short[] cornerData;
    private static boolean needsRedraw;
    static boolean[] spawnFlags;
    private static int[] bounds;
    static int freeTrackLength;
    static int scaleFactor;
    private static int[][][] cellRefs;
    private static int[][] cellCounts;
    static int[] roadIds;
    static int currentLevel;
    private static int[] frameRates;
    private static int fogStart;
    static int laneWidth;
    static int height;
    static byte laneCount;
    static int laneWidthStep;
    static int trackLength;
    static int columnCount;
    static int[] stepDeltas;
    static boolean[] mapVisibleFlags;
    static int[] distances;
    static byte[] tileFlags;
    private static int[] eventList;
    private static int[] pathData;
    static int[] mapSpriteIds;
    private static int[][] edgeColors;
    private static byte[] anchorBytes;
    private static int objCount;
    private static int[] objData;
    private static int[] objectIndexA;
    private static int[] objectIndexB;
    private static int triggerCount;
    private static byte[] objectTypes;
    private static short[] objectPositions;
    static int[] cellA;
    static int[] cellB;
    static int[] cellC;
    private static short[] cellDraw;
    private static byte[] cellKind;
    private static byte[] cellExtra;
    static byte[] cellPairs;
    private static int activeScreen;
    private static int bobBase;
    private static int bonusAnimation;
    private static int sectionCount;
    private static int[] commandCounts;
    private static short[][][] commands;
    static short[][] objectFrameTable;
    private static short[][][] objectFrameGroups;
    private static int[][][] extraIndexes;
    private static boolean[] flags;
    private static int anchorCount;
    private static int[] anchorIds;
    private static boolean bandEnabled;
    private static int hudIconF;
    private static int gravity;
    private static int linkCount;
    private static int[][] hudCols;
    private static byte[] paletteBytes;
    private static int[] spawnPoints;
    private static int mapCols;
    private static int mapRows;
    static int mapSize;
    private static int counter;
    private static short[][] animationFrames;
    private static int byteOrder;
    static int inputLevel;
    private static int keyState;
    private static byte[] keyBytes;
    private static byte[] ivBytes;
    private static int lastScreen;
    static int focusIndex;
    private static int bufferIndex;
    private static int activeCount;
    private static int loadedCount;
    private static int lastSection;
    private static int cursorBlock;
    private static boolean menuFlag = false;
    private static int savePos = 0;
    static int screenId;
    private static boolean useAltSelection;
    private static int bandTag;
    static int difficulty;
    private static int rangeLow;
    private static int rangeHigh;

    /**
     * Compares the decrypted key data with the backup record "FerrariGT3_bak" and sets menuFlag
     * when they differ. Once menuFlag is true, later calls skip the comparison and only save the
     * state again.
     */
    private static void checkIntegrity() throws IOException {
        if (!menuFlag) {
            saveState(false);
            decryptData2(keyBytes, ivBytes);
            byte[] backup = GLLib.readRecord("FerrariGT3_bak");
            decryptData2(backup, ivBytes);
            boolean same;
            // Equal when both names refer to the same array. A null on either side or a length
            // mismatch counts as different; otherwise bytes before savePos are not compared.
            if (keyBytes == backup) {
                same = true;
            } else if (keyBytes == null || backup == null || keyBytes.length != backup.length) {
                same = false;
            } else {
                same = true;
                // compare from the saved position onward
                for (int pos = savePos; pos < keyBytes.length; pos++) {
                    if (keyBytes[pos] != backup[pos]) {
                        same = false;
                        break;
                    }
                }
            }
            menuFlag = !same;
        }
        if (menuFlag) {
            menuFlag = true;
            saveState(false);
        }
    }

    /**
     * Unsigned shift, so the result is always 0..255 even for negative input, e.g. 0xFF000000
     * gives 255 where a signed shift would give -1.
     */
    private static final int highByte(int i) {
        return i >>> 24;
    }

    /**
     * The mask keeps bits 16..23 only, e.g. 0x12345678 gives 0x34 (52).
     */
    private static final int secondByte(int i) {
        return (i >> 16) & 255;
    }

    /**
     * Every read here must follow the exact field order of the track record. The discarded reads
     * skip fields, so removing or reordering any of them shifts all later values.
     */
    private static void loadTrack(int id) throws IOException {
        GLLib.openPack("/11");
        initKey(GLLib.readPackData(id));

        byteOrder = 1;
        frameRates = new int[19];
        frameRates[9] = readInt2();
        frameRates[10] = readInt2();
        readInt2();
        frameRates[11] = readInt2();
        frameRates[12] = readInt2();
        frameRates[13] = readInt2();
        frameRates[14] = readInt2();
        frameRates[15] = readInt2();
        fogStart = readUnsignedShort();
        readInt2();
        // The value read into fogStart is discarded; after loading, fogStart is always 5000.
        fogStart = 5000;
        frameRates[6] = readUnsignedShort();
        frameRates[7] = readUnsignedShort();
        frameRates[8] = readUnsignedShort();
        laneWidth = readUnsignedShort();
        height = readUnsignedShort();
        // The lane count is the upper nibble of one byte, so it is 0..15.
        laneCount = (byte) (((byte) readUnsignedByte() & 0xF0) >> 4);
        int ox = laneWidth;
        // Two lane widths divided over the lanes, e.g. laneWidth 300 and laneCount 4 give 150. A
        // zero nibble makes this integer division throw ArithmeticException.
        int slots = laneWidth * 2 / laneCount;
        laneWidthStep = slots;
        readInt2();
        readInt2();
        frameRates[16] = readInt2();
        frameRates[17] = readInt2();
        frameRates[18] = readUnsignedByte();
        rangeLow = (short) readUnsignedShort();
        rangeHigh = (short) readUnsignedShort();
        // The range is read as signed shorts but kept only when difficulty is 11; every other
        // difficulty gets -1 for both ends.
        if (difficulty != 11) {
            rangeLow = -1;
            rangeHigh = -1;
        }
        linkCount = readUnsignedByte();

        // With no links, hudCols is not reassigned and keeps whatever array it held before.
        if (linkCount != 0) {
            hudCols = new int[linkCount][2];

            for (int link = 0; link < linkCount; ++link) {
                hudCols[link][0] = readUnsignedShort();
                hudCols[link][1] = readUnsignedShort();
            }
        }

        readUnsignedByte();
        readUnsignedByte();
        readUnsignedByte();
        mapCols = readUnsignedByte();
        mapRows = readUnsignedByte();
        mapSize = GLLib.randomRange(mapCols, mapRows);
        counter += GLLib.randomRange(2, 5);

        // One flag per stored section. The cell loop below sets the flags of the sections the
        // track actually uses, and loadTrackPercent loads only those.
        flags = new boolean[sectionCount = readUnsignedShort()];

        anchorCount = readUnsignedShort();

        if (anchorCount > 0) {
            anchorIds = new int[anchorCount];
            anchorBytes = new byte[anchorCount];
            edgeColors = new int[anchorCount][2];

            for (int anchor = 0; anchor < anchorCount; ++anchor) {
                anchorIds[anchor] = readUnsignedShort();
                anchorBytes[anchor] = (byte) readUnsignedByte();

                for (int edge = 0; edge < 2; ++edge) {
                    edgeColors[anchor][edge] = readInt2();
                }
            }
        }

        objCount = readUnsignedByte();

        if (objCount > 0) {
            // Fourteen ints per object. Slots 3 and 4 of each record are not filled from the file
            // and keep the 0 of the fresh array.
            objData = new int[objCount * 14];

            for (int obj = 0; obj < objCount; ++obj) {
                objData[obj * 14] = readInt2();
                objData[obj * 14 + 1] = readInt2();
                objData[obj * 14 + 2] = readInt2();
                objData[obj * 14 + 5] = readUnsignedByte();
                objData[obj * 14 + 6] = readUnsignedByte();
                objData[obj * 14 + 7] = readUnsignedShort();
                objData[obj * 14 + 8] = readUnsignedByte();
                objData[obj * 14 + 9] = readUnsignedByte();
                objData[obj * 14 + 10] = readUnsignedByte();
                objData[obj * 14 + 11] = readUnsignedByte();
                objData[obj * 14 + 12] = readUnsignedByte();
                objData[obj * 14 + 13] = readUnsignedByte();
            }
        }

        triggerCount = readUnsignedShort();
        if (triggerCount > 0) {
            objectTypes = new byte[triggerCount];
            objectPositions = new short[triggerCount];

            for (int trigger = 0; trigger < triggerCount; ++trigger) {
                objectTypes[trigger] = (byte) readUnsignedByte();
                objectPositions[trigger] = (short) readUnsignedShort();
            }
        }

        trackLength = readUnsignedShort();

        columnCount = readUnsignedByte();
        hudIconF = frameRates[0] = readUnsignedByte();
        readUnsignedByte();
        gravity = (byte) readUnsignedByte();
        readUnsignedByte();
        readUnsignedByte();

        skipSource(1);

        readUnsignedShort();

        readUnsignedByte();
        spawnPoints = new int[3];

        for (int k = 0; k < spawnPoints.length; ++k) {
            spawnPoints[k] = getSpriteIndex(readUnsignedByte() * 1000);
        }

        int rangeCount = readUnsignedByte();
        // Segments that no range covers keep -1.
        roadIds = new int[trackLength];

        for (int k = 0; k < trackLength; ++k) {
            roadIds[k] = -1;
        }

        // Each range assigns one id to segments first..last inclusive, e.g. low 0x34 and high 0x12
        // give 0x1234 (4660). A last value at or beyond trackLength throws
        // ArrayIndexOutOfBoundsException.
        for (int k = 0; k < rangeCount; ++k) {
            int low = readUnsignedByte();
            int high = readUnsignedByte();
            int first = readUnsignedShort();
            int last = readUnsignedShort();

            for (int road = first; road <= last; ++road) {
                roadIds[road] = (high << 8) + low;
            }
        }

        stepDeltas = new int[trackLength];
        mapVisibleFlags = new boolean[trackLength];
        distances = new int[trackLength];
        tileFlags = new byte[trackLength];

        for (int i2 = 0; i2 < trackLength; ++i2) {
            // Sign-extends the raw byte, e.g. 200 becomes -56.
            int delta = readRaw();
            if (delta > 127) {
                delta -= 256;
            }
            stepDeltas[i2] = GLLib.toFixed(delta);
            // Bits 7..11 hold a 5-bit signed distance and bits 0..6 the tile flags. For example,
            // 0x0A05 gives a field of 20, stored as -12, with tile flags 5.
            int packed = readUnsignedShort();
            int distance = packed >> 7 & 31;
            if (distance > 15) {
                distance -= 32;
            }
            distances[i2] = GLLib.toFixed(distance);
            tileFlags[i2] = (byte) (packed & 127);
        }

        readUnsignedShort();
        readUnsignedShort();
        readUnsignedShort();
        readUnsignedShort();
        readUnsignedShort();

        for (int i3 = 0; i3 < trackLength; ++i3) {
            mapVisibleFlags[i3] = (byte) readUnsignedByte() == 1;
        }

        // The count is the total number of shorts, read in groups of five, so it must be a
        // multiple of 5. Because it is kept in a short, values of 32768 and above turn negative
        // and skip the block.
        short cornerCount = (short) readUnsignedShort();

        if (cornerCount > 0) {
            cornerData = new short[cornerCount];

            for (int i4 = 0; i4 < cornerCount; i4 += 5) {
                cornerData[i4] = (short) readUnsignedShort();
                cornerData[i4 + 1] = (short) readUnsignedShort();
                cornerData[i4 + 2] = (short) readUnsignedShort();
                cornerData[i4 + 3] = (short) readUnsignedShort();
                cornerData[i4 + 4] = (short) readUnsignedShort();
            }
        }

        int eventCount = readUnsignedShort();

        if (eventCount > 0) {
            eventList = new int[eventCount];

            for (int i5 = 0; i5 < eventList.length; ++i5) {
                eventList[i5] = readInt();
            }
        }

        int pathCount = readUnsignedShort();

        if (pathCount > 0) {
            // Two ints per path entry, so the array is twice the count.
            pathData = new int[pathCount << 1];

            for (int i6 = 0; i6 < pathData.length; i6 += 2) {
                pathData[i6] = readInt();
                pathData[i6 + 1] = readInt();
            }
        }

        objectIndexA = new int[trackLength];
        objectIndexB = new int[trackLength];

        for (int i6 = 0; i6 < trackLength; ++i6) {
            objectIndexA[i6] = readUnsignedByte();
            objectIndexB[i6] = readUnsignedByte();
        }

        int paletteCount = readUnsignedShort();

        // Palette bytes are read only when their count equals trackLength; otherwise none are
        // consumed and paletteBytes keeps its previous contents. An existing array of the right
        // length is reused.
        if (paletteCount == trackLength) {
            if (paletteBytes == null || paletteBytes.length != trackLength) {
                paletteBytes = null;
                paletteBytes = new byte[trackLength];
            }
            for (int i7 = 0; i7 < trackLength; ++i7) {
                paletteBytes[i7] = (byte) readUnsignedByte();
            }
        }

        // Two bytes per segment, interleaved: segment i uses indexes 2i and 2i+1.
        cellPairs = new byte[trackLength << 1];

        for (int i8 = 0; i8 < trackLength; ++i8) {
            cellPairs[i8 << 1] = (byte) readUnsignedByte();
            cellPairs[(i8 << 1) + 1] = (byte) readUnsignedByte();
        }

        // Cells are laid out as trackLength rows of columnCount entries. Index (row + 1) *
        // columnCount - 1 is the last cell of a row.
        int cellTotal = columnCount * trackLength;
        cellA = new int[cellTotal];
        cellB = new int[cellTotal];
        cellC = new int[cellTotal];
        cellDraw = new short[cellTotal];

        for (int i9 = 0; i9 < cellTotal; ++i9) {
            cellA[i9] = readInt();

            // A zero word, or one whose top nibble is 10, has no further fields in the stream. Any
            // other word names a section in its low 16 bits, and that section must be below
            // sectionCount.
            if (cellA[i9] != 0 && (cellA[i9] >> 28 & 15) != 10) {
                int section = cellA[i9] & 0xffff;
                flags[section] = true;
                cellB[i9] = (short) readUnsignedShort();
                cellC[i9] = (short) readUnsignedShort();
                cellDraw[i9] = (short) readUnsignedByte();
            }
        }

        cellKind = new byte[trackLength];

        for (int i10 = 0; i10 < trackLength; ++i10) {
            cellKind[i10] = (byte) readUnsignedByte();
        }

        cellExtra = new byte[trackLength];

        for (int i11 = 0; i11 < trackLength; ++i11) {
            cellExtra[i11] = (byte) readUnsignedByte();
        }

        int frameCount = readUnsignedByte();

        if (frameCount > 0) {
            frameTable = new short[frameCount][];

            for (int i12 = 0; i12 < frameCount; ++i12) {
                // Four shorts per frame, so the stored count is shifted left by 2.
                frameTable[i12] = new short[(readUnsignedByte() << 2)];

                for (int i13 = 0; i13 < frameTable[i12].length; ++i13) {
                    frameTable[i12][i13] = (short) readUnsignedShort();
                }
            }
        }

        int animCount = readUnsignedShort();

        if (animCount > 0) {
            // Animation entries are kept only while battleActive is set; otherwise their 4 bytes
            // each (one short and two bytes) are skipped. A zero count clears battleActive.
            if (battleActive) {
                animationFrames = new short[animCount][];

                for (int i14 = 0; i14 < animCount; ++i14) {
                    animationFrames[i14] = new short[3];
                    animationFrames[i14][0] = (short) readUnsignedShort();
                    animationFrames[i14][1] = (short) readUnsignedByte();
                    animationFrames[i14][2] = (short) readUnsignedByte();
                }
            } else {
                skipSource(animCount << 2);
            }
        } else {
            battleActive = false;
        }

        activeScreen = (byte) readUnsignedByte();
        readUnsignedByte();
        // bonusAnimation and bobBase start from the same stored value.
        bonusAnimation = bobBase = (short) readUnsignedShort();
        short spriteCount = (short) readUnsignedShort();
        mapSpriteIds = new int[spriteCount << 2];
        spawnFlags = new boolean[spriteCount];

        for (int k = 0; k < spriteCount; k += 4) {
            spawnFlags[k / 4] = false;
            mapSpriteIds[k] = (short) readUnsignedShort();
            mapSpriteIds[k + 1] = (short) readUnsignedShort();
            mapSpriteIds[k + 2] = (short) readUnsignedShort();
            mapSpriteIds[k + 3] = (short) readUnsignedShort();
        }

        short boundCount = (short) readUnsignedShort();
        bounds = new int[boundCount << 2];

        for (int k = 0; k < boundCount; k += 4) {
            bounds[k] = (short) readUnsignedShort();
            bounds[k + 1] = (short) readUnsignedShort();
            bounds[k + 2] = (short) readUnsignedShort();
            bounds[k + 3] = (short) readUnsignedShort();
        }

        freeTrackLength = trackLength;

        // Each four-slot sprite group removes the larger of its left and right span from the
        // usable track length.
        for (int k = 0; k < mapSpriteIds.length; k += 4) {
            freeTrackLength -= Math.max(getLeftSpan(k), getRightSpan(k));
        }

        // The shift and halving come to freeTrackLength * 512, e.g. 300 gives 153600.
        scaleFactor = (freeTrackLength << 10) / 2;
        GLLib.releaseResources();
        closeStream();

        if (bandEnabled) {
            int level = currentLevel;

            // For each band entry of the current level, the row taken from slot 3 of its six-int
            // record gets k + 1 written into its last cell. This overwrites the value read from
            // the file.
            for (int k = 0; k < cellCounts[level][bandTag]; ++k) {
                int row = cellRefs[level][bandTag][k * 6 + 3];
                cellA[(row + 1) * columnCount - 1] = (short) (k + 1);
            }
        }

    }

    /**
     * Loads flagged sections in ascending order and always loads at least one per call. The loop
     * stops once loadedCount reaches activeCount * percent / 100, e.g. 10 for 40 active sections
     * at 25 percent. A percent of 100 also closes the stream.
     */
    private static void loadTrackPercent(int percent) throws IOException {
        do {
            while (bufferIndex < flags.length && !flags[bufferIndex]) {
                ++bufferIndex;
            }

            if (bufferIndex < flags.length) {
                int section = bufferIndex;
                // -1 means no pack block has been opened yet, so the first call opens block
                // cursorBlock.
                if (lastSection == -1) {
                    initKey(GLLib.readPackData(cursorBlock++));
                    byteOrder = 1;
                }

                // skip the stored sections until the wanted one is reached
                while (true) {
                    ++lastSection;
                    int size = readUnsignedShort();
                    if (size == 0) {
                        initKey(GLLib.readPackData(cursorBlock++));
                        byteOrder = 1;
                        size = readUnsignedShort();
                    }

                    if (lastSection == section) {
                        break;
                    }

                    skipSource(size);
                }

                int groupCount = readUnsignedByte();
                if (groupCount > 0) {
                    objectFrameGroups[section] = new short[groupCount][];

                    for (int i2 = 0; i2 < groupCount; ++i2) {
                        int groupSize = readUnsignedByte();
                        objectFrameGroups[section][i2] = new short[groupSize];

                        for (int i3 = 0; i3 < groupSize; ++i3) {
                            objectFrameGroups[section][i2][i3] = (short) readUnsignedShort();
                        }
                    }
                }

                int tableCount = readUnsignedByte();
                if (tableCount > 0) {
                    objectFrameTable[section] = new short[tableCount << 2];

                    for (int i4 = 0; i4 < objectFrameTable[section].length; ++i4) {
                        objectFrameTable[section][i4] = (short) readUnsignedShort();
                    }
                }

                commandCounts[section] = readUnsignedShort();
                commands[section] = new short[commandCounts[section]][];

                String debugLabel = "i = " + section;
                // Set by the most recent type 5 command of this section and reset to 0 for each
                // section. Type 2 and type 8 commands use them, so a type 5 must precede them in
                // the stream for the refs to apply.
                int secondRef = 0;
                int firstRef = 0;

                for (int i9 = 0; i9 < commandCounts[section]; ++i9) {
                    // A type not listed below leaves its entry null and reads no further bytes for
                    // it.
                    byte type = (byte) readUnsignedByte();
                    if (type == 0) {
                        commands[section][i9] = new short[4];
                        commands[section][i9][0] = (short) type;
                        // The colour is packed and then split again, so each stored component is
                        // 0..255.
                        int rgb = ((short) readUnsignedByte() << 16) + ((short) readUnsignedByte() << 8) + (short) readUnsignedByte();
                        commands[section][i9][1] = (short) ((rgb >> 16) & 255);
                        commands[section][i9][2] = (short) ((rgb >> 8) & 255);
                        commands[section][i9][3] = (short) (rgb & 255);
                    } else if (type == 12) {
                        commands[section][i9] = new short[3];
                        commands[section][i9][0] = (short) type;
                        commands[section][i9][1] = (short) readUnsignedShort();
                        commands[section][i9][2] = (short) readUnsignedShort();
                    } else if (type == 13) {
                        commands[section][i9] = new short[1];
                        commands[section][i9][0] = (short) type;
                    } else if (type == 14) {
                        commands[section][i9] = new short[2];
                        commands[section][i9][0] = (short) type;
                        commands[section][i9][1] = (short) readUnsignedByte();
                    } else if (type == 7) {
                        commands[section][i9] = new short[7];
                        commands[section][i9][0] = (short) type;
                        int rgb = ((short) readUnsignedByte() << 16) + ((short) readUnsignedByte() << 8) + (short) readUnsignedByte();
                        commands[section][i9][1] = (short) ((rgb >> 16) & 255);
                        commands[section][i9][2] = (short) ((rgb >> 8) & 255);
                        commands[section][i9][3] = (short) (rgb & 255);
                        int rgb2 = ((short) readUnsignedByte() << 16) + ((short) readUnsignedByte() << 8) + (short) readUnsignedByte();
                        commands[section][i9][4] = (short) ((rgb2 >> 16) & 255);
                        commands[section][i9][5] = (short) ((rgb2 >> 8) & 255);
                        commands[section][i9][6] = (short) (rgb2 & 255);
                    } else if (type == 5) {
                        commands[section][i9] = new short[5];
                        commands[section][i9][0] = (short) type;
                        firstRef = readInt();
                        secondRef = readInt();
                        // Each int is split into its low and high 16-bit halves.
                        commands[section][i9][1] = (short) firstRef;
                        commands[section][i9][2] = (short) (firstRef >> 16);
                        commands[section][i9][3] = (short) secondRef;
                        commands[section][i9][4] = (short) (secondRef >> 16);
                    } else if (type == 1) {
                        // Slot 1 is not read for this type and stays 0.
                        commands[section][i9] = new short[9];
                        commands[section][i9][0] = (short) type;
                        commands[section][i9][2] = (short) readUnsignedShort();
                        commands[section][i9][3] = (short) readUnsignedShort();
                        commands[section][i9][4] = (short) readUnsignedShort();
                        commands[section][i9][5] = (short) readUnsignedShort();
                        commands[section][i9][6] = (short) readUnsignedShort();
                        commands[section][i9][7] = (short) readUnsignedShort();
                        commands[section][i9][8] = (short) readUnsignedShort();
                    } else if (type == 2) {
                        commands[section][i9] = new short[12];
                        commands[section][i9][0] = (short) type;
                        commands[section][i9][2] = (short) readUnsignedShort();
                        commands[section][i9][3] = (short) readUnsignedShort();
                        commands[section][i9][4] = (short) readUnsignedShort();
                        commands[section][i9][5] = (short) readUnsignedShort();
                        commands[section][i9][6] = (short) readUnsignedShort();
                        commands[section][i9][7] = (short) readUnsignedShort();
                        commands[section][i9][8] = (short) readUnsignedShort();
                        commands[section][i9][9] = (short) readUnsignedShort();
                        commands[section][i9][10] = (short) readUnsignedShort();
                        commands[section][i9][11] = (short) readUnsignedShort();
                        // Slot 1 is read last here. Its bit 0x1000 marks the objects referenced by
                        // the last type 5 command.
                        commands[section][i9][1] = (short) readUnsignedShort();
                        if ((commands[section][i9][1] & 4096) != 0) {
                            markDirty(firstRef & 65535, false);
                            markDirty(secondRef & 65535, false);
                        }
                    } else if (type == 3) {
                        commands[section][i9] = new short[9];
                        commands[section][i9][0] = (short) type;
                        commands[section][i9][2] = (short) readUnsignedShort();
                        commands[section][i9][3] = (short) readUnsignedShort();
                        commands[section][i9][4] = (short) readUnsignedShort();
                        commands[section][i9][5] = (short) readUnsignedShort();
                        commands[section][i9][6] = (short) readUnsignedShort();
                        commands[section][i9][7] = (short) readUnsignedShort();
                        commands[section][i9][8] = (short) readUnsignedShort();
                    } else if (type == 6) {
                        commands[section][i9] = new short[13];
                        commands[section][i9][0] = (short) type;
                        // The file order of these fields differs from the array order. The low
                        // byte of slot 8 names the object to mark, and a positive slot 10 is
                        // passed as the flag.
                        commands[section][i9][8] = (short) readUnsignedShort();
                        commands[section][i9][12] = (short) readUnsignedShort();
                        commands[section][i9][2] = (short) readUnsignedShort();
                        commands[section][i9][3] = (short) readUnsignedShort();
                        commands[section][i9][4] = (short) readUnsignedShort();
                        commands[section][i9][5] = (short) readUnsignedShort();
                        commands[section][i9][6] = (short) readUnsignedShort();
                        commands[section][i9][7] = (short) readUnsignedShort();
                        commands[section][i9][9] = (short) readUnsignedShort();
                        commands[section][i9][1] = (short) readUnsignedShort();
                        commands[section][i9][10] = (short) readUnsignedShort();
                        commands[section][i9][11] = (short) readUnsignedShort();
                        markDirty(((commands[section][i9][8] & 255)), commands[section][i9][10] > 0);
                    } else if (type == 8) {
                        commands[section][i9] = new short[9];
                        commands[section][i9][0] = (short) type;
                        commands[section][i9][2] = (short) readUnsignedShort();
                        commands[section][i9][3] = (short) readUnsignedShort();
                        commands[section][i9][4] = (short) readUnsignedShort();
                        commands[section][i9][5] = (short) readUnsignedShort();
                        commands[section][i9][6] = (short) readUnsignedShort();
                        commands[section][i9][7] = (short) readUnsignedShort();
                        commands[section][i9][8] = (short) readUnsignedShort();
                        // Type 8 always marks both referenced objects, whatever its fields hold.
                        markDirty(firstRef & 65535, false);
                        markDirty(secondRef & 65535, false);
                    } else if (type == 9) {
                        commands[section][i9] = new short[9];
                        commands[section][i9][0] = (short) type;
                        commands[section][i9][1] = (short) readUnsignedShort();
                        commands[section][i9][2] = (short) readUnsignedShort();
                        commands[section][i9][3] = (short) readUnsignedShort();
                        commands[section][i9][4] = (short) readUnsignedShort();
                        commands[section][i9][5] = (short) readUnsignedShort();
                        commands[section][i9][6] = (short) readUnsignedShort();
                        commands[section][i9][7] = (short) readUnsignedShort();
                        commands[section][i9][8] = (short) readUnsignedShort();
                    } else if (type == 10) {
                        commands[section][i9] = new short[2];
                        commands[section][i9][0] = (short) type;
                        commands[section][i9][1] = (short) readUnsignedShort();
                    } else if (type == 11) {
                        commands[section][i9] = new short[3];
                        commands[section][i9][0] = (short) type;
                        commands[section][i9][1] = (short) readUnsignedShort();
                        commands[section][i9][2] = (short) readUnsignedShort();
                    }
                }
                int extraCount = readUnsignedByte();
                extraIndexes[section] = new int[extraCount][];

                for (int i10 = 0; i10 < extraCount; ++i10) {
                    int indexCount = readUnsignedByte();
                    extraIndexes[section][i10] = new int[indexCount];

                    for (int i11 = 0; i11 < indexCount; ++i11) {
                        extraIndexes[section][i10][i11] = readInt2();
                    }
                }

                lastSection = section;
                ++loadedCount;
                ++bufferIndex;
            }
        } while (bufferIndex < flags.length && loadedCount < activeCount * percent / 100);

        if (percent == 100) {
            closeStream();
            GLLib.releaseResources();
        }
    }

    /**
     * Acts only in single mode; screens not listed here draw nothing from this method.
     */
    private static void handleScreenMode() {
        if (isSingleMode()) {
            switch (lastScreen) {
                case 5:
                    drawHud();
                    break;
                case 31:
                case 32:
                case 38:
                case 40:
                case 41:
                    drawHud();
                    break;
                case 33:
                case 39:
                    drawScene(false);
                    updateParticles2();
                    break;
                case 34:
                    drawPhaseBanner();
                    break;
                case 35:
                    drawHud();
                    break;
            }
        }
    }

    /**
     * Only the first matching trigger is handled per call, passing direction 1..4 to the
     * navigation helper. Screen 19 moves focusIndex, and every other screen moves inputLevel.
     */
    private static void selectMenuItem() {
        int newFocus = -1;
        if (checkTrigger19()) {
            if (screenId == 19) {
                newFocus = nextMainMenuItem(focusIndex, 1);
            } else {
                newFocus = nextMenuItem(inputLevel, 1);
            }
            // The sound plays even when the helper returns -1 and the focus does not change.
            playSound(1, 17, false);
        } else if (checkTrigger20()) {
            // With nothing focused on screen 19, this trigger jumps straight to item 1 or item 5,
            // depending on useAltSelection.
            if (focusIndex == -1 && screenId == 19) {
                newFocus = useAltSelection ? 1 : 5;
            } else if (screenId == 19) {
                newFocus = nextMainMenuItem(focusIndex, 2);
            } else if (inputLevel == -1) {
                newFocus = 0;
            } else {
                newFocus = nextMenuItem(inputLevel, 2);
            }
            playSound(1, 17, false);
        } else if (checkTrigger21()) {
            if (screenId == 19) {
                newFocus = nextMainMenuItem(focusIndex, 3);
            } else {
                newFocus = nextMenuItem(inputLevel, 3);
            }
            playSound(1, 17, false);
        } else if (checkTrigger22()) {
            if (screenId == 19) {
                newFocus = nextMainMenuItem(focusIndex, 4);
            } else {
                newFocus = nextMenuItem(inputLevel, 4);
            }
            playSound(1, 17, false);
        }

        // -1 means no move; a redraw is requested only when the focus actually changes.
        if (newFocus != -1) {
            if (screenId == 19) {
                focusIndex = newFocus;
            } else {
                inputLevel = newFocus;
            }
            needsRedraw = true;
        }
    }

    private static void openSupportUrl() {
        String url = getSetting("URL-SUPPORT");

        if (!url.toLowerCase().startsWith("http://")) {
            url = "http://" + url;
        }

        GLLib.openUrl(url);
    }

}
