/*
 * Aborts a pending SMS send when a timer fires: unless sendDone is already set, it marks timedOut
 * and closes the shared connection, so the blocked send fails.
 */
package com.solsatra.android.GAND.GloftFGT3.S800x480;

import java.util.TimerTask;

final class ConnectionTimeoutTask extends TimerTask
{
  public final void run()
  {
    if (!SmsBilling.sendDone)
      try
      {
        // timedOut is set before the close so that the sender's failure handler records error -4
        // instead of -1.
        SmsBilling.timedOut = true;
        SmsBilling.smsConnection.close();
        SmsBilling.warning("");
      }
      catch (Exception e) 
      {
        SmsBilling.warning(new StringBuffer().append("").append(e.toString()).toString());
      }
  }
}
