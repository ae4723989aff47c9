package com.solsatra.android2d.iap.billing.market;

import android.content.Intent;

import com.solsatra.android2d.iap.billing.BaseStore;

/**
 * Stand-in for Google Market's in-app billing service (an outside host, not rebuilt here). It binds
 * to no service and reports no purchase: no activity result is a purchase of its own (unpaid).
 */
public final class MarketBillingHelper extends BaseStore {
	public MarketBillingHelper() {
		storeName = "market";
	}

	public static boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
		return false;
	}

	public static void onDestroy() {
	}
}
