package com.solsatra.android2d.iap.billing.iab;

import android.content.Intent;

/**
 * Stand-in for the Bazaar store's in-app billing service (an outside host, not rebuilt here). It
 * binds to no service and reports no purchase: no activity result is a purchase of its own
 * (unpaid).
 */
public class BillingHelper {
	public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
		return false;
	}

	public void dispose() {
	}
}
