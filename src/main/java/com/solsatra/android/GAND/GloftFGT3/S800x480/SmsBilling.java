package com.solsatra.android.GAND.GloftFGT3.S800x480;

import android.app.Activity;
import android.util.Log;

import com.solsatra.android.wrapper.Wrapper;
import com.solsatra.android2d.iap.IapConstants;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.storage.EncryptedPrefs;
import com.solsatra.android2d.iap.utils.IapUtils;

import java.util.HashMap;
import java.util.Timer;

/**
 * The game's real-money purchases, on the purchase library (IapManager). A purchase (sendEvent)
 * sends the purchase SMS on its own thread (SmsSendThread), ended by ConnectionTimeoutTask after
 * 30 s. The SMS carries the library's unlock code, which the reply brings back. A sent SMS is not a
 * payment: the purchase is paid only when the library accepts that code (verifyRequest), typed in
 * by the player (validateCode) or taken from the reply SMS by the library's receiver.
 *
 * State and error code are the library's (0 idle, 2 a code is awaited, 3 failed, 7 paid, 12 the
 * reply SMS is awaited), except that a failed send shows as state 3 with the send's error code:
 * -1 no number or the send failed, -4 timed out, -9 not allowed to send.
 *
 * Settings (app properties): IAP-SmsNumber, the number that the SMS goes to; without it, with
 * IAP-ShortCodeMode "1", the short code IAP-ShortCode-PP{tier}; IAP-OfferInfo-PP{tier}, the
 * offer's text; the library's own (IAP-BillingType, GAME-GGI, ...).
 */
final class SmsBilling
{
  // The send, shared with SmsSendThread and ConnectionTimeoutTask.
  static String smsNumber = "";
  static String shortCodeMode = "";
  static String shortCode = "";
  static String shortCodeKey;
  // Offer profiles, entry 11 an SMS number: nothing in this build gives one, so none is selected.
  static String[][] profiles;
  static int profileIndex = -1;
  static String messageText;
  static volatile a.b.a.b smsConnection;
  static Timer timeoutTimer;
  static volatile boolean sendDone;
  static volatile boolean timedOut;
  static volatile boolean smsSent;
  static volatile boolean sending;
  static volatile int errorCode;
  static String purchaseId;
  static String purchaseTag;
  static int purchaseAmount;
  static String purchaseItem;
  static String language = "";

  /**
   * Where a send is recorded in the library's encrypted settings: [0] "1" once the SMS is sent,
   * "0" when it failed (the library's SMS-sent flag, cleared when a code is accepted), [1] the
   * purchase id, [2] the tier, [5] the name; [3] and [4] are not recorded.
   */
  static final String[] resultKeys = { IapConstants.storageKeys[4], IapConstants.storageKeys[34], IapConstants.storageKeys[2], null, null, IapConstants.storageKeys[3] };
  /** The fields of the SMS text, "key=value" each: the game, purchase id, tier, unlock code, language, name. */
  static final String[] paramKeys = { "game", "id", "pp", "code", "lang", "item" };
  private static final HashMap<String, String> params = new HashMap<String, String>();

  /**
   * Called once at start (loadPurchaseData) while purchases are on: initializes the library, and
   * says whether billing can be offered.
   */
  static boolean isAvailable()
  {
    IapManager.initialize((Activity) Wrapper.getContext(), true, IapUtils.getGameKey(), false, false, 0, false, false, null, false, false, false, false, 0, false, false, false, false, false, null, false, false);
    return IapManager.active;
  }

  static void setLanguage(String code)
  {
    language = code;
  }

  /** Before a purchase and after a failed one: the last send and its error are gone. */
  static void reset()
  {
    errorCode = 0;
    smsConnection = null;
    sendDone = false;
    timedOut = false;
  }

  /** 2 while a code is awaited, also for an SMS sent before a restart; else the library's state. */
  static int getStatus()
  {
    return EncryptedPrefs.isSmsSent() ? 2 : IapManager.getState();
  }

  static int getState()
  {
    return errorCode != 0 ? 3 : IapManager.getState();
  }

  static int getErrorCode()
  {
    return errorCode != 0 ? errorCode : IapManager.errorCode;
  }

  static void setParam(String key, String value)
  {
    params.put(key, value);
  }

  /** Sends the purchase SMS of offer tier / name (after the game's setParam of both). */
  static void sendEvent(int tier, String name)
  {
    purchaseAmount = tier;
    purchaseTag = name;
    purchaseItem = name;
    shortCodeKey = String.valueOf(tier);
    purchaseId = String.valueOf(System.currentTimeMillis());
    smsNumber = getProperty("IAP-SmsNumber");
    shortCodeMode = getProperty("IAP-ShortCodeMode");
    setParam(paramKeys[0], IapUtils.getGameKey());
    setParam(paramKeys[1], purchaseId);
    setParam(paramKeys[3], IapManager.loadUnlockCode());
    setParam(paramKeys[4], language);
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < paramKeys.length; i++)
    {
      text.append(i == 0 ? "" : " ").append(paramKeys[i]).append('=').append(params.get(paramKeys[i]));
    }
    messageText = text.toString();
    // The reply SMS is awaited: in state 12 the library registers its receiver, which takes the code.
    IapManager.setResult(12);
    IapManager.handleResumeEvent();
    setSending(true);
    new SmsSendThread().start();
  }

  static void setSending(boolean on)
  {
    sending = on;
    // The send is over, and its time-out with it.
    if (!on && timeoutTimer != null)
    {
      timeoutTimer.cancel();
    }
  }

  /** The SMS for item is sent: not a payment; the code that its reply brings is asked of the player. */
  static void completePurchase(String item)
  {
    debug(item);
    IapManager.setResult(2);
  }

  static void setResult(String key, String value)
  {
    EncryptedPrefs.saveEncrypted(key, value);
  }

  /** The tier of the last purchase sent, 0 if none. */
  static int getTier()
  {
    try
    {
      return Integer.parseInt(EncryptedPrefs.readSetting(resultKeys[2]));
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  static String GetName()
  {
    return EncryptedPrefs.readSetting(resultKeys[5]);
  }

  static String getOfferInfo(int tier, String name)
  {
    return getProperty("IAP-OfferInfo-PP" + tier);
  }

  /** The library's billing provider by its key ("sms_2d", "http_2d", ...). */
  static String getBillingType(int tier, String name)
  {
    return IapUtils.getConfigValue("IAP-BillingType");
  }

  /** The code awaited is the library's stored unlock code: it is loaded again. */
  static void requestCode()
  {
    IapManager.loadUnlockCode();
  }

  /**
   * The code is accepted by the library, or is the one that the library's receiver already took
   * from the reply SMS while the code was asked for (paid: state 7, the code kept in its slot 39).
   */
  static boolean validateCode(int code)
  {
    return IapManager.verifyRequest(code) || IapManager.getState() == 7 && IapUtils.encode(String.valueOf(code)).equals(IapManager.getStoredCode());
  }

  /** An app property, "" if unset. */
  static String getProperty(String key)
  {
    String value = IapUtils.getConfigValue(key);
    return value != null ? value : "";
  }

  static void debug(String message)
  {
    Log.d("SmsBilling", message);
  }

  static void warning(String message)
  {
    Log.w("SmsBilling", message);
  }
}
