package com.solsatra.android.GAND.GloftFGT3.S800x480;

public final class GameEngine extends GLLib implements GameCallback
{
	private static StringBuffer textBuffer;
	private static short[][] pathRoutes;
	private static int routeIndex;
	private static int routePoint;
	private static boolean currencyAfter;
	private static int[] slotIds;
	static Frame[] sprites;
	static int pathLateral;
	private static int baseHeading;
	static int segmentHeading;
	private static int cameraAngle;
	private static int segPos;
	private static int segmentProgress;
	private static int lateralPosition;
	static int previousSample;
	private static int targetLateral;
	static int cameraOffset;
	private static int resultLateral;
	private static int resultProgress;
	private static int resultSegment;
	private static int savedLateral;
	private static int savedProgress;
	private static int[][][] trackRecords;
	static int currentLevel;
	static int laneWidth;
	static int roadMargin;
	static int trackLength;
	static int[] stepDeltas;
	static int[] distances;
	private static int currentSample;
	private static byte[][] statTable;
	private static int languageIndex;
	static int pathAngle;
	private static int screenState;
	static int[] eventData;
	static int eventGroup;
	private static int eventIndex;
	static int trackBase;
	private static int[][] table;
	private static int minimapScale;
	public static int hoverIndex;
	private static int[] bestResults;
	private static int eventsPerGroup;
	static int selectedTrack;
	static int activeSlot;
	private static int activeRow;
	static boolean showUnlockButton;
	private static int difficulty;
	static int raceMode;
	private static int bonusA;
	private static int bonusB;
	public static short[][][] layoutTable;

	// Moves along the current route by one frame; returns true once every route is done
	private static boolean buildFloatingTrack(int frameTime)
	{
		boolean finished;
		// A null or exhausted route list counts as finished.
		if (pathRoutes != null && routeIndex < pathRoutes.length)
		{
			// Route rows hold four values per point, so a row of 12 shorts has points 0 to 2.
			int lastPoint = pathRoutes[routeIndex].length / 4 - 1;
			if (routePoint < lastPoint)
			{
				// Span is the distance in progress units between two route points, so points at
				// segments 4 and 6 give 2048. Consecutive points must sit in different segments,
				// or span is zero and the divisions throw.
				int span = pathPointSegment(routePoint + 1) - pathPointSegment(routePoint) << 10;
				int angleDelta = pathPointAngle(routePoint + 1) - pathPointAngle(routePoint);
				int lateralDelta = pathPointLateral(routePoint + 1) - pathPointLateral(routePoint);
				int speedDelta = pathPointSpeed(routePoint + 1) - pathPointSpeed(routePoint);
				int travelled = segmentProgress + (segPos - pathPointSegment(routePoint) << 10);
				int startSpeed = pathPointSpeed(routePoint);
				// Speed is interpolated linearly: start 100, end 200, span 2048 and travelled 1024
				// give 150.
				int speed = speedDelta * travelled / span + startSpeed;
				previousSample = currentSample;
				int startSegment = segPos;
				baseHeading = segmentHeading;
				int step = Kart.scaleFixed(toAngleUnits(speed), frameTime);
				int segment = segPos;
				int lateral = lateralPosition;
				int progress = segmentProgress;
				int moveLateral = GLLib.fixedMul(scaleValue(0), step);
				int moveProgress = GLLib.fromFixed(GLLib.fixedCos(0) * step);
				int edgeLow = 0;
				int edgeHigh = 0;
				int leftLimit = -laneWidth - roadMargin - cameraOffset;
				int rightLimit = laneWidth + roadMargin + cameraOffset;
				int direction = 0;
				// Each segment is 1024 progress units long, and this loop carries one frame's move
				// across as many segment boundaries as it spans. Once direction is -1 or 1, the
				// opposite branch cannot run, so a move never bounces back over a boundary it just
				// crossed.
				walk: while (true)
				{
					int newLateral = lateral + moveLateral;
					// A zero move ends the walk with the position unchanged.
					if (moveLateral == 0 && moveProgress == 0)
					{
						resultProgress = progress;
						resultLateral = lateral;
						resultSegment = segment;
						break;
					}
					int newProgress = progress + moveProgress;
					if (newProgress < 0)
					{
						// Moving backwards into the previous segment
						if (direction <= 0)
						{
							if (moveProgress < 0)
							{
								int overshoot = (progress + 1) * moveLateral / moveProgress;
								moveLateral += overshoot;
								lateral -= overshoot;
								progress++;
								moveProgress += progress;
								progress = 0;
							}
							int previous = prevIndex(segment);
							int curve = stepDeltas[segment];
							if (curve == 0)
							{
								// On a straight previous segment the position lands on its last
								// unit, 1023.
								progress += 1023;
							}
							else
							{
								int next;
								for (; segment != previous; segment = next)
								{
									next = previous < 0 ? trackLength + previous : previous;
									if (stepDeltas[segment] != 0)
									{
										int cosValue = GLLib.fixedCos(stepDeltas[segment]);
										int tanValue = GLLib.fixedTan(stepDeltas[segment]);
										int projected = 0;
										if (cosValue != 0)
										{
											projected = GLLib.fixedDiv(progress, cosValue);
										}
										lateral += GLLib.fromFixed(progress * -tanValue);
										progress = stepDeltas[segment] > 0 ? projected + (GLLib.fromFixed((laneWidth + lateral) * tanValue) + 1024)
												: projected + (GLLib.fromFixed((lateral - laneWidth) * tanValue) + 1024);
									}
									else
									{
										progress += 1024;
									}
								}
								savedLateral = lateral;
								savedProgress = progress;
								lateral = savedLateral;
								progress = savedProgress;
								int cosCurve = GLLib.fixedCos(curve);
								int sinCurve = scaleValue(curve);
								moveLateral = GLLib.fromFixed(moveLateral * cosCurve - moveProgress * sinCurve);
								moveProgress = GLLib.fromFixed(moveProgress * cosCurve + sinCurve * moveLateral);
							}
							segment = previous;
							direction = -1;
							continue;
						}
						resultProgress = progress;
						resultLateral = lateral;
						resultSegment = segment;
					}
					else if (direction >= 0 && (newProgress < 0 || newProgress >= 1024))
					{
						// Moving forwards past the end of the segment
						int nextSegment = nextIndex(segment);
						int curve = stepDeltas[nextSegment];
						int segmentEnd = 1024;
						int sinCurve;
						if (curve != 0)
						{
							sinCurve = scaleValue(curve);
							if (curve > 0)
							{
								segmentEnd = 1024 - GLLib.fromFixed((-laneWidth - leftLimit) * sinCurve);
								edgeHigh = rightLimit;
								edgeLow = leftLimit;
							}
							else
							{
								segmentEnd = 1024 - GLLib.fromFixed((rightLimit - laneWidth) * -sinCurve);
								edgeHigh = rightLimit;
								edgeLow = leftLimit;
							}
						}
						else
						{
							sinCurve = 0;
						}
						if (newProgress >= segmentEnd)
						{
							if (curve != 0)
							{
								int otherEnd;
								if (curve > 0)
								{
									otherEnd = GLLib.fromFixed((laneWidth + edgeHigh) * sinCurve) + 1024;
								}
								else
								{
									int swapped = GLLib.fromFixed((laneWidth - edgeLow) * -sinCurve) + 1024;
									otherEnd = segmentEnd;
									segmentEnd = swapped;
								}
								// These are longs because the cross products below multiply two
								// coordinate differences, which can exceed the int range.
								long dxA = newLateral - lateral;
								long dxB = edgeLow - edgeHigh;
								int minA;
								int maxA;
								if (dxA < 0L)
								{
									minA = lateral;
									maxA = newLateral;
								}
								else
								{
									minA = newLateral;
									maxA = lateral;
								}
								// Intersection of the move with the segment's end line: 0 none, 1 hit, -1 parallel
								int hit;
								// Bounding-box tests reject a miss early. After that, numA / denom
								// is the fraction along the move where it meets the end line, and
								// numB / denom is the fraction along that line. Both must lie in
								// 0..1, with the bounds taken in the sign of denom.
								intersect: {
									if (dxB > 0L)
									{
										if (minA < edgeHigh || edgeLow < maxA)
										{
											hit = 0;
											break intersect;
										}
									}
									else if (minA < edgeLow || edgeHigh < maxA)
									{
										hit = 0;
										break intersect;
									}
									long dyA = newProgress - progress;
									long dyB = segmentEnd - otherEnd;
									int minB;
									int maxB;
									if (dyA < 0L)
									{
										minB = progress;
										maxB = newProgress;
									}
									else
									{
										minB = newProgress;
										maxB = progress;
									}
									if (dyB > 0L)
									{
										if (minB < otherEnd || segmentEnd < maxB)
										{
											hit = 0;
											break intersect;
										}
									}
									else if (minB < segmentEnd || otherEnd < maxB)
									{
										hit = 0;
										break intersect;
									}
									long offsetX = lateral - edgeLow;
									long offsetY = progress - segmentEnd;
									long numA = dyB * offsetX - dxB * offsetY;
									long denom = dxB * dyA - dyB * dxA;
									if (denom > 0L)
									{
										if (numA < 0L || numA > denom)
										{
											hit = 0;
											break intersect;
										}
									}
									else if (numA > 0L || numA < denom)
									{
										hit = 0;
										break intersect;
									}
									long numB = offsetY * dxA - offsetX * dyA;
									if (denom > 0L)
									{
										if (numB < 0L || numB > denom)
										{
											hit = 0;
											break intersect;
										}
									}
									else if (numB > 0L || numB < denom)
									{
										hit = 0;
										break intersect;
									}
									if (denom == 0L)
									{
										hit = -1;
									}
									else
									{
										long scaledX = numA * dxA;
										// Adding half of denom with the quotient's sign rounds to
										// nearest instead of toward zero, so 7 / 2 becomes (7 + 1)
										// / 2 = 4.
										long roundX = GLLib.sameSign(scaledX, denom) ? denom >> 1 : -denom >> 1;
										long baseX = lateral;
										GLLib.intersectX = (int) ((roundX + scaledX) / denom + baseX);
										long scaledY = numA * dyA;
										long roundY = GLLib.sameSign(scaledY, denom) ? denom >> 1 : -denom >> 1;
										long baseY = progress;
										GLLib.intersectY = (int) ((roundY + scaledY) / denom + baseY);
										hit = 1;
									}
								}
								switch (hit)
								{
									case -1:
									case 1:
										{
											// Rotate the remaining move into the next segment's frame
											int remainX = newLateral - GLLib.intersectX;
											int remainY = newProgress - GLLib.intersectY;
											int cosBack = GLLib.fixedCos(-curve);
											int sinBack = -sinCurve;
											moveLateral = GLLib.fromFixed(remainX * cosBack - remainY * sinBack);
											moveProgress = GLLib.fromFixed(moveLateral * sinBack + remainY * cosBack);
											lateral = GLLib.intersectX;
											progress = 0;
											segment = nextSegment;
											break;
										}
									case 0:
										resultLateral = newLateral;
										// Exactly 1024 stays in the current segment; only progress
										// past it moves the remainder into the next segment.
										if (newProgress > 1024)
										{
											resultProgress = newProgress - 1024;
											resultSegment = nextSegment;
											break walk;
										}
										resultProgress = newProgress;
										resultSegment = segment;
										break walk;
									default:
										break;
								}
								direction = 1;
								continue;
							}
							// On a straight boundary the sideways move is split in proportion to
							// the progress used. With progress 900 and a move of 200 forward and
							// 40 sideways, 124 units reach the boundary and lateral gains 24. The
							// remaining 76 forward and 16 sideways carry into the next segment
							// from progress 0.
							if (moveProgress > 0)
							{
								int part = (1024 - progress) * moveLateral / moveProgress;
								lateral += part;
								moveLateral -= part;
								moveProgress -= 1024 - progress;
								progress = 0;
							}
							else
							{
								progress -= 1024;
							}
							direction = 1;
							segment = nextSegment;
							continue;
						}
						resultProgress = newProgress;
						resultLateral = newLateral;
						resultSegment = segment;
					}
					else
					{
						resultProgress = newProgress;
						resultLateral = newLateral;
						resultSegment = segment;
					}
					break;
				}
				segmentProgress = resultProgress;
				if (segPos != resultSegment)
				{
					int forward = 0;
					// The track is a loop. A higher index, or a backward jump longer than half the
					// track, means the position wrapped forward. With 20 segments, going from 19
					// to 0 gives 19 > 10, so the walk runs forward.
					if (resultSegment > segPos || segPos - resultSegment > trackLength >> 1)
					{
						forward = 1;
					}
					int walkSegment = segPos;
					while (walkSegment != resultSegment)
					{
						if (forward != 0)
						{
							walkSegment = nextIndex(walkSegment);
						}
						else
						{
							walkSegment = prevIndex(walkSegment);
						}
						// Every crossed segment's step delta is added into the heading.
						baseHeading += stepDeltas[walkSegment];
					}
					segPos = resultSegment;
				}
				int endSegment = segPos;
				int nextSeg = nextIndex(segPos);
				int adjustedProgress;
				if (stepDeltas[nextSeg] != 0)
				{
					int arcLength;
					if (stepDeltas[nextSeg] > 0)
					{
						int width = laneWidth + lateralPosition;
						arcLength = GLLib.fromFixed(GLLib.fixedTan(stepDeltas[nextSeg]) * width) + 1024;
					}
					else
					{
						int width = laneWidth - lateralPosition;
						arcLength = GLLib.fromFixed(GLLib.fixedTan(-stepDeltas[nextSeg]) * width) + 1024;
					}
					// Progress is rescaled by the next curve's arc length, so progress 1024 on an
					// arc of 2048 gives 512.
					adjustedProgress = (segmentProgress << 10) / arcLength;
				}
				else
				{
					adjustedProgress = segmentProgress;
				}
				// Heading fades from the full step delta at progress 0 to zero at 1024. A delta of
				// 40 at adjusted progress 256 gives 30.
				segmentHeading = (1024 - adjustedProgress) * stepDeltas[segPos] / 1024;
				cameraAngle = scaleToRange(cameraAngle, distances[segPos], frameTime * 6);
				int newTravelled = segmentProgress + (segPos - pathPointSegment(routePoint) << 10);
				pathAngle = pathPointAngle(routePoint) + angleDelta * newTravelled / span;
				int lateralBase = pathPointLateral(routePoint);
				pathLateral = targetLateral = newTravelled * lateralDelta / span + lateralBase;
				// At most one route point is passed per frame.
				if (segPos >= pathPointSegment(routePoint + 1))
				{
					routePoint++;
				}
			}
			else
			{
				// Returns true only after the last route. Otherwise the next route is loaded, and
				// this frame does not move.
				if (++routeIndex >= pathRoutes.length)
				{
					return true;
				}
				loadRoute(routeIndex);
			}
			finished = false;
		}
		else
		{
			finished = true;
		}
		return finished;
	}

	private static void refreshEventPanel()
	{
		short[][] layout = layoutTable[23];
		// eventData holds ten values per group and three per event, starting at offset 1. Group 1,
		// event 2 reads its level at 17 and its difficulty at 19.
		currentLevel = eventData[eventGroup * 10 + eventIndex * 3 + 1];
		difficulty = eventData[eventGroup * 10 + eventIndex * 3 + 3];
		layout[12][8] = (short) getRecordValue(currentLevel);
		// Tracks the lowest achieved row, shown one-based in element 5. Null clears that element
		// when no row is achieved.
		int firstAchieved = -1;
		for (int row = 0; row <= 5; row++)
		{
			int frame;
			int result;
			if (row < 5)
			{
				result = getEventResult(row);
				setElementText(23, row + 0, String.valueOf(row + 1));
				if (isResultAchieved(eventGroup * eventsPerGroup + eventIndex, row))
				{
					if (firstAchieved < 0)
					{
						firstAchieved = row;
					}
					frame = 19;
				}
				else
				{
					frame = 16;
				}
			}
			else
			{
				int eventId = eventGroup * eventsPerGroup + eventIndex;
				result = bestResults[eventId];
				if (firstAchieved >= 0)
				{
					setElementText(23, 5, String.valueOf(firstAchieved + 1));
				}
				else
				{
					setElementText(23, 5, (String) null);
				}
				if (result < 0)
				{
					frame = 16;
				}
				else
				{
					frame = 19;
				}
			}
			String text;
			// A result of -1 means none recorded.
			if (result == -1)
			{
				text = "---";
			}
			else if (raceMode != 2 && raceMode != 11)
			{
				text = String.valueOf(result);
			}
			else
			{
				// Timed modes show the result as a time
				formatTime(result, true, true, false);
				text = textBuffer.toString();
			}
			setElementText(23, row + 6, text);
			layout[row + 26][7] = (short) frame;
		}
		layout[32][7] = (short) mapCarTypeToIndex();
		setElementVisible(23, 38, eventIndex > 0);
		// Each group has three events, so the next arrow hides on event 2.
		setElementVisible(23, 39, eventIndex + 1 < 3);
		if (!hasPreviousEvent())
		{
			setElementVisible(23, 35, false);
			setElementVisible(23, 33, false);
			layout[32][6] = 0;
		}
		else
		{
			setElementVisible(23, 35, true);
			setElementVisible(23, 11, true);
			// The previous event's level name fills text parameter 0.
			setTextParam(0, getString(getRecordValue(eventData[eventGroup * 10 + (eventIndex - 1) * 3 + 1])));
			setElementText(23, 12, getString(816));
			setElementVisible(23, 33, true);
			layout[32][6] = (short) (sprites[42].frameCount - 1);
		}
		if (!GameState.isFlagSet(4))
		{
			layout[38][7] = 53;
		}
		else
		{
			layout[38][7] = 54;
		}
		if (!GameState.isFlagSet(6))
		{
			layout[39][7] = 52;
		}
		else
		{
			layout[39][7] = 55;
		}
		if (!GameState.isFlagSet(13))
		{
			layout[40][7] = 2;
		}
		else
		{
			layout[40][7] = 3;
		}
	}

	private static void formatSignedMoney(int amount)
	{
		// The sign goes in front of the whole string, ahead of the currency text when that leads.
		formatMoney(Math.abs(amount));
		if (amount < 0)
		{
			textBuffer.insert(0, "-");
		}
		else
		{
			textBuffer.insert(0, "+");
		}
	}

	private static int getSelectedEntryValue()
	{
		return table[trackBase + activeSlot + 1][4];
	}

	// Writes the amount with the currency string before or after it into textBuffer
	private static void formatMoney(int amount)
	{
		String number = GLLib.formatNumber(amount, languageIndex);
		// The buffer is cleared first, so it ends up holding only this amount.
		textBuffer.delete(0, textBuffer.length());
		if (currencyAfter)
		{
			textBuffer.append(number);
			textBuffer.append(" ");
			textBuffer.append(getString(71));
		}
		else
		{
			textBuffer.insert(0, getString(71));
			// Inserting at the currency text's length puts the single space right after it.
			textBuffer.insert(getString(71).length(), " ");
			textBuffer.append(number);
		}
	}

	private static int applyRate(int value)
	{
		// Multiplies by 1.093 with truncation: 1000 gives 1093, and 999 gives 1091. The result is
		// exact only while value * 1093 fits in an int, that is up to 1,964,760.
		return value * 1093 / 1000;
	}

	private static void refreshTrackPanel()
	{
		// table has six rows per track: one row, then five slot rows read at trackBase + slot + 1.
		int track = trackBase / 6;
		int trackCount = table.length / 6;
		int selected = GameEngine.selectedTrack;
		short[][] layout = layoutTable[21];
		if (isTrackUnlocked(track))
		{
			boolean unlockFlag = GameEngine.showUnlockButton;
		}
		if (isTrackUnlocked(track) && GameEngine.showUnlockButton)
		{
			setElementVisible(21, 18, true);
		}
		else
		{
			setElementVisible(21, 18, false);
		}
		layout[17][4] = (short) (isTrackUnlocked(track) ? 0 : 1);
		layout[11][4] = (short) (isTrackUnlocked(track) ? 0 : 1);
		for (int index = 0; index < trackCount; index++)
		{
			// Only the first nine tracks have icon elements, 21 to 29.
			if (index < 9)
			{
				layout[index + 21][7] = (short) (isTrackUnlocked(index) ? 48 : 49);
			}
			if (index == track)
			{
				layout[12][4] = (short) (isTrackUnlocked(index) ? 1 : 0);
				layout[13][4] = (short) (isTrackUnlocked(index) ? 1 : 0);
				// The net effect copies the selected track icon's x into element 20.
				layout[20][2] += layout[GameEngine.selectedTrack + 21][2] - layout[20][2];
				if (!isTrackUnlocked(track))
				{
					layout[GameEngine.selectedTrack + 21][7] = 50;
				}
				layout[14][8] = (short) (index + 285);
				layout[10][7] = (short) (index + 0);
			}
		}
		for (int slot = 0; slot < 5; slot++)
		{
			// Places minimap markers for the five slots from column 0 of each slot row.
			layout[slot + 30][2] = (short) scaleCoordinate(mapPointX(table[trackBase + slot + 1][0]), minimapScale, 1556480);
			layout[slot + 30][3] = (short) scaleCoordinate(mapPointY(table[trackBase + slot + 1][0]), minimapScale, 1064960);
			layout[slot + 30][4] = (short) (isTrackUnlocked(track) ? 0 : 1);
		}
	}

	private static int mapCarTypeToIndex()
	{
		// Levels 11 to 18 map the same as 1 to 8, and 0 and 10 give 4. Any other level, including
		// a negative one, gives 0.
		int index = 4;
		switch (currentLevel)
		{
			case 0:
			case 10:
				break;
			case 1:
				index = 6;
				break;
			case 2:
				index = 8;
				break;
			case 3:
				index = 9;
				break;
			case 4:
				index = 0;
				break;
			case 5:
				index = 3;
				break;
			case 6:
				index = 1;
				break;
			case 7:
				index = 5;
				break;
			case 8:
				index = 2;
				break;
			case 9:
				index = 7;
				break;
			case 11:
				index = 6;
				break;
			case 12:
				index = 8;
				break;
			case 13:
				index = 9;
				break;
			case 14:
				index = 0;
				break;
			case 15:
				index = 3;
				break;
			case 16:
				index = 1;
				break;
			case 17:
				index = 5;
				break;
			case 18:
				index = 2;
				break;
			default:
				index = 0;
				break;
		}
		return index;
	}

	private static int indexOfSlot(int slotId)
	{
		int index;
		for (index = 0; index < slotIds.length; index++)
		{
			if (slotIds[index] == slotId)
			{
				return index;
			}
		}
		// Returns -1 when slotId is absent.
		index = -1;
		return index;
	}

	private static int nextSlotValue(int slotId)
	{
		int result = -1;
		for (int i = 0; i < slotIds.length; i++)
		{
			if (slotIds[i] == slotId)
			{
				// A -1 in slotIds ends the list, so the last entry, or one followed by -1, returns
				// slotId itself. With duplicates the last match wins, and an absent slotId gives
				// -1.
				result = i != slotIds.length - 1 && slotIds[i + 1] != -1 ? slotIds[i + 1] : slotId;
			}
		}
		return result;
	}

	// Bodyshop updates vehicle stats panel state when player turns pages or selects car variants
	public static void refreshCarStats()
	{
		int litFrame = 36;
		int star = 0;
		short[][] stats = layoutTable[20];
		currentLevel = lookupNode(GameEngine.activeRow, GameEngine.activeSlot);
		int row = GameEngine.activeRow;
		int slot = GameEngine.activeSlot;
		// Slot rows follow the row's entry found by findEntry, hence the + 1.
		int entry = findEntry(row) + 1 + slot;
		difficulty = table[entry][2];
		raceMode = lookupFrame(GameEngine.activeRow, GameEngine.activeSlot);
		bonusA = trackRecords[currentLevel][difficulty][51];
		bonusB = trackRecords[currentLevel][difficulty][52];
		for (int i = 0; i < 5; i++)
		{
			int level = lookupFrame(GameEngine.activeRow, i);
			int selected = i == GameEngine.activeSlot ? 1 : 0;
			boolean locked;
			if (!isUnlocked(GameEngine.activeRow, i))
			{
				locked = true;
			}
			else
			{
				locked = false;
			}
			// The selected frame shows only while nothing is hovered; a hovered slot takes frame
			// 7.
			if (selected != 0 && hoverIndex == -1)
			{
				stats[i + 11][7] = 1;
			}
			else if (hoverIndex == i)
			{
				stats[i + 11][7] = 7;
			}
			else
			{
				stats[i + 11][7] = 0;
			}
			stats[i + 16][7] = getFrameIndex(level, locked);
			// Locked slots hide their flag and record markers.
			if (locked)
			{
				stats[i + 21][4] = 0;
				stats[i + 27][4] = 0;
			}
			else
			{
				stats[i + 21][4] = (short) (isFlagged(GameEngine.activeRow, i) ? 1 : 0);
				stats[i + 27][4] = (short) (isRecorded(GameEngine.activeRow, i) ? 1 : 0);
			}
		}
		stats[34][7] = getRecordFlag(currentLevel);
		stats[32][7] = (short) mapCarTypeToIndex();
		stats[35][8] = (short) getRecordValue(lookupNode(GameEngine.activeRow, GameEngine.activeSlot));
		stats[36][8] = (short) getIconId(trackBase, GameEngine.activeSlot);
		// statTable holds five rows per track, one per slot, so trackBase 12 with slot 3 reads row
		// 13.
		byte starCount = statTable[trackBase / 6 * 5 + GameEngine.activeSlot][0];
		byte starFlag1 = statTable[trackBase / 6 * 5 + GameEngine.activeSlot][1];
		byte starFlag2 = statTable[trackBase / 6 * 5 + GameEngine.activeSlot][2];
		for (int i = 0; i < 5; i++)
		{
			stats[i + 37][4] = (short) (isUnlocked(GameEngine.activeRow, GameEngine.activeSlot) ? 1 : 0);
			stats[i + 37][7] = 33;
		}
		stats[36][4] = (short) (isUnlocked(GameEngine.activeRow, GameEngine.activeSlot) ? 1 : 0);
		// Lights the first starCount stars. Rows 40 and 41 are then set from the two flags, which
		// override the count for the fourth and fifth stars.
		for (; star < starCount && star + 37 < 45; star++)
		{
			stats[star + 37][7] = 36;
		}
		stats[40][7] = starFlag1 == 1 ? (short) 36 : (short) 33;
		stats[41][7] = starFlag2 != 1 ? (short) 33 : (short) litFrame;
	}

	private static int previousSlotValue(int slotId)
	{
		int result = -1;
		for (int i = 0; i < slotIds.length; i++)
		{
			if (slotIds[i] == slotId)
			{
				// Mirrors nextSlotValue: the first entry, or one preceded by -1, returns slotId
				// itself.
				result = i != 0 && slotIds[i - 1] != -1 ? slotIds[i - 1] : slotId;
			}
		}
		return result;
	}
}
