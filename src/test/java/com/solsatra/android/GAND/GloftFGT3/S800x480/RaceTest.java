package com.solsatra.android.GAND.GloftFGT3.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.solsatra.android.wrapper.Wrapper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A race of the game's own track and cars, run by the race's own update as state 35 runs it. */
@RunWith(RobolectricTestRunner.class)
public class RaceTest
{
    private static Object field(String name) throws Exception
    {
        Field f = GameEngine.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception
    {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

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

    /** Holds key (a game-key index) down from this frame on, or lets it go. */
    private static void key(int key, boolean down)
    {
        GLLib.keyPressTime[key] = down ? 1 : 0;
        GLLib.keyReleaseTime[key] = 0;
    }

    /** The race of level 0's track (its race data and tables as the loading leaves them), the player last of rivals + 1 karts. */
    private static Kart race(int rivals) throws Exception
    {
        // An overtake vibrates the phone, through the Display and the activity's context.
        set(GLLib.class, "display", a.a.b.m.getDisplay(null));
        set(Wrapper.class, "activity", Robolectric.buildActivity(Wrapper.class).get());
        GLLib.frameCounter = 1;
        GLLib.openPack("/2");
        set(GameEngine.class, "levelData", GLLib.loadPackData(1));
        set(GameEngine.class, "trackRecords", GLLib.loadPackData(8));
        set(GameEngine.class, "levelTable", GLLib.loadPackData(38));
        GLLib.closePack();
        GameEngine.currentLevel = 0;
        GameEngine.difficulty = -1;
        call("loadTrack", (int) ((short[]) field("levelTable"))[0]);
        call("initTables2");
        Kart player = new Kart(0);
        GameEngine.setupRacer(0, player);
        GameEngine.player = player;
        GameEngine.enemies = new Kart[rivals + 1];
        for (int i = 0; i < rivals; i++)
        {
            Kart ai = GameEngine.enemies[i] = new Kart();
            ai.carIndex = 1 + i;
            ai.init(i);
            ai.aiProfile = 3 * i;
        }
        GameEngine.enemies[rivals] = player;
        Kart.boostMax = Kart.boostCapBase;
        call("setupRaceState");
        return player;
    }

    @Test
    public void aQuickRaceIsSteeredThroughItsLapsToTheStandings() throws Exception
    {
        Kart player = race(3);
        int laps = GameEngine.lapTotal;
        assertTrue(laps > 0);
        assertEquals(0, player.lap);
        Kart.raceStarted = true;
        // The player keeps to the middle of the road with the pad's left and right keys.
        int steps = 0;
        int offRoad = 0;
        for (; steps < 40000 && player.lap <= laps; steps++)
        {
            key(3, player.lateralPos > 150);
            key(4, player.lateralPos < -150);
            call("updateRace", 33);
            player.postUpdate();
            if (Math.abs(player.lateralPos) > GameEngine.laneWidth)
            {
                offRoad++;
            }
        }
        assertTrue("laps run: " + player.lap, player.lap > laps);
        assertTrue("steps off the road: " + offRoad + " of " + steps, offRoad < steps / 10);
        assertFalse(Kart.isFinishReached());
        Kart[] standings = GameEngine.enemies;
        for (int k = 0; k < standings.length; k++)
        {
            assertEquals(k, standings[k].raceIndex);
            assertTrue(standings[k].lap >= 1);
            if (k > 0)
            {
                assertTrue(standings[k - 1].distanceTo(standings[k]) >= 0);
            }
        }
    }

    /** Runs the race's update until the player reaches row (of its lap) or steps run out. */
    private static void driveTo(Kart player, int row) throws Exception
    {
        for (int i = 0; i < 400 && player.trackPos != row; i++)
        {
            call("updateRace", 33);
            player.postUpdate();
        }
        assertEquals(row, player.trackPos);
    }

    @Test
    public void theKartCountsItsItemsConesJumpsHitsAndStopOnTheTrack() throws Exception
    {
        Kart player = race(0);
        Kart.raceStarted = true;
        // as a career race's or a challenge's rules clear them
        int[] counters = GameEngine.counters;
        java.util.Arrays.fill(counters, 0);
        byte[] taken = (byte[]) field("active");
        // level 0's items: row 30 at +150, row 34 at -150; its cones: row 54 at +150, row 58 at -150
        player.spawnAt(29, 0, 150, player.maxSpeed, 1);
        driveTo(player, 31);
        assertEquals(1, counters[13]);
        assertTrue(taken[30 * GameEngine.columnCount] > 0);
        // the item at -150 passed at +150: neither taken nor counted as a cone hit
        player.spawnAt(33, 0, 150, player.maxSpeed, 1);
        driveTo(player, 35);
        assertEquals(1, counters[13]);
        assertEquals(0, counters[10]);
        // the cone at +150 hit, the one at -150 passed
        player.spawnAt(53, 0, 150, player.maxSpeed, 1);
        driveTo(player, 59);
        assertEquals(1, counters[10]);
        assertEquals(1, counters[13]);

        // a crest taken fast: in the air, the jump's length grows; once landed it is the race's total
        player.spawnAt(80, 0, 0, player.maxSpeed, 1);
        int jumps = GameEngine.tutorialHits;
        int total = GameEngine.raceProgress;
        for (int i = 0; i < 400 && player.jumpDir == 0; i++)
        {
            call("updateRace", 33);
        }
        assertTrue(player.jumpDir != 0);
        call("updateRace", 33);
        assertTrue(GameEngine.textLineC > 0);
        for (int i = 0; i < 400 && player.jumpDir != 0; i++)
        {
            call("updateRace", 33);
        }
        assertEquals(0, player.jumpDir);
        assertTrue(GameEngine.textLineA > 1024);
        assertEquals(total + GameEngine.textLineA, GameEngine.raceProgress);
        assertEquals(jumps + 1, GameEngine.tutorialHits);

        // the stop zone (rows 180..189): the kart braked to a stop in it has grabbed it
        player.spawnAt(180, 0, 0, player.maxSpeed / 4, 1);
        key(2, true);
        for (int i = 0; i < 400 && player.speed > 0; i++)
        {
            call("updateRace", 33);
        }
        key(2, false);
        assertTrue(player.trackPos >= 180 && player.trackPos <= 189);
        assertTrue(GameEngine.grabbed);
        assertTrue(GameEngine.grabCount >= player.bodyOffsets[11]);
        driveTo(player, 191);
        assertFalse(GameEngine.grabbed);
    }

    @Test
    public void aBumpFromBehindIsOneHitForTheRace() throws Exception
    {
        Kart player = race(1);
        Kart rival = GameEngine.enemies[0];
        Kart.raceStarted = true;
        // the rival just ahead in the same line, slower: the player runs into it
        rival.spawnAt(60, 150, 0, player.maxSpeed / 2, 1);
        player.spawnAt(60, 0, 0, player.maxSpeed, 1);
        int hits = GameEngine.hitCount;
        int collisions = GameEngine.bonusB2;
        for (int i = 0; i < 5; i++)
        {
            call("updateRace", 33);
        }
        // one contact, one hit, however many steps it lasts, and its pop-up queued
        assertEquals(hits + 1, GameEngine.hitCount);
        assertEquals(collisions + 1, GameEngine.bonusB2);
        assertEquals(2140, ((int[]) field("eventIds"))[(int) field("queueHead")] >> 16);
        // passed at the side: no hit
        rival.spawnAt(70, 150, 500, player.maxSpeed / 2, 1);
        player.spawnAt(70, 0, -500, player.maxSpeed, 1);
        for (int i = 0; i < 10; i++)
        {
            call("updateRace", 33);
        }
        assertEquals(hits + 1, GameEngine.hitCount);
    }

    @Test
    public void aTrackSideLightOfType9EndsAfterItsSevenSeconds() throws Exception
    {
        // setup takes one update of the last frame's time: none here
        GLLib.frameTime = 0;
        Particle light = new Particle();
        light.setup(400, 200, (byte) 9, 1, 0x808080, 3);
        for (int ms = 0; ms < 7000; ms += 1000)
        {
            light.update(1000);
        }
        assertTrue(light.isAlive());
        light.update(1);
        assertFalse(light.isAlive());
    }
}
