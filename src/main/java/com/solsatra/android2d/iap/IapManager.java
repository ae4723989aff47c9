/*
 * Keeps the in-app purchase state for one process in an eagerly created singleton whose fields the
 * static methods read and write. initialize must run first: it binds the activity context, loads
 * or creates the persisted unlock code and builds the session, which the activity-result and
 * destroy handlers use to pick the billing provider. verifyRequest checks a user-entered code
 * against the stored unlock code and, on a match, moves the state to 7 and rotates the code.
 * setResult is the only writer of the state number, and state 12 makes pause and resume detach and
 * reattach the SMS receiver.
 */
package com.solsatra.android2d.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.debug.android.log.IapLog;
import com.solsatra.android2d.iap.bazaar.BazaarBillingHelper;
import com.solsatra.android2d.iap.billing.market.MarketBillingHelper;
import com.solsatra.android2d.iap.sms.SmsBilling;
import com.solsatra.android2d.iap.storage.EncryptedPrefs;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.IapSession;
import com.solsatra.android2d.iap.utils.IapUtils;

import gamesdk.iap.callback.IapCallback;

import java.util.ArrayList;
import java.util.Locale;

public final class IapManager implements IapConstants {
	private static final IapManager instance = new IapManager();

	private static String versionString = "IAP.Version: 1.1.9";
	public static String gameId = null;
	public static boolean autoUnlock = false;
	public static boolean useLocalVerify = false;
	public static String serverHost = null;
	private static boolean busy = false;
	/**
	 * Cleared by setResult for states 2 and 10 and by cleanStatus.
	 */
	private static boolean transactionInProgress = false;
	public static boolean paused = false;
	private static IapCallback callback = null;
	private static boolean verboseLogging = false;
	private static int configId = 0;
	public static boolean active = true;
	private static boolean localUnlock = false;
	private static boolean unlocked = false;
	/**
	 * Emptied by setResult when the state becomes 11.
	 */
	public static String pendingResponse = "";
	private static String receiptData = "";
	public static String contentType = "application/com.vendor.ecomm.android.iap-v1.1+plain";
	public static String formContentType = "text/html";
	public static boolean crmMode = false;
	public static ArrayList pendingList = new ArrayList<>();
	private static String lastError = null;
	public static int errorCode = 0;
	public static String activeUrl = null;
	private IapSession session;
	Activity activity;
	private boolean enabled = true;
	private String gameKey = "";
	/**
	 * State number; 2, 7, 10, 11 and 12 have side effects in setResult, verifyRequest and the
	 * pause and resume handlers.
	 */
	private int state = 0;
	private String dynamicFeedUrl = "";
	private int pendingId = -1;
	private String pendingTarget = "";
	private String unlockCode = "";
	private int pendingRequest = 0;
	private int pollInterval = 0;
	private String language = "";
	/**
	 * Cached registered and SMS-sent flags from EncryptedPrefs, loaded by refreshStoredFlags and
	 * set false by cleanStatus.
	 */
	private boolean unlockStored = false;
	private boolean codeStored = false;

	private IapManager() {
	}

	/**
	 * Routes the activity result to MarketBillingHelper or BazaarBillingHelper by the session's
	 * provider type and returns its answer. It returns false when unlocked, in CRM mode, for any
	 * other provider, or when anything throws, including a null session before initialize has run.
	 */
	public static boolean handleActivityResult2(final int requestedCode, final int resultCode, final android.content.Intent data) {
		try {
			if (!unlocked) {
				if (crmMode) {
					// CRM mode: no billing provider handles the result here
				} else if (instance.session.billing.provider instanceof MarketBillingHelper) {
					return MarketBillingHelper.handleActivityResult(requestedCode, resultCode, data);
				} else if (instance.session.billing.provider instanceof BazaarBillingHelper) {
					return BazaarBillingHelper.handleActivityResult(requestedCode, resultCode, data);
				}
			}
		} catch (Exception e) {
			IapLog.v("IAP-IAPLib", (Object) "Have a exception at handleActivityResult()!");
		}
		return false;
	}

	public static void handlePauseEvent() {
		IapLog.v("IAP-IAPLib", (Object) "handlePauseEvent...");
		try {
			paused = true;
			// Only in state 12 with an SMS receiver present is it unregistered, mirroring the
			// registration in handleResumeEvent; any exception, such as unregistering a receiver
			// that isn't registered, is swallowed.
			if (instance.state == 12 && SmsBilling.sender != null) {
				Context context = IapUtils.getContext();
				context.unregisterReceiver(SmsBilling.sender);
			}
		} catch (Exception e) {
		}
	}

	public static void handleResumeEvent() {
		IapLog.v("IAP-IAPLib", (Object) "handleResumeEvent...");
		try {
			paused = false;
			// Same condition as handlePauseEvent, so the receiver is reattached for incoming SMS
			// broadcasts after a pause detached it.
			if (instance.state == 12 && SmsBilling.sender != null) {
				IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
				Context context = IapUtils.getContext();
				context.registerReceiver(SmsBilling.sender, intentFilter);
			}
		} catch (Exception e) {
		}
	}

	public static void handleStopEvent() {
		IapLog.v("IAP-IAPLib", (Object) "handleStopEvent...");
	}

	public static void handleRestartEvent() {
		IapLog.v("IAP-IAPLib", (Object) "handleRestartEvent...");
	}

	public static void handleDestroyEvent() {
		IapLog.v("IAP-IAPLib", (Object) "handleDestroyEvent...");
	}

	public static void onDestroy() {
		try {
			// Same provider dispatch as handleActivityResult2, so release happens only for a
			// locked, non-CRM session with a known helper.
			if (!unlocked) {
				if (crmMode) {
					// CRM mode: no billing provider to release
				} else if (instance.session.billing.provider instanceof MarketBillingHelper) {
					MarketBillingHelper.onDestroy();
				} else if (instance.session.billing.provider instanceof BazaarBillingHelper) {
					BazaarBillingHelper.onDestroy();
				}
			}
		} catch (Exception e) {
			IapLog.v("IAP-IAPLib", (Object) "Have a exception at onDestroy()!");
		}
	}

	public static void initialize(final Activity activity, final boolean iapEnabled, final String gameId, final boolean validate, final boolean purchaseSuccessValidate,
			final int pollInterval, final boolean autoUnlock, final boolean useLocalVerify, final String serverHost, final boolean offlineActive, final boolean noDialogPage, final boolean dumpExceptions,
			final boolean transactionDisabled, final int configId, final boolean localUnlock, final boolean autoPlay, final boolean noDialogs, final boolean hideCodesUI, final boolean noProgress,
			final IapCallback callback, final boolean verbose, final boolean crmMode) {
		IapManager.configId = configId;
		// The context must be set first, because the activity field is read back from
		// IapUtils.getContext on the next line.
		IapUtils.setContext(activity);
		instance.activity = (Activity) IapUtils.getContext();
		refreshStoredFlags();
		instance.pollInterval = pollInterval;
		IapManager.callback = callback;
		final Locale currentLocale = Locale.getDefault();
		instance.language = currentLocale.getLanguage().toLowerCase();
		IapUtils.getConfigValue("IAP-DynamicFeedURL");
		instance.dynamicFeedUrl = IapUtils.getDynamicFeedUrl();
		instance.gameKey = IapUtils.getGameKey();
		// Saves the verification URL config value at storage position 22.
		EncryptedPrefs.saveEncryptedAt(IapUtils.getConfigValue("IAP-VerificationURL"), 22);
		instance.unlockCode = loadUnlockCode();
		// An empty stored code means none exists yet, so a new one is generated and saved under
		// storageKeys[1].
		if (instance.unlockCode.equals("")) {
			IapLog.v("IAP-IAPLib", (Object) "init: No previous unlock code, generate new one.");
			instance.unlockCode = IapUtils.generateUnlockCode();
			EncryptedPrefs.saveEncrypted(IapConstants.storageKeys[1], instance.unlockCode);
		}
		IapManager.gameId = gameId;
		IapManager.autoUnlock = autoUnlock;
		IapManager.useLocalVerify = useLocalVerify;
		IapManager.serverHost = serverHost;
		if (IapUtils.getConfigValue("IAP-EnableCreditCard") != null && IapUtils.getConfigValue("IAP-EnableCreditCard").equals("1"))
			;
		// Marks the game unlocked, which makes handleActivityResult2 and onDestroy skip every
		// billing provider.
		if (localUnlock) {
			IapManager.localUnlock = true;
			unlocked = true;
		}
		busy = false;
		if (versionString != null) {
			versionString += "";
			IapLog.v("IAP-IAPLib", (Object) versionString);
		} else {
			IapLog.v("IAP-IAPLib", (Object) "IAP.Version Not Set");
		}
		IapManager.crmMode = crmMode;
		// The session is created only here, so until initialize reaches this line instance.session
		// is null.
		instance.session = new IapSession();
		IapManager.verboseLogging = verbose;
		// CRM mode swaps the request content types to JSON and URL-encoded form.
		if (IapManager.crmMode) {
			IapManager.contentType = "application/com.vendor.ecomm.crm-v1.1+json";
			IapManager.formContentType = "application/x-www-form-urlencoded";
		}
		DeviceInfo.init();
		paused = false;
	}

	/**
	 * Reloads the unlock code from storage and compares it with the decimal form of inputCode, so
	 * 1234 is checked as "1234"; an empty or null stored code means no match, without calling
	 * verifyCode.
	 */
	public static boolean verifyRequest(final int inputCode) {
		boolean valid = false;
		instance.unlockCode = loadUnlockCode();
		if (instance.unlockCode != null && instance.unlockCode.length() > 0) {
			valid = IapUtils.verifyCode(String.valueOf(inputCode), instance.unlockCode);
		}
		IapLog.v("IAP-IAPLib", (Object) ("verifyRequest: inputCode: " + inputCode + " " + (valid ? "Unlocked" : "Still Locked")));
		if (valid) {
			// This check runs before setResult(7) overwrites the state: in state 2 the encoded
			// code is saved at position 39, which setResult later erases when the state leaves 7.
			if (instance.state == 2) {
				EncryptedPrefs.saveEncryptedAt(IapUtils.encode("" + inputCode), 39);
			}
			setResult(7);
			// Rotating the code afterwards means the next verification is checked against a new
			// unlock code.
			cleanStatus();
		}
		return valid;
	}

	/**
	 * Replaces the unlock code, writes "0" under storageKeys 0, 4 and 5, and clears both cached
	 * flags and the transaction flag.
	 */
	private static void cleanStatus() {
		IapLog.v("IAP-IAPLib", (Object) "cleanStatus: start");
		IapLog.v("IAP-IAPLib", (Object) "clean: generate new unlock code.");
		instance.unlockCode = IapUtils.generateUnlockCode();
		EncryptedPrefs.saveEncrypted(IapConstants.storageKeys[1], instance.unlockCode);
		instance.unlockStored = false;
		EncryptedPrefs.saveEncrypted(IapConstants.storageKeys[0], "0");
		instance.codeStored = false;
		EncryptedPrefs.saveEncrypted(IapConstants.storageKeys[4], "0");
		EncryptedPrefs.saveEncrypted(IapConstants.storageKeys[5], "0");
		transactionInProgress = false;
	}

	public static void setPendingRequest(final int value) {
		// Also copies the value into the public errorCode.
		instance.pendingRequest = value;
		errorCode = value;
	}

	public static Activity getActivity() {
		return instance.activity;
	}

	public static IapCallback getCallback() {
		return callback;
	}

	public static String getLanguage() {
		return instance.language;
	}

	public static int getState() {
		return instance.state;
	}

	public static String loadUnlockCode() {
		instance.unlockCode = EncryptedPrefs.getUserId();
		return instance.unlockCode;
	}

	public static String getGameCodeIgp() {
		return IapUtils.getConfigValue("IAP-GameCodeIGP");
	}

	public static String getGameKey() {
		return instance.gameKey;
	}

	public static boolean isUnlocked() {
		return unlocked;
	}

	public static int getConfigId() {
		// instance is created eagerly, so this always returns configId.
		return (instance != null) ? configId : 0;
	}

	private static boolean refreshStoredFlags() {
		instance.unlockStored = EncryptedPrefs.isRegistered();
		instance.codeStored = EncryptedPrefs.isSmsSent();
		// True if either stored flag is set; initialize ignores the result.
		return instance.unlockStored || instance.codeStored;
	}

	public static String getStoredCode() {
		final String code = EncryptedPrefs.getStoredValue(39);
		return (code == "") ? null : code;
	}

	public static String getCrmKey() {
		return IapUtils.getConfigValue("IAP-CRMKey");
	}

	public static String getCrmUrl() {
		String crmUrl = "";
		// An environment of beta, in any case, appends the test CRM path to the server value, gold
		// appends the production path, and anything else yields an empty string.
		if (IapUtils.getConfigValue("IAP-CRM-Environmnent").equalsIgnoreCase("beta")) {
			crmUrl = IapUtils.getConfigValue("IAP-CRMServer") + "partners/inapp_crm_test/";
		} else if (IapUtils.getConfigValue("IAP-CRM-Environmnent").equalsIgnoreCase("gold")) {
			crmUrl = IapUtils.getConfigValue("IAP-CRMServer") + "partners/inapp_crm/";
		}
		return crmUrl;
	}

	public static void setResult(final int result) {
		// oldState is taken before the overwrite so that leaving state 7 can erase position 39;
		// for example setResult(2) from state 7 clears the stored code and transactionInProgress.
		final int oldState = instance.state;
		instance.state = result;
		if (instance.state == 2 || instance.state == 10) {
			IapLog.v("IAP-IAPLib", (Object) "clear transaction in progress status");
			transactionInProgress = false;
		}
		if (instance.state == 11) {
			pendingResponse = "";
		}
		if (oldState == 7) {
			EncryptedPrefs.saveEncryptedAt("", 39);
		}
		IapLog.d("IAP-IAPLib", "result: " + result);
	}
}
