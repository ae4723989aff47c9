package com.solsatra.android2d.iap.utils;

import android.text.TextUtils;

import com.common.debug.log.DebugLog;

import java.net.HttpURLConnection;
import java.util.UUID;

import org.json.JSONObject;

/**
 * One request to a purchase server, sent on its own thread while the caller polls isDone. The
 * error code is 0 for a 2xx reply, else the HTTP status, or -1 when no reply came. A request that
 * checks the result reads the reply's first field: its result code is 0 for SUCCESS and -1000 when
 * the server refused; otherwise the result code is the error code. Each request sends a fresh nonce
 * ("x-up-gl-nonce"), which the server signs with the reply ("x-up-gl-signature").
 */
public final class PurchaseRequest {
	private final DeviceInfo device;
	private final boolean checkResult;
	private final String nonce = UUID.randomUUID().toString();
	private String settings = null;
	private volatile boolean done = false;
	private int errorCode = -1;
	private String response = "";
	private String signature = null;

	public PurchaseRequest(final DeviceInfo device, final boolean checkResult) {
		this.device = device;
		this.checkResult = checkResult;
	}

	/**
	 * Extra request headers, a JSON object such as CoreUtils.getRequestSettings gives.
	 */
	public void applySettings(final String headersJson) {
		settings = headersJson;
	}

	public void send(final String url, final String post) {
		send(url, post, 0);
	}

	/**
	 * Mode 1 posts the data as the body; any other mode sends it as the query of a GET.
	 */
	public void send(final String url, final String post, final int mode) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject headers = (settings != null) ? new JSONObject(settings) : new JSONObject();
					headers.put("x-up-gl-nonce", nonce);
					if (!TextUtils.isEmpty(device.userAgent)) {
						headers.put("user-agent", device.userAgent);
					}
					HttpURLConnection connection = (mode == 1) ? RequestSender.open(url, post, headers) : RequestSender.open(url + "?" + post, null, headers);
					int status = connection.getResponseCode();
					if (status / 100 == 2) {
						response = RequestSender.read(connection);
						signature = connection.getHeaderField("x-up-gl-signature");
						status = 0;
					} else {
						connection.disconnect();
					}
					errorCode = status;
				} catch (Exception e) {
					DebugLog.error(e);
					errorCode = -1;
				}
				done = true;
			}
		}.start();
	}

	public boolean isDone() {
		return done;
	}

	/**
	 * The tag names the step that waits, for the log once the request is done.
	 */
	public boolean isDone(final String tag) {
		if (done) {
			DebugLog.debug(tag, "request done, error code: " + errorCode);
		}
		return done;
	}

	public int getResultCode() {
		if (errorCode != 0 || !checkResult) {
			return errorCode;
		}
		return getField(response, 0).equals("SUCCESS") ? 0 : -1000;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getResponse() {
		return response;
	}

	public String getSignature() {
		return signature;
	}

	public String getNonce() {
		return nonce;
	}

	/**
	 * The field at index of a pipe-delimited reply, or "" when there is none.
	 */
	public static String getField(final String payload, final int index) {
		String[] fields = (payload == null) ? new String[0] : payload.split("\\|", -1);
		return (index < fields.length) ? fields[index] : "";
	}
}
