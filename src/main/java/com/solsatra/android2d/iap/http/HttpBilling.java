/*
 * Configures an HTTP-based store with its store key, a 25-second timeout and a zero start time.
 */
package com.solsatra.android2d.iap.http;

import com.solsatra.android2d.iap.billing.BaseStore;

public final class HttpBilling extends BaseStore {

	private boolean retrying = false;
	long timeoutMillis;
	long startTime;

	public HttpBilling() {
		this.startTime = 0L;
		this.timeoutMillis = 25000L;
		PK = "http_2d";
	}

}
