package com.solsatra.android2d.iap.billing.iab;

/**
 * The outcome of a billing service call: response 0 is success.
 */
public class BillingResult {
	public final int response;
	public final String message;

	public BillingResult(final int response, final String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (response: " + response + ")";
	}
}
