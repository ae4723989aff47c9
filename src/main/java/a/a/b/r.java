package a.a.b;

import android.graphics.Bitmap;

/**
 * The Image (javax.microedition.lcdui.Image) on an ARGB Bitmap.
 */
public class r
{
    final Bitmap bitmap;

    private r(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    /** Without alpha every pixel is opaque. */
    public static r createRGBImage(int[] argb, int w, int h, boolean alpha)
    {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] pixels = argb;
        if (!alpha)
        {
            pixels = new int[w * h];
            for (int i = 0; i < pixels.length; i++)
            {
                pixels[i] = argb[i] | 0xff000000;
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return new r(bitmap);
    }

    /** Mutable, white. */
    public static r createImage(int w, int h)
    {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffffffff);
        return new r(bitmap);
    }

    public q getGraphics()
    {
        return new q(bitmap);
    }

    public void getRGB(int[] argb, int off, int scan, int x, int y, int w, int h)
    {
        bitmap.getPixels(argb, off, scan, x, y, w, h);
    }

    public int getWidth()
    {
        return bitmap.getWidth();
    }

    public int getHeight()
    {
        return bitmap.getHeight();
    }
}
