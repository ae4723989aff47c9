package com.solsatra.android.GAND.GloftFGT3.S800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The career's unlocks by stars (applyUnlocks), with the game's own unlocks table ("/2" 40). */
@RunWith(RobolectricTestRunner.class)
public class CareerUnlocksTest
{
    private static Field field(String name) throws Exception
    {
        Field f = GameEngine.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void applyUnlocks(int stars) throws Exception
    {
        Method m = GameEngine.class.getDeclaredMethod("applyUnlocks", int.class);
        m.setAccessible(true);
        m.invoke(null, stars);
    }

    @Test
    public void starsUnlockCarsAndEventsAtMostThreeCarsARace() throws Exception
    {
        GLLib.openPack("/2");
        field("commandTable").set(null, GLLib.loadPackData(40));
        field("recordTable").set(null, GLLib.loadPackData(45));
        field("rowFlags").set(null, GLLib.loadPackData(46));
        GLLib.closePack();
        byte[] unlocked = new byte[57];
        byte[] isNew = new byte[57];
        int[] notices = new int[3];
        field("statusBytes").set(null, unlocked);
        field("bonusFlags").set(null, isNew);
        field("laneTimers").set(null, notices);
        field("eventArgs").set(null, new int[3]);
        field("recordBytes").set(null, new byte[19]);
        field("progressBytes").set(null, new byte[19]);
        // a new game: the first class's cars, new, with no notices
        applyUnlocks(0);
        assertEquals(1, unlocked[0]);
        assertEquals(1, isNew[11]);
        assertEquals(0, unlocked[12]);
        assertEquals(0, field("inputHold").getInt(null));
        // 20 stars: three cars more, noted for the race's notices, and the second cup's events
        applyUnlocks(20);
        assertArrayEquals(new int[] {12, 13, 14}, notices);
        assertEquals(0, unlocked[15]);
        assertTrue(field("changed").getBoolean(null));
        assertTrue(field("hasEvent").getBoolean(null));
        assertEquals(1, field("eventSlot").getInt(null));
        // race by race (5 stars at most), all 225 stars: every car, never more than 3 notes a race
        for (int stars = 25; stars <= 225; stars += 5)
        {
            field("inputHold").setInt(null, 0);
            applyUnlocks(stars);
            assertTrue(field("inputHold").getInt(null) <= 3);
        }
        for (byte car : unlocked)
        {
            assertEquals(1, car);
        }
    }
}
