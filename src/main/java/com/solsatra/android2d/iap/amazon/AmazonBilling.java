/*
 * Runs the Amazon purchase flow against the game's servers, building each request from values kept
 * in EncryptedPrefs, IapManager and CoreUtils. sendVerificationRequest posts a pipe-separated
 * purchase record and hands the reply to VerificationCallback, which may call it again after a
 * delay. registerTransaction posts the transaction to the CRM URL, polls until the reply arrives
 * and checks its signature. On success it calls endTransaction, then clears the stored order id
 * and pending result. The constructor registers an SDK listener only while no order id is stored.
 */
package com.solsatra.android2d.iap.amazon;

import android.app.Activity;
import android.text.TextUtils;

import com.common.sdk.core.CoreUtils;
import com.common.sdk.core.StoreManager;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billing.BaseStore;
import com.solsatra.android2d.iap.storage.EncryptedPrefs;
import com.solsatra.android2d.iap.utils.AppUtils;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.PurchaseRequest;
import com.solsatra.android2d.iap.utils.RequestSender;

import org.json.JSONException;
import org.json.JSONObject;

public final class AmazonBilling extends BaseStore
{
    /**
     * Set only by the constructor when no order id is stored; otherwise it stays null and no
     * observer is registered.
     */
    private SdkAvailableListener sdkListener;
    private Activity activity;
    
    public AmazonBilling()
    {
        CoreUtils.logInfo("IAP-AmazonBilling", "Created AmazonBilling");
        storeName = "amazon";
        
        // A null or an empty stored order id both count as no order in progress; the null test
        // must come first, since calling equals on null would throw.
        if(EncryptedPrefs.getOrderIdValue() == null || 
           EncryptedPrefs.getOrderIdValue().equals(""))
        {
            // The cast needs AppUtils.getContext() to return an Activity, or a ClassCastException
            // is thrown here.
            activity = (Activity)AppUtils.getContext();

            sdkListener = new SdkAvailableListener(this, activity);
            
            StoreManager.registerObserver(sdkListener);
        }
    }
    
    /**
     * Returns the headers as one JSON object string, or null if any put throws a JSONException,
     * since rawheaders is only assigned after every field has been added.
     */
    private static String buildRequestHeaders()
    {
        JSONObject properties = new JSONObject();
        String rawheaders = null;
        try
        {
            String config = AppUtils.getConfigValue("GAME-GGI");
            // A missing GAME-GGI config is sent as "0" rather than left out.
            if(config == null) config = "0";
            properties.put("x-up-gl-ggi", config);
            properties.put("x-up-gl-gamecode", IapManager.getGameCodeIgp());
            
            config = CoreUtils.getFederationCredentials();
            // Empty credentials and the literal "null:null" are both sent as an empty string.
            if(TextUtils.isEmpty(config) || config.equalsIgnoreCase("null:null"))
            {
                config = "";
            }
            properties.put("x-up-gl-fed-credentials", config);
            
            // The config id picks the device identifiers: 2 omits x-up-gl-imei, 0 omits
            // x-up-gl-hdidfv, and any other value such as 1 sends both.
            if(IapManager.getConfigId() != 2)
                properties.put("x-up-gl-imei", DeviceInfo.getDeviceId());
            if(IapManager.getConfigId() != 0)
                properties.put("x-up-gl-hdidfv", DeviceInfo.getIdentifier("HDIDFV"));
            
            properties.put("user-agent", DeviceInfo.getUserAgent());
            properties.put("x-android-os-build-model", android.os.Build.MODEL);
            properties.put("Accept", "application/com.vendor.ecomm.android.iap-v1.1+plain");
            
            properties.put("x-up-gl-subno", DeviceInfo.getSubscriberNumber());
            
            rawheaders = properties.toString();
        }
        catch (JSONException e)
        {
            CoreUtils.logException(e);
        }
        
        return rawheaders;
    }
    
    @Override
    public final void sendVerificationRequest()
    {
        RequestSender instance = RequestSender.getInstance();
        // Body shape:
        // "b=contentpurchase|s23|account|s21|unlock|order|channel&confirmdelivery=yes"; the
        // account, stored value 21, order id and channel go through encodeValue, while stored
        // value 23 and the unlock code are appended as they are.
        StringBuffer buffer = new StringBuffer();
        buffer.append("b=").append("contentpurchase");
        buffer.append("|").append(EncryptedPrefs.getStoredValue(23));
        buffer.append("|").append(RequestSender.encodeValue(EncryptedPrefs.getAccountName()));
        buffer.append("|").append(RequestSender.encodeValue(EncryptedPrefs.getStoredValue(21)));
        buffer.append("|").append(IapManager.loadUnlockCode());
        buffer.append("|").append(RequestSender.encodeValue(EncryptedPrefs.getOrderIdValue()));
        buffer.append("|").append(RequestSender.encodeValue(EncryptedPrefs.getChannelId()));
        buffer.append("&").append("confirmdelivery=yes");
        

        String url = EncryptedPrefs.getStoredValue(22);
        String buffer2 = buffer.toString();
        String headers = buildRequestHeaders();
        CoreUtils.logInfo("IAP-AmazonBilling", "[Send Verification Request]...");
        
        // Result 1 is set before the send, so any value VerificationCallback writes afterwards
        // replaces it.
        IapManager.setResult(1);
        // Each retry from VerificationCallback re-enters this method and rebuilds the body and
        // headers from the current stored values.
        instance.sendRequest(url, buffer2, headers, new VerificationCallback(this));
    }
    
    /**
     * Posts an end_transaction record with the same identity fields as registerTransaction; the
     * send is not awaited and its outcome is not checked here.
     */
    @Override
    public final void endTransaction()
    {
        CoreUtils.logInfo("IAP-AmazonBilling", "######################### EndTransactionRegistration ##################");
        CoreUtils.refreshSession();
        
        String wap_url = IapManager.getCrmUrl();
        
        String token = CoreUtils.getToken();
        // Token, fcid and credentials are URL-encoded, but the content id, order id and federation
        // DC are appended to the body raw.
        token = CoreUtils.urlEncode(token);
        String fcid = CoreUtils.getFcid();
        fcid = CoreUtils.urlEncode(fcid);
        
        String contentId = EncryptedPrefs.getPendingResult();
        String orderId = EncryptedPrefs.getOrderIdValue();
        String federationDc = CoreUtils.getFederationDc();
        // Sync runs after the DC is read and before the credentials are read, so only the
        // credentials reflect the sync.
        CoreUtils.syncFederation();
        String dcredentials = CoreUtils.getFederationCredentials();
        dcredentials = CoreUtils.urlEncode(dcredentials);
        
        String post_data = "action=end_transaction&shop=amazon" + "&token=" + token +
                "&fcid=" + fcid +
                "&content_id=" + contentId +
                "&rdata=" + orderId + 
                "&federation_dc=" + federationDc +
                "&federation_offline=0" + 
                "&federation_credentials=" + dcredentials +
                "&device_id=" + CoreUtils.getDeviceId();
        // Both the HTTP info and the request settings are rebuilt on every call; none are cached
        // on this object.
        DeviceInfo httpInfo = new DeviceInfo(EncryptedPrefs.getStoredValue(24),
                EncryptedPrefs.getStoredValue(25));
        
        PurchaseRequest request = new PurchaseRequest(httpInfo, false);
        request.applySettings(CoreUtils.getRequestSettings());
        request.send(wap_url, post_data, 1);
    }
    
    @Override
    public final void registerTransaction(boolean bRestore)
    {
        CoreUtils.logInfo("IAP-AmazonBilling", "######################### TransactionRegistration ##################");
        CoreUtils.refreshSession();
        
        String wap_url = IapManager.getCrmUrl();
        
        String token = CoreUtils.getToken();
        token = CoreUtils.urlEncode(token);
        String fcid = CoreUtils.getFcid();
        fcid = CoreUtils.urlEncode(fcid);
        
        String contentId = EncryptedPrefs.getPendingResult();
        String orderId = EncryptedPrefs.getOrderIdValue();
        String rBit = "0";
        String federationDc = CoreUtils.getFederationDc();
        CoreUtils.syncFederation();
        String dcredentials = CoreUtils.getFederationCredentials();
        dcredentials = CoreUtils.urlEncode(dcredentials);
        
        String post_data = "action=transaction&shop=amazon" + "&token=" + token +
                "&fcid=" + fcid + 
                "&cid=" + contentId +
                "&rdata=" + orderId + 
                "&federation_dc=" + federationDc +
                "&federation_offline=0" +
                "&federation_credentials=" + dcredentials +
                "&device_id=" + CoreUtils.getDeviceId() + "&restore=" + rBit;
        
        DeviceInfo httpInfo = new DeviceInfo(EncryptedPrefs.getStoredValue(24),
                EncryptedPrefs.getStoredValue(25));
        
        PurchaseRequest request = new PurchaseRequest(httpInfo, false);
        request.applySettings(CoreUtils.getRequestSettings());
        
        // The same request object is polled below, so the reply can be read on this thread.
        request.send(wap_url, post_data, 1);
        
        // Wait until the request has completed
        while( !request.isDone("TransactionRegistration") )
        {
            // Polls every 50 ms and blocks the calling thread until isDone is true; an interrupt
            // is swallowed and polling continues.
            try { Thread.sleep(50); } catch (Exception e) {}
        }
        
        if( request.getErrorCode() == 0 )
        {
            // check if the response was alterated
            if(!CoreUtils.verifyResponse(request.getResponse(), request.getSignature(), request.getNonce(), IapManager.getCrmKey()))
            {
                // A signature mismatch records result 3 with pending request -5, the same pair
                // VerificationCallback records for a failed verification, and leaves the stored
                // order and content id in place.
                IapManager.setResult(3);
                IapManager.setPendingRequest(-5);
                
                return;
            }
            // Only a reply with error code 0 and a valid signature reaches endTransaction.
            IapManager.setResult(7);
            endTransaction();

            // Save result if transaction registered
            
            String pResult;
            try
            {
                // A missing or malformed transaction_id is saved as an empty string in slot 39.
                pResult = new JSONObject(request.getResponse()).getString("transaction_id");
            }
            catch (JSONException e) { pResult = ""; CoreUtils.logException(e); }
            // With the order id cleared, the next AmazonBilling constructed will register an SDK
            // listener again.
            EncryptedPrefs.setOrderId("");
            EncryptedPrefs.setPendingResult("");
            // Stores IapManager's state as a decimal string.
            EncryptedPrefs.setPendingMessage(IapManager.getState() + "");
            EncryptedPrefs.saveEncryptedAt(pResult, 39);
            
            CoreUtils.logInfo("IAP-AmazonBilling", "Purchase successed!!!!!!!!!!!!!!!!!!!!!!!");
            CoreUtils.logInfo("IAP-AmazonBilling", 
                    "Saved Pending Transaction Result: " + IapManager.getState());
            CoreUtils.logInfo("IAP-AmazonBilling", 
                    "Saved Transaction ID: " + IapManager.getStoredCode());
        }
        else
        {
            // Any nonzero error code records result 3 with pending request -1, the same pair
            // VerificationCallback records when the network is down.
            IapManager.setResult(3);
            IapManager.setPendingRequest(-1);
        }
    }
}
