package com.solsatra.android2d.iap.billing.iab;

/**
 * A purchase that the store's billing service reports.
 */
public class Purchase {
	public String sku;
	public String orderId;
	public String purchaseData;
	public String notifyId;
}
