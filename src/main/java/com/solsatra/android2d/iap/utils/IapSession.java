package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.amazon.AmazonBilling;
import com.solsatra.android2d.iap.bazaar.BazaarBillingHelper;
import com.solsatra.android2d.iap.billing.BaseStore;
import com.solsatra.android2d.iap.billing.market.MarketBillingHelper;
import com.solsatra.android2d.iap.http.HttpBilling;
import com.solsatra.android2d.iap.sms.SmsBilling;
import com.solsatra.android2d.iap.store.blackberry.BlackBerryStore;
import com.solsatra.android2d.iap.store.cc.CcStore;
import com.solsatra.android2d.iap.store.google.GoogleBillingStore;
import com.solsatra.android2d.iap.verification.VerificationBilling;

/**
 * One initialize call's purchase session. Its billing provider is the store that the setting
 * IAP-BillingType names by its key (sms_2d, http_2d, wap_pp, amazon, bazaar, market, google,
 * blackberry, cc_2d); with none named there is no provider.
 */
public final class IapSession {
	public final Billing billing = new Billing();

	public static final class Billing {
		public BaseStore provider = null;
	}

	public IapSession() {
		switch (String.valueOf(IapUtils.getConfigValue("IAP-BillingType"))) {
		case "sms_2d":
			billing.provider = new SmsBilling();
			break;
		case "http_2d":
			billing.provider = new HttpBilling();
			break;
		case "wap_pp":
			billing.provider = new VerificationBilling();
			break;
		case "amazon":
			billing.provider = new AmazonBilling();
			break;
		case "bazaar":
			billing.provider = new BazaarBillingHelper();
			break;
		case "market":
			billing.provider = new MarketBillingHelper();
			break;
		case "google":
			billing.provider = new GoogleBillingStore();
			break;
		case "blackberry":
			billing.provider = new BlackBerryStore();
			break;
		case "cc_2d":
			billing.provider = new CcStore();
			break;
		}
	}
}
