/*
 * A Runnable that retries verification by waiting about one second, then asking the callback's
 * store to send the request again.
 */
package com.solsatra.android2d.iap.store.google;

final class RetryDelayTask implements Runnable {
    private VerificationCallback callback;

    RetryDelayTask(VerificationCallback verificationCallback) {
        this.callback = verificationCallback;
    }

    @Override
    public final void run() {
        try {
            // An interrupted sleep is ignored, so the resend still happens, only sooner.
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        this.callback.store.sendVerificationRequest();
    }
}
