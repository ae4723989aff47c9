package com.common.sdk.core;

import com.common.debug.log.DebugLog;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.RequestSender;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's side of the online SDK: logging, the device id, URL encoding, the CRM request
 * settings and the check of a CRM reply's signature. The sign-in session (token, fcid, data center,
 * credentials) belongs to the sign-in SDK and is asked of FederationSdk.
 */
public final class CoreUtils {
	public static void logInfo(final String tag, final String message) {
		DebugLog.info(tag, message);
	}

	public static void logDebug(final String tag, final String message) {
		DebugLog.debug(tag, message);
	}

	public static void logException(final Exception e) {
		DebugLog.error(e);
	}

	public static String getFederationCredentials() {
		return FederationSdk.getCredentials();
	}

	public static void refreshSession() {
		FederationSdk.refreshSession();
	}

	public static void syncFederation() {
		FederationSdk.syncFederation();
	}

	public static String getToken() {
		return FederationSdk.getToken();
	}

	public static String getFcid() {
		return FederationSdk.getFcid();
	}

	public static String getFederationDc() {
		return FederationSdk.getDataCenter();
	}

	public static String getDeviceId() {
		return DeviceInfo.getDeviceId();
	}

	public static String urlEncode(final String value) {
		return RequestSender.encode(value);
	}

	/**
	 * The headers of a CRM request as a JSON object: the content types that IapManager sets for the
	 * mode it runs in.
	 */
	public static String getRequestSettings() {
		JSONObject headers = new JSONObject();
		try {
			headers.put("Accept", IapManager.contentType);
			headers.put("Content-Type", IapManager.formContentType);
		} catch (JSONException e) {
			logException(e);
		}
		return headers.toString();
	}

	/**
	 * A CRM reply is genuine when its signature is the lower-case hex HMAC-SHA256 of the request's
	 * nonce followed by the reply, keyed with the CRM key. A missing part fails the check.
	 */
	public static boolean verifyResponse(final String response, final String signature, final String nonce, final String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal((nonce + response).getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return signature != null && nonce != null && response != null && hex.toString().equals(signature);
		} catch (Exception e) {
			return false;
		}
	}
}
