package com.common.debug.log;

import android.util.Log;

/**
 * The purchase library's one logger, on android.util.Log. IapLog, Logger,
 * com.common.log.util.DebugLog and CoreUtils hand their calls on to it.
 */
public final class DebugLog {
	public static void debug(final String tag, final Object message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void info(final String tag, final Object message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void error(final String tag, final Object message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void error(final Throwable e) {
		Log.e("IAP", String.valueOf(e), e);
	}
}
