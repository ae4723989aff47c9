package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;

/**
 * The device's ids, user agent, phone number and network state. An instance carries the HTTP
 * details of one purchase request: the user agent to send, when one is given (the billing type is
 * not sent).
 */
public final class DeviceInfo {
	private static HashMap<String, String> ids = null;
	final String userAgent;

	public DeviceInfo(final String userAgent, final String billingType) {
		this.userAgent = userAgent;
	}

	/**
	 * Looks up the device ids once: "IMEI", the phone's device id, and "HDIDFV", the Android id.
	 * One the device withholds is empty.
	 */
	public static void init() {
		HashMap<String, String> found = new HashMap<>();
		Context context = IapUtils.getContext();
		try {
			found.put("IMEI", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		} catch (Exception e) {
		}
		try {
			found.put("HDIDFV", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
		}
		ids = found;
	}

	public static String getInfo(final String name) {
		if (ids == null) {
			init();
		}
		String id = ids.get(name);
		return (id == null) ? "" : id;
	}

	public static String getIdentifier(final String name) {
		return getInfo(name);
	}

	public static String getDeviceValue(final String name) {
		return getInfo(name);
	}

	public static String getDeviceId() {
		return getInfo("IMEI");
	}

	public static String getUserAgent() {
		return System.getProperty("http.agent");
	}

	public static String getSubscriberNumber() {
		try {
			String number = ((TelephonyManager) IapUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return (number == null) ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isNetworkAvailable() {
		try {
			NetworkInfo network = ((ConnectivityManager) IapUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			return network != null && network.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
}
