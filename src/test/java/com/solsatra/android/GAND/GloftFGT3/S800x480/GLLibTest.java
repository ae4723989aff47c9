/*
 * Exercises GLLib's static services: packs written by writePack and read back entry by entry, text
 * packs, per-frame key state, 12-bit fixed-point math and trigonometry, seeded random numbers and
 * saved records. Pack files are written into the test class path, and before any record is read or
 * written the record test creates a Wrapper activity through an entry that names the do-nothing
 * Midlet.
 */
package com.solsatra.android.GAND.GloftFGT3.S800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import com.solsatra.android.wrapper.ResourceLoader;
import com.solsatra.android.wrapper.Wrapper;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLLibTest
{
    /** The MIDlet of the record test's launcher entry; it does nothing. */
    public static class Midlet extends a.a.d.a_2
    {
        public void startApp()
        {
        }

        public void pauseApp()
        {
        }
    }

    /** Writes a pack in GLLib's container format where ResourceLoader finds it as name. */
    private static void writePack(String name, byte[]... entries) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The header is the entry count as a big-endian short, then each entry's start offset as
        // an int, then the total length; three entries of 17, 21 and 7 bytes give offsets 0, 17,
        // 38 and 45.
        out.writeShort(entries.length);
        int offset = 0;
        for (byte[] e : entries)
        {
            out.writeInt(offset);
            offset += e.length;
        }
        out.writeInt(offset);
        for (byte[] e : entries)
        {
            out.write(e);
        }
        // The directory holding robolectric.properties is a class path root, so the file written
        // there without its leading slash is found as a resource under name.
        File dir = new File(ResourceLoader.class.getResource("/robolectric.properties").toURI()).getParentFile();
        try (FileOutputStream f = new FileOutputStream(new File(dir, name.substring(1))))
        {
            f.write(bytes.toByteArray());
        }
    }

    @Test
    public void packIsReadBackEntryByEntry() throws Exception
    {
        // entry 0: an int[]; entry 1: a short[][] of {1, 2} and {-3}; entry 2: raw bytes
        byte[] ints = {2, 0, 0, 0, 3, 0, 0, 0, 1, -1, -1, -1, -2, 0, 1, 17, 112};
        byte[] shorts = {8, 0, 0, 0, 2, 1, 0, 0, 0, 2, 0, 1, 0, 2, 1, 0, 0, 0, 1, -1, -3};
        byte[] raw = {1, 2, 3, 4, 5, 6, 7};
        writePack("/glpack", ints, shorts, raw);

        GLLib.openPack("/glpack");
        // Entry 2 is read raw before the typed entries, and lastDataLength then holds its 7 bytes.
        assertArrayEquals(raw, GLLib.readPackData(2));
        assertEquals(7, GLLib.lastDataLength);
        assertArrayEquals(new int[] {1, -2, 70000}, (int[]) GLLib.loadPackData(0));
        short[][] table = (short[][]) GLLib.loadPackData(1);
        assertArrayEquals(new short[] {1, 2}, table[0]);
        assertArrayEquals(new short[] {-3}, table[1]);
        // After seeking to entry 2, its bytes come back big-endian: 1, then 0x0203, then
        // 0x04050607; one more read past its seventh byte gives -1.
        GLLib.packSeek(2);
        assertEquals(1, GLLib.packReadByte());
        assertEquals(0x0203, GLLib.packReadShort());
        assertEquals(0x04050607, GLLib.packReadInt());
        assertEquals(-1, GLLib.packReadByte());
        GLLib.closePack();
    }

    @Test
    public void textPackMakesEveryChunkAvailable() throws Exception
    {
        // chunk 0: "a"; chunk 1: "", "ü"
        writePack("/GLTEXT", new byte[] {0, 1, 0, 1, 'a'}, new byte[] {0, 2, 0, 0, 0, 2, (byte) 0xc3, (byte) 0xbc});

        // Only chunk 1 is named, yet chunk 0's string can be read too.
        GLLib.loadTextPack("/GLTEXT", 1);
        // A text id holds the chunk above bit 10 and the string's index below it: 1 << 10 | 1 is
        // chunk 1's second string, 0 is chunk 0's first, and 2 is a string chunk 0 does not have.
        assertEquals("ü", GLLib.getText(1 << 10 | 1));
        assertEquals("a", GLLib.getText(0));
        assertNull(GLLib.getText(2));
        assertEquals(2, GLLib.loadedStringPacks[1]);
        assertEquals(-1, GLLib.loadedStringPacks[0]);
        GLLib.unloadText();
        assertEquals(-1, GLLib.loadedStringPacks[1]);
        assertEquals("1,234,567", GLLib.formatNumber(1234567, 0));
        assertEquals("-1.000", GLLib.formatNumber(-1000, 2));
    }

    @Test
    public void keyIsPressedHeldAndReleasedAcrossFrames()
    {
        // The anonymous subclass leaves update2 empty; the instance only takes key events and runs
        // frames.
        GLLib game = new GLLib()
        {
            void update2()
            {
            }
        };
        GLLib.clearKeys();
        game.keyPressed(-5);
        // A press takes effect at the next frame, not when the event arrives.
        assertFalse(GLLib.isKeyDown(5));
        game.runFrame();
        assertTrue(GLLib.isKeyPressed(5));
        assertTrue(GLLib.isKeyDown(5));
        assertEquals(5, GLLib.getPressedKey());
        // A key counts as pressed for one frame only, then as held, and from that frame
        // getPressedKey gives -1; released likewise lasts one frame.
        game.runFrame();
        assertFalse(GLLib.isKeyPressed(5));
        assertTrue(GLLib.isKeyDown(5));
        assertEquals(-1, GLLib.getPressedKey());
        game.keyReleased(-5);
        game.runFrame();
        assertTrue(GLLib.isKeyReleased(5));
        assertFalse(GLLib.isKeyDown(5));
        game.runFrame();
        assertFalse(GLLib.isKeyReleased(5));

        // a tap between two frames is pressed and released in the next one, never held
        game.keyPressed('7');
        game.keyReleased('7');
        game.runFrame();
        assertTrue(GLLib.isKeyPressed(13) && GLLib.isKeyReleased(13));
        assertFalse(GLLib.isKeyDown(13));

        // remapped, '2' is up; the standard map gives it back
        GLLib.remapKey(false, '2', 1);
        game.keyPressed('2');
        game.runFrame();
        assertEquals(1, GLLib.getPressedKey());
        // With true the call restores the standard map, under which '2' is key 8 and -7 is key 19.
        GLLib.remapKey(true, 0, 0);
        game.keyPressed('2');
        game.keyPressed(-7);
        game.runFrame();
        assertTrue(GLLib.isKeyPressed(8) && GLLib.isKeyPressed(19));
        GLLib.clearKeys();
        assertFalse(GLLib.isKeyDown(8));
    }

    @Test
    public void fixedPointAndTrig()
    {
        // One is 1 << 12, or 4096: 10.5 truncates to 10, while -1, a tiny negative, gives -1, so
        // results round toward minus infinity.
        assertEquals(10, GLLib.fixedToInt(10 << 12 | 2048));
        assertEquals(-1, GLLib.fixedToInt(-1));
        assertEquals(3 << 12, GLLib.intToFixed(3));
        // 6144 is 1.5, so the product with 2 is 3; 1 / 4 is 1024; and 10240, which is 2.5, rounds
        // up to 3.
        assertEquals(3 << 12, GLLib.fixedMul(6144, 2 << 12));
        assertEquals(1024, GLLib.fixedDiv(1 << 12, 4 << 12));
        assertEquals(3, GLLib.roundFixed(10240));
        // sin and cos take whole degrees and answer in the same 4096 scale, with 450 wrapping to
        // 90; fixedCos and fixedTan take fixed-point degrees.
        assertEquals(4096, GLLib.sin(90));
        assertEquals(-4096, GLLib.sin(-90));
        assertEquals(4096, GLLib.sin(450));
        assertEquals(-4096, GLLib.cos(180));
        assertEquals(2048, GLLib.cos(60));
        assertEquals(2048, GLLib.fixedCos(60 << 12));
        assertEquals(4096, GLLib.fixedTan(45 << 12));
        // A full turn of 360 degrees is 4096 angle units, so 90 degrees is 1024, angleIndex maps
        // 1024 back to 90, and normalizeAngle drops whole turns.
        assertEquals(1024, GLLib.toFixedAngle(90));
        assertEquals(90, GLLib.angleIndex(GLLib.angleTableSize, 1024));
        assertEquals(5, GLLib.normalizeAngle(4096 + 5));
        // Only the low 16 bits count: 0xfffe read as a signed short is -2.
        assertEquals(-2, GLLib.decodeShort(0x1fffe));
    }

    @Test
    public void sameSeedGivesSameNumbers()
    {
        int[] first = new int[16];
        GLLib.setRandomSeed(1234L);
        for (int i = 0; i < first.length; i++)
        {
            // The upper bound is exclusive, so every number falls in -128 to 127; equal bounds
            // give the lower bound.
            first[i] = GLLib.randomRange(-128, 128);
            assertTrue(first[i] >= -128 && first[i] < 128);
        }
        GLLib.setRandomSeed(1234L);
        for (int i = 0; i < first.length; i++)
        {
            assertEquals(first[i], GLLib.randomRange(-128, 128));
        }
        assertEquals(7, GLLib.randomRange(7, 7));
    }

    @Test
    public void recordIsWrittenAndReadBack() throws Exception
    {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ActivityInfo entry = new ActivityInfo();
        entry.packageName = pkg;
        entry.name = "com.solsatra.android.wrapper.Records";
        entry.targetActivity = Wrapper.class.getName();
        entry.metaData = new Bundle();
        entry.metaData.putString("MIDlet", Midlet.class.getName());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(entry);
        Robolectric.buildActivity(Wrapper.class, new Intent().setClassName(pkg, entry.name)).create();

        assertNull(GLLib.readRecord("save"));
        // Marking the first and last bytes shows that the whole 2048-byte record comes back, not
        // just its start.
        byte[] data = new byte[2048];
        data[0] = 40;
        data[2047] = -1;
        GLLib.writeRecord("save", data);
        assertArrayEquals(data, GLLib.readRecord("save"));
    }
}
