package com.solsatra.android.GAND.GloftFGT3.S800x480;
import java.io.IOException;

import com.support.core.util.Timing;

public final class GameEngine extends GLLib implements GameCallback {

	private static short[][] frameTable;
	private static int frameCursor;
	private static boolean altIcons;
	public static int pageCount;
	public static int bonusCount2;
	private static boolean actionDone;
	public static boolean gameOver;
	private static Frame[] uiSprites;
	static Frame[] sprites;
	private static int[] clipBottom;
	private static short[] counts;
	private static Entity[][] lists;
	static int frameDelta;
	static Entity player;
	private static boolean paused2;
	static boolean inMenu;
	private static boolean hideHint;
	private static int animFrame;
	private static int animCount;
	private static String pendingText;
	private static boolean locked;
	private static int[] flagTable;
	private static int[] levelData;
	private static int stageIndex2;
	private static int[] flags2;
	private static int bonusTotal;
	private static boolean hasSave2;
	static int bonusA2;
	static int bonusB2;
	static int[] listEntries;
	static int currentGroup2;
	private static Hud hud2;
	static int screenId;
	public static int hoverIndex;
	private static int timerReset;
	private static int pendingAction;
	static int enemyCount;
	static int coinsA;
	static int hitFlashC;
	private static int idleTicks;
	private static int phase;
	private static int lastSfx;
	private static int nextSfx;
	private static int phase2;
	static int difficulty;
	private static int eventPending;
	public static short[][][] layoutTable;

	/** Reads short at table[frameCursor][row * 4]. */
	private static int frameValue0(int row) {
		return frameTable[frameCursor][row << 2];
	}

	/**
	 * Counts pendingAction down by frameDelta; when it runs out, calls
	 * updateAndReset() and reloads it from timerReset.
	 */
	private static void tickTimer() {
		if (pendingAction <= 0) {
			updateAndReset();
			pendingAction = timerReset;
		} else {
			pendingAction -= frameDelta;
		}
	}

	/** Reads short at table[frameCursor][row * 4 + 1]. */
	private static int frameValue1(int row) {
		return frameTable[frameCursor][(row << 2) + 1];
	}

	private static void drawCursor() {
		switch (screenId) {
			case 35:
			case 37:
			case 8:
			case 6:
			case 24:
			case 7:
			case 38:
				return;
			default:
				if (!ScreenController.isButtonPressed(12))
					sprites[9].drawAt(GLLib.graphics, 14, getAnchorX(10, 25), getAnchorY(10, 25), 0);
				else
					sprites[9].drawAt(GLLib.graphics, 15, getAnchorX(10, 25), getAnchorY(10, 25), 0);
		}
	}

	/** Reads frameTable[frameCursor][row * 4 + 2] through GLLib.decodeShort. */
	private static int frameValue2(int row) {
		return GLLib.decodeShort(frameTable[frameCursor][(row << 2) + 2]);
	}

	private static void refreshList() {
		// listEntries holds 10 ints per entry, and the first int of each entry is its name value.
		int n = listEntries.length / 10;
		short[][] sp = layoutTable[22];
		if (currentGroup2 >= 0) {
			for (int i = 0; i < n; i++) {
				int nameValue = listEntries[i * 10];
				boolean selected = i == currentGroup2;
				// Rows 11 and up hold one state per entry. A hovered entry gets 7, and the
				// selected entry gets 3 only while nothing is hovered.
				sp[i + 11][7] = 2;
				sp[i + 16][7] = getFrameIndex(nameValue, false);
				if (selected && GameEngine.hoverIndex == -1) {
					sp[i + 11][7] = 3;
				} else if (GameEngine.hoverIndex == i) {
					sp[i + 11][7] = 7;
				} else {
					sp[i + 11][7] = 0;
				}
			}
			difficulty = listEntries[currentGroup2 * 10];
			// The hovered entry wins over the selection. Each entry owns a consecutive id pair, so
			// entry 2 gives 695 and 696.
			if (GameEngine.hoverIndex == -1) {
				sp[9][8] = (short) ((currentGroup2 << 1) + 691);
				sp[10][8] = (short) ((currentGroup2 << 1) + 692);
			} else {
				sp[9][8] = (short) ((GameEngine.hoverIndex << 1) + 691);
				sp[10][8] = (short) ((GameEngine.hoverIndex << 1) + 692);
			}
		}
		if (!ScreenController.isButtonPressed(13)) {
			sp[21][7] = 2;
		} else {
			sp[21][7] = 3;
		}
	}

	private static void drawSlotPair(int entryIndex, int frameValue, int x, int y, int flags) {
		// levelData holds 14 ints per entry, and field 2 is the base offset applied only to the
		// first sprite's frame.
		int baseOff = levelData[entryIndex * 14 + 2];
		for (int s = 0; s < 2; s++) {
			int sprite = s == 0 ? getEntryType(entryIndex) : getEntryLevel(entryIndex);
			// A negative sprite id means that slot has nothing to draw, so the other slot still
			// draws.
			if (sprite < 0) {
				continue;
			}
			if (s == 0) {
				setSpriteFrame(sprite, adjustOption(baseOff, frameValue));
			} else {
				setSpriteFrame(sprite, frameValue);
			}
			drawActor(sprite, 0, x, y, 1);
		}
	}

	private static void ensureSpriteLoaded(int spriteId, boolean flag) {
		StringBuffer sb = new StringBuffer("Load sprite ");
		sb.append(spriteId);
		sb.toString();
		try {
			// Loads only on the first request. flushUnitEvents runs even when the sprite was
			// already cached.
			if (sprites[spriteId] == null) {
				sprites[spriteId] = loadSprite(spriteId);
			}
			flushUnitEvents(spriteId);
		} catch (Exception e) {
			StringBuffer sb2 = new StringBuffer("Error when load sprite id ");
			sb2.append(spriteId);
			sb2.toString();
		}
	}

	private static void drawSpriteGroup(boolean isBottom, int entryIndex) {
		Entity[] units;
		int startIdx = isBottom ? 0 : 11;
		// Groups are stored in reverse. For the bottom group, entryIndex 0 maps to list 9; for the
		// top group, it maps to list 20.
		int idx = (startIdx + 10) - 1 - entryIndex;
		drawClipped(0, 0, GLLib.screenWidth, clipBottom[idx]);
		units = lists[idx];
		int count = counts[idx];
		int i = 0;
		while (i < count) {
			units[i].render();
			i++;
		}
	}

	private static int[] readIntArray(int[] dst) throws IOException {
		int i = 0;
		// Reads exactly dst.length ints in order. An IOException leaves dst partly filled.
		for (int n = dst.length; n > 0; n--) {
			dst[i] = readInt();
			i++;
		}
		return dst;
	}

	/** Draws the scene layers, the event animation and the overlay texts. */
	private static void drawHud() {
		drawScene(false);
		updateParticles2();
		if (gameOver)
			drawEffects(GLLib.graphics);
		drawCursor();
		if (!inMenu && (screenId == 34 || screenId == 35)) {
			paintFrame();
		}
		switch (eventPending) {
			case 1:
				if (animCount > 0) {
					uiSprites[7].setFrame(0);
					uiSprites[7].drawFrame(GLLib.graphics, 0, animFrame, 400, 145, 0);
				}
				break;
			case 2:
				if (animCount > 0) {
					StringBuffer animSb = new StringBuffer("anim=");
					animSb.append(1);
					DebugLog.print(animSb.toString());
					animSb = new StringBuffer("frame=");
					animSb.append(animFrame);
					DebugLog.print(animSb.toString());
					uiSprites[7].setFrame(0);
					uiSprites[7].drawFrame(GLLib.graphics, 1, animFrame, 400, 145, 0);
					uiSprites[1].setFrame(0);
					drawLabel(pendingText, 1, 250, 115, 250, -1, 6, true);
				}
				break;
			case 3:
				if (animCount > 0) {
					uiSprites[7].drawFrame(GLLib.graphics, 0, animFrame, 400, 145, 0);
				}
				break;
			default:
				break;
		}
		// The menu overlay is drawn after the event animation so it stays on top.
		if (inMenu && !hasSave2 && !locked) {
			switch (screenId) {
				case 37:
				case 8:
				case 6:
				case 24:
				case 7:
					break;
				default:
					if (!ScreenController.isButtonPressed(12))
						sprites[9].drawAt(GLLib.graphics, 14, getAnchorX(10, 25), getAnchorY(10, 25), 0);
					else
						sprites[9].drawAt(GLLib.graphics, 15, getAnchorX(10, 25), getAnchorY(10, 25), 0);
			}
			int posX, posY;
			if (phase <= 3) {
				posX = getAnchorX(10, 6);
				posY = getAnchorY(10, 6);
			} else {
				posX = getAnchorX(10, 7);
				posY = getAnchorY(10, 7);
			}
			if (!hud2.isFinished()) {
				hud2.setCursor(posX, posY);
				hud2.render();
			}
			if (phase == 2) {
				int last = sprites[231].getFrameCount(0);
				sprites[231].drawFrame(GLLib.graphics, 0, last - 1, posX, posY, 0);
				uiSprites[0].setFrame(2);
				uiSprites[0].drawText(GLLib.graphics, getString(2090), 400, posY + 4, 3);
			}
			if (phase == 4) {
				int asset = -1;
				// altIcons picks ids 16 to 21 instead of 9 to 14. A raceIndex outside 0 to 5
				// leaves asset at -1.
				switch (player.raceIndex) {
					case 0:
						asset = altIcons ? 21 : 14;
						break;
					case 1:
						asset = altIcons ? 20 : 13;
						break;
					case 2:
						asset = altIcons ? 19 : 12;
						break;
					case 3:
						asset = altIcons ? 18 : 11;
						break;
					case 4:
						asset = altIcons ? 17 : 10;
						break;
					case 5:
						asset = altIcons ? 16 : 9;
						break;
				}
				// lastSfx may step below zero for one frame; the next frame clamps it to 0.
				if (lastSfx > 0) {
					lastSfx -= frameDelta;
				} else {
					lastSfx = 0;
				}
				String s = getString(player.raceIndex + 2085);
				uiSprites[0].setFrame(1);
				// The text slides from y 480 up to posY as lastSfx falls to 0. For example, with
				// posY 200 and lastSfx at half of nextSfx, y is 340. nextSfx must not be 0.
				uiSprites[0].drawText(GLLib.graphics, s, 400, posY + (480 - posY) * lastSfx / (nextSfx), 3);
				int threshold = Timing.fromSeconds(1);
				if (lastSfx > threshold) {
					// The scale falls from 600 when lastSfx equals nextSfx to 0 at one second
					// left. For example, with nextSfx 3 s and lastSfx 2 s, the scale is 300. It is
					// clamped to at least 1.
					int pct = (lastSfx - threshold) * 600 / (nextSfx - threshold);
					if (pct <= 0) {
						pct = 1;
					}
					sprites[183].drawScaled(GLLib.graphics, asset, 400, posY, 0, pct);
				}
			} else if (!hideHint) {
				String msg = getString(2089);
				uiSprites[0].setFrame(1);
				uiSprites[0].drawText(GLLib.graphics, msg, 400, 238, 17);
			}
		}
	}

	private static void checkUnlocks() {
		// Runs its checks once. actionDone is set on every pass that gets past this guard, even
		// when phase2 is not 3.
		if (!hasSave2 || difficulty == 0 || actionDone || paused2)
			return;
		boolean allFlagsPass = false;
		if (phase2 == 3) {
			if (getCurrentStageId() == 6)
				markUnlocked(15);
			if (difficulty == 4)
				markUnlocked(16);
			flags2[stageIndex2] = 1;
			if (difficulty == 1) {
				if (GameEngine.player.raceIndex == 0 && GameEngine.enemyCount > 3) {
					markUnlocked(6);
				}
				if (GameEngine.player.raceIndex == 1 && GameEngine.enemyCount > 3) {
					markUnlocked(13);
				}
				if (GameEngine.player.raceIndex == 2 && GameEngine.enemyCount > 3) {
					markUnlocked(19);
				}
			}
			// pageCount is compared in Timing units, not in seconds.
			if (pageCount >= Timing.fromSeconds(60))
				markUnlocked(14);
			if (bonusA2 == 0 && bonusB2 == 0) {
				markUnlocked(5);
			}
			if (player.raceIndex == 0) {
				int bonus = bonusCount2;
				int coins = coinsA;
			}
			if (hitFlashC == 0)
				idleTicks++;
			// Unlock 4 only when every cell marked 1 has its bit set in the first matching flagTable row.
			allFlagsPass = true;
			outer: for (int r = 0; r < 9; r++) {
				for (int c = 0; c < 5; c++) {
					if (lookupFrame(r, c) != 1)
						continue;
					boolean bitSet = false;
					// flagTable holds 3 ints per row: a grid row number, then at offset 2 a
					// bitmask over the 5 columns. A grid row with no flagTable entry counts as
					// unset.
					for (int row = 0; row < flagTable.length / 3; row++) {
						if (flagTable[row * 3] == r) {
							bitSet = (flagTable[row * 3 + 2] & (1 << c)) != 0;
							break;
						}
					}
					if (!bitSet) {
						allFlagsPass = false;
						break outer;
					}
				}
			}
			if (allFlagsPass)
				markUnlocked(4);
		}
		actionDone = true;
	}
}
