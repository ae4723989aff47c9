package com.solsatra.android2d.iap.billing;

/**
 * The base of every billing provider: its key (storeName for the stores, PK for the 2D billings)
 * and the steps of a purchase, which a provider overrides where it has them; the base does nothing
 * at a step. In CRM mode a purchase is processed by registering it as a transaction.
 */
public abstract class BaseStore {
	protected String storeName;
	protected String PK;

	public void verifyPurchase() {
	}

	public void sendVerificationRequest() {
	}

	public void endTransaction() {
	}

	public void registerTransaction(final boolean restore) {
	}

	public void processPurchase(final boolean restore) {
		registerTransaction(restore);
	}
}
