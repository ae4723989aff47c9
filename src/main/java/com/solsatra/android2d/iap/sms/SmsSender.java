package com.solsatra.android2d.iap.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.common.debug.log.DebugLog;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.ValueParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS reply to a purchase while IapManager waits for it (state 12): the first number
 * in a message is taken as the unlock code and checked with IapManager.verifyRequest.
 */
public final class SmsSender extends BroadcastReceiver {
	private final SmsBilling billing;

	SmsSender(final SmsBilling billing) {
		this.billing = billing;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			Matcher number = Pattern.compile("\\d+").matcher(String.valueOf(message.getMessageBody()));
			try {
				if (number.find() && IapManager.verifyRequest(ValueParser.parse(number.group()))) {
					return;
				}
			} catch (Exception e) {
				DebugLog.error(e);
			}
		}
	}
}
