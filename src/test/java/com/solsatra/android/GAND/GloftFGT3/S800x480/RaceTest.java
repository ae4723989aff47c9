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

    @Test
    public void aQuickRaceIsSteeredThroughItsLapsToTheStandings() throws Exception
    {
        // An overtake vibrates the phone, through the Display and the activity's context.
        set(GLLib.class, "display", a.a.b.m.b(null));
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
        Kart player = new Kart(0);
        GameEngine.setupRacer(0, player);
        GameEngine.player = player;
        GameEngine.enemies = new Kart[4];
        for (int i = 0; i < 3; i++)
        {
            Kart ai = GameEngine.enemies[i] = new Kart();
            ai.carIndex = 1 + i;
            ai.init(i);
            ai.aiProfile = 3 * i;
        }
        GameEngine.enemies[3] = player;
        Kart.boostMax = Kart.boostCapBase;
        call("setupRaceState");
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
}
