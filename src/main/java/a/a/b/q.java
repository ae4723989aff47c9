/*
 * Carries out MIDP-style drawing calls on a Canvas over one bitmap, keeping its own translation
 * and clip in step with the canvas. Each drawing method adds translateX and translateY to its
 * coordinates itself. The clip is stored in canvas coordinates and handed back minus the current
 * translation. Colour and font go into a fill Paint and a stroke Paint that every draw call
 * shares. Anchor bits and region transforms become plain positions and a Matrix before anything is
 * drawn.
 */
package a.a.b;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The Graphics (javax.microedition.lcdui.Graphics) on an android.graphics.Canvas over an Image.
 * Coordinates are MIDP's: translated by translate(), clipped by a clip that setClip replaces.
 * Anchors: HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32, BASELINE 64; 0 is TOP|LEFT.
 */
public class q
{
    /**
     * The eight MIDP transforms of drawRegion as the matrix (a b; d e) that takes a point (u,v)
     * of the region to (a*u + b*v, d*u + e*v), moved back to start at 0,0: NONE, MIRROR_ROT180,
     * MIRROR, ROT180, MIRROR_ROT270, ROT90, ROT270, MIRROR_ROT90.
     */
    private static final int[][] TRANSFORMS = {
        {1, 0, 0, 1}, {1, 0, 0, -1}, {-1, 0, 0, 1}, {-1, 0, 0, -1},
        {0, 1, 1, 0}, {0, -1, 1, 0}, {0, 1, -1, 0}, {0, -1, -1, 0}};

    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final Paint line = new Paint();
    private final Matrix matrix = new Matrix();
    /**
     * Save count of the canvas with no clip; setClip restores to it, so each new clip replaces the
     * old one instead of narrowing it.
     */
    private int saved;
    private int color;
    private int translateX;
    private int translateY;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private p font;

    q(Bitmap bitmap)
    {
        canvas = new Canvas(bitmap);
        // Taken before any clip, so this state is the whole bitmap.
        saved = canvas.save();
        line.setStyle(Paint.Style.STROKE);
        setColor(0);
        setFont(p.getDefaultFont());
        clipWidth = bitmap.getWidth();
        clipHeight = bitmap.getHeight();
    }

    public void setColor(int rgb)
    {
        // getColor keeps only the 24 RGB bits while both paints are forced opaque:
        // setColor(0x80ff0000) gives getColor 0xff0000 and paints 0xffff0000.
        color = rgb & 0xffffff;
        paint.setColor(0xff000000 | rgb);
        line.setColor(0xff000000 | rgb);
    }

    public int getColor()
    {
        return color;
    }

    public void translate(int x, int y)
    {
        translateX += x;
        translateY += y;
    }

    public int getTranslateX()
    {
        return translateX;
    }

    public int getTranslateY()
    {
        return translateY;
    }

    public void fillRect(int x, int y, int w, int h)
    {
        x += translateX;
        y += translateY;
        canvas.drawRect(x, y, x + w, y + h, paint);
    }

    /** The outline covers w+1 by h+1 pixels, as MIDP's. */
    public void drawRect(int x, int y, int w, int h)
    {
        if (w < 0 || h < 0)
        {
            return;
        }
        // Four strips one pixel thick: drawRect(0, 0, 3, 2) fills columns 0..3 of rows 0 and 2,
        // and rows 0..2 of columns 0 and 3.
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y, 1, h + 1);
        fillRect(x + w, y, 1, h + 1);
    }

    public void drawLine(int x1, int y1, int x2, int y2)
    {
        // The half pixel puts the hairline on pixel centres, and the extra point paints the end
        // pixel, since MIDP's line covers both ends.
        float ox = translateX + 0.5f;
        float oy = translateY + 0.5f;
        canvas.drawLine(x1 + ox, y1 + oy, x2 + ox, y2 + oy, line);
        canvas.drawPoint(x2 + ox, y2 + oy, line);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
    {
        Path path = new Path();
        path.moveTo(x1 + translateX, y1 + translateY);
        path.lineTo(x2 + translateX, y2 + translateY);
        path.lineTo(x3 + translateX, y3 + translateY);
        path.close();
        canvas.drawPath(path, paint);
    }

    /** MIDP's angles run counterclockwise from three o'clock, Android's clockwise. */
    public void fillArc(int x, int y, int w, int h, int start, int arc)
    {
        x += translateX;
        y += translateY;
        // Negated angles give the same sweep on Android: start 0, arc 90 becomes sweep -90, the
        // top right quarter; true fills the wedge to the centre.
        canvas.drawArc(x, y, x + w, y + h, -start, -arc, true, paint);
    }

    public void drawArc(int x, int y, int w, int h, int start, int arc)
    {
        x += translateX;
        y += translateY;
        canvas.drawArc(x, y, x + w, y + h, -start, -arc, false, line);
    }

    public void drawRGB(int[] rgb, int off, int scan, int x, int y, int w, int h, boolean alpha)
    {
        int[] pixels = new int[w * h];
        for (int row = 0; row < h; row++)
        {
            for (int col = 0; col < w; col++)
            {
                // Row r is read from off + r * scan, so scan 0 repeats the first row for every
                // row, as fillAlphaRect uses it.
                pixels[row * w + col] = rgb[off + row * scan + col] | (alpha ? 0 : 0xff000000);
            }
        }
        // The alpha choice is already settled in pixels, so the image is made with alpha true.
        canvas.drawBitmap(r.createRGBImage(pixels, w, h, true).bitmap, x + translateX, y + translateY, null);
    }

    public void setClip(int x, int y, int w, int h)
    {
        clipX = x + translateX;
        clipY = y + translateY;
        clipWidth = w;
        clipHeight = h;
        // Back to the unclipped state, then saved again so the next setClip can return to it.
        canvas.restoreToCount(saved);
        saved = canvas.save();
        canvas.clipRect(clipX, clipY, clipX + w, clipY + h);
    }

    public void clipRect(int x, int y, int w, int h)
    {
        // Intersection in canvas coordinates: with clip 0,0,800,480, clipRect(700, 400, 200, 200)
        // leaves 700,400,100,80; a rectangle that misses leaves width or height 0.
        int left = Math.max(clipX, x + translateX);
        int top = Math.max(clipY, y + translateY);
        int right = Math.min(clipX + clipWidth, x + translateX + w);
        int bottom = Math.min(clipY + clipHeight, y + translateY + h);
        setClip(left - translateX, top - translateY, Math.max(0, right - left), Math.max(0, bottom - top));
    }

    public int getClipX()
    {
        // In the caller's coordinates, so a translate after setClip moves the clip reported.
        return clipX - translateX;
    }

    public int getClipY()
    {
        return clipY - translateY;
    }

    public int getClipWidth()
    {
        return clipWidth;
    }

    public int getClipHeight()
    {
        return clipHeight;
    }

    public void drawImage(r image, int x, int y, int anchor)
    {
        // With anchor HCENTER|VCENTER (3), a 100 by 60 image at 400,240 is drawn from 350,210.
        x = anchorX(x + translateX, anchor, image.getWidth());
        y = anchorY(y + translateY, anchor, image.getHeight());
        canvas.drawBitmap(image.bitmap, x, y, null);
    }

    /** The region xs,ys,w,h of image, transformed, anchored at xd,yd. */
    public void drawRegion(r image, int xs, int ys, int w, int h, int transform, int xd, int yd, int anchor)
    {
        int[] t = TRANSFORMS[transform];
        // Transforms 4 to 7 turn the region a quarter turn, so its box is h wide and w tall.
        int width = transform < 4 ? w : h;
        int height = transform < 4 ? h : w;
        int x = anchorX(xd + translateX, anchor, width);
        int y = anchorY(yd + translateY, anchor, height);
        // Each negative coefficient adds w or h so the result still fills the box: for ROT180,
        // region point 0,0 lands at x+w, y+h and point w,h at x,y.
        matrix.setValues(new float[] {
            t[0], t[1], x + Math.max(0, -t[0]) * w + Math.max(0, -t[1]) * h,
            t[2], t[3], y + Math.max(0, -t[2]) * w + Math.max(0, -t[3]) * h,
            0, 0, 1});
        // Applied before the transform, so source point xs,ys becomes the region's 0,0.
        matrix.preTranslate(-xs, -ys);
        // The temporary clip keeps the rest of the source bitmap out of the box; restore brings
        // back the setClip clip.
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
        canvas.drawBitmap(image.bitmap, matrix, null);
        canvas.restore();
    }

    public void drawString(String s, int x, int y, int anchor)
    {
        int baseline = font.getBaselinePosition();
        // With BASELINE (64) y is the baseline, so the top is y minus the baseline position;
        // drawText wants the baseline, so it is added back: with baseline 22, TOP at y 10 draws at
        // 32.
        int top = (anchor & 64) != 0 ? y - baseline : anchorY(y, anchor, font.getHeight());
        canvas.drawText(s, anchorX(x + translateX, anchor, font.stringWidth(s)), top + translateY + baseline, paint);
    }

    public void setFont(p f)
    {
        font = f;
        // Only face and size are copied, so the colour from setColor stays.
        paint.setTypeface(f.paint.getTypeface());
        paint.setTextSize(f.paint.getTextSize());
    }

    public p getFont()
    {
        return font;
    }

    private static int anchorX(int x, int anchor, int w)
    {
        // HCENTER wins over RIGHT; odd widths round the half down, so w 101 at x 400 gives 350.
        return (anchor & 1) != 0 ? x - w / 2 : (anchor & 8) != 0 ? x - w : x;
    }

    private static int anchorY(int y, int anchor, int h)
    {
        // Bit 64 is not read here; only drawString handles BASELINE.
        return (anchor & 2) != 0 ? y - h / 2 : (anchor & 32) != 0 ? y - h : y;
    }
}
