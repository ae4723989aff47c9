/*
 * Checks drawing on an off-screen image by reading its pixels back with getRGB: fills and outlines
 * under translate and clip, the eight region transforms, anchor placement, and where drawn text
 * lands. region builds a numbered source, color gives each number its own opaque pixel, and pixels
 * copies a w by h block out row after row.
 */
package a.a.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicsTest
{
    private static final int WHITE = 0xffffffff;

    /** A 2x3 region at 1,1 of a 4x5 image, its pixels numbered 1..6 row by row. */
    private static r region()
    {
        int[] argb = new int[4 * 5];
        for (int i = 0; i < 6; i++)
        {
            // Pixel i goes to row 1 + i / 2 and column 1 + i % 2, so 1 and 2 sit at y 1, 3 and 4
            // at y 2, and 5 and 6 at y 3, all in columns 1 and 2.
            argb[(1 + i / 2) * 4 + 1 + i % 2] = color(i + 1);
        }
        return r.createRGBImage(argb, 4, 5, false);
    }

    private static int color(int n)
    {
        // n * 40 stays in the low byte up to n = 6 (240), so each number is a distinct fully
        // opaque blue, 6 giving 0xff0000f0.
        return 0xff000000 | n * 40;
    }

    private static int[] pixels(r image, int x, int y, int w, int h)
    {
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, x, y, w, h);
        return argb;
    }

    @Test
    public void fillRectTranslatesClipsAndReadsBack()
    {
        r image = r.createImage(6, 6);
        q g = image.getGraphics();
        g.translate(1, 1);
        // The clip is in translated coordinates, so it covers image pixels 1 to 3 on each axis,
        // and the oversized fill lands only there.
        g.setClip(0, 0, 3, 3);
        g.setColor(0xff0000);
        g.fillRect(-1, -1, 10, 10);
        assertEquals(WHITE, pixels(image, 0, 0, 1, 1)[0]);
        assertEquals(0xffff0000, pixels(image, 1, 1, 1, 1)[0]);
        assertEquals(0xffff0000, pixels(image, 3, 3, 1, 1)[0]);
        assertEquals(WHITE, pixels(image, 4, 4, 1, 1)[0]);
        // setClip replaces the clip; an outline covers w+1 by h+1 pixels.
        g.setClip(-1, -1, 6, 6);
        g.setColor(0x0000ff);
        // Translated by 1, the outline at 3,3 with width and height 1 covers image pixels 4 and 5
        // on each axis, and the new clip now reaches pixel 5.
        g.drawRect(3, 3, 1, 1);
        assertArrayEquals(new int[] {0xff0000ff, 0xff0000ff, 0xff0000ff, 0xff0000ff}, pixels(image, 4, 4, 2, 2));
    }

    @Test
    public void drawRegionTransforms()
    {
        // Each row lists source numbers in the order they are read back, row by row; turns of 90
        // or 270 make the 2 by 3 region 3 by 2. In ROT90, for example, the top row is the source's
        // left column 1, 3, 5 read upward.
        int[][] expected = {
            {1, 2, 3, 4, 5, 6}, // NONE, 2 wide
            {5, 6, 3, 4, 1, 2}, // MIRROR_ROT180
            {2, 1, 4, 3, 6, 5}, // MIRROR
            {6, 5, 4, 3, 2, 1}, // ROT180
            {1, 3, 5, 2, 4, 6}, // MIRROR_ROT270, 3 wide
            {5, 3, 1, 6, 4, 2}, // ROT90
            {2, 4, 6, 1, 3, 5}, // ROT270
            {6, 4, 2, 5, 3, 1}}; // MIRROR_ROT90
        r source = region();
        for (int t = 0; t < 8; t++)
        {
            r image = r.createImage(3, 3);
            image.getGraphics().drawRegion(source, 1, 1, 2, 3, t, 0, 0, 0);
            // The block read is 2 by 3 or 3 by 2, so pixel 2,2 is outside it either way: column 2
            // when 2 wide, row 2 when 2 high.
            int w = t < 4 ? 2 : 3;
            int[] want = new int[6];
            for (int i = 0; i < 6; i++)
            {
                want[i] = color(expected[t][i]);
            }
            assertArrayEquals("transform " + t, want, pixels(image, 0, 0, w, 6 / w));
            // Nothing of the image beside the region is drawn.
            assertEquals(WHITE, pixels(image, 2, 2, 1, 1)[0]);
        }
    }

    @Test
    public void anchorsPlaceImagesAndRegions()
    {
        r image = r.createImage(10, 10);
        q g = image.getGraphics();
        // HCENTER|VCENTER: the 4x5 image's middle at 5,5, so its 2x3 region starts at 4,4.
        g.drawImage(region(), 5, 5, 1 | 2);
        // A 4 by 5 image centred at 5,5 starts at 3,3 (5 - 4 / 2 and 5 - 5 / 2 in integers), which
        // puts source pixel 1,1 at 4,4.
        assertEquals(color(1), pixels(image, 4, 4, 1, 1)[0]);
        // RIGHT|BOTTOM for a region turned to 3x2: it ends at 10,10.
        g.drawRegion(region(), 1, 1, 2, 3, 5, 10, 10, 8 | 32);
        // Transform 5 gives a 3 by 2 block; anchored by its bottom right corner at 10,10, it
        // covers x 7 to 9 and y 8 to 9, and its top row reads 5, 3, 1 as in drawRegionTransforms.
        assertArrayEquals(new int[] {color(5), color(3), color(1)}, pixels(image, 7, 8, 3, 1));
    }

    @Test
    public void stringWidthBoundsTheDrawnText()
    {
        p font = p.getDefaultFont();
        assertEquals(0, font.stringWidth(""));
        assertTrue(font.stringWidth("WW") > font.stringWidth("W"));
        r image = r.createImage(200, 60);
        q g = image.getGraphics();
        g.setColor(0);
        // RIGHT|TOP: the text ends at x 100 and starts at y 10.
        g.drawString("WW", 100, 10, 8 | 16);
        int[] argb = pixels(image, 0, 0, 200, 60);
        int drawn = 0;
        for (int i = 0; i < argb.length; i++)
        {
            if (argb[i] != WHITE)
            {
                drawn++;
                int x = i % 200;
                int y = i / 200;
                // Every pixel that is not white must lie left of x 100 within the width
                // stringWidth gives, and below y 10 within the height getHeight gives.
                assertTrue(x + "," + y, x >= 100 - font.stringWidth("WW") && x < 100 && y >= 10 && y < 10 + font.getHeight());
            }
        }
        // Without this the bounds check would also pass if nothing were drawn.
        assertTrue(drawn > 0);
    }
}
