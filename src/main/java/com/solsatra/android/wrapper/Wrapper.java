/*
 * The activity ties the MIDlet to Android's lifecycle and input. onCreate builds the view, binds
 * it to the shared Display and loads the MIDlet. The other lifecycle callbacks tell IapManager
 * first and then the MIDlet or the Display's current Listener. Keys and touches look up
 * display.getCurrent() at each event, so they reach whichever Listener is current then; with none,
 * keys go to the platform and touches are not taken. A failure while creating or starting the
 * MIDlet is logged and answered with FatalErrorDialog on the UI thread.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android2d.iap.IapManager;

/**
 * The start: the activity that runs a MIDlet. Each launcher entry of the manifest is an alias of
 * it whose meta-data "MIDlet" names the MIDlet class, made here by that name. The activity shows
 * the Display's 800x480 screen scaled to its view, hands keys and touches to the Display's
 * Listener as MIDP key codes and 800x480 positions, and calls the MIDlet's startApp() when it
 * resumes and pauseApp() when it pauses.
 */
public class Wrapper extends Activity
{
    public static String userAgent;
    /**
     * Set in onCreate to the most recently created instance; null before the first onCreate.
     */
    private static Wrapper activity;

    /**
     * Obtained with a null argument while the instance is built, before onCreate sets the view on
     * it.
     */
    private final a.a.b.m display = a.a.b.m.getDisplay(null);
    /**
     * Null when creation failed or startApp threw, so later lifecycle calls skip the MIDlet.
     */
    private a.a.d.a_2 midlet;
    private View view;

    /**
     * Returns null until an instance has run onCreate.
     */
    public static Context getContext()
    {
        return activity;
    }

    @Override
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);
        activity = this;
        // run() is called directly, so it completes on this thread before the view is made.
        new UserAgentLoader().run();
        view = new ScreenView();
        setContentView(view);
        // Bound before the MIDlet is created, so the MIDlet's code finds the view already set on
        // the Display.
        display.view = view;
        try
        {
            // The component name is the launching alias, so each alias yields its own MIDlet name;
            // an alias without meta-data gives a null metaData and the resulting exception ends in
            // fail.
            String name = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData.getString("MIDlet");
            // Needs a no-argument constructor; a missing class, a constructor error or a class
            // that is not an a_2 all land in the catch.
            midlet = (a.a.d.a_2) Class.forName(name).getDeclaredConstructor().newInstance();
        }
        catch (Throwable t)
        {
            fail("the MIDlet can't be created", t);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        IapManager.handleResumeEvent();
        if (midlet != null)
        {
            try
            {
                // Called on every resume, the first one right after onCreate included.
                midlet.startApp();
            }
            catch (Throwable t)
            {
                // Cleared so that onPause and later resumes no longer call into the failed MIDlet.
                midlet = null;
                fail("the MIDlet's start failed", t);
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        IapManager.handlePauseEvent();
        if (midlet != null)
        {
            midlet.pauseApp();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        IapManager.handleStopEvent();
        a.a.b.m.Listener listener = display.getCurrent();
        if (listener != null)
        {
            listener.hideNotify();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        IapManager.handleRestartEvent();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        IapManager.handleDestroyEvent();
        IapManager.onDestroy();
    }

    /** A purchase's activity result goes to the purchase library's billing provider. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result is passed to the platform's default handling only when IapManager does not
        // take it.
        if (!IapManager.handleActivityResult2(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void fail(String what, Throwable t)
    {
        Log.e("Wrapper", what, t);
        // runOnUiThread runs the dialog at once when called from the UI thread, as from onCreate
        // or onResume.
        runOnUiThread(new FatalErrorDialog());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        int code = midpKey(keyCode);
        a.a.b.m.Listener listener = display.getCurrent();
        if (code == 0 || listener == null)
        {
            // Keys with no MIDP code, and all keys while no Listener is current, keep the
            // platform's default handling.
            return super.onKeyDown(keyCode, event);
        }
        // Auto-repeat downs send no second keyPressed, but still return true so the platform does
        // not act on them either.
        if (event.getRepeatCount() == 0)
        {
            listener.keyPressed(code);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        int code = midpKey(keyCode);
        a.a.b.m.Listener listener = display.getCurrent();
        if (code == 0 || listener == null)
        {
            return super.onKeyUp(keyCode, event);
        }
        listener.keyReleased(code);
        return true;
    }

    /** The MIDP key code of an Android key, 0 for none. */
    private static int midpKey(int keyCode)
    {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
        {
            // Digits become their character codes, for example KEYCODE_5 gives '5', which is 53.
            return '0' + keyCode - KeyEvent.KEYCODE_0;
        }
        // The other keys get fixed negative codes; the center and Enter keys share -5.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_STAR: return '*';
            case KeyEvent.KEYCODE_POUND: return '#';
            case KeyEvent.KEYCODE_DPAD_UP: return -1;
            case KeyEvent.KEYCODE_DPAD_DOWN: return -2;
            case KeyEvent.KEYCODE_DPAD_LEFT: return -3;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return -4;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: return -5;
            case KeyEvent.KEYCODE_MENU: return -6;
            case KeyEvent.KEYCODE_BACK: return -7;
            case KeyEvent.KEYCODE_DEL: return -8;
            default: return 0;
        }
    }

    /** Shows the Display's screen scaled to the view and hands touches on in 800x480 positions. */
    private final class ScreenView extends View
    {
        /**
         * Filtering smooths the bitmap as it is scaled from the Display's size to the view's.
         */
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Rect bounds = new Rect();

        ScreenView()
        {
            super(Wrapper.this);
            setFocusable(true);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            // The Listener is always told the fixed Display size, not the view's, because the
            // screen is scaled to fit whatever the view size is.
            a.a.b.m.Listener listener = display.getCurrent();
            if (listener != null)
            {
                listener.sizeChanged(a.a.b.m.WIDTH, a.a.b.m.HEIGHT);
            }
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            // The bitmap fills the whole view, so it is stretched and its aspect ratio is not
            // kept.
            bounds.set(0, 0, getWidth(), getHeight());
            // Holds the bitmap's lock during the draw, so code that locks the same object while
            // changing it cannot overlap the draw.
            synchronized (display.screen)
            {
                canvas.drawBitmap(display.screen, null, bounds, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            a.a.b.m.Listener listener = display.getCurrent();
            if (listener == null)
            {
                return false;
            }
            // The view position is scaled to Display coordinates and truncated; in a 1600-wide
            // view, x 400 gives 400 * WIDTH / 1600, which is 200 when WIDTH is 800.
            int x = (int) (event.getX() * a.a.b.m.WIDTH / getWidth());
            int y = (int) (event.getY() * a.a.b.m.HEIGHT / getHeight());
            // Masking drops the pointer index, and only the primary down, move and up are
            // forwarded; cancel and extra-finger actions are ignored.
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN: listener.pointerPressed(x, y); break;
                case MotionEvent.ACTION_MOVE: listener.pointerDragged(x, y); break;
                case MotionEvent.ACTION_UP: listener.pointerReleased(x, y); break;
                default: break;
            }
            // Returning true keeps the view receiving the rest of the gesture.
            return true;
        }
    }
}
