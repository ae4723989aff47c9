package com.solsatra.android2d.iap.utils;

import android.os.Bundle;

/**
 * Receives a server's reply to RequestSender.sendRequest: "a5" is 1 for a 2xx reply, whose body is
 * "a4", 2 for a reply with another status, and 0 when no reply came; "a6" is the HTTP status, or -1.
 * A callback overrides onResult, or onVerificationResult, to which onResult hands the reply on.
 */
public abstract class ResponseCallback {
	public void onResult(final Bundle result) {
		onVerificationResult(result);
	}

	public void onVerificationResult(final Bundle result) {
	}
}
