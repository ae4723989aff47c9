/*
 * Holds a GoogleBillingStore reference for this PurchaseListener implementation.
 */
package com.solsatra.android2d.iap.store.google;

import com.solsatra.android2d.iap.billing.iab.PurchaseListener;

final class StoreBinding implements PurchaseListener {
    private GoogleBillingStore store;

    StoreBinding(GoogleBillingStore googleBillingStore) {
        this.store = googleBillingStore;
    }
}
