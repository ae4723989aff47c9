package a.b.a;

import android.telephony.SmsManager;
import java.io.IOException;

/**
 * The MessageConnection (javax.wireless.messaging.MessageConnection) for "sms://number", made by
 * Connector.open (com.a.a.a.d.open); it sends through Android's SmsManager.
 */
public class b
{
    private final String address;
    private boolean closed;

    public b(String url)
    {
        address = url.substring("sms://".length());
    }

    /** A TextMessage to this connection's number. */
    public Object newMessage(String type)
    {
        return new a_2(address);
    }

    /** Fails once the connection is closed. */
    public void send(a_2 message) throws IOException
    {
        if (closed)
        {
            throw new IOException("connection closed");
        }
        SmsManager.getDefault().sendTextMessage(message.address, null, message.payload, null, null);
    }

    public void close()
    {
        closed = true;
    }
}
