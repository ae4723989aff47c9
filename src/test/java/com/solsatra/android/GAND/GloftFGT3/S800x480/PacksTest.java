package com.solsatra.android.GAND.GloftFGT3.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packs of tools/PackGen.java, opened as the game opens them. */
@RunWith(RobolectricTestRunner.class)
public class PacksTest
{
    /** The types that GameEngine's constructor casts the 48 tables of "/2" to. */
    @Test
    public void tablesHaveTheTypesTheConstructorCasts()
    {
        GLLib.openPack("/2");
        for (int i = 0; i < 48; i++)
        {
            Object o = GLLib.loadPackData(i);
            Class<?> type = i == 6 || i == 14 || i >= 29 && i <= 33 || i == 35 || i == 40 ? int[][].class
                    : i == 39 || i == 8 ? int[][][].class : i == 20 || i == 22 || i == 23 || i == 38 ? short[].class
                    : i == 44 ? short[][].class : int[].class;
            assertEquals("entry " + i, type, o.getClass());
        }
        assertEquals(57 * 14, ((int[]) GLLib.loadPackData(1)).length);
        GLLib.closePack();
    }

    /** Every sprite and font loads; a font maps each of its frames to a character. */
    @Test
    public void spritesAndFontsLoad()
    {
        String[] packs = {"/3", "/8", "/9", "/10"};
        int[] counts = {5, 237, 1, 118};
        for (int p = 0; p < packs.length; p++)
        {
            GLLib.openPack(packs[p]);
            for (int i = 0; i < counts[p]; i++)
            {
                SpriteSet s = new SpriteSet();
                s.load(GLLib.readPackData(i), 0);
                assertTrue(packs[p] + " " + i, s.getFrameCount() > 0);
                if (p == 0)
                {
                    assertEquals(s.getFrameCount(), ((int[]) GLLib.loadPackData(5 + i)).length);
                }
            }
        }
        GLLib.closePack();
    }

    /** "/4" holds 41 layouts of records as loadFrames reads them, with the elements the screens index. */
    @Test
    public void layoutsHoldTheElementsTheScreensIndex()
    {
        GLLib.openPack("/4");
        for (int l = 0; l < 41; l++)
        {
            byte[] data = GLLib.readPackData(l);
            int pos = 0;
            int count = 0;
            while (pos < data.length)
            {
                pos += 8;
                pos += 1 + 2 * data[pos];
                count++;
            }
            assertEquals(data.length, pos);
            assertTrue(count > 60);
        }
        GLLib.closePack();
    }

    /**
     * Each language holds every string id the game reads; a car's rating text is a number; the
     * earnings' rows (but 627, whose value is always 0), the race types' names and the bonus goals' are words.
     */
    @Test
    public void textPacksHoldEveryId()
    {
        for (String lang : new String[] {"/EN", "/FR", "/DE", "/IT", "/ES", "/BR", "/TR", "/RU", "/TH", "/VI"})
        {
            GLLib.loadTextPack(lang, 0);
            for (int id : new int[] {52, 838, 1024, 1114, 2059, 2241, 3072, 3264})
            {
                assertNotNull(lang + " " + id, GLLib.getText(id));
            }
            assertEquals("Quick race", GLLib.getText(93));
            Integer.parseInt(GLLib.getText(460));
            for (int id : new int[] {128, 129, 130, 131, 132, 133, 134, 135, 137, 626, 628, 629, 630, 631, 680, 681, 682, 683, 684, 685, 686, 687, 688, 707, 708, 709, 710})
            {
                assertFalse(lang + " " + id, GLLib.getText(id).matches("\\d+"));
            }
        }
    }

    /** "/7" holds 29 sounds in WAV form. */
    @Test
    public void soundsAreWaves()
    {
        GLLib.openPack("/7");
        for (int i = 0; i < 29; i++)
        {
            assertEquals("RIFF", new String(GLLib.readPackData(i), 0, 4));
        }
        GLLib.closePack();
    }
}
