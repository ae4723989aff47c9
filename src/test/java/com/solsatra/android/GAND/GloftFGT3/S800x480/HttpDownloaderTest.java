/*
 * Tests HttpDownloader against an in-process HTTP server on a free loopback port. A served path
 * must yield its text without failure, and an unserved path must set failed and leave text null.
 * Fetches finish in the background, so the test polls before each check.
 */
package com.solsatra.android.GAND.GloftFGT3.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.Test;

public class HttpDownloaderTest
{
    @Test
    public void downloadsAServedFileAndFailsOnAMissingOne() throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.txt", exchange -> {
            byte[] body = "track 1\nlaps 3".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try
        {
            String host = "http://127.0.0.1:" + server.getAddress().getPort();
            HttpDownloader downloader = new HttpDownloader();
            downloader.fetch(host, "/file.txt");
            // Polls at most 1000 times at 10 ms, about ten seconds, so a stuck download fails the
            // asserts rather than hanging.
            for (int i = 0; downloader.isInProgress() && i < 1000; i++)
            {
                Thread.sleep(10);
            }
            assertFalse(downloader.failed);
            assertEquals("track 1\nlaps 3", downloader.text);

            downloader.fetch(host, "/missing.txt");
            // Waits on failed, since no context matches this path and the server answers 404.
            for (int i = 0; !downloader.failed && i < 1000; i++)
            {
                Thread.sleep(10);
            }
            assertTrue(downloader.failed);
            assertNull(downloader.text);
        }
        finally
        {
            // Zero delay stops the server at once, even when an assertion throws.
            server.stop(0);
        }
    }
}
