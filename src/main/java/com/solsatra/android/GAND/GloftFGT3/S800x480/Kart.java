package com.solsatra.android.GAND.GloftFGT3.S800x480;

/**
 * A car in the race: the player (new Kart(0)) or an opponent (new Kart()). Karts drive along the
 * track's segments, each 1024 units long; lateralPos runs from -laneWidth (left edge) to
 * +laneWidth (right edge) of the road. Speeds are 12-bit fixed point in m/s, so scaleSpeed turns
 * a speed and a time in ms into track units (1 unit = 1 cm). GameEngine.enemies holds every kart,
 * the player last at the start, and is kept sorted by raceIndex (0 = leader) during the race.
 */
final class Kart {
    // Race-wide state. boostMeter fills up to boostMax; a boost needs a third of it.
    static int boostMeter;
    static int boostMax;
    static int boostCapBase = 12000;
    static int boostTimer = -1;
    static int boostPending;
    static long lastBoostTime;
    static boolean raceStarted;
    static boolean raceFinished;
    static int lapTimer;
    static int lapsCompleted;
    static boolean needsReset;
    // The player's respawn countdown after a crash, -1 when none runs.
    static int respawnTimer = -1;
    static int initialVelocity = 1 << 12;
    static int autopilotSkill = 7;
    // AI tuning: the speed gates are percentages of the player's top speed, scaled by difficulty
    // into minSpeedA (easing), minSpeedB (racing) and minSpeedC (pushing).
    static int speedBonusPercent;
    static int speedGateA = 70;
    static int speedGateB = 85;
    static int speedGateC = 80;
    static int speedGateD = 95;
    static int speedGateE = 90;
    static int speedGateF = 104;
    static int minSpeedA;
    static int minSpeedB;
    static int minSpeedC;
    // Ten profile weights per opponent (percent, summing to 100); profile 9 drives best.
    static int[] aiWeights = new int[160];
    static int targetRacer;
    static int chasingRacer;
    static int leaderIndex;
    static int skidTimer;
    static int driftTimer;
    static int flashTimer;
    static int accumulatedSlide;
    static int steerRate;
    static int leanLevel;
    static int blurMode;
    static int[] segmentPercents;
    static int[] trackIndices;
    static SpriteSet sprites;
    static SpriteSet shadowSprites;
    static SpriteSet flagSprites;
    static SpriteSet altSprites;
    static SpriteSet powerupSprites;
    static SpriteSet dustSprites;
    static SpriteSet wheelSprites;
    static SpriteSet smallFont;
    static SpriteSet tinyFont;
    static SoundPlayer trailEffect;
    static int[] tmpBuffer = new int[4];
    static int minScale;
    static int maxScale;
    static int lastSegment;
    static boolean hasEffect;
    static int effectFrameBase;
    static boolean effectMirrored;

    static {
        for (int i = 0; i < aiWeights.length; i++) {
            aiWeights[i] = 10;
        }
    }

    // Identity and look.
    int id;
    String name;
    String carName;
    String colorName;
    String effectName;
    int driverType;
    int slot;
    int carIndex;
    int modelId;
    int bodySprite;
    int decalSprite;
    int paletteIndex;
    int frameCount;
    int frameState;
    int trackSlot;
    int colorSet;
    int effectSprite;
    int effectType;
    int itemSlot;
    int winCount;
    boolean flag_0x0010bit4;

    // Position on the track and on the screen.
    int trackPos;
    int prevTrackPos;
    int segmentOffset;
    int lateralPos;
    int lane;
    int startOffset;
    int lap;
    int prevLap;
    int height;
    int verticalVel;
    int airTimer;
    int jumpDir;
    int screenX;
    int screenY;
    boolean onScreen;
    // The draw row the kart was queued in this frame, -1 when none.
    int rank;
    private int zoom;

    // Driving.
    int speed;
    int previousSpeed;
    int maxSpeed;
    int maxBoost;
    int lapSegment;
    int speedStep;
    int startGear;
    int[] speedSteps;
    int[] speedCurve;
    int[] accelTable;
    int[] bodyOffsets;
    int traction;
    int steerSpeed;
    int baseTurnSpeed;
    int maxDistance;
    int boostThreshold;
    int speedLimitC;
    int accelRate;
    int steerAngle;
    int tilt;
    int throttle;
    int driveMode;
    int collisionState;
    int nitroBoost;
    int nitroLatch;
    int slipstream;
    boolean controlsLocked;
    boolean knockedOut;
    boolean racing;

    // Standing and AI.
    int raceIndex;
    int previousRank;
    int catchUpBonus;
    boolean isTarget;
    boolean autoDrive;
    int aiMode;
    int aiProfile;

    Kart() {
        driverType = 1;
        autoDrive = true;
        aiMode = 4;
    }

    Kart(int type) {
        driverType = type;
        name = "";
    }

    // Sets up opponent i with the car chosen in carIndex.
    void init(int i) {
        id = i;
        GameEngine.setupRacer(carIndex, this);
    }

    // Picks the paint of an opponent among the body sprite's palettes.
    void prepare() {
        SpriteSet body = GameEngine.sprites[bodySprite];
        paletteIndex = body == null ? 0 : GLLib.randomRange(0, body.paletteCount);
    }

    void spawnAt(int pos, int offset, int lateral, int startSpeed, int startLap) {
        trackPos = prevTrackPos = pos;
        segmentOffset = offset;
        lateralPos = lateral;
        speed = previousSpeed = startSpeed;
        lap = prevLap = startLap;
        speedStep = 1;
        steerAngle = tilt = throttle = driveMode = collisionState = 0;
        nitroBoost = slipstream = 0;
        knockedOut = false;
        resetJump();
    }

    void reset(int pos, int offset, int lateral, int startSpeed, int startLap, int index) {
        spawnAt(pos, offset, lateral, startSpeed, startLap);
        raceIndex = previousRank = index;
        racing = true;
        onScreen = false;
        aiMode = 4;
    }

    void resetJump() {
        height = verticalVel = airTimer = jumpDir = 0;
    }

    void setSpeed(int value) {
        speed = value;
    }

    // The speed at the top (upper) or the bottom of gear idx.
    int segmentSpeed(int idx, boolean upper) {
        return speedSteps[upper ? idx : idx - 1];
    }

    void setAiMode(int mode) {
        aiMode = mode;
    }

    int nextIndex() {
        return raceIndex + 1;
    }

    int previousIndex() {
        return raceIndex - 1;
    }

    // Positive when this kart is ahead of the other, in track units.
    int distanceTo(Kart other) {
        return depthKey(lap, trackPos, segmentOffset, 0, 0, 0) - depthKey(other.lap, other.trackPos, other.segmentOffset, 0, 0, 0);
    }

    // Road (0) or the branch (-1 left, 1 right) of a split that the kart drives on.
    int getSurfaceType() {
        return GameEngine.checkZoneHit(trackPos);
    }

    void postUpdate() {
        previousSpeed = speed;
    }

    // One step of dt ms, by the keys for the player and by the AI for the others.
    void update(int dt) {
        prevTrackPos = trackPos;
        prevLap = lap;
        if (autoDrive) {
            autoDrive(dt, aiProfile, aiMode, false);
            return;
        }
        int steer = 0;
        if (!controlsLocked && !knockedOut) {
            if (GLLib.isKeyDown(3) || GLLib.isKeyDown(10)) {
                steer = -4096;
            }
            if (GLLib.isKeyDown(4) || GLLib.isKeyDown(12)) {
                steer += 4096;
            }
        }
        throttle = GLLib.isKeyDown(2) || GLLib.isKeyDown(14) ? -1 : 1;
        driveMode = throttle < 0 ? 1 : 0;
        if ((GLLib.isKeyDown(5) || GLLib.isKeyDown(11)) && boostTimer <= 0) {
            if (boostMeter >= boostMax / 3) {
                boostTimer = boostMeter * 3000 / boostMax;
                boostPending = boostMeter;
                boostMeter = 0;
            } else {
                lastBoostTime = System.currentTimeMillis();
            }
        }
        if (boostTimer > 0) {
            boostPending -= boostPending * Math.min(dt, boostTimer) / boostTimer;
            boostTimer -= dt;
            nitroBoost = boostTimer;
        } else {
            nitroBoost = 0;
        }
        if (respawnTimer > 0 && (respawnTimer -= dt) <= 0) {
            respawnTimer = -1;
            knockedOut = false;
            lateralPos = 0;
        }
        drive(dt, steer);
    }

    /**
     * Drives the kart for dt ms without the keys: it keeps to its lane, takes the curves the
     * better the higher skill (0..9) is, and aims at a share of its top speed that mode sets (1
     * start, 2 easing, 3 pushing, 4 racing, 5 cruising); minimum speeds keep it near the player.
     */
    void autoDrive(int dt, int skill, int mode, boolean boost) {
        int target = lane == 1 ? -GameEngine.laneWidth / 3 : GameEngine.laneWidth / 3;
        int curve = GameEngine.stepDeltas[trackPos];
        // The push a curve gives at this speed is countered ahead, with a small error for weak
        // drivers; the kart keeps to the inside of the bend.
        target += GLLib.fixedToInt(curve * GameEngine.laneWidth) / 8;
        int error = lateralPos - target + curvePush(dt) * (10 - skill) / 10;
        int steer = error > steerSpeed / 4 ? -4096 : error < -steerSpeed / 4 ? 4096 : 0;
        int percent;
        int floor;
        switch (mode) {
            case 1:
                percent = 80 + skill * 2;
                floor = minSpeedB;
                break;
            case 2:
                percent = 82;
                floor = minSpeedA;
                break;
            case 3:
                percent = 100 + speedBonusPercent;
                floor = minSpeedC;
                break;
            case 5:
                percent = 85;
                floor = minSpeedA;
                break;
            default:
                percent = 90 + skill + catchUpBonus;
                floor = minSpeedB;
                break;
        }
        int want = Math.max(maxSpeed * percent / 100, floor);
        // Sharp bends ahead are taken slower by the weaker drivers.
        int bend = Math.abs(GameEngine.curveRunTotal(trackPos));
        want -= want * Math.min(bend >> 12, 20) * (10 - skill) / 400;
        throttle = speed < want ? 1 : speed > want + (want >> 4) ? -1 : 0;
        driveMode = 0;
        if (boost || nitroBoost > 0) {
            nitroBoost -= dt;
        }
        drive(dt, steer);
    }

    // The lateral push of the current bend for dt ms at the current speed.
    private int curvePush(int dt) {
        int step = scaleSpeed(speed, dt);
        return GLLib.fixedToInt(GameEngine.stepDeltas[trackPos] * step) * speed / (Math.max(maxSpeed, 1) << 7);
    }

    // Speed, steering, bends, the road's edge, slipstream, collisions, jumps and laps.
    private void drive(int dt, int steer) {
        if (!racing || !raceStarted || knockedOut) {
            steerAngle = tilt = 0;
            if (knockedOut) {
                speed = 0;
            }
            return;
        }
        steerAngle += (steer - steerAngle) * Math.min(dt, 100) / 100;
        tilt = steerAngle >> 2;
        while (speedStep < speedSteps.length - 1 && speed >= speedSteps[speedStep]) {
            speedStep++;
        }
        while (speedStep > 1 && speed < speedSteps[speedStep - 1]) {
            speedStep--;
        }
        int limit = nitroBoost > 0 ? maxBoost : slipstream > 0 ? maxSpeed + maxSpeed / 20 : maxSpeed;
        int halfWidth = GameEngine.laneWidth;
        if (Math.abs(lateralPos) > halfWidth) {
            limit >>= 1;
        }
        if (throttle > 0 && speed < limit) {
            // The car follows its speed curve: speedSteps[i] is reached after accelTable[i] ms.
            int gear = speedStep;
            int gain = (speedSteps[gear] - speedSteps[gear - 1]) * dt / Math.max(accelTable[gear] - accelTable[gear - 1], 1);
            if (nitroBoost > 0) {
                gain <<= 1;
            }
            speed = Math.min(speed + gain, limit);
        } else if (throttle < 0) {
            speed -= (maxSpeed >> 11) * dt;
        } else {
            speed -= (speed > limit ? maxSpeed >> 9 : maxSpeed >> 12) * dt;
        }
        if (speed < 0) {
            speed = 0;
        }
        int step = scaleSpeed(speed, dt);
        // Steering moves the kart sideways the faster it goes; the bend pushes it outward.
        lateralPos += GLLib.fixedToInt(steerAngle * (steerSpeed * dt / 50)) * Math.min(speed + (maxSpeed >> 2), maxSpeed) / Math.max(maxSpeed, 1);
        lateralPos -= curvePush(dt);
        int wall = halfWidth + (halfWidth >> 1);
        boolean touching = collisionState == 2;
        collisionState = 0;
        if (Math.abs(lateralPos) > wall) {
            lateralPos = lateralPos < 0 ? -wall : wall;
            collisionState = 4;
            if (driverType == 0 && speed > maxSpeed - maxSpeed / 5) {
                knockedOut = true;
                respawnTimer = 1500;
                GameEngine.crashCount++;
            }
            speed -= speed >> 3;
        }
        collide(dt, touching);
        jump(dt, step);
        int row = trackPos;
        segmentOffset += step;
        while (segmentOffset >= 1024) {
            segmentOffset -= 1024;
            if (++trackPos >= GameEngine.trackLength) {
                trackPos = 0;
                lap++;
            }
        }
        if (driverType == 0) {
            GameEngine.raceDistance += step;
            checkCells(row, dt);
        }
    }

    /**
     * The player and what lies on the track: on the row it has just left, each item it drove
     * over is taken (counters[13]) and each cone hit (counters[10]), as the cell's kind (bits
     * 24..27, 0 an item) says, the cells of the road's objects (tag 3) and of the band shown
     * (isInBand); the stop zone is the rows with a tag 10 cell, grabCount the time spent in it.
     */
    private void checkCells(int row, int dt) {
        int columns = GameEngine.columnCount;
        if (row != trackPos) {
            for (int col = 0; col < columns; col++) {
                int index = row * columns + col;
                int cell = GameEngine.cellA[index];
                if (((cell >> 28 & 15) == 3 || GameEngine.isInBand(cell, row)) && Math.abs(GameEngine.cellB[index] - lateralPos) < GameEngine.laneWidth >> 2) {
                    GameEngine.markActive(index);
                    GameEngine.counters[(cell >> 24 & 15) == 0 ? 13 : 10]++;
                }
            }
        }
        boolean zone = false;
        for (int col = 0; col < columns; col++) {
            zone |= (GameEngine.cellA[trackPos * columns + col] >> 28 & 15) == 10;
        }
        GameEngine.grabbed = zone;
        GameEngine.grabCount = zone ? GameEngine.grabCount + dt : 0;
    }

    // Bumps into the karts close by and draughts behind the one ahead. A bump from behind that
    // the player gives or takes counts for the race once a contact (touching: the last step's
    // was one) with registerHit and bonusB2, and vibrates.
    private void collide(int dt, boolean touching) {
        Kart[] karts = GameEngine.enemies;
        int width = speedLimitC;
        boolean drafting = false;
        for (int i = 0; i < karts.length; i++) {
            Kart other = karts[i];
            if (other == this || !other.racing) {
                continue;
            }
            int gap = other.distanceTo(this);
            int side = other.lateralPos - lateralPos;
            if (gap > 0 && gap < 3072 && Math.abs(side) < boostThreshold) {
                drafting = true;
            }
            if (gap > -200 && gap < 200 && Math.abs(side) < width) {
                collisionState = 2;
                // The kart behind loses its speed to the one ahead; both are pushed apart.
                if (gap > 0 && speed > other.speed) {
                    if ((driverType == 0 || other.driverType == 0) && !touching) {
                        GameEngine.registerHit();
                        GameEngine.bonusB2++;
                        GameEngine.queueSound(200, other.screenX, other.screenY, 0);
                    }
                    speed = other.speed - (other.speed >> 4);
                }
                int push = (width - Math.abs(side)) >> 1;
                lateralPos += side > 0 ? -push : push;
            }
        }
        if (drafting && speed > maxSpeed >> 1) {
            slipstream += dt;
            if (driverType == 0 && boostTimer <= 0) {
                boostMeter = Math.min(boostMax, boostMeter + boostMax * dt / 8000);
            }
        } else {
            slipstream = 0;
        }
    }

    // Leaves the road on a crest taken fast, and falls back under gravity. The player's jump is
    // measured in track units: textLineC while it flies, textLineA once it lands, added to the
    // race's raceProgress; tutorialHits counts the jumps landed.
    private void jump(int dt, int step) {
        int next = trackPos + 1 < GameEngine.trackLength ? trackPos + 1 : 0;
        int drop = GameEngine.distances[trackPos] - GameEngine.distances[next];
        if (jumpDir == 0 && drop > (4 << 12) && segmentOffset + step >= 1024 && speed > maxSpeed >> 1) {
            verticalVel = drop >> 1;
            jumpDir = 1;
        }
        if (jumpDir != 0) {
            airTimer += dt;
            height += verticalVel * dt / 1000;
            verticalVel -= (initialVelocity << 3) * dt / 1000;
            jumpDir = verticalVel > 0 ? 1 : -1;
            if (driverType == 0) {
                GameEngine.textLineC += step;
            }
            if (height <= 0) {
                resetJump();
                if (driverType == 0) {
                    GameEngine.textLineA = GameEngine.textLineC;
                    GameEngine.raceProgress += GameEngine.textLineC;
                    GameEngine.textLineC = 0;
                    GameEngine.tutorialHits++;
                }
            }
        }
    }

    /**
     * Places the kart between draw rows row and row + 1 (the start and the end of its segment)
     * and tells whether it is on the screen.
     */
    boolean projectToScreen(int row) {
        int w0 = GameEngine.edgeHeight[row];
        int w1 = GameEngine.edgeHeight[row + 1];
        if (w0 == 0 || w1 == 0) {
            return false;
        }
        int t = segmentOffset;
        int width = w0 + (w1 - w0) * t / 1024;
        int left = GameEngine.edgePointX[row] + (GameEngine.edgePointX[row + 1] - GameEngine.edgePointX[row]) * t / 1024;
        screenY = GameEngine.edgePointY[row] + (GameEngine.edgePointY[row + 1] - GameEngine.edgePointY[row]) * t / 1024;
        screenX = left + (width >> 1) + width * lateralPos / (GameEngine.laneWidth << 1);
        screenY -= GLLib.fixedToInt(height * width) >> 2;
        zoom = Math.max(minScale, Math.min(maxScale, width * maxScale / 800));
        onScreen = screenY > 0 && screenY < 480 + 100 && screenX > -200 && screenX < 1000;
        return onScreen;
    }

    // Draws the kart's body (frame 4) scaled to its distance, with the boost flame behind.
    void render() {
        // The body was prepared (the player's) or cut into zoom tiles (the others') in its paint.
        ZoomedSprite.setPaletteIndex(driverType == 0 ? GameEngine.frameIndex3 : paletteIndex);
        ZoomedSprite.drawSpriteAt(bodySprite, 4, zoom, screenX, screenY, 0);
        if (driverType == 0 && nitroBoost > 0 && trailEffect != null) {
            if (trailEffect.isFinished()) {
                trailEffect.setTrack(0, -1);
            }
            trailEffect.setCursor(screenX, screenY);
            trailEffect.advance(GameEngine.frameDelta);
            trailEffect.render();
        }
    }

    // The kart at standing index (0 = leader), or null past either end.
    static Kart byIndex(int index) {
        Kart[] karts = GameEngine.enemies;
        return index < 0 || index >= karts.length ? null : karts[index];
    }

    // Sort key of a kart's progress: laps, then segments, then the offset in the segment.
    static int depthKey(int lapCount, int pos, int offset, int unusedA, int unusedB, int unusedC) {
        return (lapCount * GameEngine.trackLength + pos) * 1024 + offset;
    }

    // Distance of a segment from the start line, in segments.
    static int computeTrackDistance(int pos) {
        return pos;
    }

    // Track units covered at the given speed in ms.
    static int scaleSpeed(int value, int ms) {
        return (int) ((long) value * ms / 10 >> 12);
    }

    // Puts the karts on a two-column grid behind the start line, in the order of enemies.
    static void placeRacersOnGrid() {
        Kart[] karts = GameEngine.enemies;
        int length = GameEngine.trackLength;
        for (int i = 0; i < karts.length; i++) {
            int back = 1 + i * 3 / 2;
            int column = i % 2 == 0 ? -1 : 1;
            karts[i].lane = column < 0 ? 1 : 2;
            karts[i].reset((length - back % length) % length, i % 2 == 0 ? 512 : 0, column * GameEngine.laneWidth / 3, 0, 0, i);
            karts[i].id = i;
        }
        raceStarted = false;
        raceFinished = false;
        respawnTimer = -1;
        lapTimer = 0;
        needsReset = false;
    }

    // True when the race is decided before the laps run out: every opponent was eliminated.
    static boolean isFinishReached() {
        Kart[] karts = GameEngine.enemies;
        if (karts.length < 2) {
            return false;
        }
        for (int i = 0; i < karts.length; i++) {
            if (karts[i].racing && karts[i] != GameEngine.player) {
                return false;
            }
        }
        return true;
    }

    // The zooms karts are drawn at, from the far rows to the near ones.
    static void loadFrameTable() {
        minScale = 1 << 10;
        maxScale = 1 << 12;
    }

    static void resetEffect() {
        if (trailEffect != null) {
            trailEffect.setTrack(-1, -1);
        }
        boostTimer = -1;
        boostPending = 0;
    }

    static void resetSparks() {
        Kart[] karts = GameEngine.enemies;
        for (int i = 0; i < karts.length; i++) {
            karts[i].collisionState = 0;
            karts[i].slipstream = 0;
        }
        skidTimer = 0;
        driftTimer = 0;
    }
}
