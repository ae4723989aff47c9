/*
 * Models one short-lived particle whose behaviour is chosen by its type code. setup seeds motion,
 * lifetime and colour for types 9 to 13 and 19, update advances the particle by the elapsed
 * milliseconds, and draw renders it. timeLeft is the shared life counter: update lowers it by ms,
 * and a negative value means dead, which kill forces and isAlive tests. Types 9 to 11 store
 * positions as offsets that draw scales by scale and adds to originX/originY, type 13 keeps GLLib
 * fixed units, and types 12 and 19 draw straight at posX/posY.
 */
package com.solsatra.android.GAND.GloftFGT3.S800x480;


public final class Particle
{
  static
  {
    GLLib.toFixedAngle(10);
    GLLib.toFixedAngle(22);
    GLLib.toFixedAngle(60);
    GLLib.toFixedAngle(90);
    GLLib.toFixedAngle(15);
  }

  private int posX = -1;
  private int posY = -1;
  private int startX;
  private int startSpeed;
  public byte type = 0;
  /**
   * Remaining life in ms. Starting at -1 means a particle that setup has not given a lifetime
   * reports not alive.
   */
  private int timeLeft = -1;
  /**
   * Meaning depends on type: full lifetime for 9 to 11, an elapsed-ms counter starting at zero for
   * 12 and 13, and the size pulse period for 19.
   */
  private int totalTime;
  private int speed = 0;
  public int scale;
  private int drift;
  private int angle = 0;
  /**
   * For type 19, the ms span of each swing segment; for type 12, the angle step added or
   * subtracted on each update.
   */
  private int length = 0;
  public int originX;
  public int originY;
  public int mode;
  private int color = 0;
  public int depth;
  private byte size = 0;
  private byte direction = 0;

  private int age;
  private int gravity;

  /**
   * Must hold at least one colour before setup runs for type 19, which indexes it at random.
   */
  static int[] palette;

  Particle()
  {
  }

  /**
   * Zero counts as positive, so an angle of 0 gives +1.
   */
  private static int sign(int value)
  {
    if (value < 0)
      return -1;
    return 1;
  }

  /**
   * Scales each channel by percent/100 and clamps it at 255, choosing percent at random between
   * the bounds when they differ. For example, at 120 a channel of 250 gives 300, clamped to 255,
   * while a channel of 100 gives 120; no alpha bits are returned.
   */
  private static int shadeColor(int rgb, int percent, int maxPercent)
  {
    int red = 0xFF & rgb >> 16;
    int green = 0xFF & rgb >> 8;
    int blue = rgb & 0xFF;
    if (percent != maxPercent)
      percent = GLLib.randomRange(percent, maxPercent);
    int shadedRed = red * percent / 100;
    if (shadedRed > 255)
      shadedRed = 255;
    int shadedGreen = green * percent / 100;
    if (shadedGreen > 255)
      shadedGreen = 255;
    int shadedBlue = blue * percent / 100;
    if (shadedBlue > 255)
      shadedBlue = 255;
    return (shadedRed << 16) + (shadedGreen << 8) + shadedBlue;
  }

  public final void setup(int x, int y, byte type, int mode, int color, int depth)
  {
    this.posX = x;
    this.posY = y;
    this.startX = x;
    this.type = type;
    this.mode = mode;
    this.depth = depth;
    // Types outside 9 to 13 and 19 keep only position, type, mode and depth; type 12 falls out of
    // the switch into the block below.
    switch (this.type)
    {
    default:
      return;
    case 19:
      this.timeLeft = GLLib.randomRange(10000, 30000);
      this.totalTime = GLLib.randomRange(250, 750);
      this.color = palette[GLLib.randomRange(0, palette.length)];
      this.angle = GLLib.randomRange(5, 35);
      // Mode 3 keeps the angle positive and every other mode negates it.
      this.angle = mode == 3 ? this.angle : -this.angle;
      this.angle = GLLib.toFixedAngle(this.angle);
      this.direction = ((byte)GLLib.randomRange(0, 2));
      this.length = GLLib.randomRange(600, 1800);
      this.age = 0;
      // Both fields take the same value so that update can decay speed linearly from startSpeed.
      int j = GLLib.randomRange(40, 60);
      this.speed = j;
      this.startSpeed = j;
      this.gravity = GLLib.randomRange(10, 20);
      return;
    case 13:
      this.posX += GLLib.randomRange(-10, 10);
      this.posY += GLLib.randomRange(-10, 10);
      // The jitter is added in pixels before conversion, because update and draw treat this type's
      // position in GLLib fixed units.
      this.posX = GLLib.intToFixed(this.posX);
      this.posY = GLLib.intToFixed(this.posY);
      this.scale = 100;
      this.speed = GLLib.randomRange(com.a.a.a.d.toFixed(-4), com.a.a.a.d.toFixed(-2));
      this.drift = GLLib.randomRange(com.a.a.a.d.toFixed(-2), com.a.a.a.d.toFixed(2));
      this.timeLeft = 60000;
      this.size = 8;
      this.color = shadeColor(color, 80, 120);
      // The immediate update moves the particle one frame on as soon as it spawns.
      update(GameEngine.frameTime);
      return;
    case 9:
      this.angle = 0;
      // Position restarts at zero because it is an offset from originX/originY.
      this.posY = 0;
      this.posX = 0;
      this.mode = mode;
      this.scale = 100;
      this.speed = 0;
      this.drift = 0;
      this.timeLeft = 7000;
      this.totalTime = 7000;
      this.originX = x;
      this.originY = y;
      this.size = 1;
      this.color = shadeColor(color, 80, 120);
      update(GameEngine.frameTime);
      return;
    case 10:
      // Unlike type 9, this type does not set originX/originY, so those public fields keep
      // whatever values they already had.
      this.angle = 0;
      this.posY = 0;
      this.posX = 0;
      this.mode = mode;
      this.scale = 100;
      this.speed = GameEngine.smokeDelay;
      // drift stores the speed that update switches to at the two-second heading change.
      this.drift = GLLib.randomRange(GameEngine.smokeInterval, GameEngine.smokeLifetime);
      this.timeLeft = 7000;
      this.totalTime = 7000;
      this.size = 1;
      this.color = shadeColor(color, 80, 120);
      update(GameEngine.frameTime);
      return;
    case 11:
      this.angle = GLLib.toFixedAngle(GLLib.randomRange(-15, 15));
      this.posY = 0;
      this.posX = 0;
      this.mode = mode;
      this.scale = 100;
      this.speed = GLLib.randomRange(160, 185);
      this.timeLeft = GLLib.randomRange(3000, 4000);
      this.totalTime = this.timeLeft;
      this.size = 1;
      this.color = shadeColor(color, 80, 120);
      update(GameEngine.frameTime);
      return;
    case 12:
    }
    this.color = color;
    this.totalTime = 0;
    this.length = GLLib.toFixedAngle(GLLib.randomRange(9, 20));
    // Modes other than 1 and 2 leave angle, timeLeft and direction as they were.
    if (mode == 1)
    {
      this.angle = GLLib.toFixedAngle(GLLib.randomRange(-120, 120));
      this.timeLeft = GLLib.randomRange(3500, 4500);
      // In update, a direction of 1 adds length to the angle, -1 subtracts it and 0 leaves the
      // angle fixed.
      this.direction = ((byte)(this.angle <= 0 ? -1 : 1));
    }
    else if (mode == 2)
    {
      this.angle = GLLib.toFixedAngle(90);
      this.timeLeft = GLLib.randomRange(1500, 5500);
      this.direction = 0;
    }
    this.size = ((byte)GLLib.randomRange(6, 14));
    this.speed = GLLib.randomRange(2, 4);
  }

  public final void update(int ms)
  {
    // The table lookup uses the absolute angle and sign() restores the side. For example, a scaled
    // sine term of 10 with ms 326 gives dx = 10 * 326 / 163 = 20.
    int index = GLLib.angleIndex(GLLib.angleTableSize, GLLib.abs(this.angle));
    int dx = sign(this.angle) * GLLib.fixedToInt(GLLib.sin(index) * this.speed) * ms / 163;
    this.posX += dx;
    switch (this.type)
    {
    case 9:
      this.timeLeft -= ms;
      break;
    case 10:
      this.posY -= GLLib.fixedToInt(GLLib.cos(index) * this.speed) * ms / 163;
      // change heading once, two seconds after spawning
      if (this.totalTime - this.timeLeft < 2000 && this.totalTime - this.timeLeft + ms >= 2000)
      {
        this.angle = GLLib.toFixedAngle(GLLib.randomRange(0, 360));
        this.speed = this.drift;
      }
      // The decrement comes after the check above, so the elapsed time there is measured before
      // this step.
      this.timeLeft -= ms;
      break;
    case 11:
      {
        int k = GLLib.fixedToInt(GLLib.cos(index) * this.speed) * ms / 163;
        this.posY -= k;
        // After half its life the particle slows by 2 per call until speed reaches -3 or less (3,
        // 1, -1, -3), and its angle is zeroed on the last positive step. A negative speed reverses
        // vertical motion; size then shrinks by one per call, and at zero the particle dies.
        if (this.timeLeft <= this.totalTime / 2)
        {
          if (this.speed - 2 <= 0 && this.speed > 0)
            this.angle = 0;
          if (this.speed > -3)
            this.speed -= 2;
          if (this.speed < 0)
          {
            if (this.size > 0)
              this.size--;
            else
              this.timeLeft = -1;
          }
        }
        this.timeLeft -= ms;
        break;
      }
    case 12:
      this.timeLeft -= ms;
      this.totalTime += ms;
      // Since (T - e) / 2 < e means e > T / 3, a particle with T = 3000 stays put for the first
      // 1000 ms, with posX reset to cancel dx. After that it rises and shrinks until it dies.
      if (this.timeLeft / 2 < this.totalTime)
      {
        this.posY -= GLLib.fixedToInt(GLLib.cos(index) * this.speed) * ms / 163;
        if (this.size > 1)
          this.size--;
        else
          this.timeLeft = -1;
        if (this.direction != 0)
        {
          if (this.direction == 1)
            this.angle += this.length;
          else
            this.angle -= this.length;
        }
      }
      else
      {
        this.posX = this.startX;
      }
      break;
    case 13:
      this.timeLeft -= ms;
      this.totalTime += ms;
      // Speed grows by 200 per call up to com.a.a.a.d.toFixed(2), and drift moves 20 toward zero
      // per call.
      this.posY = this.speed * ms / 163 + this.posY;
      // Cancels the shared dx, because this type moves only by speed and drift.
      this.posX -= dx;
      this.posX = this.drift * ms / 163 + this.posX;
      this.speed += 200;
      this.drift += this.drift > 0 ? -20 : 20;
      if (this.speed > com.a.a.a.d.toFixed(2))
        this.speed = com.a.a.a.d.toFixed(2);
      if (this.timeLeft < 0)
        this.timeLeft = -1;
      break;
    case 19:
      this.posY -= GLLib.fixedToInt(GLLib.cos(index) * this.speed) * ms / 163;
      // Gravity adds ms * gravity / 1000 downward on each call, truncated to an integer.
      this.posY += ms * this.gravity / 1000;
      this.timeLeft -= ms;
      this.age += ms;
      // For the first 1500 ms speed falls linearly, so startSpeed 40 at age 750 gives 20.
      // Afterwards the angle flips between 85 and -85 each time timeLeft crosses a multiple of
      // length, and speed is 1 near the ends of each segment and 2 in the middle.
      if (this.age > 1500)
      {
        this.speed = 2;
        if ((this.timeLeft % this.length < this.length >> 2) || (this.timeLeft % this.length > this.length - (this.length >> 2)))
          this.speed = 1;
        this.angle = GLLib.toFixedAngle(this.timeLeft / this.length % 2 == 0 ? 85 : -85);
      }
      else
      {
        this.speed = (this.startSpeed * (1500 - this.age) / 1500);
      }
      this.direction = ((byte)(this.timeLeft / this.length % 2));
      // Size pulses between 0 and 6 with period totalTime. For example, with totalTime 500, a
      // remainder of 0 gives 6 and a remainder of 250 gives 12 * 250 / 500 - 6 = 0.
      this.size = ((byte)GLLib.abs(12 * (this.timeLeft % this.totalTime) / this.totalTime - 6));
      break;
    default:
      break;
    }
  }

  public final void kill()
  {
    this.timeLeft = -1;
  }

  public final boolean isAlive()
  {
    // The result equals timeLeft >= 0, because the first clause also requires it.
    return ((this.type == 19) && (this.timeLeft >= 0) && (this.posX >= -10) && (this.posX <= 810) && (this.posY <= 480)) || (this.timeLeft >= 0);
  }

  public final void draw(a.a.b.q g)
  {
    int i = 6;
    int j = 0;
    switch (this.type)
    {
    case 9:
      if (this.size >= 0)
      {
        int k = GLLib.angleIndex(GLLib.angleTableSize, GLLib.abs(this.angle));
        // Offsets are scaled by scale/10000 and added to the origin, so with scale 100 an offset
        // of 500 moves 5 pixels.
        int m = this.posX / 2 - this.size;
        int n = this.posY;
        GLLib.fixedToInt(GLLib.sin(k) * this.speed << 1);
        GLLib.fixedToInt(GLLib.cos(k) * this.speed << 1);
        int i1 = this.scale * m / 10000 + this.originX;
        int i2 = this.scale * n / 10000 + this.originY;
        g.setColor(16777215);
        GameEngine.fillRect(i1, i2, 10, 10);
      }
      break;
    case 10:
      if (this.timeLeft >= 0)
      {
        int k = GLLib.angleIndex(GLLib.angleTableSize, GLLib.abs(this.angle));
        int m = this.posX / 2 - this.size;
        int n = this.posX / 2 + this.size;
        // The base runs from posX/2 - size to posX/2 + size on row posY, and the tip is offset
        // along the heading. When size is 0 both corners coincide, so one is nudged a pixel to
        // keep the triangle wide.
        int i1 = this.posX / 2 - sign(this.angle) * GLLib.fixedToInt(GLLib.sin(k) * this.speed << 1) / 2;
        int i2 = GLLib.fixedToInt(GLLib.cos(k) * this.speed << 1);
        // the tip gets shorter once the particle is two seconds old
        int i3 = this.totalTime - this.timeLeft >= 2000 ? (i2 << 1) / 3 : i2;
        int i4 = this.posY + i3;
        int i5 = this.scale * m / 10000 + this.originX;
        int i6 = this.originX + this.scale * n / 10000;
        int i7 = this.originX + this.scale * i1 / 10000;
        int i8 = this.scale * this.posY / 10000 + this.originY;
        int i9 = this.scale * this.posY / 10000 + this.originY;
        int i10 = this.scale * i4 / 10000 + this.originY;
        g.setColor(this.color);
        GameEngine.fillTriangle(i5, i8, i5 == i6 ? i5 + 1 : i6, i9, i7, i10);
      }
      break;
    case 11:
      if (this.size >= 0)
      {
        int k = GLLib.angleIndex(GLLib.angleTableSize, GLLib.abs(this.angle));
        int m = this.posX / 2 - this.size;
        int n = this.posX / 2 + this.size;
        int i1 = this.posX / 2 - sign(this.angle) * GLLib.fixedToInt(GLLib.sin(k) * this.speed << 1) / 2;
        int i2 = this.posY + GLLib.fixedToInt(GLLib.cos(k) * this.speed << 1);
        int i3 = this.scale * m / 10000 + this.originX;
        int i4 = this.originX + this.scale * n / 10000;
        int i5 = this.originX + this.scale * i1 / 10000;
        int i6 = this.scale * this.posY / 10000 + this.originY;
        int i7 = this.scale * this.posY / 10000 + this.originY;
        int i8 = this.scale * i2 / 10000 + this.originY;
        g.setColor(this.color);
        GameEngine.fillTriangle(i3, i6, i3 == i4 ? i3 + 1 : i4, i7, i5, i8);
      }
      break;
    case 12:
      // An outer square at 120% brightness under an inner square inset by one pixel leaves a
      // lighter border; size 6 gives a 4 by 4 inner fill.
      g.setColor(shadeColor(this.color, 120, 120));
      g.fillRect(this.posX, this.posY, this.size, this.size);
      g.setColor(this.color);
      g.fillRect(this.posX + 1, this.posY + 1, this.size - 2, this.size - 2);
      break;
    case 13:
      {
        int k;
        // random spark colour and shape
        switch (GLLib.randomRange(0, 4))
        {
        case 0:
          j = 16766464;
          k = 6;
          break;
        case 1:
          j = 16728840;
          k = 6;
          i = 3;
          break;
        case 2:
          j = 16750848;
          k = 6;
          break;
        case 3:
          j = 16740096;
          k = 6;
          i = 3;
          break;
        default:
          // Any other random result gives a zero-sized rectangle, so nothing shows on that call.
          i = 0;
          k = 0;
          break;
        }
        // Drawn through GLLib rather than g, centred on the fixed-point position
        // converted to pixels.
        GLLib.graphics.setColor(j);
        GLLib.fillRect(GLLib.fixedToInt(this.posX) - k / 2, GLLib.fixedToInt(this.posY) - i / 2, k, i);
        break;
      }
    case 19:
      // Equal bounds make the brightness fixed, ranging from 80% at size 0 to 152% at size 6.
      g.setColor(shadeColor(this.color, this.size * 12 + 80, this.size * 12 + 80));
      // Direction 0 draws an ellipse 6 wide and size tall; any other direction draws one size wide
      // and 6 tall, both centred on the position.
      if (this.direction == 0)
      {
        g.fillArc(this.posX - 3, this.posY - (this.size >> 1), 6, this.size, 0, 360);
        break;
      }
      g.fillArc(this.posX - (this.size >> 1), this.posY - 3, this.size, 6, 0, 360);
      break;
    default:
      break;
    }
  }
}
