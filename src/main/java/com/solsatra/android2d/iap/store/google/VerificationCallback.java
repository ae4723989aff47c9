/*
 * Handles the reply to a verification request. When the bundle's "a5" value is 1, the "a4" payload
 * is split into status, error code, state value and transaction id. An empty or FAILURE status
 * clears the stored order id, short code and pending message and records a failed result. SUCCESS
 * with a state accepted by IapManager.verifyRequest saves the pending state and transaction id.
 * Any other "a5" value leads to a delayed resend when the network is available, and to a failure
 * result otherwise.
 */
package com.solsatra.android2d.iap.store.google;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.debug.log.DebugLog;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.storage.EncryptedPrefs;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.PurchaseRequest;
import com.solsatra.android2d.iap.utils.ResponseCallback;
import com.solsatra.android2d.iap.utils.ValueParser;

final class VerificationCallback extends ResponseCallback {
    /**
     * Package-visible because RetryDelayTask reads it to call sendVerificationRequest again.
     */
    final GoogleBillingStore store;

    VerificationCallback(GoogleBillingStore googleBillingStore) {
        this.store = googleBillingStore;
    }

    @Override
    public final void onResult(Bundle response) {
        DebugLog.debug("IAP-GoogleBilling", "[Send Verification Request] Callback");
        if (response.getInt("a5") == 1) {
            String payload = response.getString("a4");
            String status = PurchaseRequest.getField(payload, 0);
            String errorCode = PurchaseRequest.getField(payload, 1);
            String stateValue = PurchaseRequest.getField(payload, 2);
            String transactionId = PurchaseRequest.getField(payload, 3);
            // isEmpty is tested first, so a null status never reaches equals.
            if (TextUtils.isEmpty(status) || status.equals("FAILURE")) {
                EncryptedPrefs.setOrderId("");
                EncryptedPrefs.setShortCode("");
                EncryptedPrefs.setPendingMessage("");
                DebugLog.info("IAP-GoogleBilling", (Object) ("Verification failed!!!!!!!!!!!!!!!!!!!, code: " + errorCode));
                IapManager.setResult(3);
                IapManager.setPendingRequest(-5);
            } else {
                try {
                    // A status other than SUCCESS or FAILURE falls through here with nothing
                    // saved. Any exception, such as from parsing stateValue, is only logged.
                    if (IapManager.verifyRequest(ValueParser.parse(stateValue)) && !TextUtils.isEmpty(status) && status.equals("SUCCESS")) {
                        DebugLog.info("IAP-GoogleBilling", (Object) "Verification successed!!!!!!!!!!!!!!!!!!!");
                        EncryptedPrefs.setPendingMessage(new StringBuilder().append(IapManager.getState()).toString());
                        EncryptedPrefs.saveEncryptedAt(transactionId, 39);
                        DebugLog.info("IAP-GoogleBilling", (Object) ("Saved Pending Transaction Result: " + IapManager.getState()));
                        DebugLog.info("IAP-GoogleBilling", (Object) ("Saved Transaction ID: " + IapManager.getStoredCode()));
                        // The bundle is cleared only after the state and transaction id are
                        // stored.
                        response.clear();
                    }
                } catch (Exception e) {
                    DebugLog.error(e);
                }
            }
        } else {
            DebugLog.info("IAP-GoogleBilling", (Object) "An error with the server conection occurred");
            DebugLog.info("IAP-GoogleBilling", (Object) ("Waiting for ContentPurchase failed with error code: " + response.getInt("a6")));
            // Retry the request after a short delay when possible, otherwise report the failure
            if (DeviceInfo.isNetworkAvailable()) {
                // The retry runs on a new thread because RetryDelayTask sleeps before resending,
                // which keeps this callback from blocking.
                new Thread(new RetryDelayTask(this)).start();
            } else {
                IapManager.setResult(3);
                IapManager.setPendingRequest(-1);
            }
        }
    }
}
