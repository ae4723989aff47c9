package a.a.b;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import com.solsatra.android.wrapper.Wrapper;

/**
 * The Display (javax.microedition.lcdui.Display): one per application. The game registers itself
 * as the Listener of the host's events and pushes each finished 800x480 frame with
 * flushGraphics; the host (the Wrapper) shows the screen and hands its keys and touches on.
 */
public class m
{
    /**
     * The host's events, as a MIDP Canvas gets them: MIDP key codes and positions on the
     * 800x480 screen.
     */
    public interface Listener
    {
        void keyPressed(int keyCode);

        void keyReleased(int keyCode);

        void pointerPressed(int x, int y);

        void pointerDragged(int x, int y);

        void pointerReleased(int x, int y);

        void sizeChanged(int w, int h);

        void hideNotify();
    }

    public static final int WIDTH = 800;
    public static final int HEIGHT = 480;

    private static final m display = new m();

    /** What the host shows: the last frame flushed. Lock it to read or draw it. */
    public final Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    /** The host's view, redrawn after each frame; null while no host shows the screen. */
    public volatile View view;
    /** How many frames have been flushed. */
    public volatile int frames;
    private final Canvas canvas = new Canvas(screen);
    private final Paint copy = new Paint();
    private Listener current;

    private m()
    {
        copy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        screen.eraseColor(0xff000000);
    }

    public static m getDisplay(a.a.d.a_2 midlet)
    {
        return display;
    }

    public void setCurrent(Listener listener)
    {
        current = listener;
    }

    public Listener getCurrent()
    {
        return current;
    }

    public void flushGraphics(r frame)
    {
        synchronized (screen)
        {
            canvas.drawBitmap(frame.bitmap, 0, 0, copy);
            frames++;
            screen.notifyAll();
        }
        View v = view;
        if (v != null)
        {
            v.postInvalidate();
        }
    }

    public void vibrate(int ms)
    {
        // As MIDP: 0 stops the vibrator.
        Vibrator vibrator = Wrapper.getContext().getSystemService(Vibrator.class);
        if (ms > 0)
        {
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        else
        {
            vibrator.cancel();
        }
    }
}
