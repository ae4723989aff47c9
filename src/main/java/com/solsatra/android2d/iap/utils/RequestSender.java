package com.solsatra.android2d.iap.utils;

import android.os.Bundle;

import com.common.debug.log.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Sends the library's HTTP requests to the URL it is given.
 */
public final class RequestSender {
	private static final RequestSender instance = new RequestSender();

	public static RequestSender getInstance() {
		return instance;
	}

	/**
	 * Posts body to url on its own thread, with the headers of headersJson (a JSON object, or null),
	 * and hands the reply to callback.onResult (the Bundle keys are in ResponseCallback).
	 */
	public void sendRequest(final String url, final String body, final String headersJson, final ResponseCallback callback) {
		new Thread() {
			@Override
			public void run() {
				Bundle result = new Bundle();
				try {
					HttpURLConnection connection = open(url, body, (headersJson != null) ? new JSONObject(headersJson) : null);
					int status = connection.getResponseCode();
					result.putInt("a6", status);
					result.putInt("a5", (status / 100 == 2) ? 1 : 2);
					if (status / 100 == 2) {
						result.putString("a4", read(connection));
					} else {
						connection.disconnect();
					}
				} catch (Exception e) {
					DebugLog.error(e);
					result.putInt("a5", 0);
					result.putInt("a6", -1);
				}
				callback.onResult(result);
			}
		}.start();
	}

	/**
	 * Opens a request to url with the given headers; a body, when there is one, is posted.
	 */
	static HttpURLConnection open(final String url, final String body, final JSONObject headers) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(25000);
		connection.setReadTimeout(25000);
		if (headers != null) {
			for (Iterator<String> keys = headers.keys(); keys.hasNext();) {
				String key = keys.next();
				connection.setRequestProperty(key, headers.getString(key));
			}
		}
		if (body != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		return connection;
	}

	static String read(final HttpURLConnection connection) throws Exception {
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Form URL encoding; null encodes as the empty string.
	 */
	public static String encode(final String value) {
		try {
			return (value == null) ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String encodeValue(final String value) {
		return encode(value);
	}
}
