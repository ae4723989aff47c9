package com.solsatra.android2d.iap.utils;

import android.content.Context;

/**
 * Hands on to the library's one context holder and config reader (IapUtils) and its one security
 * code decoder (ValueParser).
 */
public final class AppUtils {
	public static Context getContext() {
		return IapUtils.getContext();
	}

	public static String getConfigValue(final String key) {
		return IapUtils.getConfigValue(key);
	}

	public static int decode(final String code) {
		return ValueParser.parse(code);
	}
}
