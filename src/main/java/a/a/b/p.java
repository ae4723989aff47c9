package a.a.b;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The Font (javax.microedition.lcdui.Font) on a Paint. The default font is the system's sans
 * serif at 24 pixels, so that the game's 16-line message log fits the 480-pixel screen.
 */
public class p
{
    private static final p defaultFont = new p(Typeface.SANS_SERIF, 24);

    final Paint paint = new Paint();

    private p(Typeface face, int size)
    {
        paint.setTypeface(face);
        paint.setTextSize(size);
    }

    public static p getDefaultFont()
    {
        return defaultFont;
    }

    public int stringWidth(String s)
    {
        return (int) Math.ceil(paint.measureText(s));
    }

    public int getHeight()
    {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return metrics.descent - metrics.ascent;
    }

    /** Where the baseline lies below the top of a line. */
    int getBaselinePosition()
    {
        return -paint.getFontMetricsInt().ascent;
    }
}
