/*
 * Copies a WebView's default user-agent into Wrapper.userAgent, or a fixed fallback string if that
 * throws.
 */
package com.solsatra.android.wrapper;

import android.webkit.WebView;

final class UserAgentLoader implements Runnable
{
  public final void run()
  {
    try
    {
      Wrapper.userAgent = new WebView(Wrapper.getContext()).getSettings().getUserAgentString();
    }
    catch (Exception localException)
    {
      Wrapper.userAgent = "GL_EMU_001";
    }
  }
}
