package com.solsatra.android2d.iap.store.google;

/**
 * What Google Play's billing service tells of GoogleBillingStore's purchases.
 */
final class StoreListener {
	final GoogleBillingStore store;

	StoreListener(GoogleBillingStore googleBillingStore) {
		this.store = googleBillingStore;
	}

	/**
	 * A purchase has finished: it is checked on its own thread.
	 */
	void onPurchaseFinished() {
		new Thread(new PurchaseCheckTask(this)).start();
	}
}
