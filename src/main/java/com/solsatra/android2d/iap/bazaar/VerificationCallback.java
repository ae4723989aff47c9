/*
 * Reads the server's reply to a verification request from the bundle's a5 status. Status 1
 * succeeds only when a6 is 201 and IapManager.verifyRequest accepts the decoded code, and then
 * transaction_id is saved to slot 39. A failed status 1, or status 2, clears the stored order data
 * and sets the result to 3 and the pending request to -5. Any other status retries after a delay
 * if the network is available, and otherwise sets the result to 3 and the pending request to -1.
 */
package com.solsatra.android2d.iap.bazaar;

import android.os.Bundle;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.storage.EncryptedPrefs;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.ResponseCallback;
import com.solsatra.android2d.iap.utils.Utils;
import com.sdk.debug.log.Logger;

import org.json.JSONObject;

final class VerificationCallback extends ResponseCallback
{
  final BazaarBillingHelper helper;

  VerificationCallback(BazaarBillingHelper billingHelper)
  {
    this.helper = billingHelper;
  }

  @Override
  public final void onVerificationResult(Bundle bundle)
  {
	String info;
	String id;
    Logger.info("IAP-BazaarBilling", "[Send Verification Request] Callback");
    int status = bundle.getInt("a5");
    if (status == 1)
    {
      try
      {
    	info = bundle.getString("a4");
    	JSONObject jsonObject = new JSONObject(info);
    	// optString returns "" when a key is absent, so a missing code or transaction_id does not
    	// throw here.
    	id = jsonObject.optString("transaction_id");
        String responseCode = jsonObject.optString("code");
        
        // A JSON parse error or an exception from decoding lands in the catch and falls through to
        // the failure reset below.
        if (bundle.getInt("a6") == 201 && IapManager.verifyRequest(Utils.decode(responseCode)))
		{
			Logger.debug("IAP-BazaarBilling", (Object) "Verification successed!!!!!!!!!!!!!!!!!!!");
			EncryptedPrefs.saveEncryptedAt(id, 39);
			Logger.debug("IAP-BazaarBilling", (Object) ("Saved Transaction ID: " + IapManager.getStoredCode()));
			bundle.clear();
			// Returning here skips the failure reset that follows the try.
			return;
        }
      }
	  catch (Exception e)
	  {
		Logger.logException(e);
	  }
	  EncryptedPrefs.setOrderId("");
	  EncryptedPrefs.setShortCode("");
	  EncryptedPrefs.setPendingMessage("");
	  Logger.debug("IAP-BazaarBilling", (Object) "Verification failed!!!!!!!!!!!!!!!!!!!");
	  IapManager.setResult(3);
	  IapManager.setPendingRequest(-5);
    }
    else if (status == 2)
    {
	  EncryptedPrefs.setOrderId("");
	  EncryptedPrefs.setShortCode("");
	  EncryptedPrefs.setPendingMessage("");
	  IapManager.setResult(3);
	  IapManager.setPendingRequest(-5);
	  Logger.debug("IAP-BazaarBilling", (Object) "Verification failed!!!!!!!!!!!!!!!!!!!");
    }
    else
    {
      Logger.debug("IAP-BazaarBilling", (Object) "An error with the server conection occurred");
      Logger.debug("IAP-BazaarBilling", (Object) ("Waiting for ContentPurchase failed with error code: " + bundle.getInt("a6")));
      if (DeviceInfo.isNetworkAvailable())
      {
        // Each retry sends a new request whose reply comes back to this method, so retries repeat
        // while the status stays outside 1 and 2 and the network is up.
        new Thread(new DelayedRetryTask(this)).start();
      }
      else
      {
        IapManager.setResult(3);
        IapManager.setPendingRequest(-1);
      }
    }
  }
}
