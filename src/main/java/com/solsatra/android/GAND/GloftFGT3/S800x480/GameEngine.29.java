package com.solsatra.android.GAND.GloftFGT3.S800x480;

import a.a.b.r;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

public final class GameEngine extends GLLib implements LayoutTables {
    private static int[] racerOrder;
    private static SpriteSet[] uiSprites;
    static SpriteSet[] sprites;
    static int lapCount;
    static int lapLength;
    static int[] elementX;
    static int[] elementY;
    private static int loadStep;
    private static int[] trackData;
    private static short[][][] trackSegments;
    static short[][] trackObjectTable;
    private static short[][][] trackObjectGroups;
    private static int[][][] trackExtraIndexes;
    private static boolean[] loadFlags;
    static Kart player;
    static Kart[] ais;
    private static int playerBodySprite;
    static int playerDecalSprite;
    private static int playerDetailSprite;
    private static int playerOverlaySprite;
    static int playerPalette;
    private static r canvas;
    private static int drawMode;
    private static boolean hasItem;
    private static short alternateX;
    private static short alternateY;
    private static short alternateAlpha;
    private static short alternateScale;
    private static short itemFlag;
    private static short itemType;
    private static short alternateArg2;
    private static int alternateArg3;
    private static short alternateArg4;
    private static short[][] activeEffects;
    private static int cellCount2;
    private static byte[] active;
    private static int upgradePoints;
    private static int[] upgradeLevels;
    private static int lastUpgradeGain;
    private static int bonusCount;
    private static int scoreProgress;
    private static int scoreIdleTime;
    private static boolean scoreChanged;
    private static int scoreTotal;
    private static int animatedLayout;
    private static short[] activeIds;
    private static short[] animX;
    private static short[] animY;
    private static short[] animZ;
    private static short[] animScaleX;
    private static short[] animScaleY;
    private static short[] animAlpha;
    private static short[] animFrame2;
    private static short[] animSpeed;
    private static int[] animFlags;
    private static InputStream dataStream;
    private static byte[] byteBuffer;
    private static int bufferPos;
    private static int bufferLimit;
    private static int[][] commandTable;
    private static int byteOrder;
    private static int cachedEffectFrames;
    private static int[] carTable;
    private static byte[] carNewFlags;
    private static int counterValue;
    private static int highestUnlockTier;
    private static int[][] lookupRows;
    private static int[][] carStats;
    private static int[][][] carCurves;
    private static int maxCarStat;
    private static int maxCarScaledStat;
    private static int maxCarRating;
    private static int referenceCurveEnd;
    private static String[] enemyNames;
    static r frameImage;
    static int screenId;
    private static int maxedUpgrades;
    private static long lastTime;
    private static int playlistLength;
    private static int[] shuffled;
    private static int shuffledIndex;
    private static int[] pool;
    static int ENEMY_TYPES;
    static int enemyCount;
    private static int currentTrack;
    static int difficulty;
    public static short[][][] layoutTable;
    private static byte[] cmdsLow;
    private static byte[] cmdsMid;
    private static byte[] cmdsHigh;
    private static byte[] cmdsTop;
    private static byte[] cmdsMax;
    private static short[] thresholds;
    private static short[] bonusRates;
    private static int levelCount;
    private static boolean changed;
    private static int inputHold;
    private static int[] laneTimers;
    private static boolean hasEvent;
    private static int[] eventArgs;
    private static int eventSlot;
    private static int sourceType;

    /** Reads the per-car stats and curves from pack "/13" once. */
    private static void loadCarData() {
        if (carStats == null) {
            int[] curveDims = new int[2];
            int[] statDims = new int[2];
            int carCount = carTable.length / 14;
            statDims[0] = carCount;
            statDims[1] = 21;
            curveDims[0] = carCount;
            curveDims[1] = 2;
            carStats = (int[][]) Array.newInstance(int.class, statDims);
            carCurves = (int[][][]) Array.newInstance(int[].class, curveDims);
            try {
                GLLib.packOpen("/13");
                for (int car = 0; car < carCount; car++) {
                    int model = carTable[car * 14 + 2];
                    new StringBuffer("car = ").append(model).toString();
                    GLLib.packSeek(model);
                    carStats[car][0] = GLLib.packReadByte() & 0xff;
                    carStats[car][1] = GLLib.packReadShort();
                    carStats[car][2] = decodeStat(GLLib.packReadShort());
                    int firstCount = GLLib.packReadByte() & 0xff;
                    carCurves[car][0] = new int[firstCount + 1];
                    carCurves[car][0][0] = 0;
                    for (int point = 0; point < firstCount; point++) {
                        carCurves[car][0][point + 1] = decodeStat(GLLib.packReadShort());
                    }
                    if (car == 44) {
                        referenceCurveEnd = carCurves[car][0][firstCount];
                    }
                    int secondCount = GLLib.packReadByte() & 0xff;
                    carCurves[car][1] = new int[secondCount + 1];
                    carCurves[car][1][0] = 0;
                    for (int point = 0; point < secondCount; point++) {
                        carCurves[car][1][point + 1] = decodeRatio(GLLib.packReadShort());
                    }
                    carStats[car][3] = GLLib.packReadShort() << 12;
                    carStats[car][4] = GLLib.packReadShort();
                    carStats[car][5] = GLLib.scaleByte(GLLib.packReadByte() & 0xff);
                    carStats[car][6] = GLLib.packReadShort();
                    carStats[car][7] = GLLib.packReadByte() & 0xff;
                    carStats[car][8] = GLLib.packReadByte() & 0xff;
                    for (int stat = 0; stat < 11; stat++) {
                        carStats[car][stat + 9] = GLLib.packReadByte() & 0xff;
                    }
                    carStats[car][20] = (GLLib.packReadByte() & 0xff) * 10;
                    carStats[car][20] = 300;
                    maxCarStat = Math.max(maxCarStat, carStats[car][2]);
                    maxCarScaledStat = Math.max(maxCarScaledStat, carStats[car][5]);
                    maxCarRating = Math.max(maxCarRating, getCarRating(car));
                }
                GLLib.packClose();
            } catch (Exception e) {}
        }
    }

    public static void markActive(int index) {
        active[index] = 1;
    }

    /** Picks random opponent names and allocates the opponent karts. */
    private static void setupOpponents() {
        int i = 0;
        int count = enemyCount;
        enemyNames = new String[count];
        boolean[] used = new boolean[count];
        GLLib.setRandomSeed(System.currentTimeMillis());
        for (int name = 0; name < enemyNames.length - 1; name++) {
            int pick = GLLib.randomInt(0, count);
            for (int step = 0; step < enemyNames.length; step++) {
                int candidate = (pick + step) % count;
                if (!used[candidate]) {
                    enemyNames[name] = getString(candidate + 305);
                    used[candidate] = true;
                    break;
                }
            }
        }
        ais = new Kart[count];
        racerOrder = new int[count];
        for (; i < count - 1; i++) {
            ais[i] = new Kart();
        }
    }

    private static void releaseEffect(int slot) {
        if (activeEffects[slot][0] != 0) {
            short[] effect = activeEffects[slot];
            short element = effect[1];
            effect[5] = 0;
            effect[6] = 0;
            elementX[element] = effect[3];
            elementY[element] = effect[4];
        }
        activeEffects[slot][0] = 0;
        if (slot < cellCount2) {
            cellCount2 = slot;
        }
    }

    private static int findRow(int id) {
        int row;
        for (row = 0; row < lookupRows.length; row += 6) {
            if (lookupRows[row][0] == id) {
                return row;
            }
        }
        row = -1;
        return row;
    }

    /** Gives each opponent a car of the player's class, using at most four distinct cars. */
    private static void assignOpponentCars() {
        int[] picked = new int[16];
        fill(picked, -1);
        picked[0] = player.carIndex;
        int pickedCount = 1;
        for (int i = 0; i < ais.length - 1; i++) {
            ais[i].slot = i;
            ais[i].modelId = -1;
            int car;
            if (pickedCount < 4) {
                do {
                    car = GLLib.randomInt(0, carTable.length / 14);
                    if (getCarClass(player.carIndex) == getCarClass(car)) {
                        ais[i].modelId = carTable[car * 14 + 2];
                    }
                } while (ais[i].modelId == -1);
                boolean known = false;
                for (int j = 0; j < pickedCount; j++) {
                    if (picked[j] == car) {
                        known = true;
                        break;
                    }
                }
                if (!known) {
                    picked[pickedCount] = car;
                    pickedCount++;
                }
            } else {
                car = picked[GLLib.randomInt(0, pickedCount)];
            }
            ais[i].carIndex = car;
            ais[i].bodySprite = carTable[car * 14 + 5];
            ais[i].decalSprite = carTable[car * 14 + 6];
            ais[i].carName = getString(carTable[car * 14]);
            ais[i].init(i);
            ais[i].startOffset = (i + 1) * (lapLength * lapCount - lapLength) / (ais.length - 1);
            if (i % 2 == 0) {
                ais[i].lane = 2;
            } else {
                ais[i].lane = 1;
            }
            ais[i].driverName = enemyNames[i];
        }
    }

    /** Builds the translucent player image from the body module with the decal drawn over it. */
    private static void buildShadowImage() {
        int palette = getPaletteId(player.modelId, playerPalette);
        if (playerDecalSprite != 193) {
            int width = sprites[playerBodySprite].getModuleWidth(4);
            int height = sprites[playerBodySprite].getModuleHeight(4);
            int[] buffer = new int[width * height];
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = 16711935;
            }
            int[] pixels = sprites[playerBodySprite].getModulePixels(4, palette, buffer);
            if (playerDecalSprite != -1) {
                int[] decal = sprites[playerDecalSprite].getModulePixels(4, playerPalette, null);
                int offsetX = sprites[playerDecalSprite].getModuleX(4) - sprites[playerBodySprite].getModuleX(4);
                int offsetY = sprites[playerDecalSprite].getModuleY(4) - sprites[playerBodySprite].getModuleY(4);
                int startX;
                if (offsetX < 0) {
                    startX = -offsetX;
                    offsetX = 0;
                } else {
                    startX = 0;
                }
                int y;
                if (offsetY < 0) {
                    y = -offsetY;
                    offsetY = 0;
                } else {
                    y = 0;
                }
                int decalWidth = sprites[playerDecalSprite].getModuleWidth(4);
                int decalHeight = sprites[playerDecalSprite].getModuleHeight(4);
                for (; y < decalHeight; y++) {
                    for (int x = startX; x < decalWidth; x++) {
                        int targetX = x + offsetX;
                        int targetY = y + offsetY;
                        if (targetX < width && targetY < height) {
                            int color = decal[y * decalWidth + x];
                            if (color != 16711935 && color != 0) {
                                pixels[targetX + targetY * width] = color;
                            }
                        }
                    }
                }
            }
            for (int i = 0; i < pixels.length; i++) {
                if (pixels[i] != 16711935) {
                    int red = pixels[i] >> 16 & 0xff;
                    int green = pixels[i] >> 8 & 0xff;
                    int blue = pixels[i] & 0xff;
                    int newRed = adjustChannel(red);
                    int newGreen = adjustChannel(green);
                    pixels[i] = adjustChannel(blue);
                    pixels[i] = newGreen << 8 | pixels[i];
                    pixels[i] = newRed << 16 | pixels[i];
                    pixels[i] |= 0x50000000;
                } else {
                    pixels[i] = 0;
                }
            }
            frameImage = r.b(pixels, width, height, true);
        }
    }

    private static byte[][] getAlphaMask(int spriteId) {
        int[] dims = new int[2];
        SpriteSet sprite = sprites[spriteId];
        dims[0] = sprite.imageCount;
        dims[1] = sprite.images[0][0].length;
        byte[][] mask = (byte[][]) Array.newInstance(byte.class, dims);
        for (int row = 0; row < sprite.imageCount; row++) {
            for (int column = 0; column < sprite.images[0][0].length; column++) {
                mask[row][column] = (byte) (sprite.images[0][row][column] >>> 24);
            }
        }
        return mask;
    }

    private static void cachePlayerSprites() {
        int i = 0;
        player.frameState = 0;
        for (int frame = 0; frame < sprites[playerBodySprite].getFrameCount(); frame++) {
            SpriteCache.setPalette(getPaletteId(playerBodySprite, playerPalette));
            SpriteCache.cacheFrame(playerBodySprite, frame);
        }
        new StringBuffer("_time = ").append(System.currentTimeMillis() - lastTime).toString();
        lastTime = System.currentTimeMillis();
        if (playerDecalSprite != -1) {
            for (; i < sprites[playerDecalSprite].getFrameCount(); i++) {
                SpriteCache.cacheFrame(playerDecalSprite, i);
            }
        }
    }

    private static void drawLayoutAllParts(int layout) {
        int savedMode = drawMode;
        drawMode = 0;
        drawLayout(layout);
        drawMode = savedMode;
    }

    private static void cacheOverlaySprite() {
        for (int i = 0; i < sprites[playerOverlaySprite].getFrameCount(); i++) {
            SpriteCache.cacheFrame(playerOverlaySprite, i);
        }
    }

    /**
     * Draws the elements of a layout. With a canvas and a draw mode set, mode 1 draws the
     * elements before the first marker element, mode 2 those after it, other modes from it on.
     */
    private static void drawLayout(int layout) {
        boolean animated = isAnimating() && animatedLayout == layout;
        hasItem = false;
        int end = layoutTable[layout].length;
        int index;
        if (canvas != null && drawMode != 0) {
            short[][] elements = layoutTable[layout];
            index = 0;
            while (true) {
                boolean found;
                if (index < end) {
                    if (elements[index][0] != 1) {
                        index++;
                        continue;
                    }
                    int first;
                    if (drawMode == 1) {
                        first = 0;
                    } else if (drawMode == 2) {
                        index++;
                        first = index;
                        index = end;
                    } else {
                        first = index;
                        index = end;
                    }
                    found = true;
                    end = index;
                    index = first;
                } else {
                    found = false;
                }
                if (!found && drawMode == 1) {
                    return;
                }
                break;
            }
        } else {
            index = 0;
        }
        for (; index < end; index++) {
            if (animated) {
                short[] ids = activeIds;
                int slot = 0;
                while (true) {
                    if (slot >= ids.length) {
                        slot = -1;
                        break;
                    }
                    if (ids[slot] == index) {
                        break;
                    }
                    slot++;
                }
                boolean found;
                if (slot >= 0) {
                    found = true;
                } else {
                    found = false;
                }
                hasItem = found;
                if (found) {
                    alternateX = animX[index];
                    alternateY = animY[index];
                    alternateAlpha = animZ[index];
                    alternateScale = animScaleX[index];
                    alternateArg2 = animFrame2[index];
                    itemFlag = animScaleY[index];
                    itemType = animAlpha[index];
                    alternateArg4 = animSpeed[index];
                    alternateArg3 = animFlags[index] & 7;
                }
            }
            if (!hasItem || !hasFlag(animFlags[index], 8388608)) {
                if (screenId == 28) {
                    GLLib.setClip(0, 0, 800, 480);
                }
                short[] element = layoutTable[layout][index];
                if (element[4] == 1) {
                    drawLayoutShape(layout, element);
                } else {
                    drawLayoutItem(layout, index);
                }
            }
            if (hasItem && !hasFlag(animFlags[index], 536870912)) {
                animSpeed[index]++;
            }
        }
    }

    private static byte getCommandSize(int command) {
        byte size;
        if (command >= 100) {
            size = cmdsMax[command - 100];
        } else if (command >= 41) {
            size = cmdsTop[command - 41];
        } else if (command >= 31) {
            size = cmdsHigh[command - 31];
        } else if (command >= 21) {
            size = cmdsMid[command - 21];
        } else {
            if (command < 11) {
                throw new RuntimeException("Unknow Command");
            }
            size = cmdsLow[command - 11];
        }
        return size;
    }

    private static void cacheDetailSprite() {
        for (int i = 0; i < sprites[playerDetailSprite].getFrameCount(); i++) {
            SpriteCache.cacheFrame(playerDetailSprite, i);
        }
        if (carTable[player.carIndex * 14 + 12] != -1) {
            Kart.hasEffect = true;
            Kart.effectFrameBase = carTable[player.carIndex * 14 + 12];
            Kart.effectMirrored = false;
            int nameId = carTable[player.carIndex * 14];
            if (nameId == 189 || nameId == 186) {
                Kart.effectMirrored = true;
            }
        } else {
            Kart.hasEffect = false;
        }
    }

    private static void cacheEffectFrames() {
        if (Kart.hasEffect) {
            for (int i = 0; i < 18; i++) {
                cachedEffectFrames++;
                SpriteCache.cacheFrame(210, Kart.effectFrameBase + i - 4);
            }
        }
    }

    /** Adds upgrade steps to the current car, capped at 70; returns whether its performance rose. */
    private static boolean addUpgrade(int amount) {
        int car = getCurrentCar();
        int before = getCarPerformance(car);
        int oldLevel = upgradeLevels[car];
        upgradeLevels[car] = Math.min(upgradeLevels[car] + amount, 70);
        lastUpgradeGain = upgradeLevels[car] - oldLevel;
        if (upgradeLevels[car] == 70 && lastUpgradeGain > 0) {
            maxedUpgrades++;
        }
        int after = getCarPerformance(car);
        boolean improved;
        if (after > before) {
            upgradePoints = after - before + upgradePoints;
            improved = true;
        } else {
            improved = false;
        }
        return improved;
    }

    private static int getUpgradeTier(int car) {
        int level = upgradeLevels[car];
        int tier;
        for (tier = 0; tier < levelCount; tier++) {
            if (level < thresholds[tier]) {
                return tier;
            }
        }
        tier = levelCount;
        return tier;
    }

    private static void loadIndicatorSprite() {
        for (int i = 3; i < 6; i++) {
            SpriteCache.setPalette(0);
            if (6 != difficulty) {
                SpriteCache.loadModulesTinted(234, 4, 15, -1);
            } else {
                SpriteCache.loadModules(234, 4, 15);
            }
        }
    }

    private static int getTierForValue(int value) {
        int tier;
        for (tier = 0; tier < levelCount; tier++) {
            if (value < thresholds[tier]) {
                return tier;
            }
        }
        tier = levelCount;
        return tier;
    }

    private static void resetPalettes() {
        for (int i = 6; i < 9; i++) {
            SpriteCache.setPalette(0);
        }
    }

    private static int getCarPerformance(int car) {
        int base = getTableValue(carTable, 14, 2, car, 11);
        int tier = getUpgradeTier(car);
        return base + bonusRates[tier] * base / 10;
    }

    private static void loadOpponentSprites() {
        int i = 0;
        SpriteCache.loadModules(212, 4, 15);
        for (int racer = 0; racer < ais.length - 1; racer++) {
            ais[racer].frameCount = sprites[ais[racer].bodySprite].imageCount;
            ais[racer].prepare();
        }
        int defaultPaletteCount = 0;
        for (int racer = 0; racer < ais.length - 1; racer++) {
            if (ais[racer].paletteIndex == 0) {
                defaultPaletteCount++;
            }
        }
        if (defaultPaletteCount < 2) {
            int pick = GLLib.randomInt(0, ais.length);
            ais[pick].paletteIndex = 0;
        }
        for (int racer = 0; racer < ais.length - 1; racer++) {
            int decal = ais[racer].decalSprite;
            if (decal >= 0 && sprites[decal] != null) {
                linkSprites(sprites[ais[racer].bodySprite], sprites[decal]);
                SpriteCache.setPalette(getPaletteId(ais[racer].modelId, ais[racer].paletteIndex));
                if (6 != difficulty) {
                    SpriteCache.loadModulesTinted(decal, 4, 15, -1);
                    SpriteCache.loadModules(decal, 1, 15);
                } else {
                    SpriteCache.loadModules(decal, 4, 15);
                    SpriteCache.loadModules(decal, 1, 15);
                }
            }
        }
        for (int racer = 0; racer < ais.length - 1; racer++) {
            int body = ais[racer].bodySprite;
            if (sprites[body] != null) {
                new StringBuffer("load enemy.............................").append(getPaletteId(ais[racer].modelId, ais[racer].paletteIndex)).toString();
                SpriteCache.setPalette(getPaletteId(ais[racer].modelId, ais[racer].paletteIndex));
                if (6 != difficulty) {
                    SpriteCache.loadModulesTinted(body, 4, 15, -1);
                    SpriteCache.loadModules(body, 1, 15);
                } else {
                    SpriteCache.loadModules(body, 4, 15);
                    SpriteCache.loadModules(body, 1, 15);
                }
            }
        }
        for (; i < ais.length - 1; i++) {
            if (ais[i].decalSprite != playerDecalSprite) {
                unloadSprite(ais[i].decalSprite);
            }
            if (ais[i].bodySprite != playerBodySprite) {
                unloadSprite(ais[i].bodySprite);
            }
        }
    }

    /** Fills the playlist with a random order of the entries 3 and up. */
    private static void shufflePlaylist() {
        for (int i = 0; i < playlistLength; i++) {
            shuffled[i] = -1;
        }
        int remaining = pool.length;
        for (int i = 0; i < pool.length; i++) {
            pool[i] = i + 3;
        }
        for (int i = 0; i < playlistLength; i++) {
            int pick = GLLib.randomInt(0, remaining);
            for (int j = 0; j <= pick; j++) {
                if (pool[j] == -1) {
                    pick++;
                }
            }
            shuffled[i] = pool[pick];
            pool[pick] = -1;
            remaining--;
        }
        shuffledIndex = -1;
    }

    public static void addScore(int amount) {
        scoreProgress += amount;
        scoreTotal += amount;
        scoreChanged = true;
        scoreIdleTime = 0;
        if (scoreProgress >= 10000) {
            unlockAchievement(11);
            if (bonusCount < 1024) {
                scoreProgress -= 10000;
                showNotification(Math.min(bonusCount, 9) + 2223, 0);
                bonusCount++;
            } else {
                scoreProgress = 10000;
            }
        }
    }

    /** Advances through the playlist; once it is used up, picks a random entry other than the current one. */
    private static void nextTrack() {
        int i = 0;
        if (shuffledIndex < playlistLength - 1) {
            shuffledIndex++;
            currentTrack = shuffled[shuffledIndex];
        } else {
            int choices = playlistLength - 1;
            for (int entry = 0; entry < playlistLength; entry++) {
                if (shuffled[entry] != currentTrack) {
                    pool[entry] = shuffled[entry];
                } else {
                    pool[entry] = -1;
                }
            }
            int pick = GLLib.randomInt(0, choices);
            for (; i <= pick; i++) {
                if (pool[i] == -1) {
                    pick++;
                }
            }
            currentTrack = pool[pick];
        }
    }

    /** Applies every unlock whose required level is at most the given one. */
    private static void applyUnlocks(int level) {
        int rowCount = commandTable.length;
        for (int row = 0; row < rowCount; row++) {
            if (commandTable[row][0] <= level) {
                int type = commandTable[row][1];
                for (int column = 2; column < commandTable[row].length; column++) {
                    int value = commandTable[row][column];
                    switch (type) {
                        case 1:
                            if (!isCarUnlocked(value)) {
                                unlockCar(value);
                                if (level == 0) {
                                    carNewFlags[value] = 1;
                                    break;
                                }
                                markNew(value, true);
                                changed = true;
                                laneTimers[inputHold++] = value;
                            }
                            break;
                        case 4:
                            {
                                int group = commandTable[row][2];
                                if (column > 2 && !isItemUnlocked(group, value)) {
                                    unlockItem(group, value);
                                    if (level != 0) {
                                        hasEvent = true;
                                        eventArgs[column - 3] = value;
                                        eventSlot = group;
                                    }
                                }
                                break;
                            }
                        case 5:
                            {
                                int tier = commandTable[row][2];
                                if (highestUnlockTier < tier) {
                                    highestUnlockTier = tier;
                                    if (tier == 10) {
                                        unlockAchievement(12);
                                    }
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
        }
    }

    private static void resetTrack() {
        currentTrack = -1;
        if (difficulty == 0) {
            currentTrack = 9;
        }
    }

    private static void skipBytes(int count) throws IOException {
        switch (sourceType) {
            case 0:
                GLLib.packSkip(count);
                break;
            case 1:
                {
                    dataStream.skip(count);
                    break;
                }
            case 2:
                bufferPos += count;
                break;
            default:
                throw new IOException("Unknow Source");
        }
    }

    private static void unloadRaceSprites() {
        unloadSprite(39);
        unloadSprite(32);
        unloadSprite(40);
        uiSprites[4] = null;
        unloadSprite(28);
        unloadSprite(29);
        unloadSprite(11);
        unloadSprite(27);
        unloadSprite(31);
        unloadSprite(33);
        unloadSprite(34);
        unloadSprite(37);
        uiSprites[4] = null;
        uiSprites[3] = null;
        unloadSprite(38);
        unloadSprite(41);
        unloadSprite(42);
        unloadSprite(1);
        trackData = null;
        trackSegments = null;
        trackObjectTable = null;
        trackObjectGroups = null;
        trackExtraIndexes = null;
        for (int i = 0; i < carTable.length; i += 14) {
            int first = carTable[i + 3];
            if (first >= 0) {
                unloadSprite(first);
            }
            int second = carTable[i + 4];
            if (second >= 0) {
                unloadSprite(second);
            }
        }
    }

    private static void checkWrite(int count) {
        if (sourceType != 2) {
            throw new IllegalArgumentException("Cant Write");
        }
        if (bufferPos + count > bufferLimit) {
            throw new IllegalArgumentException("Out Of Range");
        }
    }

    private static int readSignedByte() {
        int value = GLLib.packReadByte();
        return (value & 0x80) >> 7 == 1 ? -((~value & 0x7f) + 1) : value & 0x7f;
    }

    private static void writeByte(int value) {
        checkWrite(1);
        byteBuffer[bufferPos++] = (byte) value;
    }

    private static int readSignedShort() {
        int value = GLLib.packReadShort();
        return (0x8000 & value) >> 15 == 1 ? -((~value & 0x7fff) + 1) : value & 0x7fff;
    }

    private static void writeInt(int value) {
        checkWrite(4);
        if (byteOrder == 0) {
            byteBuffer[bufferPos++] = (byte) (value >> 24);
            byteBuffer[bufferPos++] = (byte) (value >>> 16);
            byteBuffer[bufferPos++] = (byte) (value >>> 8);
            byteBuffer[bufferPos++] = (byte) value;
        } else {
            byteBuffer[bufferPos++] = (byte) value;
            byteBuffer[bufferPos++] = (byte) (value >>> 8);
            byteBuffer[bufferPos++] = (byte) (value >>> 16);
            byteBuffer[bufferPos++] = (byte) (value >> 24);
        }
    }

    private static int readSignedInt() {
        int value = GLLib.packReadInt();
        return (0x80000000 & value) >> 31 == 1 ? -((~value & 0x7fffffff) + 1) : value & 0x7fffffff;
    }

    private static void startLoading() throws IOException {
        loadStep = 1;
        (loadFlags = new boolean[1])[0] = true;
        loadSelection();
        setLoadingProgress(100);
    }
}
