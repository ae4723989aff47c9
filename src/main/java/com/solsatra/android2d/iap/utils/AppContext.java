package com.solsatra.android2d.iap.utils;

import android.content.Context;

/**
 * Hands on to the library's one context holder, IapUtils.
 */
public final class AppContext {
	public static Context getContext() {
		return IapUtils.getContext();
	}
}
