package com.a.a.a;

import java.io.IOException;

/**
 * The game's scaling of counts, times and sizes for this build, and Connector.open. The scaling
 * runs inside interface constant initializers (LayoutTables, TimingConfig), so it stays static,
 * plain arithmetic, touching no other class.
 *
 * What each returns for this 800x480 build, from the call sites:
 * - scaleTime(ms): times. The engine counts milliseconds: GLLib.frameTime is the last frame's
 *   length in ms, and GameEngine caps a frame's delta at scaleTime(50); timers such as idleLimit
 *   scaleTime(2000) count frame times down. So scaleTime is the identity.
 * - scaleSize(px): sizes, distances and speeds. The game draws in this build's own pixels (it
 *   fills 0,0,800,480 and centres at x 400), so the design sizes (slotSize scaleSize(240),
 *   PANEL_WIDTH scaleSize(110)) are already this screen's: the identity too.
 * - toFixed(n): a value in the engine's 12-bit fixed point (n << 12). GameEngine takes
 *   GLLib.fixedDiv(i * 10 << 12, toFixed(30)) as a 12-bit fraction clamped at 8192 = 2.0, which
 *   makes it i/3; TimingConfig's chances toFixed(20) / 100 and toFixed(25) / 100 and
 *   GameEngine's toFixed(300) / 360 are fractions, which integer division would turn to 0
 *   unless toFixed carries the fraction bits.
 */
public class d
{
    public static int toFixed(int n)
    {
        return n << 12;
    }

    public static int scaleTime(int ms)
    {
        return ms;
    }

    public static int scaleSize(int px)
    {
        return px;
    }

    /** "sms://number" gives a MessageConnection, "http(s)://..." an HttpConnection. */
    public static Object open(String url) throws IOException
    {
        if (url.startsWith("sms://"))
        {
            return new a.b.a.b(url);
        }
        if (url.startsWith("http://") || url.startsWith("https://"))
        {
            return new a.a.a.c(url);
        }
        throw new IOException("no connection for " + url);
    }
}
