package com.solsatra.android2d.iap.utils;

/**
 * Hands on to the library's one config reader (IapUtils) and its one security code decoder
 * (ValueParser).
 */
public final class Utils {
	public static String getProperty(final String key) {
		return IapUtils.getConfigValue(key);
	}

	public static int decode(final String code) {
		return ValueParser.parse(code);
	}
}
