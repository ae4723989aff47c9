/*
 * Downloads one URL per fetch with an HTTP GET on a background thread and exposes the body as text
 * and bytes. fetch waits for any running download, tears down the old connection through cancel,
 * clears the results and starts a worker thread that runs run. run opens the connection, requires
 * status 200, reads the body in chunks and always ends in cancel, which closes the streams and
 * clears inProgress. Callers poll isInProgress and then read failed and text.
 */
package com.solsatra.android.GAND.GloftFGT3.S800x480;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class HttpDownloader
  implements Runnable
{
  private Thread worker;
  /**
   * Set when the URL is null, the status is not 200 or an exception occurs during the download.
   */
  public boolean failed;
  private int responseCode;
  private String responseMessage;
  public String text;
  private byte[] data;
  private boolean pending;
  private boolean active = true;
  private boolean cancelled;
  private String url;
  private a.a.a.c connection;
  private InputStream input;
  private OutputStream output;
  /**
   * True from fetch until run ends; cancel clears it, which also releases a fetch waiting for the
   * previous download.
   */
  private boolean inProgress;

  public HttpDownloader()
  {
    this(true);
  }

  private HttpDownloader(boolean active)
  {
  }

  /**
   * Does nothing while cancelled is set, until fetch clears it. Otherwise it closes input,
   * connection and output, ignoring close errors, and drops the references. Setting cancelled
   * first also makes a running worker stop at its next check of the flag.
   */
  public final synchronized void cancel()
  {
    if (this.cancelled) {
      return;
    }
    this.cancelled = true;
    if (this.connection != null)
    {
      if (this.input != null)
        try
        {
          synchronized(this.connection) {
            this.input.close();  
          }
        }
        catch (Exception e)
        {
        }
      if (this.connection != null)
        try
        {
          synchronized(this.connection){
          this.connection.close();}
        }
        catch (Exception e)
        {
        }
      if (this.output != null)
        try
        {
          synchronized(this.output){
            this.output.close();}
        }
        catch (Exception e)
        {
        }
      this.output = null;
    }
    this.input = null;
    this.connection = null;
    this.inProgress = false;
    this.worker = null;
  }

  public final void fetch(String fileServer, String path)
  {
    this.pending = false;
    // Polls every 50 ms so that a new download does not start while the previous worker is still
    // running.
    while (this.inProgress)
      try
      {
        synchronized(this){
          wait(50L);}
      }
      catch (Exception e)
      {
      }
    // After a finished run cancelled is already true, so this call only does work when an earlier
    // teardown has not happened; cancelled is cleared afterwards so the new worker is not stopped
    // at once.
    cancel();
    this.text = null;
    this.data = null;
    // Set before the thread starts so that isInProgress reports true immediately.
    this.inProgress = true;
    this.cancelled = false;
    this.url = new StringBuffer().append(fileServer).append(path).toString();
    if (this.worker != null);
    this.failed = false;
    this.worker = new Thread(this);
    this.worker.start();
  }

  public final boolean isInProgress()
  {
    return this.inProgress;
  }

  public final void run()
  {
    // A null URL fails at once without opening a connection.
    if (this.url == null)
    {
      cancel();
      this.failed = true;
      this.inProgress = false;
      return;
    }
    try
    {
      this.failed = false;
      if (this.cancelled)
      {
        this.inProgress = false;
        return;
      }
      this.connection = (a.a.a.c)com.a.a.a.d.open(url);
      this.connection.setRequestMethod("GET");
      this.connection.setRequestProperty("Connection", "close");
      this.responseCode = this.connection.getResponseCode();
      this.responseMessage = this.connection.getResponseMessage();
      this.connection.getDate();
      // Any status other than 200, redirects included, is treated as a failure.
      if (this.responseCode != 200)
      {
        cancel();
        this.failed = true;
        this.inProgress = false;
        return;
      }
      if (this.cancelled)
      {
        this.inProgress = false;
        return;
      }
      synchronized(this.connection) {
          this.input = this.connection.openInputStream();
      }
      Thread.yield();
      
      // The body is read in 16-byte chunks into one reused buffer and appended to the stream.
      int i = 16;
      int k = 0;
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      byte[] buffer = new byte[i];
      
      while (k != -1)
      {
    	if (this.cancelled)
        {
          this.inProgress = false;
          return;
        }

        // Zeroing the buffer first keeps bytes from an earlier chunk out of a short read, because
        // the scan below inspects all 16 slots.
        int m = 0;
        while (m < i)
        {
          buffer[m] = 0;
          m++;
        }
          k = this.input.read(buffer, 0, i);
        if (k != -1)
        {
          // trailing zero bytes of each chunk are dropped
          m = i - 1;
          while ((m >= 0) && (buffer[m] == 0))
          {
            m--;
          }
          // Example: a read of 5 non-zero bytes leaves slots 5 to 15 zero, so m stops at 4 and k
          // becomes 5; a chunk of only zeros gives k = 0.
          k = m + 1;
          stream.write(buffer, 0, k);
        }

      }
      
      // text uses the platform default charset; data holds the same bytes.
      this.text = stream.toString();

      this.data = stream.toByteArray();

      return;
    }
    catch (Exception e)
    {
      this.failed = true;
      this.inProgress = false;

    }
    finally
    {
      // Runs after success, failure and cancellation alike, closing everything and clearing
      // inProgress so that a caller polling isInProgress sees the download end.
      cancel();
    }
  }
}
