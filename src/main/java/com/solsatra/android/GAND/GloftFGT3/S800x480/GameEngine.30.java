package com.solsatra.android.GAND.GloftFGT3.S800x480;

import a.a.b.r;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

public final class GameEngine extends GLLib implements GameCallback
{
  private static int hudOffsetX;
  private static int hudOffsetY;
  private static int hudIconX;
  private static int hudIconY;
  private static int hudRightX;
  private static int hudRightY;
  private static int hudTarget;
  static int frameCounter2;
  private static SpriteSet[] uiSprites;
  static SpriteSet[] sprites;
  static int bannerX;
  static int horizonY;
  static int cellCount;
  static int[] codes;
  static int[] bounds2;
  static int[] entityState;
  private static int fogStart;
  static int laneWidth;
  static byte laneCount;
  static int columnCount;
  static byte[] tileFlags;
  private static int[] eventList;
  static int[] cellA;
  static int[] cellB;
  static int[] cellC;
  private static short[] cellDraw;
  static int[] trackSpeed;
  static int[] frameZ;
  static int[] pathSpeedX;
  private static int[] clipBottom;
  private static int hudRank;
  static Entity player;
  private static int hudMode;
  private static int stageIndex;
  private static int ownerId;
  private static int pickupPos;
  private static int pickupStart;
  private static int ownerLevel;
  private static int pickupSprite;
  private static int gameMode;
  private static r canvas;
  private static a.a.b.q graphics;
  private static int drawMode;
  private static String[][] labelTable;
  private static short currentTarget;
  private static int timerValue2;
  private static int timerBonus;
  private static int scoreTotal2;
  private static boolean comboActive;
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
  private static boolean scriptFinished;
  private static int scriptEnd;
  private static InputStream dataStream;
  private static byte[] byteBuffer;
  private static int bufferPos;
  private static int bufferLimit;
  private static int[] scoreLabels;
  private static byte[][] statTable;
  private static int byteOrder;
  private static int auxValue;
  private static boolean bonusFlag;
  private static boolean lowDetail;
  private static short[][] effectTable;
  private static int hudOffset2;
  private static int drawDistance;
  private static boolean bonusActive;
  private static boolean bonusPending;
  private static int bonusLane;
  private static int hudCurrent;
  private static int bandTag;
  private static boolean hardFlag;
  static int difficulty;
  private static boolean needsRefresh;
  private static int pickupDuration;
  private static int chipsLeft;
  private static boolean fadeIn;
  private static boolean fadeOut;
  private static boolean fadeDefault;
  public static short[][][] layoutTable;
  private static short[] cellData;
  private static short cursorDelay;
  private static short[] scriptArgs;
  private static int sndNo;
  private static int[] scoreMax;
  private static int[] eventStates;
  private static int[] eventKinds;
  private static int[] eventValues;
  private static int[] scoreCount;
  private static int sourceType;

  private static void drawColumns(boolean upper, int index)
  {
    // Selects the row: upper gives 9 - index, lower gives 20 - index.
    int clipIdx = (upper ? 0 : 11) + 10;
    clipIdx--;
    clipIdx -= index;
    // A lower row is skipped when its code already appears among the first ten rows.
    if (!upper)
    {
      for (int k = 0; k < 10; k++)
      {
        if (codes[clipIdx] == codes[k])
        {
          return;
        }
      }
    }
    drawClipped(0, 0, GLLib.screenWidth, clipBottom[clipIdx]);
    if (Math.abs(trackSpeed[clipIdx]) < drawDistance)
    {
      int code = codes[clipIdx];
      int[] frameX = bounds2;
      int depth = entityState[clipIdx];
      int[] frameY = frameZ;
      // fog factor (0..256) for depths beyond fogStart
      int shade = depth > fogStart ? ((depth - fogStart) << 8) / (10240 - fogStart) : 0;

      if (code == 0 && depth > 200)
      {
        int fogColor = shade > 0 ? blendColor(0, 0xFFFFFF, shade) : 0xFFFFFF;
        // Lane offsets from centre, minus the tile flag bit. With laneCount 4 and the bit set, the
        // edge sits 1 lane out instead of 2.
        int side1 = (laneCount >> 1) - (tileFlags[clipIdx] & 1);
        int side2 = (laneCount >> 1) - ((tileFlags[clipIdx] >> 1) & 1);
        int dx = (laneWidth << 1) / laneCount;
        int x1 = bounds2[clipIdx] + (side1 * -dx);
        int x2 = bounds2[clipIdx] + (side2 * dx);

        // A depth of 0 is replaced by 1 so the perspective division can go ahead.
        int i11 = entityState[clipIdx] == 0 ? 1 : entityState[clipIdx];
        int i12 = (bannerX << 12) / i11;
        // The projected x is centred on the 800-wide screen by adding 400.
        int x = GLLib.fixedToInt(x1 * i12) + 400;
        int x13 = GLLib.fixedToInt(x2 * i12) + 400;
        int x11 = horizonY - GLLib.fixedToInt(i12 * frameZ[clipIdx]);

        // The far edge lies deeper by a scaled pathSpeedX; a zero sum is also replaced by 1.
        int i21 = GLLib.fixedToInt(pathSpeedX[clipIdx] * 137) + entityState[clipIdx];
        if (i21 == 0)
        {
          i21 = 1;
        }
        int i22 = (bannerX << 12) / i21;
        int xFar = GLLib.fixedToInt(x1 * i22) + 400;
        int x23 = GLLib.fixedToInt(x2 * i22) + 400;
        int x21 = horizonY - GLLib.fixedToInt(i22 * frameZ[clipIdx]);

        GLLib.currentGraphics.setColor(fogColor);
        // The two triangles fill the quad between the near and far edges.
        drawGrid(x, x11, xFar, x21, x23, x21);
        drawGrid(x, x11, x23, x21, x13, x11);
      }

      for (int i4 = 0; i4 < 12; i4++)
      {
        if (effectTable[i4][0] != code)
        {
          continue;
        }

        short ux = effectTable[i4][1];
        short uy = effectTable[i4][2];
        short w = effectTable[i4][3];
        short h = effectTable[i4][3];
        short border = effectTable[i4][4];
        int i5 = bounds2[clipIdx];
        int i51 = entityState[clipIdx];
        int j = frameZ[clipIdx];
        int i6 = clipIdx + 1;

        // The last row has no next row to interpolate toward, so it is skipped.
        if (i6 >= 10)
        {
          continue;
        }

        int i8 = clampValue2((uy << 12) / 1024, 12, 10) + i51;
        int i81 = clampValue2(((uy + h) << 12) / 1024, 12, 10) + i51;
        int i82 = clampValue2(((uy + h - border) << 12) / 1024, 12, 10) + i51;

        if (i8 == 0 || i81 == 0 || i82 == 0)
        {
          continue;
        }

        int i91 = (bannerX << 12) / i8;
        int i92 = (bannerX << 12) / i81;
        int i93 = (bannerX << 12) / i82;

        // A non-positive scale would project off the view, so those frames are skipped.
        if (i91 <= 0 || i92 <= 0 || i93 <= 0)
        {
          continue;
        }

        // Shifts x along the line to the next row in proportion to depth.
        int left0 = (i8 - i51) * (bounds2[i6] - i5) / (entityState[i6] - i51) + ux + i5;
        int right0 = left0 + w;
        int left1 = (i81 - i51) * (bounds2[i6] - i5) / (entityState[i6] - i51) + ux + i5;
        int left2 = ux + border + (i82 - i51) * (bounds2[i6] - i5) / (entityState[i6] - i51) + i5;

        int sl0 = GLLib.fixedToInt(left0 * i91) + 400;
        int sr0 = GLLib.fixedToInt(right0 * i91) + 400;
        int sl1 = GLLib.fixedToInt(left1 * i92) + 400;
        int sr1 = GLLib.fixedToInt((left1 + w) * i92) + 400;
        int il0 = GLLib.fixedToInt((left0 + border) * i91) + 400;
        int ir0 = GLLib.fixedToInt((right0 - border) * i91) + 400;
        int sl2 = GLLib.fixedToInt(left2 * i93) + 400;
        int sr2 = GLLib.fixedToInt((left2 + w - (border << 1)) * i93) + 400;
        int sy0 = horizonY - GLLib.fixedToInt(i91 * j);
        int sy1 = horizonY - GLLib.fixedToInt(j * i92);
        int sy2 = horizonY - GLLib.fixedToInt(j * i93);

        GLLib.currentGraphics.setColor(0xFFFFFF);
        // The frame is drawn as four triangles, with the inner edge inset by border.
        GLLib.fillTriangle(sl0, sy0, il0, sy0, sl1, sy1);
        GLLib.fillTriangle(ir0, sy0, sr0, sy0, sr1, sy1);
        GLLib.fillTriangle(il0, sy0, sl1, sy1, sl2, sy2);
        GLLib.fillTriangle(ir0, sy0, sr2, sy2, sr1, sy1);
        GLLib.drawLine(sl1, sy1, sr1, sy1);
      }

      for (int i7 = 0; i7 < columnCount; i7++)
      {
        // Cells are stored per code, columnCount entries each: the index is columnCount * code +
        // column.
        int lane = columnCount * code + i7;

        int cellType = cellA[columnCount * code + i7];
        int cellParam = cellB[columnCount * code + i7];
        int cellDraw = cellC[columnCount * code + i7];

        short[] l = GameEngine.cellDraw;
        int columns = columnCount;

        if (cellType == 0)
        {
          continue;
        }

        // Top nibble 3 always draws, regardless of band. The low 16 bits are the id, bit 16 is
        // lowDetail, and bits 17-18 are the type.
        if (((cellType >> 28) & 0xF) == 3)
        {
          lowDetail = (cellType >> 16 & 1) != 0;
          int b = 0xFFFF & cellType;
          int w = cellType >> 17;

          drawSegmented(b, clipIdx, cellParam, cellDraw, w & 3, lane);
          continue;
        }

        if (isInBand(cellType, codes[clipIdx]))
        {
          if (difficulty == 0 && clipIdx == 3 && !bonusActive)
          {
            bonusActive = true;
            bonusPending = true;
            bonusLane = clipIdx;
          }

          // The cell draws only when bits 24-27 equal bandTag.
          if (bandTag == (cellType >> 24 & 0xF))
          {
            lowDetail = (cellType >> 16 & 1) != 0;

            int type = cellType >> 17 & 3;
            int bit = 0xFFFF & cellType;

            short layoutVal = layoutTable[stageIndex][2][8];
            boolean M = bonusLane == clipIdx && (layoutVal == 2212 || layoutVal == 2218);
            // On the bonus row with layout value 2212 or 2218, the cell blinks.
            boolean draw = !M || blinkPhase(1000);

            if (draw)
            {
              drawSegmented(bit, clipIdx, cellParam, cellDraw, type, lane);
            }
          }
        }
        else if ((cellType >> 28 & 0xF) == 10 && player.trackPos == code)
        {
          int duration = player.lap;
          int L = cellCount;
        }
      }

      if (eventList != null)
      {
        for (int i3 = 0; i3 < eventList.length; i3++)
        {
          int l = eventList[i3];
          // Packing: kind in bits 28 and up, cell in bits 18-27, offset in bits 12-17, image in
          // bits 0-11. Bit 2048 is always set in the image index.
          int cellIdx = (l >> 18) & 1023;
          if (player.trackPos == cellIdx)
          {
            int n3 = ((l >> 12) & 63) + cellIdx;
            int imageIndex = (l & 4095) | 2048;
            switch (l >> 28)
            {
              case 1:
                ownerLevel = cellIdx;
                ownerId = 0;
                pickupSprite = imageIndex;
                pickupStart = sprites[220].getFrameHeight(ownerId);
                pickupPos = pickupStart - uiSprites[1].getHeight() >> 2;
                pickupDuration = 28000;
                chipsLeft = 150;
                needsRefresh = true;
                break;
            }
          }
        }
      }

      drawClipped(0, 0, GLLib.screenWidth, GLLib.screenHeight);
    }
  }

  /**
   * Makes buf the read source (type 2): reading starts at 0, stops at buf.length, big-endian.
   */
  private static void initKey(byte[] buf)
  {
    int length = buf.length;
    sourceType = 2;
    byteBuffer = buf;
    bufferPos = 0;
    bufferLimit = length + 0;
    byteOrder = 0;
  }

  private static void initTable(int[] data)
  {
    int len = data.length;
    // Reserves 4 bytes per int before any write; an empty array reserves 0 and writes nothing.
    checkWritable(len << 2);
    for (int i = 0; i < len; i++)
    {
      writeInt(data[i]);
    }
  }

  private static boolean isFireHeld()
  {
    return GLLib.isKeyHeld(19);
  }

  private static boolean isSingleMode()
  {
    // drawMode 0 counts as both single and multi mode.
    return drawMode == 0 || drawMode == 1;
  }

  private static boolean isMultiMode()
  {
    return drawMode == 0 || drawMode == 2;
  }

  private static void initScreen()
  {
    // The 800x480 canvas is created only once; later calls do nothing.
    if (canvas == null)
    {
      canvas = r.bh(800, 480);
      graphics = canvas.iM();
      resetInput();
    }
  }

  private static void resetInput()
  {
    fadeIn = fadeDefault;
    fadeOut = false;
  }

  public static void openMainMenu()
  {
    if (canvas != null)
    {
      fadeIn = true;
      fadeOut = false;
    }
  }

  private static void clearInput()
  {
    fadeIn = false;
    fadeOut = false;
  }

  private static void clearScreen()
  {
    GLLib.setClip(0, 0, 800, 480);
  }

  /**
   * Pack "/4" holds 41 entries. Each record is 4 shorts, a count byte, then that many more shorts.
   */
  private static void loadFrames()
  {
    int[] dims = {41, 13};
    labelTable = (String[][]) Array.newInstance(String.class, dims);
    GLLib.openPack("/4");

    short[][] frameArray = new short[16][];
    for (int i2 = 0; i2 < 41; i2++)
    {
      byte[] data = GLLib.readPackData(i2);
      int len = data.length;
      int pos = 0;
      int row1 = 0;

      while (pos < len)
      {
        for (int k = 0; k < 4; k++)
        {
          // cellData is shared scratch space; it must hold 4 + extraCount shorts.
          cellData[k] = GLLib.bytesToShort(data, pos);
          pos += 2;
        }

        int extraCount = data[pos++];

        for (int k = 0; k < extraCount; k++)
        {
          cellData[k + 4] = GLLib.bytesToShort(data, pos);
          pos += 2;
        }

        // The row array doubles when full (16, 32, 64...), and the final copy trims it to row1
        // rows.
        if (row1 == frameArray.length)
        {
          short[][] newRows = new short[row1 << 1][];
          System.arraycopy(frameArray, 0, newRows, 0, row1);
          frameArray = newRows;
        }

        short[] copy = cellData;
        int copyLen = 4 + extraCount;
        short[] dest = new short[copyLen];
        System.arraycopy(copy, 0, dest, 0, Math.min(copyLen, copy.length));
        frameArray[row1++] = dest;
      }

      layoutTable[i2] = new short[row1][];
      System.arraycopy(frameArray, 0, layoutTable[i2], 0, row1);
    }

    GLLib.closePack();
  }

  private static byte readByte()
  {
    return assetBytes[scriptPos++];
  }

  private static short readShort()
  {
    // Advances first, then reads the two bytes at the old position.
    scriptPos += 2;
    return GLLib.bytesToShort(assetBytes, scriptPos - 2);
  }

  private static void loadDigits()
  {
    digitFrames = new byte[9][];
    GLLib.openPack("/5");

    for (int i2 = 0; i2 < 9; i2++)
    {
      digitFrames[i2] = GLLib.readPackData(i2);
    }

    GLLib.closePack();
  }

  private static void finishLevelLoad()
  {
    // Rewinds every script cursor to its start offset and leaves the clock stopped until
    // startScript.
    scriptFinished = false;
    cursorDelay = -1;
    int i = 0;
    while (i < assetInts2.length)
    {
      assetInts2[i] = assetInts0[i];
      i++;
    }
  }

  private static void startScript()
  {
    cursorDelay = 0;
  }

  private static boolean isScriptRunning()
  {
    return cursorDelay >= 0;
  }

  private static void haltScript()
  {
    if (assetBytes != null)
    {
      cursorDelay = -2;
    }
  }

  /**
   * cursorDelay is the script clock: -1 after a level load, -2 when halted, 0 and up while
   * running. Each call runs the records stamped with the current tick, then advances the clock.
   */
  private static void updateScript()
  {
    if (cursorDelay < 0)
    {
      return;
    }
    short cd = cursorDelay++;
    for (int script = 0; script < assetInts2.length; script++)
    {
      byte targetType = assetBytes2[script];
      currentTarget = -1;
      switch (targetType)
      {
        case 2:
          currentTarget = activeIds[script];
          break;
      }
      scriptPos = assetInts2[script];

      // Each script reads from its cursor in assetInts2 up to its end offset in assetInts1. A
      // record is a 16-bit tick, a count byte, then that many commands.
      if (scriptPos < assetInts1[script])
      {
        short topWord = readShort();
        if (topWord == cd)
        {
          int size = readByte();
          for (int i = 0; i < size; i++)
          {
            int cmd = readByte() & 255;
            // Each command takes getCommandByte(cmd)/2 short arguments.
            int cnt = getCommandByte(cmd) / 2;

            for (int i2 = 0; i2 < cnt; i2++)
            {
              scriptArgs[i2] = readShort();
            }

            short[] data = scriptArgs;
            // The target is read per command, so a command 100 retargets only the commands after
            // it in the same record.
            short target = currentTarget;

            switch (cmd)
            {
              case 21:
                animX[target] = data[0];
                animY[target] = data[1];
                break;
              case 22:
                animFrame2[target] = data[0];
                animSpeed[target] = 0;
                break;
              case 23: // setBit
                animFlags[target] |= combineShorts(data, 0);
                break;
              case 24: // clrBit
                animFlags[target] &= ~combineShorts(data, 0);
                break;
              case 100:
                currentTarget = data[0];
                break;
              case 102:
                animZ[target] = data[0];
                break;
              case 103:
                animScaleX[target] = data[0];
                break;
              case 104:
                animScaleY[target] = data[0];
                break;
              case 105:
                animAlpha[target] = data[0];
                break;
              case 106:
                sndNo = data[0];
                soundStop(0);
                playSound(0, sndNo, false);
                break;
              case 107:
                sndNo = data[0];
                soundStop(1);
                playSound(1, sndNo, false);
                break;
              case 108:
                sndNo = data[0];
                soundStop(2);
                playSound(2, sndNo, false);
                break;
            }
          }

          assetInts2[script] = scriptPos;
        }
        else
        {
          // If the tick doesn't match, the cursor is reset, so the tick is read again on the next
          // call.
          scriptPos = assetInts2[script];
        }
      }

      short target = currentTarget;

      switch (targetType)
      {
        case 2:
          short[] animXTarget = findSectionRecord(21, script);

          if (animXTarget != null)
          {
            short x = animXTarget[0];
            short y = animXTarget[1];
            // Moves a 1/(remaining ticks) share of the gap each tick. For example, from 0 toward
            // 100 with 10 ticks left, the value steps by 10.
            animX[target] += (x - animX[target]) / (scriptEnd - cd);
            animY[target] += (y - animY[target]) / (scriptEnd - cd);
          }

          short[] animZTarget = findSectionRecord(102, script);
          if (animZTarget != null)
          {
            short z = animZTarget[0];
            animZ[target] += (z - animZ[target]) / (scriptEnd - cd);
          }

          short[] animScaleXTarget = findSectionRecord(103, script);
          if (animScaleXTarget != null)
          {
            short scaleX = animScaleXTarget[0];
            animScaleX[target] += (scaleX - animScaleX[target]) / (scriptEnd - cd);
          }

          short[] animScaleYTarget = findSectionRecord(104, script);
          if (animScaleYTarget != null)
          {
            short scaleY = animScaleYTarget[0];
            animScaleY[target] += (scaleY - animScaleY[target]) / (scriptEnd - cd);
          }

          short[] animAlphaTarget = findSectionRecord(105, script);
          if (animAlphaTarget != null)
          {
            short alpha = animAlphaTarget[0];
            animAlpha[target] += (alpha - animAlpha[target]) / (scriptEnd - cd);
          }
          break;
      }
    }
  }

  private static void drawTimer()
  {
    if (!comboActive)
    {
      return;
    }
    // Frame 5 is chosen only outside mode 3 at difficulty 0, when scoreTotal2 exceeds 8192 (16384
    // with bonusFlag), and on frames 0-1 of every 4. Otherwise frame 6 is used.
    int imageIndex = gameMode == 3 && difficulty == 0
        || (bonusFlag || scoreTotal2 <= 8192) && (!bonusFlag || scoreTotal2 <= 16384)
        || frameCounter2 % 4 >= 2 ? 6 : 5;

    // Stage index is timerValue2/5, capped at 4.
    int i = timerValue2 / 5;
    if (i > 4)
    {
      i = 4;
    }

    sprites[10].paintFrame(GLLib.currentGraphics, imageIndex + i, 650, 90, 0);
    // The clip width grows with timerBonus: 5000 gives 5000*150/10000 + 647 = 722.
    GLLib.setClip(0, 0, timerBonus * 150 / 10000 + 650 - 3, 480);
    sprites[10].paintFrame(GLLib.currentGraphics, timerValue2 % 5 + 11, 647, 90, 0);
    GLLib.setClip(0, 0, 800, 480);
  }

  private static void drawScores()
  {
    for (int i = 0; i < 4; i++)
    {
      if (eventStates[i] != 0)
      {
        int y = i * 60 + 150;
        int x = 780;
        if (eventStates[i] == 1)
        {
          // State 1 slides in from the right: count 50 of max 100 gives 880 - 50 = 830. State 3
          // mirrors this.
          x = 880 - scoreCount[i] * 100 / scoreMax[eventStates[i]];
        }
        if (eventStates[i] == 3)
        {
          x = scoreCount[i] * 100 / scoreMax[eventStates[i]] + 780;
        }
        if (eventStates[i] == 2 && scoreCount[i] > 0)
        {
          x = 784;
        }

        int imageIndex = eventKinds[i];
        int value = eventValues[i];

        int zero = 0;
        // scoreLabels holds key/frame pairs. If the key isn't found, frame 0 is used.
        for (int k = 0; k < scoreLabels.length; k += 2)
        {
          if (scoreLabels[k] == imageIndex)
          {
            zero = scoreLabels[k + 1];
            break;
          }
        }

        sprites[10].paintFrame(GLLib.currentGraphics, zero, x, y, 0);

        sprites[232].setPalette(0);
        int dw = sprites[232].getFrameWidth(0);
        for (int value2 = 2; value2 >= 0; value2--)
        {
          // The units digit always draws. A higher digit draws unless it and the digit above it
          // are both zero: 5 shows "5", 105 shows "105".
          if (value2 == 2 || value % 10 != 0 || value / 10 % 10 != 0)
          {
            if (imageIndex != 2093 && imageIndex != 2092)
            {
              if (imageIndex == 2095)
              {
                int tagWidth = sprites[232].getFrameWidth(11);
                sprites[232].paintFrame(GLLib.currentGraphics, value % 10 + 0, x - 116 - tagWidth + value2 * dw, y, 0);
              }
              else
              {
                sprites[232].paintFrame(GLLib.currentGraphics, value % 10 + 0, x - 116 + value2 * dw, y, 0);
              }
            }
            else if (hardFlag)
            {
              int tagWidth = sprites[232].getFrameWidth(10);
              sprites[232].paintFrame(GLLib.currentGraphics, value % 10 + 0, x - 116 - tagWidth + value2 * dw, y, 0);
            }
            else
            {
              int tagWidth = sprites[232].getFrameWidth(14);
              sprites[232].paintFrame(GLLib.currentGraphics, value % 10 + 0, x - 116 - tagWidth + value2 * dw, y, 0);
            }
            value = value / 10;
          }
        }

        if (imageIndex != 2093 && imageIndex != 2092)
        {
          if (imageIndex == 2095)
          {
            x -= 116;
            sprites[232].paintFrame(GLLib.currentGraphics, 11, x + 37 + 5, y, 0);
          }
        }
        else if (hardFlag)
        {
          x -= 116;
          sprites[232].paintFrame(GLLib.currentGraphics, 10, x + 37 + 3, y, 0);
        }
        else
        {
          x -= 116;
          sprites[232].paintFrame(GLLib.currentGraphics, 14, x + 37, y, 0);
        }
      }
    }
  }

  private static int checksum()
  {
    int sum = 0;
    // Sums 45 rows of 3 unsigned bytes, so the result lies between 0 and 34425.
    for (int i2 = 0; i2 < 45; i2++)
    {
      sum += statTable[i2][0] & 255;
      sum += statTable[i2][1] & 255;
      sum += statTable[i2][2] & 255;
    }
    return sum;
  }

  private static void closeStream() throws IOException
  {
    // With sourceType -1, any later read goes to the default branch and throws IOException.
    sourceType = -1;
    byteBuffer = null;

    if (dataStream != null)
    {
      dataStream.close();
    }
    dataStream = null;
  }

  private static int readRaw() throws IOException
  {
    switch (sourceType)
    {
      case 0:
        return GLLib.readPackByte();

      case 1:
        return dataStream.read();

      case 2:
        if (bufferPos >= bufferLimit)
        {
          return -1;
        }
        // The mask turns the signed byte into 0..255, so -1 can only mean end of buffer.
        return byteBuffer[bufferPos++] & 0xFF;

      default:
        throw new IOException("Unknow Source");
    }
  }

  private static boolean readBoolean() throws IOException
  {
    // Any non-zero byte counts as true; end of data throws EOFException.
    return (byte) readUnsignedByte() != 0;
  }

  private static int readUnsignedByte() throws IOException
  {
    int i2 = readRaw();
    if (i2 < 0)
    {
      throw new EOFException();
    }
    return i2;
  }

  private static int readUnsignedShort() throws IOException
  {
    int b1 = readRaw();
    int b0 = readRaw();

    // readRaw returns -1 at end of data, and OR-ing any -1 leaves the sign bit set, so one test
    // covers both bytes.
    if ((b1 | b0) < 0)
    {
      throw new EOFException();
    }

    // byteOrder 0 reads big-endian: bytes 0x12, 0x34 give 0x1234, otherwise 0x3412.
    return byteOrder == 0 ? (b1 << 8) | b0 : b1 | (b0 << 8);
  }

  private static int readInt() throws IOException
  {
    int b1 = readRaw();
    int b2 = readRaw();
    int b3 = readRaw();
    int b4 = readRaw();

    if ((b1 | b2 | b3 | b4) < 0)
    {
      throw new EOFException();
    }

    return byteOrder == 0 ? (b1 << 24) | (b2 << 16) | (b3 << 8) | b4 : b1 | (b2 << 8) | (b3 << 16) | (b4 << 24);
  }

  private static void drawHud2()
  {
    int i = scaleForMode(player.speed);
    // A negative speed shows as 0. The three digits show only the value mod 1000, hundreds on the
    // left.
    if (i < 0)
    {
      i = 0;
    }

    sprites[221].setPalette(0);
    sprites[232].setPalette(0);

    sprites[9].paintFrame(GLLib.currentGraphics, 18, hudRightX - 55, hudRightY - 13, 0);

    for (int value2 = 2; value2 >= 0; value2--)
    {
      sprites[232].paintFrame(GLLib.currentGraphics, 0 + i % 10, hudRightX + (value2 * 20), hudRightY - 2, 0);
      i = i / 10;
    }

    if (hudMode != 1)
    {
      sprites[232].setPalette(0);
    }
    else
    {
      sprites[232].setPalette(1);
    }

    int i6 = hudOffset2;
    int i7 = hudRank;
    int i8 = GLLib.viewportX;
    int i9 = GLLib.viewportY;

    int i10 = hudTarget - hudCurrent;
    // When the gap exceeds 3, hudCurrent snaps to 2 from the target: target 10, current 3 gives 8.
    if (Math.abs(i10) > 3)
    {
      if (i10 > 0)
      {
        hudCurrent = hudTarget - 2;
      }
      else
      {
        hudCurrent = hudTarget + 2;
      }
    }

    sprites[221].paintFrame(GLLib.currentGraphics, hudCurrent + 3, hudOffsetX, hudOffsetY, 0);

    if (hardFlag)
    {
      sprites[221].paintFrame(GLLib.currentGraphics, 1, hudIconX, hudIconY, 0);
    }
    else
    {
      sprites[221].paintFrame(GLLib.currentGraphics, 0, hudIconX, hudIconY, 0);
    }

    // Stores the shown frame as the next target.
    hudTarget = hudCurrent;
  }
}
