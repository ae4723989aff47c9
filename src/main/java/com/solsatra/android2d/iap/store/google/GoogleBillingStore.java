package com.solsatra.android2d.iap.store.google;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billing.BaseStore;
import com.solsatra.android2d.iap.storage.EncryptedPrefs;
import com.solsatra.android2d.iap.utils.RequestSender;

/**
 * Store backend for the "google" shop. Google Play's billing service reports a finished purchase to
 * listener; it is then verified with the server of slot 22 (VerificationCallback), or in CRM mode
 * processed directly (PurchaseCheckTask).
 */
public final class GoogleBillingStore extends BaseStore {
	final StoreListener listener = new StoreListener(this);

	public GoogleBillingStore() {
		storeName = "google";
	}

	/**
	 * The body has the fields of the stored purchase in fixed order: content id, price, money,
	 * unlock code, order id and channel id.
	 */
	@Override
	public final void sendVerificationRequest() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("b=").append("contentpurchase");
		buffer.append("|").append(EncryptedPrefs.getStoredValue(23));
		buffer.append("|").append(RequestSender.encodeValue(EncryptedPrefs.getAccountName()));
		buffer.append("|").append(RequestSender.encodeValue(EncryptedPrefs.getStoredValue(21)));
		buffer.append("|").append(IapManager.loadUnlockCode());
		buffer.append("|").append(RequestSender.encodeValue(EncryptedPrefs.getOrderIdValue()));
		buffer.append("|").append(RequestSender.encodeValue(EncryptedPrefs.getChannelId()));
		buffer.append("&").append("confirmdelivery=yes");
		IapManager.setResult(1);
		RequestSender.getInstance().sendRequest(EncryptedPrefs.getStoredValue(22), buffer.toString(), null, new VerificationCallback(this));
	}
}
