package com.sdk.debug.log;

import com.common.debug.log.DebugLog;
import com.common.sdk.core.CoreUtils;

/**
 * Hands on to the library's one logger, DebugLog, and to CoreUtils for the sign-in credentials.
 */
public final class Logger {
	public static void debug(final String tag, final Object message) {
		DebugLog.debug(tag, message);
	}

	public static void info(final String tag, final String message) {
		DebugLog.info(tag, message);
	}

	public static void logException(final Exception e) {
		DebugLog.error(e);
	}

	public static String getCredentials() {
		return CoreUtils.getFederationCredentials();
	}
}
