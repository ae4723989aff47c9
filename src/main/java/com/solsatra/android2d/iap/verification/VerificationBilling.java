/*
 * Verifies a pending purchase against the configured WAP server. It posts the stored purchase id,
 * built into a request with two stored device values, and blocks until the request reports done.
 * Progress and outcome are reported through IapManager result codes. The stored purchase id is
 * cleared on success and on result code -1000.
 */
package com.solsatra.android2d.iap.verification;

import com.common.log.util.DebugLog;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billing.BaseStore;
import com.solsatra.android2d.iap.storage.EncryptedPrefs;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.PurchaseRequest;

public final class VerificationBilling extends BaseStore {

	public static VerificationBilling instance = null;

	public VerificationBilling() {
		PK = "wap_pp";
	}

	@Override
	public final void verifyPurchase() {
		DebugLog.info("IAP-PayPalBilling", "######################### VerificationBilling ##################");
		String dUAID = EncryptedPrefs.getStoredValue(24);
		String bTType = EncryptedPrefs.getStoredValue(25);
		String postData = "purchase_id=" + EncryptedPrefs.getPurchaseId();
		IapManager.setResult(1);
		PurchaseRequest request = new PurchaseRequest(new DeviceInfo(dUAID, bTType), true);
		String url = IapUtils.getConfigValue("IAP-WAPServer") + "freemium/wapbilling/validate.php";
		DebugLog.info("IAP-PayPalBilling", "Verification in process: " + url + "?" + postData);
		request.send(url, postData);
		// Poll until the request has finished
		while (!request.isDone()) {
			try {
				// Sleeping 50 ms between checks keeps the loop from spinning. An interrupt is
				// ignored and polling continues.
				Thread.sleep(50L);
			} catch (Exception e) {
			}
		}
		if (request.getResultCode() != 0) {
			IapManager.setResult(3);
			// Any other failure code sets the pending request to -1 and leaves the stored purchase
			// id in place.
			if (request.getResultCode() != -1000) {
				IapManager.setPendingRequest(-1);
				return;
			}
			IapManager.setPendingRequest(request.getResultCode());
			EncryptedPrefs.setPurchaseId("");
			EncryptedPrefs.setPendingMessage("");
			DebugLog.info("IAP-PayPalBilling", "Verification failed!!!!!!!!!!!!!!!!!!!");
			return;
		}
		IapManager.setResult(7);
		DebugLog.info("IAP-PayPalBilling", "Verification successed!!!!!!!!!!!!!!!!!!!");
		DebugLog.info("IAP-PayPalBilling", "Purchase successed!!!!!!!!!!!!!!!!!!!!!!!");
		EncryptedPrefs.setPurchaseId("");
		// The current IapManager state is saved, as a string, in the pending-message entry.
		EncryptedPrefs.setPendingMessage("" + IapManager.getState());
		DebugLog.info("IAP-PayPalBilling", "Saved Pending Transaction Result: " + IapManager.getState());
	}

}
