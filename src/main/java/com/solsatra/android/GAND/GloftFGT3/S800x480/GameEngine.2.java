package com.solsatra.android.GAND.GloftFGT3.S800x480;

import app.ui.gfx.Graphic;
import com.app.util.math.Convert;

/**
 * Final holder of the game's shared state. Every field is static and gets its starting value in
 * the static initializer when the class is first loaded. The class cannot be subclassed.
 */
public final class GameEngine extends GLLib implements LayoutTables
{
    private static int mode;
    private static int currentGroup;
    private static String[] stageNames;
    private static int baseValue;
    static int screenId;
    private static int[][] sceneTable;
    private static int pendingKey;
    private static int[] bonusIcons;
    private static int[] buttonArea;
    private static int[] emptyArgs;
    private static int[] altCodes;
    private static char[] charBuffer;
    private static int hudOffset2;
    private static int leftSlotX;
    private static int rightSlotX;
    private static int slotGap;
    public static int hoverIndex;
    private static int baseWidth;
    private static boolean spriteVisible;
    private static int animFrame3;
    private static final int limitWidth;
    private static int levelIndex2;
    private static int loadingStage;
    private static int[] barScratch;
    private static int[] barBuffer;
    static boolean isDemo;
    private static boolean tutorialMode;
    static boolean isPaused;
    private static int bounceFrames;
    private static int prevSelected;
    private static boolean wonLast;
    private static boolean locked2;
    private static boolean useAltSelection;
    private static boolean useAltRows;
    private static int[] menuOrderA;
    private static int[] defaultUrls;
    private static int[] menuOrderB;
    private static String[] langCodes;
    private static int[] menuOrderC;
    private static int iconIndex;
    static int[] menuItemsA;
    private static int[] menuItemsExtended;
    private static int[] menuItemsB;
    private static boolean bossAlive;
    private static int[] activeItems;
    private static int[] defaultItems;
    static final int[] itemListAlt;
    static final int[] itemListBase;
    private static int highlightIndex;
    private static boolean[] itemHidden;
    private static int bonusLevel;
    private static int itemBase;
    private static int itemGap;
    private static int holdTimer;
    private static int scrollBase;
    private static boolean autoScroll;
    private static boolean scrollLocked;
    private static int maxTouch;
    private static int timerReset;
    private static int pendingAction;
    private static boolean pendingFlag;
    private static int[] cellTable;
    private static byte[] dataE;
    private static int[] rankValues;
    private static byte[] dataF;
    private static byte[] completedMask;
    private static int colCount;
    static int focusIndex;
    static boolean confirmed;
    static boolean screen;
    private static int focusIndex2;
    static int activeSlot;
    private static int activeRow;
    private static int[][] menuItemRects;
    private static int bonusCashId;
    private static int bonusCoinId;
    private static boolean bonusUnlocked;
    static int selectedPage;
    private static int pageIndex3;
    private static final int[] keysA;
    private static final int[] keysB;
    private static String[] hintLines;
    private static String[] priceLines;
    private static boolean hasTarget;
    static boolean redrawNeeded;
    static boolean iapEnabled;
    private static boolean iapLoaded;
    static boolean autoPlay;
    private static boolean clipping;
    private static int homeTimer;
    private static int duration;
    private static int resetTimer;
    private static int startEase;
    private static int angleBase;
    private static int lastStep;
    private static int hudAlpha;
    private static int[] codeRemap;
    private static int[] randomTable;
    static boolean showHint;
    private static int blinkPeriod2;
    public static int cameraLock;
    private static int drawDistance;
    private static int[] measure;
    private static float radius;
    private static int rankThreshold;
    private static boolean bonusActive;
    private static boolean bonusPending;
    private static int bonusLane;
    public static Graphic[] menuSprites;
    private static long lastTime;
    private static boolean autoAdvance;
    private static int slotCount2;
    private static int[] shuffled;
    private static int pendingItem;
    private static int[] pool;
    private static int[] colors2;
    private static int gradientSteps;
    private static int colStride;
    private static int rowCount;
    private static int rowStride;
    static final int maxDrift;
    static final int rangeMax;
    static final int rangeMin;
    static final int rangeSpan;
    static final int mapSize;
    static final int mapHalf;
    static final int mapSpan;
    static final int spawnDelay;
    static final int spawnRange;
    static final int spawnRate;
    static final int hitBonus;
    static final int missPenalty;
    static final int comboStep;
    static final int roadWidthMax;
    static final int roadWidthMin;
    static final int horizonY;
    static final int carWidth;
    static final int carHeight;
    static final int skyHeight;
    static final int trackLength;
    static final int ENEMY_TYPES;
    private static int shadowOffset;
    static final int shapeCount;
    static final int iconCount;
    static final int flagCount;
    static final int startFlag;
    private static int texSize;
    private static int texHalf;
    private static int texQuarter;
    private static int texEighth;
    private static int texSizeB;
    private static int texSizeC;
    static final int[] sizeTable;
    static int enemyCount;
    private static int paletteShade;
    private static int[] paletteTable;
    private static int[] levelOrder;
    private static int cooldownMs;
    private static int cooldownSec;
    private static int startBest;
    static int coinsA;
    static int hitFlashC;
    private static int idleTicks;
    static int comboCount;
    static int stepA;
    static int stepB;
    static int stepC;
    static int stepD;
    static int stepE;
    private static int fpCount;
    private static int phaseStep;
    private static int phase;
    private static int sfxTimer;
    private static int lastSfx;
    private static long[] lapTimes;
    private static int[] checkpointStates;
    private static int hintTimer;
    private static int segmentLength;
    private static int dragSlideTime;
    private static int pageSlideTime;
    private static int initialSlideTime;
    private static int maxScroll;
    private static final int IDLE_TIMEOUT;
    private static int scrollPhase;
    private static final int cursorX2;
    private static final int cursorY2;
    private static int tintMinA;
    private static int tintMinB;
    private static int tintMaxA;
    private static int tintMaxB;
    static boolean lightingOn;
    private static int lightPhase;
    private static int hudIconA;
    private static int hudIconB;
    private static final int barMax;
    private static final int barMinValue;
    private static int barStyle;
    private static int barValue;
    static int dimFlag;
    private static int dimHeight;
    private static int hudCurrent;
    private static int hudWidth;
    private static int[] laneLengths;
    private static int[] laneOffsets;
    private static int modeAX;
    private static int modeAY;
    private static int modeAZ;
    private static int modeAW;
    private static int modeBX;
    private static int modeBY;
    private static int modeBZ;
    private static int modeBW;
    private static int modeCX;
    private static int modeCY;
    private static int modeCZ;
    private static int modeCW;
    private static int zoneNear;
    private static int zoneFar;
    private static int colorFarA;
    private static int colorNearA;
    private static int colorFarB;
    private static int colorNearB;
    private static int timeStepA;
    private static int timeStepB;
    private static int decayRate;
    private static int particleTotal;
    private static int particleColor;
    private static int[] markerAnims;
    private static int extraLives;
    private static int warnTime;
    private static int eventInterval;
    private static int bonusInterval;
    private static int scaleFactor;
    public static boolean dragging;
    private static int lastHover;
    private static int pointerY;
    private static int dragDeltaX;
    private static int dragDeltaY;
    private static short[] eventsA;
    private static short[] eventsB;
    private static short[] eventsC;
    private static short[] eventsD;
    private static int bandTag;
    private static boolean hasPendingTouch;
    private static boolean hardFlag;
    private static int defaultKey;
    private static long fpsWindowStart;
    private static boolean fpsReady;
    private static boolean showFps;
    private static int[] limits;
    public static int[] counters;
    private static int[] stats;
    private static int mode2;
    private static int phase2;
    private static int delay;
    private static boolean needReset;
    private static int cameraMode;
    static int difficulty;
    private static int bonusA;
    private static int bonusB;
    private static int defaultScreenArg;
    private static boolean cleanupDone;
    private static int[] bonusMultipliers;
    private static int frames;
    private static int scoreNow;
    private static int bestScore;
    private static boolean alarm;
    private static boolean challengeDone;
    private static SoundPlayer hud;
    private static int sfxCount;
    private static int eventMode;
    private static int eventPending;
    private static int busy;
    private static int commandState;
    private static int finishDelayMax;
    private static int finishDelayBase;
    private static boolean needsRefresh;
    private static int chipsLeft;
    private static SoundPlayer chipPanel;
    private static int pickupDuration;
    private static boolean messageScrolling;
    private static boolean hasRecord;
    private static int chipSpan;
    private static int targetA;
    private static int rangeLow;
    private static int rangeHigh;
    private static int hudRowA;
    private static int hudRowB;
    private static int eventRoll;
    private static boolean fadeIn;
    private static boolean fadeOut;
    private static boolean fadeDefault;
    private static String[] labels;
    public static short[][][] layoutTable;
    private static short[] cellData;
    private static byte[] cmdsLow;
    private static byte[] cmdsMid;
    private static byte[] cmdsHigh;
    private static byte[] cmdsA;
    private static byte[] cmdsB;
    private static short cursorDelay;
    private static short[] scriptArgs;
    private static short[] sectionBuffer;
    private static int soundId;
    private static short[] thresholds;
    private static short[] bonusRates;
    private static int levelCount;
    private static int[] eventIds;
    private static int[] scoreMax;
    private static int[] eventStates;
    private static int[] eventKinds;
    private static int[] eventValues;
    private static int[] scoreCount;
    private static boolean changed;
    private static int inputHold;
    private static int[] laneTimers;
    private static boolean hasEvent;
    private static int[] eventArgs;
    private static boolean hasPendingMain;
    private static int eventSlot;
    private static boolean frozen2;
    private static int freezeTimer;
    private static String[] cheatCodes;
    private static boolean firePressed;
    private static boolean allSeen;
    private static boolean altPressed;
    private static StringBuffer inputBuffer;
    private static int sourceType;
    private static boolean loadFailed;
    private static boolean loadFinished;
    private static boolean soundLoaded;

    /**
     * Assignments run top to bottom. A line that reads an earlier non-final field sees only what
     * has been stored by then. An array read before its own line has run is still null.
     */
    static
    {
        GLLib.scale(30);
        GLLib.scale(20);
        currentGroup = 0;
        stageNames = new String[]{"", "V8", "V12"};
        baseValue = Convert.fromMillis(500);
        // Starts at -1, which is outside any array index, so it cannot be mistaken for 0, the
        // first real entry. Using -1 as an index throws ArrayIndexOutOfBoundsException. The same
        // holds for the other fields below that start at -1.
        screenId = -1;
        sceneTable = new int[57][5];
        pendingKey = -1;
        bonusIcons = new int[]{38, 39};
        buttonArea = new int[]{41};
        emptyArgs = new int[0];
        altCodes = new int[]{2072, 2071};
        charBuffer = new char[320];
        hudOffset2 = GLLib.scale(-225);
        leftSlotX = 0;
        rightSlotX = 0;
        slotGap = 150;
        hoverIndex = -1;
        baseWidth = Convert.fromMillis(500);
        spriteVisible = false;
        animFrame3 = 0;
        limitWidth = Convert.fromMillis(700);
        levelIndex2 = 0;
        loadingStage = 0;
        barScratch = new int[3];
        barBuffer = new int[3];
        isDemo = false;
        tutorialMode = false;
        isPaused = false;
        bounceFrames = 0;
        prevSelected = -1;
        wonLast = false;
        locked2 = false;
        useAltSelection = false;
        useAltRows = false;
        // 35 values written as seven rows of five. The first value of each row is 5, 4, 1, 0, 2,
        // 3, 6, which covers each of 0..6 once.
        menuOrderA = new int[]
        { 5, -1, 1, -1, 4, 4, 5, 3, 1, -1, 1, 5, 0, -1, 4, 0, 1, 2, -1, 3, 2, 0, -1, -1, 6, 3, 4, 6, 0, -1, 6, 3, -1, 2, -1 };
        // Same length and first column as menuOrderA. The only difference is that positions 2, 4,
        // 6 and 11 are -1 here.
        defaultUrls = new int[]
        { 5, -1, -1, -1, -1, 4, -1, 3, 1, -1, 1, -1, 0, -1, 4, 0, 1, 2, -1, 3, 2, 0, -1, -1, 6, 3, 4, 6, 0, -1, 6, 3, -1, 2, -1 };
        // 25 values in five rows of five. The first column runs 0..4.
        menuOrderB = new int[]
        { 0, -1, 2, -1, 1, 1, -1, 3, 0, -1, 2, 0, 4, -1, 3, 3, 1, 4, 2, -1, 4, 3, -1, -1, -1 };
        langCodes = new String[] { "en", "fr", "de", "it", "es", "br", "tr", "ru", "th", "vi" };
        // 50 values in ten rows of five. The first column runs 0..9.
        menuOrderC = new int[]
        { 0, -1, 2, -1, 1, 1, -1, 3, 0, -1, 2, 0, 4, -1, 3, 3, 1, 5, 2, -1, 4, 2, 6, -1, 5, 5, 3, 7, 4, -1, 6, 4, 8, -1, 7, 7, 5, 9, 6, -1, 8, 6, -1, -1, 9, 9, 7, -1, 8, -1 };
        iconIndex = 0;
        menuItemsA = new int[]
                { 2238, 2049, 2057, 2050, 2051, 2058, 2062 };
        // This is menuItemsA with 2236 inserted at index 3, so every later entry shifts up by one.
        // Code that picks an entry by position must use the list it was built for.
        menuItemsExtended = new int[]
                { 2238, 2049, 2057, 2236, 2050, 2051, 2058, 2062 };
        // This is menuItemsA without 2057, leaving six entries.
        menuItemsB = new int[]
                { 2238, 2049, 2050, 2051, 2058, 2062 };
        bossAlive = false;
        // 35 values in seven rows of five. The first column runs 0..6.
        activeItems = new int[]
        { 0, 0, 1, -1, -1, 1, 0, 3, -1, 2, 2, 0, 4, 1, -1, 3, 1, 5, -1, 4, 4, 2, 6, 3, -1, 5, 3, -1, -1, 6, 6, 4, -1, 5, -1 };
        // Seven rows of five. The last row is 6 followed by four -1 values.
        defaultItems = new int[]
        { 0, 0, 2, 0, 1, 1, 1, 3, 0, 1, 2, 0, 4, 2, 3, 3, 1, 5, 2, 3, 4, 2, 4, 4, 5, 5, 3, 5, 4, 5, 6, -1, -1, -1, -1 };
        itemListAlt = new int[]
                { 2234, 2235, 2064, 2065 };
        // This is itemListAlt with 2236 inserted at index 3, which shifts 2065 to index 4.
        itemListBase = new int[]
                { 2234, 2235, 2064, 2236, 2065 };
        int[] rowA =
                { 2234, 2235, 2064, 2236, 2063 };
        int[] rowB =
                { 2234, 2235, 2064, 2063, 2051 };
        highlightIndex = -1;
        itemHidden = new boolean[14];
        bonusLevel = 0;
        itemBase = Convert.fromMillis(800);
        itemGap = Convert.fromMillis(800);
        holdTimer = 0;
        scrollBase = 0;
        autoScroll = false;
        scrollLocked = false;
        maxTouch = Convert.fromMillis(1000);
        timerReset = Convert.fromMillis(7000);
        pendingAction = -1;
        pendingFlag = false;
        // cellTable and dataE hold 15 * 5 = 75 entries each. rankValues and dataF hold 5 * 3 = 15
        // each, and completedMask holds 15.
        cellTable = new int[15 * 5];
        dataE = new byte[15 * 5];
        rankValues = new int[5 * 3];
        dataF = new byte[5 * 3];
        completedMask = new byte[15];
        colCount = 3;
        short[] activeSlots =
        { 321, 322 };
        focusIndex = 0;
        confirmed = false;
        screen = false;
        focusIndex2 = -1;
        activeSlot = 0;
        activeRow = 0;
        // Five rows of four values. The third and fourth columns are 140 and 102 in every row. The
        // last row reaches x = 640 + 140 = 780.
        menuItemRects = new int[][]
        {
        { 15, 76, 140, 102 },
        { 175, 75, 140, 102 },
        { 330, 75, 140, 102 },
        { 489, 75, 140, 102 },
        { 640, 75, 140, 102 } };
        bonusCashId = 0;
        bonusCoinId = 0;
        bonusUnlocked = false;
        selectedPage = 0;
        pageIndex3 = 0;
        keysA = new int[]
        { 1, 2, 3 };
        // Each entry is the matching keysA entry plus 4.
        keysB = new int[]
        { 5, 6, 7 };
        // Four placements of the <price> and <currency> placeholders, each order with and without
        // a space.
        hintLines = new String[]
        { "<price><currency>", "<currency><price>", "<price> <currency>", "<currency> <price>" };
        // Two spellings of the same placeholder, one with an underscore and one with a space.
        priceLines = new String[]
        { "<support_number>", "<support number>" };
        hasTarget = false;
        redrawNeeded = false;
        iapEnabled = false;
        iapLoaded = false;
        autoPlay = true;
        clipping = false;
        homeTimer = Convert.fromMillis(400);
        duration = Convert.fromMillis(300);
        resetTimer = Convert.fromMillis(300);
        startEase = Convert.toFixed(400);
        angleBase = Convert.toFixed(100);
        lastStep = Convert.fromMillis(400);
        hudAlpha = 0;
        // Nine pairs in which the first value is always the second plus 10, from (10, 0) to (18,
        // 8).
        codeRemap = new int[]
        { 10, 0, 11, 1, 12, 2, 13, 3, 14, 4, 15, 5, 16, 6, 17, 7, 18, 8 };
        randomTable = new int[]
        { 5, 6, 1, 22, 2, 8, 4, 10, 3, 14, 0, -1, 6, 16, 7, 18, 8, 20, 11, 12 };
        showHint = true;
        blinkPeriod2 = Convert.fromMillis(600);
        cameraLock = -1;
        drawDistance = GLLib.scale(120);
        measure = new int[2];
        radius = 1.5f;
        rankThreshold = Convert.toUnits(210);
        new SoundPlayer();
        bonusActive = false;
        bonusPending = false;
        bonusLane = 0;
        // Five slots, each null until a sprite is stored.
        menuSprites = new Graphic[5];
        lastTime = 0;
        autoAdvance = true;
        slotCount2 = 5;
        shuffled = new int[5];
        pendingItem = -1;
        // pool, shuffled and slotCount2 all agree on five entries.
        pool = new int[]
        { 3, 4, 5, 6, 7 };
        colors2 = new int[]
        { 0x00FF00, 0x7FFF00, 0xFFFF00, 0xFF8200, 0xFF0000 };
        // Five colours give 3. This reads colors2.length, so it must stay below the colors2
        // assignment. Above it, colors2 is still null and class initialisation fails with a
        // NullPointerException.
        gradientSteps = colors2.length - 2;
        colStride = 128;
        rowCount = 4 * 8;
        // This copies colStride's value at this point, 128. If it were moved above colStride's
        // assignment it would copy 0. Later changes to colStride do not carry over.
        rowStride = colStride;
        maxDrift = GLLib.scale(20);
        rangeMax = GLLib.scale(15);
        rangeMin = GLLib.scale(10);
        // The difference is taken after both bounds are scaled, so it follows whatever GLLib.scale
        // returns.
        rangeSpan = rangeMax - rangeMin;
        // mapSize is 12288, mapHalf is 4096 (one third of mapSize), and mapSpan is 12288 - 4096 =
        // 8192.
        mapSize = 1024 * 12;
        mapHalf = 1024 * 4;
        mapSpan = mapSize - mapHalf;
        GLLib.scale(25);
        spawnDelay = GLLib.scale(12);
        spawnRange = GLLib.scale(25);
        spawnRate = GLLib.scale(25);
        hitBonus = GLLib.scale(3);
        missPenalty = GLLib.scale(3);
        comboStep = GLLib.scale(2);
        roadWidthMax = Convert.toUnits(300);
        roadWidthMin = Convert.toUnits(80);
        GLLib.scale(5);
        GLLib.scale(60);
        // 100 + 225 = 325.
        horizonY = 100 + 225;
        carWidth = Convert.toUnits(140);
        carHeight = Convert.toUnits(300);
        skyHeight = Convert.toUnits(120);
        trackLength = Convert.toUnits(240);
        ENEMY_TYPES = Convert.toUnits(80);
        shadowOffset = Convert.toUnits(50);
        GLLib.scale(25);
        shapeCount = GLLib.scale(19);
        iconCount = GLLib.scale(11);
        flagCount = GLLib.scale(6);
        startFlag = GLLib.scale(1);
        // These sizes are literals and are not derived from texSize. Changing texSize leaves
        // texHalf at 128, texQuarter at 512 and texEighth at 256.
        texSize = 1024;
        texHalf = 128;
        texQuarter = 512;
        texEighth = 256;
        texSizeB = 256;
        texSizeC = 512;
        GLLib.scale(3);
        GLLib.scale(6);
        // Descending durations: 400, 300 and 200 passed through Convert.fromMillis.
        sizeTable = new int[]
        { Convert.fromMillis(400), Convert.fromMillis(300), Convert.fromMillis(200) };
        enemyCount = 6;
        // This is the value found at indices 1, 4, 6, 7, 8 and 11 of paletteTable.
        paletteShade = 4411213;
        paletteTable = new int[]
        { 1599712, 4411213, 3567233, 4137505, 4411213, 7878664, 4411213, 4411213, 4411213, 6175351, 16316664, 4411213 };
        // Each of 0..18 appears exactly once. Only 9 is moved, to position 4, which pushes 4..8
        // back by one slot.
        levelOrder = new int[]
        { 0, 1, 2, 3, 9, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18 };
        // cooldownMs and cooldownSec are plain literals. Unlike the durations around them, they do
        // not pass through Convert.
        cooldownMs = 8000;
        cooldownSec = 120;
        startBest = Convert.fromMillis(4000);
        coinsA = 0;
        hitFlashC = 0;
        idleTicks = 0;
        comboCount = 0;
        stepA = 0;
        stepB = 0;
        stepC = 0;
        stepD = 0;
        stepE = 0;
        fpCount = 0;
        phaseStep = 0;
        phase = -1;
        sfxTimer = -1;
        lastSfx = Convert.toFixed(2);
        lapTimes = new long[5];
        checkpointStates = new int[3];
        // A plain 500. Unlike segmentLength below, it is not converted.
        hintTimer = 500;
        segmentLength = Convert.fromMillis(1000);
        dragSlideTime = Convert.fromMillis(300);
        pageSlideTime = Convert.fromMillis(2000);
        initialSlideTime = Convert.fromMillis(200);
        maxScroll = Convert.fromMillis(200);
        IDLE_TIMEOUT = Convert.fromMillis(3000);
        scrollPhase = 0;
        cursorX2 = Convert.fromMillis(700);
        cursorY2 = Convert.fromMillis(400);
        tintMinA = Convert.toFixed(5);
        tintMinB = Convert.toFixed(10);
        tintMaxA = Convert.toFixed(24);
        tintMaxB = Convert.toFixed(32);
        lightingOn = true;
        lightPhase = 0;
        hudIconA = 10;
        hudIconB = 24;
        barMax = Convert.fromMillis(400);
        barMinValue = Convert.fromMillis(800);
        barStyle = 0;
        barValue = -1;
        dimFlag = 0;
        dimHeight = 0;
        hudCurrent = 0;
        int baseOffset = GLLib.baseOffset;
        GLLib.scale(45);
        hudWidth = Convert.fromMillis(200);
        laneLengths = new int[]
        { 10, 15, 20 };
        // The second offset is 19 * 2 = 38.
        laneOffsets = new int[]
        { 0, 19 * 2 };
        modeAX = Convert.toFixed(2);
        modeAY = Convert.toFixed(3);
        // Multiplying before dividing keeps the remainder that dividing first would drop. For
        // example, 5 * 2 / 3 is 3, but 5 / 3 * 2 is 2.
        modeAZ = Convert.toFixed(2) * 2 / 3;
        modeAW = Convert.toFixed(2);
        // Integer halving drops any remainder.
        modeBX = Convert.toFixed(1) / 2;
        modeBY = Convert.toFixed(1);
        modeBZ = Convert.toFixed(2);
        modeBW = Convert.toFixed(3);
        modeCX = Convert.toFixed(2);
        modeCY = Convert.toFixed(3);
        modeCZ = Convert.toFixed(2) * 2 / 3;
        modeCW = Convert.toFixed(2);
        zoneNear = Convert.toUnits(40);
        zoneFar = Convert.toUnits(210);
        colorFarA = Convert.toFixed(9) * 30;
        colorNearA = Convert.toFixed(0) * 30;
        colorFarB = Convert.toFixed(8) * 30;
        colorNearB = Convert.toFixed(1) * 30;
        // The multiply comes before the divide. On its own, 30 / 40 is 0 in integer math, so x *
        // (30 / 40) would always be 0. This line scales by three quarters and the next one
        // doubles.
        timeStepA = Convert.toFixed(1) * 30 / 40;
        timeStepB = Convert.toFixed(1) * 30 / 15;
        // Integer division by 100 truncates toward zero.
        decayRate = Convert.toFixed(567) / 100;
        particleTotal = 0;
        particleColor = 0;
        markerIds = new int[]
        { 0, 2, 1 };
        markerAnims = new int[]
        { 3, 2, 1 };
        extraLives = 0;
        warnTime = Convert.toFixed(60);
        eventInterval = Convert.fromMillis(400);
        bonusInterval = Convert.fromMillis(500);
        int baseLeft = GLLib.baseLeft;
        int baseTop = GLLib.baseTop;
        scaleFactor = Convert.toFixed(332);
        GLLib.scale(67);
        dragging = false;
        lastHover = 0;
        pointerY = 0;
        dragDeltaX = 0;
        dragDeltaY = 0;
        // The literal is written as 55 groups of four shorts. Ids 44 and 228 repeat, with the
        // fourth value counting up from 0. Only the group for 30 has non-default second and third
        // values (4, 9). Keep the length a multiple of four when editing.
        eventsA = new short[]
        { 9, 0, -1, 0, 26, 0, -1, 0, 10, 0, -1, 0, 12, 0, -1, 0, 8, 0, -1, 0, 16, 0, -1, 0, 14, 0, -1, 0, 13, 0, -1, 0, 15, 0, -1, 0, 17, 0, -1, 0, 18, 0, -1, 0, 19, 0, -1, 0, 20, 0, -1, 0, 21, 0, -1, 0, 22, 0, -1, 0, 23, 0, -1, 0, 24, 0, -1, 0, 25, 0, -1, 0, 27, 0, -1, 0, 28, 0, -1, 0, 29, 0, -1, 0, 30, 4, 9, 0, 31, 0, -1, 0, 34, 0, -1, 0, 36, 0, -1, 0, 39, 0, -1, 0, 2, 0, -1, 0, 40, 0, -1, 0, 41, 0, -1, 0, 43, 0, -1, 0, 44, 0, -1, 0, 44, 0, -1, 1, 44, 0, -1, 2, 44, 0, -1, 3, 45, 0, -1, 0, 183, 0, -1, 0, 210, 0, -1, 0, 212, 0, -1, 0, 213, 0, -1, 0, 214, 0, -1, 0, 219, 0, -1, 0, 7, 0, -1, 0, 221, 0, -1, 0, 222, 0, -1, 0, 223, 0, -1, 0, 224, 0, -1, 0, 225, 0, -1, 0, 226, 0, -1, 0, 228, 0, -1, 0, 228, 0, -1, 1, 230, 0, -1, 0, 232, 0, -1, 0, 233, 0, -1, 0, 234, 0, -1, 0, 1, 0, -1, 0 };
        eventsB = new short[0];
        // Uses the same four-short grouping as eventsA, with four groups. eventsB and eventsD are
        // empty, so loops over them run zero times.
        eventsC = new short[]
        { 44, 0, 0, 3, 44, 1, 1, 1, 44, 2, 2, 2, 221, 0, -1, 0 };
        eventsD = new short[0];
        bandTag = 4;
        hasPendingTouch = true;
        hardFlag = true;
        defaultKey = -1;
        // A long set to -1, so the FPS window counts as not started until a real time is stored.
        fpsWindowStart = -1;
        fpsReady = false;
        showFps = false;
        limits = new int[32];
        counters = new int[32];
        stats = new int[32];
        mode2 = 0;
        phase2 = 1;
        delay = 0;
        needReset = false;
        cameraMode = 0;
        difficulty = -1;
        bonusA = -1;
        bonusB = -1;
        defaultScreenArg = 0;
        cleanupDone = false;
        // Descending multipliers: 300, 200, 100.
        bonusMultipliers = new int[]
        { 300, 200, 100 };
        frames = 0;
        scoreNow = 0;
        bestScore = 0;
        alarm = true;
        challengeDone = false;
        hud = new SoundPlayer();
        sfxCount = 0;
        eventMode = 0;
        eventPending = 0;
        busy = 1;
        commandState = -1;
        // Both delays start from the same constant. finishDelayBase stays a separate copy if
        // finishDelayMax is later changed.
        finishDelayMax = LayoutTables.bigTimeout;
        finishDelayBase = LayoutTables.bigTimeout;
        needsRefresh = false;
        chipsLeft = Convert.toFixed(400);
        chipPanel = new SoundPlayer();
        pickupDuration = 160;
        messageScrolling = false;
        hasRecord = true;
        chipSpan = Convert.fromMillis(300);
        targetA = -1;
        rangeLow = -1;
        rangeHigh = -1;
        hudRowA = 18;
        hudRowB = 19;
        eventRoll = -1;
        fadeIn = false;
        fadeOut = false;
        fadeDefault = true;
        // 64 slots, each null until a label is stored.
        labels = new String[64];
        // Only the 41 outer slots are allocated. Each slot stays null until an inner table is
        // assigned.
        layoutTable = new short[41][][];
        cellData = new short[17];
        cmdsLow = new byte[]
        { 4, 4, 6 };
        // cmdsMid and cmdsA hold the same four values, and cmdsHigh starts with them. They are
        // separate arrays, so writing one does not change the others.
        cmdsMid = new byte[]
        { 4, 2, 4, 4 };
        cmdsHigh = new byte[]
        { 4, 2, 4, 4, 6, 8, 2, 4, 6 };
        cmdsA = new byte[]
        { 4, 2, 4, 4 };
        cmdsB = new byte[]
        { 2, 2, 2, 2, 2, 2, 2, 2, 2 };
        cursorDelay = -1;
        scriptArgs = new short[4];
        sectionBuffer = new short[4];
        soundId = -1;
        // Nondecreasing from 0 to 70, and the last two entries are equal. bonusRates below has the
        // same six-entry length.
        thresholds = new short[]
        { 0, 5, 15, 35, 70, 70 };
        bonusRates = new short[]
        { 0, 0, 1, 4, 9, 15 };
        // Six thresholds give levelCount 5. The ordering rule from gradientSteps applies:
        // thresholds must already be assigned.
        levelCount = thresholds.length - 1;
        eventIds = new int[8];
        // Four entries, the same length as eventStates, eventKinds, eventValues and scoreCount.
        scoreMax = new int[]
        { 0, 800, 4000, 800 };
        eventStates = new int[4];
        eventKinds = new int[4];
        eventValues = new int[4];
        scoreCount = new int[4];
        changed = false;
        inputHold = 0;
        laneTimers = new int[]
        { 0, 0, 0 };
        hasEvent = false;
        eventArgs = new int[]
        { 0, 0, 0 };
        hasPendingMain = false;
        eventSlot = 0;
        frozen2 = false;
        // Starts unfrozen, with the freeze timer at 0.
        freezeTimer = 0;
        cheatCodes = new String[]
        { "11111", "77777", "99999", "111333", "33333", "*#2233", "*102#" };
        firePressed = false;
        allSeen = false;
        altPressed = false;
        // 13 is only the starting capacity. StringBuffer grows when text is appended past it.
        inputBuffer = new StringBuffer(13);
        sourceType = -1;
        loadFailed = false;
        loadFinished = false;
        soundLoaded = false;
    }

}
