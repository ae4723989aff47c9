/*
 * Keeps billing state as encrypted strings in one private SharedPreferences file, with each entry
 * addressed by an element of the storageKeys array inherited from IapConstants. Reads go through
 * readSetting, which decrypts with getEncryptionKey. Writes go through saveEncrypted, which
 * encrypts with the key current at that moment. The last SMS time and the pending SKU list are
 * also passed through StringCodec.encode before saving and through decode after reading. Failed or
 * missing reads come back as an empty string rather than an exception.
 */
package com.solsatra.android2d.iap.storage;

import android.content.SharedPreferences;

import com.common.log.util.DebugLog;
import com.solsatra.android2d.iap.IapConstants;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.StringCodec;

public class EncryptedPrefs
        implements IapConstants {

    /**
     * Flags are stored as the string "1". Any other value, including the empty string returned for
     * a missing entry, reads as false.
     */
    public static boolean isRegistered() {
        String result = readSetting(storageKeys[0]);

        return (result != null) && (result.equals("1"));
    }

    public static boolean isSmsSent() {
        String result = readSetting(storageKeys[4]);

        return (result != null) && (result.equals("1"));
    }

    /**
     * readSetting returns an empty string for a missing entry, so callers never see null here.
     */
    public static String getUserId() {
        String tmp = readSetting(storageKeys[1]);
        if (tmp == null)
            return "";

        return tmp;
    }

    public static String getAccountName() {
        String tmp = readSetting(storageKeys[8]);
        if (tmp == null)
            return "";

        return tmp;
    }

    /**
     * Decodes the stored value and parses it as a long. A missing, empty or unparseable value
     * gives 0.
     */
    public static long getLastSmsTime() {
        String tmp = readSetting(storageKeys[18]);
        if ((tmp == null) || (tmp.length() == 0))
            return 0L;

        tmp = StringCodec.decode(tmp);

        long result = 0L;
        try {
            result = Long.parseLong(tmp);
        } catch (Exception e) {
            result = 0L;
        }

        return result;
    }

    /**
     * Reverses setPendingSkus by decoding and splitting on ';'. It returns null when nothing is
     * stored. Because split drops trailing empty strings, a stored "a;b;" yields {"a", "b"}.
     */
    public static String[] getPendingSkus() {
        String tmp = readSetting(storageKeys[19]);
        if ((tmp == null) || (tmp.equals(""))) {
            return null;
        }
        tmp = StringCodec.decode(tmp);

        String[] skus = tmp.split(";");
        return skus;
    }

    public static boolean isVerified() {
        String result = readSetting(storageKeys[5]);

        return (result != null) && (result.equals("1"));
    }

    public static String getShortCode() {
        String str = readSetting(storageKeys[10]);

        if (str == "") {
            return null;
        }

        return str;
    }

    public static String getOrderIdValue() {
        String str = readSetting(storageKeys[14]);

        if (str == "") {
            return null;
        }

        return str;
    }

    public static String getChannelId() {
        String str = readSetting(storageKeys[15]);

        if (str == "") {
            return null;
        }

        return str;
    }

    public static String getPurchaseId() {
        String str = readSetting(storageKeys[34]);

        if (str == "") {
            return null;
        }

        return str;
    }

    public static String getPendingResult() {
        String str = readSetting(storageKeys[45]);

        if (str == "") {
            return null;
        }

        return str;
    }

    public static void setOrderId(String id) {
        saveEncrypted(storageKeys[14], id);
    }

    public static void setChannelId(String id) {
        saveEncrypted(storageKeys[16], id);
    }

    public static void setPurchaseId(String id) {
        saveEncrypted(storageKeys[34], id);
    }

    public static void setPendingResult(String id) {
        saveEncrypted(storageKeys[45], id);
    }

    /**
     * The time is encoded here and then encrypted by saveEncrypted. getLastSmsTime undoes both
     * steps in reverse order.
     */
    public static void setLastSmsTime(String time) {
        time = StringCodec.encode(time);
        saveEncrypted(storageKeys[18], time);
    }

    public static void setShortCode(String id) {
        saveEncrypted(storageKeys[10], id);
    }

    public static void setPendingMessage(String id) {
        saveEncrypted(storageKeys[11], id);
    }

    /**
     * Appends ';' after every SKU, so {"a", "b"} becomes "a;b;", and then encodes and saves the
     * result. A null array contributes no entries.
     */
    public static void setPendingSkus(String[] skus) {
        String tmp = "";
        if (skus != null) {
            for (int i = 0; i < skus.length; i++) {
                tmp = tmp + skus[i] + ";";
            }
        }
        tmp = StringCodec.encode(tmp);
        saveEncrypted(storageKeys[19], tmp);
    }

    /**
     * Opens the private preferences file (mode 0), reads the raw value and decrypts it with the
     * current key. A missing or empty value, or any exception, gives an empty string; this
     * includes a failed decrypt.
     */
    public static String readSetting(String id) {
        String result = "";
        try {
            SharedPreferences settings = AppContext.getContext().getSharedPreferences("SMSPrefsFile", 0);

            result = settings.getString(id, "");

            if (result != null && !result.equals("")) {
                result = StringCodec.decrypt(result, getEncryptionKey());
            } else {
                result = "";
            }
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * The array lookup happens before readSetting's try block, so an index outside storageKeys
     * throws instead of returning empty.
     */
    public static String getStoredValue(int index) {
        return readSetting(storageKeys[index]);
    }

    /**
     * Non-empty values are encrypted; null or empty ones are stored unchanged, which lets callers
     * such as setPurchaseId("") clear an entry. commit writes synchronously, and any exception is
     * swallowed, so a failed write leaves no trace.
     */
    public static void saveEncrypted(String id, String value) {
        try {
            SharedPreferences settings = AppContext.getContext().getSharedPreferences("SMSPrefsFile", 0);
            SharedPreferences.Editor editor = settings.edit();
            if ((value != null) && (!value.equals(""))) {
                value = StringCodec.encrypt(value, getEncryptionKey());
            }
            editor.putString(id, value);

            editor.commit();
        } catch (Exception localException) {
        }
    }

    public static void saveEncryptedAt(String value, int index) {
        saveEncrypted(storageKeys[index], value);
    }

    /**
     * Config id 2 selects the "HDIDFV" device value; any other id selects "IMEI". A null or empty
     * result falls back to the fixed default. Longer values are cut to 16 characters, so a
     * 20-character id keeps characters 0 to 15. If the lookup throws, the error is logged and the
     * default is returned.
     */
    public static String getEncryptionKey() {
        String key = "abcd?a123456789";
        try {
            int billingId = IapManager.getConfigId();
            if (billingId != 2) {
                key = DeviceInfo.getInfo("IMEI");
            } else {
                key = DeviceInfo.getInfo("HDIDFV");
            }
            // A missing or empty device id falls back to the fixed key
            if (key == null || key.equals("")) {
                key = "abcd?a123456789";
            }

            if (key.length() > 16) {
                key = key.substring(0, 16);
            }
        } catch (Exception e) {
            DebugLog.error("IAP-RMS", "Error when getting encryption key: " + e);
        }

        return key;
    }
}
