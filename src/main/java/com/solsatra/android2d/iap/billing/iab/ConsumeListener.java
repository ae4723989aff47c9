/*
 * Callback receiving a consumed Purchase together with the BillingResult of that consume.
 */
package com.solsatra.android2d.iap.billing.iab;

public interface ConsumeListener {
	void onConsumeFinished(Purchase purchase, BillingResult result);
}
