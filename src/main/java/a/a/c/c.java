/*
 * Keeps a MIDP-style player state over one MediaPlayer: prefetch prepares it once, start and stop
 * switch between STARTED and PREFETCHED, and close releases it. A completion listener replays the
 * sound until the loop count from setLoopCount runs out, while -1 hands looping to the
 * MediaPlayer.
 */
package a.a.c;

import android.media.MediaPlayer;

/**
 * The Player (javax.microedition.media.Player) on a MediaPlayer.
 */
public class c
{
    private static final int UNREALIZED = 100;
    private static final int PREFETCHED = 300;
    private static final int STARTED = 400;
    private static final int CLOSED = 0;

    private final MediaPlayer player;
    private int state = UNREALIZED;
    private int loops = 1;
    private int loopsLeft;

    c(MediaPlayer player)
    {
        this.player = player;
        // At its end a sound plays again while loops are left, else the player stops.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer mp)
            {
                // With loops 3, start sets loopsLeft to 3; the first two completions leave 2 and 1
                // and restart, and the third leaves 0, so the sound plays three times.
                if (--loopsLeft > 0)
                {
                    mp.start();
                }
                else
                {
                    state = PREFETCHED;
                }
            }
        });
    }

    /** In microseconds; returns the time set. */
    public long setMediaTime(long time)
    {
        prefetch();
        // Microseconds to ms, so 1,500,000 becomes 1500; the prefetch before it prepares the
        // player for seekTo.
        player.seekTo((int) (time / 1000));
        return time;
    }

    /** -1 plays forever. */
    public void setLoopCount(int count)
    {
        loops = count;
        player.setLooping(count == -1);
    }

    public int getState()
    {
        return state;
    }

    public void prefetch()
    {
        if (state < PREFETCHED)
        {
            try
            {
                player.prepare();
            }
            catch (java.io.IOException e)
            {
                throw new IllegalStateException(e);
            }
            state = PREFETCHED;
        }
    }

    public void start()
    {
        prefetch();
        // Each start counts the loops afresh, even after a stop.
        loopsLeft = loops;
        player.start();
        state = STARTED;
    }

    public void stop()
    {
        if (state == STARTED)
        {
            player.pause();
            state = PREFETCHED;
        }
    }

    public void close()
    {
        player.release();
        state = CLOSED;
    }
}
