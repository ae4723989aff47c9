/*
 * Waits about a second on its own thread, then resends the verification through the callback's
 * billing object.
 */
package com.solsatra.android2d.iap.amazon;

final class DelayedRetry implements Runnable
{
    private VerificationCallback callback;
    
    DelayedRetry(VerificationCallback callback)
    {
        this.callback = callback;
    }
    @Override
    public void run()
    {
        try { Thread.sleep(1000); } catch (Exception e) {}
        callback.billing.sendVerificationRequest();
    }
    
}
