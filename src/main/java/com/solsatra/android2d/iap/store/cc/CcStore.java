/*
 * Another BaseStore variant, differing only in the storeName its constructor assigns.
 */
package com.solsatra.android2d.iap.store.cc;

import com.solsatra.android2d.iap.billing.BaseStore;

public final class CcStore extends BaseStore {
    public CcStore() {
        this.storeName = "cc_2d";
    }
}
