/*
 * Tests the game's SMS purchases end to end. Before each test, a launcher entry with a do-nothing
 * MIDlet is registered and the Wrapper is launched through it, so the game's purchase data loads
 * with the SMS number taken from a system property. A purchase resets the billing state, sets its
 * tier and item name, then sends. The send finishes off the test thread, so awaitSend polls the
 * sending flag. One test checks the message text and that a wrong code keeps state 2 while the
 * stored code moves it to 7. The other forces a time-out before sending and expects state 3 with
 * error -4.
 */
package com.solsatra.android.GAND.GloftFGT3.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.SmsManager;
import com.solsatra.android.wrapper.Wrapper;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.storage.EncryptedPrefs;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** The game's purchases as GameEngine makes them, the SMS going out through Android's SmsManager. */
@RunWith(RobolectricTestRunner.class)
public class SmsBillingTest
{
    /** The MIDlet of the test's launcher entry: the Wrapper runs it; it does nothing. */
    public static class Midlet extends a.a.d.a_2
    {
        public void startApp()
        {
        }

        public void pauseApp()
        {
        }
    }

    @Before
    public void start()
    {
        // Set before the activity is built so the purchase setup sees this number; stop clears it
        // so it does not carry over to later tests in the same process.
        System.setProperty("IAP-SmsNumber", "+15550100");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ActivityInfo entry = new ActivityInfo();
        entry.packageName = pkg;
        // The entry is an alias whose target is the Wrapper; the Wrapper picks the MIDlet to run
        // from the entry's MIDlet meta-data.
        entry.name = "com.solsatra.android.wrapper.Test";
        entry.targetActivity = Wrapper.class.getName();
        entry.metaData = new Bundle();
        entry.metaData.putString("MIDlet", Midlet.class.getName());
        // This must come before buildActivity, because the intent names the entry by its class
        // name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(entry);
        Robolectric.buildActivity(Wrapper.class, new Intent().setClassName(pkg, entry.name)).setup();
        // loadPurchaseData, purchases on
        assertTrue(SmsBilling.isAvailable());
    }

    @After
    public void stop()
    {
        System.clearProperty("IAP-SmsNumber");
    }

    /** resetStore and showMessage of GameEngine. */
    private static void purchase(int tier, String name)
    {
        SmsBilling.reset();
        SmsBilling.setLanguage("en");
        SmsBilling.setParam(SmsBilling.paramKeys[2], String.valueOf(tier));
        SmsBilling.setParam(SmsBilling.paramKeys[5], name);
        SmsBilling.sendEvent(tier, name);
    }

    private static void awaitSend() throws InterruptedException
    {
        // Waits at most 1000 polls of 10 ms, about ten seconds; the assert below fails if the send
        // is still running by then.
        for (int i = 0; SmsBilling.sending && i < 1000; i++)
        {
            Thread.sleep(10);
        }
        assertFalse(SmsBilling.sending);
    }

    @Test
    public void sentSmsAsksForTheCodeAndOnlyItsCodePays() throws Exception
    {
        purchase(2, "Cash");
        awaitSend();
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        String code = IapManager.loadUnlockCode();
        assertEquals("+15550100", sent.getDestinationAddress());
        assertTrue(sent.getText(), sent.getText().matches("game=1 id=\\d+ pp=2 code=" + code + " lang=en item=Cash"));
        // runPurchaseState: 2 opens the code entry; checkBillingState: a code is awaited
        assertEquals(2, SmsBilling.getState());
        assertEquals(2, SmsBilling.getStatus());
        // A wrong five-digit code: the code plus one, wrapping 99999 to 10000; for example, 12345
        // tries 12346.
        assertFalse(SmsBilling.validateCode(Integer.parseInt(code) == 99999 ? 10000 : Integer.parseInt(code) + 1));
        assertEquals(2, SmsBilling.getState());
        assertTrue(SmsBilling.validateCode(Integer.parseInt(code)));
        assertEquals(7, SmsBilling.getState());
        // applyRewardPurchase
        assertEquals(2, SmsBilling.getTier());
        assertEquals("Cash", SmsBilling.GetName());
    }

    @Test
    public void timedOutSendFails() throws Exception
    {
        // Clearing this makes the null check below prove that this purchase sent nothing, whatever
        // an earlier test sent.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        purchase(3, "Coin");
        // The send waits 200 ms before it starts: the time-out comes first.
        while (SmsBilling.smsConnection == null)
        {
            Thread.sleep(1);
        }
        // Runs the time-out on the test thread once the connection object exists, ahead of the
        // delayed send.
        new ConnectionTimeoutTask().run();
        awaitSend();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(3, SmsBilling.getState());
        assertEquals(-4, SmsBilling.getErrorCode());
        assertFalse(EncryptedPrefs.isSmsSent());
    }
}
