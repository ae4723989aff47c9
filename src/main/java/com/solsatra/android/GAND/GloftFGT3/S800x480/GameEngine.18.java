package com.solsatra.android.GAND.GloftFGT3.S800x480;

import java.io.IOException;

public final class GameEngine extends GLLib implements GameCallback {
	private static StringBuffer textBuffer;
	private static Frame uiSprites[];
	static Frame sprites[];
	private static boolean needsRedraw;
	private static boolean paused;
	static int frameDelta;
	static Entity player;
	private static boolean titleShown;
	private static int gameMode;
	private static boolean allDone;
	private static int levels[];
	private static int levelBase;
	private static boolean locked;
	private static int inputKeys[];
	static int inputLevel;
	private static boolean wrapWords;
	static int prevScreen;
	private static int autoTimer;
	private static boolean bgmStarted;
	private static int stateCounter;
	private static int stepScale;
	static int firstItem;
	private static int scrollDirection;
	private static int dragOffset;
	private static int tierIndex;
	private static boolean hasSave;
	private static boolean autoStopped;
	static int returnScreen;
	private static int dragSpeed;
	private static int doneMask;
	private static int bonusCount;
	static int menuState;
	private static int visibleIndex;
	private static int textLineCount;
	private static int textY;
	private static int listLeft;
	private static int lineWidth;
	private static int lineHeight;
	private static int currentItem;
	private static int offsetY;
	private static int selectedItem;
	private static boolean pauseRequested;
	private static int volumeLevel;
	private static boolean inCreditsSetup;
	private static int barMin;
	private static int barMax;
	private static int levelValue;
	private static int scoreAccum;
	private static int coinCount;
	static int currentGroup;
	private static int bonusId;
	private static int cachedValue;
	private static int currentTab;
	private static int[] layoutHeights;
	private static int itemTable[];
	public static int hoverIndex;
	private static int highlightIndex;
	private static int listTop;
	private static int dragStartOffset;
	private static boolean dragActive;
	private static boolean menuOpen;
	private static boolean levelUpPending;
	private static int[] rankValues;
	private static int colCount;
	private static int fpCount;
	public static boolean dragging;
	private static int dragDeltaX;
	private static int dragDeltaY;
	private static int defaultKey;
	private static int raceMode;
	static int difficulty;
	private static int defaultScreenArg;
	public static short[][][] layoutTable;
	private static short effectCounter;
	private static short thresholds[];
	private static int levelCount;
	private static boolean changed;
	private static boolean modified;
	private static boolean scoreChanged;

	/**
	 * Phase i: 0 sets up, 2 handles input each frame, 3 draws. The other run*Screen methods follow
	 * the same pattern.
	 */
	private static void runTitleScreen(int i)
	{
		if (i == 0)
		{
			stepScale = 93;
			dragOffset = 0;
			dragSpeed = 0;
			returnScreen = 0;
			firstItem = 0;
			scrollDirection = 0;
			menuOpen = false;
			titleShown = true;
			menuState = 0;
			dragActive = false;
			dragStartOffset = 0;
		} else
		if (i == 1)
		{
			listTop = 0;
			menuOpen = false;
			returnScreen = 3;
		} else
		if (i == 2)
		{
			// find the most recent queued key event with a negative code
			int j = keyQueueSize;
			// j ends as the index of the last negative entry, or -1 when there is none. The
			// branches below test that index.
			do
			{
				if (--j < 0)
				{
					j = -1;
					break;
				}
			} while (keyQueue[j] >= 0);
			if (!menuOpen)
				processKeys(true, 7);
			if (j == 19)
			{
				if (menuState == 0)
					switchScreen(prevScreen, true);
				if (menuState == 1)
				{
					menuState = 0;
					menuOpen = false;
					playSound(1, 26, false);
				}
			} else
			if (j == 18 || j == 5 || j == 11)
			{
				if (scrollDirection == 0)
				{
					if (menuState == 0)
					{
						menuOpen = !menuOpen;
						if (!menuOpen)
							playSound(1, 26, false);
					}
					if (menuState == 0)
						menuState = 1;
					else
					if (menuState == 1)
					{
						menuState = 0;
						menuOpen = false;
						playSound(1, 26, false);
					}
					if (!menuOpen)
						listTop = 0;
				}
			} else
			if (j == 14 || j == 2)
			{
				if (scrollDirection == 0)
				{
					if (menuState == 0)
					{
						if (returnScreen >= 19)
						{
							returnScreen = 0;
							firstItem = 0;
							dragSpeed = 0;
						} else
						if (dragSpeed == 2)
							scrollDirection = 2;
						else
							scrollDirection = 4;
					}
					needsRedraw = true;
				}
			} else
			if ((j == 8 || j == 1) && scrollDirection == 0)
			{
				if (menuState == 0)
				{
					if (returnScreen == 0)
					{
						returnScreen = 19;
						firstItem = 17;
						dragSpeed = 2;
					} else
					if (dragSpeed == 0)
						scrollDirection = 1;
					else
						scrollDirection = 3;
				}
				needsRedraw = true;
			}
			if (scrollDirection == 1 || scrollDirection == 3)
			{
				needsRedraw = true;
				dragOffset = approachValue(dragOffset, 100, stepScale);
				// A step ends only on exact equality with ±stepScale. Then the offset is cleared
				// so the next step starts from zero.
				if (dragOffset == stepScale)
				{
					returnScreen--;
					if (scrollDirection == 1)
						firstItem--;
					if (scrollDirection == 3)
						dragSpeed--;
					dragOffset = 0;
					scrollDirection = 0;
				}
			}
			if (scrollDirection == 2 || scrollDirection == 4)
			{
				needsRedraw = true;
				dragOffset = approachValue(dragOffset, 100, -stepScale);
				if (dragOffset == -stepScale)
				{
					returnScreen++;
					if (scrollDirection == 2)
						firstItem++;
					if (scrollDirection == 4)
						dragSpeed++;
					dragOffset = 0;
					scrollDirection = 0;
				}
			}
			// For example, 18 gives 360/19 = 18, and 19 gives 20, which is capped to 19.
			if ((tierIndex = returnScreen * 20 / 19) > 19)
				tierIndex = 19;
			// Thumb y runs from 104 at entry 0 to 350 at entry 19. For example, entry 10 gives 104
			// + 2460/19 = 233.
			j = 104 + (returnScreen * 246) / 19;
			if (dragActive)
				j = (104 + dragStartOffset) - dragDeltaY;
			if (isPointInside(686, j, 50, 50) && j >= 102 && j < 352)
			{
				if (!dragActive)
				{
					dragStartOffset = (returnScreen * 246) / 19;
					dragActive = true;
				}
				if (dragging)
				{
					j = (returnScreen * 246) / 19;
					// Finger travel beyond the thumb's current position. Each entry is about
					// 246/19 ≈ 12.9 px, so ±12 moves one entry per frame.
					j = -dragDeltaY - (j - dragStartOffset);
					if (j >= 12)
					{
						if (returnScreen < 19)
							returnScreen++;
						// Near either end the cursor moves within the window (dragSpeed 0..2)
						// instead of moving the window.
						if (returnScreen > 17 && dragSpeed < 2)
							dragSpeed++;
						// Keeps firstItem + dragSpeed == returnScreen, the same rule kept by the
						// wrap at 183 (17 + 2 = 19) and by hoverIndex below.
						firstItem = returnScreen - dragSpeed;
					} else
					if (j <= -12)
					{
						if (returnScreen > 0)
							returnScreen--;
						if (returnScreen < 2 && dragSpeed > 0)
							dragSpeed--;
						firstItem = returnScreen - dragSpeed;
					}
				}
			} else
			{
				dragActive = false;
				dragDeltaY = dragDeltaX = 0;
				dragStartOffset = 0;
			}
			if (hoverIndex != -1)
			{
				// Moves the selection to the touched slot while keeping firstItem unchanged.
				returnScreen += hoverIndex - dragSpeed;
				dragSpeed = hoverIndex;
			}
			short aword0[][] = layoutTable[18];
			if (!ScreenController.isButtonPressed(2))
				aword0[25][7] = 58;
			else
				aword0[25][7] = 60;
			if (!ScreenController.isButtonPressed(8))
				aword0[26][7] = 56;
			else
				aword0[26][7] = 57;
			if (!ScreenController.isButtonPressed(13))
				aword0[27][7] = 2;
			else
				aword0[27][7] = 3;
		} else
		if (i == 3)
		{
			drawLayerSprites(18);
			if (menuOpen && menuState == 1)
			{
				setColor(0x99000000);
				fillRect(graphics, 0, 0, 800, 480);
				long l = listTop;
				Frame frame = sprites[8];
				// listTop keeps counting past the last frame, so the frame index is clamped to
				// frameCount - 1.
				drawFrame(frame, 2, l < (long)frameCount(frame, 2) ? l : (long)frameCount(frame, 2) - 1L, 400, 230, 0);
				if (listTop < (long)getSpriteValue(8, 2))
					listTop++;
				else
				if (listTop == (long)getSpriteValue(8, 2))
				{
					int j1 = returnScreen * 3;
					boolean flag1 = isBitSet(doneMask, returnScreen);
					// Each entry owns three consecutive frames. Entry 4 uses 13 when done and 14
					// otherwise.
					int i2 = !flag1 ? j1 + 2 : j1 + 1;
					int k = getAnchorX(18, 35);
					int i1 = getAnchorY(18, 35);
					int k1 = getAnchorX(18, 34);
					int l1 = getAnchorY(18, 34);
					drawEntity(32, i2, 0L, k, i1, 0);
					String s = getString(658 + returnScreen);
					uiSprites[1].setPalette(0);
					short aword1[] = uiSprites[1].wrapText(s, 320, 240);
					uiSprites[1].drawWrappedText(graphics, s, aword1, k1, l1, 0, -1, 3);
				}
				if (blinkPhase(1000))
				{
					setClip(0, 0, screenWidth, screenHeight);
					uiSprites[1].setPalette(0);
					uiSprites[1].drawString(graphics, getString(88), screenWidth >> 1, screenHeight - 70, 3);
				}
			}
		}
	}

	private static void runMenuScreen(int i)
	{
		if (i == 0)
		{
			int screen = prevScreen;
			currentItem = -1;
			if (prevScreen == 13)
			{
				setKeyFlag(0, 4, false);
				setKeyFlag(0, 5, true);
			} else
			{
				setKeyFlag(0, 4, true);
				setKeyFlag(0, 5, false);
			}
			selectedItem = -1;
			getAnchorX(0, 7);
			listLeft = getAnchorY(0, 7);
			GameEngine.lineWidth = layoutTable[0][7][5];
			GameEngine.lineHeight = layoutTable[0][7][6];
			textBuffer.delete(0, textBuffer.length());
			for (int j = 0; j < 193; j++)
			{
				String s = getString(3072 + j);
				if (j == 2)
				{
					StringBuffer stringbuffer = (new StringBuffer()).append(getString(3072 + j)).append(" ");
					String s2 = "0.0.0";
					// Falls back to "0.0.0" when the setting is absent.
					String s3 = getSetting("MIDlet-Version");
					if (s3 != null)
						s2 = s3;
					s = stringbuffer.append(s2).toString();
				}
				// The marker line is replaced by three blank lines. offsetY records its wrapped
				// height so the logo can be drawn in that gap.
				if (s != null && s.equals("FERRARI_LOGO_NOT_TRANSLATE"))
				{
					Frame frame = uiSprites[1];
					String s1 = textBuffer.toString();
					int k = GameEngine.lineWidth;
					int i1 = GameEngine.lineHeight;
					offsetY = computeOffset(1, frame.wrapTextToWidth(s1, k, wrapWords)[0]);
					textBuffer.append("\\0\n\n\n");
				} else
				if (s == null)
					textBuffer.append("\\0\n");
				else
				{
					textBuffer.append(s);
					// Ids 3089..3098 are joined on one line by a space instead of a newline.
					if (j + 3072 < 3099 && j + 3072 > 3088)
						textBuffer.append("\\0 ");
					else
						textBuffer.append("\\0\n");
				}
			}

			Frame frame1 = uiSprites[1];
			String s4 = textBuffer.toString();
			int l = GameEngine.lineWidth;
			int j1 = GameEngine.lineHeight;
			textLineCount = frame1.wrapTextToWidth(s4, l, wrapWords)[0];
			uiSprites[1].getLineHeight();
			uiSprites[1].getLineSpacing();
			l = GameEngine.lineHeight;
			int k1 = listLeft;
			textY = listLeft + GameEngine.lineHeight;
		} else
		if (i == 2)
		{
			// How many lines have scrolled above the top of the area; it never goes below 0.
			visibleIndex = (listLeft - textY) / (uiSprites[1].getLineHeight() + uiSprites[1].getLineSpacing());
			if (visibleIndex < 0)
				visibleIndex = 0;
			// Scrolling backwards past the start wraps to the position after the last line.
			if (textY > listLeft + GameEngine.lineHeight)
				textY = (textY - GameEngine.lineHeight) - textLineCount * (uiSprites[1].getLineHeight() + uiSprites[1].getLineSpacing());
			// Five lines past the end, the text has fully scrolled. From screen 13 the flow goes
			// on to 14 or 15 depending on whether a profile exists; elsewhere the text restarts.
			if (visibleIndex >= textLineCount + 5)
			{
				if (prevScreen == 13)
				{
					if (Profile.exists())
					{
						gotoScreen(14);
						return;
					} else
					{
						gotoScreen(15);
						return;
					}
				}
				textY = listLeft + GameEngine.lineHeight;
				visibleIndex = (listLeft - textY) / (uiSprites[1].getLineHeight() + uiSprites[1].getLineSpacing());
				if (visibleIndex < 0)
					visibleIndex = 0;
			}
			if (isKeyPressed(18))
			{
				if (prevScreen == 13)
				{
					playSound(1, 18, false);
					if (Profile.exists())
						gotoScreen(14);
					else
						gotoScreen(15);
				}
			} else
			{
				if (isKeyPressed(19) && prevScreen != 13)
				{
					gotoScreen(prevScreen);
					playSound(1, 26, false);
					return;
				}
				// currentItem is the scroll speed added to textY each frame, limited to -5..5. The
				// first press in a new direction stops the scroll.
				if (isKeyPressed(2))
				{
					if (currentItem > 0)
						currentItem = 0;
					else
					if (currentItem > -5)
						currentItem--;
					playSound(1, 17, false);
					selectedItem = currentItem;
				} else
				if (isKeyPressed(1))
				{
					if (currentItem < 0)
						currentItem = 0;
					else
					if (currentItem < 5)
						currentItem++;
					playSound(1, 17, false);
					selectedItem = currentItem;
				} else
				if (isKeyPressed(5) || isKeyPressed(11))
				{
					currentItem = 0;
					playSound(1, 26, false);
				}
			}
			// A touch inside the text area scrolls by the finger's per-frame movement, and a still
			// touch stops it. Deltas are cleared just below so they count per frame.
			if (isPointInside(0, listLeft, 800, GameEngine.lineHeight))
			{
				if (dragging)
					currentItem = -dragDeltaY;
				else
					currentItem = 0;
			} else
			{
				currentItem = selectedItem;
			}
			dragDeltaX = dragDeltaY = 0;
			textY += currentItem;
			short aword0[][] = layoutTable[0];
			if (!ScreenController.isButtonPressed(13))
				aword0[4][7] = 2;
			else
				aword0[4][7] = 3;
			if (!ScreenController.isButtonPressed(12))
				aword0[5][7] = 28;
			else
				aword0[5][7] = 29;
		} else
		if (i == 3)
		{
			drawLayerSprites(0);
			try
			{
				setClip(0, listLeft, 800, GameEngine.lineHeight - 30);
				uiSprites[1].setPalette(0);
				Frame frame2 = uiSprites[1];
				String s5 = textBuffer.toString();
				int i2 = GameEngine.lineWidth;
				int l2 = GameEngine.lineHeight;
				short aword2[] = frame2.wrapTextToWidth(s5, i2, wrapWords);
				uiSprites[1].drawWrappedText(graphics, textBuffer.toString(), aword2, 400, textY, 0, -1, 17);
				// The logo is drawn only while its row overlaps the visible area, with a 50 px
				// margin.
				if (textY + offsetY <= listLeft + GameEngine.lineHeight && textY + offsetY + 50 >= listLeft)
				{
					sprites[1].setPalette(1);
					sprites[1].paintFrame(graphics, 0, 400 - (sprites[1].getFrameWidth(0) >> 1), (textY + offsetY) - 17, 0);
				}
			}
			catch (Throwable throwable) { }
		}
	}

	private static int tintColor(int i)
	{
		return blendColor(i, 0x808080, 256);
	}

	private static void runHelpScreen(int i)
	{
		if (i == 0)
		{
			setItems(2060, 2057, itemTable);
			if (layoutHeights == null)
				layoutHeights = new int[3];
			layoutHeights[2] = 156;
			inputLevel = 1;
			openMainMenu();
			if (hasSave || locked)
			{
				if (prevScreen != 38)
				{
					highlightIndex = 2;
					defaultKey = 2;
					playSound(0, 2, false);
				}
			}
			setKeyFlag(32, 4, true);
			setKeyFlag(32, 5, true);
			short aword0[][] = layoutTable[32];
			aword0[6][8] = 2072;
			aword0[7][8] = 2071;
			drawLabelAt(32, 0, getString(2060));
		}
		if (i == 2)
		{
			for (int j = 0; j < 2; j++)
			{
				// Resets both buttons to 5 each frame. Only the entry that is both the selection
				// and under the pointer gets 6.
				layoutTable[32][j + 4][7] = 5;
				if (j == inputLevel && hoverIndex == inputLevel)
					layoutTable[32][j + 4][7]++;
			}

			if (wasInterrupted)
			{
				inputLevel = 1;
				if (defaultKey != -1)
				{
					playSound(0, defaultKey, false);
					autoTimer = 5000;
				}
			}
			int j = getLastKey();
			if (j == 18 || j == 5 || j == 11)
			{
				// Only the low 28 bits hold the option id. 2071 and 2072 are the ids written into
				// entries 7 and 6 of layer 32 during setup.
				if ((inputKeys[inputLevel] & 0xfffffff) == 2071)
				{
					if (!hasSave && !locked)
					{
						setCursorPos(4, 15);
					} else
					{
						checkUnlocks();
						updateScore();
						if (bonusCount != 0)
							setCursorPos(4, 28);
						else
						if (hasSave)
							setCursorPos(4, 44);
						else
							setCursorPos(4, 47);
					}
					switchScreen(9, true);
					Session.updateAll();
					defaultKey = -1;
					highlightIndex = -1;
					playSound(1, 26, false);
				} else
				if ((inputKeys[inputLevel] & 0xfffffff) == 2072)
				{
					paused = false;
					Session.updateAll();
					defaultKey = -1;
					highlightIndex = -1;
					gameMode = 0;
					if (hasSave || locked)
					{
						raceMode = 1;
						setupRaceState();
						playLevelTrack();
						switchScreen(31, true);
					} else
					{
						switchScreen(34, true);
					}
					playSound(1, 18, false);
				}
			} else
			if (j == 19)
			{
				if (!hasSave && !locked)
				{
					setCursorPos(4, 15);
				} else
				{
					checkUnlocks();
					updateScore();
					if (bonusCount != 0)
						setCursorPos(4, 28);
					else
					if (hasSave)
						setCursorPos(4, 44);
					else
						setCursorPos(4, 47);
				}
				switchScreen(9, true);
				Session.updateAll();
				defaultKey = -1;
				highlightIndex = -1;
				playSound(1, 26, false);
			}
		}
		if (i == 3)
		{
			handleScreenMode();
			if (isSingleMode())
			{
				setColor(0x99000000);
				fillRect(graphics, 0, 0, 800, 480);
			}
			drawLayerSprites(32);
		}
	}

	private static void runCreditsScreen(int i)
	{
		if (i == 0)
		{
			setItems(2060, 2057, itemTable);
			inputLevel = 1;
			inCreditsSetup = true;
			if (hasSave || locked)
			{
				highlightIndex = 2;
				defaultKey = 2;
				playSound(0, 2, false);
			}
			inCreditsSetup = false;
			setKeyFlag(32, 4, true);
			setKeyFlag(32, 5, true);
			setKeyFlag(32, 3, true);
			short aword0[][] = layoutTable[32];
			aword0[6][8] = 2072;
			aword0[7][8] = 2071;
			drawLabelAt(32, 0, getString(2239));
		}
		if (i == 2)
		{
			for (int j = 0; j < 2; j++)
			{
				layoutTable[32][j + 4][7] = 5;
				if (j == inputLevel && hoverIndex == inputLevel)
					layoutTable[32][j + 4][7]++;
			}

			// After an interruption the selection returns to option 1. The pending sound is
			// replayed and autoTimer restarts at 5000.
			if (wasInterrupted)
			{
				inputLevel = 1;
				if (defaultKey != -1)
				{
					playSound(0, defaultKey, false);
					autoTimer = 5000;
				}
			}
			int j = getLastKey();
			if (j == 18 || j == 5 || j == 11)
			{
				if ((inputKeys[inputLevel] & 0xfffffff) == 2071)
				{
					switchScreen(37, true);
					playSound(1, 26, false);
				} else
				if ((inputKeys[inputLevel] & 0xfffffff) == 2072)
				{
					setCursorPos(4, 52);
					fpCount = 0;
					switchScreen(9, true);
					Session.updateAll();
					defaultKey = -1;
					highlightIndex = -1;
					playSound(1, 18, false);
				}
			} else
			if (j == 19)
			{
				switchScreen(37, true);
				playSound(1, 26, false);
			}
		}
		if (i == 3)
		{
			handleScreenMode();
			if (isSingleMode())
			{
				setColor(0x99000000);
				fillRect(graphics, 0, 0, 800, 480);
			}
			drawLayerSprites(32);
		}
		// Clears key flag 3, which only this screen's setup turns on.
		if (i == 1)
			setKeyFlag(32, 3, false);
	}

	private static void runResultScreen(int i)
	{
		if (i == 0)
		{
			// Screen 24 is the pause screen entered below. Returning from it must not rerun the
			// setup (effects, level load) a second time.
			if (prevScreen == 24)
				return;
			// (volumeLevel + 3) - 2 is volumeLevel + 1. With volumeLevel 0 this gives 1 here and 0
			// on the next line.
			layoutTable[26][8][7] = (short)((volumeLevel + 3) - 2);
			layoutTable[26][5][7] = (short)((volumeLevel + 2) - 2);
			for (int j = 0; j < 150; j++)
				spawnEffectDefault(400, 160, (byte)13, 13, 0, null);

			loadLevel(26, 1, 0);
			effectCounter = 0;
			if (raceMode == 3 || (!locked && !hasSave && player.raceIndex < 3))
			{
				highlightIndex = 1;
				defaultKey = 1;
				playSound(0, 1, false);
			}
		}
		if (i == 2)
		{
			notifyWorkers(frameDelta);
			player.steerAngle = 0;
			if (pauseRequested || isKeyPressed(18))
			{
				pauseRequested = false;
				switchScreen(24, true);
				playSound(1, 18, false);
			}
			if (allDone)
				openMainMenu();
			if (isScriptRunning())
				updateScript();
			else
			if (checkRandomHit())
			{
				if (bonusCount == 0 && !changed && !modified)
				{
					if (difficulty == 0)
					{
						hasSave = !autoStopped;
						setCursorPos(4, defaultScreenArg);
					} else
					{
						setCursorPos(4, 44);
					}
				} else
				{
					setCursorPos(4, 28);
				}
				switchScreen(9, true);
				defaultKey = -1;
				highlightIndex = -1;
				playSound(1, 18, false);
			}
		}
		if (i == 3)
		{
			if (isSingleMode())
				drawScene(false);
			drawLayerSprites(26);
			if (isMultiMode())
				drawRaceObjects();
			drawCursor();
		}
	}

	private static void runScoreScreen(int i)
			throws IOException {
		if (i == 0)
		{
			// Same as the result screen: coming back from pause must not record the score twice.
			if (prevScreen == 24)
				return;
			// Row-major index: currentGroup 2, colCount 5, bonusId 3 gives slot 13.
			int j = (currentGroup * colCount) + bonusId;
			// -1 marks an empty slot, so the first result is stored as is. Difficulties 2 and 11
			// keep the lowest value and show it as a time; the others keep the highest.
			if (rankValues[j] == -1)
				rankValues[j] = cachedValue;
			else
			if (difficulty != 2 && difficulty != 11)
				rankValues[j] = Math.max(cachedValue, rankValues[j]);
			else
				rankValues[j] = Math.min(cachedValue, rankValues[j]);
			// Saved before the labels are built, so the record survives even if the screen is left
			// early.
			saveState(false);
			layoutTable[27][7][7] = (short)((volumeLevel + 2) - 2);
			drawLabelAt(27, 0, String.valueOf(currentTab + 1));
			String s;
			if (difficulty != 2 && difficulty != 11)
				s = String.valueOf(cachedValue);
			else
			{
				appendTimeLabelAll(cachedValue, true, true, false);
				s = textBuffer.toString();
			}
			drawLabelAt(27, 1, s);
			for (j = 0; j < 150; j++)
				spawnEffectDefault(400, 160, (byte)13, 13, 0, null);

			loadLevel(27, 2, 0);
			effectCounter = 0;
			if (raceMode == 3 || (!locked && !hasSave && player.raceIndex < 3))
			{
				highlightIndex = 1;
				defaultKey = 1;
				playSound(0, 1, false);
			}
		}
		if (i == 2)
		{
			notifyWorkers(frameDelta);
			player.steerAngle = 0;
			if (pauseRequested || isKeyPressed(18))
			{
				pauseRequested = false;
				switchScreen(24, true);
				playSound(1, 18, false);
			}
			if (allDone)
				openMainMenu();
			if (isScriptRunning())
				updateScript();
			else
			if (checkRandomHit())
			{
				if (bonusCount == 0 && !scoreChanged)
				{
					if (difficulty == 0)
					{
						hasSave = !autoStopped;
						setCursorPos(4, defaultScreenArg);
					} else
					{
						setCursorPos(4, 47);
					}
				} else
				{
					setCursorPos(4, 28);
				}
				switchScreen(9, true);
				defaultKey = -1;
				highlightIndex = -1;
				playSound(1, 18, false);
			}
		}
		if (i == 3)
		{
			if (isSingleMode())
				drawScene(false);
			drawLayerSprites(27);
			if (isMultiMode())
				drawRaceObjects();
			drawCursor();
		}
	}

	private static void runLevelScreen(int i)
	{
		if (i == 0)
		{
			layoutTable[6][7][7] = (short)((volumeLevel + 2) - 2);
			layoutTable[6][9][8] = (short)(volumeLevel + 282);
			drawLabelAt(6, 0, (new StringBuffer()).append("+").append(levelBase).toString());
			barMin = 0;
			// This is the value before the levelBase gain shown as "+levelBase", so the bar
			// animates from old to new.
			levelValue = (levels[getCurrentStageId()] - levelBase);
			findTierByValue(levelValue);
			setTimerState(6, 3, 0, -1);
			scoreAccum = 0;
			int j = levelValue;
			int k = levels[getCurrentStageId()];
			int i1 = findTierByValue(levelValue);
			drawLabelAt(6, 1, (new StringBuffer()).append(levels[getCurrentStageId()]).append("/").append(thresholds[i1]).toString());
			coinCount = i1;
			int k1 = findTierByValue(k);
			if (k1 > i1)
				levelUpPending = true;
			// Keeps thresholds[k1] inside the array when the new value lands in the last tier.
			if (k1 == levelCount)
				k1--;
			barMax = -1;
			// sum the bar progress over every tier between the old and the new value
			while (i1 <= k1)
			{
				// Reads thresholds[i1 - 1], so findTierByValue must return at least 1 here.
				int l = thresholds[i1 - 1];
				int j1 = thresholds[i1];
				scoreAccum += ((Math.min(k, j1) - l) * 20) / (j1 - l) - ((j - l) * 20) / (j1 - l);
				if (barMax < 0)
					barMax = ((j - l) * 20) / (j1 - l);
				i1++;
				j = j1;
			}
			clearInput();
		}
		if (i == 2)
		{
			if (isScriptRunning())
			{
				updateScript();
				return;
			}
			if (allDone)
				openMainMenu();
			// A full bar (20 steps) advances to the next tier. The bar restarts from zero and the
			// label shows the next threshold.
			if (barMax == 20)
			{
				if (scoreAccum >= 0)
				{
					int k1 = findTierByValue(levelValue);
					if (k1 + 1 < levelCount)
					{
						levelValue = thresholds[k1];
						barMin = 0;
						barMax = 0;
					} else
					{
						scoreAccum--;
					}
					coinCount++;
					drawLabelAt(6, 1, (new StringBuffer()).append(levels[getCurrentStageId()]).append("/").append(thresholds[coinCount]).toString());
				}
			} else
			if (scoreAccum > 0)
			{
				scoreAccum--;
				barMin++;
				barMax++;
			}
			if (isKeyPressed(18) || isKeyPressed(5) || isKeyPressed(11))
			{
				gotoScreen(43);
				playSound(1, 18, false);
			}
		}
		if (i == 3)
		{
			drawLayerSprites(6);
			if (blinkPhase(1000) && !isScriptRunning() && !allDone)
			{
				uiSprites[1].setPalette(0);
				uiSprites[1].drawString(graphics, getString(2127), screenWidth >> 1, screenHeight - 70, 3);
			}
		}
	}

	private static void runBonusScreen(int i)
			throws IOException {
		if (i == 0)
		{
			drawLabelAt(7, 0, (new StringBuffer()).append(levels[getCurrentStageId()]).toString());
			setTimerState(7, 4, 0, -1);
			setKeyFlag(7, 3, false);
			setKeyFlag(7, 4, false);
			clearInput();
		}
		if (i == 2)
		{
			if (isScriptRunning())
			{
				updateScript();
				return;
			}
			boolean flag = allDone;
			if (isKeyPressed(18) || isKeyPressed(5) || isKeyPressed(11))
			{
				if (hasSave)
				{
					// bgmStarted makes this jump to the main menu happen only once.
					if (allUnlocked() && !bgmStarted)
					{
						gotoMainmenu();
						bgmStarted = true;
						gotoScreen(13);
					} else
					if (levelUpPending && layoutTable[7][4][4] == 0)
					{
						setKeyFlag(7, 3, true);
						setKeyFlag(7, 4, true);
						levelUpPending = false;
					} else
					{
						gotoScreen(50);
					}
				} else
				if (locked)
					gotoScreen(46);
				playSound(1, 18, false);
			}
		}
		else if (i == 3) {
			drawLayerSprites(7);
			if (blinkPhase(1000) && !isScriptRunning()) {
				uiSprites[1].setPalette(0);
				uiSprites[1].drawString(graphics, getString(2127), screenWidth >> 1, screenHeight - 70, 3);
			}
		}
	}

}
