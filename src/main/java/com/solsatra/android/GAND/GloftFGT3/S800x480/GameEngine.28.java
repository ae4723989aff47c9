package com.solsatra.android.GAND.GloftFGT3.S800x480;

import com.port.core.util.ScreenScale;
import java.io.IOException;
import java.lang.reflect.Array;

public final class GameEngine extends GLLib implements GameCallback {
	private static boolean battleActive;
	private static int countdownTimer;
	private static int bonusScore;
	public static int totalScore;
	public static int bestCombo;
	private static int introTimer;
	private static int hintTimer;
	private static int[] depthKeys;
	private static int displayMode;
	private static int displayFlags;
	private static int hudOffsetX;
	private static int hudOffsetY;
	private static int hudIconX;
	private static int hudIconY;
	private static int hudRightX;
	private static int hudRightY;
	private static int hudTopX;
	private static int hudTopY;
	private static int hudLeftX;
	private static int hudLeftY;
	private static int touchX;
	private static int touchY;
	private static int gaugeFill;
	private static int comboLevel;
	private static short[] cornerData;
	private static int gaugeHeight;
	private static int gaugeWidth;
	private static int gaugeFillX;
	private static int gaugeFillY;
	private static int popupCount;
	private static int textFocus;
	private static int textCursor;
	static int textLineA;
	static int textLineB;
	static int textLineC;
	private static int textOffsetY;
	private static int textOffsetX;
	private static String textLabel;
	private static int popupTimer;
	private static boolean levelReady;
	public static boolean comboActive;
	static Frame[] sprites;
	static int bannerX;
	static int bannerY;
	static int scrollIndex;
	static int cameraX2;
	private static int cameraAngle;
	private static int cameraRow;
	private static int cameraOffsetY;
	private static int cameraOffsetX;
	static int frameStep;
	static int cameraPhase;
	static int cameraOffset;
	static int cellCount;
	static boolean[] spawnFlags;
	private static int[][] levelParams;
	private static int[][][] cellRefs;
	private static int[][] cellCounts;
	static int currentLevel;
	private static int[] frameRates;
	static int laneWidth;
	static int trackLength;
	private static int maxDist;
	static int[] stepDeltas;
	static int[] cellA;
	private static int optionX;
	private static int optionY;
	static boolean finishShown;
	private static boolean levelInitialized;
	static int projFrame;
	private static int[] objectRank;
	static int difficultyPercent;
	private static int aiState;
	private static int lastEvent;
	private static long lastEventTime;
	private static int hudFrame;
	private static int collectedA;
	private static int collectedB;
	private static int collectedC;
	private static int playerRank;
	private static int placeTimer;
	private static int placeChange;
	static Entity player;
	static Entity[] enemies;
	private static Entity[] actorSnapshot;
	static int actorRound;
	private static int introStep;
	private static int minimapAlpha;
	private static boolean showHints;
	private static boolean sortPending;
	private static int customFlags;
	private static int viewHeight;
	static boolean replayMode;
	private static int[] checkpointTimes;
	private static int checkpointIndex;
	private static boolean blinkOn;
	private static int blinkInterval;
	private static int targetTime;
	private static int[][] pathCells;
	private static short[][] animationFrames;
	private static int minimapX;
	private static int minimapStepX;
	private static int minimapY;
	private static int minimapAlphaStep;
	private static int hintIndex;
	private static String hintText;
	private static int pauseTimer;
	static boolean pauseRequested;
	static boolean exitRequested;
	private static int bannerTimer;
	private static int cameraStart;
	private static int iconFrame;
	private static byte[] cellVisited;
	private static boolean freeRide;
	private static int chainCount;
	private static int chainTimer;
	public static int chainScore;
	public static int chainBest;
	public static int chainBonus;
	private static int hitCounter;
	private static int hitTotal;
	private static int hitTimer;
	private static boolean chainActive;
	private static int chainStep;
	private static int chainDelay;
	private static int chainLevel;
	static boolean raceStarted;
	static int raceFrames;
	private static int autoTimer;
	private static int[] colorBonuses;
	private static int restartCount;
	private static boolean hasSave2;
	static int damageA;
	static int damageB;
	private static int missCount;
	static int kills;
	private static int deaths;
	static int elapsedMs2;
	private static int extraLeft;
	private static int extraRight;
	static int bonusA2;
	static int bonusB2;
	static int bonusC;
	static int page;
	private static int levelTimer;
	private static boolean introActive;
	private static int cooldown;
	private static int warmupTimer;
	private static int startBonus;
	private static int bonusCounter;
	private static boolean doubleSpeed;
	static int careerStage;
	private static int[][] careerTable;
	private static int rivalLevel;
	public static boolean raceFinished;
	private static boolean altPass;
	private static boolean altPhase;
	private static int focusIndex;
	private static short[][] effectTable;
	public static int raceScore;
	static int currentScene;
	private static boolean raceOver;
	private static int highlightIndex;
	static boolean iapEnabled;
	static boolean autoPlay;
	public static int cameraLock;
	private static boolean autoAdvance;
	private static int pendingItem;
	static int perfectCount;
	static int overtakeCount;
	static int hitCount;
	static int airCount;
	static int boostCount;
	static int crashCount;
	static int nearMissCount;
	static int driftCount;
	private static long[] eventTimes;
	private static int[] eventCounts;
	private static int tintMinA;
	private static int tintMinB;
	private static int tintMaxA;
	private static int tintMaxB;
	static boolean lightingOn;
	private static int bonusFlags;
	private static int bonusTotal;
	private static int bonusTarget;
	static int bonusStage;
	private static int damageTotal;
	private static int cellLayer;
	private static int queuedSound;
	private static int multiplier;
	static int difficulty;
	private static boolean hintShown;
	private static int hintStep;
	private static int hintId;
	private static boolean hintPending;
	private static int hintTarget;
	private static HUD chipPanel;
	private static int[] eventStates;
	private static boolean needsRefresh;
	private static int inputHold;
	private static int[] laneTimers;
	private static boolean hasEvent;
	private static int[] eventArgs;
	private static int eventSlot;
	private static boolean eventLocked;
	private static int eventDelay;
	private static boolean victoryShown;
	private static boolean defeatShown;
	private static StringBuffer replayLog;

	/**
	 * Runs its body only while levelInitialized is false and sets it at once, so repeat calls do
	 * nothing until something else clears the flag. It resets all per-race state, builds the
	 * lateral path table and picks AI profiles.
	 */
	private static void setupLevel() throws IOException {
		if (!levelInitialized) {
			levelInitialized = true;
			page = 0;
			cameraStart = 4;
			pauseRequested = false;
			exitRequested = false;
			Entity.targetRacer = -1;
			Entity.chasingRacer = -1;
			Entity.leaderIndex = -1;
			raceFinished = false;
			updateScale();
			tickRaceObjects();
			for (int i = 0; i < 16; i++) {
				releaseSlot(i);
			}
			iconFrame = 0;
			// The visited buffer is sized from cellA only on first use and is then reused and
			// zeroed, so cellA must not change length between races.
			if (cellVisited == null) {
				cellVisited = new byte[cellA.length];
			}
			for (int i = 0; i < cellVisited.length; i++) {
				cellVisited[i] = 0;
			}
			player.startGear = 4;
			hintShown = false;
			hintTimer = 0;
			hintStep = 0;
			hintIndex = 0;
			hintText = null;
			hintId = -1;
			showHints = true;
			hintPending = false;
			hintTarget = -1;
			raceStarted = false;
			if (difficulty != 0) {
				restartCount++;
			}
			raceOver = false;
			raceFrames = 0;
			popupTimer = 0;
			bonusStage = 0;
			popupCount = 0;
			chainCount = 0;
			chainTimer = 0;
			chainActive = false;
			chainStep = 0;
			bonusTotal = 0;
			bonusTarget = -1;
			bonusFlags = 0;
			chainLevel = 0;
			for (int i = 0; i < 4; i++) {
				eventStates[i] = 0;
			}
			chipPanel.reset();
			needsRefresh = false;
			inputHold = 0;
			hasEvent = false;
			eventSlot = 0;
			eventLocked = false;
			eventDelay = 0;
			for (int i = 0; i < eventArgs.length; i++) {
				eventArgs[i] = 0;
				laneTimers[i] = 0;
			}
			// The first call keeps the starting racer order. Later calls put it back, because
			// sortActorsByDepth reorders enemies in place during a race.
			if (actorSnapshot == null) {
				actorSnapshot = new Entity[enemies.length];
				for (int i = 0; i < enemies.length; i++) {
					actorSnapshot[i] = enemies[i];
				}
			} else {
				// restore the original racer order and reset each racer
				for (int i = 0; i < enemies.length; i++) {
					enemies[i] = actorSnapshot[i];
					enemies[i].reset(0, 0, 0, 0, 0, 0);
				}
			}
			Entity.boostTimer = -1;
			for (int i = 0; i < enemies.length; i++) {
				// This must follow the restore above, since it reads rankPosition. With 6 racers,
				// rank 0 gets 6 and rank 5 gets 1.
				enemies[i].catchUpBonus = enemies.length - enemies[i].rankPosition;
			}
			setupRaceState();
			if (spawnFlags != null) {
				for (int i = 0; i < spawnFlags.length; i++) {
					spawnFlags[i] = false;
				}
			}
			objectRank = new int[enemies.length];
			checkpointTimes = new int[cellCount];
			checkpointIndex = 0;
			blinkInterval = 0;
			blinkOn = true;
			int level = currentLevel;
			targetTime = computeTargetTime(levelParams[level][0] * 10);
			player.verticalVel = -GameConfig.initialVelocity;
			replayMode = false;
			nearMissCount = 0;
			driftCount = 0;
			airCount = 0;
			boostCount = 0;
			crashCount = 0;
			hitCount = 0;
			raceScore = 0;
			bonusScore = 0;
			totalScore = 0;
			perfectCount = 0;
			overtakeCount = 0;
			bestCombo = 0;
			if (autoPlay) {
				replayLog.setLength(0);
			}
			Entity.placeRacersOnGrid();
			levelTimer = 0;
			startBonus = 0;
			player.racing = true;
			player.nitroLatch = 0;
			player.speedStep = 1;
			playerRank = 0;
			placeTimer = 0;
			placeChange = 0;
			Entity.skidTimer = 0;
			Entity.driftTimer = 0;
			initLayout();
			cameraAngle = 0;
			frameStep = 0;
			cameraPhase = 0;
			altPass = false;
			altPhase = false;
			focusIndex = -1;
			introStep = 0;
			if (!isStateActive(2)) {
				setState(1);
			}
			cameraX2 = 0;
			cameraOffsetX = player.lateralPos;
			cameraOffsetY = 0;
			cameraRow = 0;
			scrollIndex = 0;
			collectedA = 0;
			collectedB = 0;
			collectedC = 0;
			optionX = 0;
			optionY = 0;
			updateParticles();
			Entity.resetEffect();
			Entity playerRef = player;
			Entity.resetSparks();
			cameraLock = -1;
			hudFrame = 0;
			moveOrigin(0, 0);
			projFrame = 0;
			Entity.flashTimer = 0;
			actorRound = 0;
			int levelIndex = currentLevel;
			if (cellRefs[levelIndex][cellLayer] != null) {
				for (int i = 0; i < cellCounts[levelIndex][cellLayer]; i++) {
					// Each cell reference takes 6 ints, and only the sixth int of each is cleared.
					cellRefs[levelIndex][cellLayer][i * 6 + 5] = 0;
				}
			}
			finishShown = false;
			int[] dims = {12, 5};
			effectTable = (short[][]) Array.newInstance(short.class, dims);
			int row = trackLength - 1;
			// There are two entries per row. Even entries sit on the left and odd entries on the
			// right, and the row steps back after each odd entry, so 12 entries cover the last 6
			// rows. With laneWidth 400 and width 250, the left x is -60 - 125 = -185 and the right
			// x is 60 - 125 = -65.
			for (int i = 0; i < 12; i++) {
				effectTable[i][0] = (short) row;
				effectTable[i][3] = 250;
				effectTable[i][4] = 100;
				effectTable[i][4] = 15;
				if ((i & 1) == 0) {
					effectTable[i][1] = (short) (-(laneWidth * 15 / 100) - (effectTable[i][3] >> 1));
					effectTable[i][2] = 0;
				} else {
					effectTable[i][1] = (short) (laneWidth * 15 / 100 - (effectTable[i][3] >> 1));
					// The subtraction binds before the shift: (1024 - 15) >> 1 = 504.
					effectTable[i][2] = (short) (1024 - effectTable[i][4] >> 1);
				}
				if ((i & 1) == 1) {
					row--;
				}
			}
			if (battleActive) {
				minimapX = 0;
				int nextIndex = 1 % trackLength;
				short startRow = animationFrames[0][1];
				short startPos = animationFrames[0][0];
				short nextRow = animationFrames[nextIndex][1];
				short nextPos = animationFrames[nextIndex][0];
				minimapStepX = clamp(nextRow - startRow, 0, 10) / wrapDiff(nextPos, startPos);
				minimapY = 0;
				int alphaIndex = 1 % trackLength;
				short alphaStart = animationFrames[0][0];
				short alphaEnd = animationFrames[alphaIndex][0];
				minimapAlphaStep = ScreenScale.scaleX(255) / wrapDiff(alphaEnd, alphaStart);
				minimapAlpha = 0;
				int count = animationFrames.length;
				// The 2*laneWidth span is split into 4 columns of laneSpacing. With laneWidth 400,
				// spacing is 200, the base is -300, and columns 0..3 sit at -300, -100, 100 and
				// 300.
				int laneSpacing = (laneWidth << 1) / 4;
				int maxWidth = laneWidth;
				int maxHeight = laneWidth;
				// build the lateral path position of every track cell from the corner list
				pathCells = new int[trackLength][];
				int cell = 0;
				int index = 0;
				// Each animationFrames entry holds [0] = the cell where a run ends and [1] = its
				// lane column. Runs in the same column fill cells with a flat x. A column change
				// fills the gap with a straight ramp. Integer.MAX_VALUE in slot 1 means no corner
				// color has been set yet.
				while (index < count) {
					int laneBase = -laneWidth + (laneSpacing >> 1);
					int x = animationFrames[index][1] * laneSpacing + laneBase;
					int prev = index;
					index++;
					for (; index < count && animationFrames[prev][1] == animationFrames[index][1]; prev = index, index++) {
						for (; cell <= animationFrames[index][0]; cell++) {
							pathCells[cell] = new int[2];
							pathCells[cell][0] = x;
							pathCells[cell][1] = Integer.MAX_VALUE;
						}
					}
					if (index < count) {
						// The x difference is shifted left 12 bits before dividing by the cell
						// gap, because the subtraction binds before the shift. GLLib.roundFixed
						// turns the result back into a per-cell step.
						int slope = GLLib.roundFixed((-laneWidth + (laneSpacing >> 1) + animationFrames[index][1] * laneSpacing - x << 12) / (animationFrames[index][0] - animationFrames[prev][0]));
						int cellX = x + slope;
						while (cell <= animationFrames[index][0]) {
							pathCells[cell] = new int[2];
							pathCells[cell][0] = cellX;
							pathCells[cell][1] = Integer.MAX_VALUE;
							cell++;
							cellX += slope;
						}
						continue;
					}
					// The last run ramps toward the first entry's column so the looped track joins
					// up. If the columns already match, the remaining cells stay flat.
					int slope;
					if (animationFrames[prev][1] != animationFrames[0][1]) {
						slope = GLLib.roundFixed((-laneWidth + (laneSpacing >> 1) + animationFrames[0][1] * laneSpacing - x << 12) / (animationFrames[0][0] - animationFrames[prev][0]));
						x += slope;
					} else {
						slope = 0;
					}
					while (cell < trackLength) {
						pathCells[cell] = new int[2];
						pathCells[cell][0] = x;
						pathCells[cell][1] = Integer.MAX_VALUE;
						cell++;
						x += slope;
					}
				}
				// For each stretch where stepDeltas is nonzero, this finds the last corner (5
				// shorts each) whose start is at or before i. It paints that corner's angle over
				// the lead-in cells behind i, wrapping below 0 to the track end, then over the
				// stretch itself.
				for (int i = 0; i < trackLength; i++) {
					if (stepDeltas[i] != 0) {
						int corner = 0;
						while (true) {
							if (corner >= cornerData.length / 5) {
								if (corner > 0) {
									corner--;
								}
								break;
							}
							if (cornerStart(corner) - trackLength * 0 <= i) {
								corner++;
								continue;
							}
							if (corner > 0) {
								corner--;
							}
							break;
						}
						int color = toAngleUnits(cornerData[corner * 5 + 3]);
						int next;
						for (int back = cornerData[corner * 5] + trackLength * 0 - cornerStart(corner); back > 0; back = next) {
							next = back - 1;
							int target = i - back;
							if (target < 0) {
								target += trackLength;
							}
							pathCells[target][1] = color;
						}
						do {
							if (stepDeltas[i] == 0) {
								break;
							}
							pathCells[i][1] = color;
							i++;
						} while (i < trackLength);
					}
				}
			}
			resetFlashes();
			int colorSet = player.colorSet;
			int bonus;
			// colorBonuses holds [colorSet, bonus] pairs and the first match wins. With iapEnabled
			// false, or with no match, the bonus is 0.
			findBonus: {
				if (iapEnabled) {
					for (int i = 0; i < colorBonuses.length; i += 2) {
						if (colorBonuses[i] == colorSet) {
							int[] bonuses = colorBonuses;
							i++;
							bonus = bonuses[i];
							break findBonus;
						}
					}
				}
				bonus = 0;
			}
			Entity.speedBonusPercent = bonus;
			aiState = 0;
			lastEvent = -1;
			lastEventTime = -1L;
			difficultyPercent = 50;
			if (hasSave2) {
				// The difficulty rises from 50 toward 100 as careerStage approaches
				// careerTable.length - 6. With a table length of 16 and stage 5, it is 50 +
				// 50*5/10 = 75, using integer division.
				difficultyPercent += (100 - difficultyPercent) * careerStage / (careerTable.length - 6);
			}
			// This is the weight in 4096-based fixed point, so 75% gives 3072.
			int weight = difficultyPercent * 4096 / 100;
			Entity.minSpeedA = scaleToRange(Entity.speedGateA, Entity.speedGateB, weight);
			Entity.minSpeedB = scaleToRange(Entity.speedGateC, Entity.speedGateD, weight);
			Entity.minSpeedC = scaleToRange(Entity.speedGateE, Entity.speedGateF, weight);
			setAllCarsState(1);
			// The minimum speeds are rescaled when IAP is off, when a speed bonus exists and the
			// player's maxBoost is below rivalLevel, or when there is no bonus and maxBoost is
			// above it.
			int adjust;
			if (!iapEnabled) {
				adjust = 1;
			} else {
				adjust = 0;
			}
			if (adjust == 0) {
				if (Entity.speedBonusPercent > 0 && player.maxBoost < rivalLevel) {
					adjust = 1;
				} else {
					adjust = 0;
				}
			}
			if (adjust == 0) {
				if (Entity.speedBonusPercent == 0 && player.maxBoost > rivalLevel) {
					adjust = 1;
				} else {
					adjust = 0;
				}
			}
			if (adjust != 0) {
				Entity.minSpeedA = scaleToTrack(Entity.minSpeedA);
				Entity.minSpeedB = scaleToTrack(Entity.minSpeedB);
				Entity.minSpeedC = scaleToTrack(Entity.minSpeedC);
			}
			updateCameraOffsets();
			drawScene(false);
			int flags = hasSave2 || freeRide ? customFlags : 1015839;
			displayMode = 0;
			displayFlags = flags;
			// displayMode was just set to 0, so this always adds bits 0x10000 and 0x20000.
			switch (displayMode) {
				case 0:
				case 1:
				case 4:
				case 9:
					displayFlags = (displayFlags |= 0x10000) | 0x20000;
					break;
				default:
					break;
			}
			if ((displayFlags & 0x8000) != 0) {
				gaugeWidth = sprites[9].getFrameWidth(16);
				gaugeHeight = sprites[9].getFrameHeight(16);
				// Both tint ranges are weighted in 4096 fixed point, the minimum by the inverse of
				// difficulty and the maximum by difficulty itself. At 50% both weights are 2048.
				// The results are percentages of the gauge width.
				int inverse = (100 - difficultyPercent) * 4096 / 100;
				int direct = difficultyPercent * 4096 / 100;
				int minTint = scaleToRange(tintMinA, tintMinB, inverse);
				int maxTint = scaleToRange(tintMaxA, tintMaxB, direct);
				gaugeFillX = minTint * gaugeWidth / 100;
				gaugeFillY = gaugeWidth * maxTint / 100;
				gaugeFill = 0;
			}
			if ((displayFlags & 0x80000) != 0) {
				textOffsetY = 0;
				textOffsetX = 0;
				textLabel = null;
				textFocus = -1;
				textCursor = 0;
				textLineA = 0;
				textLineB = 0;
				textLineC = 0;
			}
			setState2(4);
			bannerTimer = 0;
			hudOffsetX = getAnchorX(10, 3) - 20;
			hudOffsetY = getAnchorY(10, 3);
			getAnchorX(10, 4);
			getAnchorY(10, 4);
			hudRightX = getAnchorX(10, 5);
			hudRightY = getAnchorY(10, 5);
			hudIconX = getAnchorX(10, 14);
			hudIconY = getAnchorY(10, 14);
			hudLeftX = getAnchorX(10, 0);
			hudLeftY = getAnchorY(10, 0);
			hudTopX = getAnchorX(10, 1);
			hudTopY = getAnchorY(10, 1);
			getAnchorX(10, 2);
			getAnchorY(10, 2);
			touchX = getAnchorX(10, 30);
			touchY = getAnchorY(10, 30);
			pauseTimer = -1;
			// Ranks and array order are set here before the race starts, and the AI loop below
			// walks the sorted array.
			sortActorsByDepth();
			maxDist = cellCount * trackLength;
			sortPending = true;
			// pick an AI profile for each opponent from its weight table
			int racer = 0;
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i] != player) {
					int roll = GLLib.random(0, 100);
					int sum = 0;
					for (int profile = 0; profile < 10; profile++) {
						sum += Entity.aiWeights[racer * 10 + profile];
						if (roll < sum) {
							enemies[racer].aiProfile = profile;
							break;
						}
					}
					racer++;
				}
			}
			Entity.accumulatedSlide = 0;
			Entity.steerRate = 0;
			damageA = 0;
			damageA = 0;
			damageB = 0;
			missCount = 0;
			kills = 0;
			bonusA2 = 0;
			bonusB2 = 0;
			bonusC = 0;
			elapsedMs2 = 0;
			extraLeft = 0;
			extraRight = 0;
			deaths = 0;
			for (int i = 0; i < eventCounts.length; i++) {
				eventCounts[i] = 0;
			}
			for (int i = 0; i < eventTimes.length; i++) {
				eventTimes[i] = 0L;
			}
			setScreenMode(frameRates[18]);
			damageTotal = 0;
			multiplier = 1;
			comboLevel = 0;
			comboActive = false;
			chainCount = 0;
			chainTimer = 0;
			chainScore = 0;
			chainStep = 0;
			chainActive = false;
			chainBest = 0;
			chainBonus = 0;
			hitCounter = 0;
			hitTimer = 0;
			chainActive = false;
			chainDelay = 0;
			player.resetJump();
			Entity.blurMode = 0;
			victoryShown = false;
			defeatShown = false;
			Entity.boostMax = Entity.boostCapBase;
			// The order matters: doubling the cap comes first so the starting third and the
			// full-meter bonus use the doubled cap. Difficulty 0 then overrides the meter to one
			// below a third.
			if (doubleSpeed && difficulty != 0) {
				Entity.boostMax <<= 1;
			}
			if (difficulty != 0) {
				Entity.boostMeter = Entity.boostMax / 3;
			}
			// Each race with a remaining bonusCounter uses one up, starts with a full meter and
			// saves the new count.
			if (bonusCounter > 0 && difficulty != 0) {
				bonusCounter--;
				Entity.boostMeter = Entity.boostMax;
				saveState(false);
			}
			lightingOn = true;
			if (difficulty == 0) {
				lightingOn = false;
				Entity.boostMeter = Entity.boostMax / 3 - 1;
			}
			levelReady = true;
		}
	}

	/**
	 * Leaves only bit 0x20000 (131072) set in displayFlags and arms a 2500 intro timer.
	 */
	private static void resetStageFlags() {
		int previousFlags = displayFlags;
		displayFlags = 131072;
		replayMode = true;
		introTimer = 2500;
		Entity.boostTimer = 0;
	}

	/**
	 * The camera sits cameraOffset units behind the player inside 1024-unit segments. A negative
	 * offset borrows one segment and moves back a row, wrapping to the last row. The cameraOffset
	 * used here is the value from before this call, because it is set to 310 only at the end.
	 */
	private static void resetPlayerPosition() {
		cameraRow = player.trackPos;
		cameraOffsetY = player.segmentOffset - cameraOffset;
		if (cameraOffsetY < 0) {
			cameraOffsetY += 1024;
			if (--cameraRow < 0) {
				cameraRow += trackLength;
			}
		}
		cameraX2 = 0;
		cameraOffsetX = player.lateralPos;
		Entity.leanLevel = 0;
		viewHeight = 240;
		bannerX = 200;
		bannerY = 307;
		cameraOffset = 310;
	}

	/**
	 * hitTotal is not cleared by setupLevel, so trophy 8 counts hits across races, while
	 * hitCounter counts the current race only.
	 */
	static void registerHit() {
		hitCount++;
		hitCounter++;
		if (++hitTotal >= 100) {
			awardTrophy(8);
		}
		setStat(2140, hitCounter);
	}

	/**
	 * Walks forward from the player and switches only the first racer at distance -8192 or less
	 * that is not already in mode 3.
	 */
	private static void notifyNextRacer() {
		for (Entity other = Entity.byIndex(player.nextIndex()); other != null; other = Entity.byIndex(other.nextIndex())) {
			if (other.aiMode != 3 && other.distanceTo(player) <= -8192) {
				other.setAiMode(3);
				break;
			}
		}
	}

	/**
	 * This mirrors notifyNextRacer: it walks backward and switches only the first racer at
	 * distance 8192 or more into mode 2.
	 */
	private static void notifyPreviousRacer() {
		for (Entity other = Entity.byIndex(player.previousIndex()); other != null; other = Entity.byIndex(other.previousIndex())) {
			if (other.aiMode != 2 && other.distanceTo(player) >= 8192) {
				other.setAiMode(2);
				break;
			}
		}
	}

	// Sorts racers by track position, stores their new ranks and reorders the array to match.
	static void sortActorsByDepth() {
		int index = 0;
		for (int i = 0; i < enemies.length; i++) {
			depthKeys[i] = Entity.depthKey(enemies[i].laneOffset, enemies[i].trackPos, enemies[i].segmentOffset, 0, 0, 0);
		}
		int[] keys = depthKeys;
		GLLib.sortStride = 1;
		GLLib.sortOffset = 0;
		GLLib.sortValues = keys;
		int count = keys.length / GLLib.sortStride;
		// The shared index buffer is reused only when its length matches the racer count.
		if (GLLib.sortIndices != null && GLLib.sortIndices.length != count) {
			GLLib.sortIndices = null;
		}
		if (GLLib.sortIndices == null) {
			GLLib.sortIndices = new int[count];
		}
		for (int i = 0; i < count; i++) {
			GLLib.sortIndices[i] = i;
		}
		GLLib.quickSort(0, count - 1);
		int[] order = GLLib.sortIndices;
		int sorted = order.length - 1;
		int position = 0;
		// The sorted order is read from its last entry, which gets rank 0.
		for (; sorted >= 0; sorted--) {
			int racer = order[sorted];
			enemies[racer].previousRank = enemies[racer].rankPosition;
			enemies[racer].rankPosition = position;
			position++;
		}
		// This is a selection pass that leaves enemies[k].rankPosition == k for every k. It relies
		// on the ranks above forming a permutation of 0..length-1.
		for (; index < enemies.length; index++) {
			if (enemies[index].rankPosition != index) {
				for (int j = index; j < enemies.length; j++) {
					if (enemies[j].rankPosition == index) {
						Entity swap = enemies[index];
						enemies[index] = enemies[j];
						enemies[j] = swap;
						break;
					}
				}
			}
		}
	}

	public static void idleHook() {}

	private static int currentRank() {
		// objectRank is indexed by the player's finishOrder, not by array position.
		return objectRank[player.finishOrder];
	}

	private static void updatePhase() {
		int step = introStep;
		switch (introStep) {
			case 0:
				playerRank = 0;
				cooldown = ScreenScale.scaleY(500);
				setIntroStep(1);
				if (!isStateActive(2)) {
					setState(1);
				}
				break;
			case 1:
				// Step 2 is skipped, and the countdown runs over steps 3 to 5.
				if (isStateActive(2)) {
					setIntroStep(3);
					playSound(2, 13, false);
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				if ((countdownTimer -= GLLib.frameTime) <= 0) {
					countdownTimer = 0;
					setIntroStep(introStep + 1);
					// Reaching step 6 plays the start sound and effect instead of the tick sound.
					if (introStep == 6) {
						playSound(1, 14, false);
						playEffect(2, 24);
						if (tryStore(0)) {
							store(0);
						}
						break;
					}
					playSound(2, 13, false);
				}
				break;
			case 6:
				if (currentScene != 35) {
					setScene(35, true);
				}
				countdownTimer -= GLLib.frameTime;
				cooldown = -1;
				if (countdownTimer <= 0) {
					countdownTimer = 0;
					cooldown = -1;
					if (difficulty != 0) {
						if (tryStore(0)) {
							store(0);
						}
						queuedSound = -1;
						highlightIndex = -1;
						autoTimer = 5000;
					}
					warmupTimer = -1;
					setIntroStep(introStep + 1);
				}
				break;
			case 7:
				if (warmupTimer >= 0) {
					warmupTimer -= GLLib.frameTime;
					break;
				}
				if (autoAdvance && difficulty != 0) {
					pendingItem = -1;
					nextShuffled();
				} else {
					resetEvent();
				}
				if (difficulty != 0 && !replayMode) {
					playSound(0, queuedSound, false);
					highlightIndex = queuedSound;
				}
				introActive = false;
				setIntroStep(introStep + 1);
				break;
			default:
				break;
		}
		updateScreen(GLLib.frameTime);
	}

	private static void drawPhaseBanner() {
		if (cooldown >= 0) {
			drawScene(false);
		}
		if (introStep >= 3 && introStep <= 6) {
			// Opacity grows with the time left: 800 gives 100, 400 gives 75 and 0 gives 50.
			int alpha = countdownTimer * 50 / 800 + 50;
			sprites[7].prepareFrame(1);
			// Steps 3..6 map to frames 12..15. Frame 15 is drawn as two copies inside a clipped
			// band centred on y = 160.
			int frame = introStep - 3 + 12;
			if (frame == 15) {
				int gap;
				if (countdownTimer > 1200) {
					gap = (countdownTimer - 1200) * 30 / 0;
					alpha = 100;
				} else {
					gap = 0;
				}
				int halfHeight = sprites[7].getFrameHeight(1) * alpha / 200;
				GLLib.setClip(0, 160 - halfHeight, 800, halfHeight << 1);
				sprites[7].paintFrame(GLLib.graphics, 1, 400, 160, 0);
				GLLib.setClip(0, 0, 800, 480);
				sprites[183].paintFrame(GLLib.graphics, frame, 400 - gap, 160, 0, alpha);
				sprites[183].paintFrame(GLLib.graphics, frame, gap + 400, 160, 0, alpha);
			} else {
				sprites[7].paintFrame(GLLib.graphics, 1, 400, 160, 0);
				if (countdownTimer > 800) {
					alpha = 115;
				}
				// The alpha is kept at 1 or more.
				int shownAlpha = alpha <= 0 ? 1 : alpha;
				sprites[183].paintFrame(GLLib.graphics, frame, 400, 160, 0, shownAlpha);
			}
		}
		paintRace();
		paintHud();
		drawCursor();
	}
}
