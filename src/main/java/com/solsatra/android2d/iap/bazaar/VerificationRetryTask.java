/*
 * Started on a new thread by ConsumeFinishedListener; it sends the verification request at once
 * through the listener's helper.
 */
package com.solsatra.android2d.iap.bazaar;

final class VerificationRetryTask
  implements Runnable
{
  private ConsumeFinishedListener consumeCallback;

  VerificationRetryTask(ConsumeFinishedListener consumeFinishedListener)
  {
    this.consumeCallback = consumeFinishedListener;
  }

  @Override
  public final void run()
  {
    this.consumeCallback.helper.sendVerificationRequest();
  }
}
