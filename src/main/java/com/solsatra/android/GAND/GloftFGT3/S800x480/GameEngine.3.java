package com.solsatra.android.GAND.GloftFGT3.S800x480;

import app.ui.render.EffectParam;

// This file shows part of the GameEngine class. This part holds its shared static state and
// helpers for text, sprite loading, effect threads and shape outline drawing.
// Used here, declared in other parts:
//   private static void initTables()
//   private static void setMusic(boolean)
//   private static void initScreen()
//   private static void clearInput()
//   private static void initAssets() throws IOException
//   private static void loadPurchaseData()
//   private static int combineCoords(int, int, int, int, int)
//   private static int computeOffset(int, int, int, int, int)
public final class GameEngine extends GLLib implements GameConstants {

    private static boolean engineReady;
    /**
     * Shared output of insertSeparators. Each call overwrites it, so read it before the next call.
     */
    private static StringBuffer numberBuffer;
    private static boolean langFlagAlpha;
    private static boolean langFlagBeta;
    private static boolean langFlagGamma;
    private static int[] langOrder;
    private static boolean langFlagDelta;
    private static boolean langFlagEpsilon;
    private static boolean langFlagZeta;
    private static boolean langFlagEta;
    private static boolean langFlagTheta;
    private static boolean langFlagIota;
    private static int[] stageItemGroups;
    private static int[] laneCounts;
    private static int[] intResource24;
    private static int[] frameIndexTable;
    private static String langSuffix;
    private static SpriteSet[] uiSprites;
    static SpriteSet[] sprites;
    static SpriteSet[] extraSprites;
    private static int[] actorCounts;
    private static boolean needsRedraw;
    private static int cameraPos;
    static int cameraOffset;
    private static Particle[] effects;
    static boolean frozen;
    static int currentLevel;
    private static boolean[] spriteFlags;
    private static boolean[] groupFlags;
    private static boolean[] dirtyFlags;
    /**
     * Same array as SpriteSet.pixelBuffer once the constructor has run.
     */
    static int[] lineBuffer;
    private static short[][] keyMap;
    private static int scrollX;
    private static int camY;
    private static int cameraStart;
    private static GameEngine instance;
    private static int[][] bonusTable;
    private static int[] levels;
    private static int[] s_stats_arcade_bestStage;
    private static int[][] commandTable;
    private static byte[][] stageOrder;
    private static int[] indexTable;
    private static int[] menuItems;
    private static short[] levelTable;
    private static int[] rowFlags;
    private static int[] flagTable;
    private static int[] recordTable;
    private static int languageIndex;
    private static boolean langFlagKappa;
    private static CanvasController controller;
    private static int[] colors;
    private static int[] levelData;
    private static int[] stageScore;
    private static int[] cellSource;
    private static int[] stageAvailable;
    static int previousScreenId;
    private static int pendingScreenId;
    private static boolean screenChanging;
    private static boolean screenFirstFrame;
    private static int screenFrames;
    private static byte[] entryBytesA;
    private static byte[] entryBytesB;
    private static byte[] slotBytesA;
    private static byte[] slotBytesB;
    private static byte[] bonusFlags;
    private static int[] ignoreList;
    private static int[] priceIds;
    private static int[] bonusTable2;
    private static int sessionCounter;
    private static int[] intResource18;
    private static short[] shortResource20;
    static short[] menuIcons;
    private static short[] shortResource23;
    private static int screenTicks;
    private static int[][] stageCashEarned;
    static int[][] itemPrices;
    private static byte[][] itemOwned;
    private static int[][] itemSlots2;
    private static int[][] altPriceTable;
    static int[] listEntries;
    private static int[] spriteMap;
    private static int[][] table;
    private static int[] overrideTable;
    private static int[][] pairTable;
    private static int[] codeMap;
    private static int[][][] shapeTable;
    private static int[] cardsA;
    private static int[] cardsB;
    private static int[] effectIds;
    private static int[][] offsetPairs;
    private static int[][] particleState;
    static int[][] spawnTable;
    static int[] intResource9;
    static final int MAX_ITEMS = com.lib.core.util.Values.get(110);
    /**
     * Set by replaceAny to tell whether its last call replaced anything.
     */
    private static boolean matchFound = false;
    static int screenId;
    private static int[][] statTable;
    static int[] menuItemsA;
    private static int[] menuItemsC;
    private static int[] menuItemsB;
    private static short[] eventsA;
    private static short[] eventsB;
    private static short[] eventsC;
    private static short[] eventsD;
    private static int bandTag;
    private static String[] labels;

    /**
     * Builds the engine's static state and records this object as instance and controller's owner.
     */
    GameEngine(Object canvas, Object canvasImpl) {
        super(canvas, canvasImpl);
        controller = CanvasController.create(this);
        instance = this;
        previousScreenId = -1;
        pendingScreenId = -1;
        screenChanging = false;
        screenFirstFrame = true;
        screenFrames = 0;
        screenTicks = 0;
        // Sets fields 1..4 of all 57 statTable rows to -1, so statTable must already hold 57 rows
        // of at least 5 ints.
        for (int counter_i = 0; counter_i < 57; counter_i++) {
            statTable[counter_i][1] = -1;
            statTable[counter_i][2] = -1;
            statTable[counter_i][3] = -1;
            statTable[counter_i][4] = -1;
        }
        GLLib.transitionState = 0;
        GLLib.transitionWidth = GLLib.screenWidth;
        GLLib.transitionHeight = GLLib.screenHeight;
        (GLLib.transitionParams = new int[18][])[13] = new int[5];
        switch (13) {
            case 13:
                GLLib.transitionParams[13][1] = 100;
                GLLib.transitionParams[13][2] = -1;
                GLLib.transitionParams[13][0] = -1;
                GLLib.transitionParams[13][3] = 100;
                GLLib.transitionParams[13][4] = 100;
                break;
            case 16:
                GLLib.transitionParams[16][0] = 0;
                break;
            default:
                break;
        }
        GLLib.fadeColor = 0;
        GLLib.fadeActive = true;
        loadNeededResources("/2");
        
        // All 48 resource entries are read before closeResources below. Each cast after the loop
        // must match the type stored at its index, or a ClassCastException ends construction.
        Object obj[] = new Object[48];
        
        for (int counter_i = 0; counter_i < obj.length; counter_i++) {
            obj[counter_i] = loadResources(counter_i);
        }
        
        levelData = (int[]) obj[1];
        shapeTable = (int[][][]) obj[39];
        ignoreList = (int[]) obj[11];
        priceIds = (int[]) obj[12];
        bonusTable2 = (int[]) obj[13];
        levelTable = (short[]) obj[38];
        shortResource23 = (short[]) obj[23];
        shortResource20 = (short[]) obj[20];
        menuIcons = (short[]) obj[22];
        commandTable = (int[][]) obj[40];
        table = (int[][]) obj[14];
        spawnTable = (int[][]) obj[32];
        itemPrices = (int[][]) obj[29];
        itemSlots2 = (int[][]) obj[30];
        altPriceTable = (int[][]) obj[31];
        bonusTable = (int[][]) obj[6];
        
        colors = (int[]) obj[10];
        laneCounts = (int[]) obj[25];
        intResource24 = (int[]) obj[24];
        frameIndexTable = (int[]) obj[27];
        spriteMap = (int[]) obj[7];
        
        listEntries = (int[]) obj[5];
        overrideTable = (int[]) obj[37];
        pairTable = (int[][]) obj[35];
        codeMap = (int[]) obj[36];
        
        intResource9 = (int[]) obj[9];
        intResource18 = (int[]) obj[18];
        cardsA = (int[]) obj[4];
        cardsB = (int[]) obj[3];
        
        s_stats_arcade_bestStage = (int[]) obj[2];
        menuItems = (int[]) obj[19];
        cellSource = (int[]) obj[28];

        menuItemsA = (int[]) obj[15];
        menuItemsC = (int[]) obj[16];
        menuItemsB = (int[]) obj[17];
        effectIds = (int[]) obj[0];
        Particle.palette = (int[])obj[41];
        Kart.segmentPercents = (int[])obj[42];
        Kart.trackIndices = (int[])obj[43];
        keyMap = (short[][])obj[44];
        recordTable = (int[])obj[45];
        rowFlags = (int[])obj[46];
        flagTable = (int[])obj[47];
        
        GLLib.closeResources();
        entryBytesA = new byte[19];
        entryBytesB = new byte[19];
        slotBytesA = new byte[57];
        slotBytesB = new byte[57];
        bonusFlags = new byte[57];
        levels = new int[57];
        numberBuffer = new StringBuffer();
        spriteFlags = new boolean[237];
        dirtyFlags = new boolean[736];
        groupFlags = new boolean[29];
        GLLib.textEncoding = "UTF-8";
        uiSprites = new SpriteSet[10];
        sprites = new SpriteSet[237];
        extraSprites = new SpriteSet[118];
        actorCounts = new int[118];
        initTables();
        setMusic(false);
        languageIndex = 0;
        langFlagGamma = false;
        langFlagAlpha = true;
        langFlagBeta = false;
        langOrder = new int[3];
        langOrder[0] = 0;
        langOrder[1] = 1;
        langOrder[2] = 2;
        langFlagDelta = true;
        langFlagEta = false;
        langFlagEpsilon = false;
        langFlagZeta = false;
        langFlagTheta = false;
        langFlagKappa = false;
        langFlagIota = false;
        // languageIndex was just set to 0, so only case 0 runs: gamma on, alpha off, and langOrder
        // becomes 1, 0, 2.
        switch (languageIndex) {
            case 5:
                langFlagGamma = true;
                langFlagAlpha = false;
                langFlagBeta = true;
                langFlagIota = true;
                break;
            case 2:
                langFlagGamma = false;
                langFlagEpsilon = true;
                langFlagZeta = true;
                langFlagEta = true;
                langFlagTheta = false;
                break;
            case 6:
                langFlagBeta = true;
                langFlagEta = true;
                langFlagIota = true;
                break;
            case 10:
                langFlagEpsilon = true;
                langFlagZeta = true;
                langFlagEta = true;
                langFlagTheta = false;
                break;
            case 13:
                langFlagGamma = true;
                langFlagEpsilon = true;
                langFlagZeta = true;
                langFlagTheta = false;
                break;
            case 3:
                langFlagIota = true;
                break;
            case 0:
                langFlagGamma = true;
                langFlagAlpha = false;
                langFlagDelta = true;
                langFlagTheta = false;
                langOrder[0] = 1;
                langOrder[1] = 0;
                langOrder[2] = 2;
                break;
            case 4:
                langFlagGamma = true;
                langFlagDelta = false;
                langFlagEpsilon = true;
                langFlagZeta = true;
                langFlagEta = true;
                langFlagTheta = false;
                break;
            case 11:
                langFlagGamma = false;
                langFlagBeta = true;
                langFlagTheta = true;
                break;
            case 12:
                langFlagBeta = true;
                break;
            case 1:
                langFlagGamma = true;
                break;
            case 8:
                langFlagKappa = true;
                break;
            default:

                new Exception();
                new StringBuffer("WARNING . ").append("Unknown language!").toString();
        }
        frozen = false;
        needsRedraw = false;
        cameraPos = 307;
        cameraOffset = 310;
        cameraStart = 240;
        offsetPairs = new int[3][2];
        currentLevel = 0;
        bandTag = 0;
        scrollX = 0;
        camY = 0;
        particleState = new int[5][2];
        indexTable = new int[15];
        engineReady = true;
        Kart.raceFinished = false;
        Kart.raceStarted = false;


        // lineBuffer and SpriteSet.pixelBuffer are the same 200000-int array, so a write through
        // either is seen by the other.
        lineBuffer = new int[200000];
        SpriteSet.pixelBuffer = lineBuffer;
        PointerInput.init(GLLib.midlet, instance, GLLib.screenWidth, GLLib.screenHeight);
        initScreen();
        clearInput();
        // itemOwned gets one byte per itemPrices entry, with the same row lengths.
        itemOwned = new byte[itemPrices.length][];
        for (int counter_i = 0; counter_i < itemOwned.length; counter_i++) {
            itemOwned[counter_i] = new byte[itemPrices[counter_i].length];
        }
        // levelData holds 14 ints per stage, so 630 ints give 45 stages. The per-stage arrays
        // below share this count.
        stageAvailable = new int[levelData.length / 14];
        ZoomedSprite.initCache(355);
        ZoomedSprite.resetPaletteState();
        stageScore = new int[levelData.length / 14];
        // stageCashEarned has one row per pair of cellSource entries, so 10 entries give 5 rows.
        stageCashEarned = new int[cellSource.length >> 1][levelData.length / 14];
        stageItemGroups = new int[levelData.length / 14];
        stageOrder = new byte[45][3];
        // Any exception from initAssets is caught here, and construction carries on.
        try {
            initAssets();
        } catch (Exception localException) {
        }
        // A missing, blank or "0" URL-SUPPORT property removes entry 2238 from all three menu
        // lists.
        String str = GameEngine.getSetting("URL-SUPPORT");
        if (str == null || str.equals("0")) {
            menuItemsA = removeValue(menuItemsA, 2238);
            menuItemsC = removeValue(menuItemsC, 2238);
            menuItemsB = removeValue(menuItemsB, 2238);
        }
        loadPurchaseData();
        // Built from the language code after languageIndex is settled: "/" followed by that code.
        langSuffix = new StringBuffer("/").append(GLLib.languageCode(languageIndex)).toString();
        screenId = 0;
    }

    /**
     * Reads an application property and trims it. A null key, a missing property, or one that is
     * blank after trimming all give null.
     */
    static String getSetting(String key) {
        String str = null;
        if (key != null) {
            str = GLLib.midlet.getProperty(key);
            if (str != null) {
                str = str.trim();
                if (str.length() == 0) {
                    return null;
                }
            }
        }
        return str;
    }

    /**
     * Replaces two-character tokens with labels. "$$" gives "$" and "$0".."$9" give labels[0..9].
     * "$A".."$Z" give labels[10..35], and lower case maps the same. Any other character after '$'
     * drops both characters, and a '$' in last place is dropped. "Hi $1!" becomes "Hi " +
     * labels[1] + "!".
     */
    private static String expandTokens(String text) {
        StringBuffer buffer = new StringBuffer();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            if ('$' == text.charAt(i)) {
                if (i >= length - 1) {
                    break;
                }
                int value = text.charAt(i + 1);
                if (value == '$') {
                    buffer.append('$');
                } else if ((value >= '0') && (value <= '9')) {
                    buffer.append(labels[(value - '0')]);
                } else if ((value >= 'A') && (value <= 'Z')) {
                    buffer.append(labels[(10 + (value - 'A'))]);
                } else if ((value >= 'a') && (value <= 'z')) {
                    buffer.append(labels[(10 + (value - 'a'))]);
                }
                i++;
            } else {
                buffer.append(text.charAt(i));
            }
        }
        return buffer.toString();
    }

    private static float distance(float px, float py, float ox, float oy) {
        return (float) Math.sqrt((px - ox) * (px - ox) + (py - oy) * (py - oy));
    }

    /**
     * Sums the frame durations of a pose. If a sprite call throws, the sum reached so far is
     * returned.
     */
    private static int frameCount(SpriteSet sprite, int poseIndex) {
        int result = 0;
        int f = 0;
        try {
            while (f < sprite.getAnimFrameCount(poseIndex)) {
                result += sprite.getFrameDuration(poseIndex, f);
                f++;
            }
        } catch (Exception e) {
            String s = sprite.toString();
        }
        return result;
    }

    /**
     * Returns the frame whose time span holds the given time, with spans laid end to end from 0 in
     * frame order. With durations 3, 2, 4, times 0-2 give 0, times 3-4 give 1 and times 5-8 give
     * 2. A time of 9 or more, or a negative time, gives the frame count, 3. The count is masked to
     * 0..255.
     */
    private static int findFrameIndex(SpriteSet sprite, int poseIndex, int frame) {
        int f = 0;
        int currTime = 0;
        int nextTime = 0;
        while (f < (sprite.getAnimFrameCount(poseIndex) & 0xff)) {
            // currTime first moves past the previous frame's duration, held in nextTime. The time
            // is then tested against [currTime, currTime + duration of f).
            if (frame < (currTime += nextTime) || frame >= (currTime + (nextTime = sprite.getFrameDuration(poseIndex, f)))) {
                f++;
                continue;
            }
            break;
        }
        return f;
    }

    private static int findIndex(int[] array, int value) {
        for (int counter_i = 0; counter_i < array.length; counter_i++) {
            if (array[counter_i] == value) {
                return counter_i;
            }
        }
        return -1;
    }

    /**
     * The table holds 4-short records, and the first short of each is the key. Only every fourth
     * entry from pos is compared, so pos must be a record start. Returns that start or -1.
     */
    private static int findCommand(short[] table, int command, int pos) {
        while (pos < table.length) {
            if (command == table[pos]) {
                return pos;
            }
            pos += 4;
        }
        return -1;
    }

    /**
     * Records in eventsB, eventsC and eventsA are [id, start, end, arg]. Every record with this id
     * is applied, table by table in that order.
     */
    private static SpriteSet loadSprite(int id, int winset, int winpag, boolean b1, boolean b2) {
        new StringBuffer("Load sprite ").append(id).toString();
        SpriteSet sprite = new SpriteSet();
        sprite.load(GLLib.getSpriteData(id), 0);
        int pos = 0;
        do {
            pos = findCommand(eventsB, id, pos);
            if (pos < 0) {
                break;
            }
            short start = eventsB[(pos + 1)];
            short end = eventsB[(pos + 2)];
            short z = eventsB[(pos + 3)];
            // A range of one module goes through cacheModule instead of the range call.
            if (start == end) {
                sprite.cacheModule(z, start);
            } else {
                sprite.cacheModuleRange(z, start, end, -1);
            }
            // Steps past the matched record so the next search finds the following one. The loop
            // ends only at the break.
            pos += 4;
        } while (pos >= 0);
        pos = 0;
        do {
            pos = findCommand(eventsC, id, pos);
            if (pos < 0) {
                break;
            }
            short start = eventsC[(pos + 1)];
            short end = eventsC[(pos + 2)];
            sprite.cachePaletteRange(eventsC[(pos + 3)], start, end);
            pos += 4;
        } while (pos >= 0);
        pos = 0;
        do {
            pos = findCommand(eventsA, id, pos);
            if (pos < 0) {
                break;
            }
            short start = eventsA[(pos + 1)];
            short end = eventsA[(pos + 2)];
            sprite.cacheFrameRange(eventsA[(pos + 3)], start, end, -1);
            pos += 4;
        } while (pos >= 0);
        // Raw data is released only for ids listed in eventsD, and only after all the caching
        // above.
        if (findCommand(eventsD, id, 0) >= 0) {
            sprite.releaseRawData();
        }
        return sprite;
    }

    // Cuts the text and appends "." when its glyphs are wider than 56 pixels.
    private static String textWidth(SpriteSet sprite, String text, int maxsize) {
        int[] i = new int[text.length()];
        int length = 0;
        for (int c = 0; c < text.length(); c++) {
            i[c] = sprite.getFrameWidth(sprite.getCharFrame(text.charAt(c)), 0);
            length += i[c];
        }
        // Empty text has width 0 and comes back unchanged.
        int last = text.length() - 1;
        while (length > 56) {
            last--;
            length -= i[last];
        }
        if (last != text.length() - 1) {
            return new StringBuffer().append(text.substring(0, last)).append(".").toString();
        }
        return text;
    }

    /**
     * Takes each non-empty search string in order. Replaces only its first occurrence in the
     * running text with aux, or removes it when aux is null. Later searches see earlier
     * replacements. Afterwards matchFound is true when at least one replacement happened.
     */
    private static String replaceAny(String text, String[] pairs, String aux) {
        boolean all_replaced = false;
        for (int counter_i = 0; counter_i < pairs.length; counter_i++) {
            String search = pairs[counter_i];
            matchFound = false;
            if ((search != null) && (search.length() != 0)) {
                int pos = text.indexOf(search);
                if (pos >= 0) {
                    String replace = aux == null ? "" : aux;
                    matchFound = true;
                    text = new StringBuffer().append(text.substring(0, pos)).append(replace).append(text.substring(pos + search.length())).toString();
                }
            }
            all_replaced |= matchFound;
        }
        matchFound = all_replaced;
        return text;
    }

    /**
     * Writes i into numberBuffer with a separator every three digits from the right, overwriting
     * what it held. 1234567 gives "1,234,567" and 123456 gives "123,456". A four-digit value such
     * as 1234 stays ungrouped only when groupSmallNumbers is true.
     */
    private static void insertSeparators(int i, char separator, boolean groupSmallNumbers) {
        int insertIndex = 0;
        numberBuffer.delete(0, numberBuffer.length());
        numberBuffer.append(i);
        int strlen = numberBuffer.length();
        int modulo = strlen % 3;
        // modulo is the index of the first separator. A length divisible by 3 starts at 3, so no
        // separator lands before the first digit.
        if (((modulo == 1) && (groupSmallNumbers) && (strlen <= 4)) || (modulo == 0)) {
            modulo += 3;
        }
        char[] chars = new char[strlen];
        numberBuffer.getChars(0, strlen, chars, 0);
        numberBuffer.delete(0, numberBuffer.length());
        while (insertIndex < strlen) {
            if (insertIndex == modulo) {
                numberBuffer.append(separator);
                modulo += 3;
            }
            numberBuffer.append(chars[insertIndex]);
            insertIndex++;
        }
    }

    /**
     * Starts a fixed effect: id 13 in group 13 at (400, 160), lifetime 0, orientation -1.
     */
    private static void spawnEffectDefault(int x, int y, byte group, int id, int lifetime, EffectParam[] params) {
        startEffectThread(400, 160, (byte) 13, 13, 0, null, -1);
    }

    /**
     * Takes the first of 1000 slots that is not alive, so every slot in effects must be non-null.
     * When all 1000 are alive the request is dropped with no notice.
     */
    private static void startEffectThread(int x, int y, byte group, int id, int lifetime, EffectParam[] params, int orientation) {
        int freeSlot = 0;
        while ((freeSlot < 1000) && (effects[freeSlot].isAlive())) {
            freeSlot++;
        }
        if (freeSlot < 1000) {
            effects[freeSlot].setup(x, y, group, id, lifetime, orientation);
        }
    }

    /**
     * shapeTable is read as pairs: an even entry whose [0][0] equals shapeId is followed by its
     * point list. When no pair matches, nothing is drawn and the clip is left as it was.
     */
    private static void drawRankBadge(int shapeId, int enemyscore, int angle, int x, int y, int halfWidth, int halfHeight, int layer, int z) {
        int frames[][] = null;
        for (int counter_i = 0; counter_i < shapeTable.length; counter_i += 2) {
            if (shapeTable[counter_i][0][0] == shapeId) {
                frames = shapeTable[(counter_i + 1)];
                break;
            }
        }
        if (frames != null) {
            // Drawing is clipped to a 2*halfWidth by 2*halfHeight box centred on (x, y). The full
            // 800x480 clip is restored afterwards.
            GLLib.setClip(x - halfWidth, y - halfHeight, halfWidth * 2, halfHeight * 2);
            int radians = GLLib.angleFromDegrees(60);
            // Animation phase in 0..4095; a frameTime of 20500 gives 4100 % 4096 = 4.
            int now = GLLib.frameTime / 5 % 4096;
            for (int counter_i = 0; counter_i < 2; counter_i++) {
                int shadowColor;
                int font2frame;
                // The first pass zeroes the third coordinate and draws one pixel lower in 6839296.
                // The second pass draws the full points over it in 14468963.
                if (counter_i == 0) {
                    shadowColor = 6839296;
                    font2frame = (1);
                } else {
                    shadowColor = 14468963;
                    font2frame = (0);
                }
                GLLib.graphics.setColor(shadowColor);
                
                // Point values are doubled before use. The multiply comes first, so 7 becomes
                // exactly 14.
                int c_x = combineCoords(frames[0][0] * 200 / 100, frames[0][1] * 200 / 100, counter_i == 0 ? 0 : frames[0][2] * 200 / 100, now, 0);
                int c_y = combineCoords(frames[0][0] * 200 / 100, frames[0][1] * 200 / 100, counter_i == 0 ? 0 : frames[0][2] * 200 / 100, now, 1);
                int c_z = combineCoords(frames[0][0] * 200 / 100, frames[0][1] * 200 / 100, counter_i == 0 ? 0 : frames[0][2] * 200 / 100, now, 2);
                int f_w = computeOffset(c_x, c_y, c_z, radians, 0);
                int f_h = computeOffset(f_w, c_y, c_z, radians, 1);
                computeOffset(f_w, f_h, c_z, radians, 2);
                
                int previousx = x + f_w;
                int previousy = y + f_h + font2frame;
                
                for (int frame = 1; frame < frames.length; frame++) {
                    c_x = combineCoords(frames[frame][0] * 200 / 100, frames[frame][1] * 200 / 100, counter_i == 0 ? 0 : frames[frame][2] * 200 / 100, now, 0);
                    c_y = combineCoords(frames[frame][0] * 200 / 100, frames[frame][1] * 200 / 100, counter_i == 0 ? 0 : frames[frame][2] * 200 / 100, now, 1);
                    c_z = combineCoords(frames[frame][0] * 200 / 100, frames[frame][1] * 200 / 100, counter_i == 0 ? 0 : frames[frame][2] * 200 / 100, now, 2);
                    f_w = computeOffset(c_x, c_y, c_z, radians, 0);
                    f_h = computeOffset(f_w, c_y, c_z, radians, 1);
                    computeOffset(f_w, f_h, c_z, radians, 2);
                    
                    int currentx = x + f_w;
                    int currenty = y + f_h + font2frame;
                    
                    for (int counter_j = 0; counter_j < 2; counter_j++) {
                        GLLib.drawLine(previousx, previousy + counter_j, currentx, currenty + counter_j);
                    }
                    previousx = currentx;
                    previousy = currenty;
                }
            }
            GLLib.setClip(0, 0, 800, 480);
        }
    }
}
