package com.solsatra.android.GAND.GloftFGT3.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.solsatra.android.wrapper.Wrapper;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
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
    private static final a.a.b.m display = a.a.b.m.getDisplay(null);
    /** Holds the game's thread after each frame it shows, until step lets it on. */
    static Gate gate;
    private Wrapper activity;
    private ActivityController<Wrapper> controller;
    private View screen;

    /** Shows the Wrapper of GloftFGT3's launcher entry: the first one starts the game, later ones go on with it. */
    private void launch()
    {
        // Robolectric's MediaPlayer plays only media it is told of: every sound lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Context app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(Wrapper.class,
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

    /**
     * Lets the game make n more frames; after each one the host's clock and main looper move on by 33 ms,
     * and the game's (its frame time) by 33 ms too, however long a busy machine took.
     */
    static void step(int n) throws InterruptedException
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
    static void stepUntil(int state, int max) throws InterruptedException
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

    /** An SMS from 5550100 with the given text, as the phone network delivers it (a 3GPP PDU, UCS-2 text). */
    static void smsArrives(String text)
    {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // no service centre; SMS-DELIVER; from 5550100 (7 digits, swapped nibbles); protocol 0, UCS-2; a time stamp
        pdu.writeBytes(new byte[] {0, 4, 7, (byte) 0x81, 0x55, 0x05, 0x10, (byte) 0xF0, 0, 8, 0x62, 0x21, 0x71, 0, 0, 0, 0, (byte) body.length});
        pdu.writeBytes(body);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pixels of a part of the screen. */
    private static int[] pixels(int x, int y, int w, int h)
    {
        int[] p = new int[w * h];
        display.screen.getPixels(p, 0, w, x, y, w, h);
        return p;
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

    /** A field of the game's engine. */
    private static Field field(String name) throws NoSuchFieldException
    {
        Field f = GameEngine.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Calls a static method of the game's engine. */
    private static void call(String name, Object... args) throws Exception
    {
        for (Method m : GameEngine.class.getDeclaredMethods())
        {
            if (m.getName().equals(name) && m.getParameterCount() == args.length)
            {
                m.setAccessible(true);
                m.invoke(null, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The game's saved record, or its backup (suffix "_bak"). */
    private byte[] record(String suffix) throws Exception
    {
        return Files.readAllBytes(new File(activity.getFilesDir(), field("RMS_NAME").get(null) + suffix).toPath());
    }

    private void write(String suffix, byte[] bytes) throws Exception
    {
        Files.write(new File(activity.getFilesDir(), field("RMS_NAME").get(null) + suffix).toPath(), bytes);
    }

    /** Writes the game's record and its backup, as a new game does (each test starts on new files). */
    private static void saveAsReset() throws Exception
    {
        call("saveState", true);
    }

    /** Reads the saved progress back as the boot does (its load phase 6). */
    private static void loadSaved() throws Exception
    {
        field("loadPhase").setInt(null, 6);
        call("loadStep");
    }

    /** Whether one of the game's sound channels plays the sound once its sound thread has had 300 ms (a pass each 66 ms). */
    private static boolean playing(int sound) throws InterruptedException
    {
        Thread.sleep(300);
        for (int channel = 0; channel < 3; channel++)
        {
            if (SoundPlayer.isPlaying(channel) && SoundPlayer.getTrackId(channel) == sound)
            {
                return true;
            }
        }
        return false;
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
        // help, on the right half of its button, then on the first pixel of its touch area
        int[] help = touchArea(650, 280);
        touch(650, 280);
        stepUntil(22, 5);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 5);
        touch(help[0], help[1]);
        stepUntil(22, 5);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 5);
    }

    /** The top left corner of the game's touch area that holds x, y. */
    private static int[] touchArea(int x, int y) throws Exception
    {
        Object handler = field("inputHandler").get(null);
        Field rects = handler.getClass().getDeclaredField("buttonRects");
        rects.setAccessible(true);
        int[] r = (int[]) rects.get(handler);
        int i = 0;
        while (x < r[i] || y < r[i + 1] || x >= r[i] + r[i + 2] || y >= r[i + 1] + r[i + 3])
        {
            i += 5;
        }
        return Arrays.copyOfRange(r, i, i + 2);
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

    /**
     * Starts a quick race from the main menu and skips its intro: the race's first frames. A new
     * game owns no car and the quick race takes an owned one: the first race buys the dealership's
     * third car (job05 buys the first two).
     */
    private void quickRace() throws Exception
    {
        byte[] owned = (byte[]) field("soundFlags").get(null);
        if (Arrays.toString(owned).indexOf('1') < 0)
        {
            touch(600, 100);
            step(20);
            if (GameEngine.screenId == 4)
            {
                // the first career's "tutorial first?": no
                touch(400, 326);
            }
            stepUntil(16, 20);
            touch(310, 212);
            stepUntil(48, 20);
            touch(300, 160);
            stepUntil(17, 20);
            if (GameEngine.isPaused)
            {
                key(KeyEvent.KEYCODE_DPAD_CENTER);
            }
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            step(20);
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            step(20);
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            stepUntil(18, 20);
            touch(400, 260);
            stepUntil(17, 20);
            key(KeyEvent.KEYCODE_BACK);
            stepUntil(48, 20);
            key(KeyEvent.KEYCODE_BACK);
            stepUntil(16, 20);
            key(KeyEvent.KEYCODE_BACK);
            stepUntil(15, 20);
        }
        touch(210, 100);
        stepUntil(9, 5);
        // the loading screen goes on by a tap once the track is loaded; the intro, the rivals'
        // names and the fly-by are each skipped by one
        for (int i = 0; i < 120 && GameEngine.screenId != 35; i++)
        {
            step(6);
            touch(400, 300);
        }
        assertEquals(35, GameEngine.screenId);
    }

    /** Holds the Android key given (0: none) from this frame on, letting go of the one held before. */
    private int hold(int held, int keyCode)
    {
        if (keyCode != held)
        {
            if (held != 0)
            {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, held));
            }
            if (keyCode != 0)
            {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            }
        }
        return keyCode;
    }

    @Test
    public void job03QuickRaceIsDrivenThroughItsLapsToTheStandings() throws Exception
    {
        mainMenu();
        // the saved total of the car sales, which an achievement counts to 3,000,000, is kept by the race's setup
        field("bonusTotal").setInt(null, 1000);
        quickRace();
        assertEquals(1000, field("bonusTotal").getInt(null));
        Kart player = GameEngine.player;
        int held = 0;
        int frames = 0;
        int offRoad = 0;
        int speed = 0;
        int meter = 0;
        // the race's pop-ups shown: a jump in the air (2092) and landed (2093)
        int[] states = (int[]) field("eventStates").get(null);
        int[] kinds = (int[]) field("eventKinds").get(null);
        java.util.Set<Integer> popups = new java.util.HashSet<>();
        for (; frames < 3000 && GameEngine.screenId == 35; frames++)
        {
            // the pad's 4 and 6 keep the car to the middle of the road, 8 brakes for a second, then 5 boosts
            int steer = player.lateralPos > 150 ? KeyEvent.KEYCODE_4 : player.lateralPos < -150 ? KeyEvent.KEYCODE_6 : 0;
            held = hold(held, frames >= 400 && frames < 430 ? KeyEvent.KEYCODE_8 : frames == 440 ? KeyEvent.KEYCODE_5 : steer);
            step(1);
            for (int k = 0; k < 4; k++)
            {
                popups.add(states[k] != 0 ? kinds[k] : 0);
            }
            if (Math.abs(player.lateralPos) > GameEngine.laneWidth)
            {
                offRoad++;
            }
            if (frames == 400)
            {
                speed = player.speed;
            }
            if (frames == 430)
            {
                assertTrue("speed " + player.speed + " of " + speed + (player.knockedOut ? ", knocked out" : ""), player.speed < speed / 2);
                meter = Kart.boostMeter;
            }
            if (frames == 441)
            {
                // the boost takes the meter (a new race's third at least) and runs a while
                assertTrue(Kart.boostMeter < meter);
                assertTrue(player.boostTimer > 0);
            }
        }
        hold(held, 0);
        assertTrue("steps off the road: " + offRoad + " of " + frames, offRoad < frames / 10);
        assertTrue(player.lap > GameEngine.lapTotal);
        // the track's crests jumped, the laps' length driven, karts passed from the last place
        assertTrue(popups.contains(2092) && popups.contains(2093));
        assertTrue(GameEngine.raceProgress > 0);
        assertTrue(GameEngine.raceDistance >= GameEngine.lapTotal * GameEngine.trackLength * 1024);
        assertTrue(player.raceIndex == GameEngine.enemies.length - 1 || GameEngine.statOvertakes > 0);
        // the standings, in race order, under their blinking key prompt
        stepUntil(36, 5);
        for (int k = 0; k < GameEngine.enemies.length; k++)
        {
            assertEquals(k, GameEngine.enemies[k].raceIndex);
        }
        int[] prompt = pixels(300, 400, 200, 20);
        int changes = 0;
        for (int i = 0; i < 60; i++)
        {
            step(1);
            int[] shown = pixels(300, 400, 200, 20);
            changes += Arrays.equals(prompt, shown) ? 0 : 1;
            prompt = shown;
        }
        // shown, hidden and shown again
        assertTrue(changes >= 2);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        stepUntil(37, 5);
        // "race again?": no
        touch(400, 326);
        stepUntil(15, 600);
    }

    @Test
    public void job09PauseMenuResumesRestartsAndLeaves() throws Exception
    {
        mainMenu();
        quickRace();
        Kart player = GameEngine.player;
        int[] bends = (int[]) field("stepDeltas").get(null);
        for (int i = 0; i < 600 && bends[player.trackPos] == 0; i++)
        {
            step(1);
        }
        // the menu key pauses, in a bend: the race stands still
        key(KeyEvent.KEYCODE_MENU);
        stepUntil(24, 5);
        int at = player.trackPos;
        int quitRow = display.screen.getPixel(300, 340);
        step(10);
        assertEquals(at, player.trackPos);
        // the rows: support, resume, restart, options, help, main menu, quit; the race is drawn over them again
        touch(400, 130);
        stepUntil(35, 5);
        assertNotEquals(quitRow, display.screen.getPixel(300, 340));
        step(10);
        assertNotEquals(at, player.trackPos);
        key(KeyEvent.KEYCODE_MENU);
        stepUntil(24, 5);
        touch(400, 222);
        stepUntil(25, 5);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(24, 5);
        touch(400, 268);
        stepUntil(26, 5);
        // help: the first of its two pages
        assertEquals("Help page 1", ((String[][]) field("labelTable").get(null))[11][1]);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(24, 5);
        // quit? no
        touch(400, 360);
        stepUntil(6, 5);
        touch(400, 326);
        stepUntil(24, 5);
        // restart? yes: the race from its start, the countdown's view on it
        touch(400, 176);
        stepUntil(8, 5);
        touch(400, 256);
        stepUntil(34, 5);
        assertTrue(player.onScreen);
        for (int i = 0; i < 60 && GameEngine.screenId != 35; i++)
        {
            step(6);
            touch(400, 300);
        }
        assertEquals(35, GameEngine.screenId);
        assertEquals(0, player.lap);
        // main menu? yes
        step(30);
        key(KeyEvent.KEYCODE_MENU);
        stepUntil(24, 5);
        touch(400, 314);
        stepUntil(7, 5);
        touch(400, 256);
        stepUntil(15, 600);
    }

    @Test
    public void job04CareerEventIsRacedAndItsStarsShown() throws Exception
    {
        mainMenu();
        touch(600, 100);
        step(20);
        if (GameEngine.screenId == 4)
        {
            // the first career's "tutorial first?": no
            key(KeyEvent.KEYCODE_DPAD_DOWN);
            key(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        stepUntil(16, 20);
        // the hub's cups, the first cup's first event
        touch(110, 210);
        stepUntil(49, 20);
        step(10);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        stepUntil(50, 20);
        step(10);
        int[] stars = pixels(460, 300, 280, 32);
        // 16 stars won before (the last cup's), their unlocks applied: this race's 4 or 5 (first place's 3, the
        // bonus goal of kind 3's jump, kind 7's if no more than 2 hits) unlock the next three cars and the second
        // cup's last two events, at 20
        byte[][] won = (byte[][]) field("statTable").get(null);
        for (int event = 40; event < 43; event++)
        {
            won[event] = new byte[] {3, 1, 1};
        }
        won[43] = new byte[] {1, 0, 0};
        Method unlocks = GameEngine.class.getDeclaredMethod("applyUnlocks", int.class);
        unlocks.setAccessible(true);
        unlocks.invoke(null, 16);
        raceEvent();
        int money = field("cash").getInt(null);
        // driven in the outer lane, clear of the rivals, over the first crest: its jump lands, the bonus
        // goal of kind 3 (the jumps' length, 5 at least) reached by it
        Kart player = GameEngine.player;
        int held = 0;
        for (int f = 0; f < 600 && (GameEngine.raceProgress == 0 || player.jumpDir != 0); f++)
        {
            held = hold(held, steer(player, 450));
            step(1);
        }
        hold(held, 0);
        step(1);
        assertTrue(GameEngine.counters[1] >= 5);
        // then the cheat "11111" wins the race: the career result, first place's three stars and the jump's
        for (int i = 0; i < 5; i++)
        {
            key(KeyEvent.KEYCODE_1);
        }
        stepUntil(40, 100);
        assertEquals(3, ((byte[][]) field("statTable").get(null))[0][0]);
        assertEquals(1, field("bonusStarA").getInt(null));
        // and its prize, first place's 300 times the track's 50, paid with the race's score: the earnings' Total
        assertEquals(15000, field("prizeMoney").getInt(null));
        assertEquals(money + field("scoreTotal").getInt(null), field("cash").getInt(null));
        // on through the results chain, with the new cars' notice and the new events' (the second cup's), to the cup's events, which show the event's stars
        boolean notice = false;
        boolean events = false;
        boolean earnings = false;
        for (int i = 0; i < 20 && GameEngine.screenId != 50; i++)
        {
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            step(20);
            // the notices' heading: new cars (809), new events (810)
            short heading = ((short[][][]) field("layoutTable").get(null))[19][5][8];
            notice |= GameEngine.screenId == 28 && heading == 809;
            events |= GameEngine.screenId == 28 && heading == 810 && field("eventSlot").getInt(null) == 1;
            // the earnings (27) list the prize's row, and the distance's and the jumps' (Air) as driven
            boolean[] hidden = (boolean[]) field("itemHidden").get(null);
            earnings |= GameEngine.screenId == 27 && !hidden[0] && !hidden[1] && !hidden[5];
        }
        assertTrue(notice);
        assertTrue(events);
        assertTrue(earnings);
        stepUntil(50, 20);
        step(10);
        assertNotEquals(Arrays.toString(stars), Arrays.toString(pixels(460, 300, 280, 32)));
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(49, 20);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(16, 20);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 20);
        newGame();
    }

    /** On the main menu, a new game again for the tests after this one: the cheat "111333". */
    private void newGame() throws Exception
    {
        for (int keyCode : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_3})
        {
            key(keyCode);
        }
    }

    /**
     * Takes the chosen event of a cup's screen (50) or a challenge's page (46) to its race (35), which
     * has started (the countdown is 34's), and the frames more in which its start forgets the keys
     * pressed: a car bought first if the game owns none.
     */
    private void raceEvent() throws Exception
    {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        stepUntil(17, 20);
        step(10);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        if (GameEngine.screenId == 18)
        {
            touch(400, 256);
            stepUntil(17, 20);
            step(10);
            key(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        stepUntil(9, 5);
        for (int i = 0; i < 120 && GameEngine.screenId != 35; i++)
        {
            step(6);
            touch(400, 300);
        }
        assertEquals(35, GameEngine.screenId);
        step(10);
    }

    @Test
    public void job04CareerEventsOfOtherRaceTypesEnd() throws Exception
    {
        mainMenu();
        touch(600, 100);
        step(20);
        if (GameEngine.screenId == 4)
        {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
            key(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        stepUntil(16, 20);
        touch(110, 210);
        stepUntil(49, 20);
        step(10);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        stepUntil(50, 20);
        step(10);
        // the first cup's second event, named by its race type (6: text 685), loads and is raced
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        step(10);
        assertEquals(685, ((short[][][]) field("layoutTable").get(null))[20][36][8]);
        raceEvent();
        // driven without the cheat (it may have been won already): past the karts ahead, each passed
        // on its other side; three, four and five overtakes in quick succession count a combo each,
        // type 6's objective, and three win
        Kart player = GameEngine.player;
        int held = 0;
        for (int f = 0; f < 900 && GameEngine.screenId == 35; f++)
        {
            Kart ahead = Kart.byIndex(player.raceIndex - 1);
            int side = ahead != null && ahead.distanceTo(player) < 4000 && ahead.lateralPos > 0 ? -300 : 300;
            held = hold(held, player.lateralPos > side + 100 ? KeyEvent.KEYCODE_4 : player.lateralPos < side - 100 ? KeyEvent.KEYCODE_6 : 0);
            step(1);
        }
        hold(held, 0);
        assertTrue(GameEngine.counters[3] > 0);
        // (should they have come too slowly for three, the cheat "11111" wins)
        for (int i = 0; i < 5 && GameEngine.screenId == 35; i++)
        {
            key(KeyEvent.KEYCODE_1);
        }
        stepUntil(40, 100);
        // the earnings' Combos row pays them
        assertTrue(field("scoreCombos").getInt(null) > 0);
        for (int i = 0; i < 20 && GameEngine.screenId != 50; i++)
        {
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            step(20);
        }
        stepUntil(50, 20);
        // the third, a time race (type 2): the win of the race before is not carried over; "77777" loses it: "race again?"
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        step(10);
        raceEvent();
        assertEquals(35, GameEngine.screenId);
        for (int i = 0; i < 5; i++)
        {
            key(KeyEvent.KEYCODE_7);
        }
        // the loss's message closes by the centre key
        for (int i = 0; i < 20 && GameEngine.screenId != 37; i++)
        {
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            step(20);
        }
        stepUntil(37, 20);
        // no: on to the career's summary (44), no notices (28) to show, whatever addScore's 10000-point count
        field("bonusCount").setInt(null, 1);
        touch(400, 326);
        stepUntil(9, 20);
        stepUntil(44, 600);
        for (int i = 0; i < 20 && GameEngine.screenId != 50; i++)
        {
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            step(20);
        }
        stepUntil(50, 20);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(49, 20);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(16, 20);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 20);
        newGame();
    }

    /** The arrow that steers the car toward the lateral position target, none within 60 of it. */
    private static int steer(Kart car, int target)
    {
        return car.lateralPos > target + 60 ? KeyEvent.KEYCODE_DPAD_LEFT : car.lateralPos < target - 60 ? KeyEvent.KEYCODE_DPAD_RIGHT : 0;
    }

    /**
     * Drives the race on to its end: to the items on the road ahead, past its cones in the outer
     * lane, and, when stop is set, to a stop in the stop zone (rows 180..189).
     */
    private void drive(boolean stop) throws Exception
    {
        Kart player = GameEngine.player;
        int held = 0;
        for (int f = 0; f < 2000 && GameEngine.screenId == 35; f++)
        {
            int target = 0;
            for (int r = 1; r < 10 && target == 0; r++)
            {
                int row = (player.trackPos + r) % GameEngine.trackLength * GameEngine.columnCount;
                if (GameEngine.cellA[row] >> 28 == 3)
                {
                    target = (GameEngine.cellA[row] >> 24 & 15) == 0 ? GameEngine.cellB[row] : 450;
                }
            }
            boolean zone = stop && player.trackPos > 180 && player.trackPos < 190;
            held = hold(held, zone ? KeyEvent.KEYCODE_DPAD_DOWN : steer(player, target));
            step(1);
        }
        hold(held, 0);
    }

    @Test
    public void job04ChallengeIsRacedAndItsTargetMarked() throws Exception
    {
        mainMenu();
        // as a quick race leaves the game (job03's): the challenges pay their own prizes, not its
        field("autoStopped").setBoolean(null, true);
        touch(210, 190);
        stepUntil(45, 20);
        step(10);
        // the challenges (the list moves by left and right), each its five targets, none reached yet, driven:
        // the second's jumps (type 3) and the fourth's items (type 8) counted at the time out, the fifth's
        // stop (type 11) in its zone, without a cone hit, timed
        int shown = 0;
        for (int challenge : new int[] {1, 3, 4})
        {
            for (; shown < challenge; shown++)
            {
                key(KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            stepUntil(46, 20);
            step(10);
            int[] targets = pixels(250, 140, 32, 242);
            raceEvent();
            int money = field("cash").getInt(null);
            assertEquals(35, GameEngine.screenId);
            drive(challenge == 4);
            assertTrue(challenge != 1 || GameEngine.counters[1] >= 5);
            assertTrue(challenge != 3 || GameEngine.counters[13] > 0);
            // the challenge's result, its time or count shown, its rank's prize paid (15000 for the first, 3000 less a rank)
            stepUntil(41, 100);
            assertNotEquals("00:00.00", ((String[][]) field("labelTable").get(null))[27][1]);
            assertEquals(15000 - 3000 * field("currentTab").getInt(null), field("prizeMoney").getInt(null));
            assertTrue(field("cash").getInt(null) >= money + field("prizeMoney").getInt(null));
            // then, when won first, the notice of its next event unlocked (819), the top 5 (47); on to the challenge, a target marked as reached
            boolean notice = false;
            boolean table = false;
            for (int i = 0; i < 20 && GameEngine.screenId != 46; i++)
            {
                key(KeyEvent.KEYCODE_DPAD_CENTER);
                step(20);
                notice |= GameEngine.screenId == 28 && ((short[][][]) field("layoutTable").get(null))[19][5][8] == 819;
                table |= GameEngine.screenId == 47;
            }
            assertEquals(field("currentTab").getInt(null) == 0, notice);
            assertTrue(table);
            stepUntil(46, 20);
            step(10);
            assertNotEquals(Arrays.toString(targets), Arrays.toString(pixels(250, 140, 32, 242)));
            key(KeyEvent.KEYCODE_BACK);
            stepUntil(45, 20);
        }
        // back through the career hub
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(16, 20);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 20);
        newGame();
    }

    @Test
    public void job05CarBoughtSoldAndRepainted() throws Exception
    {
        mainMenu();
        Field cash = field("cash");
        Field car = field("stageIndex2");
        byte[] owned = (byte[]) field("soundFlags").get(null);
        int[] cars = (int[]) field("levelData").get(null);
        int[] paints = (int[]) field("slotStates").get(null);
        touch(600, 100);
        step(20);
        if (GameEngine.screenId == 4)
        {
            // the first career's "tutorial first?": no
            touch(400, 326);
        }
        stepUntil(16, 20);
        // the career hub's dealership, "buy": the first two cars of the class a new game unlocks
        touch(310, 212);
        stepUntil(48, 20);
        touch(300, 160);
        stepUntil(17, 20);
        if (GameEngine.isPaused)
        {
            // the dealership's first notice
            key(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        int[] bought = new int[2];
        for (int i = 0; i < 2; i++)
        {
            bought[i] = cars[car.getInt(null) * 14 + 2];
            int money = cash.getInt(null);
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            stepUntil(18, 20);
            // "Yes": the car's price paid
            touch(400, 260);
            stepUntil(17, 20);
            assertEquals(1, owned[bought[i]]);
            assertEquals(money - cars[car.getInt(null) * 14 + 11], cash.getInt(null));
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            step(20);
        }
        // the third one without the money: "not enough money", nothing bought
        int third = cars[car.getInt(null) * 14 + 2];
        int saved = cash.getInt(null);
        cash.setInt(null, 0);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        stepUntil(18, 20);
        assertEquals(5, field("difficulty3").getInt(null));
        touch(400, 256);
        stepUntil(17, 20);
        assertEquals(0, owned[third]);
        cash.setInt(null, saved);
        // "sell" the second one
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(48, 20);
        touch(300, 240);
        stepUntil(17, 20);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        step(20);
        int money = cash.getInt(null);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        stepUntil(18, 20);
        touch(400, 260);
        stepUntil(17, 20);
        assertEquals(0, owned[bought[1]]);
        assertTrue(cash.getInt(null) > money);
        // the last car owned can't be sold
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        step(20);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        stepUntil(18, 20);
        assertEquals(6, field("difficulty3").getInt(null));
        touch(400, 256);
        stepUntil(17, 20);
        assertEquals(1, owned[bought[0]]);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(48, 20);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(16, 20);
        // the first one's paint, in the career's car choice: the preview ('0'), the next paint, kept
        touch(120, 212);
        stepUntil(49, 20);
        touch(75, 215);
        stepUntil(50, 20);
        step(10);
        touch(150, 150);
        stepUntil(17, 20);
        int paint = paints[car.getInt(null)];
        key(KeyEvent.KEYCODE_0);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        step(20);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(bought[0], cars[car.getInt(null) * 14 + 2]);
        assertNotEquals(paint, paints[car.getInt(null)]);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(50, 20);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(49, 20);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(16, 20);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 20);
    }

    @Test
    public void job06ShopItemsForCashAndForCredits() throws Exception
    {
        mainMenu();
        Field cash = field("cash");
        Field credits = field("bonusLevel");
        touch(600, 190);
        stepUntil(52, 20);
        // "Unlock car set A" (the first tab's first item) for 30,000 cash: "Yes", then "OK"
        int money = cash.getInt(null);
        touch(268, 134);
        stepUntil(53, 10);
        touch(400, 256);
        step(2);
        touch(400, 256);
        stepUntil(52, 10);
        assertEquals(money - 30000, cash.getInt(null));
        int[] setA = (int[]) field("cardsA").get(null);
        assertEquals(1, ((byte[]) field("statusBytes").get(null))[setA[0]]);
        // the second tab's "Full nitro x5" for 2 credits
        credits.setInt(null, 5);
        touch(110, 172);
        step(2);
        touch(568, 134);
        stepUntil(53, 10);
        touch(400, 256);
        step(2);
        touch(400, 256);
        stepUntil(52, 10);
        assertEquals(3, credits.getInt(null));
        assertEquals(5, field("bonusCounter").getInt(null));
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 10);
    }

    @Test
    public void job06PackPaidOnlyByItsUnlockCode() throws Exception
    {
        mainMenu();
        // purchases on, as the game's start turns them on with IAP-EnableIAP "1"; the SMS to midlet.properties' number; the
        // library's receiver takes the reply SMS (sms_2d)
        System.setProperty("IAP-EnableIAP", "1");
        System.setProperty("IAP-BillingType", "sms_2d");
        try
        {
            field("itemsLoaded").setBoolean(null, false);
            call("loadPurchaseData");
            assertTrue(GameEngine.iapEnabled);
            int money = field("cash").getInt(null);
            touch(600, 190);
            stepUntil(52, 20);
            // the packs' tab, its first pack (1,500,000 cash): the purchase SMS; the code that its reply brings is asked for
            touch(110, 252);
            step(2);
            touch(268, 134);
            stepUntil(53, 10);
            for (int i = 0; i < 100 && SmsBilling.getState() != 2; i++)
            {
                step(1);
            }
            step(1);
            assertEquals("+15550100", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
            // "Enter code"
            touch(400, 326);
            stepUntil(54, 10);
            String code = com.solsatra.android2d.iap.IapManager.loadUnlockCode();
            String wrong = String.valueOf((Integer.parseInt(code) - 9999) % 90000 + 10000);
            for (char digit : wrong.toCharArray())
            {
                key(KeyEvent.KEYCODE_0 + digit - '0');
            }
            // the left soft key: confirm
            touch(650, 437);
            stepUntil(55, 10);
            // refused ("wrong code"): nothing paid, the code still awaited; back to the code's entry
            assertEquals(789, GameEngine.layoutTable[30][1][8]);
            assertEquals(2, SmsBilling.getState());
            touch(400, 256);
            stepUntil(54, 10);
            assertEquals(money, field("cash").getInt(null));
            // the reply SMS comes, and the library takes its code; the code typed from it: accepted, the pack's cash given,
            // back to the shop
            smsArrives("Your code: " + code);
            assertEquals(7, SmsBilling.getState());
            for (char digit : code.toCharArray())
            {
                key(KeyEvent.KEYCODE_0 + digit - '0');
            }
            touch(650, 437);
            stepUntil(55, 10);
            assertEquals(791, GameEngine.layoutTable[30][1][8]);
            assertEquals(7, SmsBilling.getState());
            assertEquals(money + 1500000, field("cash").getInt(null));
            touch(400, 256);
            stepUntil(52, 10);
            key(KeyEvent.KEYCODE_BACK);
            stepUntil(15, 10);
        }
        finally
        {
            // purchases off again for the tests after this one (job12's cheats need that)
            GameEngine.iapEnabled = false;
            field("autoPlay").setBoolean(null, true);
            System.clearProperty("IAP-EnableIAP");
            System.clearProperty("IAP-BillingType");
        }
    }

    @Test
    public void job07OptionIsToggledAndKeptAfterSaving() throws Exception
    {
        mainMenu();
        saveAsReset();
        touch(210, 280);
        stepUntil(19, 5);
        // units, the fourth toggle: the options save as it changes
        boolean units = field("hardFlag").getBoolean(null);
        touch(600, 214);
        step(1);
        assertEquals(!units, field("hardFlag").getBoolean(null));
        // vibration off: a race's overtake doesn't shake the phone; on again: it vibrates 100 ms
        touch(210, 284);
        step(1);
        call("playFeedback", 800);
        assertNotEquals(800, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        touch(210, 284);
        step(1);
        assertEquals(100, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 5);
        field("hardFlag").setBoolean(null, units);
        loadSaved();
        assertEquals(!units, field("hardFlag").getBoolean(null));
    }

    @Test
    public void job07LanguageAndLinks() throws Exception
    {
        mainMenu();
        saveAsReset();
        touch(210, 280);
        stepUntil(19, 5);
        // the language screen and back: French, its text packs loaded
        touch(600, 144);
        stepUntil(56, 5);
        touch(210, 158);
        stepUntil(19, 5);
        assertEquals(1, field("languageIndex").getInt(null));
        Field pack = GLLib.class.getDeclaredField("textPack");
        pack.setAccessible(true);
        assertEquals("/FR", pack.get(null));
        // the support and privacy links open in the browser
        touch(210, 74);
        step(1);
        assertEquals("http://localhost/support", shadowOf(activity).getNextStartedActivity().getDataString());
        touch(405, 354);
        step(1);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().endsWith("?lang=fr"));
        touch(600, 144);
        stepUntil(56, 5);
        touch(210, 94);
        stepUntil(19, 5);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 5);
    }

    @Test
    public void job07ResetProgressKeepsLanguageSoundAndMusic() throws Exception
    {
        mainMenu();
        saveAsReset();
        // some progress: the options offer the reset once the record differs from the new game's
        field("cash").setInt(null, 777);
        touch(210, 280);
        stepUntil(19, 5);
        touch(210, 214);
        step(1);
        boolean music = field("soundOn").getBoolean(null);
        int language = field("languageIndex").getInt(null);
        touch(600, 284);
        stepUntil(20, 5);
        // "Yes"
        touch(400, 262);
        step(1);
        assertEquals(50000, field("cash").getInt(null));
        assertEquals(music, field("soundOn").getBoolean(null));
        assertEquals(language, field("languageIndex").getInt(null));
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(19, 5);
        touch(210, 214);
        step(1);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 5);
    }

    @Test
    public void job10ProgressIsSavedEncryptedAndLoadedBack() throws Exception
    {
        mainMenu();
        saveAsReset();
        Field cash = field("cash");
        int progress = cash.getInt(null) + 1234;
        cash.setInt(null, progress);
        // the options save as they open
        touch(210, 280);
        stepUntil(19, 5);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 5);
        byte[] record = record("");
        byte[] plain = record.clone();
        call("decryptData2", plain, field("ivBytes").get(null));
        assertEquals(40, plain[0]);
        assertNotEquals(Arrays.toString(plain), Arrays.toString(record));
        cash.setInt(null, 0);
        loadSaved();
        assertEquals(progress, cash.getInt(null));
    }

    @Test
    public void job10ChangedBackupIsFlaggedAndAWrongRecordStartsAfresh() throws Exception
    {
        mainMenu();
        saveAsReset();
        Field flag = field("menuFlag");
        flag.setBoolean(null, false);
        call("checkIntegrity");
        assertFalse(flag.getBoolean(null));
        byte[] backup = record("_bak");
        backup[2047] ^= 1;
        write("_bak", backup);
        call("checkIntegrity");
        assertTrue(flag.getBoolean(null));
        // a record of another length, then one of another version: a new game
        Field cash = field("cash");
        byte[] record = record("");
        write("", Arrays.copyOf(record, 100));
        cash.setInt(null, 1);
        loadSaved();
        assertEquals(50000, cash.getInt(null));
        byte[] plain = record.clone();
        Object iv = field("ivBytes").get(null);
        call("decryptData2", plain, iv);
        plain[0] = 41;
        call("teaEncrypt", plain, iv);
        write("", plain);
        cash.setInt(null, 1);
        loadSaved();
        assertEquals(50000, cash.getInt(null));
    }

    @Test
    public void job11MusicPlaysOnTheMenuUntilTurnedOff() throws Exception
    {
        mainMenu();
        saveAsReset();
        touch(210, 280);
        stepUntil(19, 5);
        // music on (a new game starts without it): the title's music, 0
        if (!field("soundOn").getBoolean(null))
        {
            touch(210, 214);
            step(1);
        }
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 5);
        assertTrue(playing(0));
        touch(210, 280);
        stepUntil(19, 5);
        touch(210, 214);
        step(1);
        assertFalse(playing(0));
        // on again, then the application paused: the music stops with it
        touch(210, 214);
        step(1);
        assertTrue(playing(0));
        controller.pause();
        assertFalse(playing(0));
        controller.resume();
        touch(210, 214);
        step(1);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 5);
        // the sounds' players keep no files of their data
        File temp = new File(System.getProperty("java.io.tmpdir"));
        assertEquals(0, temp.list((dir, name) -> name.startsWith("player") && name.endsWith(".snd")).length);
    }

    @Test
    public void job11MenuMovesSoundOnlyWhileSoundIsOn() throws Exception
    {
        mainMenu();
        saveAsReset();
        for (int i = 0; i < 2; i++)
        {
            // sound on, then off
            touch(210, 280);
            stepUntil(19, 5);
            touch(210, 144);
            step(1);
            key(KeyEvent.KEYCODE_BACK);
            stepUntil(15, 5);
            step(40);
            key(KeyEvent.KEYCODE_DPAD_DOWN);
            assertEquals(field("allowUpper").getBoolean(null), playing(17));
        }
    }

    @Test
    public void job08HelpPagesTurnAndWrap() throws Exception
    {
        mainMenu();
        touch(500, 280);
        stepUntil(22, 10);
        // the help menu's first entry: the pages
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        stepUntil(21, 20);
        step(10);
        // the page's text and its number "n/26"
        int[] first = pixels(120, 190, 560, 70);
        int[] number = pixels(300, 415, 200, 50);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        step(5);
        assertNotEquals(Arrays.toString(first), Arrays.toString(pixels(120, 190, 560, 70)));
        assertNotEquals(Arrays.toString(number), Arrays.toString(pixels(300, 415, 200, 50)));
        // from the last page on to the first
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        step(5);
        assertEquals(Arrays.toString(first), Arrays.toString(pixels(120, 190, 560, 70)));
        assertEquals(Arrays.toString(number), Arrays.toString(pixels(300, 415, 200, 50)));
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(22, 20);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 20);
    }

    @Test
    public void job08TutorialIsRacedFromTheHelpMenu() throws Exception
    {
        mainMenu();
        touch(500, 280);
        stepUntil(22, 10);
        step(10);
        // the help menu's second entry: the tutorial race, alone on its track for 99 laps
        touch(400, 274);
        stepUntil(9, 20);
        for (int i = 0; i < 60 && GameEngine.screenId == 9; i++)
        {
            step(10);
            key(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        stepUntil(35, 600);
        assertEquals(0, GameEngine.difficulty);
        assertEquals(99, GameEngine.lapTotal);
        assertEquals(1, GameEngine.enemies.length);
        // played as its hints say, each closed by the centre key: steer (left), brake (down), a crest
        // taken flat out, the cones (band 1) passed in the outer lane, the items (band 0) driven over,
        // the boost meter filled by a jump, the boost used; then its last hints and the help menu
        Method text = GameEngine.class.getDeclaredMethod("getString", int.class);
        text.setAccessible(true);
        java.util.List<Integer> hints = new java.util.ArrayList<>();
        java.util.List<Integer> steps = new java.util.ArrayList<>();
        Kart player = GameEngine.player;
        int held = 0;
        int jumps = 0;
        int cones = 0;
        for (int f = 0; f < 6000 && GameEngine.screenId != 22; f++)
        {
            int mode = GameEngine.gameMode;
            if (steps.isEmpty() || steps.get(steps.size() - 1) != mode)
            {
                steps.add(mode);
                jumps = mode == 4 ? GameEngine.tutorialHits : jumps;
                cones = mode == 6 ? field("scoreNow").getInt(null) - GameEngine.counters[10] : cones;
            }
            if (GameEngine.screenId == 31 || GameEngine.screenId == 32)
            {
                step(5);
                int hint = GameEngine.layoutTable[5][2][8];
                assertFalse(hint + " shows its id", ((String) text.invoke(null, hint)).matches("[0-9]+"));
                if (hints.isEmpty() || hints.get(hints.size() - 1) != hint)
                {
                    hints.add(hint);
                }
                held = hold(held, 0);
                key(KeyEvent.KEYCODE_DPAD_CENTER);
                step(10);
                continue;
            }
            // the cones (band 1, 150 to either side) passed in the outer lane, the items (band 0, 150 to either
            // side, four rows a side) taken on the right, where every other four lie
            int target = mode == 5 ? -450 : mode == 6 ? 75 : 0;
            // a key that a scene's start forgot (each clears them) is pressed again
            held = GLLib.keyState == 0 ? 0 : held;
            held = hold(held, mode == 1 ? KeyEvent.KEYCODE_DPAD_LEFT : mode == 2 ? KeyEvent.KEYCODE_DPAD_DOWN : mode == 8 ? KeyEvent.KEYCODE_5
                : steer(player, target));
            step(1);
        }
        hold(held, 0);
        assertEquals("screen " + GameEngine.screenId + ", boost " + Kart.boostMeter + "/" + Kart.boostMax + " " + Kart.boostTimer,
            Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 0), steps);
        // each step ended by what it asks: the jump (step 3 waits on it), 10 cones passed (not 2216;
        // step 6's first hints may give way to its 2218 at once), 5 items taken (2220, not 2222);
        // the last hints (2208, 2209) before the help menu
        assertTrue(jumps > 0);
        assertTrue("cones passed: " + cones, cones >= 10);
        assertTrue(hints.toString(), !hints.contains(2216) && hints.contains(2220));
        assertEquals(Arrays.asList(2208, 2209), hints.subList(hints.size() - 2, hints.size()));
        stepUntil(22, 5);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 20);
    }

    @Test
    public void job08CreditsScrollWithTheVersion() throws Exception
    {
        mainMenu();
        touch(210, 370);
        stepUntil(30, 10);
        // line 3074 ends with the MIDlet-Version of the application's properties
        assertTrue(field("textBuffer").get(null).toString().contains(" 1.0\\0\n"));
        // the text comes up from the bottom of its area
        step(100);
        int[] before = pixels(100, 60, 600, 310);
        step(10);
        assertNotEquals(Arrays.toString(before), Arrays.toString(pixels(100, 60, 600, 310)));
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 20);
    }

    @Test
    public void job08AchievementsListedAndScrolled() throws Exception
    {
        mainMenu();
        touch(600, 100);
        step(20);
        if (GameEngine.screenId == 4)
        {
            // the first career's "tutorial first?": no
            key(KeyEvent.KEYCODE_DPAD_DOWN);
            key(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        stepUntil(16, 20);
        // the career hub's fourth entry
        touch(690, 210);
        stepUntil(29, 20);
        step(5);
        int[] list = pixels(100, 60, 560, 280);
        // a key moves the choice down the list (the screen reads GLLib's keyQueue)
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        step(5);
        assertNotEquals(Arrays.toString(list), Arrays.toString(pixels(100, 60, 560, 280)));
        list = pixels(100, 60, 560, 280);
        int[] bar = pixels(686, 104, 50, 296);
        // the scrollbar's thumb dragged down: the list shows later entries
        long now = SystemClock.uptimeMillis();
        for (int k = 0; k <= 9; k++)
        {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k < 9 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            MotionEvent event = MotionEvent.obtain(now, now, action, 711 * screen.getWidth() / 800f,
                (130 + Math.min(k, 8) * 25) * screen.getHeight() / 480f, 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
            step(1);
        }
        step(5);
        assertNotEquals(Arrays.toString(list), Arrays.toString(pixels(100, 60, 560, 280)));
        assertNotEquals(Arrays.toString(bar), Arrays.toString(pixels(686, 104, 50, 296)));
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(16, 20);
        key(KeyEvent.KEYCODE_BACK);
        stepUntil(15, 20);
    }

    @Test
    public void job12CheatCodeResetsOnTheMainMenu() throws Exception
    {
        mainMenu();
        for (File f : activity.getFilesDir().listFiles())
        {
            assertTrue(f.delete());
        }
        // "111333", typed on the main menu while purchases are off: the progress is reset and saved, with its backup
        for (int keyCode : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_3})
        {
            key(keyCode);
        }
        assertEquals(0, activity.fileList().length);
        key(KeyEvent.KEYCODE_3);
        assertEquals(2, activity.fileList().length);
        assertEquals(15, GameEngine.screenId);
    }

    @Test
    public void job12MessageLogTakesOverTheScreen() throws Exception
    {
        mainMenu();
        Field sceneFrames = field("sceneFrames");
        // as the race's loading does when a road can't be built
        MessageLog.pushLine("road not build");
        MessageLog.start();
        step(1);
        int counted = sceneFrames.getInt(null);
        step(5);
        // the game's frame no longer runs: the log fills the screen, its newest line at the bottom
        assertEquals(counted, sceneFrames.getInt(null));
        assertEquals(0xFF0000F0, display.screen.getPixel(400, 10));
        assertTrue(Arrays.stream(pixels(0, 440, 200, 40)).anyMatch(c -> c != 0xFF0000F0));
        // the log has no way back: the test turns it off for the tests after it
        Field enabled = MessageLog.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, false);
        step(1);
        assertEquals(counted + 1, sceneFrames.getInt(null));
        assertEquals(15, GameEngine.screenId);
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
        touch(400, 256);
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
    static final class Gate extends View
    {
        View screen;
        private int released;
        /** GLLib's start of the frame before, from which it counts the frame time. */
        private final Field lastFrameTime;

        Gate(Context context)
        {
            super(context);
            try
            {
                lastFrameTime = GLLib.class.getDeclaredField("lastFrameTime");
            }
            catch (NoSuchFieldException e)
            {
                throw new AssertionError(e);
            }
            lastFrameTime.setAccessible(true);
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
                // GLLib's frame time is the time since the frame before began: when the host took more than
                // the loop's 33 ms, the next frame counts 33 ms from here
                lastFrameTime.setLong(null, Math.max(lastFrameTime.getLong(null), System.currentTimeMillis() - 33));
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            catch (IllegalAccessException e)
            {
                throw new AssertionError(e);
            }
        }

        synchronized void release(int frame)
        {
            released = frame;
            notifyAll();
        }
    }
}
