package com.solsatra.android.GAND.GloftFGT3.S800x480;

public final class GameEngine extends GLLib implements GameCallback {
	private static StringBuffer textBuffer;
	private static int menuState;
	private static int revealTime;
	private static int panelMode;
	private static int offsetX;
	private static int offsetY;
	private static int[] slotIds;
	private static int slotCount;
	static SpriteSet[] sprites;
	static int currentLevel;
	private static int hudRank;
	private static boolean hasItem2;
	private static short overrideX;
	private static short overrideY;
	private static short overrideParam7;
	private static short overrideParam8;
	private static int[] levels;
	private static int levelBase;
	private static int languageIndex;
	private static int[] colorTable;
	private static int[] levelData;
	private static int stageIndex2;
	private static int[] selectedColors;
	private static int groupScroll;
	private static int stageColor;
	private static int[] cellSource;
	private static int pendingValue;
	private static int stepScale;
	static int firstItem;
	private static int dragDirection;
	private static int dragOffset;
	private static int animOffset;
	private static short[] optionFrames;
	private static boolean showSecondMarker;
	private static boolean showFirstMarker;
	private static int optionIcon;
	private static boolean optionAlternate;
	private static int difficulty3;
	private static boolean hasSave2;
	static int returnScreen;
	private static int dragSpeed;
	private static int doneMask;
	private static int cash;
	static int pageIndex2;
	static int[][] itemPrices;
	private static int coinCount;
	private static int bonusId;
	private static int currentTab;
	private static int cursorOffset;
	private static int currentGroup;
	static int screenId;
	public static int hoverIndex;
	private static int[] barScratch;
	static boolean isDemo;
	static boolean isPaused;
	private static int iconIndex;
	private static int bonusLevel;
	private static int scrollBase;
	private static boolean autoScroll;
	static int selectedOffer;
	static boolean iapEnabled;
	private static int dragSlideTime;
	private static int revealDuration;
	private static int dragDeltaY;
	private static boolean hardFlag;
	private static boolean hasRecord;
	public static short[][][] layoutTable;
	/**
	 * This is the row being painted. drawLayoutRow fills it and paintItem edits it before
	 * executeCommand. Fields 2 and 3 hold x and y, and 5 and 6 hold width and height.
	 */
	private static short[] cellData;

	/**
	 * This loads the layout row for kind and action into cellData, applies the overrides, then
	 * adds the per-kind drawing, captions and conditions.
	 */
	private static void paintItem(int kind, int action)
	{
		drawLayoutRow(kind, action);

		// The overrides replace the position, fields 2 and 3. Fields 7 and 8 are replaced only
		// when cellData[0] is 7.
		if (hasItem2)
		{
			cellData[2] = overrideX;
			cellData[3] = overrideY;
			if (cellData[0] == 7)
			{
				cellData[7] = overrideParam7;
				cellData[8] = overrideParam8;
			}
		}

		// This reads the table row, not cellData, so the anchor math below uses table coordinates
		// even when hasItem2 overrode the position.
		short[] layout = layoutTable[kind][action];
		if (layout[0] == 9)
		{
			if (screenId != 49 && screenId != 51 && screenId != 52 && screenId != 53)
			{
				switch(difficulty3)
				{
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				{
					int newX = layout[2];
					short y = layout[3];
					int id = levelData[stageIndex2 * 14 + 2];
					if (isDone(id))
					{
						// The table row is copied back into cellData, which drops the hasItem2
						// overrides for this text.
						copyShorts(layout, cellData);
						String ss2;
						int ss2w;
						if (isFlagSetC(id))
						{
							ss2 = "\\3" + GLLib.formatNumber(bonusLevel, languageIndex);
							ss2w = sprites[35].getFrameWidth(32);
						}
						else
						{
							ss2 = "\\3" + GLLib.formatNumber(cash, languageIndex);
							ss2w = sprites[35].getFrameWidth(27);
						}
						// The total width is text plus icon plus a 5 px gap. Centred with
						// layout[5] = 200 and tw1 = 80, x moves right by 60.
						int tw1 = setSpriteText(1, ss2) + ss2w + 5;

						short th = layout[6];
						short anchor = layout[9];

						// place icon and text according to the layout's anchor flags
						if ((anchor & 8) != 0)
							newX = layout[5] + newX - tw1;
						else if ((anchor & 1) != 0)
							newX += (layout[5] - tw1) / 2;
						else if ((anchor & 4) == 0)
							newX = 0;

						if (isFlagSetC(id))
						{
							sprites[35].paintFrame(GLLib.graphics, 32, newX, y - 6, 0);
						}
						else
						{
							sprites[35].paintFrame(GLLib.graphics, 27, newX, y - 2, 0);
						}
						cellData[0] = 6;
						// The text starts after the icon and the 5 px gap, centred vertically on
						// the row height.
						drawText(1, ss2, newX + ss2w + 5, th / 2 + y, 6);
					}
					break;
				}
				default:
					break;
				}
			}
		}

		switch (kind) {
		case 1:
			if (action == 4)
			{
				int t = previousSlotValue(stageIndex2);

				// A value of -1, or the current stage itself, means there is no distinct neighbour
				// to draw.
				if (t != -1 && t != stageIndex2)
					drawMenuEntries(t, offsetX - 54, offsetY + 328, 1);
			}
			else if (action == 5)
			{
				// Both coordinates are taken at half of dragSlideTime. They lie between the
				// previous-slot position (-54, 328) used by action 4 and the next-slot position
				// (872, 327) used by action 6.
				int mX = computeRatio(-54, 872, dragSlideTime / 2, dragSlideTime, false);
				int mY = computeRatio(328, 327, dragSlideTime / 2, dragSlideTime, false);
				drawMenuEntries(stageIndex2, mX + offsetX, mY + offsetY, 1);
			}
			else if (action == 6)
			{
				int t2 = nextSlotValue(stageIndex2);

				if (t2 != -1 && t2 != stageIndex2)
					drawMenuEntries(t2, offsetX + 872, offsetY + 327, 1);
			}
			else if (action == 10)
			{
				int t2 = previousSlotValue(stageIndex2);
				if (t2 != -1 && t2 != stageIndex2)
					executeCommand(kind, cellData);
			}
			else if (action == 11)
			{
				int t2 = nextSlotValue(stageIndex2);
				if (t2 != -1 && t2 != stageIndex2)
					executeCommand(kind, cellData);
			}
			else if (action == 13)
			{
				// This shows at most 7 slots. With fewer, the first row moves down by (7 -
				// slotCount) / 2, and an odd gap adds a 34 px shift. For example, slotCount 4
				// starts one row later and shifts x by 34.
				int count = 7;
				int xInc = 0;
				if (slotCount < 7)
				{
					action += (7 - slotCount) / 2;
					count = slotCount;
					if ((7 - slotCount) % 2 == 1)
						xInc = 17 + 17;
				}
				// The action parameter doubles as the row index here. slotIds must hold at least
				// groupScroll + count entries.
				for (int i=0; i < count; i++, action++)
				{
					drawLayoutRow(kind, action);
					cellData[2] += xInc;
					// The current stage uses frame 28 and all the others 27.
					if (slotIds[groupScroll + i] == stageIndex2)
						cellData[7] = 28;
					else
						cellData[7] = 27;
					executeCommand(kind, cellData);
				}
			}
			else if (action == 20)
			{
				int[] data = levelData;
				int stage = stageIndex2;
				formatRecord(levelData[stageIndex2 * 14 + 11]);
				executeText(textBuffer.toString(), cellData);
			}
			else if (action == 21)
			{
				setCaption(0, getStageTitle());
				executeCommand(kind, cellData);
			}
			else if (action == 22)
			{
				short y = cellData[3];
				int y_2 = y + cellData[6];
				drawColorRect(GLLib.graphics, 0, y, 800, y_2 - y, 0x40000000);
				drawMessage((y + y_2) / 2);
				GLLib.setColor(0xffff0000);
				GLLib.drawLine(0, y, 800, y);
				GLLib.drawLine(0, y_2, 800, y_2);
			}
			else if (action == 26)
			{
				if (getCurrentZoneIndex() != 0)
				{
					appendTimeLabel(getCurrentZoneIndex(), true, false);
				}
				else
				{
					textBuffer.setLength(0);
					textBuffer.append('-');
				}
				executeText(textBuffer.toString(), cellData);
			}
			else if (action == 27)
			{
				String s = "-";

				if (getCurrentValue() != 0)
				{
					s = "0-100" + "=" + formatCurrentPair() + " " + getString(65);
				}
				executeText(s, cellData);
			}
			else if (action == 28)
			{
				String s = "-";

				if (getScaledCost() != 0)
				{
					s = "" + buildCharText() + " " + getString(66);
				}
				executeText(s, cellData);
			}
			break;

		case 2:
			if (action == 11)
			{
				for (int i=0; i <= 5; i++)
				{
					// The net offset 122 - 120 - 2 is 0, so each tab is drawn at the y of layout
					// rows 18 to 23 of this kind.
					int y = layoutTable[kind][18 + i][3] + 122 - 120 - 2;
					if (i == 5)
					{
						drawColorRect(GLLib.graphics, 366, y, 108, 22, 0x40646664);
					}
					else
						drawColorRect(GLLib.graphics, 336, y, 88, 22, 0x40646664);
					// Inactive tabs get grey top and right edges. The active tab gets a yellow and
					// red double top line plus a yellow right edge, and tab 5 is wider and has no
					// right edge.
					if (i != currentTab && i != 5)
					{
						drawColorLine(GLLib.graphics, 336, y, 423, y, 0xa4a2a4);
						drawColorLine(GLLib.graphics, 425, y, 425, y + 22 - 1, 0xa4a2a4);
					}
					else if (i == 5)
					{
						drawColorLine(GLLib.graphics, 366, y, 473, y, 0xffff00);
						drawColorLine(GLLib.graphics, 366, y + 1, 473, y + 1, 0xff0000);
					}
					else
					{
						drawColorLine(GLLib.graphics, 336, y, 423, y, 0xffff00);
						drawColorLine(GLLib.graphics, 336, y + 1, 423, y + 1, 0xff0000);
						drawColorLine(GLLib.graphics, 425, y, 425, y + 22 - 1, 0xffff00);
					}
				}
			}
			break;
		case 3:
			if (action == 6)
			{
				// The commands and markers are clipped to the strip from y 18 to 258. The full
				// screen is restored before the race objects so they are not cut off.
				GLLib.setClip(0, 18, 800, 240);
				drawCommands();
				drawSlotMarkers();
				GLLib.setClip(0, 0, GLLib.getWidth(), GLLib.getHeight());
				drawRaceObjects();
				executeCommand(kind, cellData);
			}
			else if (action == 10)
			{
				if (blinkPhase(1000))
				{
					executeCommand(kind, cellData);
				}
			}
			break;
		case 6:
			if (action == 13)
			{
				setCaption(0, String.valueOf(coinCount));
				executeCommand(kind, cellData);
			}
			break;
		case 8:
			if (action >= 5 && action <= 6)
			{
				// Actions 5 and 6 stand for indices 0 and 1. The returnScreen entry uses frame 7
				// when it is also hovered and 1 otherwise, and the other entry uses 0.
				if (action - 5 == returnScreen)
				{
					if (hoverIndex == returnScreen)
					{
						cellData[7] = 7;
					}
					else
						cellData[7] = 1;
				}
				else
					cellData[7] = 0;

				executeCommand(kind, cellData);
			}
			else if (action >= 7 && action <= 8)
			{
				executeCommand(kind, cellData);
			}
			break;
			case 9:
				if (action == 4)
				{
					cellData[8] = (short) (iconIndex + 357);
					executeCommand(kind, cellData);
				}
				else if (action == 7)
				{
					cellData[2] += animOffset;
					executeCommand(kind, cellData);
				}
				else if (action == 8)
				{
					cellData[2] -= animOffset;
					executeCommand(kind, cellData);
				}
				break;
			case 11:
				if (action == 4)
				{
					// Screens not listed keep the table's cellData[8].
					switch(screenId)
					{
						case 5:
							cellData[8] = 2237;
							break;
						case 6:
							cellData[8] = 2061;
							break;
						case 7:
							cellData[8] = 2059;
							break;
						case 8:
							cellData[8] = 2060;
							break;

						case 24:
							cellData[8] = 2048;
							break;
						case 25:
							cellData[8] = 2050;
							break;
						case 26:
							cellData[8] = 2051;
							break;
						case 37:
							cellData[8] = 2060;
							break;
						case 38:
							cellData[8] = 2239;
							break;
						default:
							break;
					}
					executeCommand(kind, cellData);
				}
				else if (action == 19)
				{
					if (screenId == 38)
						executeCommand(kind, cellData);
				}
				else if (action == 22)
				{
					if (screenId == 26)
					{
						if (GLLib.isKeyDown(10) || GLLib.isKeyDown(3))
						{
							cellData[7] = 43;
						}
						cellData[2] += animOffset;
						executeCommand(kind, cellData);
					}
				}
				else if (action == 23)
				{
					if (screenId == 26)
					{
						if (GLLib.isKeyDown(12) || GLLib.isKeyDown(4))
						{
							cellData[7] = 44;
						}
						cellData[2] -= animOffset;
						executeCommand(kind, cellData);
					}
				}
				break;
			case 12:
				if (action == 16)
				{
					short p0x = cellData[2];
					short p0y = cellData[3];
					// The needle tip lies 49 px from the pivot at angle hudRank. The trig results
					// are fixed point, so fromFixed converts the scaled value back to pixels.
					int p1x = GLLib.fromFixed(GLLib.cos(hudRank) * 49) + p0x;
					int p1y = GLLib.fromFixed(GLLib.sin(hudRank) * 49) + p0y;

					GLLib.setColor(0xff0000);
					// Nine lines run from a 3x3 block of start pixels to one tip, making the
					// needle thick at the base and pointed at the end.
					GLLib.drawLine(p0x, p0y, p1x, p1y);
					GLLib.drawLine(p0x, p0y+1, p1x, p1y);
					GLLib.drawLine(p0x+1, p0y, p1x, p1y);
					GLLib.drawLine(p0x+1, p0y+1, p1x, p1y);

					GLLib.drawLine(p0x, p0y+2, p1x, p1y);
					GLLib.drawLine(p0x+2, p0y, p1x, p1y);
					GLLib.drawLine(p0x+2, p0y+1, p1x, p1y);
					GLLib.drawLine(p0x+1, p0y+2, p1x, p1y);
					GLLib.drawLine(p0x+2, p0y+2, p1x, p1y);
				}
				break;
			case 14:
				if (action == 2)
				{
					if (!hasSave2)
					{
						executeCommand(kind, cellData);
					}
				}
				else if (action == 3)
				{
					if (hasSave2)
					{
						executeCommand(kind, cellData);
					}
				}
				else if (action == 6)
				{
					drawSelectionRing();
					drawSelector();
				}
				else if (action == 9)
				{
					executeCommand(kind, cellData);
					short x = cellData[2];
					short y = cellData[3];
					short w = cellData[5];
					short h = cellData[6];

					// The cell's own rectangle is used as the clip, so the tool sprite, offset 33
					// px left plus cursorOffset, cannot spill out of it.
					GLLib.setClip(x, y, w, h);

					int newX = x - 33 + cursorOffset;
					drawEntity(42, getSelectedTool(), 0L, newX, y, 0);

					clearScreen();
					// When isUnlocked(menuState) is true, the cell gets a half-transparent black
					// cover with actor 38 centred on it.
					if (isUnlocked(menuState))
					{
						short px = cellData[2];
						drawColorRect(GLLib.graphics, px, y, w, h, 0x7f000000);
						drawActor(38, 0, w / 2 + px, h / 2 + y, 0);
					}
				}
				else if (action == 12)
				{
					if (isUnlocked(menuState))
					{
						executeCommand(kind, cellData);
					}
				}
				else if (action == 13)
				{
					if (!hasSave2)
					{
						short y = cellData[3];
						int y_2 = y + cellData[6];
						drawColorRect(GLLib.graphics, 0, y, 800, y_2 - y, 0x40000000);
						// On menuState 9 the band is drawn without the message.
						if (menuState != 9)
							drawMessage((y + y_2) / 2);
						GLLib.setColor(0xffff0000);
						GLLib.drawLine(0, y, 800, y);
						GLLib.drawLine(0, y_2, 800, y_2);
					}
				}
					break;
			case 15:
				if (action == 16)
				{
					int base;
					// A hoverIndex of -1 falls back to returnScreen. optionFrames holds 3 entries
					// per option: normal, alternate and the action 15 frame. For example, option 2
					// uses indices 6, 7 and 8.
					if (hoverIndex == -1)
						base = returnScreen * 3;
					else
						base = hoverIndex * 3;
					int frame = optionAlternate ? base + 1 : base;
					cellData[7] = optionFrames[frame];
					cellData[8] = (short) optionIcon;
					executeCommand(kind, cellData);
				}
				else if (action >= 7 && action <= 10)
				{
					int k = action - 7;
					// The returnScreen entry is marked only when nothing is hovered. Otherwise the
					// hovered entry gets frame 7.
					if (k == returnScreen && hoverIndex == -1)
						cellData[7] = 1;
					else if (hoverIndex == k)
						cellData[7] = 7;
					else
						cellData[7] = 0;
					executeCommand(kind, cellData);
				}
				else if (action >= 11 && action <= 14)
				{
					// Every entry except the returnScreen one moves one frame on.
					if (action - 11 != returnScreen)
						cellData[7]++;
					executeCommand(kind, cellData);
				}
				else if (action == 15)
				{
					// This moves right by the x distance between row 11 + returnScreen and row 11,
					// so for returnScreen 0 it does not move.
					cellData[2] += layoutTable[kind][returnScreen + 11][2] - layoutTable[kind][11][2];
					cellData[8] = optionFrames[returnScreen * 3 + 2];
					executeCommand(kind, cellData);
				}
				else if (action == 19)
				{
					if (showFirstMarker)
						executeCommand(kind, cellData);
				}
				else if (action == 20)
				{
					if (showSecondMarker)
						executeCommand(kind, cellData);
				}
				else if (action == 21 && isOptionAvailable())
				{
					executeCommand(kind, cellData);
				}
				break;
				case 16:
				case 38:
					if (action == 3)
					{
						if (screenId == 19 || screenId == 20)
						{
							cellData[8] = 60;
						}

						executeCommand(kind, cellData);
					}
					break;
				case 17:
					if (action == 11)
					{
						setCaption(0, GLLib.formatNumber(levels[getCurrentStageId()] - levelBase, languageIndex));
						executeCommand(kind, cellData);
					}
					break;
				case 18:
					if (action >= 12 && action <= 14)
					{
						// Rows 12 to 14 move by dragSpeed * stepScale. Directions 3 and 4 subtract
						// dragOffset, while rows 16 to 21 add it for directions 1 and 2.
						cellData[3] += dragSpeed * stepScale;
						if (dragDirection == 4 || dragDirection == 3)
							cellData[3] -= dragOffset;
						executeCommand(kind, cellData);
					}
					else if (action >= 16 && action <= 18)
					{
						if (dragDirection == 2 || dragDirection == 1)
							cellData[3] += dragOffset;
						// Each item has 3 frames starting at k * 3. A not-done item uses +2, and
						// that takes precedence over the +1 used for the returnScreen item. For
						// example, k = 4 not done gives frame 14.
						int k = firstItem + action - 16;
						cellData[7] = (short) (k * 3);
						if (!isBitSet(doneMask, k))
							cellData[7] += 2;
						else if (k == returnScreen)
							cellData[7]++;

						executeCommand(kind, cellData);
					}
					else if (action >= 19 && action <= 21)
					{
						if (dragDirection == 2 || dragDirection == 1)
							cellData[3] += dragOffset;
						int k = firstItem + action - 19;
						cellData[8] = (short) offsetId(firstItem + action - 19);
						if (!isBitSet(doneMask, k))
							cellData[7] = 18;

						executeCommand(kind, cellData);
					}
					else if (action == 24)
					{
						// The clip height is returnScreen * 246 / 19 + 104, using integer
						// division. For example, returnScreen 5 gives 64 + 104 = 168. While
						// autoScroll is on, scrollBase - dragDeltaY replaces the first term.
						int clip = returnScreen * 246 / 19;
						if (autoScroll)
							clip = -dragDeltaY + scrollBase;
						clip += 104;
						GLLib.setClip(0, 0, 800, clip);
						executeCommand(kind, cellData);
						clearScreen();
					}
					else if (action == 25)
					{
						executeCommand(kind, cellData);
					}
					else if (action == 26)
					{
						executeCommand(kind, cellData);
					}
					else if (action == 28)
					{
						// This applies the same vertical shift as the action 24 clip, so this row
						// moves with the clipped content.
						int clip = returnScreen * 246 / 19;
						int shift = autoScroll ? -dragDeltaY + scrollBase : clip;
						cellData[3] = (short) (shift + cellData[3]);
						executeCommand(kind, cellData);
					}
					break;
				case 20:
					if (action == 26)
					{
						drawSelectionRing();
						drawSelector();
					}
					break;
					case 21:
						if (action == 2)
						{
							if (hasSave2)
								executeCommand(kind, cellData);

						}
						else if (action == 9)
						{
							short y = cellData[3];
							int y_2 = cellData[3] + cellData[6];

							executeCommand(kind, cellData);

							GLLib.setColor(0xffb5b5b5);
							GLLib.drawLine(0, y, 800, y);
							GLLib.drawLine(0, y_2, 800, y_2);
						}
						break;
					case 22:
						for (int i=0; i <= 4; i++)
						{
							if (action == 22 + i && hasItemInRow(i))
								executeCommand(kind, cellData);
						}
						break;

					case 23:
						if(action == 41)
							drawGauge(currentLevel, 0xdcc763, 0x685c00, 635, 198, 130, 80, 200, 2);

						if (action == 42)
						{
							if (isItemSet(bonusId))
								executeCommand(kind, cellData);
						}
						else if (action == 37)
						{
							if (blinkPhase(1000))
							{
								if (!isCurrentMarked())
									executeCommand(kind, cellData);
							}
						}
						break;
					case 24:
						// Key flag 60 is turned off on screen 18 only.
						if(screenId==18)
							setKeyFlag(24, 60, false);
						else
							setKeyFlag(24, 60, true);

						if(action==28)
						{
							// Panel modes 2 and 3 draw with no vertical offset. Mode 0 raises the
							// centre stage by offsetY while the side stages move the opposite way,
							// and mode 1 reverses both directions.
							if (panelMode != 3 && panelMode != 2)
							{
								int dy = 0;
								if (panelMode == 0)
									dy = -offsetY;
								else if (panelMode == 1)
									dy = offsetY;
								drawMenuEntries(stageIndex2, offsetX + 397, dy + 280, 1);
								updateStagePreview(stageIndex2);
							}
							else
								drawMenuEntries(stageIndex2, offsetX + 397, 280, 1);

							if (panelMode == 4)
							{
								int frameX = sprites[getStageSpriteIndex()].getFrameX(0);
								int frameY = sprites[getStageSpriteIndex()].getFrameY(0);
								int frameW = sprites[getStageSpriteIndex()].getFrameWidth(0);
								int frameH = sprites[getStageSpriteIndex()].getFrameHeight(0);
								// reveal the highlighted stage progressively
								int revealW = computeRatio(0, frameW, revealDuration - revealTime, revealDuration, false);
								// The clip uses frame 0's bounds at the same origin as
								// drawMenuEntries, so only the left revealW pixels of the colored
								// stage cover the plain one.
								GLLib.setClip(frameX + 397 + offsetX, frameY + 280 + offsetY, revealW, frameH);
								drawMenuEntryColored(stageIndex2, stageColor, offsetX + 397, offsetY + 280, 1);
								clearScreen();
							}
						}
						else if(action==29||action==30)
						{
							if (panelMode != 3 && panelMode != 2)
							{
								// Action 29 draws the next stage at +770 and action 30 the one
								// after it at +1143. When two steps land on the same stage, or on
								// the centre stage, nothing is drawn, so a short list never shows
								// a stage twice.
								int stageId = nextSlotValue(stageIndex2);
								if (action == 30)
								{
									int t2 = nextSlotValue(stageId);
									if (stageId == t2)
										stageId = -1;
									else
										stageId = t2;
								}
								if (stageId != -1 && stageId != stageIndex2)
								{
									int dy = 0;
									if (panelMode == 0)
										dy = offsetY;
									else if (panelMode == 1)
										dy = -offsetY;

									if (action == 30)
										drawMenuEntries(stageId, offsetX + 1143, dy + 280, 1);
									else
										drawMenuEntries(stageId, offsetX + 770, dy + 280, 1);
								}
							}
							else
							{
								int stageId = nextSlotValue(stageIndex2);
								int target;
								if (action == 30)
								{
									target = nextSlotValue(stageId);
									if (stageId == target)
										target = -1;
								}
								else
									target = stageId;

								if (target != -1 && target != stageIndex2)
								{
									if (action == 30)
										drawMenuEntries(target, offsetX + 1143, 280, 1);
									else
										drawMenuEntries(target, offsetX + 770, 280, 1);
								}
							}
						}
						else if(action==26||action==27)
						{
							if (panelMode != 3 && panelMode != 2)
							{
								// This mirrors actions 29 and 30: action 27 draws the previous
								// stage at +50 and action 26 the one before it at -306.
								int t = previousSlotValue(stageIndex2);
								if (action == 26)
								{
									int t2 = previousSlotValue(t);
									if (t == t2)
										t = -1;
									else
										t = t2;
								}
								if (t != -1 && t != stageIndex2)
								{
									int dy = 0;
									if (panelMode == 0)
										dy = -offsetY;
									else if (panelMode == 1)
										dy = offsetY;

									if (action == 26)
										drawMenuEntries(t, offsetX - 306, 280 - dy, 1);
									else
										drawMenuEntries(t, offsetX + 50, 280 - dy, 1);
								}
							}
							else
							{
								int t = previousSlotValue(stageIndex2);
								int target;
								if (action == 26)
								{
									target = previousSlotValue(t);
									if (t == target)
										target = -1;
								}
								else
									target = t;

								if (target != -1 && target != stageIndex2)
								{
									if (action == 26)
										drawMenuEntries(target, offsetX - 306, 280, 1);
									else
										drawMenuEntries(target, offsetX + 50, 280, 1);
								}
							}
						}
						else if(action==46)
						{
							int stageId = previousSlotValue(stageIndex2);
							if (stageId!=-1 && stageId != stageIndex2 )
							{
									if((GLLib.isKeyDown(10) || GLLib.isKeyDown(3)) && screenId != 18 && !isDemo)
									{
										boolean paused = GameEngine.isPaused;
									}

									if(panelMode != 3 && panelMode != 2 && !isDemo)
									{
										cellData[2] += animOffset;
										if(screenId!=18)
											executeCommand(kind, cellData);
									}
							}
						}
						else if(action==47)
						{
							int stageId = nextSlotValue(stageIndex2);
							if (stageId!=-1 && stageId != stageIndex2 )
							{
									if((GLLib.isKeyDown(12) || GLLib.isKeyDown(4)) && screenId != 18 && !isDemo)
									{
										boolean paused = GameEngine.isPaused;
									}

									if(panelMode != 3 && panelMode != 2 && !isDemo)
									{
										cellData[2] -= animOffset;
										if(screenId!=18)
											executeCommand(kind, cellData);
									}
							}
						}
						else if(action==48)
						{
							int itemId=levelData[stageIndex2*14+2];
							if (panelMode == 3 || panelMode == 2||panelMode==0||panelMode==1)
								{}
							else if (isBonus(itemId))
								executeCommand(kind, cellData);
						}
						else if(action==49)
						{
							int type = getCurrentStageType();
							cellData[8] = (short)type;

							if(panelMode == 3 || panelMode == 2||screenId==18)
								{}
							else
								executeCommand(kind, cellData);
						}
						else if(action==50)
						{
							if(panelMode == 3 || panelMode == 2)
							{
							}
							else
							{
									String ss =getStageTitle()+"";
									if(screenId!=18)
										executeText(ss, cellData);
							}

						}

						else if(action==51)
						{
							if(panelMode == 3 || panelMode == 2||screenId==18)
								{}
							else
							{
								if(hasRecord)
								{
									short y = cellData[3];
									drawMessage((y + (cellData[6] + y)) / 2);
								}
								else
								{
									String ss;
									if(getScaledCost()!=0)
									{
										String amount = GLLib.formatNumber(getScaledCost(),languageIndex) + " ";
										if(hardFlag)
										{
											ss = amount + getString(66);
										}
										else
										{
											ss = amount + getString(68);
										}
									}
									else
										ss = "-";

									setCaption(0 , ss);

									int itemId=levelData[stageIndex2*14+2];
									if(isDone(itemId)&&isFlagSetB(itemId)){
										ss =findTierOf(itemId)+"";
									}
									else{
										ss="-";
									}
									setCaption(1, ss);
									executeCommand(kind, cellData);
								}

							}
						}
						else if(action==18)
						{
							executeCommand(kind, cellData);
						}

						else if(action==19)
						{
							    int itemId;
							    // Unlisted difficulty3 values, and the branches that assign
							    // nothing, keep the table's cellData[8].
							    switch(difficulty3)
							    {
							    case 0:
							    case 1:
							    case 4:
							    	if(!isFlagSetB(levelData[stageIndex2*14+2])){
								    	cellData[8]=320+32;
								    }
							    	else if(isDemo)
							    		cellData[8]=320+34;
							    	break;
							    case 2:
							    	if(isFlagSetB(levelData[stageIndex2*14+2]))
							    		cellData[8]=320+17;
							    	else cellData[8]=320+32;
							    	break;
							    case 3:
							    	if(!isFlagSetB(levelData[stageIndex2*14+2]))
							    		cellData[8]=320+16;
							    	else cellData[8]=320+33;
							    	break;
							    case 7:
							    	itemId=levelData[stageIndex2*14+2];
							    	if(!isFlagSetB(itemId))
							    		cellData[8]=320+16;
							    	else if(levels[itemId]==70)
							    		cellData[8]=320+18;
							    	else cellData[8]=320+34;
							    	break;
							    default:
							    	break;
							    }
							    itemId=levelData[stageIndex2*14+2];
							// The icon blinks only when the stage item is done, outside panel
							// modes 2 and 3, not paused, not on screen 18 and not on difficulty 5.
							if(panelMode == 3 || panelMode == 2||isPaused||!isDone(itemId)
									|| screenId==18 || difficulty3==5 )
								{}
							else if(blinkPhase(1000))
									executeCommand(kind, cellData);
						}
						else if(action==23)
						{
							int itemId=levelData[stageIndex2*14+2];
							if(panelMode != 3 && panelMode != 2 && !isDone(itemId))
							{
								// The header width is icon frame 35 + 6 px, plus the cost text,
								// plus the optional second price. Because the shift binds looser
								// than the minus, (800 - w) >> 1 centres it. For example, w = 300
								// gives x 256.
								int w = sprites[36].getFrameWidth(35)+6;
								int cost= lookupItemId(1);
								String ss =intToString(cost)+" "+getString(722);
								w += setSpriteText(1, ss);

								if(iapEnabled)
								{
									int ss2w = sprites[35].getFrameWidth(32);
									w = w + setSpriteText(1, "    /") + ss2w + 5 + setSpriteText(1, intToString(5));
								}

								if(screenId != 18)
									drawHeader((800 - w >> 1) + 6, 421);

								drawBottomBar();
							}
						}
						else if(action==35||action==37||action==38||action==40
								||action==41||action==43||action==44||action==31||action==3)
						{
							if(panelMode != 3 && panelMode != 2)
								executeCommand(kind, cellData);
						}
						else if (action >= 13 && action <= 17)
						{
							if(	panelMode == 3 || panelMode == 2||screenId==18)
							{

							}
							else
								executeCommand(kind, cellData);
						}
						else if(action==42||action==39||action==36)
						{
							if(	panelMode != 3 && panelMode != 2)
							{
								short x = cellData[2];
								short y = cellData[3];
								int w2 = cellData[5];
								short h = cellData[6];
								// The full bar is cleared to black, then only the first w2 pixels
								// are filled red. A zero width is replaced by 80 for bars 39 and
								// 42 but not for 36.
								GLLib.setColor(0);
								GLLib.fillRect(x, y, w2, h);
								if (action == 36)
									w2 = barScratch[0];
								else if (action == 39)
								{
									w2 = barScratch[1];
									if (w2 == 0)
										w2 = 80;
								}
								else if (action == 42)
								{
									w2 = barScratch[2];
									if (w2 == 0)
										w2 = 80;
								}
								GLLib.setClip(x, y, w2, h);
								GLLib.setColor(0xff0000);
								GLLib.fillRect(x, y, w2, h);
								clearScreen();
							}
						}
						else if(action==32)
						{
							if(panelMode != 3 && panelMode != 2)
							{
								textBuffer.setLength(0);
								String s = getRecordName() != null && getRecordName() != "" ? getRecordName() : "-";
								textBuffer.append(s);
								executeText(textBuffer.toString(), cellData);
							}
						}
						else if(action==33)
						{
							if(panelMode != 3 && panelMode != 2)
							{
								if (getCurrentZoneIndex() != 0)
								{
									appendTimeLabel(getCurrentZoneIndex(), false, false);
									setCaption(0, textBuffer.toString());
									setCaption(1, " " + getString(hardFlag ? 72 : 73));
								}
								else
								{
									textBuffer.setLength(0);
									textBuffer.append(" -");
									setCaption(0, textBuffer.toString());
									setCaption(1, "");
								}
								executeCommand(kind, cellData);
							}
						}
						else if(action==34)
						{
							if(panelMode != 3 && panelMode != 2)
							{
								if (getCurrentValue() != 0)
								{
									setCaption(0, hardFlag ? "0-100" : "0-62");
									// Stage 30 uses formatAltPair in place of formatCurrentPair.
									setCaption(1, " " + (getCurrentStageId() == 30 ? formatAltPair() : formatCurrentPair()));
									setCaption(2, " " + getString(65));
								}
								else
								{
									setCaption(0, " -");
									setCaption(1, "");
								}
								executeCommand(kind, cellData);
							}
						}
						else if(isDemo && action==55)
						{
							int itemId=levelData[stageIndex2*14+2];
							if (isDone(itemId) && isFlagSetB(itemId))
							{
								int colorBase = levelData[stageIndex2*14+10];
								// Each stage uses 14 ints in levelData: index 2 holds the item id,
								// 10 the color base and 11 the record.
								int colorMask = getColorMask();
								int selectedX = 0;
								int colorCount = sprites[getStageSpriteIndex()].paletteCount - 1;
								if (colorCount > 0)
								{
									int shown = 0;
									// Only colors whose bit is set in colorMask get a swatch. The
									// swatches are packed every 10 px from x 80, so hidden colors
									// leave no gap. The selected swatch is filled 1 px larger on
									// each side.
									for (int c = 0; c < colorCount; c++)
									{
										if (isBitSet(colorMask, c))
										{
											GLLib.setColor(colorTable[colorBase + c]);
											if (c == selectedColors[stageIndex2])
											{
												GLLib.fillRect(shown * 10 + 80 - 1, 339, 11, 17);
												drawLayoutRow(kind, 57);
												cellData[2] += shown * 10;
												executeCommand(kind, cellData);
											}
											else
												GLLib.fillRect(shown * 10 + 80, 340, 9, 15);

											if (c == selectedColors[stageIndex2])
												selectedX = shown * 10 + 80;
											else
											{
												GLLib.setColor(0);
												GLLib.drawRect(shown * 10 + 80, 340, 9, 15);
											}
											shown++;
										}
									}
									GLLib.setColor(0xf6e805);
									selectedX--;
									GLLib.drawRect(selectedX, 339, 11, 17);
									// Arrows appear only when more than one swatch is shown. The
									// second arrow is placed over the last swatch, so 4 swatches
									// put it 30 px right of row 56's x.
									if (shown > 1)
									{
										drawLayoutRow(kind, 54);
										cellData[2] += animOffset;
										executeCommand(kind, cellData);
										drawLayoutRow(kind, 56);
										shown--;
										cellData[2] = (short) (shown * 10 + cellData[2]);
										cellData[2] -= animOffset;
										executeCommand(kind, cellData);
									}
								}
							}
						}
						else if(action==52)
						{
							if(!isDemo)
							{
								// Action 52 shifts by animOffset unless one of keys 8, 1, 14 or 2
								// is down. The key test is skipped on screen 18 and while paused.
								if(!GLLib.isKeyDown(8) && !GLLib.isKeyDown(1) || screenId==18 || isPaused)
								{
									if(!GLLib.isKeyDown(14) && !GLLib.isKeyDown(2) || screenId==18 || isPaused)
										cellData[2] += animOffset;
								}
								else if(panelMode != 3 && panelMode == 2)
								{
								}
								if(screenId!=18)
									executeCommand(kind, cellData);
							}
						}
						else if(action==53)
						{
							if(!isDemo)
							{
								// This mirrors action 52 with the opposite shift.
								if(!GLLib.isKeyDown(14) && !GLLib.isKeyDown(2) || screenId==18 || isPaused)
								{
									if(!GLLib.isKeyDown(8) && !GLLib.isKeyDown(1) || screenId==18 || isPaused)
										cellData[2] -= animOffset;
								}
								else if(panelMode != 3 && panelMode == 2)
								{
								}
								if(screenId!=18)
									executeCommand(kind, cellData);
							}
						}
						else if(action==20)
						{
							// cellSource holds two values per group: the even index is shown by
							// action 20 and the odd one by action 21.
							executeText(cellSource[currentGroup << 1]+"", cellData);
						}
						else if(action==21)
						{
							executeText(cellSource[(currentGroup << 1) + 1]+"", cellData);
						}
						break;
					case 26:
					case 27:
						if (kind == 26 && action == 3 || kind == 27 && action == 3)
						{
							short x = layoutTable[kind][3][2];
							short y = layoutTable[kind][3][3];
							short w = layoutTable[kind][3][5];
							short h = layoutTable[kind][3][6];
							int bottom = y + h - 4;
							GLLib.setClip(x, y, w, h);
							// checkerboard background fading to the right
							int row = 0;
							for (int ty = y + 4; ty < bottom; ty += 16)
							{
								int col = 0;
								for (int tx = 0; tx < 800; tx += 16)
								{
									int light;
									if (col % 2 == 0)
										light = 220;
									else
										light = 145;
									int dark = col % 2 == 0 ? 74 : 39;
									// Odd rows swap the light and dark pair, which is what gives
									// the checkerboard its alternating cells.
									if (row % 2 == 1)
									{
										if (light == 220)
										{
											light = 145;
											dark = 39;
										}
										else
										{
											light = 220;
											dark = 74;
										}
									}
									// Only the red channel is set, because the whole value is
									// shifted left by 16 after the subtraction. The step is (light
									// - dark) / 8 per column up to column 8, and integer division
									// makes it inexact. An even column on an even row starts at
									// 220 and stops at 220 - 18 * 8 = 76, not the dark value 74.
									GLLib.setColor(light - (light - dark) / 8 * Math.min(col, 8) << 16);
									GLLib.fillRect(tx, ty, 16, 16);
									col++;
								}
								row++;
							}
							int col = 0;
							for (int tx = 0; tx < 800; tx += 16)
							{
								// The top and bottom strips fade from red 128 at column 0 to 128 -
								// 8 * 16 = 0 at column 8. Every column after that stays black.
								GLLib.setColor(128 - (Math.min(col, 8) << 4) << 16);
								GLLib.fillRect(tx, y, 16, 4);
								GLLib.fillRect(tx, bottom, 800, 4);
								col++;
							}
							GLLib.setClip(0, 0, 800, 480);
						}
						else if ((kind == 26 && action == 9 || kind == 27 && action == 11 || kind == 29 && action == 6)
								&& !isBusy() && blinkPhase(1000))
						{
							executeCommand(kind, cellData);
						}
						break;
					case 28:
						if (action == 8)
							executeCommand(kind, cellData);
						break;
					case 31:
					{
						int showSelection;
						if (screenId == 52)
							showSelection = 1;
						else
							showSelection = 0;
						// Key flag 50 is turned off on screen 53 only.
						if (screenId == 53)
							setKeyFlag(31, 50, false);
						else
							setKeyFlag(31, 50, true);

						if (action == 25)
						{
							// && binds tighter than ||. This row shows on screen 52 with a nonzero
							// offer, or with offer 0 on page 2 on any screen.
							if (screenId == 52 && selectedOffer != 0 || selectedOffer == 0 && pageIndex2 == 2)
								executeCommand(kind, cellData);
							break;
						}
						if (action == 23)
						{
							executeText(getString(pageIndex2 + 779), cellData);
							break;
						}
						if (action >= 51 && action <= 54 && pageIndex2 == 2)
						{
							int x = cellData[2];
							short y = cellData[3];
							int iconW = 0;
							String ss = null;
							// Price j belongs to action 51 + j. Prices 30 and 70 use icon frame
							// 32, 1500000 and 4000000 use frame 27, and any other price has no
							// icon width.
							for (int j = 0; j < itemPrices[pageIndex2].length; j++)
							{
								if (action == j + 51)
								{
									int price = itemPrices[pageIndex2][j];
									ss = "\\3" + GLLib.formatNumber(price, languageIndex);
									switch (price)
									{
										case 30:
											iconW = sprites[35].getFrameWidth(32);
											break;
										case 70:
											iconW = sprites[35].getFrameWidth(32);
											break;
										case 1500000:
										case 4000000:
											iconW = sprites[35].getFrameWidth(27);
											break;
										default:
											iconW = 0;
											break;
									}
									break;
								}
							}
							int w = setSpriteText(1, ss) + iconW + 5;
							short h = layout[6];
							short anchor = layout[9];
							if ((anchor & 8) != 0)
								x = layout[5] + x - w;
							else if ((anchor & 1) != 0)
								x += (layout[5] - w) / 2;
							else if ((anchor & 4) == 0)
								x = 0;

							for (int j = 0; j < itemPrices[pageIndex2].length; j++)
							{
								if (action == j + 51)
								{
									switch (itemPrices[pageIndex2][j])
									{
										case 30:
										case 70:
											sprites[35].paintFrame(GLLib.graphics, 32, x, y + 3, 0);
											drawText(1, ss, x + iconW + 5, h / 2 + y, 6);
											break;
										case 1500000:
										case 4000000:
											sprites[35].paintFrame(GLLib.graphics, 27, x, y + 5, 0);
											drawText(1, ss, x + iconW + 5, h / 2 + y, 6);
											break;
										default:
											break;
									}
									break;
								}
							}
						}
						// Action 47 highlights when an offer is selected and 49 when none is. The
						// highlight is drawn only on screen 52, and other screens clear
						// cellData[8].
						int highlight = 0;
						switch (action)
						{
							case 47:
								highlight = selectedOffer != 0 ? 1 : 0;
								break;
							case 49:
								highlight = selectedOffer == 0 ? 1 : 0;
								break;
							default:
								break;
						}
						if (showSelection == 0)
							cellData[8] = 0;
						if (highlight != 0 && showSelection != 0)
							executeCommand(kind, cellData);
						break;
					}
					case 39:
						if (action == 3 && layoutTable[39][6][4] == 1)
						{
							cellData[8] = 829;
							executeCommand(kind, cellData);
						}
						break;
					default:
						break;
			}
	}
}
