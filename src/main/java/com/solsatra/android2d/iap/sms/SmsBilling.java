/*
 * Sets the store key and replaces the shared static sender with one bound to this new instance.
 */
package com.solsatra.android2d.iap.sms;

import com.solsatra.android2d.iap.billing.BaseStore;

public final class SmsBilling extends BaseStore {

	private static int requestCount = 0;

	public static SmsSender sender = null;

	public SmsBilling() {
		PK = "sms_2d";
		sender = new SmsSender(this);
	}
}
