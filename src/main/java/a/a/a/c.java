/*
 * Opens an HTTP or HTTPS connection from a URL string and passes each call straight to that one
 * HttpURLConnection. Set the method and headers before getResponseCode, getResponseMessage,
 * getDate or openInputStream, since any of these sends the request; close disconnects.
 */
package a.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HttpConnection (javax.microedition.io.HttpConnection) on an HttpURLConnection; made by
 * Connector.open (com.a.a.a.d.open).
 */
public class c
{
    private final HttpURLConnection connection;

    public c(String url) throws IOException
    {
        // The cast holds for http and https URLs; a scheme that opens another connection type
        // throws ClassCastException here.
        connection = (HttpURLConnection) new URL(url).openConnection();
    }

    public void setRequestMethod(String method) throws IOException
    {
        connection.setRequestMethod(method);
    }

    public void setRequestProperty(String key, String value)
    {
        connection.setRequestProperty(key, value);
    }

    public int getResponseCode() throws IOException
    {
        return connection.getResponseCode();
    }

    public String getResponseMessage() throws IOException
    {
        return connection.getResponseMessage();
    }

    public long getDate()
    {
        return connection.getDate();
    }

    public InputStream openInputStream() throws IOException
    {
        return connection.getInputStream();
    }

    public void close()
    {
        connection.disconnect();
    }
}
