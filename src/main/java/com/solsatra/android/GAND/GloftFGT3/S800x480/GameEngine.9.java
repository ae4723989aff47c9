package com.solsatra.android.GAND.GloftFGT3.S800x480;

import com.port.compat.util.ScreenScale;
import java.io.IOException;

public final class GameEngine extends GLLib implements LayoutTables {
	private static StringBuffer textBuffer;
	private static boolean use24Hour;
	private static boolean padHourZero;
	private static boolean showAmPm;
	private static String titleText;
	private static String amLabel;
	private static String hintText;
	private static String clockSuffix24;
	private static String scoreText;
	private static String nameText;
	private static String charSource;
	private static int panelMode;
	static int frameCounter2;
	private static String langSuffix;
	private static Frame[] uiSprites;
	static Frame[] sprites;
	private static boolean needsRedraw;
	private static Particle[] effects;
	static boolean frozen;
	static int currentLevel;
	private static String levelLabel;
	private static String statusLabel;
	private static boolean bandEnabled;
	static int frameDelta;
	private static boolean[] pendingSprites;
	private static boolean[] pendingRecords;
	static int[] lineBuffer;
	private static int hudRank;
	private static int elapsedMinutes;
	private static boolean firstFrame;
	private static int penalty;
	private static boolean exitRequested;
	private static boolean locked;
	private static int totalScrollSpan;
	private static int progress;
	private static int cursorX3;
	private static int cursorY3;
	private static boolean fadingOut;
	private static short[] levelTable;
	private static int languageIndex;
	private static int activeMenuFlags;
	private static int loadStep;
	private static int loadIndex2;
	private static int stepCount;
	private static int[] levelData;
	static int prevScreen;
	private static int autoTimer;
	private static boolean bgmStarted;
	private static int lives;
	private static int bonusTotal;
	private static int activeDelay;
	private static int IDLE_LIMIT = ScreenScale.scaleY(2000);
	private static SoundPlayer soundPlayer;
	private static short[] menuTimings;
	private static boolean hasUnlockedLevel;
	private static boolean hasUnlockedExtra;
	private static int iconFlags;
	private static boolean useAltSlot;
	private static int savedSelection;
	private static int fadeLevel;
	private static boolean flipped;
	private static int difficulty3;
	static boolean helpShown;
	private static String helpBody;
	private static String exitLabel;
	private static boolean hasSave2;
	static int returnScreen;
	private static int cameraX3;
	private static int viewWidth;
	private static int viewHeight;
	private static int scale;
	private static int[] frameIds;
	private static int[][][] frameData2;
	private static short[][][] frameShorts;
	private static int hudOffset2;
	private static int leftSlotX;
	private static int rightSlotX;
	public static int hoverIndex;
	private static boolean spriteVisible;
	private static int animFrame3;
	private static int scrollReset;
	private static int highlightIndex;
	static boolean confirmed;
	private static int focusIndex2;
	private static boolean clipping;
	private static int defaultKey;
	private static boolean fadeDefault;
	public static short[][][] layoutTable;
	private static short[] cellData;

	// Loading screen: phase 0 enters, 1 leaves, 2 runs one loading step, 3 paints.
	private static void handleMainState(int phase) throws IOException {
		if (phase == 0) {
			highlightIndex = -1;
			firstFrame = false;
			frozen = false;
			frameCounter2 = 0;
			GameState.lapCounter = 0;
			GameState.lapCounter = 1;
			penalty = 0;
			if (hasSave2 || locked) {
				setupRaceState();
				setCommands((short[]) null);
				playLevelTrack();
			} else {
				bandEnabled = false;
				setCommands((short[]) null);
				int level = currentLevel;
			}

			openPack("/8");
			if ((cursorX3 & 2) != 0 || (cursorX3 & 8) != 0) {
				int level = currentLevel;
				// Levels 10 and up share the table rows of levels 0 to 9, six shorts per level;
				// e.g. level 12 reads index 2*6+1 = 13.
				if (level > 9) {
					level -= 10;
				}

				levelLabel = getString(levelTable[level * 6 + 1]);
			}

			closePack();
			loadTextPack(langSuffix, 1);
			// Any pick outside 0 to 2 leaves statusLabel as it was before.
			int pick = randomInt(0, 3);
			if (pick == 0) {
				statusLabel = getString(1026 + randomInt(0, 20));
			} else if (pick == 1) {
				statusLabel = getString(1048 + randomInt(0, 3));
			} else if (pick == 2) {
				statusLabel = getString(1053 + randomInt(0, 51));
			}

			helpBody = getString(1024);
			exitLabel = getString(1025);
			if ((cursorX3 & 2) == 0) {
				int flags = cursorX3;
			}

			// The font is loaded once and kept across later entries to this screen.
			if (uiSprites[1] == null) {
				openPack("/3");
				uiSprites[1] = loadFontSprite(1, 7, 255, true, true);
				int[] charMap = (int[]) loadPackData(6);
				uiSprites[1].setCharMap(charMap);
				closePack();
			}

			int flags = cursorX3;
			fadingOut = false;
			progress = 0;
			loadStep = 0;
			loadIndex2 = 0;
			activeMenuFlags = flags;
			stepCount = flagsToMode(flags);
			int menuFlags = activeMenuFlags;
			// Span the bar covers for the requested load: 568 for bit 2 or bit 8, 282 for bit 4, 0
			// when none is set.
			totalScrollSpan = (menuFlags & 2) != 0 ? 568 : ((menuFlags & 4) != 0 ? 282 : ((menuFlags & 8) != 0 ? 568 : 0));
			initSavedState();
			store(0);
			needsRedraw = true;
			short[][] layout = layoutTable[12];
			drawLabelAt(12, 0, helpBody);
			layout[17][11] = 0;

			// Rows 4 to 20 are all switched off, then only row 17 is switched back on.
			for (int row = 4; row < 21; ++row) {
				setKeyFlag(12, row, false);
			}

			setKeyFlag(12, 17, true);
			fadeDefault = true;
			if ((cursorX3 & 2) != 0 || (cursorX3 & 8) != 0) {
				fadeDefault = false;
				layout[5][4] = 1;
				layout[6][4] = 1;
				layout[7][4] = 1;
				layout[4][4] = 1;
				layout[4][7] = getRecordFlag(currentLevel);
				drawLabelAt(12, 1, levelLabel);
				// e.g. 785 minutes gives hours 13 and minutes 5: "13" plus separator plus "05" in
				// 24-hour mode, or "1" plus separator plus "05" and the pm label in 12-hour mode.
				int totalMinutes = elapsedMinutes;
				int hours = totalMinutes / 60;
				int minutes = totalMinutes % 60;
				textBuffer.delete(0, textBuffer.length());
				// The zero pad tests the 24-hour value, before the 12-hour conversion.
				if (hours < 10 && padHourZero) {
					textBuffer.append(0);
				}

				if (use24Hour) {
					textBuffer.append(hours);
				} else {
					int shownHour = hours % 12;
					textBuffer.append(shownHour == 0 ? 12 : shownHour);
				}

				textBuffer.append(scoreText);
				int shownMinutes = minutes % 60;
				if (shownMinutes < 10) {
					textBuffer.append(0);
				}

				textBuffer.append(shownMinutes);
				if (showAmPm) {
					if (use24Hour) {
						textBuffer.append(clockSuffix24);
					} else {
						// StringBuffer.append writes "null" for a null String, so missing labels
						// become empty first.
						if (hintText == null) {
							hintText = "";
						}

						if (amLabel == null) {
							amLabel = "";
						}

						if (hours >= 12 && hours < 24) {
							textBuffer.append(hintText);
						} else {
							textBuffer.append(amLabel);
						}
					}
				}

				drawLabelAt(12, 2, textBuffer.toString());
				// Lives 0 and 1 show four slot labels and hide row 7; any other value shows the
				// status label instead.
				switch (lives) {
				case 0:
					leftSlotX = layout[9][2];
					rightSlotX = layout[10][2];
					layout[7][4] = 0;
					layout[11][4] = 1;
					layout[12][4] = 1;
					layout[13][4] = 1;
					layout[14][4] = 1;
					drawLabelAt(12, 4, getString(1108));
					drawLabelAt(12, 5, getString(1109));
					drawLabelAt(12, 6, getString(1112));
					drawLabelAt(12, 7, getString(1113));
					break;
				case 1:
					leftSlotX = layout[9][2];
					rightSlotX = layout[10][2];
					layout[7][4] = 0;
					layout[11][4] = 1;
					layout[12][4] = 1;
					layout[13][4] = 1;
					layout[14][4] = 1;
					drawLabelAt(12, 4, getString(1110));
					drawLabelAt(12, 5, getString(1107));
					drawLabelAt(12, 6, getString(1114));
					drawLabelAt(12, 7, getString(1111));
					break;
				default:
					layout[7][4] = 1;
					layout[11][4] = 0;
					layout[12][4] = 0;
					layout[13][4] = 0;
					layout[14][4] = 0;
					drawLabelAt(12, 3, statusLabel);
					break;
				}
			} else {
				layout[7][4] = 1;
			}

			resetInput();
			openMainMenu();
		}

		if (phase == 1) {
			postMessage("Cancel_Toast");
			// Cleared so the next entry starts with no load bits carried over.
			cursorX3 = 0;
			helpBody = null;
			exitLabel = null;
		}

		if (phase == 2) {
			drawLabelAt(12, 3, statusLabel);
			System.currentTimeMillis();
			if ((activeMenuFlags & 2) != 0) {
				loadResources(false);
			} else if ((activeMenuFlags & 8) != 0) {
				loadResources(true);
			} else if ((activeMenuFlags & 4) != 0) {
				exitRequested = false;
				switch (loadStep) {
				case 0:
					resetGameState(true);
					initScreen();
					break;
				case 1: {
					loadTextPack(langSuffix, 0);
					loadTextPack(langSuffix, 3);
					String chars = getString(83);
					if (chars != null) {
						chars.toCharArray();
					}

					amLabel = getString(76);
					hintText = getString(77);
					clockSuffix24 = getString(78);
					scoreText = getString(80);
					// Loaded only once, and a missing string falls back to a single space.
					if (nameText == null && (nameText = getString(85)) == null) {
						nameText = " ";
					}

					if (charSource == null && (charSource = getString(84)) == null) {
						charSource = " ";
					}

					if (titleText == null) {
						titleText = new StringBuffer().append(getString(357)).append("?").append(getString(358)).toString();
					}
					break;
				}
				case 2:
					// lineBuffer must hold at least screenWidth*14 entries.
					for (int pixel = 0; pixel < screenWidth * 14; ++pixel) {
						lineBuffer[pixel] = -872415232;
					}
					break;
				case 3:
					setSpriteLoaded(45);
					setSpriteLoaded(39);
					setSpriteLoaded(32);
					setSpriteLoaded(40);
					setSpriteLoaded(37);
					if (sprites[1] == null) {
						setSpriteLoaded(1);
					}

					setSpriteLoaded(28);
					setSpriteLoaded(29);
					setSpriteLoaded(27);
					setSpriteLoaded(30);
					setSpriteLoaded(34);
					setSpriteLoaded(31);
					setSpriteLoaded(33);
					setSpriteLoaded(35);
					setSpriteLoaded(38);
					setSpriteLoaded(9);
					setSpriteLoaded(7);
					setSpriteLoaded(41);
					setSpriteLoaded(43);
					setSpriteLoaded(42);
					setSpriteLoaded(11);

					// levelData is 14 ints per entry; fields 3, 4 and 5 are sprite ids, and -1 in
					// field 4 means no alternate sprite.
					for (int entry = 0; entry < levelData.length; entry += 14) {
						setSpriteLoaded(levelData[entry + 5]);
						setSpriteLoaded(levelData[entry + 3]);
						if (levelData[entry + 4] != -1) {
							setSpriteLoaded(levelData[entry + 4]);
						}
					}

					loadIndex2 = 0;
					openPack("/8");
					// Sized to match the 237 indices scanned in step 4.
					frameIds = new int[237];
					frameShorts = new short[237][][];
					frameData2 = new int[237][][];
					break;
				case 4:
					// Skipped sprites still move the bar, so progress grows by one per index
					// whether loaded or not.
					while (loadIndex2 < 237 && !pendingSprites[loadIndex2]) {
						++loadIndex2;
						++progress;
					}

					if (loadIndex2 < 237) {
						loadSprite(loadIndex2, false);
						if (loadIndex2 == 42) {
							tintSprite(42, 0);
						}

						int spriteIndex = loadIndex2;
						pendingSprites[loadIndex2] = false;
						// For sprites holding records, the frame count and first frame data are
						// kept for step 7 and the sprite itself is released.
						if (containsRecord(loadIndex2)) {
							frameIds[loadIndex2] = sprites[loadIndex2].frameCount;
							frameData2[loadIndex2] = sprites[loadIndex2].frameData[0];
							clearSprite(loadIndex2);
						}

						++loadIndex2;
						// Cancels the ++loadStep below so case 4 runs again next frame, loading
						// one pending sprite per frame until all 237 are scanned.
						--loadStep;
					} else {
						loadIndex2 = 0;
					}
					break;
				case 5:
					loadIndex2 = 0;
					break;
				case 6:
					tintSprite(32, -32);
					closePack();
					break;
				case 7:
					for (int entry = 0; entry < levelData.length; entry += 14) {
						int source = levelData[entry + 5];
						int menuSprite = levelData[entry + 3];
						int altSprite = levelData[entry + 4];
						if (source >= 0) {
							Frame primary;
							if (menuSprite >= 0) {
								primary = sprites[menuSprite];
							} else {
								primary = null;
							}

							Frame secondary;
							if (altSprite >= 0) {
								secondary = sprites[altSprite];
							} else {
								secondary = null;
							}

							fillFrames(frameIds[source], frameData2[source], frameShorts[source], primary);
							if (secondary != null) {
								fillFrames(frameIds[source], frameData2[source], frameShorts[source], secondary);
							}

							new StringBuffer("menuSprite=").append(menuSprite).toString();
							tintSprite(menuSprite, 32);
							if (secondary != null) {
								tintSprite(altSprite, 32);
							}
						}
					}

					// Sources are released only after every entry has been filled; a source that
					// is also its own menu sprite is kept.
					for (int entry = 0; entry < levelData.length; entry += 14) {
						int source = levelData[entry + 5];
						int menuSprite = levelData[entry + 3];
						if (source >= 0 && source != menuSprite) {
							clearSprite(source);
						}
					}

					frameIds = null;
					frameShorts = null;
					frameData2 = null;
					onSpritesLoaded();
					break;
				case 8:
					initGame();
					break;
				case 9:
					openPack("/3");
					break;
				case 10:
					uiSprites[4] = loadFontSprite(4, 0, 255, false, false);
					uiSprites[3] = loadFontSprite(3, 1, 255, true, true);
					break;
				case 11:
					uiSprites[4].setCharMap((int[]) loadPackData(9));
					uiSprites[3].setCharMap((int[]) loadPackData(8));
					break;
				case 12:
					closePack();
					break;
				case 13:
					pendingRecords = null;
					pendingRecords = new boolean[29];
					openPack("/7");
					break;
				case 14:
					while (loadIndex2 < 29 && !pendingRecords[loadIndex2]) {
						++loadIndex2;
						++progress;
					}

					if (loadIndex2 < 29) {
						requireRecord(loadIndex2);
						++loadIndex2;
						// Same repeat trick as the sprite step: one pending record per frame until
						// all 29 are scanned.
						--loadStep;
					} else {
						loadIndex2 = 0;
					}
					break;
				case 15:
					closePack();
					startAudio(0, 0);
					break;
				default:
					break;
				}
			}

			if (!fadingOut) {
				++progress;
				++loadStep;
				if (loadStep >= stepCount) {
					// Snaps the bar to full at the end of each flag's steps.
					progress = totalScrollSpan;
					if ((activeMenuFlags & 2) != 0) {
						// -3 is ~2, so this clears bit 2 only; -5 and -9 clear bits 4 and 8 the
						// same way.
						activeMenuFlags &= -3;
					} else if ((activeMenuFlags & 4) != 0) {
						activeMenuFlags &= -5;
					} else if ((activeMenuFlags & 8) != 0) {
						activeMenuFlags &= -9;
					}

					// Only when every load bit is cleared does the screen switch to its exit
					// label; otherwise the step counter restarts for the next bit.
					if (activeMenuFlags == 0) {
						fadingOut = true;
						drawLabelAt(12, 0, exitLabel);
						layoutTable[12][17][11] = 1;
					} else {
						loadStep = 0;
						stepCount = flagsToMode(activeMenuFlags);
					}
				}
			}

			// With bit 2, the screen waits for key 11 or 5 before leaving; otherwise it leaves at
			// once.
			if (fadingOut) {
				if ((cursorX3 & 2) != 0) {
					needsRedraw = true;
					if (wasKeyPressed(11) || wasKeyPressed(5)) {
						switchScreen(cursorY3);
						playSound(1, 18, false);
						if (cursorY3 == 12) {
							playSound(0, 0, true);
							defaultKey = 0;
							highlightIndex = 0;
							autoTimer = 5000;
						}
					}
				} else {
					setKeyFlag(12, 17, false);
					switchScreen(cursorY3);
					if (cursorY3 == 12) {
						playSound(0, 0, true);
						defaultKey = 0;
						highlightIndex = 0;
						autoTimer = 5000;
					}

					if ((cursorX3 & 4) != 0) {
						playSound(0, 0, true);
						defaultKey = 0;
						highlightIndex = 0;
						autoTimer = 5000;
					}
				}
			}

			int span = 0 - hudOffset2;
			int divisor;
			// A zero span would divide by zero below, so 100 is used instead.
			if (totalScrollSpan == 0) {
				divisor = 100;
			} else {
				divisor = totalScrollSpan;
			}

			int offset = hudOffset2;
			// Slides hudRank from hudOffset2 at progress 0 to 0 at progress == divisor; e.g.
			// offset 100, progress 284 of 568 gives -100*284/568+100 = 50.
			hudRank = span * progress / divisor + offset;
			// Width grows to 177 when full; e.g. progress 284 of 568 gives 88.
			int barWidth = progress * 177 / divisor;
			layoutTable[12][18][6] = (short) barWidth;
			// The bar's x moves left as it widens, so its right edge stays at 277; width 88 puts x
			// at 189.
			layoutTable[12][18][3] = (short) (277 - barWidth);
		}

		if (phase == 3) {
			drawLayerSprites(12);
			if (isSingleMode() && ((cursorX3 & 2) != 0 || (cursorX3 & 8) != 0)) {
				switch (lives) {
				case 0: {
					int anchorY = getAnchorY(12, 9);
					sprites[10].paintFrame(graphics, 0, leftSlotX, anchorY, 0);
					int otherAnchorY = getAnchorY(12, 10);
					sprites[10].paintFrame(graphics, 1, rightSlotX, otherAnchorY, 0);
					break;
				}
				case 1: {
					int anchorY = getAnchorY(12, 9);
					sprites[10].paintFrame(graphics, 3, leftSlotX, anchorY, 0);
					int otherAnchorY = getAnchorY(12, 10);
					sprites[10].paintFrame(graphics, 4, rightSlotX, otherAnchorY, 0);
					break;
				}
				default:
					break;
				}
			}
		}
	}

	private static void handleRunState(int phase) {
		if (phase == 0) {
			viewWidth = 400;
			viewHeight = 200;
			cameraX3 = 0;
			scale = ScreenScale.scaleX(400);
			clipping = true;
			hasSave2 = false;
			if (queryStore(0) != 0) {
				store(0);
				playSound(0, 0, true);
				defaultKey = 0;
				highlightIndex = 0;
				autoTimer = 5000;
			}

			bgmStarted = true;
			activeDelay = IDLE_LIMIT;
			soundPlayer.reset();
			soundPlayer.setSource(sprites[7]);
			soundPlayer.setTrack(5, 1);
			helpShown = true;
			needsRedraw = true;
			initRaceObjects();
			tickRaceObjects();

			// Seeds 150 type-13 effects; phase 2 respawns the same batch once none of them are
			// alive.
			for (int count = 0; count < 150; ++count) {
				spawnEffectDefault(400, 160, (byte) 13, 13, 0, null);
			}
		}

		if (phase == 1) {
			hasSave2 = true;
		}

		if (phase == 2) {
			int ticks = GLLib.tickCount;
			pollKeys(false, 0);
			int key = GLLib.getPressedKey();
			activeDelay -= frameDelta;
			if (activeDelay < 0) {
				activeDelay = IDLE_LIMIT;
				soundPlayer.reset();
				soundPlayer.setSource(sprites[7]);
				soundPlayer.setTrack(5, 1);
			}

			// This screen advances the track by frameDelta/15, while the select screen uses the
			// full frameDelta.
			soundPlayer.advance(frameDelta / 15);
			notifyWorkers(frameDelta);
			int alive = 0;

			// Assumes effects holds at least 1000 entries.
			for (int index = 0; index < 1000; ++index) {
				if (effects[index].isAlive() && effects[index].type == 13) {
					++alive;
				}
			}

			if (alive == 0) {
				for (int count = 0; count < 150; ++count) {
					spawnEffectDefault(400, 160, (byte) 13, 13, 0, null);
				}
			}

			if (key == 5 || key == 11) {
				setScene(30, true);
				playSound(1, 18, false);
			}
		}

		if (phase == 3) {
			drawLayerSprites(3);
		}
	}

	private static void handleSelectState(int phase) {
		if (phase == 0) {
			// Returning from screens 15, 4 or 32 resets the highlighted entry to the first one.
			if (prevScreen == 15 || prevScreen == 4 || prevScreen == 32) {
				returnScreen = 0;
			}

			savedSelection = returnScreen;
			hoverIndex = -1;
			iconFlags = 0;
			useAltSlot = true;
			fadeLevel = 0;
			flipped = false;
			activeDelay = scrollReset;
			soundPlayer.reset();
			soundPlayer.setSource(sprites[41]);
			soundPlayer.setTrack(0, 1);
			hasUnlockedLevel = false;

			for (int index = 0; index < 57; ++index) {
				if (isBonus(index)) {
					hasUnlockedLevel = true;
					break;
				}
			}

			hasUnlockedExtra = false;

			for (int group = 0; group < 9; ++group) {
				for (int slot = 0; slot < 5; ++slot) {
					if (isRecorded(group, slot)) {
						hasUnlockedExtra = true;
						// This break leaves only the slot loop; later groups are still scanned,
						// with the same result.
						break;
					}
				}
			}
		}

		if (phase == 1) {
			spriteVisible = false;
		}

		if (phase == 2) {
			++iconFlags;
			// Keeps the counter bounded by wrapping it modulo the screen's loop length, which must
			// not be zero.
			if (iconFlags == 32767) {
				iconFlags %= findIndex(31, menuTimings[returnScreen * 3 + 0]);
			}

			// menuTimings holds three shorts per entry; the second sets how long the intro runs
			// before the counter restarts for the loop.
			if (useAltSlot && iconFlags >= findIndex(31, menuTimings[returnScreen * 3 + 1])) {
				useAltSlot = false;
				iconFlags = 0;
			}

			int key = GLLib.getPressedKey();
			if (!useAltSlot) {
				activeDelay -= frameDelta;
			}

			// Timer expiry or any navigation key restarts the track and steps animFrame3 through 0
			// to 4, so each position table needs five rows.
			if (activeDelay < 0 || key == 3 || key == 10 || key == 4 || key == 12) {
				activeDelay = scrollReset;
				soundPlayer.reset();
				soundPlayer.setSource(sprites[41]);
				soundPlayer.setTrack(0, 1);
				spriteVisible = false;
				++animFrame3;
				if (animFrame3 > 4) {
					animFrame3 = 0;
				}
			}

			if (!useAltSlot) {
				soundPlayer.advance(frameDelta);
			}

			if (key == 19) {
				setScene(15, true);
				playSound(1, 26, false);
			}

			if (key != 3 && key != 10) {
				if (key != 4 && key != 12) {
					if (key == 18 || key == 5 || key == 11) {
						if (returnScreen == 1) {
							if (!confirmed) {
								setScene(48, true);
							}
						} else if (returnScreen == 0) {
							difficulty3 = 1;
							if (!confirmed) {
								setScene(49, true);
							}
						} else if (returnScreen == 2) {
							if (!confirmed) {
								setScene(45, true);
							}
						} else if (returnScreen == 3 && !confirmed) {
							setScene(29, true);
						}

						if (!confirmed) {
							playSound(1, 18, false);
						}
					}
				} else {
					openMainMenu();
					// Pre-increment and modulo wrap 3 to 0; keys 3 and 10 above step backward,
					// wrapping 0 to 3.
					returnScreen = ++returnScreen % 4;
					playSound(1, 17, false);
					iconFlags = 0;
					useAltSlot = true;
				}
			} else {
				openMainMenu();
				--returnScreen;
				if (returnScreen < 0) {
					returnScreen = 3;
				}

				playSound(1, 17, false);
				iconFlags = 0;
				useAltSlot = true;
			}

			// A new hover restarts the intro and remembers it; the same hover after the intro
			// becomes the selection; no hover during the intro reverts to the remembered one.
			if (hoverIndex != -1) {
				if (hoverIndex != savedSelection) {
					iconFlags = 0;
					useAltSlot = true;
					savedSelection = hoverIndex;
				} else if (!useAltSlot) {
					returnScreen = hoverIndex;
				}
			} else if (useAltSlot) {
				returnScreen = savedSelection;
			}

			if (!Config.isEnabled(13)) {
				layoutTable[15][17][7] = 2;
			} else {
				layoutTable[15][17][7] = 3;
			}

			if (hoverIndex >= 0 && focusIndex2 != hoverIndex) {
				playSound(1, 17, false);
				focusIndex2 = hoverIndex;
			}
		}

		if (phase == 3) {
			drawLayerSprites(15);
			if (isSingleMode()) {
				drawHudLabels();
			}

			// The cursor is placed once and stays until spriteVisible is reset by leaving or by a
			// track restart.
			if (!spriteVisible) {
				switch (returnScreen) {
				case 0:
					soundPlayer.setCursor(spriteOffsets[animFrame3][0], spriteOffsets[animFrame3][1]);
					spriteVisible = true;
					break;
				case 1:
					soundPlayer.setCursor(positionsA[animFrame3][0], positionsA[animFrame3][1]);
					spriteVisible = true;
					break;
				case 2:
					soundPlayer.setCursor(positionsC[animFrame3][0], positionsC[animFrame3][1]);
					spriteVisible = true;
					break;
				case 3:
					soundPlayer.setCursor(positionsB[animFrame3][0], positionsB[animFrame3][1]);
					spriteVisible = true;
					break;
				default:
					break;
				}
			}

			if (!useAltSlot) {
				soundPlayer.render();
			}
		}
	}

	private static void drawDifficultyLabel(int levelIndex) {
		// Panel modes 0 to 3 show no cost label.
		if (panelMode == 3 || panelMode == 2 || panelMode == 0 || panelMode == 1) {
			return;
		}

		// Field 11 is the cost and field 2 the flag id for this entry, 14 ints per entry.
		int cost = levelData[levelIndex * 14 + 11];
		int lockedFlag = levelData[levelIndex * 14 + 2];

		String label = GLLib.formatNumber(difficulty3 == 3 ? computeCost(lockedFlag) : cost, languageIndex);

		sprites[35].getFrameWidth(27);
		int labelWidth;
		if (isFlagSetC(lockedFlag)) {
			labelWidth = sprites[35].getFrameWidth(32);
		} else {
			labelWidth = sprites[35].getFrameWidth(27);
		}

		int textWidth = setSpriteText(1, label);
		// Icon, 5-pixel gap and text are centred on x 530; e.g. text 60 and icon 20 give width 85
		// and startX 488.
		int totalWidth = textWidth + labelWidth + 5;
		int startX = 530 - totalWidth / 2;
		int drawY = 292;
		int textY = 303;

		if (difficulty3 == 3) {
			if (isAvailable(lockedFlag)) {
				sprites[35].paintFrame(graphics, 27, startX, drawY, 0);
				uiSprites[1].setPalette(1);
				uiSprites[1].drawString(graphics, label, startX + labelWidth + 5, textY, 6);
				uiSprites[1].setPalette(3);
				// Second pass in palette 3, one pixel left and down; the palette is set back to 0
				// before the heading.
				uiSprites[1].drawString(graphics, label, startX + labelWidth + 5 - 1, textY + 1, 6);
				uiSprites[1].setPalette(0);
				uiSprites[1].drawString(graphics, getString(322), 530, 280, 3);
			}
		} else if (difficulty3 != 7 && difficulty3 != 6) {
			if (isDone(lockedFlag) && !isFlagSetB(lockedFlag)) {
				if (isFlagSetC(lockedFlag)) {
					sprites[35].paintFrame(graphics, 32, startX, drawY, 0);
				} else {
					sprites[35].paintFrame(graphics, 27, startX, drawY, 0);
				}

				uiSprites[1].setPalette(1);
				uiSprites[1].drawString(graphics, label, startX + labelWidth + 5, textY, 6);
				uiSprites[1].setPalette(3);
				uiSprites[1].drawString(graphics, label, startX + labelWidth + 5 - 1, textY + 1, 6);
				uiSprites[1].setPalette(0);
				uiSprites[1].drawString(graphics, getString(321), 530, 280, 3);
			}
		}
	}

	private static void drawLayoutRow(int layoutId, int indexInLayout) {
		short[] rowSource = layoutTable[layoutId][indexInLayout];
		copyShorts(rowSource, cellData);
	}
}
