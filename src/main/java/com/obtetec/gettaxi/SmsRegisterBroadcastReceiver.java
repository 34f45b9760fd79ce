/*
 * Joins the bodies of all parts of an incoming SMS into one string and passes it to listener,
 * which the registering code sets. Broadcasts with another action are ignored, and so are messages
 * that arrive while no listener is set.
 */
package com.obtetec.gettaxi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

// 收到簡訊時把內容交給 listener
public class SmsRegisterBroadcastReceiver extends BroadcastReceiver {
    
    public OnTaskCompleted<String> listener;
    
    @Override
    public void onReceive(Context content, Intent intent) {
        intent.getExtras().toString();

        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            StringBuilder body = new StringBuilder();
            // A long message arrives as several PDUs, and appending them in order rebuilds the
            // full text.
            SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);

            for (SmsMessage msg : msgs) {
                body.append(msg.getMessageBody());
            }

            if (listener != null) {
                listener.onTaskCompleted(body.toString());
            }
        }

    }
}
