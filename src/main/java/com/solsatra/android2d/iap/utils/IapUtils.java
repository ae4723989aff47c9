package com.solsatra.android2d.iap.utils;

import android.content.Context;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Properties;

/**
 * The library's context holder, config reader and unlock codes.
 */
public final class IapUtils {
	private static Context context = null;
	private static Properties properties = null;

	public static void setContext(final Context context) {
		IapUtils.context = context;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * A setting: the app property of that name, read from the same file as the MIDlet's
	 * getAppProperty ("/midlet.properties" on the class path) and, as there, from the system
	 * properties when the file lacks it. Null when neither has it.
	 */
	public static String getConfigValue(final String key) {
		synchronized (IapUtils.class) {
			if (properties == null) {
				properties = new Properties();
				try (InputStream in = IapUtils.class.getResourceAsStream("/midlet.properties")) {
					properties.load(in);
				} catch (Exception e) {
				}
			}
		}
		String value = properties.getProperty(key);
		return (value != null) ? value : System.getProperty(key);
	}

	public static String getDynamicFeedUrl() {
		return getConfigValue("IAP-DynamicFeedURL");
	}

	public static String getGameKey() {
		return getConfigValue("GAME-GGI");
	}

	/**
	 * A new unlock code: five random decimal digits, the first not 0, as the game's code entry takes.
	 */
	public static String generateUnlockCode() {
		return String.valueOf(10000 + new SecureRandom().nextInt(90000));
	}

	public static boolean verifyCode(final String input, final String stored) {
		return input.equals(stored);
	}

	public static String encode(final String value) {
		return StringCodec.encode(value);
	}
}
