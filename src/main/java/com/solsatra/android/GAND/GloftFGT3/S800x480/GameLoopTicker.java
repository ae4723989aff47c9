/*
 * Calls GLLib.onTimerTick about once a second for as long as GLLib.running stays true, ignoring
 * interruptions of the sleep.
 */
package com.solsatra.android.GAND.GloftFGT3.S800x480;

final class GameLoopTicker implements Runnable
{
  GameLoopTicker()
  {
  }

  @Override
  public final void run()
  {
    while (GLLib.running)
    {
      GLLib.onTimerTick();
      try
      {
        Thread.sleep(1000L);
      }
      catch (Exception localException)
      {
      }
    }
  }
}
