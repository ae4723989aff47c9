package com.solsatra.android.GAND.GloftFGT3.S800x480;

import a.a.b.r;

public final class GameEngine extends GLLib implements LayoutTables {
	private static StringBuffer textBuffer;
	private static short[][] frameTable;
	private static int cameraX;
	private static int scrollOffset2;
	private static int cameraTargetY;
	private static int cameraY;
	private static int cameraDirY;
	private static short[] cornerData;
	private static short[] itemTypes;
	private static short[] itemStates;
	private static byte[] itemFlagA;
	private static byte[] itemFlagB;
	private static byte[] itemFlagC;
	private static int[] itemOffsets;
	private static int[] itemPhases;
	private static short[] itemKinds;
	private static short[] itemSubKinds;
	private static int[] itemXs;
	private static int[] itemSlots;
	private static int[] itemFrames;
	private static boolean levelReady;
	private static int[] particleX;
	private static int[] particleY;
	private static int[] particleAccelY;
	private static int[] particleAccelX;
	private static int[] particleLife;
	private static int[] frameTable2;
	static SpriteSet[] sprites;
	private static int[] actorCounts;
	private static boolean touchActive;
	private static Particle[] effects;
	static boolean[] spawnFlags;
	private static int[] bounds;
	static int[] codes;
	static int[] bounds2;
	static int[] entityState;
	static int[] roadIds;
	private static int[] levelIds;
	private static String levelLabel;
	private static int[] frameRates;
	private static int[][] mapTileRows;
	private static r[] mapImages;
	private static r[][] frameImages;
	private static short[] frameWidths;
	static int[] stepDeltas;
	static boolean[] mapVisibleFlags;
	static int[] distances;
	static byte[] tileFlags;
	private static int[] eventList;
	static int[] mapSpriteIds;
	private static int[][] edgeColors;
	private static byte[] anchorBytes;
	private static int[] objData;
	private static int[] objectIndexA;
	private static int[] objectIndexB;
	private static byte[] objectTypes;
	private static short[] objectPositions;
	static int[] cellA;
	static int[] cellB;
	static int[] cellC;
	private static short[] cellDraw;
	private static byte[] cellKind;
	private static byte[] cellExtra;
	static int[] trackSpeed;
	static byte[] cellPairs;
	private static int activeScreen;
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
	private static int[] commandCounts;
	private static short[][][] commands;
	static short[][] objectFrameTable;
	private static short[][][] objectFrameGroups;
	private static boolean[] flags;
	private static int[] anchorIds;
	private static boolean[] dirtyFlags;
	static SpriteSet currentMap;
	private static int pendingSoundId;
	private static int hitCounter;
	private static int pendingSoundX;
	private static int pendingSoundY;
	private static int hudIconF;
	private static int[] bonusCounts;
	private static int[][] hudRows;
	private static int[][] hudCols;
	static Kart player;
	static Kart[] enemies;
	private static Kart[] actorSnapshot;
	private static int bodySprite;
	static int hudIconB2;
	private static int hudIconC;
	private static int healthSprite;
	private static byte[] paletteBytes;
	private static int pendingSoundFlag;
	private static int pendingSoundDist;
	private static int scrollX;
	private static int camY;
	private static short[][] animationFrames;
	private static int frameCounter3;
	private static int frameSubCounter;
	private static short[][] activeEffects;
	private static byte[] active;
	private static int levelIndex;
	private static int levelSubIndex;
	private static int levelId;
	private static byte[][] digitFrames;
	private static byte[] assetBytes;
	private static int scriptPos;
	private static short[] activeIds;
	private static int[] assetInts0;
	private static int[] assetInts1;
	private static int[] assetInts2;
	private static byte[] assetBytes2;
	private static short[] animX;
	private static short[] animY;
	private static short[] animZ;
	private static short[] animScaleX;
	private static short[] animScaleY;
	private static short[] animAlpha;
	private static short[] animFrame2;
	private static short[] animSpeed;
	private static int[] animFlags;
	private static boolean fadingOut;
	private static int[] inputKeys;
	private static int languageIndex;
	private static ScreenController inputHandler;
	private static int[] levelData;
	private static int[] slotStates;
	static int prevScreen;
	private static int bonusTotal;
	private static int volumeLevel;
	private static boolean menuItemPressed;
	private static boolean menuItemPending;
	static int pageIndex2;
	static int itemIndex;
	private static SoundPlayer hud2;
	static r frameImage;
	private static short[][] effectTable;
	static int screenId;
	static boolean isPaused;
	static int activeSlot;
	private static int[][] menuItemRects;
	private static int pageIndex3;
	private static String[] hintLines;
	private static int angleBase;
	public static r[] menuSprites;
	public static boolean dragging;
	private static int lastHover;
	private static int pointerY;
	private static int dragDeltaX;
	private static int dragDeltaY;
	private static boolean hasPendingTouch;
	private static boolean hardFlag;
	static int difficulty;
	private static int eventRoll;
	public static short[][][] layoutTable;

	private static void drawLocalizedText(final int textId, final int x, final int y) {
		String item = getString(textId);
		// Text 727 gets the label built into textBuffer, wrapped in the \3 and \0 markers, in
		// place of each hint token.
		if (textId == 727) {
			buildLabel(getAnimationFrameCount(itemIndex), pageIndex3, " ");
			item = replaceAny(item, hintLines, new StringBuffer("\\3").append(
					(Object) textBuffer).append("\\0").toString());
		}
		selectOption(item, x, y);
	}

	private static void drawMenuEntries(final int entryIndex, final int i, final int k, int ignored) {
		// levelData has 14 ints per entry, and field 2 is the one passed to the state checks.
		final int entry = levelData[entryIndex * 14 + 2];
		// Two passes: pass 0 draws the entry's type sprite and pass 1 its level sprite. A negative
		// id skips the pass.
		for (int j = 0; j < 2; j++) {
			int entry3;
			if (j == 0) {
				entry3 = getEntryType(entryIndex);
			} else {
				entry3 = getEntryLevel(entryIndex);
			}
			if (entry3 >= 0) {
				int value;
				if (isDone(entry) && isFlagSetB(entry) || isFlagSetC(entry)) {
					value = slotStates[entryIndex];
					if (j == 0) {
						value = adjustOption(entry, value);
					}
				} else {
					// Entries that do not meet the condition show the last frame of the sprite.
					value = sprites[entry3].frameCount - 1;
				}
				setSpriteFrame(entry3, value);
				drawActor(entry3, 0, i, k, 1);
			}
		}
		if (!isDone(entry)) {
			drawActor(38, 1, i + 42, k + 15, 0);
		}
	}

	// Strings starting with "%mph" are replaced by the next string or shown without the prefix.
	private static void showLocalizedMessage(final int id, final boolean ignored) {
		String str = getString(id);
		// The length must exceed 4, so a bare "%mph" string is left as is.
		if (str.length() > 4 && str.charAt(0) == '%' && str.charAt(1) == 'm' && str.charAt(2) == 'p' && str.charAt(3) == 'h') {
			if (hardFlag) {
				str = getString(id + 1);
			} else {
				GameEngine.textBuffer.delete(0, GameEngine.textBuffer.length());
				GameEngine.textBuffer.append(str);
				GameEngine.textBuffer.delete(0, 4);
				str = GameEngine.textBuffer.toString();
			}
		}
		showMessage(str, false);
	}

	private static void resetGameState(final boolean resetType) {
		GameEngine.codes = null;
		GameEngine.bounds2 = null;
		GameEngine.entityState = null;
		GameEngine.frameZ = null;
		GameEngine.pathDeltaY = null;
		GameEngine.trackSpeed = null;
		GameEngine.pathSpeedX = null;
		GameEngine.pathSpeedY = null;
		GameEngine.mapGridC = null;
		GameEngine.clipBottom = null;
		GameEngine.clipLeft = null;
		GameEngine.clipRight = null;
		GameEngine.counts = null;
		GameEngine.mapVisibleFlags = null;
		GameEngine.spawnFlags = null;
		GameEngine.flags = null;
		GameEngine.cellB = null;
		GameEngine.cellC = null;
		GameEngine.cellDraw = null;
		if (GameEngine.lists != null) {
			int i = 0;
			while (i < GameEngine.lists.length) {
				GameEngine.lists[i] = null;
				++i;
			}
			GameEngine.lists = null;
		}
		GameEngine.roadIds = null;
		GameEngine.levelIds = null;
		GameEngine.edgePointX = null;
		GameEngine.edgePointY = null;
		GameEngine.edgeHeight = null;
		GameEngine.absDepth = null;
		GameEngine.leftEdgeX = null;
		GameEngine.normalOffset = null;
		GameEngine.mapSpriteIds = null;
		GameEngine.bounds = null;
		GameEngine.itemTypes = null;
		GameEngine.itemStates = null;
		GameEngine.itemFlagA = null;
		GameEngine.itemFlagB = null;
		GameEngine.itemFlagC = null;
		GameEngine.itemOffsets = null;
		GameEngine.itemPhases = null;
		GameEngine.itemKinds = null;
		GameEngine.itemSubKinds = null;
		GameEngine.itemXs = null;
		GameEngine.itemSlots = null;
		GameEngine.itemFrames = null;
		GameEngine.frameTable2 = null;
		GameEngine.bonusCounts = null;
		if (GameEngine.hudRows != null) {
			int j = 0;
			while (j < GameEngine.hudRows.length) {
				GameEngine.hudRows[j] = null;
				++j;
			}
			GameEngine.hudRows = null;
		}
		if (GameEngine.hudCols != null) {
			int k = 0;
			while (k < GameEngine.hudCols.length) {
				GameEngine.hudCols[k] = null;
				++k;
			}
			GameEngine.hudCols = null;
		}
		GameEngine.currentMap = null;
		// levelLabel survives a reset unless resetType is true.
		if (resetType) {
			GameEngine.levelLabel = null;
		}
		GameEngine.cornerData = null;
		// Rows are cleared but the outer array is kept, unlike the other tables.
		if (GameEngine.mapTileRows != null) {
			int row = 0;
			while (row < GameEngine.mapTileRows.length) {
				GameEngine.mapTileRows[row] = null;
				++row;
			}
		}
		if (GameEngine.mapImages != null) {
			int image = 0;
			while (image < GameEngine.mapImages.length) {
				GameEngine.mapImages[image] = null;
				++image;
			}
			GameEngine.mapImages = null;
		}
		if (GameEngine.frameImages != null) {
			int frame = 0;
			while (frame < GameEngine.frameImages.length) {
				GameEngine.frameImages[frame] = null;
				++frame;
			}
			GameEngine.frameImages = null;
		}
		GameEngine.frameWidths = null;
		GameEngine.frameRates = null;
		GameEngine.commandCounts = null;
		if (GameEngine.commands != null) {
			int group = 0;
			while (group < GameEngine.commands.length) {
				if (GameEngine.commands[group] != null) {
					int command = 0;
					while (command < GameEngine.commands[group].length) {
						GameEngine.commands[group][command] = null;
						++command;
					}
					GameEngine.commands[group] = null;
				}
				++group;
			}
			GameEngine.commands = null;
		}
		if (GameEngine.objectFrameTable != null) {
			int entry = 0;
			while (entry < GameEngine.objectFrameTable.length) {
				GameEngine.objectFrameTable[entry] = null;
				++entry;
			}
			GameEngine.objectFrameTable = null;
		}
		if (GameEngine.objectFrameGroups != null) {
			int entry = 0;
			while (entry < GameEngine.objectFrameGroups.length) {
				GameEngine.objectFrameGroups[entry] = null;
				++entry;
			}
			GameEngine.objectFrameGroups = null;
		}
		GameEngine.activeEffects = null;
		GameEngine.active = null;
		GameEngine.anchorIds = null;
		GameEngine.anchorBytes = null;
		if (GameEngine.edgeColors != null) {
			int edge = 0;
			while (edge < GameEngine.edgeColors.length) {
				GameEngine.edgeColors[edge] = null;
				++edge;
			}
			GameEngine.edgeColors = null;
		}
		GameEngine.objData = null;
		GameEngine.objectTypes = null;
		GameEngine.objectPositions = null;
		GameEngine.stepDeltas = null;
		GameEngine.distances = null;
		GameEngine.tileFlags = null;
		GameEngine.eventList = null;
		GameEngine.objectIndexA = null;
		GameEngine.objectIndexB = null;
		GameEngine.cellPairs = null;
		GameEngine.cellA = null;
		GameEngine.cellKind = null;
		GameEngine.cellExtra = null;
		GameEngine.effectTable = null;
		if (GameEngine.animationFrames != null) {
			int frame = 0;
			while (frame < GameEngine.animationFrames.length) {
				GameEngine.animationFrames[frame] = null;
				++frame;
			}
			GameEngine.animationFrames = null;
		}
		if (GameEngine.frameTable != null) {
			int frame = 0;
			while (frame < GameEngine.frameTable.length) {
				GameEngine.frameTable[frame] = null;
				++frame;
			}
			GameEngine.frameTable = null;
		}
		GameEngine.hud2 = null;
		// dirtyFlags holds two flags for each of the 118 sprites. The first marks it as loaded.
		// The second picks between a whole-sprite release and removing each of actorCounts[sprite]
		// frames one by one.
		if (GameEngine.dirtyFlags != null) {
			int sprite = 0;
			while (sprite < 118) {
				if (GameEngine.dirtyFlags[2 * sprite]) {
					GameEngine.dirtyFlags[sprite * 2] = false;
					if (GameEngine.dirtyFlags[2 * sprite + 1]) {
						GameEngine.dirtyFlags[2 * sprite + 1] = false;
						ZoomedSprite.releaseSprite(sprite, 0, true);
					} else {
						GameEngine.dirtyFlags[2 * sprite + 1] = false;
						for (int frameTotal = GameEngine.actorCounts[sprite], frame = 0; frame < frameTotal; ++frame) {
							ZoomedSprite.removeFrame(sprite, frame, true);
						}
					}
				}
				++sprite;
			}
		}
		// This must run before player is set to null further down, because it is guarded by player
		// being non-null.
		if (GameEngine.player != null) {
			for (int frame = 0; frame < 9; ++frame) {
				ZoomedSprite.releaseFrame(GameEngine.bodySprite, frame);
			}
			// hudIconB2 selects a block of 31 frames. This releases frames +9..+21, the next loop
			// +22..+30, and sprite 210 uses +49..+66.
			for (int frame = 0; frame < 13; ++frame) {
				ZoomedSprite.releaseFrame(GameEngine.bodySprite,
						GameEngine.hudIconB2 * 31 + 9 + frame);
			}
			for (int frame = 0; frame < 9; ++frame) {
				ZoomedSprite.releaseFrame(GameEngine.bodySprite,
						GameEngine.hudIconB2 * 31 + 22 + frame);
			}
			for (int frame = 0; frame < 18; ++frame) {
				ZoomedSprite.releaseFrame(210, GameEngine.hudIconB2 * 31 + 49 + frame);
			}
		}
		if (GameEngine.enemies != null) {
			// Stops one short of the array length, so the last slot never has frames 4 and 1
			// released here. Sprite 212 frame 4 is released once, after the loop.
			for (int enemy = 0; enemy < -1 + GameEngine.enemies.length; ++enemy) {
				if (GameEngine.enemies[enemy] != null) {
					final int spriteIdA = GameEngine.enemies[enemy].spriteIdA;
					ZoomedSprite.releaseFrame(spriteIdA, 4);
					ZoomedSprite.releaseFrame(spriteIdA, 1);
				}
			}
			ZoomedSprite.releaseFrame(212, 4);
		}
		ZoomedSprite.releaseFrame(213, 0);
		ZoomedSprite.releaseFrame(213, 1);
		ZoomedSprite.releaseFrame(213, 2);
		ZoomedSprite.releaseFrame(GameEngine.hudIconF, 0);
		for (int sprite = 0; sprite < 355; ++sprite) {
			ZoomedSprite.clearFrames(sprite);
		}
		Kart.trailEffect = null;
		Kart.shadowSprites = null;
		Kart.flagSprites = null;
		if (GameEngine.player != null) {
			int raceIndex = GameEngine.player.raceIndex;
		}
		GameEngine.player = null;
		if (GameEngine.actorSnapshot != null) {
			for (int actor = 0; actor < GameEngine.actorSnapshot.length; ++actor) {
				GameEngine.actorSnapshot[actor] = null;
			}
			GameEngine.actorSnapshot = null;
		}
		if (GameEngine.enemies != null) {
			for (int enemy = 0; enemy < GameEngine.enemies.length; ++enemy) {
				GameEngine.enemies[enemy] = null;
			}
			GameEngine.enemies = null;
		}
		Kart.powerupSprites = null;
		Kart.wheelSprites = null;
		Kart.sprites = null;
		Kart.altSprites = null;
		Kart.dustSprites = null;
		Kart.tinyFont = null;
		Kart.smallFont = null;
		clearSprite(212);
		clearSprite(233);
		clearSprite(223);
		clearSprite(226);
		clearSprite(215);
		clearSprite(219);
		clearSprite(228);
		// menuSprites has no null check here, so it must already be allocated.
		for (int sprite = 0; sprite < GameEngine.menuSprites.length; ++sprite) {
			GameEngine.menuSprites[sprite] = null;
		}
		clearSprite(GameEngine.bodySprite);
		clearSprite(GameEngine.hudIconB2);
		clearSprite(GameEngine.hudIconC);
		clearSprite(GameEngine.healthSprite);
		clearSprite(234);
		clearSprite(235);
		clearSprite(229);
		clearSprite(25);
		clearSprite(183);
		clearSprite(230);
		clearSprite(231);
		clearSprite(220);
		clearSprite(221);
		clearSprite(222);
		clearSprite(232);
		clearSprite(227);
		clearSprite(210);
		clearSprite(224);
		clearSprite(225);
		clearSprite(44);
		clearSprite(GameEngine.activeScreen);
		clearSprite(14);
		ZoomedSprite.clearCache();
		SoundPlayer.queueSet(0, 0, 0);
		GameEngine.paletteBytes = null;
		GameEngine.particleX = null;
		GameEngine.particleY = null;
		GameEngine.particleAccelX = null;
		GameEngine.particleAccelY = null;
		GameEngine.particleLife = null;
		GameEngine.frameImage = null;
	}

	private static int scaleByRatio(int value, int total, int percent) {
		// This is value / total * percent in 12-bit fixed point. For example, (3, 4, 100) gives
		// 12288 / 4 = 3072, then * 100 >> 12 = 75. total must be non-zero, and value << 12
		// overflows once value reaches 2^19.
		return (value << 12) / total * percent >> 12;
	}

	private static int updateVolume(final boolean anim) {
		// levelReady triggers a single reload of volumeLevel, and the flag is then cleared.
		if (levelReady) {
			GameEngine.volumeLevel = getIntFlag(difficulty, false);
			levelReady = false;
		}
		int level;
		if (!anim) {
			// Maps 0 to 0, 1 to 0, 2 to 1, and 3 or more to 2.
			if (GameEngine.volumeLevel > 2) {
				level = 2;
			} else {
				level = GameEngine.volumeLevel - 1;
				if (level < 0) {
					level = 0;
				}
			}
		} else {
			level = GameEngine.volumeLevel;
			// In anim mode a level above 2 is returned without drawing.
			if (level > 2) {
				return level;
			}
		}
		drawEntity(43, 12 - level, 0L, 212, 65, 0);
		return level;
	}

	private static void drawClipped(final int x, final int y, final int w, final int h) {
		GLLib.setViewport(0 - GameEngine.scrollX, 0 - GameEngine.camY, w, h);
	}

	// Blends two RGB colours by alpha (0..256); the result is always opaque.
	private static int blendColor(final int colorA, int colorB, final int alpha) {
		// Only the blended branch forces alpha to 0xFF. At alpha 0 or below, colorB comes back
		// unchanged, and at 256 or above, colorA comes back unchanged with its own alpha byte.
		if (alpha > 0) {
			if (alpha >= 256) {
				colorB = colorA;
			} else {
				int blended = -16777216;
				for (int mask = 16711680; mask > 0; mask >>= 8) {
					// The red product can pass the int range (0xFF0000 * 255), but the true sum
					// stays below 2^32 and the mask after the shift keeps only the channel's bits,
					// so the wrap does no harm. For example, alpha 128 with red 0xFF0000 over
					// black gives 0x7F0000.
					blended |= ((colorA & mask) * alpha + (colorB & mask) * (256 - alpha) >> 8 & mask);
				}
				colorB = blended;
			}
		}
		return colorB;
	}

	// Intersects the rectangle with the current clip and makes the result the new clip.
	static void drawClippedRect(int x, int y, int w, int h) {
		final int clipX = getClipX();
		final int clipMaxX = clipX + getClipWidth();
		final int clipY = getClipY();
		final int clipMaxY = clipY + getClipHeight();
		// Nothing changes when the rectangle is empty or misses the current clip. A rectangle that
		// only touches the left or top edge trims to zero size.
		if (w > 0 && h > 0 && x < clipMaxX && x + w >= clipX && y < clipMaxY && y + h >= clipY) {
			// Trims to the clip. With clip x 0..480, x = -10 and w = 50 become x = 0 and w = 40.
			if (x < clipX) {
				w += (x - clipX);
				x = clipX;
			}
			if (x + w >= clipMaxX) {
				w -= x + w - clipMaxX;
			}
			if (y < clipY) {
				h += (y - clipY);
				y = clipY;
			}
			if (y + h >= clipMaxY) {
				h -= y + h - clipMaxY;
			}
			setClip(x, y, w, h);
		}
	}

	private static void setFlagAndRefresh(final boolean enabled) {
		setVolumeState(enabled ? 1 : 0);
	}

	static int getObjectField(final int type, final int index, final int field) {
		final int indexA;
		if (type == 2) {
			indexA = GameEngine.objectIndexA[index];
		} else {
			indexA = GameEngine.objectIndexB[index];
		}
		// objData has 14 ints per object. Type 2 resolves through objectIndexA, and every other
		// type through objectIndexB.
		return GameEngine.objData[indexA * 14 + field];
	}

	static void queueSound(final int soundId, final int x, final int y, final int distance) {
		// A new sound replaces the pending one only when hitCounter has run out or it is at least
		// as far as the pending one. hitCounter is then reloaded with the sound id.
		if (GameEngine.hitCounter <= 0 || GameEngine.pendingSoundDist <= distance) {
			GameEngine.pendingSoundId = soundId;
			GameEngine.pendingSoundX = x;
			GameEngine.pendingSoundY = y;
			GameEngine.pendingSoundDist = distance;
			GameEngine.pendingSoundFlag = 1;
			GameEngine.hitCounter = soundId;
		}
		// This plays the pending sound even when the new request was rejected above.
		if (GameEngine.hasPendingTouch) {
			GLLib.playSound(GameEngine.pendingSoundId);
		}
	}

	static int scaleToRange(final int from, final int to, final int ratio) {
		// The ratio is clamped to 0..4096 first, so out-of-range ratios act like the nearest end.
		return GLLib.fixedMul(clampValue(ratio, 0, 4096), to - from) + from;
	}

	private static boolean isPointInside(final int x, final int y, final int width, final int height) {
		return x <= GameEngine.lastHover && GameEngine.lastHover <= x + width
				&& y <= GameEngine.pointerY && GameEngine.pointerY <= y
				+ height;
	}

	private static int adjustToStep(final int from, int to, final int ratio) {
		final int delta = to - from;
		// If the fixed-point step rounds to 0, `to` is returned as is. A tiny ratio therefore
		// snaps straight to the target instead of never arriving.
		if (delta != 0) {
			final int step = GLLib.fixedMul(clampValue(ratio, 0, 4096), delta);
			if (step != 0) {
				to = from + step;
			}
		}
		return to;
	}

	private static void resetCameraState(final int cameraX2, final int cameraY2, final int unusedX, final int unusedY) {
		GameEngine.cameraX = cameraX2;
		GameEngine.cameraY = cameraY2;
		GameEngine.frameSubCounter = 0;
		GameEngine.frameCounter3 = 33;
		GameEngine.cameraTargetY = cameraY2;
		GameEngine.scrollOffset2 = 0;
		GameEngine.cameraDirY = 0;
	}

	static int clampValue(final int value, final int min, final int max) {
		return Math.min(Math.max(value, min), max);
	}

	private static int clampValue2(int value, final int fromBits, final int toBits) {
		// Shifts between two fixed-point precisions. For example, 3 from 8 to 12 bits gives 48.
		// Going down uses an arithmetic shift, so negative values round toward minus infinity.
		if (toBits > fromBits) {
			value <<= toBits - fromBits;
		} else if (toBits < fromBits) {
			value >>= fromBits - toBits;
		}
		return value;
	}

	private static int countThreadsMatching(final int groupId, final int ownerId, final int kind) {
		int count = 0;
		// Assumes effects holds at least 1000 entries, none of them null.
		for (int i = 0; i < 1000; ++i) {
			if (effects[i].isAlive() && effects[i].groupId == groupId && effects[i].ownerId == ownerId
					&& effects[i].kind == kind) {
				++count;
			}
		}
		return count;
	}

	private static void setThreadTargets(final int ownerId, final int targetX, final int targetY) {
		for (int i = 0; i < 1000; ++i) {
			if (effects[i].isAlive() && effects[i].ownerId == ownerId) {
				effects[i].targetX = targetX;
				effects[i].targetY = targetY;
			}
		}
	}

	private static int computeAngleOffset(final int value, final int scale, final int offset) {
		return GLLib.normalizeAngle(
				GLLib.fixedDiv(GLLib.fixedMul(value << 12, GameEngine.angleBase), scale) + offset);
	}

	private static void setSpriteAlpha(final int layout, final int entry, final int value) {
		// Slot 2 of a layout entry is what loadLevel copies into animX.
		GameEngine.layoutTable[layout][entry][2] = (short) value;
	}

	// Reads the animation script of one level and records where each entry's commands start and end.
	private static void loadLevel(final int levelId, final int levelIndex, final int levelSubIndex) {
		GameEngine.levelId = levelId;
		GameEngine.levelIndex = levelIndex;
		GameEngine.levelSubIndex = levelSubIndex;
		GameEngine.assetBytes = GameEngine.digitFrames[levelIndex];
		GameEngine.scriptPos = 0;
		readByte();
		// Per-sprite state is sized 32, so every sprite index in the script must be below 32.
		animX = new short[32];
		animY = new short[32];
		GameEngine.animZ = new short[32];
		fillShortArray(animZ, 255);
		GameEngine.animScaleX = new short[32];
		fillShortArray(animScaleX, 100);
		GameEngine.animScaleY = new short[32];
		fillShortArray(animScaleY, 100);
		GameEngine.animAlpha = new short[32];
		fillShortArray(animAlpha, 100);
		GameEngine.animFrame2 = new short[32];
		GameEngine.animSpeed = new short[32];
		GameEngine.animFlags = new int[32];
		// The script is sequential, so every sub-level before levelSubIndex must be walked to
		// reach the wanted one. Only the entries of the last pass are stored.
		for (int i = 0; i <= levelSubIndex; ++i) {
			// The byte is signed, so a count above 127 reads as negative. A negative count makes
			// the array allocation below throw and the loop below skip.
			final byte entryCount = readByte();
			if (i == levelSubIndex) {
				assetInts0 = new int[entryCount];
				assetInts1 = new int[entryCount];
				assetInts2 = new int[entryCount];
				assetBytes2 = new byte[entryCount];
				GameEngine.activeIds = new short[entryCount];
				fillShortArray(GameEngine.activeIds, -1);
			}
			for (int j = 0; j < entryCount; ++j) {
				final byte entryType = readByte();
				if (i == levelSubIndex) {
					GameEngine.assetBytes2[j] = entryType;
				}
				switch (entryType) {
				case 2: {
					final short spriteIndex = readShort();
					if (i == levelSubIndex) {
						GameEngine.activeIds[j] = spriteIndex;
						final short[] layout = GameEngine.layoutTable[levelId][spriteIndex];
						GameEngine.animX[spriteIndex] = layout[2];
						GameEngine.animY[spriteIndex] = layout[3];
						GameEngine.animZ[spriteIndex] = 255;
						GameEngine.animScaleX[spriteIndex] = 100;
						switch (layout[0]) {
						case 7:
							GameEngine.animFrame2[spriteIndex] = layout[7];
							GameEngine.animFlags[spriteIndex] = layout[9];
							break;
						}
					}
					break;
				}
				case 3:
					throw new RuntimeException("Unsupport Sprite Thread");
				}
				final short stepCount = readShort();
				if (i == levelSubIndex) {
					// Start of this entry's step data. assetInts1 gets the end, so commands for
					// entry j lie in [assetInts0[j], assetInts1[j]).
					assetInts0[j] = GameEngine.scriptPos;
				}
				for (int k = 0; k < stepCount; ++k) {
					// Each step starts with 2 bytes that are skipped here. A command-count byte
					// follows, and each command's length comes from getCommandByte on its opcode.
					GameEngine.scriptPos += 2;
					for (int commandCount = readByte(), command = 0; command < commandCount; ++command) {
						GameEngine.scriptPos += getCommandByte(readByte() & 0xFF);
					}
				}
				if (i == levelSubIndex) {
					assetInts1[j] = GameEngine.scriptPos;
				}
			}
		}
		finishLevelLoad();
	}

	@Override
	protected final void moveBy(final int x, final int y) {
		GameEngine.dragging = false;
		// -1 marks that no pointer is down. isPointInside compares against these values with
		// inclusive edges.
		final int noPointer = -1;
		GameEngine.pointerY = noPointer;
		GameEngine.lastHover = noPointer;
		GameEngine.menuItemPressed = false;
		if (GameEngine.menuItemPending) {
			GameEngine.menuItemPending = false;
		} else {
			GameEngine.inputHandler.onPointerDrag(x, y);
		}

	}

	@Override
	protected final void onPointerPressed(final int lastHover, final int pointerY) {
		GameEngine.touchActive = true;
		GameEngine.lastHover = lastHover;
		GameEngine.pointerY = pointerY;
		if (GameEngine.screenId == 50) {
			for (int i = 0; i < GameEngine.menuItemRects.length; ++i) {
				// Each rect is {x, y, w, h}, and the test uses the open interior. A press on the
				// slot that is already active, or a second press before release, falls through to
				// the normal handler.
				if (GameEngine.lastHover > GameEngine.menuItemRects[i][0]
						&& GameEngine.lastHover < GameEngine.menuItemRects[i][0]
								+ GameEngine.menuItemRects[i][2]
						&& GameEngine.pointerY > GameEngine.menuItemRects[i][1]
						&& GameEngine.pointerY < GameEngine.menuItemRects[i][1]
								+ GameEngine.menuItemRects[i][3]
						&& GameEngine.activeSlot != i
						&& !GameEngine.menuItemPressed) {
					GameEngine.menuItemPressed = true;
					GameEngine.activeSlot = i;
					openMainMenu();
					// Makes the matching release in moveBy skip onPointerDrag, so the press that
					// opened the menu is never forwarded.
					GameEngine.menuItemPending = true;
					return;
				}
			}
		}
		inputHandler.onPointerRelease(lastHover, pointerY);

	}

	@Override
	protected final void onPointerDragged(final int lastHover, final int pointerY) {
		final int lastHover2 = GameEngine.lastHover;
		final int pointerY2 = GameEngine.pointerY;
		GameEngine.dragging = true;
		GameEngine.lastHover = lastHover;
		GameEngine.pointerY = pointerY;
		// Accumulates old minus new. Moving from 100 to 110 adds -10, so the deltas run opposite
		// to pointer motion.
		GameEngine.dragDeltaX += lastHover2 - GameEngine.lastHover;
		GameEngine.dragDeltaY += pointerY2 - GameEngine.pointerY;
		inputHandler.onPointerDown(lastHover, pointerY);
	}

	@Override
	protected final void applyKey(final int keyCode) {
		// Key -7 on screen 53 fakes a press at (315, 258) unless all the listed state matches.
		// onKeyReleased sends the matching release at the same point.
		if (screenId == 53 && keyCode == -7 && (pageIndex2 != 2 || prevScreen != 52 || languageIndex != 6 || inputKeys[0] != 38 || inputKeys[1] != 39)) {
			onPointerPressed(315, 258);
		}
		GameEngine.eventRoll = keyCode;
		if (keyCode == -7 && (GameEngine.screenId == 10 || GameEngine.screenId == 9
				|| GameEngine.screenId == 36
				|| (GameEngine.screenId == 17 && GameEngine.isPaused)
				|| GameEngine.screenId == 27 || GameEngine.screenId == 44
				|| GameEngine.screenId == 42 || GameEngine.screenId == 43
				|| GameEngine.screenId == 28 || GameEngine.screenId == 47)) {
			if (!GameEngine.fadingOut) {
				GLLib.sendCommand(new StringBuffer("Show_Toast_").append(getString(838))
						.toString());
			} else {
				GLLib.sendCommand(new StringBuffer("Show_Toast_").append(getString(2241))
						.toString());
			}
		}
		// Screen 30 joins this set only while touchActive is set by a prior pointer press. The
		// flag is cleared in both branches, so it counts for one key only.
		if (GameEngine.screenId == 35 || GameEngine.screenId == 24
				|| GameEngine.screenId == 34 || GameEngine.screenId == 31
				|| GameEngine.screenId == 39
				|| (GameEngine.screenId == 30 && GameEngine.touchActive)
				|| GameEngine.screenId == 32 || GameEngine.screenId == 33
				|| GameEngine.screenId == 40 || GameEngine.screenId == 41) {
			GameEngine.touchActive = false;
			// On these screens -7 is remapped to -6, except on screens 24 and 30.
			if (keyCode == -7 && GameEngine.screenId != 24
					&& GameEngine.screenId != 30) {
				super.applyKey(-6);
			} else {
				super.applyKey(keyCode);
			}
		} else {
			GameEngine.touchActive = false;
			// Outside those screens, -6 is swallowed.
			if (keyCode == -6) {
				return;
			}
			super.applyKey(keyCode);
		}
	}

	@Override
	protected final void onKeyReleased(final int keyCode) {
		if (screenId == 53 && keyCode == -7) {
			moveBy(315, 258);
		}
		if (GameEngine.screenId == 35 || GameEngine.screenId == 24
				|| GameEngine.screenId == 34 || GameEngine.screenId == 31
				|| GameEngine.screenId == 39
				|| (GameEngine.screenId == 30 && GameEngine.touchActive)
				|| GameEngine.screenId == 32 || GameEngine.screenId == 33
				|| GameEngine.screenId == 40 || GameEngine.screenId == 41) {
			GameEngine.touchActive = false;
			if (keyCode == -7 && GameEngine.screenId != 24
					&& GameEngine.screenId != 30) {
				super.onKeyReleased(-6);
			} else {
				super.onKeyReleased(keyCode);
			}
		} else {
			GameEngine.touchActive = false;
			if (keyCode == -6) {
				return;
			}
			super.onKeyReleased(keyCode);
		}

	}

}
