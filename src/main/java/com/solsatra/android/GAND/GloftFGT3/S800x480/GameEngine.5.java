package com.solsatra.android.GAND.GloftFGT3.S800x480;

public final class GameEngine extends GLLib
  implements GameCallback
{
  private static int hudSlot;
  private static int hudOffset;
  private static int gaugeHeight;
  private static int pauseFrames;
  private static int fogR;
  private static int fogG;
  private static int centerX;
  private static int centerY;
  private static int fogB;
  static int frameCounter2;
  private static SpriteSet[] uiSprites;
  static SpriteSet[] sprites;
  private static short[][] flashes;
  private static int flashCount;
  private static Particle[] effects;
  private static int[][][] frameData;
  static int[] bounds2;
  static int trackLength;
  static int columnCount;
  static int[] cellA;
  static int[] cellB;
  static int[] cellC;
  private static int bobBase;
  private static int[] edgePointY;
  private static boolean bandEnabled;
  private static int bandStart;
  private static int bandEnd;
  private static int[] bonusCounts;
  private static int scrollX;
  private static int camY;
  private static short[][] activeEffects;
  private static int cellCount2;
  private static int cursorX3;
  private static int cursorY3;
  private static int[] rowFlags;
  private static int[] flagTable;
  private static int[] recordTable;
  private static boolean allowUpper;
  private static boolean soundOn;
  private static byte[] unlockSaveFlags;
  private static byte[] unlockNewFlags;
  private static int[] trailLinks;
  private static int scrollStart;
  private static int scrollMode;
  private static int[][] table;
  private static int[] overrideTable;
  private static int[] scoreTable;
  static int[][] spawnTable;
  private static boolean menuFlag = false;
  static int screenId;
  private static int[] menuOrderA;
  private static int[] menuOrderB;
  private static int[] menuOrderC;
  private static int[] activeItems;
  private static int itemBase;
  private static int itemGap;
  private static byte[] dataE;
  static boolean iapEnabled;
  private static float radius;
  private static int hudIconA;
  private static int hudIconB;
  private static int zoneNear;
  private static int zoneFar;
  private static int colorFarA;
  private static int colorNearA;
  private static int colorFarB;
  private static int colorNearB;
  private static int colorNearC;
  private static int colorFarC;
  private static int bandTag;
  public static short[][][] layoutTable;

  /**
   * Casts a ray from (x1,y1) through the point that splits p2-p3 in the ratio |p1p2|:|p1p3|, and
   * returns where it meets the circle of this radius around p1, on the far side from that point.
   * For p1=(0,0), p2=(10,0), p3=(0,10) and radius 10, the split point is (5,5) and the result is
   * (-7,-7), truncated toward zero.
   */
  private static int[] circleIntersect(float x1, float y1, float x2, float y2, float x3, float y3)
  {
    float ratio = distance(x1, y1, x2, y2) / distance(x1, y1, x3, y3);

    float midX = (ratio * x3 + x2) / (1.0F + ratio);

    float midY = (ratio * y3 + y2) / (ratio + 1.0F);

    float slope = (midY - y1) / (midX - x1);
    float intercept = y1 - slope * x1;

    float quad = slope * slope + 1.0F;

    float bCoef = 2.0F * slope * (intercept - y1) - 2.0F * x1;

    // Quadratic in x, from putting y = slope*x + intercept into the circle around (x1,y1).
    float disc = bCoef * bCoef - 4.0F * quad * (x1 * x1 + (intercept - y1) * (intercept - y1) - radius * radius);

    float[] roots = null;

    if (disc >= 0.0F)
    {
      roots = new float[2];
      roots[0] = ((-bCoef + (float)Math.sqrt(disc)) / (2.0F * quad));
      roots[1] = ((-bCoef - (float)Math.sqrt(disc)) / (2.0F * quad));
    }

    int[] result = null;

    if (roots != null)
    {
      float rootY0 = roots[0] * slope + intercept;
      float rootY1 = roots[1] * slope + intercept;

      if (distance(roots[0], rootY0, midX, midY) > distance(roots[1], rootY1, midX, midY))
      {
        result = new int[] { (int)roots[0], (int)rootY0 };
      }
      else
      {
        result = new int[] { (int)roots[1], (int)rootY1 };
      }
    }
    else
    {
      // With no real root the ray misses the circle, so p1 itself comes back.
      result = new int[] { (int)x1, (int)y1 };
    }

    return result;
  }

  private static boolean isRestricted(int kind, int step)
  {
    // Steps above 10 fold back by 11. Step 25 becomes 14, so kind 2 or 3 is then restricted and
    // kind 4 is not.
    if (step > 10)
      step -= 11;

    return ((kind == 2) && (step >= 11)) || ((kind == 3) && (step >= 11)) || ((kind == 4) && (step >= 15)) || ((kind == 5) && (step < 11));
  }

  private static int computeShade(int a, int b)
  {
    // The phase frameCounter2 & 0x1F runs 0..31, so the weight is |16 - phase| * 16. That is 256
    // at phase 0 and 0 at phase 16, repeating every 32 frames.
    return blendColor(a, b, (Math.abs(16 - (frameCounter2 & 0x1F)) << 8) >> 4);
  }

  /**
   * Compares the plain difference with the one taken after moving from forward a lap. It returns
   * false only when the smaller of the two is zero or negative, and a tie returns true. With
   * trackLength 100, from 5 and to 95, the wrapped difference 10 wins, so the result is true.
   */
  private static boolean isShorterWrap(int from, int to)
  {
    int fromMod = from % trackLength;
    int toMod = to % trackLength;

    boolean result = true;

    int wrapped = trackLength + fromMod;
    int diff = fromMod - toMod;
    int diffWrap = wrapped - toMod;

    if (Math.abs(diff) > Math.abs(diffWrap))
    {
      if (diffWrap <= 0)
        result = false;
    }
    else if ((Math.abs(diff) < Math.abs(diffWrap)) && 
      (diff <= 0)) {
      result = false;
    }

    return result;
  }

  private static void moveOrigin(int x, int y)
  {
    // Translates by the change only, so scrollX and camY must always mirror the current
    // translation. Any other translate call puts them out of step.
    int dx = x - scrollX;
    int dy = y - camY;

    graphics.translate(dx, dy);

    scrollX = x;
    camY = y;
  }

  static final int shadeColor(int color, int amount)
  {
    int zero = 0;

    // amount is scaled by 255/256, so 256 gives +255 and -256 gives -255. Each channel then clamps
    // to 0..255, and the result is always opaque. For example, 0x808080 with amount 128 becomes
    // 0xFFFFFFFF.
    int delta = amount * 255 >> 8;

    int r = (color >> 16 & 0xFF) + delta;
    int g = (color >> 8 & 0xFF) + delta;
    int b = (color & 0xFF) + delta;

    if (r < 0)
      r = 0;
    else if (r > 255)
      r = 255;
    if (g < 0)
      g = 0;
    else if (g > 255) {
      g = 255;
    }

    if (b < 0)
      b = zero;
    else if (b > 255)
    {
      b = 255;
    }

    return 0xFF000000 + (r << 16) + (g << 8) + b;
  }

  static boolean isInBand(int k, int u)
  {
    boolean inBand = false;

    // Only keys with top nibble 12 and next nibble bandTag are tested. The range is inclusive, and
    // bandEnd below bandStart wraps: start 90 with end 10 covers u >= 90 or u <= 10.
    if ((bandEnabled) && ((k >> 28 & 0xF) == 12) && ((k >> 24 & 0xF) == bandTag))
    {
      if (bandEnd >= bandStart)
      {
        if ((u >= bandStart) && (u <= bandEnd))
          inBand = true;
      }
      else if ((u >= bandStart) || (u <= bandEnd)) {
        inBand = true;
      }
    }

    return inBand;
  }

  static boolean isBitSet(int value, int bit)
  {
    return ((value >> bit & 0x1) == 1);
  }

  private static int clearBit(int value, int bit)
  {
    // Same as value & ~(1 << bit). Java masks the bit to 0..31.
    return (1 << bit ^ 0xFFFFFFFF) & value;
  }

  private static int wrapDiff(int a, int b)
  {
    // Assumes both inputs lie in 0..trackLength-1, since at most one lap is added. With
    // trackLength 100, a=3 and b=97 give 6.
    int diff = a - b;

    if (diff < 0)
      diff += trackLength;

    return diff;
  }

  public static int encodeMarker(int a, int b)
  {
    // Keeps the low 28 bits and sets the top nibble, the tag field that isInBand and findItemIndex
    // read, to 9.
    return (0xFFFFFFF & a) | 0x90000000;
  }

  private static void drawHud(int x, int y)
  {
    int clipX = getClipX();
    int clipY = getClipY();
    int clipW = getClipWidth();
    int clipH = getClipHeight();

    int slotValue = fixedToInt(hudSlot);
    int offset = hudOffset;
    if (screenId != 34)
    {
      if (screenId == 35)
      {
        // hudIconA still holds the frame chosen on the previous call; it is refreshed below.
        if ((Kart.boostMeter >= Kart.boostMax / 3) && (ScreenController.isButtonPressed(5)))
        {
          sprites[9].paintFrame(graphics, 11, getAnchorX(10, 29), getAnchorY(10, 29), 0);
        }
        else {
          sprites[9].paintFrame(graphics, hudIconA, getAnchorX(10, 30), getAnchorY(10, 30), 0);
        }

        if (!ScreenController.isButtonPressed(4))
          sprites[9].paintFrame(graphics, 6, getAnchorX(10, 26), getAnchorY(10, 26), 0);
        else {
          sprites[9].paintFrame(graphics, 7, getAnchorX(10, 26), getAnchorY(10, 26), 0);
        }

        if (!ScreenController.isButtonPressed(6))
          sprites[9].paintFrame(graphics, 8, getAnchorX(10, 27), getAnchorY(10, 27), 0);
        else {
          sprites[9].paintFrame(graphics, 9, getAnchorX(10, 27), getAnchorY(10, 27), 0);
        }

        if (!ScreenController.isButtonPressed(8))
          sprites[9].paintFrame(graphics, 12, getAnchorX(10, 28), getAnchorY(10, 28), 0);
        else {
          sprites[9].paintFrame(graphics, 13, getAnchorX(10, 28), getAnchorY(10, 28), 0);
        }

      }

    }

    if (!ScreenController.isButtonPressed(12))
      sprites[9].paintFrame(graphics, 14, getAnchorX(10, 25), getAnchorY(10, 25), 0);
    else {
      sprites[9].paintFrame(graphics, 15, getAnchorX(10, 25), getAnchorY(10, 25), 0);
    }

    setClip(clipX, clipY, clipW, clipH);
    pauseFrames = approachValue(pauseFrames, 4, slotValue);

    if (System.currentTimeMillis() - Kart.lastBoostTime < 1000L)
      blinkPhase(500);

    // The gauge icon changes at a third of boostMax and again at full.
    if (Kart.boostMeter < Kart.boostMax / 3)
    {
      hudIconA = 10;
      hudIconB = 24;
    }
    else if (Kart.boostMeter < Kart.boostMax)
    {
      hudIconA = 23;
      hudIconB = 25;
    }
    else
    {
      hudIconA = 22;
      hudIconB = 16;
    }

    if (screenId == 31)
      sprites[9].paintFrame(graphics, hudIconA, getAnchorX(10, 30), getAnchorY(10, 30), 0);
    if ((screenId != 34) && (screenId != 7) && (screenId != 5) && (screenId != 8))
    {
      // The clip top moves up as slotValue grows, so more of the gauge frame shows.
      setClip(x, gaugeHeight + y - slotValue, clipH, clipH);

      sprites[9].paintFrame(graphics, hudIconB, x, y, 0);
    }
    setClip(clipX, clipY, clipW, clipH);
  }

  /**
   * Fog colour and centerY are interpolated linearly between the near and far zones and held at
   * the end values outside them. centerY runs 0..170, so zones 100 and 300 with position 200 give
   * 85.
   */
  private static void updateGradient(int position, int amount)
  {
    if (position <= zoneNear) {
      fogR = colorNearA;
      fogG = colorNearB;
      fogB = colorNearC;
      centerY = 0;
    }
    else if (position >= zoneFar) {
      fogR = colorFarA;
      fogG = colorFarB;
      fogB = colorFarC;
      centerY = 170;
    }
    else {
      int offset = position - zoneNear;
      int span = zoneFar - zoneNear;

      fogR = colorNearA + (fixedMul(offset, colorFarA - colorNearA) / span << 12);

      fogG = colorNearB + (fixedMul(offset, colorFarB - colorNearB) / span << 12);

      fogB = colorNearC + (fixedMul(offset, colorFarC - colorNearC) / span << 12);

      centerY = 0 + offset * 170 / span; }

    // An amount equal to MathUtil.toFixed(1000) keeps the interpolated colours, and smaller
    // amounts scale them down.
    int scale = com.app.util.math.MathUtil.toFixed(1000);
    fogR = fogR * amount / scale;
    fogG = fogG * amount / scale;
    fogB = fogB * amount / scale;

    centerX = 400;
    // centerX shifts by a tenth of the bounds2 span, so bounds 0 and 200 give 420.
    if (bounds2 != null)
      centerX += (bounds2[3] - bounds2[0]) / 10;
  }

  static void spawnParticle(int index, int amount)
  {
    int type = spawnTable[index][3];
    int speed = spawnTable[index][4];

    // A negative type clears every flash instead of spawning one.
    if (type < 0)
    {
      resetFlashes();
    }
    else if (flashCount < amount)
      for (int slot = 0; slot < flashes.length; slot++) {
        if (flashes[slot][0] != 0)
          continue;
        flashes[slot][0] = ((short)randomRange(20, 40));
        flashes[slot][1] = ((short)randomRange(0, 800));
        flashes[slot][2] = ((short)(480 - fixedToInt(speed * (4096 - scaleValue(randomRange(0, 512))))));
        flashes[slot][3] = ((short)(randomRange(0, 3) + type));
        flashCount++;
        break;
      }
  }

  private static void setEffectValue(int mode, int value)
  {
    // Assumes effects holds at least 1000 non-null entries.
    for (int idx = 0; idx < 1000; idx++)
      if ((effects[idx].isAlive()) && (effects[idx].mode == mode))
        effects[idx].scale = value;
  }

  private static void drawEffects(int mode, int depth)
  {
    for (int idx = 0; idx < 1000; idx++)
      if ((effects[idx].isAlive()) && (effects[idx].depth == depth) && (effects[idx].mode == mode))
        effects[idx].draw(graphics);
  }

  private static int lookupScore(int a, int b)
  {
    int score = 0;
    // Records are 17 ints. Fields 0 and 1 are the key and field 9 is the score, scaled by 10. No
    // match gives 0.
    for (int i = 0; i < scoreTable.length; i += 17)
      if ((a == scoreTable[i]) && (b == scoreTable[i + 1]))
      {
        score = scoreTable[(i + 9)] * 10;

        break;
      }
    return score;
  }

  public static int findItemIndex(int item, int startRow)
  {
    // Scans 20 rows from startRow in a row-major grid, so cellA must reach row startRow+19. A
    // match needs tag nibble 3 and the item id in the low 16 bits. With 4 columns, row 2 column 1
    // is index 9.
    for (int dr = 0; dr < 20; dr++)
    {
      int row = startRow + dr;
      for (int col = 0; col < columnCount; col++)
      {
        int index = row * columnCount + col;
        int value = cellA[index];

        if ((value >> 28 & 0xF) != 3)
          continue;
        if ((value & 0xFFFF) == item)
          return index;
      }
    }
    return -1;
  }

  public static void queueEntry(int a, int b)
  {
    for (int s = 0; s < 16; s++)
    {
      // A key already active in any of the 16 slots is not queued twice.
      if ((activeEffects[s][0] == 1) && (activeEffects[s][1] == a)) {
        return;
      }
    }
    int free = cellCount2;

    for (int i3 = 0; i3 < 15; i3++)
    {
      int next = (i3 + free + 1) % 16;
      if (activeEffects[i3][0] == 0)
      {
        cellCount2 = next;
        break;
      }
    }
    // The entry always goes into slot cellCount2, replacing whatever that slot held.
    activeEffects[free][0] = 1;
    activeEffects[free][1] = ((short)a);
    activeEffects[free][2] = ((short)b);
    activeEffects[free][3] = ((short)cellB[a]);
    activeEffects[free][4] = ((short)cellC[a]);
    activeEffects[free][5] = 0;
    activeEffects[free][6] = 0;
  }

  private static int lookupNode(int a, int b)
  {
    // findEntry gives a header row, and the b-th record follows at header+1+b.
    int node = findEntry(a) + 1 + b;
    return table[node][0];
  }

  private static int lookupFrame(int a, int b)
  {
    int node = findEntry(a) + 1 + b;
    int tableA = table[node][1];
    int tableB = table[node][2];
    return frameData[tableA][tableB][0];
  }

  private static void setSpriteFrame(int index, int frame)
  {
    sprites[index].setCurrentPalette(frame);
  }

  private static int getSpriteValue(int index, int frame)
  {
    return frameCount(sprites[index], frame);
  }

  private static int computeOffset(int a, int b)
  {
    return (uiSprites[1].getFontHeight() + uiSprites[1].getLineSpacing()) * b - uiSprites[1].getLineSpacing();
  }

  private static void setDecorFrame(int index, int frame)
  {
    uiSprites[index].setCurrentPalette(frame);
  }

  private static int getAnchorX(int a, int b)
  {
    return layoutTable[a][b][2];
  }

  private static int getAnchorY(int a, int b)
  {
    return layoutTable[a][b][3];
  }

  private static void setCursorPos(int x, int y)
  {
    cursorX3 = x;
    cursorY3 = y;
  }

  /**
   * Adds a grayscale copy of palette 0 as palette paletteCount-1, brightened or darkened by
   * amount. palettes[0] must have room for it.
   */
  private static void tintSprite(int index, int amount)
  {
    SpriteSet sprite = sprites[index];
    sprite.paletteCount += 1;
    int[] pixels = new int[sprite.palettes[0][0].length];
    for (int i = 0; i < pixels.length; i++)
    {
      int rgb = sprite.palettes[0][0][i] & 0xFFFFFF;

      // magenta marks transparent pixels
      if (rgb == 16711935)
        continue;
      // Luma weights 30/59/11 sum to 100, so pure red 255 gives 76.
      int gray = (sprite.palettes[0][0][i] >> 16 & 0xFF) * 30 + (sprite.palettes[0][0][i] >> 8 & 0xFF) * 59 + (sprite.palettes[0][0][i] & 0xFF) * 11;

      gray = gray / 100 & 0xFF;

      pixels[i] = shadeColor(-16777216 | gray << 16 | gray << 8 | gray, amount);
    }

    // Magenta entries were skipped and stay 0 in this palette.
    sprite.palettes[0][(sprite.paletteCount - 1)] = pixels;
  }

  private static boolean hasFlag(int value, int flag)
  {
    return (value & flag) != 0;
  }

  private static void setSlotValue(int key, int value)
  {
    // rowFlags holds key/value pairs. Only the first matching key is written, and an unknown key
    // changes nothing.
    for (int i = 0; i < rowFlags.length / 2; i++)
    {
      if (rowFlags[(i << 1)] != key)
        continue;
      rowFlags[(i << 1) + 1] = value;

      break;
    }
  }

  private static void unlockItem(int key, int bit)
  {
    int pos = 0;

    // key also indexes unlockNewFlags and unlockSaveFlags, so it must fit both arrays.
    if (!isUnlocked(key, bit))
    {
      for (int i = 0; i < rowFlags.length / 2; i++)
      {
        if (rowFlags[(i << 1)] != key)
          continue;
        rowFlags[(i << 1) + 1] |= 1 << bit;

        break;
      }setBar(key, bit, true);
      unlockNewFlags[key] = 1;
      unlockSaveFlags[key] = 1;
    }
    // Runs on every call, even for an item already unlocked, so markUnlocked(18) is reached again
    // whenever all values are non-zero.
    for (; pos < rowFlags.length; pos += 2)
      if (rowFlags[(pos + 1)] == 0)
        break;
    if (pos == rowFlags.length)
    {
      int achievement = 18;
      markUnlocked(achievement);
    }
  }

  private static boolean isUnlocked(int key, int bit)
  {
    boolean unlocked = false;

    int idx = 0;

    // The first pair with this key decides, and a missing key reads as locked.
    while (idx < rowFlags.length / 2) {
      if (rowFlags[(idx << 1)] != key)
      {
        idx++;
      }
      else {
        if ((rowFlags[(idx << 1) + 1] & 1 << bit) != 0) {
          unlocked = true;
        }
        break;
      }
    }
    return unlocked;
  }

  private static boolean isFlagged(int key, int bit)
  {
    boolean flagged = false;

    int idx = 0;

    // flagTable holds triples, with the bits at offset 1 of each.
    while (idx < flagTable.length / 3) {
      if (flagTable[(idx * 3)] != key)
      {
        idx++;
      }
      else {
        if ((flagTable[(idx * 3 + 1)] & 1 << bit) != 0) {
          flagged = true;
        }
        break;
      }
    }
    return flagged;
  }

  private static boolean isRecorded(int key, int bit)
  {
    boolean recorded = false;

    int idx = 0;

    while (idx < recordTable.length / 2) {
      if (recordTable[(idx << 1)] != key)
      {
        idx++;
      }
      else {
        if ((recordTable[(idx << 1) + 1] & 1 << bit) != 0) {
          recorded = true;
        }
        break;
      }
    }
    return recorded;
  }

  static void playSound(int sound, int volume)
  {
    // Sound 0 needs soundOn, positive ids need allowUpper, and negative ids always pass. Errors
    // from the player are swallowed.
    if (((soundOn) || (sound != 0)) && ((allowUpper) || (sound <= 0)))
      try
      {
        SoundPlayer.queueSet(sound, volume, 0);
      }
      catch (Exception localException)
      {
      }
  }

  private static int findTrail(int a, int b)
  {
    // follow the links until an entry whose layout slot is enabled
    do
    {
      int j = 0;

      while (true)
      {
        // Records are 5 ints, and b picks a link field. An id not found ends the walk with -1.
        if (j >= trailLinks.length)
        {
          a = -1;
          break;
        }
        if (trailLinks[j] == a)
        {
          a = trailLinks[(j + b)];
          break;
        }
        j += 5;
      }
    }
    while ((a >= 0) && (layoutTable[13][(a + 13)][4] == 0));
    return a;
  }

  private static void drawHeader(int x, int y)
  {
    sprites[36].getFrameWidth(35);

    int itemId = lookupItemId(1);

    setDecorFrame(1, 3);

    String prefix = new StringBuffer().append(getString(722)).append("\\3 ").toString();
    int width = setSpriteText(1, prefix);
    String line = new StringBuffer().append(prefix).append("    ").append(intToString(itemId)).append(" ").toString();
    if (iapEnabled)
    {
      line = new StringBuffer().append(line).append("/       ").append(intToString(5)).toString();

      sprites[35].paintFrame(graphics, 32, setSpriteText(1, new StringBuffer("      ").append(intToString(itemId)).append(" ").toString()) + (x + width), 409, 0);
    }

    drawText(1, line, x, 421, 6);

    sprites[36].paintFrame(graphics, 35, x + width, 409, 0);
  }

  public static int adjustOption(int a, int b)
  {
    return a == 34 ? 8 : b;
  }

  private static int getCenterX(int a, int b)
  {
    return layoutTable[38][b][2] + sprites[9].getFrameWidth(0) / 2;
  }

  private static int getCenterY(int a, int b)
  {
    return layoutTable[a][b][3] + sprites[9].getFrameHeight(0) / 2;
  }

  private static int nextMainMenuItem(int item, int dir)
  {
    new StringBuffer("\n\n -------------- currItem BEFORE= ").append(item).append(" ----------------").toString();
    // Items 2 and 3 never move in direction 2 while screenId is 25 or menuFlag is off.
    if (((item == 2) || (item == 3)) && ((screenId == 25) || (!menuFlag)) && (dir == 2))
      return item;
    int nextItem = -1;

    int idx = 0;

    // Records are 5 ints: the item id, then the neighbour for each direction 1..4. An item not
    // listed gives -1.
    while (idx < menuOrderA.length)
    {
      if (menuOrderA[idx] == item)
      {
        new StringBuffer("\n\n -------------- direction = ").append(dir).append(" ----------------").toString();
        new StringBuffer("\n\n -------------- currItem = ").append(item).append(" ----------------").toString();
        new StringBuffer("\n\n -------------- k_menu_option_order[").append(idx).append("] = ").append(menuOrderA[idx]).append(" ----------------").toString();
        nextItem = menuOrderA[(idx + dir)];
        new StringBuffer("\n\n -------------- nextItem = ").append(nextItem).append(" ----------------").toString();
        break;
      }

      idx += 5;
    }
    return nextItem;
  }

  private static int nextMenuItem(int item, int dir)
  {
    new StringBuffer("\n\n -------------- currItem BEFORE= ").append(item).append(" ----------------").toString();
    if (((item == 2) || (item == 3)) && ((screenId == 25) || (!menuFlag)) && (dir == 2))
      return item;
    int nextItem = -1;

    int idx = 0;

    while (idx < menuOrderB.length)
    {
      if (menuOrderB[idx] == item)
      {
        new StringBuffer("\n\n -------------- direction = ").append(dir).append(" ----------------").toString();
        new StringBuffer("\n\n -------------- currItem = ").append(item).append(" ----------------").toString();
        new StringBuffer("\n\n -------------- k_menu_option_order[").append(idx).append("] = ").append(menuOrderB[idx]).append(" ----------------").toString();
        nextItem = menuOrderB[(idx + dir)];
        new StringBuffer("\n\n -------------- nextItem = ").append(nextItem).append(" ----------------").toString();
        break;
      }

      idx += 5;
    }
    return nextItem;
  }

  private static int nextOptionItem(int item, int dir)
  {
    for (int idx = 0; idx < menuOrderC.length; idx += 5)
      if (menuOrderC[idx] == item)
        return menuOrderC[(idx + dir)];
    return -1;
  }

  private static int nextIngameItem(int item, int dir)
  {
    new StringBuffer("\n\n -------------- currItem BEFORE= ").append(item).append(" ----------------").toString();
    int nextItem = -1;

    int idx = 0;

    while (idx < activeItems.length)
    {
      if (activeItems[idx] == item)
      {
        new StringBuffer("\n\n -------------- direction = ").append(dir).append(" ----------------").toString();
        new StringBuffer("\n\n -------------- currItem = ").append(item).append(" ----------------").toString();
        new StringBuffer("\n\n -------------- k_menu_ingame_order[").append(idx).append("] = ").append(activeItems[idx]).append(" ----------------").toString();
        nextItem = activeItems[(idx + dir)];
        new StringBuffer("\n\n -------------- nextItem = ").append(nextItem).append(" ----------------").toString();
        break;
      }

      idx += 5;
    }
    return nextItem;
  }

  private static void updateScroll(int a, int b)
  {
    // start is capped at itemBase. When scrollMode equals b, a is scaled by start/itemBase, so
    // itemBase 100, start 50 and a 40 give 20.
    int start = itemBase + itemGap - scrollStart;
    if (start > itemBase)
    {
      start = itemBase;
    }

    if (scrollMode == b)
      appendSignedNumber(computeRatio(0, a, start, itemBase, false));
    else
      appendSignedNumber(a);
  }

  private static boolean isEnabled(int a, int b)
  {
    // b of 5 counts as enabled without reading dataE, since a*5+5 would be the next row's first
    // byte.
    return (b == 5) || (dataE[(a * 5 + b)] != 0);
  }

  private static int getIconId(int a, int b)
  {
    // Types without a case, such as 9 and 10, give 0.
    switch (table[(a + b + 1)][3])
    {
    case 1:
      return 680;

    case 2:
      return 681;

    case 3:
      return 684;

    case 4:
      return 682;

    case 5:
      return 683;

    case 6:
      return 685;

    case 7:
      return 686;

    case 8:
      return 687;

    case 11:
      return 688;
    }

    return 0;
  }

  private static int resolveOverride(int key, int b)
  {
    int idx = 0;

    while (idx < overrideTable.length) {
      if (overrideTable[idx] != key)
      {
        idx += 5;
      }
      else {
        // Records are 5 ints. A -1 in the chosen field keeps key, and a key not listed also comes
        // back unchanged.
        if (overrideTable[(idx + b)] != -1) {
          key = overrideTable[(idx + b)];
        }
        break;
      }
    }
    return key;
  }

  /**
   * Triangle wave over a in 0..b. With baseY 80, span is 100: a=0 gives 60, a=b/4 gives 10 and
   * a=b/2 gives -40, then it climbs back. b must not be zero.
   */
  private static int computeBob(int a, int b)
  {
    int baseY = bobBase;
    if (baseY < edgePointY[10])
    {
      baseY = edgePointY[10];
    }
    int span = baseY + 20;

    int offset = span * 2 * a / b;

    return span - (offset > span ? span * 2 - offset : offset) - 40;
  }

  private static int getSpriteIndex(int value)
  {
    // Thousandths to 12-bit fixed point: 1000 gives 4096 and 500 gives 2048.
    return (value << 12) / 1000;
  }

  private static int computeRatio(int start, int end, int num, int den, boolean wrap)
  {
    // start + (end-start)*num/den, so start 0, end 40, num 50 and den 100 give 20. wrap switches
    // to the fixed-point helpers.
    return wrap ? fixedDiv(fixedMul(end - start, num), den) + start : (end - start) * num / den + start;
  }

  static int measureSprite(SpriteSet sprite, int x, int y, int frame)
  {
    sprite.paintFrame(graphics, x, y, frame, 0);

    // bonusCounts is scratch space and is overwritten here.
    sprite.getFrameRect(bonusCounts, x, 0, 0, 0);

    return Math.abs(bonusCounts[0]) + Math.abs(bonusCounts[2]);
  }

  private static int computeGroupOffset(int[] values, int stride, int start, int key, int extra)
  {
    // extra counts from start, so with start 0 and extra 2 the field two past the key is returned.
    // A missing key throws.
    for (int idx = start; idx < values.length; idx += stride) {
      if (values[idx] != key)
        continue;
      return values[(idx + extra - start)];
    }

    throw new RuntimeException(new StringBuffer("Cant find ").append(key).toString());
  }
}
