package com.solsatra.android.GAND.GloftFGT3.S800x480;

import a.a.b.r;
import java.io.IOException;

public final class GameEngine extends GLLib implements GameCallback {
  private static StringBuffer textBuffer;
  private static Frame[] uiSprites;
  static int bannerX;
  static int horizonY;
  static int laneWidth;
  static Entity player;
  static int inputLevel;
  static int currentIndex;
  static int[] codes;
  static int[] mapSpriteIds;
  private static int[] emptyArgs;
  private static boolean hasTarget;
  private static boolean inTransition;
  private static boolean clipping;
  private static int cameraX3;
  private static int[] edgePointX;
  private static int[] edgePointY;
  private static int[] edgeHeight;
  private static String[][] labelTable;
  private static int[][] tableYS;
  private static int[] mapGridC;
  private static boolean needsRedraw;
  static int selectedIndex;
  private static int scrollOffset3;
  private static int itemCount2;
  private static int window3;
  private static short[] counts;
  private static int autoTimer;
  private static int[] buttonActions;
  private static int[] bounds;
  private static int bonusTotal;
  private static int[] absDepth;
  private static int[] levelData;
  private static Entity[][] lists;
  private static int[] fillPattern = new int[256];
  public static short[][][] layoutTable;
  private static int farSegmentLimit;
  private static int laneStretch;
  private static int auxState;
  private static int tileType;

  // Projects an edge into screen space with a near plane at depth 200.
  private static void drawFrame(int i, int depthA, int depthNorm, int x0, int z0,
      int y0, int x1, int z1, int y1) {
    // Cleared first so that an edge with z1 below 200 leaves height and grid at 0. edgePointX and
    // edgePointY keep their old values.
    edgeHeight[i] = 0;
    mapGridC[i] = 0;
    if (z1 >= 200) {
      if (z0 < 200) {
        // Move the near endpoint onto z = 200 by linear interpolation, where z1 - z0 is positive.
        // For example, x0 0, z0 100, x1 100, z1 300 give x0 50.
        x0 += ((x1 - x0) * (200 - z0)) / (z1 - z0);
        y0 += ((y1 - y0) * (200 - z0)) / (z1 - z0);
        z0 = 200;
      }
      // bannerX / z0 scaled by 4096, so fixedToInt brings the products back to pixels. For
      // example, bannerX 400 and z0 200 give 8192.
      int zScaled = ((bannerX << 12) / z0);
      int projY = fixedToInt(zScaled * y0);
      // Screen y grows downward, so height above the horizon is subtracted.
      projY = horizonY - projY;
      int projXBase = fixedToInt(zScaled * x0);
      int centerX = projXBase + 400;
      int laneWidthScaled = fixedToInt(zScaled * (laneWidth << 1));
      int slotWidth = laneWidthScaled;
      // Width is kept within 50 to 4000. A narrow slot shifts its center by half the difference,
      // so width 30 moves the center left by 10.
      if (slotWidth < 50) {
        int shift = slotWidth - 50;
        int offset = shift >> 1;
        centerX = centerX + offset;
        slotWidth = 50;
      } else if (slotWidth > 4000) {
        int shift = slotWidth - 4000;
        int stretch = shift * laneStretch;
        int base = stretch / (laneWidth << 1);
        base = base + (shift >> 1);
        centerX = centerX + base;
        slotWidth = 4000;
      }
      edgePointX[i] = centerX;
      edgePointY[i] = projY;
      edgeHeight[i] = slotWidth;
    }
    if (z1 >= 200) {
      int depthValue = depthNorm;
      depthValue = depthA - clampValue2(depthValue, 12, 10);
      // The floor of 50 keeps the divisor away from zero. mapGridC uses the near plane of 200 as
      // its floor instead.
      if (depthValue < 50) {
        depthValue = 50;
      }
      absDepth[i] = Math.abs((bannerX << 12) / depthValue);
      int depthClamped = depthValue;
      if (depthClamped < 200) {
        depthClamped = 200;
      }
      int depthScaled = (bannerX << 12) / depthClamped;
      mapGridC[i] = depthScaled;
    }
  }

  private static void drawFrameFlagged(int x1, int y1, int x2, int y2, int x3,
      int y3, boolean flag) {
    int clipTopSigned = getClipY();
    int clipBottomSigned = clipTopSigned + getClipHeight();
    int clipLeftSigned = getClipX();
    int clipRightSigned = clipLeftSigned + getClipWidth();
    int minY = Math.min(y1, Math.min(y2, y3));
    int maxY = Math.max(y1, Math.max(y2, y3));
    int minX = Math.min(x1, Math.min(x2, x3));
    int maxX = Math.max(x1, Math.max(x2, x3));
    // The bounding box must touch the clip, and the cross product must be nonzero. Collinear
    // vertices would make the slope divisions below divide by zero.
    if (!(maxX < clipLeftSigned || minX > clipRightSigned || maxY
        < clipTopSigned || minY > clipBottomSigned || (x2 - x1) * (y3 - y1)
        == (x3 - x1) * (y2 - y1))) {
      // Scanline fill is used only when clipping is on and some vertex lies outside the clip.
      // Otherwise the triangle is clipped by edges and passed to fillTriangle.
      if (clipping && !(y1 >= clipTopSigned && y2 >= clipTopSigned
          && y3 >= clipTopSigned && y1 <= clipBottomSigned && y2
          <= clipBottomSigned && y3 <= clipBottomSigned && x1 >= clipLeftSigned
          && x2 >= clipLeftSigned && x3 >= clipLeftSigned && x1
          <= clipRightSigned && x2 <= clipRightSigned && x3
          <= clipRightSigned)) {
        // Fill by horizontal lines in 20.12 fixed point, vertices sorted by y.
        int midIndex = 0;
        int bottomIndex = 1;
        int screenHeight = GLLib.screenHeight;
        int screenWidth = GLLib.screenWidth;
        tableYS[0][0] = x1;
        tableYS[0][1] = y1;
        tableYS[1][0] = x2;
        tableYS[1][1] = y2;
        tableYS[2][0] = x3;
        tableYS[2][1] = y3;
        // Sort the vertices into topIndex, midIndex and bottomIndex by increasing y.
        if (tableYS[1][1] < tableYS[0][1]) {
          midIndex = 1;
          bottomIndex = 0;
        }
        int topIndex;
        if (tableYS[2][1] < tableYS[midIndex][1]) {
          topIndex = 2;
        } else {
          topIndex = midIndex;
          midIndex = 2;
        }
        if (tableYS[midIndex][1] >= tableYS[bottomIndex][1]) {
          int tmp = midIndex;
          midIndex = bottomIndex;
          bottomIndex = tmp;
        }
        int type;
        // Type 1 has a flat top ordered left to right, type 2 a flat bottom, and type 4 neither.
        // Type & 3 selects both flat cases.
        if (tableYS[topIndex][1] == tableYS[midIndex][1]) {
          type = 1;
          if (tableYS[midIndex][0] < tableYS[topIndex][0]) {
            int tmp = topIndex;
            topIndex = midIndex;
            midIndex = tmp;
          }
        } else if (tableYS[midIndex][1] == tableYS[bottomIndex][1]) {
          type = 2;
          if (tableYS[bottomIndex][0] < tableYS[midIndex][0]) {
            int tmp = midIndex;
            midIndex = bottomIndex;
            bottomIndex = tmp;
          }
        } else {
          type = 4;
        }
        int sx = tableYS[topIndex][0] << 12;
        int sy = tableYS[topIndex][1];
        int ex = tableYS[midIndex][0] << 12;
        int ey = tableYS[midIndex][1];
        int ox = tableYS[bottomIndex][0] << 12;
        int oy = tableYS[bottomIndex][1];
        if ((type & 3) != 0) {
          int invA;
          int invB;
          if (type == 1) {
            int height = oy - sy;
            invA = (ox - sx) / height;
            invB = (ox - ex) / height;
            // Rows above the screen are skipped by advancing both edges by the number of skipped
            // rows.
            if (sy < 0) {
              int skip = 0 - sy;
              sy = 0;
              ex += skip * invB;
              sx += invA * skip;
            }
          } else {
            int height = oy - sy;
            invA = (ex - sx) / height;
            invB = (ox - sx) / height;
            if (sy < 0) {
              int skip = 0 - sy;
              ex = skip * invB + sx;
              sx = invA * skip + sx;
              sy = 0;
            } else {
              // A flat bottom starts both edges at the single top vertex.
              ex = sx;
            }
          }
          if (oy > screenHeight) {
            oy = screenHeight;
          }
          while (sy <= oy) {
            int rowStart = Math.min(sx, ex);
            int rowEnd = Math.max(sx, ex);
            int rowSx = fixedToInt(rowStart);
            int rowEx = fixedToInt(rowEnd);
            if (rowSx < 0) {
              rowSx = 0;
            }
            if (rowEx > screenWidth) {
              rowEx = screenWidth;
            }
            if ((rowSx <= rowEx || rowEx < screenWidth) && (rowEx >= rowSx
                || rowEx > 0)) {
              GLLib.drawLine(rowSx, sy, rowEx, sy);
            }
            sx += invA;
            sy += 1;
            ex += invB;
          }
        } else if (type == 4) {
          int lastRow = oy > screenHeight ? screenHeight : oy;
          int midSlope;
          int longSlope;
          int edgeX;
          // When even the middle vertex is above the screen, the fill starts on the lower short
          // edge.
          if (ey < 0) {
            midSlope = (ox - ex) / (oy - ey);
            longSlope = (ox - sx) / (oy - sy);
            edgeX = (0 - ey) * midSlope + ex;
            sx = (0 - sy) * longSlope + sx;
            sy = 0;
          } else if (sy < 0) {
            midSlope = (ex - sx) / (ey - sy);
            longSlope = (ox - sx) / (oy - sy);
            int skip = 0 - sy;
            edgeX = midSlope * skip + sx;
            sx = skip * longSlope + sx;
            sy = 0;
          } else {
            midSlope = (ex - sx) / (ey - sy);
            longSlope = (ox - sx) / (oy - sy);
            edgeX = sx;
          }
          int breakY;
          int rightSlope;
          int breakSide;
          int breakX;
          // Pick which side holds the middle vertex, so the loop knows which edge to replace
          // there.
          if (longSlope < midSlope) {
            breakY = oy;
            rightSlope = midSlope;
            breakSide = 1;
            breakX = ox;
            oy = ey;
          } else {
            breakY = ey;
            int tmp = sx;
            sx = edgeX;
            breakSide = 0;
            breakX = ex;
            ex = ox;
            rightSlope = longSlope;
            longSlope = midSlope;
            edgeX = tmp;
          }
          for (; sy <= lastRow; sy++) {
            int rowStart = Math.min(sx, edgeX);
            int rowEnd = Math.max(sx, edgeX);
            int rowSx = fixedToInt(rowStart);
            int rowEx = fixedToInt(rowEnd);
            if (rowSx < 0) {
              rowSx = 0;
            }
            if (rowEx > screenWidth) {
              rowEx = screenWidth;
            }
            if ((rowSx <= rowEx || rowEx < screenWidth) && (rowEx >= rowSx
                || rowEx > 0)) {
              GLLib.drawLine(rowSx, sy, rowEx, sy);
            }
            sx += longSlope;
            edgeX += rightSlope;
            // At the middle vertex the edge on the short side changes.
            if (sy == ey) {
              if (breakSide == 0) {
                longSlope = (ex - breakX) / (oy - breakY);
                sx = breakX + longSlope;
              } else {
                rightSlope = (breakX - ex) / (breakY - oy);
                edgeX = ex + rightSlope;
              }
            }
          }
        }
      } else {
        // Bits 0 to 2 of yoneA mark vertices 1 to 3 left of the clip and bits of yoneB mark them
        // right of it. With two vertices out, both slide along their edges to the third vertex.
        // With all three out, nothing is drawn. A single vertex out is left for fillTriangle.
        int yoneA = 0;
        int yoneB = 0;
        if (x1 < clipLeftSigned) {
          yoneA = 1;
        } else if (x1 >= clipRightSigned) {
          yoneB = 1;
        }
        if (x2 < clipLeftSigned) {
          yoneA = yoneA | 2;
        } else if (x2 >= clipRightSigned) {
          yoneB = yoneB | 2;
        }
        if (x3 < clipLeftSigned) {
          yoneA = yoneA | 4;
        } else if (x3 >= clipRightSigned) {
          yoneB = yoneB | 4;
        }
        switch (yoneA) {
          case 1:
            break;
          case 2:
            break;
          case 3:
            // For example, x1 -10, y1 0, x3 10, y3 20 and clip left 0 give y1 10 and x1 0.
            y1 += ((y3 - y1) * (clipLeftSigned - x1)) / (x3 - x1);
            y2 += ((y3 - y2) * (clipLeftSigned - x2)) / (x3 - x2);
            x2 = clipLeftSigned;
            x1 = clipLeftSigned;
            break;
          case 4:
            break;
          case 5:
            y1 += ((y2 - y1) * (clipLeftSigned - x1)) / (x2 - x1);
            y3 += ((y2 - y3) * (clipLeftSigned - x3)) / (x2 - x3);
            x3 = clipLeftSigned;
            x1 = clipLeftSigned;
            break;
          case 6:
            y2 += ((y1 - y2) * (clipLeftSigned - x2)) / (x1 - x2);
            y3 += ((y1 - y3) * (clipLeftSigned - x3)) / (x1 - x3);
            x3 = clipLeftSigned;
            x2 = clipLeftSigned;
            break;
          case 7:
            return;
        }
        switch (yoneB) {
          case 0:
            break;
          case 1:
            break;
          case 2:
            break;
          case 3:
            // The right and bottom bounds are exclusive, hence the minus one.
            y1 += ((y3 - y1) * (clipRightSigned - x1 - 1)) / (x3 - x1);
            y2 += ((y3 - y2) * (clipRightSigned - x2 - 1)) / (x3 - x2);
            x2 = clipRightSigned - 1;
            x1 = clipRightSigned - 1;
            break;
          case 4:
            break;
          case 5:
            y1 += ((y2 - y1) * (clipRightSigned - x1 - 1)) / (x2 - x1);
            y3 += ((y2 - y3) * (clipRightSigned - x3 - 1)) / (x2 - x3);
            x3 = clipRightSigned - 1;
            x1 = clipRightSigned - 1;
            break;
          case 6:
            y2 += ((y1 - y2) * (clipRightSigned - x2 - 1)) / (x1 - x2);
            y3 += ((y1 - y3) * (clipRightSigned - x3 - 1)) / (x1 - x3);
            x3 = clipRightSigned - 1;
            x2 = clipRightSigned - 1;
            break;
          case 7:
            return;
        }
        // Vertical clipping runs after horizontal clipping, so it sees the x values already moved.
        yoneA = 0;
        yoneB = 0;
        if (y1 < clipTopSigned) {
          yoneA = 1;
        } else if (y1 >= clipBottomSigned) {
          yoneB = 1;
        }
        if (y2 < clipTopSigned) {
          yoneA = yoneA | 2;
        } else if (y2 >= clipBottomSigned) {
          yoneB = yoneB | 2;
        }
        if (y3 < clipTopSigned) {
          yoneA = yoneA | 4;
        } else if (y3 >= clipBottomSigned) {
          yoneB = yoneB | 4;
        }
        switch (yoneA) {
          case 1:
            break;
          case 2:
            break;
          case 3:
            x1 = ((x3 - x1) * (clipTopSigned - y1)) / (y3 - y1) + x1;
            x2 = ((x3 - x2) * (clipTopSigned - y2)) / (y3 - y2) + x2;
            y2 = clipTopSigned;
            y1 = clipTopSigned;
            break;
          case 4:
            break;
          case 5:
            x1 = ((x2 - x1) * (clipTopSigned - y1)) / (y2 - y1) + x1;
            x3 = ((x2 - x3) * (clipTopSigned - y3)) / (y2 - y3) + x3;
            y3 = clipTopSigned;
            y1 = clipTopSigned;
            break;
          case 6:
            x2 = ((x1 - x2) * (clipTopSigned - y2)) / (y1 - y2) + x2;
            x3 = ((x1 - x3) * (clipTopSigned - y3)) / (y1 - y3) + x3;
            y3 = clipTopSigned;
            y2 = clipTopSigned;
            break;
          case 7:
            return;
        }
        switch (yoneB) {
          case 0:
            break;
          case 1:
            break;
          case 2:
            break;
          case 3:
            x1 = ((x3 - x1) * (clipBottomSigned - y1 - 1)) / (y3 - y1) + x1;
            x2 += ((x3 - x2) * (clipBottomSigned - y2 - 1)) / (y3 - y2);
            y2 = clipBottomSigned - 1;
            y1 = y2;
            break;
          case 4:
            break;
          case 5:
            x1 = ((x2 - x1) * (clipBottomSigned - y1 - 1)) / (y2 - y1) + x1;
            x3 += ((x2 - x3) * (clipBottomSigned - y3 - 1)) / (y2 - y3);
            y3 = clipBottomSigned - 1;
            y1 = y3;
            break;
          case 6:
            x2 = ((x1 - x2) * (clipBottomSigned - y2 - 1)) / (y1 - y2) + x2;
            x3 += ((x1 - x3) * (clipBottomSigned - y3 - 1)) / (y1 - y3);
            y3 = clipBottomSigned - 1;
            y2 = y3;
            break;
          case 7:
            return;
        }
        if (!inTransition) {
        } else if (cameraX3 == 3) {
          GLLib.drawLine(x1 - 1, y1 - 1, x2 - 1, y2 - 1);
          GLLib.drawLine(x1 - 1, y1 - 1, x3 - 1, y3 - 1);
          GLLib.drawLine(x3 - 1, y3 - 1, x2 - 1, y2 - 1);
          if (!flag) {
            GLLib.fillTriangle(x1, y1, x2, y2, x3, y3);
            return;
          }
          int[] intersectPointsTemp = GameEngine.circleIntersect(x1, y1, x2, y2,
              x3, y3);
          int[] intersectPointsTemp1 = GameEngine.circleIntersect(x2, y2, x3, y3,
              x1, y1);
          int[] intersectPointsTemp2 = GameEngine.circleIntersect(x3, y3, x1, y1,
              x2, y2);
          // If any inner point coincides with its own vertex, fall back to the plain outline and
          // fill.
          if ((intersectPointsTemp[0] == x1 && intersectPointsTemp[1] == y1) ||
              (intersectPointsTemp1[0] == x2 && intersectPointsTemp1[1] == y2)
              || (intersectPointsTemp2[0] == x3 && intersectPointsTemp2[1] == y3)) {
            GLLib.drawLine(x1, y1, x2, y2);
            GLLib.drawLine(x1, y1, x3, y3);
            GLLib.drawLine(x3, y3, x2, y2);
            GLLib.fillTriangle(x1, y1, x2, y2, x3, y3);
            return;
          }
          GLLib.fillTriangle(intersectPointsTemp[0], intersectPointsTemp[1], intersectPointsTemp1[0], intersectPointsTemp1[1], intersectPointsTemp2[0], intersectPointsTemp2[1]);
          return;
        } else {
          GLLib.drawLine(x1, y1, x2, y2);
          GLLib.drawLine(x1, y1, x3, y3);
          GLLib.drawLine(x3, y3, x2, y2);
          GLLib.fillTriangle(x1, y1, x2, y2, x3, y3);
        }
        if (!flag) {
        } else {
          GLLib.drawLine(x1, y1, x2, y2);
          GLLib.drawLine(x1, y1, x3, y3);
          GLLib.drawLine(x3, y3, x2, y2);
        }
        GLLib.fillTriangle(x1, y1, x2, y2, x3, y3);
      }
    }
  }

  private static void drawBox(int textIndex, int y, int height, int x, int width
      , boolean isHighlighted) {
    uiSprites[1].setPalette(0);
    uiSprites[1].drawString(GLLib.graphics, getString(textIndex), y, x, 6);
    // Only the buffered text uses the highlight palette. The label is always drawn with palette 0.
    if (isHighlighted) {
      uiSprites[1].setPalette(1);
    }
    drawBuffer(GLLib.graphics, 1, textBuffer, height, width, 10);
  }

  private static void drawLabelAt(int mode, int index, String text) {
    labelTable[mode][index] = text;
  }

  private static void setItems(int text, int titleIndex, int[] indices) {
    String title = text == -1 ? null : getString(text);
    setScrollText(title, titleIndex, indices);
  }

  static void expandRows(r image, int[] dest, int destOffset, int destOff, int x, int y, int height, int width) {
    image.a(dest, 0, height, 0, 0, height, width);
    int destW = destOff - height;
    int i = destW * width;
    // When destOff equals height the stride is unchanged and nothing moves.
    if (i != 0) {
      // Rows go from the last one down, so each row moves to a higher index before anything is
      // written there. For example, with height 4, destOff 6 and width 3, row 2 moves from 8 to
      // 12.
      for (int row = width - 1; row >= 0; row--) {
        i -= destW;
        int rowOrigin = row * height;
        for (int col = 0; col < height; col++) {
          int val = dest[rowOrigin + col];
          dest[rowOrigin + i + col] = val;
          dest[rowOrigin + col] = 0;
        }
      }
    }
  }

  /**
   * Puts a racing actor into the draw list of the track slot matching its trackPos. Slots 0 to 9
   * serve forward and 11 to 20 reverse. A rank of -1 means the actor is not queued.
   */
  private static void queueActor(Entity actor, boolean isForward) {
    actor.rank = -1;
    if (actor.racing) {
      int baseTrack = 0;
      if (!isForward) {
        baseTrack = 11;
      }
      int trackIndex;
      for (trackIndex = baseTrack; trackIndex < baseTrack + 10; trackIndex++) {
        if (actor.trackPos == codes[trackIndex]) {
          break;
        }
      }
      if (trackIndex >= baseTrack + 10) {
        trackIndex = -1;
      }
      if (trackIndex >= 0) {
        if (actor != player) {
          int playerSurface = player.getSurfaceType();
          if (playerSurface != 0) {
            int actorSurface = actor.getSurfaceType();
            if (actorSurface != 0 && actorSurface != playerSurface) {
              int minVal;
              int maxVal;
              if (actorSurface < 0) {
                minVal = mapSpriteIds[currentIndex + 2];
                maxVal = bounds[currentIndex];
              } else {
                minVal = mapSpriteIds[currentIndex + 3];
                maxVal = bounds[currentIndex + 1];
              }
              // An actor on a different nonzero surface than the player is hidden while more than
              // 5 units inside that surface's range.
              if (actor.trackPos > minVal + 5 && actor.trackPos < maxVal - 5) {
                return;
              }
            }
          }
        }
        actor.rank = trackIndex;
        // The last slot of the group keeps only actors whose segmentOffset is below
        // farSegmentLimit, though rank is already set.
        if (trackIndex >= baseTrack + 10 - 1) {
          baseTrack += 10;
          if (trackIndex != baseTrack - 1 || actor.segmentOffset >= farSegmentLimit) {
            return;
          }
        }
        if (actor.onScreen) {
        } else if (!actor.projectToScreen(trackIndex)) {
        } else {
          int count = counts[trackIndex];
          Entity[] list = lists[trackIndex];
          // When the slot list is full, the actor is dropped.
          if (count < list.length) {
            int insertIndex;
            for (insertIndex = 0; insertIndex < count; insertIndex++) {
              // The list stays sorted by descending segmentOffset, and equal offsets go after
              // existing entries.
              if (list[insertIndex].segmentOffset < actor.segmentOffset) {
                break;
              }
            }
            for (int shiftIndex = count; shiftIndex > insertIndex; shiftIndex--) {
              list[shiftIndex] = list[shiftIndex - 1];
            }
            list[insertIndex] = actor;
            counts[trackIndex]++;
          }
        }
      }
    }
  }

  /**
   * A value of -1 for defIn or emptyIn leaves that option out of the prompt in layout 32.
   */
  private static void selectOption(String title, int defIn, int emptyIn) {
    setKeyFlag(32, 4, defIn >= 0);
    setKeyFlag(32, 5, emptyIn >= 0);
    layoutTable[32][6][8] = (short) defIn;
    layoutTable[32][7][8] = (short) emptyIn;
    drawLabelAt(32, 0, title);
    needsRedraw = true;
    hasTarget = false;
    if (defIn == -1) {
      setScrollText(title, -1, emptyArgs);
    } else if (emptyIn == -1) {
      setScrollText(title, -1, new int[]{defIn});
    } else {
      setScrollText(title, -1, new int[]{defIn, emptyIn});
      hasTarget = true;
      if (emptyIn == 38) {
        inputLevel = 1;
      }
    }
  }

  private static void handleKeys(boolean isLeftRight, int soundType) {
    int key = getKeyCode();
    // Navigation is ignored while any of these keys is held.
    boolean shoulderDown = isKeyPressed(18) || isKeyPressed(5) || isKeyPressed(11);
    if (isLeftRight) {
      if (!shoulderDown && (key == 1 || key == 8)) {
        needsRedraw = true;
        // Skip entries whose top bit marks them as disabled.
        do {
          selectedIndex--;
          if (selectedIndex < scrollOffset3) {
            scrollOffset3--;
          }
          if (selectedIndex < 0) {
            selectedIndex = itemCount2 - 1;
            scrollOffset3 = Math.max(0, itemCount2 - window3);
          }
        } while ((buttonActions[selectedIndex] & 0x80000000) ==
            -2147483648);
        // soundType bit 2 enables the move sound, bit 4 the sound for keys 18, 5 and 11, and bit 1
        // the sound for key 19.
        if (needsRedraw && (soundType & 2) != 0) {
          playSound(1, 17, false);
        }
      } else if (!shoulderDown && (key == 2 || key == 14)) {
        needsRedraw = true;
        do {
          selectedIndex++;
          if (selectedIndex > scrollOffset3 + window3 - 1) {
            scrollOffset3++;
          }
          if (selectedIndex >= itemCount2) {
            selectedIndex = 0;
            scrollOffset3 = 0;
          }
        } while ((buttonActions[selectedIndex] & 0x80000000) ==
            -2147483648);
        if (needsRedraw && (soundType & 2) != 0) {
          playSound(1, 17, false);
        }
      }
    }

    if (key == 18 || key == 5 || key == 11) {
      if ((soundType & 4) != 0) {
        playSound(1, 18, false);
      }
    } else if (key == 19 && (soundType & 1) != 0) {
      playSound(1, 26, false);
    }
  }

  // TEA decryption in place; the 128-bit key is read from keyBytes.
  private static void decryptData2(byte[] inputBytes, byte[] keyBytes) throws IOException {
    initKey(keyBytes);
    int k0 = readInt();
    int k1 = readInt();
    int k2 = readInt();
    int k3 = readInt();
    // readInt and writeInt work on whatever initKey last opened, so the key must be read and
    // closed before the data is opened as the source.
    closeStream();
    int length = inputBytes.length;
    initKey(inputBytes);
    // Blocks are 8 bytes, so only whole 8-byte blocks decrypt as pairs.
    for (int i = 0; i < length; i += 8) {
      int v0 = readInt();
      int v1 = readInt();
      // The sum starts at 32 times the TEA delta; adding 1640531527 subtracts that delta modulo
      // 2^32, so the sum reaches zero after the 32 rounds.
      int sum = -957401312;
      for (int x0 = 0; x0 < 32; x0++) {
        v1 -= (v0 << 4) + k2 ^ v0 + sum ^ (v0 >> 5) + k3;
        v0 -= (v1 << 4) + k0 ^ v1 + sum ^ (v1 >> 5) + k1;
        sum += 1640531527;
      }
      // Step back over the 8 bytes just read so the decrypted pair overwrites its own ciphertext.
      skipSource(-8);
      writeInt(v0);
      writeInt(v1);
    }
    closeStream();
  }

  public static final void fillBuffer(int[] dest, int offset, int length) {
    // Fills dest from offset with fillPattern repeated. A length under 256 needs just this one
    // copy.
    System.arraycopy(fillPattern, 0, dest, offset, Math.min(length, 256));
    int i = offset + 256;
    int i2 = length - 256;
    int i3 = 256;
    // Copy the already filled part onto the rest, doubling each time.
    while (i2 > 0) {
      System.arraycopy(dest, offset, dest, i, Math.min(i2, i3));
      i += i3;
      i2 -= i3;
      i3 <<= 1;
    }
  }

  private static boolean applyColor(a.a.b.q g, int value) {
    // Only the low 24 bits are kept, so any alpha in value is dropped. The result is always false.
    g.setColor(16777215 & value);
    return false;
  }

  static byte[] getFrameData(Frame resource, int type) {
    // Returns null when the resource has no frame data.
    return resource.frameData == null ? null : resource.frameData[type];
  }

  private static int[] removeValue(int[] values, int removeValue) {
    int idx = findIndex(values, 2238);
    if (idx >= 0) {
      // Builds a shorter copy rather than changing the array passed in.
      int[] nvalues = new int[values.length - 1];
      System.arraycopy(values, 0, nvalues, 0, idx);
      System.arraycopy(values, idx + 1, nvalues, idx, nvalues.length - idx);
      values = nvalues;
    }
    return values;
  }

  private static void resetState(int mask) {
    playSound(0, 0, true);
    bonusTotal = 0;
    autoTimer = 0;
    tileType = 5000;
  }

  private static boolean containsRecord(int id) {
    // Records are 14 ints long. This checks offset 5 of each record, while indexOfRecord checks
    // offset 2.
    for (int i = 5; i < levelData.length; i += 14) {
      if (levelData[i] == id) {
        return true;
      }
    }
    return false;
  }

  private static int indexOfRecord(int id) {
    // A trailing partial record is never examined.
    for (int i = 0; i < levelData.length / 14; i++) {
      if (levelData[i * 14 + 2] == id) {
        return i;
      }
    }
    return -1;
  }

  private static int getRecordId(int index) {
    return levelData[index * 14 + 2];
  }
}
