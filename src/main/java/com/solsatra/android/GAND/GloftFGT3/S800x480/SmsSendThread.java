/*
 * Sends one billing SMS on its own thread, using the state held in SmsBilling. It picks a
 * destination, opens a message connection, sets the text payload and arms a 30-second
 * ConnectionTimeoutTask before the blocking send. On success it records result keys 0, 1, 2 and 5
 * and, outside short-code mode, completes the purchase. On failure it records result "0" and an
 * error code. Every path ends with setSending(false).
 */
package com.solsatra.android.GAND.GloftFGT3.S800x480;

import java.util.Timer;

final class SmsSendThread extends Thread
{
  public final void run()
  {
    SmsBilling.debug("");
    try
    {
      String address;
      // Destination order: a configured smsNumber wins. Next comes the short code read from the
      // property IAP-ShortCode-PP plus shortCodeKey, when shortCodeMode is "1". Last is column 11
      // of the selected profile.
      if (!SmsBilling.smsNumber.equals(""))
      {
    	  address = new StringBuffer().append("sms://").append(SmsBilling.smsNumber).toString();
      }
      else
      {
        if (SmsBilling.shortCodeMode.equals("1"))
        {
          SmsBilling.shortCode = SmsBilling.getProperty(new StringBuffer().append("IAP-ShortCode-PP").append(SmsBilling.shortCodeKey).toString());
        }
        else
        {
          SmsBilling.shortCode = "";
        }
        if (!SmsBilling.shortCode.equals(""))
        {
          address = new StringBuffer().append("sms://").append(SmsBilling.shortCode).toString();          
        }
        else
        {
          // With no number, no short code and no profile selected there is nowhere to send. The
          // attempt fails with error -1 and returns before a connection is opened, so this path
          // clears the sending flag itself rather than reaching the cleanup at the end.
          if (SmsBilling.profileIndex == -1)
          {
            SmsBilling.warning("");
            SmsBilling.smsSent = false;
            SmsBilling.setResult(SmsBilling.resultKeys[0], "0");
            SmsBilling.setSending(false);
            SmsBilling.errorCode = -1;
            return;
          }
          address = new StringBuffer().append("sms://").append(SmsBilling.profiles[SmsBilling.profileIndex][11]).toString();
        }
      }
      
      SmsBilling.debug(new StringBuffer().append("").append(address).toString());
      
      SmsBilling.smsConnection = (a.b.a.b)com.a.a.a.d.open(address);
      SmsBilling.debug(new StringBuffer().append("").append(SmsBilling.smsConnection).toString());
      
      a.b.a.a_2 textConnection = (a.b.a.a_2)SmsBilling.smsConnection.newMessage("text");
      SmsBilling.debug(new StringBuffer().append("").append(textConnection).toString());
      
      textConnection.setPayloadText(SmsBilling.messageText);
      try
      {
        Thread.sleep(200L);
      }
      catch (Exception e)
      {
        SmsBilling.warning(new StringBuffer().append("").append(e.toString()).toString());
      }

        // The timer is armed before send, which can block. If sendDone is still false 30 s later,
        // the task sets timedOut and closes the connection, and send fails into the Throwable
        // handler with error -4.
        SmsBilling.timeoutTimer = new Timer();
        SmsBilling.timeoutTimer.schedule(new ConnectionTimeoutTask(), 30000L);
        SmsBilling.smsConnection.send(textConnection);
        // Set right after send returns, so a timer firing later leaves the connection alone.
        SmsBilling.sendDone = true;
        SmsBilling.debug("");
        SmsBilling.smsSent = true;
        SmsBilling.setResult(SmsBilling.resultKeys[0], "1");
        SmsBilling.setResult(SmsBilling.resultKeys[1], SmsBilling.purchaseId);
        SmsBilling.setResult(SmsBilling.resultKeys[2], String.valueOf(SmsBilling.purchaseAmount));
        SmsBilling.setResult(SmsBilling.resultKeys[5], SmsBilling.purchaseTag);

        // In short-code mode completePurchase is not called here.
        if (!SmsBilling.shortCodeMode.equals("1"))
          SmsBilling.completePurchase(SmsBilling.purchaseItem);
        try
        {
          Thread.sleep(100L);
        }
        catch (Exception e)
        {
          SmsBilling.warning(new StringBuffer().append("").append(e.toString()).toString());
        }
    }
    catch (SecurityException e)
    {
      // A SecurityException is caught before the general handler and recorded as error -9.
      SmsBilling.smsSent = false;
      SmsBilling.setResult(SmsBilling.resultKeys[0], "0");
      SmsBilling.errorCode = -9;
      SmsBilling.warning(new StringBuffer().append("").append(e.toString()).toString());
    }
    catch (Throwable t)
    {
      SmsBilling.smsSent = false;
      SmsBilling.setResult(SmsBilling.resultKeys[0], "0");
      // timedOut separates a send aborted by ConnectionTimeoutTask (-4) from any other failure
      // (-1).
      if (SmsBilling.timedOut) {
          SmsBilling.errorCode = -4;
      } else {
          SmsBilling.errorCode = -1;
      }
      SmsBilling.warning(new StringBuffer().append("").append(t.toString()).toString());
    }
    try
    {
      // Closes the connection after success and after failure alike; a close error is only logged.
      if (SmsBilling.smsConnection != null)
        SmsBilling.smsConnection.close();
      SmsBilling.debug("");
    }
    catch (Exception e)
    {
      SmsBilling.warning(new StringBuffer().append("").append(e.toString()).toString());
    }
    SmsBilling.setSending(false);
    SmsBilling.debug("");
  }
}
