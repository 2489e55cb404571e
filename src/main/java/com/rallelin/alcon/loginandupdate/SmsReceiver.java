/*
 * Joins the text of every part of an incoming SMS, keeps only its digits and sends them as the
 * code extra of an in-process broadcast.
 */
package com.rallelin.alcon.loginandupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

/**
 * Reads the one-time code from an incoming SMS and hands it to the OTP screen
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder messageBody = new StringBuilder();
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            messageBody.append(message.getMessageBody());
        }
        Intent codeIntent = new Intent("SmsBroadcast");
        // "Your verification code is 482913" gives 482913, but any other digits in the text would
        // be joined onto the code.
        codeIntent.putExtra("code", messageBody.toString().replaceAll("\\D", ""));
        // A local broadcast reaches only receivers registered through LocalBroadcastManager in
        // this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(codeIntent);
    }
}
