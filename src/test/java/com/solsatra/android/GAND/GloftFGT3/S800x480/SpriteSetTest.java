package com.solsatra.android.GAND.GloftFGT3.S800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import a.a.b.q;
import a.a.b.r;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteSetTest
{
    private static final int CLEAR = 0x00FF00FF;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;

    /**
     * The blob of SpriteSet's class comment: font {lineHeight, lineSpacing, charSpacing}, palettes,
     * modules {width, height, pixel bytes...}, frames {module, x, y, flags...}, animations
     * {frame, time, x, y, flags...}.
     */
    private static SpriteSet load(int[] font, int[][] palettes, int[][] modules, int[][] frames, int[][] anims) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(font[0]);
        out.write(font[1]);
        out.write(font[2]);
        out.write(palettes.length);
        out.writeShort(palettes[0].length);
        for (int[] palette : palettes)
        {
            for (int color : palette)
            {
                out.writeInt(color);
            }
        }
        out.writeShort(modules.length);
        for (int[] module : modules)
        {
            out.write(0);
            out.writeInt(0);
            out.writeShort(module[0]);
            out.writeShort(module[1]);
            out.writeInt(module.length - 2);
            for (int i = 2; i < module.length; i++)
            {
                out.write(module[i]);
            }
        }
        int[][][] tables = {frames, anims};
        for (int[][] table : tables)
        {
            out.writeShort(table.length);
            int size = table == frames ? 4 : 5;
            for (int[] entry : table)
            {
                out.write(entry.length / size);
            }
            for (int[] entry : table)
            {
                for (int i = 0; i < entry.length; i++)
                {
                    if (i % size == 0 || i % size == size - 3 || i % size == size - 2)
                    {
                        out.writeShort(entry[i]);
                    }
                    else
                    {
                        out.write(entry[i]);
                    }
                }
            }
        }
        byte[] blob = new byte[bytes.size() + 1];
        System.arraycopy(bytes.toByteArray(), 0, blob, 1, bytes.size());
        SpriteSet sprite = new SpriteSet();
        sprite.load(blob, 1);
        return sprite;
    }

    private static int[] pixels(r image)
    {
        int[] argb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return argb;
    }

    /** Frame 0: a red-green module over a red block; frame 1: the first module mirrored. */
    @Test
    public void framesDrawPlacedFlippedTurnedInTheirPaletteAndAnimated() throws IOException
    {
        SpriteSet sprite = load(new int[3],
            new int[][] {{CLEAR, RED, GREEN}, {CLEAR, BLUE, BLACK}},
            new int[][] {{2, 1, 1, 2}, {3, 2, 0x86, 1}},
            new int[][] {{0, 0, 0, 0, 1, 0, 1, 0}, {0, -1, 0, 1}},
            new int[][] {{0, 3, 0, 0, 0, 1, 5, 10, 2, 0}});
        r image = r.createImage(20, 20);
        q g = image.getGraphics();

        sprite.paintFrame(g, 0, 5, 5, 0);
        sprite.paintFrame(g, 0, 15, 5, 1);
        sprite.paintFrame(g, 0, 5, 14, 4);
        sprite.paintAnimFrame(g, 0, 1, 0, 17, 0);
        sprite.setPalette(1);
        sprite.paintFrame(g, 0, 15, 10, 0);
        int[] p = pixels(image);
        // Placed: the module row at 5,5, the block below it; nothing left of it.
        assertArrayEquals(new int[] {WHITE, RED, GREEN, WHITE}, new int[] {p[5 * 20 + 4], p[5 * 20 + 5], p[5 * 20 + 6], p[5 * 20 + 7]});
        assertEquals(RED, p[7 * 20 + 7]);
        // Mirrored about x 15: green, red at 13, 14.
        assertArrayEquals(new int[] {GREEN, RED, WHITE}, new int[] {p[5 * 20 + 13], p[5 * 20 + 14], p[5 * 20 + 15]});
        // Turned a quarter clockwise at 5,14: the row stands left of x 5, the block left of it.
        assertArrayEquals(new int[] {RED, GREEN, RED, WHITE}, new int[] {p[14 * 20 + 4], p[15 * 20 + 4], p[16 * 20 + 2], p[14 * 20 + 5]});
        // Animation frame 1: frame 1 moved by 10, 2.
        assertArrayEquals(new int[] {GREEN, RED}, new int[] {p[19 * 20 + 9], p[19 * 20 + 10]});
        // Palette 1.
        assertArrayEquals(new int[] {BLUE, BLACK}, new int[] {p[10 * 20 + 15], p[10 * 20 + 16]});

        // The frame image (ZoomedSprite's) agrees with the drawing, and a palette edited in place shows.
        assertArrayEquals(new int[] {BLUE, BLUE, BLUE, BLUE, BLUE, BLACK, BLUE, BLUE, 0}, pixels(sprite.getFrameImage(0, 1, 4)));
        sprite.palettes[0][1][1] = GREEN;
        sprite.paintFrame(g, 0, 15, 10, 0);
        assertEquals(GREEN, pixels(image)[10 * 20 + 15]);
    }

    /** A font of ' ' (2 wide), 'A' (3) and 'B' (4), 4 high, 1 between lines and characters. */
    @Test
    public void textIsMeasuredWrappedAndDrawnWithItsPaletteCodes() throws IOException
    {
        SpriteSet font = load(new int[] {4, 1, 1},
            new int[][] {{CLEAR, BLACK}, {CLEAR, BLUE}, {CLEAR, RED}},
            new int[][] {{2, 4, 0x88, 0}, {3, 4, 0x8C, 1}, {4, 4, 0x90, 1}},
            new int[][] {{0, 0, 0, 0}, {1, 0, 0, 0}, {2, 0, 0, 0}},
            new int[0][]);
        font.setCharMap(new int[] {' ', 'A', 'B'});

        font.prepareText("AB A");
        assertEquals(16, SpriteSet.getTextWidth());
        // Broken at the spaces: lines end at 2, 4, 6, and are 9, 4, 5 wide.
        assertArrayEquals(new short[] {3, 2, 9, 4, 4, 6, 5}, Arrays.copyOf(font.wrapText("AB A B", 10, 0), 7));
        assertEquals("AB\nA\nB", font.wrapText("AB A B", 10));

        r image = r.createImage(60, 30);
        q g = image.getGraphics();
        font.drawString(g, "A\\2B\nA", 0, 0, 0);
        font.drawString(g, "AB", 50, 20, 1 | 32);
        font.drawChars(g, null, new char[] {'A', 0, 'B'}, 20, 0, 0, true);
        int[] p = pixels(image);
        // Line 1: A in palette 0, B after \2 in palette 2; line 2 one line and its spacing down.
        assertArrayEquals(new int[] {BLACK, WHITE, RED, RED, WHITE}, new int[] {p[2], p[3], p[4], p[7], p[8]});
        assertEquals(RED, p[5 * 60]);
        // Centred over x 50, bottom at y 20; the palette is back to 0 after each string.
        assertArrayEquals(new int[] {WHITE, BLACK, BLACK, WHITE}, new int[] {p[16 * 60 + 45], p[16 * 60 + 46], p[19 * 60 + 53], p[15 * 60 + 46]});
        // Characters up to the 0.
        assertArrayEquals(new int[] {BLACK, WHITE}, new int[] {p[22], p[24]});
    }

    /** ZoomedSprite's tables as the game's start makes them, sprite as sprite and texture 0, and a screen to draw on. */
    private static int[] zoomed(SpriteSet sprite, r screen)
    {
        GameEngine.sprites = new SpriteSet[237];
        GameEngine.extraSprites = new SpriteSet[118];
        GameEngine.sprites[0] = GameEngine.extraSprites[0] = sprite;
        GameEngine.lineBuffer = new int[200000];
        ZoomedSprite.initCaches(355);
        ZoomedSprite.clearCache();
        ZoomedSprite.resetPaletteState();
        GLLib.graphics = screen.getGraphics();
        return GameEngine.lineBuffer;
    }

    /** Frame 0: a red-green module under an animated module at its left pixel; frame 1: the module alone. */
    private static SpriteSet animated() throws Exception
    {
        SpriteSet sprite = load(new int[3],
            new int[][] {{RED, GREEN, CLEAR}, {BLUE, BLACK, CLEAR}},
            new int[][] {{2, 1, 0, 1}, {1, 1, 0}},
            new int[][] {{0, 0, 0, 0, 1, 0, 0, 0}, {0, 0, 0, 0}},
            new int[0][]);
        Field types = SpriteSet.class.getDeclaredField("m_moduleTypes");
        types.setAccessible(true);
        ((byte[]) types.get(sprite))[1] = 1;
        return sprite;
    }

    @Test
    public void zoomedFramesDrawTheFrameAskedInTheirEffectPalette() throws Exception
    {
        r screen = r.createImage(800, 480);
        zoomed(animated(), screen);
        // Each build flips a coin per module for its animated colours: both builds get the same flips.
        GLLib.setRandomSeed(1);
        ZoomedSprite.prepareFrame(0, 0);
        GLLib.setRandomSeed(1);
        ZoomedSprite.loadFrameWithLevel(0, 0, null, true, 1);
        ZoomedSprite.prepareFrame(0, 1);

        // The animated pixel has its own slot of the effect palette, whose other colours are palette 1's.
        ZoomedSprite.drawSprite(0, 0, 4096, 10, 10, 0, false);
        ZoomedSprite.drawPerspectiveX(0, 0, 100, 110, 200, 220, 200, 220, 0, true);
        int[] p = pixels(screen);
        assertTrue(p[10 * 800 + 10] == RED || p[10 * 800 + 10] == BLUE);
        assertEquals(BLACK, p[10 * 800 + 11]);
        assertEquals(p[10 * 800 + 10], p[105 * 800 + 205]);
        assertEquals(BLACK, p[105 * 800 + 215]);

        // renderFrame gives the pixels of the frame it is given.
        int[] frame = ZoomedSprite.renderFrame(0, 1, 4096, 0, 0, 800, 480, 0, false, true, false);
        assertArrayEquals(new int[] {RED, GREEN}, Arrays.copyOf(frame, 2));
    }

    @Test
    public void aPerspectiveDrawGoesOnPastColumnsAboveTheScreen() throws Exception
    {
        r screen = r.createImage(800, 480);
        Arrays.fill(zoomed(animated(), screen), BLUE);
        ZoomedSprite.loadFrameWithLevel(0, 1, null, true, 1);

        // Columns 300 to 309: the bottom edge comes down from -10 to 40, the top from -20 to 0.
        ZoomedSprite.drawPerspectiveY(0, 1, 300, 310, -20, 0, 40, -10, 0, true);
        int[] p = pixels(screen);
        assertEquals(WHITE, p[20 * 800 + 300]);
        assertEquals(GREEN, p[20 * 800 + 309]);
    }

    @Test
    public void aFrameIsReleasedFromAFullZoomedCache() throws Exception
    {
        int[][] frames = new int[300][];
        Arrays.fill(frames, new int[] {0, 0, 0, 0});
        zoomed(load(new int[3], new int[][] {{RED, GREEN, CLEAR}}, new int[][] {{2, 1, 0, 1}}, frames, new int[0][]), r.createImage(1, 1));
        for (int f = 0; f < 300; f++)
        {
            ZoomedSprite.prepareFrame(0, f);
        }

        ZoomedSprite.releaseFrame(0, 0);
        assertEquals(0, ZoomedSprite.getScaledPixel(0, 0, 0, 4096, false));
        assertEquals(2, ZoomedSprite.getScaledPixel(0, 299, 0, 4096, false));
    }
}
