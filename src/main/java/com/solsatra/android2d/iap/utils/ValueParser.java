package com.solsatra.android2d.iap.utils;

/**
 * Decodes the security code of a server's reply: the unlock code that the request sent, echoed
 * back as decimal digits. A code that is not a number throws NumberFormatException.
 */
public final class ValueParser {
	public static int parse(final String code) {
		return Integer.parseInt(code.trim());
	}
}
