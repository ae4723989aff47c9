/*
 * Reacts to the billing library's consume result. On success it removes the sku's entry from slot
 * 35, handing its contents to the game, stores the order id and purchase data, and starts
 * verification on a new thread. On failure it sets the result to 3.
 */
package com.solsatra.android2d.iap.bazaar;

import com.solsatra.android2d.iap.billing.iab.ConsumeListener;
import com.solsatra.android2d.iap.billing.iab.BillingResult;
import com.solsatra.android2d.iap.billing.iab.Purchase;
import com.solsatra.android2d.iap.storage.EncryptedPrefs;
import com.solsatra.android2d.iap.IapManager;
import com.sdk.debug.log.Logger;

final class ConsumeFinishedListener
  implements ConsumeListener
{
  /**
   * Read by VerificationRetryTask to reach sendVerificationRequest.
   */
  final BazaarBillingHelper helper;

  ConsumeFinishedListener(BazaarBillingHelper billingHelper)
  {
    this.helper = billingHelper;
  }

  @Override
  public final void onConsumeFinished(Purchase purchase, BillingResult billingResult)
  {
    Logger.debug("IAP-BazaarBilling", (Object) ("Consumption finished. Purchase: " + purchase + ", result: " + billingResult));
    if (billingResult.isSuccess())
    {
      Logger.debug("IAP-BazaarBilling", (Object) "Consumption successful. Provisioning.");
      // Passing true makes popPurchasedItem give the entry's amount and offline items to the game
      // before removing it.
      BazaarBillingHelper.popPurchasedItem(purchase.sku, true);
      EncryptedPrefs.setOrderId(purchase.orderId);
      EncryptedPrefs.setShortCode(purchase.purchaseData);
      Logger.debug("IAP-BazaarBilling", (Object) ("Saved OrderId for Bazaar Billing Version 3: " + purchase.orderId));
      Logger.debug("IAP-BazaarBilling", (Object) ("Saved NotifyID for Bazaar Billing Version 3: " + purchase.notifyId));
      // The verification request is sent on a new thread, after the order id and purchase data
      // have been stored.
      new Thread(new VerificationRetryTask(this)).start();
    }
    else
    {
      Logger.debug("IAP-BazaarBilling", (Object) ("Error while consuming: " + billingResult));
      IapManager.setResult(3);
    }
    Logger.debug("IAP-BazaarBilling", (Object) "End consumption flow.");
  }
}
