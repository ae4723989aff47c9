/*
 * A Runnable that continues a purchase on its listener's store. It sends a verification request
 * unless IapManager.crmMode is set; in that case it calls processPurchase(false) directly.
 */
package com.solsatra.android2d.iap.store.google;

import com.solsatra.android2d.iap.IapManager;

final class PurchaseCheckTask implements Runnable {
    private StoreListener owner;

    PurchaseCheckTask(StoreListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        if (!IapManager.crmMode) {
            this.owner.store.sendVerificationRequest();
        } else {
            this.owner.store.processPurchase(false);
        }
    }
}
