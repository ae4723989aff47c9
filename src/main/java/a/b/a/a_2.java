package a.b.a;

/**
 * The TextMessage (javax.wireless.messaging.TextMessage) that a MessageConnection makes.
 */
public class a_2
{
    final String address;
    String payload;

    a_2(String address)
    {
        this.address = address;
    }

    public void setPayloadText(String text)
    {
        payload = text;
    }
}
