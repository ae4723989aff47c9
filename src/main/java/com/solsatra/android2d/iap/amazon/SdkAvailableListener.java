/*
 * Observes StoreManager for AmazonBilling while no order is stored, and starts a user request
 * whenever the SDK reports availability, whatever the boolean says.
 */
package com.solsatra.android2d.iap.amazon;

import android.app.Activity;

import com.common.sdk.core.CoreUtils;
import com.common.sdk.core.StoreManager;
import com.common.sdk.core.StoreObserver;

final class SdkAvailableListener extends StoreObserver
{
    private AmazonBilling billing;
    
    public SdkAvailableListener(AmazonBilling billing, Activity activity)
    {
        super(activity);
        this.billing = billing;
    }
    
    @Override
    public void onSdkAvailable(boolean response)
    {
        CoreUtils.logInfo("IAP-AmazonBilling", 
                "onSdkAvailable recieved: Response -" + response);
        StoreManager.initiateUserRequest();
    }
    
}
