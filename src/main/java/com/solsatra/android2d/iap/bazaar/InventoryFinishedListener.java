/*
 * Keeps the BazaarBillingHelper it is given, as an InventoryListener, which declares no methods.
 */
package com.solsatra.android2d.iap.bazaar;

import com.solsatra.android2d.iap.billing.iab.InventoryListener;

final class InventoryFinishedListener implements InventoryListener {
	private BazaarBillingHelper helper;

	InventoryFinishedListener(BazaarBillingHelper billingHelper) {
		this.helper = billingHelper;
	}
}
