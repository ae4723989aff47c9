package com.common.sdk.core;

import android.content.Context;

/**
 * Stand-in for the app-store SDK's observer (an outside host, not rebuilt here). The store client
 * is absent, so StoreManager never calls onSdkAvailable.
 */
public abstract class StoreObserver {
	protected StoreObserver(final Context context) {
	}

	public void onSdkAvailable(final boolean sandbox) {
	}
}
