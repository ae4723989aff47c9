/*
 * Keeps a JSON array of purchased items in encrypted slot 35, adding an entry when an item is
 * bought and removing it after consumption, where its amount and pending skus can be handed to the
 * game. It also sends a verification request built from stored values, whose reply is handled by
 * VerificationCallback. A single static BillingHelper is shared by all instances. Each constructor
 * call replaces it, handleActivityResult forwards to it, and onDestroy disposes it. The listener
 * fields give the billing callbacks a route back to this instance.
 */
package com.solsatra.android2d.iap.bazaar;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billing.BaseStore;
import com.solsatra.android2d.iap.billing.iab.BillingHelper;
import com.solsatra.android2d.iap.billing.iab.ConsumeListener;
import com.solsatra.android2d.iap.billing.iab.InventoryListener;
import com.solsatra.android2d.iap.billing.iab.PurchaseListener;
import com.solsatra.android2d.iap.storage.EncryptedPrefs;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.RequestSender;
import com.solsatra.android2d.iap.utils.Utils;
import com.sdk.debug.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BazaarBillingHelper extends BaseStore
{
	/**
	 * Static, so every instance and the static methods use whichever helper the latest constructor
	 * created; onDestroy sets it to null.
	 */
	static BillingHelper billingHelper;
	private static boolean initialized = false;
	String pendingOrderId = null;

	/**
	 * Each listener keeps a reference to this helper so its callback can reach the helper's
	 * methods.
	 */
	PurchaseListener purchaseListener = new PurchaseFinishedListener(this);
	InventoryListener inventoryListener = new InventoryFinishedListener(this);
	ConsumeListener consumeListener = new ConsumeFinishedListener(this);

	public BazaarBillingHelper() {
		storeName = "bazaar";
		billingHelper = new BillingHelper();
	}

	/**
	 * Forwards to the shared helper, so it depends on a constructor having run and onDestroy not
	 * having cleared the field.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return billingHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds one entry of the slot 35 array with keys uid, amount and offline-items.
	 */
	private static JSONObject createItemJson(String skuId, String price, String[] pendingSkus)
	{
		Logger.debug("IAP-BazaarBilling", (Object) "createGoogleItemJSON");
	    HashMap itemMap = new HashMap();
	    String noItems = "";
	    int i = 0;
	    String offlineItems;
	    if (pendingSkus != null)
	    {
	    	int n = pendingSkus.length;
	    	offlineItems = noItems;
	    	while (i < n)
	    	{
	    		// Each sku is followed by ';', so {"a","b"} gives "a;b;" and null or empty input
	    		// gives "". popPurchasedItem splits this on ';', and String.split drops the
	    		// trailing empty piece, which turns it back into ["a","b"].
	    		offlineItems += pendingSkus[i] + ";";
	    		i++;
	    	}
	    }
	    else
	    {
	    	offlineItems = noItems;
	    }
	    itemMap.put("uid", skuId);
	    itemMap.put("amount", price);
	    itemMap.put("offline-items", offlineItems);
	    return new JSONObject(itemMap);
	  }

	// Removes the stored item with the given uid from slot 35, optionally handing its contents to the game first.
	public static boolean popPurchasedItem(String pSkuId, boolean pSave)
	{
		Logger.debug("IAP-BazaarBilling", (Object) "PushOutGoogleItemInfoPurchased");
		String storedJson = EncryptedPrefs.getStoredValue(35);
		Logger.debug("IAP-BazaarBilling", (Object) ("PushOutGoogleItemInfoPurchased - JSON load:" + storedJson));
		// A null or empty slot means nothing is stored, so the method returns false.
		if ((storedJson != null) && (!storedJson.equals("")))
		{
			try
			{
				JSONArray itemsArray = new JSONArray(storedJson);
				for(int j = 0; j < itemsArray.length(); j++)
				{
					JSONObject itemJson = itemsArray.getJSONObject(j);
					// Only the first entry whose uid matches is handled, because the method
					// returns right after it.
					if (itemJson.getString("uid").equals(pSkuId))
					{
						Logger.debug("IAP-BazaarBilling", (Object) "PushOutGoogleItemInfoPurchased - Find out item purchased");
						if (pSave)
						{
							Logger.debug("IAP-BazaarBilling", (Object) "PushOutGoogleItemInfoPurchased - Save item to game");
							EncryptedPrefs.setLastSmsTime(itemJson.getString("amount"));
							String offlineItems = itemJson.getString("offline-items");
							// An empty offline-items string splits into one empty string, not an
							// empty array.
							EncryptedPrefs.setPendingSkus(offlineItems.split(";"));
						}
						// Every entry is copied, the matched position is dropped, and the rest are
						// written back to slot 35.
						ArrayList remainingItems = new ArrayList();
						for (int k = 0; k < itemsArray.length(); k++)
						{
							remainingItems.add(itemsArray.getJSONObject(k).toString());
						}
						// j is an int, so ArrayList.remove(int) removes by position, not by value.
						remainingItems.remove(j);
						JSONArray remainingArray = new JSONArray(remainingItems);
						Logger.debug("IAP-BazaarBilling", (Object) ("PushOutGoogleItemInfoPurchased - JSON array is saved:" + remainingArray.toString()));
						EncryptedPrefs.saveEncryptedAt(remainingArray.toString(), 35);
						return true;
					}
				}
			}
			catch (JSONException e)
			{
				// A parse failure leaves slot 35 unchanged and returns false.
				Logger.logException(e);
			}
		}
		return false;
	}

	/**
	 * Collects the request headers as one JSON object serialized to a string. It returns null if a
	 * JSONException occurs.
	 */
	private static String buildVerificationHeaders()
	{
		String result = null;
	    JSONObject headers = new JSONObject();
	    try
	    {
	      String ggi = Utils.getProperty("GAME-GGI");
	      if (ggi == null)
	        ggi = "0";
	      headers.put("x-up-gl-ggi", ggi);
	      headers.put("x-up-gl-gamecode", IapManager.getGameCodeIgp());
	      String credentials = Logger.getCredentials();
	      // result is still null here, so the credentials header is always sent empty
	      if ((TextUtils.isEmpty(result)) || (result.equalsIgnoreCase("null:null")))
	        credentials = "";
	      headers.put("x-up-gl-fed-credentials", credentials);
	      // Config id 2 omits the imei header and config id 0 omits the hdidfv header, so config
	      // id 1 sends both.
	      if (IapManager.getConfigId() != 2)
	        headers.put("x-up-gl-imei", DeviceInfo.getDeviceId());
	      if (IapManager.getConfigId() != 0)
	        headers.put("x-up-gl-hdidfv", DeviceInfo.getDeviceValue("HDIDFV"));
	      headers.put("user-agent", DeviceInfo.getUserAgent());
	      headers.put("x-android-os-build-model", Build.MODEL);
	      result = headers.toString();
	    }
	    catch (JSONException e)
	    {
	      Logger.logException(e);
	    }
	    return result;
	  }

	/**
	 * The null check makes a second call only clear the field again.
	 */
	public static void onDestroy()
	{
		Logger.debug("IAP-BazaarBilling", (Object) "Destroying helper.");
		if (billingHelper != null)
			billingHelper.dispose();
		billingHelper = null;
	}

	/**
	 * Appends an entry for skuId unless one with that uid already exists. A duplicate keeps the
	 * first price and pending skus.
	 */
	public final void storePurchasedItem(String skuId, String price, String[] pendingSkus)
	{
		Logger.debug("IAP-BazaarBilling", (Object) "PushInGoogleItemInfoPurchased");
		String str = EncryptedPrefs.getStoredValue(35);
		Logger.debug("IAP-BazaarBilling", (Object) ("PushInGoogleItemInfoPurchased - JSON load:" + str));
		if ((str != null) && (!str.equals("")))
		{
			try
			{
				JSONArray itemsArray = new JSONArray(str);
				boolean bExisted = false;
				int i = 0;
				while (i < itemsArray.length())
				{
					JSONObject itemJSon = itemsArray.getJSONObject(i);
					if (itemJSon.getString("uid").equals(skuId))
					{
						Logger.debug("IAP-BazaarBilling", (Object) "PushInGoogleItemInfoPurchased - Item existed");
						bExisted = true;
						break;
					}
					i++;
				}
				if (!bExisted)
				{
					// The entry is written back only when it was new. A JSONException while
					// reading leaves the slot untouched.
					itemsArray.put(createItemJson(skuId, price, pendingSkus));
					Logger.debug("IAP-BazaarBilling", (Object) ("PushInGoogleItemInfoPurchased - JSON array is saved:" + itemsArray.toString()));
					EncryptedPrefs.saveEncryptedAt(itemsArray.toString(), 35);
				}
			}
			catch (JSONException e)
			{
	            Logger.logException(e);
			}
		}
		else
		{
			Logger.debug("IAP-BazaarBilling", (Object) "PushInGoogleItemInfoPurchased - JSON array not exist");
			JSONArray itemsArray = new JSONArray();
			itemsArray.put(createItemJson(skuId, price, pendingSkus));
			Logger.debug("IAP-BazaarBilling", (Object) ("PushInGoogleItemInfoPurchased - JSON array is saved:" + itemsArray.toString()));
			EncryptedPrefs.saveEncryptedAt(itemsArray.toString(), 35);
		}
	}

	/**
	 * Builds a form body of name=value pairs joined by '&', encoding price, money and
	 * response_data with RequestSender.encode. game, content and security_code are appended as
	 * they are. It posts the body to the URL stored in slot 22. Runs on the threads started by
	 * VerificationRetryTask and DelayedRetryTask.
	 */
	@Override
	public final void sendVerificationRequest()
	{
		RequestSender requestSender = RequestSender.getInstance();
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("game=").append(IapManager.getGameCodeIgp()).append("&");
	    buffer.append("content=").append(EncryptedPrefs.getStoredValue(23)).append("&");
	    buffer.append("price=").append(RequestSender.encode(EncryptedPrefs.getAccountName())).append("&");
	    buffer.append("money=").append(RequestSender.encode(EncryptedPrefs.getStoredValue(21))).append("&");
	    buffer.append("response_data=").append(RequestSender.encode(EncryptedPrefs.getOrderIdValue()));
	    buffer.append("&").append("security_code=").append(IapManager.loadUnlockCode()).append("&");
	    buffer.append("confirmdelivery=yes");
	    String url = EncryptedPrefs.getStoredValue(22);
	    String reqString = buffer.toString();
	    String verHeaders = buildVerificationHeaders();
		Logger.debug("IAP-BazaarBilling", (Object) "[Send Verification Request]...");
	    // The result is set to 1 before sending, and VerificationCallback sets it to 3 on a final
	    // failure.
	    IapManager.setResult(1);
		requestSender.sendRequest(url, reqString, verHeaders, new VerificationCallback(this));
	}
}
