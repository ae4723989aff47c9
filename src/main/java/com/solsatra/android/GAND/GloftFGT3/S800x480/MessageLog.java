/*
 * Keeps the 16 most recent text lines and, once start has been called, render draws them as a
 * full-screen 800x480 overlay. pushLine shifts every entry down one slot and stores the new line
 * at index 0, so the oldest line falls off the end. render draws index 0 on the bottom row and
 * moves up one font height for each entry. Each call also advances the counter that scrolls long
 * lines.
 */
package com.solsatra.android.GAND.GloftFGT3.S800x480;

public final class MessageLog
{
    private static final String[] lines = new String[16];
    private static int scrollOffset = 0;
    private static boolean enabled = false;

    static boolean render(a.a.b.q canvas)
    {
        if (enabled)
        {
            canvas.setColor(0xf0);
            canvas.fillRect(0, 0, 800, 480);
            int lineHeight = canvas.getFont().getHeight();
            canvas.setColor(0xf0f0f0);
            canvas.setFont(a.a.b.p.getDefaultFont());
            a.a.b.p font = canvas.getFont();
            int baseY = 479 - lineHeight;
            int idx = 0;
            while (idx < lines.length)
            {
                String line = lines[idx];
                int lineWidth = (line != null) ? font.stringWidth(line) : 0;
                int drawX = 1;
                if (lineWidth > 800)
                {
                    // Lines wider than the screen scroll from right to left. With scrollOffset 32
                    // and a 1000-pixel line, speed is 400 and drawX is 800 - 400 % 1800 = 400. The
                    // modulus brings the line back in at the right edge after it has fully left.
                    int speed = (scrollOffset * 200) / 16;
                    drawX = 800 - (speed % (lineWidth + 800));
                }
                if (line != null)
                {
                    canvas.drawString(line, drawX, baseY, 0);
                }
                baseY -= lineHeight;
                idx++;
            }
            // Advancing once per drawn frame makes the scroll speed depend on how often render is
            // called.
            scrollOffset++;
            return true;
        }
        return false;
    }

    static void start()
    {
        enabled = true;
        // Restarting the counter makes long lines start scrolling again from the right edge.
        scrollOffset = 0;
    }

    static void logEvent(String event, int level)
    {
    }

    static void pushLine(String msg)
    {
        int pos = lines.length - 1;
        while (pos > 0)
        {
            lines[pos] = lines[pos - 1];
            pos--;
        }
        lines[0] = msg;
    }

    static void addLine(String msg)
    {
        pushLine(msg);
    }
}
