package com.norlelia.xjh.receiver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import cn.smssdk.SMSSDK;

/**
 * Reads an incoming SMS (android.provider.Telephony.SMS_RECEIVED) and hands the verification
 * code in it to the listener.
 */
public class SMSReceiver extends BroadcastReceiver {

	// a run of 4 to 6 digits that is not part of a longer number
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

	private final SMSSDK.VerifyCodeReadListener listener;

	public SMSReceiver(SMSSDK.VerifyCodeReadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Without a pdus extra the broadcast carries no message, and it is ignored.
		Object[] pdus = intent.getExtras() == null ? null : (Object[]) intent.getExtras().get("pdus");
		if (pdus == null) {
			return;
		}
		// When the format extra is absent, the parts are read as 3GPP.
		String format = intent.getStringExtra("format");
		if (format == null) {
			format = SmsMessage.FORMAT_3GPP;
		}
		// a long message comes in several parts
		StringBuilder text = new StringBuilder();
		for (Object pdu : pdus) {
			SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (msg != null && msg.getMessageBody() != null) {
				text.append(msg.getMessageBody());
			}
		}
		// Only the first code in the joined text is reported. For "code 123456, valid 10 min" the
		// result is 123456, while a 7-digit run such as 1234567 is skipped whole.
		Matcher m = CODE.matcher(text);
		if (m.find()) {
			listener.onReadVerifyCode(m.group(1));
		}
	}
}
