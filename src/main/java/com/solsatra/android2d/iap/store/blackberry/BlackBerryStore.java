/*
 * A BaseStore whose only configuration is the storeName set when it is constructed.
 */
package com.solsatra.android2d.iap.store.blackberry;

import com.solsatra.android2d.iap.billing.BaseStore;

public final class BlackBerryStore extends BaseStore {
    public BlackBerryStore() {
        this.storeName = "blackberry";
    }
}
