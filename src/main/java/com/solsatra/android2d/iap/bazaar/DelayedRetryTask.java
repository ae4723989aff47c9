/*
 * Waits one second and then resends the verification request through the callback's helper.
 */
package com.solsatra.android2d.iap.bazaar;

final class DelayedRetryTask
  implements Runnable
{
  private VerificationCallback verifyCallback;

  DelayedRetryTask(VerificationCallback callback)
  {
    this.verifyCallback = callback;
  }

  @Override
  public final void run()
  {
    try
    {
      Thread.sleep(1000L);
    }
    catch (Exception e)
    {
    }
    this.verifyCallback.helper.sendVerificationRequest();
  }
}
