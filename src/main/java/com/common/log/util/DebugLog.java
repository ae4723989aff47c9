package com.common.log.util;

/**
 * Hands on to the library's one logger, com.common.debug.log.DebugLog.
 */
public final class DebugLog {
	public static void info(final String tag, final String message) {
		com.common.debug.log.DebugLog.info(tag, message);
	}

	public static void error(final String tag, final String message) {
		com.common.debug.log.DebugLog.error(tag, message);
	}
}
