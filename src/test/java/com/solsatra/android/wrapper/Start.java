package com.solsatra.android.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command, not a test (surefire's default includes leave it out). It launches the
 * Wrapper activity in Robolectric for a MIDlet's launcher entry and runs the game's frames: the
 * game's own loop thread makes each frame, and after each one the driver, which holds the game
 * until it is done, hands on the input events given for that frame, advances the host's clock
 * and main looper by a frame, and takes the pictures asked for. See README.md for the options.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Start
{
    private static final int FRAME_MS = 33;
    private static final long WAIT_MS = 10000;

    private final a.a.b.m display = a.a.b.m.getDisplay(null);
    private final List<String[]> events = new ArrayList<>();
    private File out;
    private PrintStream log;

    @Test
    public void run() throws Exception
    {
        String midlet = System.getProperty("start.midlet", "GloftFGT3");
        int frames = Integer.getInteger("start.frames", 100);
        String shots = "," + System.getProperty("start.shots", "") + ",";
        out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        log = new PrintStream(new FileOutputStream(new File(out, "log.txt")), true);
        PrintStream console = System.out;
        ShadowLog.stream = log;
        System.setOut(log);
        System.setErr(log);
        for (String kind : new String[] {"keys", "touches"})
        {
            for (String event : System.getProperty("start." + kind, "").split(" "))
            {
                if (!event.isEmpty())
                {
                    // FRAME[-UNTIL]:WHAT, held from FRAME to UNTIL (the next frame if not given).
                    String[] when = event.substring(0, event.indexOf(':')).split("-");
                    int from = Integer.parseInt(when[0]);
                    String until = String.valueOf(when.length > 1 ? Integer.parseInt(when[1]) : from + 1);
                    events.add(new String[] {kind, String.valueOf(from), until, event.substring(event.indexOf(':') + 1)});
                }
            }
        }
        // Robolectric's MediaPlayer plays only media it is told of: every sound lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, Wrapper.class.getPackage().getName() + "." + midlet);
        log.println("start: " + intent.getComponent().getClassName() + ", " + frames + " frames");
        ActivityController<Wrapper> controller = Robolectric.buildActivity(Wrapper.class, intent).create();
        View screen = display.view;
        Gate gate = new Gate(controller.get(), screen);
        display.view = gate;
        controller.start().postCreate(null).resume().visible();
        int frame = 1;
        for (; frame <= frames; frame++)
        {
            if (!awaitFrame(frame))
            {
                break;
            }
            for (String[] event : events)
            {
                if (event[1].equals(String.valueOf(frame)) || event[2].equals(String.valueOf(frame)))
                {
                    send(controller.get(), screen, event, event[1].equals(String.valueOf(frame)));
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            if (shots.contains("," + frame + ","))
            {
                picture(controller.get(), "frame-" + frame);
            }
            gate.release(frame);
        }
        picture(controller.get(), "end");
        log.println("end: " + (frame - 1) + " frames shown");
        controller.pause().stop();
        gate.release(Integer.MAX_VALUE);
        console.println("start: " + (frame - 1) + " frames; pictures and log.txt in " + out);
    }

    /** Runs the host until the game has shown the frame; false when it won't. */
    private boolean awaitFrame(int frame) throws InterruptedException
    {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (display.frames < frame)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing())
            {
                log.println("frame " + frame + ": a dialog is showing: " + shadowOf(dialog).getTitle() + " / "
                    + ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText());
                return false;
            }
            if (System.currentTimeMillis() > end)
            {
                log.println("frame " + frame + ": no frame after " + WAIT_MS + " ms");
                return false;
            }
            Thread.sleep(1);
        }
        return true;
    }

    /** A key (an Android key name, as DPAD_UP) or a touch (x,y on the 800x480 screen). */
    private void send(Wrapper activity, View screen, String[] event, boolean down)
    {
        log.println("frame " + (down ? event[1] : event[2]) + ": " + event[0] + " " + event[3] + (down ? " down" : " up"));
        if (event[0].equals("keys"))
        {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + event[3]);
            activity.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
        }
        else
        {
            String[] at = event[3].split(",");
            float x = Integer.parseInt(at[0]) * screen.getWidth() / (float) a.a.b.m.WIDTH;
            float y = Integer.parseInt(at[1]) * screen.getHeight() / (float) a.a.b.m.HEIGHT;
            long now = SystemClock.uptimeMillis();
            MotionEvent touch = MotionEvent.obtain(now, now, down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0);
            screen.dispatchTouchEvent(touch);
            touch.recycle();
        }
    }

    /** Writes what the activity shows, with a dialog that shows over it, as a PNG. */
    private void picture(Wrapper activity, String name) throws Exception
    {
        View decor = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            View window = dialog.getWindow().getDecorView();
            window.measure(View.MeasureSpec.makeMeasureSpec(picture.getWidth() * 3 / 4, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(picture.getHeight(), View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.translate((picture.getWidth() - window.getWidth()) / 2f, (picture.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream file = new FileOutputStream(new File(out, name + ".png")))
        {
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        log.println("picture " + name + ".png");
    }

    /**
     * Stands between the Display and the Wrapper's view: the Display asks it to redraw after each
     * frame, and it holds the game's thread there until the driver has done that frame.
     */
    private final class Gate extends View
    {
        private final View screen;
        private int released;

        Gate(Context context, View screen)
        {
            super(context);
            this.screen = screen;
        }

        @Override
        public synchronized void postInvalidate()
        {
            screen.postInvalidate();
            try
            {
                while (display.frames > released)
                {
                    wait();
                }
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }

        synchronized void release(int frame)
        {
            released = frame;
            notifyAll();
        }
    }
}
