/*
 * Ties a PurchaseListener to its BazaarBillingHelper; the class body only stores that reference.
 */
package com.solsatra.android2d.iap.bazaar;

import com.solsatra.android2d.iap.billing.iab.PurchaseListener;

final class PurchaseFinishedListener implements PurchaseListener {
	private BazaarBillingHelper helper;

	PurchaseFinishedListener(BazaarBillingHelper billingHelper) {
		this.helper = billingHelper;
	}
}
