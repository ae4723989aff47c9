package com.solsatra.android.GAND.GloftFGT3.S800x480;

public final class GameEngine extends GLLib implements LayoutTables {
	private static StringBuffer textBuffer;
	private static boolean hintActive;
	private static boolean leftToRight;
	private static boolean separatorEnabled;
	private static boolean colonSeparator;
	private static SpriteSet[] uiSprites;
	static SpriteSet[] entitySprites;
	static int bannerX;
	static int horizonY;
	private static int[] crossLinks;
	private static int[][][] markerSegments;
	static int currentTrack;
	static int trackLength;
	static int[] trackSegments;
	static int[] distances;
	static int[] segmentLinks;
	private static int[][] hudRows;
	private static int map_size;
	private static int[][] mapLinks;
	static Kart player;
	static Kart[] karts;
	private static boolean textPending;
	private static int[] indexTable;
	private static int[] buttonActions;
	private static int[] yCoords;
	static int selectedIndex;
	private static int scrollOffset3;
	private static int itemCount2;
	private static int window;
	private static int languageIndex;
	private static int auxValue;
	private static int[][] landmarks;
	private static int[][][] kartCurves;
	private static int cursorPos;
	private static int cursorX4;
	private static int camX;
	private static int camY2;
	private static int camZ;
	private static boolean nearStage;
	private static int fpCount;
	private static int markerSetIndex;
	private static boolean hardFlag;
	private static int phase2;
	private static int delay;
	static int difficulty;
	private static int rangeLow;
	private static int rangeHigh;

	// ═══════════════════════════════════════════════════════════
	//  3D Road Rendering
	// ═══════════════════════════════════════════════════════════

	private static void drawPerspectiveQuad(
		int ax, int az, int ay, int bx, int bz, int by,
		int cx, int cz, int cy, int dx, int dz, int dy,
		int colors, int flags, int mirror) {

		// Cull the whole quad when all four corners lie past the far limit (10240, or 5120 with
		// flag 128, 7680 with flag 256) or all lie at or before the near plane at z = 50.
		if (az > 10240 && bz > 10240 && cz > 10240 && dz > 10240) { return; }
		if (az <= 50 && bz <= 50 && cz <= 50 && dz <= 50) { return; }
		if ((flags & 128) != 0 && az > 5120 && bz > 5120 && cz > 5120 && dz > 5120) { return; }
		if ((flags & 256) != 0 && az > 7680 && bz > 7680 && cz > 7680 && dz > 7680) { return; }

		// Flag 4096 selects the sprite path for the four corners; without it the first three
		// corners are filled as a flat-coloured triangle and colors is used as a colour.
		if ((flags & 4096) != 0) {
			// pull corners lying in front of the near plane (z = 50) back onto it
			if (cz < 50) {
				// Only two layouts are clipped: an edge with equal depth on its two ends. Worked
				// example: bz = 150, cz = -50, cx = 100, bx = 0 gives t = -200 and cx = 100 * -100
				// / -200 = 50. The opposite corner is then moved by the same vector.
				if (cz == dz) {
					int t = cz - bz;
					cx = bx + (cx - bx) * (50 - bz) / t;
					cy = by + (cy - by) * (50 - bz) / t;
					cz = 50;
					dx = cx + ax - bx;
					dy = cy + ay - by;
					dz = 50;
				} else if (cz == bz) {
					int t = bz - az;
					bx = ax + (bx - ax) * (50 - az) / t;
					by = ay + (by - ay) * (50 - az) / t;
					bz = 50;
					cx = bx + dx - ax;
					cy = by + dy - ay;
					cz = 50;
				}
			} else if (az < 50) {
				if (az == bz) {
					int t = az - cz;
					ax = cx + (ax - cx) * (50 - cz) / t;
					ay = cy + (ay - cy) * (50 - cz) / t;
					az = 50;
					bx = ax + cx - dy;
					by = ay + cy - dy;
					bz = 50;
				} else if (az == dz) {
					int t = az - bz;
					ax = bx + (ax - bx) * (50 - bz) / t;
					ay = by + (ay - by) * (50 - bz) / t;
					az = 50;
					dx = bx + cx - ax;
					dy = by + cy - ay;
					dz = 50;
				}
			}

			boolean mt = (mirror & 1) != 0;
			boolean mu = (mirror & 2) != 0;

			// A zero depth would divide by zero in the projection below, so such a quad is not
			// drawn.
			if (az != 0 && bz != 0 && cz != 0 && dz != 0) {
				// project the four corners onto the screen
				int sax = bannerX * ax / az + 400;
				int say = horizonY - bannerX * ay / az;
				int sbx = bannerX * bx / bz + 400;
				int sby = horizonY - bannerX * by / bz;
				int scx = bannerX * cx / cz + 400;
				int scy = horizonY - bannerX * cy / cz;
				int sdx = bannerX * dx / dz + 400;
				int sdy = horizonY - bannerX * dy / dz;

				int edge1X1;
				int edge1X2;
				int edge1Y1;
				int edge1Y2;
				int edge2X1;
				int edge2X2;
				int edge2Y1;
				int edge2Y2;
				// Mirror bit 1 swaps the two ends of each edge; bit 2 is passed to the sprite call
				// as a flip.
				if (mt) {
					edge1X1 = sbx;
					edge1X2 = sax;
					edge1Y1 = say;
					edge1Y2 = sby;
					edge2X1 = scx;
					edge2X2 = sdx;
					edge2Y1 = sdy;
					edge2Y2 = scy;
				} else {
					edge1X1 = sax;
					edge1X2 = sbx;
					edge1Y1 = sby;
					edge1Y2 = say;
					edge2X1 = sdx;
					edge2X2 = scx;
					edge2Y1 = scy;
					edge2Y2 = sdy;
				}

				// The palette index comes from the second byte of colors. It must be reset after
				// the draw so later draws do not inherit it.
				ZoomedSprite.setPaletteIndex(secondByte(colors));
				// If a, b and c share one height the quad is a level surface and is drawn along x;
				// otherwise it is drawn along y.
				if (ay == by && by == cy) {
					ZoomedSprite.drawPerspectiveX(
						colors & 65535,
						highByte(colors),
						edge1Y1, edge2Y1, edge1X1, edge1X2, edge2X1, edge2X2,
						mu ? 1 : 0, true
					);
				} else {
					ZoomedSprite.drawPerspectiveY(
						colors & 65535,
						highByte(colors),
						edge1X1, edge1X2, edge1Y2, edge1Y1, edge2Y1, edge2Y2,
						mu ? 1 : 0, true
					);
				}
				ZoomedSprite.resetPaletteState();
			}
		} else {
			GLLib.graphics.setColor(colors);
			// sort the first three corners by depth: near, middle (other/b), far (c)
			int otherY;
			int otherZ;
			int otherX;
			// After this sort the corners are ordered near, middle, far by z, and the middle
			// corner is held in otherX, by, bz.
			if (bz < az) {
				otherY = ay;
				otherZ = az;
				otherX = ax;
			} else {
				otherY = by;
				otherZ = bz;
				otherX = bx;
				by = ay;
				bz = az;
				bx = ax;
			}
			int nearX;
			int nearZ;
			int nearY;
			if (cz < bz) {
				nearY = cy;
				nearX = cx;
				cx = otherX;
				cy = otherY;
				otherX = bx;
				nearZ = cz;
				cz = otherZ;
			} else if (cz < otherZ) {
				nearY = by;
				nearX = bx;
				by = cy;
				cy = otherY;
				nearZ = bz;
				bz = cz;
				cz = otherZ;
				int swapX = cx;
				cx = otherX;
				otherX = swapX;
			} else {
				nearY = by;
				nearX = bx;
				by = otherY;
				nearZ = bz;
				bz = otherZ;
			}

			// Both near corners are in front of the plane, so each slides along its edge toward
			// the far corner until z = 50.
			if (nearZ < 50 && bz < 50) {
				int t1 = nearZ - cz, t2 = bz - cz, t3 = 50 - cz;
				nearX = cx + scaleByRatio(nearX - cx, t1, t3);
				otherX = cx + scaleByRatio(otherX - cx, t2, t3);
				nearY = cy + scaleByRatio(nearY - cy, t1, t3);
				by = scaleByRatio(by - cy, t2, t3) + cy;
				nearZ = 50; bz = 50;
			} else if (nearZ < 50) {
				// only the nearest corner is clipped: the triangle becomes two
				int spanX = cx - nearX;
				int t1 = bz - nearZ, t2 = cz - nearZ, t3 = 50 - nearZ;
				int clipX = scaleByRatio(otherX - nearX, t1, t3) + nearX;
				int clipY = scaleByRatio(by - nearY, t1, t3) + nearY;
				int sx1 = clipX * bannerX / 50 + 400;
				int sy1 = horizonY - clipY * bannerX / 50;
				int sx2 = otherX * bannerX / bz + 400;
				int sy2 = horizonY - by * bannerX / bz;
				int sx3 = bannerX * cx / cz + 400;
				int sy3 = horizonY - bannerX * cy / cz;
				drawFrameFlagged(sx1, sy1, sx2, sy2, sx3, sy3, nearStage);
				int clipX2 = scaleByRatio(spanX, t2, t3) + nearX;
				int clipY2 = scaleByRatio(cy - nearY, t2, t3) + nearY;
				drawFrameFlagged(sx1, sy1, sx3, sy3, clipX2 * bannerX / 50 + 400, horizonY - clipY2 * bannerX / 50, nearStage);
				return;
			}

			drawFrameFlagged(nearX * bannerX / nearZ + 400, horizonY - nearY * bannerX / nearZ,
				otherX * bannerX / bz + 400, horizonY - by * bannerX / bz,
				bannerX * cx / cz + 400, horizonY - bannerX * cy / cz, nearStage);
		}
	}

	private static void traceSegments(
		int sx, int sy, int surfColor,
		int startIdx, int minX, int minY, int maxX, int maxY,
		boolean drawSurface, boolean forward) {

		// A restart rescans for the first free row and resets offset and pending, so rows marked
		// before the jump get no position.
		startTrace: while (true) {
			int slotIdx = 0;
			boolean running = true;
			// hudRows must contain a row whose first entry is 0, or this scan runs past the end.
			while (hudRows[slotIdx][0] != 0) { slotIdx++; }
			applyColor(GLLib.graphics, -1447447);
			int offset = 0;
			int pending = 0;

			while (running) {
				int oppX = 0;
				// Each step consumes two segments, index +0/+1 forward or +0/-1 backward, matching
				// offset moving by 2.
				while (Math.abs(oppX) < 2) {
					int xPos = sx;
					int yPos = sy;
					// Java's % keeps the sign of the dividend, so negative indices are wrapped
					// back into 0..trackLength-1.
					int idx = (startIdx + offset + oppX) % trackLength;
					if (idx < 0) { idx += trackLength; }

					// Row codes: 3 player, 1 index 0, 4 even index inside the open range, 5 marker
					// segment, 2 racing kart (its segmentOffset goes in column 3). Several codes
					// may stack on one index.
					if (idx == player.trackPos) {
						hudRows[slotIdx][0] = 3;
						pending++;
					}
					if (idx == 0) {
						hudRows[slotIdx + pending][0] = 1;
						pending++;
					}
					if (idx > rangeLow && idx < rangeHigh && rangeLow != -1 && idx % 2 == 0) {
						hudRows[slotIdx + pending][0] = 4;
						pending++;
					}
					if (difficulty == 5 && findIndex(markerSegments[currentTrack][markerSetIndex], idx) >= 0) {
						hudRows[slotIdx + pending][0] = 5;
						pending++;
					}

					for (int i = 0; i < karts.length; i++) {
						if (karts[i].trackPos == idx && karts[i].role == 1 && karts[i].racing) {
							hudRows[slotIdx + pending][0] = 2;
							hudRows[slotIdx + pending][3] = karts[i].segmentOffset;
							pending++;
						}
					}

					if (forward) {
						surfColor += trackSegments[idx];
						oppX++;
					} else {
						surfColor -= trackSegments[idx];
						oppX--;
					}

					int edgeIdx = findSlotByAltValue(idx);
					if (edgeIdx != -1) {
						int edgeTarget = crossLinks[edgeIdx];
						int altTarget = crossLinks[edgeIdx + 1];
						if (idx - altTarget > idx - edgeTarget) {
							edgeTarget = altTarget;
						}
						int surfOfs = forward ? (surfColor - GLLib.reverseAngle) : surfColor;
						traceSegments(xPos, yPos, surfOfs, edgeTarget - 1, minX, minY, maxX, maxY, false, false);
					}

					int subIdx = findNext(idx);
					if (subIdx != -1) {
						if (crossLinks[subIdx] == idx && idx - crossLinks[subIdx] > idx - crossLinks[subIdx + 1]) {
							traceSegments(xPos, yPos, surfColor, crossLinks[subIdx + 2] + 1, minX, minY, maxX, maxY, false, true);
							surfColor -= GLLib.reverseAngle;
							forward = false;
							startIdx = crossLinks[subIdx + 1] - 1;
							drawSurface = false;
							continue startTrace;
						}
						if (crossLinks[subIdx + 1] == idx && idx - crossLinks[subIdx] < idx - crossLinks[subIdx + 1]) {
							traceSegments(xPos, yPos, surfColor, crossLinks[subIdx + 2] + 1, minX, minY, maxX, maxY, false, true);
							surfColor -= GLLib.reverseAngle;
							forward = false;
							startIdx = crossLinks[subIdx] - 1;
							drawSurface = false;
							continue startTrace;
						}
					}

					int linkIdx = findLink(idx);
					if (linkIdx != -1) {
						int linked = segmentLinks[linkIdx + 3];
						if (segmentLinks[linkIdx + 2] - idx > segmentLinks[linkIdx + 3] - idx) {
							linked = segmentLinks[linkIdx + 2];
						}
						int surfOfs2 = forward ? surfColor : (surfColor - GLLib.reverseAngle);
						traceSegments(xPos, yPos, surfOfs2, linked + 1, minX, minY, maxX, maxY, false, true);
					}

					int mapIdx = findSlot(idx);
					if (mapIdx != -1) {
						if (segmentLinks[mapIdx + 3] == idx && segmentLinks[mapIdx + 2] - idx < segmentLinks[mapIdx + 3] - idx) {
							int sub1 = segmentLinks[mapIdx + 2];
							int surfOfs3 = forward ? surfColor : (surfColor - GLLib.reverseAngle);
							traceSegments(xPos, yPos, surfOfs3, sub1 + 1, minX, minY, maxX, maxY, false, true);
							startIdx = segmentLinks[mapIdx] - 1;
							drawSurface = false;
							forward = false;
							continue startTrace;
						}
						if (segmentLinks[mapIdx + 2] == idx && segmentLinks[mapIdx + 2] - idx > segmentLinks[mapIdx + 3] - idx) {
							int sub1 = segmentLinks[mapIdx + 3];
							int surfOfs4 = forward ? surfColor : (surfColor - GLLib.reverseAngle);
							traceSegments(xPos, yPos, surfOfs4, sub1 + 1, minX, minY, maxX, maxY, false, true);
							startIdx = segmentLinks[mapIdx + 1] - 1;
							drawSurface = false;
							forward = false;
							continue startTrace;
						}
					}

					for (int i = 0; i < map_size; i++) {
						if (mapLinks[i][0] == idx && drawSurface) {
							if (forward) {
								int turnAngle = GLLib.turnAngle;
							} else {
								int turnAngle = GLLib.turnAngle;
							}
							if (i % 2 == 0) {
								new StringBuffer("accAngle=").append(surfColor)
									.toString();
								new StringBuffer("useFrontSegments=").append(forward)
									.toString();
							} else {
								traceSegments(xPos, yPos, surfColor, mapLinks[i][1], minX, minY, maxX, maxY, false, true);
							}
						}
					}
				}

				// The heading is the running sum of trackSegments; each step moves by cos/sin of
				// it times 4, converted from fixed point.
				int vecX = GLLib.cos(surfColor) << 2;
				int vecY = GLLib.sin(surfColor) << 2;
				int nx = sx + GLLib.fixedToInt(vecX);
				int ny = sy - GLLib.fixedToInt(vecY);
				int ddx = Math.abs(nx - (minX + 56));
				int ddy = Math.abs(ny - (minY + 56));

				// Four offset lines make the path about four pixels thick.
				GLLib.drawLine(sx, sy + 1, nx, ny + 1);
				GLLib.drawLine(sx, sy + 2, nx, ny + 2);
				GLLib.drawLine(sx, sy + 3, nx, ny + 3);
				sx = sx + 1;
				sy = sy + 2;
				GLLib.drawLine(sx, sy, nx + 1, ny + 2);

				// Every row marked during this step gets the step's end point as its screen
				// position.
				while (pending > 0) {
					hudRows[slotIdx][1] = nx;
					hudRows[slotIdx][2] = ny;
					pending--;
					slotIdx++;
				}

				if (nx < minX || nx > maxX || ny < minY || ny > maxY) {
					running = false;
				} else if (ddx * ddx + ddy * ddy >= 2916) {
					running = false;
				}

				if (forward) {
					offset += 2;
					sy = ny; sx = nx;
				} else {
					offset -= 2;
					sy = ny; sx = nx;
				}
			}
			return;
		}
	}

	/**
	 * Walks the track from sourceIdx to targetIdx, jumping across branch links, and accumulates
	 * the camera offset and heading for each segment entered.
	 */
	private static void advanceTrack(
		int anchorX, int anchorY, int anchorZ,
		int travelDir, int sourceIdx, int targetIdx,
		int extraAngle, boolean forward) {

		GameEngine.camX = anchorX;
		GameEngine.camY2 = anchorY;
		GameEngine.camZ = anchorZ;
		int depth;
		GameEngine.cursorPos = sourceIdx;
		GameEngine.cursorX4 = travelDir;

		if (sourceIdx > targetIdx) {
			depth = sourceIdx;
			while (depth > targetIdx) {
				int mapIdx = findSlot(depth);
				int subIdx = findSlotByAltValue(depth);
				if (mapIdx != -1) {
					if (forward) {
						depth = segmentLinks[mapIdx];
					} else {
						depth = segmentLinks[mapIdx + 1];
					}
				} else if (subIdx != -1) {
					if (forward) {
						depth = crossLinks[subIdx];
					} else {
						depth = crossLinks[subIdx + 1];
					}
				} else {
					depth--;
				}

				// The heading is updated before its offset is applied: subtracted when walking
				// backward, added when walking forward.
				int dFactor = distances[depth] - extraAngle;
				GameEngine.cursorX4 -= trackSegments[depth];
				GameEngine.camX += clampValue2(scaleValue(GameEngine.cursorX4), 12, 10);
				GameEngine.camY2 -= clampValue2(GLLib.cos(dFactor), 12, 10);
				GameEngine.camZ -= clampValue2(scaleValue(dFactor), 12, 10);
			}
		} else if (sourceIdx < targetIdx) {
			depth = sourceIdx;
			while (depth < targetIdx) {
				int startIdx = findLink(depth);
				int endIdx = findNext(depth);
				if (startIdx != -1) {
					if (forward) {
						depth = segmentLinks[startIdx + 2];
					} else {
						depth = segmentLinks[startIdx + 3];
					}
				} else if (endIdx != -1) {
					if (forward) {
						depth = crossLinks[endIdx + 2];
					} else {
						depth = crossLinks[endIdx + 3];
					}
				} else {
					depth++;
				}
				int dFactor2 = distances[depth] - extraAngle;
				GameEngine.cursorX4 += trackSegments[depth];
				GameEngine.camX -= clampValue2(scaleValue(GameEngine.cursorX4), 12, 10);
				GameEngine.camY2 += clampValue2(GLLib.cos(dFactor2), 12, 10);
				int dCamZ = clampValue2(scaleValue(dFactor2), 12, 10);
				GameEngine.camZ = dCamZ + GameEngine.camZ;
			}
		}
	}

	public static void drawEntity(int spriteSet, int frame, long flags, int x, int y, int z) {
		drawFrame(entitySprites[spriteSet], frame, flags, x, y, z);
	}

	// ═══════════════════════════════════════════════════════════
	//  HUD Elements
	// ═══════════════════════════════════════════════════════════

	private static void buildLabel(int langKey, int mode, String value) {
		// The prefix is preceded by a backslash-3 marker and the suffix by a backslash-0 marker.
		// Any mode other than 0 or 1 gives an empty suffix.
		String prefix = new StringBuffer("\\3").append(GLLib.getLocalizedText(langKey, languageIndex)).toString();
		String suffix = "";
		if (mode == 0) {
			suffix = new StringBuffer("\\0").append(getString(71)).toString();
		} else if (mode == 1) {
			suffix = new StringBuffer("\\0").append(getString(785)).toString();
		}
		textBuffer.delete(0, textBuffer.length());
		// For right-to-left text the parts are stored in reverse order: suffix, value, prefix.
		if (leftToRight) {
			textBuffer.append(prefix);
			textBuffer.append(value);
			textBuffer.append(suffix);
		} else {
			textBuffer.insert(0, suffix);
			textBuffer.insert(suffix.length(), value);
			textBuffer.append(prefix);
		}
	}

	// ═══════════════════════════════════════════════════════════
	//  Race Phase State Machine
	// ═══════════════════════════════════════════════════════════

	private static void checkPhase(int lap, int endLap, short[] endCmds) {
		// Acts only in phase 1 once the player passes the given lap. Phase 3 is chosen when
		// raceIndex is within endLap; otherwise phase 4.
		if (phase2 == 1 && player.lap > lap) {
			if (player.raceIndex <= endLap) {
				Kart.respawnTimer = 0;
				phase2 = 3;
				fpCount = 0;
				setCommands(endCmds);
			} else {
				phase2 = 4;
			}
		}
	}

	private static void runPhase(int startLap, int endLap, short[] startCmds, short[] finishCmds) {
		checkPhase(startLap, endLap, startCmds);
		// Phase 4, whether set just now or left from earlier, restarts the race after a delay of
		// four times bigTimeout.
		if (phase2 == 4) {
			setCommands(finishCmds);
			delay = LayoutTables.bigTimeout << 2;
			startRace();
		}
	}

	// ═══════════════════════════════════════════════════════════
	//  Kart Configuration
	// ═══════════════════════════════════════════════════════════

	static final void setupRacer(int speedIdx, Kart kart) {
		// The kart tables load on first use.
		if (landmarks == null) {
			loadKartTables();
		}
		// The curves are copied so that per-kart changes never touch the shared tables. They must
		// be non-empty, because the last entry is read below.
		int len = kartCurves[speedIdx][1].length;
		kart.accelTable = new int[len];
		for (int i = 0; i < len; i++) {
			kart.accelTable[i] = kartCurves[speedIdx][1][i];
		}
		kart.speedCurve = new int[len];
		kart.speedSteps = new int[len];
		for (int i = 0; i < len; i++) {
			kart.speedSteps[i] = kartCurves[speedIdx][0][i];
			kart.speedCurve[i] = kartCurves[speedIdx][0][i];
		}
		kart.maxBoost = kart.speedSteps[kart.speedSteps.length - 1];
		// Top speed is 90% of the last speed step; for example 500 gives 450.
		kart.maxSpeed = kart.maxBoost - kart.maxBoost / 10;
		kart.lapSegment = kart.maxSpeed;
		kart.traction = landmarks[speedIdx][3];
		kart.itemSlot = landmarks[speedIdx][4];
		kart.steerSpeed = landmarks[speedIdx][5];
		// Steering is scaled by 4/5; for example 50 gives 40.
		kart.steerSpeed = (kart.steerSpeed << 2) / 5;
		kart.baseTurnSpeed = kart.steerSpeed;
		kart.maxDistance = landmarks[speedIdx][6];
		kart.boostThreshold = 1000;
		// maxDistance is clamped to 1000..3000 and mapped linearly from rangeMid to rangeNear.
		// 1000 gives rangeMid, 3000 gives rangeNear, and 2000 gives the midpoint.
		if (kart.maxDistance > 3000) {
			kart.boostThreshold = 3000;
		} else if (kart.maxDistance >= 1000) {
			kart.boostThreshold = kart.maxDistance;
		}
		int threshLow = TimingConfig.rangeMid;
		int offForT = kart.boostThreshold - 1000;
		int threshHi = TimingConfig.rangeNear;
		int diffT = TimingConfig.rangeMid;
		kart.boostThreshold = threshLow + offForT * (threshHi - diffT) / 2000;
		kart.speedLimitC = 1000;
		// The same clamp and mapping is used for the limit, between rangeWide and rangeFar.
		if (kart.maxDistance > 3000) {
			kart.speedLimitC = 3000;
		} else if (kart.maxDistance >= 1000) {
			kart.speedLimitC = kart.maxDistance;
		}
		int limitLow = TimingConfig.rangeWide;
		int offForL = kart.speedLimitC - 1000;
		int limitHi = TimingConfig.rangeFar;
		int diffL = TimingConfig.rangeWide;
		kart.speedLimitC = limitLow + offForL * (limitHi - diffL) / 2000;
		kart.accelRate = landmarks[speedIdx][7];
		kart.bodyOffsets = new int[12];
		// Reads columns 9..20 of the landmark row, so each row needs at least 21 entries.
		for (int i = 0; i < 12; i++) {
			kart.bodyOffsets[i] = landmarks[speedIdx][i + 9] + 5;
		}
		kart.spawnAt(0, 0, 0, 0, 0);
	}

	// ═══════════════════════════════════════════════════════════
	//  Menu Text Rendering
	// ═══════════════════════════════════════════════════════════

	private static void drawText(int spriteSetIndex, String text, int x, int y, int align) {
		String shown;
		// textPending is one-shot: token expansion applies only to the next string drawn.
		if (textPending) {
			shown = expandTokens(text);
			textPending = false;
		} else {
			shown = text;
		}
		uiSprites[spriteSetIndex].drawString(GLLib.graphics, shown, x, y, align);
	}

	private static void drawWrappedText(int spriteSetIndex, String text, int x, int y, int maxWidth, int maxRows) {
		if (textPending) {
			text = expandTokens(text);
			textPending = false;
		}
		SpriteSet ss = uiSprites[spriteSetIndex];
		String result = "";
		String clean = text.trim();
		short[] wrapped = ss.wrapText(clean, maxWidth, 0);
		int lastIdx = 0;
		// wrapped[0] holds the line count and wrapped[2i+1] the break offsets. A break not past
		// the previous one is skipped, and each line is trimmed before joining with newlines.
		for (int i = 0; i < wrapped[0]; i++) {
			short brkIdx;
			for (brkIdx = wrapped[(i << 1) + 1]; brkIdx <= lastIdx; brkIdx = wrapped[(i << 1) + 1]) {
				i++;
			}
			if (lastIdx != 0) {
				result = new StringBuffer().append(result).append("\n").toString();
			}
			result = new StringBuffer().append(result)
				.append(clean.substring(lastIdx, wrapped[(i << 1) + 1]).trim()).toString();
			lastIdx = wrapped[(i << 1) + 1];
		}
		uiSprites[spriteSetIndex].drawMultiline(GLLib.graphics, result, x, y, maxRows);
	}

	private static void drawAlignedText(int encodedSets, String text, int x, int y, int width, int height, int align, int wrap, int blinkRate) {
		// A blink rate of 1 means 5. The text is hidden in the second half of each 2 * rate frame
		// cycle; at rate 5, frames 0-4 show and frames 5-9 hide.
		if (blinkRate > 0) {
			if (blinkRate == 1) { blinkRate = 5; }
			if (GLLib.frameCounter % (blinkRate << 1) >= blinkRate) {
				return;
			}
		}
		if (uiSprites == null) { return; }
		if (uiSprites[encodedSets >> 4] == null) { return; }
		if (text == null) { return; }

		// Align bits 1 and 8 choose centre or right, and bits 2 and 32 choose middle or bottom,
		// all within the given box.
		int hAlign = align & 9;
		int vAlign = align & 34;
		if (hAlign == 1) {
			x += width / 2;
		} else if (hAlign == 8) {
			x += width;
		}
		if (vAlign == 2) {
			y += height / 2;
		} else if (vAlign == 32) {
			y += height;
		}

		// The high bits of encodedSets choose the sprite set and the low 4 bits choose the
		// decoration frame.
		int setIdx = encodedSets >> 4;
		setDecorFrame(setIdx, encodedSets & 15);
		if (wrap == 0) {
			drawText(setIdx, text, x, y, align);
		} else {
			drawWrappedText(setIdx, text, x, y, width, align);
		}
	}

	// ═══════════════════════════════════════════════════════════
	//  Time Formatting
	// ═══════════════════════════════════════════════════════════

	private static void appendTimeLabel(int langKey, boolean showMinutes, boolean showRelative) {
		String timeLabel = getString(83);
		// The fill character is the first character of string 83, or a space when that string is
		// null.
		char fillChar = timeLabel == null ? ' ' : timeLabel.toCharArray()[0];
		insertSeparators(langKey, fillChar, separatorEnabled);
		if (showMinutes) {
			textBuffer.append(" ");
			textBuffer.append(getString(hardFlag ? 72 : 73));
		}
	}

	private static void appendTimeLabelAll(int langKey, boolean showMinutes, boolean showRelative, boolean fullDetail) {
		formatTime(langKey, true, true, true, false);
	}

	private static void formatTime(int packedTime, boolean showMinutes, boolean showSeconds, boolean showMillis, boolean isNegative) {
		hintActive = false;
		// The low 12 bits hold fractions of a second in 1/4096 units and the rest holds whole
		// seconds. (75 << 12) | 2048 prints 01:15.50 because 2048 * 100 / 4096 = 50.
		int ms = Math.abs(packedTime) & 4095;
		int totalSec = Math.abs(packedTime) >> 12;

		textBuffer.delete(0, textBuffer.length());
		// Minutes wrap at 60, so hours are dropped.
		int minutes = (totalSec / 60) % 60;

		if (isNegative) {
			// The sign is shown only when requested, and zero prints '-'.
			if (packedTime > 0) {
				textBuffer.append('+');
			} else {
				textBuffer.append('-');
			}
		}
		if (showMinutes) {
			if (minutes < 10) {
				textBuffer.append('0');
			}
			textBuffer.append(minutes);
		}

		int seconds = totalSec % 60;
		textBuffer.append(':');
		if (seconds < 10) {
			textBuffer.append('0');
		}
		textBuffer.append(seconds);

		// Flags the final seconds, 0:00 to 0:05 displayed.
		if (minutes <= 0 && seconds <= 5) {
			hintActive = true;
		}

		if (showMillis) {
			if (colonSeparator) {
				textBuffer.append(':');
			} else {
				textBuffer.append('.');
			}
			int centis = (ms * 100) / 4096;
			if (centis < 10) {
				textBuffer.append('0');
			}
			textBuffer.append(centis);
		}
	}

	private static void setupTrackPath(int anchorIndex, int[] pathActions, int pathLength, int[] segmentInfo) {
		// segmentInfo must hold at least as many entries as pathActions.
		itemCount2 = pathActions.length;
		buttonActions = new int[pathActions.length];
		yCoords = new int[pathActions.length];
		for (int i = 0; i < pathActions.length; i++) {
			buttonActions[i] = pathActions[i];
			yCoords[i] = segmentInfo[i];
		}
		window = pathLength;
		if (anchorIndex < 0) {
			selectedIndex = 0;
		} else {
			selectedIndex = indexTable[anchorIndex];
		}
		// An index equal to itemCount2 is kept; only larger ones reset to 0.
		if (selectedIndex > itemCount2) {
			selectedIndex = 0;
		}
		scrollOffset3 = 0;
		// The list scrolls so that a selection past the window sits on its last row. With window 5
		// and selection 7, the scroll is 3.
		if (selectedIndex > window - 1) {
			scrollOffset3 = selectedIndex - (window - 1);
		}
	}

}
