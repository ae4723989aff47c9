/*
 * Checks that open picks a connection by the URL's scheme, and that a text message sent on an sms
 * connection reaches Android's SmsManager as Robolectric's shadow records it.
 */
package com.a.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest
{
    @Test
    public void openDispatchesOnTheScheme() throws Exception
    {
        assertTrue(d.open("sms://+15550100") instanceof a.b.a.b);
        assertTrue(d.open("http://localhost:1/") instanceof a.a.a.c);
        // A scheme with no connection of its own is expected to fail with IOException.
        assertThrows(IOException.class, () -> d.open("socket://localhost:1"));
    }

    @Test
    public void textMessageReachesSmsManagerUntilClosed() throws Exception
    {
        a.b.a.b connection = (a.b.a.b) d.open("sms://+15550100");
        a.b.a.a_2 message = (a.b.a.a_2) connection.newMessage("text");
        message.setPayloadText("hello");
        connection.send(message);
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+15550100", sent.getDestinationAddress());
        assertEquals("hello", sent.getText());
        connection.close();
        // Once the connection is closed, sending on it must throw.
        assertThrows(IOException.class, () -> connection.send(message));
    }
}
