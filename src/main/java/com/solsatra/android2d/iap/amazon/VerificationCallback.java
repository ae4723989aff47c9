/*
 * Handles the reply to AmazonBilling.sendVerificationRequest. A bundle with a5 equal to 1 carries
 * a response whose fields 0 to 3 are code, message, security check and result code. SUCCESS with a
 * passing check stores the result code, while an empty code or FAILURE clears the order data and
 * records a failure. Any other bundle is a connection error: it is retried on a new thread when
 * the network is up, and recorded as a failure otherwise.
 */
package com.solsatra.android2d.iap.amazon;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.sdk.core.CoreUtils;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.storage.EncryptedPrefs;
import com.solsatra.android2d.iap.utils.AppUtils;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.PurchaseRequest;
import com.solsatra.android2d.iap.utils.ResponseCallback;

final class VerificationCallback extends ResponseCallback
{
    final AmazonBilling billing;
    
    VerificationCallback(AmazonBilling billing)
    {
        this.billing = billing;
    }

    @Override
    public final void onVerificationResult(Bundle result_bundle)
    {
        String responseData = null;
        int queryRO = -1;
        CoreUtils.logDebug("IAP-AmazonBilling", "[Send Verification Request] Callback");

        if (1 == result_bundle.getInt("a5"))
        {
            responseData = result_bundle.getString("a4");
            String code;
            code = PurchaseRequest.getField(responseData,0);
            String message = PurchaseRequest.getField(responseData,1);
            String securityCheck = PurchaseRequest.getField(responseData,2);
            String resultCode = PurchaseRequest.getField(responseData,3);

            // A code that is neither empty nor FAILURE writes nothing unless it is SUCCESS and the
            // check passes; no retry starts either.
            if (!TextUtils.isEmpty(code)
                    && !code.equals("FAILURE"))
            {
                try
                {
                    // An exception from decoding or checking is caught below and only logged, so
                    // nothing is stored.
                    boolean valid = IapManager.verifyRequest(AppUtils.decode(securityCheck));
                    if (valid && !TextUtils.isEmpty(code)
                            && code.equals("SUCCESS"))
                    {
                        CoreUtils.logInfo("IAP-AmazonBilling", "Verification successed!!!!!!!!!!!!!!!!!!!");
                        
                        String aux = resultCode;
                        
                        // Slot 39 is the same one registerTransaction fills with the transaction
                        // id.
                        EncryptedPrefs.saveEncryptedAt(aux, 39);
                        
                        CoreUtils.logInfo("IAP-AmazonBilling", 
                                "Saved Transaction ID: " + IapManager.getStoredCode());
                        result_bundle.clear();
                    }
                }
                catch (Exception e)
                {
                   CoreUtils.logException(e);
                }
            }
            else
            {
                // Clears the order id, short code and pending message, but not the pending result.
                EncryptedPrefs.setOrderId("");
                EncryptedPrefs.setShortCode("");
                EncryptedPrefs.setPendingMessage("");

                CoreUtils.logInfo("IAP-AmazonBilling", 
                        "Verification failed!!!!!!!!!!!!!!!!!!!, code: " + message);
                IapManager.setResult(3);
                IapManager.setPendingRequest(-5);
            }
        }
        else
        {
            CoreUtils.logInfo("IAP-AmazonBilling", 
                    "An error with the server conection occurred");
            // The a6 error code is only logged; it does not decide between retry and failure.
            queryRO = result_bundle.getInt("a6");
            CoreUtils.logInfo("IAP-AmazonBilling", 
                    "Waiting for ContentPurchase failed with error code: "
                            + queryRO);
            
            // Each failed retry that finds the network up starts another one, so retries go on
            // until a reply arrives or the network is down.
            if(DeviceInfo.isNetworkAvailable())
            {
                (new Thread(new DelayedRetry(this))).start();
            }
            else
            {
                IapManager.setResult(3);
                IapManager.setPendingRequest(-1);
            }
        }
    }
}
