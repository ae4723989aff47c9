package com.debug.android.log;

import com.common.debug.log.DebugLog;

/**
 * Hands on to the library's one logger, DebugLog.
 */
public final class IapLog {
	public static void v(final String tag, final Object message) {
		DebugLog.debug(tag, message);
	}

	public static void d(final String tag, final String message) {
		DebugLog.debug(tag, message);
	}
}
