package com.solsatra.android.GAND.GloftFGT3.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.solsatra.android.wrapper.Wrapper;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The game's jobs as the program joins them: the Wrapper activity with the real MIDlet, keys and
 * touches in, what the game shows or saves out. The game runs once a process (its engine is
 * static), so the tests run in name order on one game, as the start driver does: each starts and
 * ends on the main menu (mainMenu), and the quit test comes last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest
{
    private static final a.a.b.m display = a.a.b.m.b(null);
    /** Holds the game's thread after each frame it shows, until step lets it on. */
    private static Gate gate;
    private Wrapper activity;
    private View screen;

    /** Shows the Wrapper of GloftFGT3's launcher entry: the first one starts the game, later ones go on with it. */
    private void launch()
    {
        // Robolectric's MediaPlayer plays only media it is told of: every sound lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<Wrapper> controller = Robolectric.buildActivity(Wrapper.class,
            new Intent().setClassName(app, Wrapper.class.getPackage().getName() + ".GloftFGT3")).create();
        activity = controller.get();
        screen = display.view;
        if (gate == null)
        {
            gate = new Gate(activity);
        }
        gate.screen = screen;
        display.view = gate;
        controller.start().postCreate(null).resume().visible();
    }

    /** Lets the game make n more frames; after each one the host's clock and main looper move on by 33 ms. */
    private static void step(int n) throws InterruptedException
    {
        for (int i = 0; i < n; i++)
        {
            int next = display.frames + 1;
            gate.release(next - 1);
            long end = System.currentTimeMillis() + 10000;
            while (display.frames < next)
            {
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue("no frame " + next, System.currentTimeMillis() < end);
                Thread.sleep(1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
    }

    /**
     * Runs frames until the game shows the screen (state) given, at most max of them, and the one
     * frame more in which the screen starts (and forgets the keys pressed before).
     */
    private static void stepUntil(int state, int max) throws InterruptedException
    {
        for (int i = 0; i < max && GameEngine.screenId != state; i++)
        {
            step(1);
        }
        assertEquals(state, GameEngine.screenId);
        step(1);
    }

    /** An Android key, pressed for a frame. */
    private void key(int keyCode) throws InterruptedException
    {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        step(1);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        step(1);
    }

    /** A tap at x, y of the 800x480 screen, down for a frame. */
    private void touch(int x, int y) throws InterruptedException
    {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
        {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x * screen.getWidth() / 800f, y * screen.getHeight() / 480f, 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
            step(1);
        }
    }

    /** What the game has saved: its records' bytes, by name. */
    private String saved() throws IOException
    {
        StringBuilder s = new StringBuilder();
        String[] names = activity.fileList();
        Arrays.sort(names);
        for (String name : names)
        {
            s.append(Arrays.toString(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath())));
        }
        return s.toString();
    }

    /** The first start, by keys: splash, language choice, notice, title, main menu. */
    private void start() throws InterruptedException
    {
        launch();
        stepUntil(56, 300);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        stepUntil(12, 300);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        stepUntil(15, 10);
    }

    /** Shows the game on its main menu: started by keys in the first test, where the last test left it in later ones. */
    private void mainMenu() throws InterruptedException
    {
        if (display.getCurrent() == null)
        {
            start();
        }
        else
        {
            launch();
            step(1);
        }
        assertEquals(15, GameEngine.screenId);
    }

    @Test
    public void job01StartsToTheMainMenu() throws Exception
    {
        launch();
        step(1);
        // the splash: sprite 0 at the centre of a black screen
        assertEquals(0, GameEngine.screenId);
        assertNotEquals(display.screen.getPixel(10, 10), display.screen.getPixel(400, 240));
        // on the first start the language is chosen, and saved
        stepUntil(56, 300);
        String before = saved();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, GameEngine.screenId);
        assertNotEquals(before, saved());
        stepUntil(12, 300);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        stepUntil(15, 10);
        // the entries' rows over the menu's background
        assertNotEquals(display.screen.getPixel(10, 10), display.screen.getPixel(40, 90));
    }

    @Test
    public void job02MenuEntryIsChosenByTouch() throws Exception
    {
        mainMenu();
        touch(495, 430);
        stepUntil(6, 5);
        // the quit dialog's "No"
        touch(550, 328);
        stepUntil(15, 5);
    }

    @Test
    public void job02LoopCallsUpdate2OnceAFrame() throws Exception
    {
        mainMenu();
        Field sceneFrames = GameEngine.class.getDeclaredField("sceneFrames");
        sceneFrames.setAccessible(true);
        int counted = sceneFrames.getInt(null);
        int shown = display.frames;
        step(10);
        assertEquals(10, display.frames - shown);
        assertEquals(10, sceneFrames.getInt(null) - counted);
    }

    @Test
    public void job99QuitSavesAndEnds() throws Exception
    {
        mainMenu();
        for (File f : activity.getFilesDir().listFiles())
        {
            assertTrue(f.delete());
        }
        touch(495, 430);
        stepUntil(6, 5);
        // "Yes": the game saves and the application ends
        touch(250, 328);
        gate.release(Integer.MAX_VALUE);
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        assertTrue(activity.isFinishing());
        assertNotEquals("", saved());
    }

    /** Stands between the Display and the Wrapper's view: it holds the game's thread after each frame until released. */
    private static final class Gate extends View
    {
        View screen;
        private int released;

        Gate(Context context)
        {
            super(context);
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
