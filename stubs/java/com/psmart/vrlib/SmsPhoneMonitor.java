/*
 * Replacement for the headset SDK's SMS and phone monitor, on plain Android: an SMS_RECEIVED
 * receiver and a call-state listener that hand what they see to the listener.
 */
package com.psmart.vrlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes incoming SMS and call-state changes, once the matching register methods run, to the
 * listener from setMonitorListener, dropping them while none is set. An SMS becomes JSON:
 * phoneNumber from the first part's sender, message as all part bodies joined in order. A
 * call-state change carries the display names of contacts matching the number.
 */
public class SmsPhoneMonitor {

    public interface onSmsPhoneStateCallback {
        void onPhoneStateChanged(int state, String incomingNumber, List<String> contacts);

        void onSmsReceived(JSONObject sms);
    }

    private final Context context;
    private onSmsPhoneStateCallback listener;

    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (messages == null || messages.length == 0 || listener == null) {
                return;
            }
            StringBuilder text = new StringBuilder();
            for (SmsMessage message : messages) {
                text.append(message.getMessageBody());
            }
            JSONObject sms = new JSONObject();
            try {
                sms.put("phoneNumber", messages[0].getOriginatingAddress());
                sms.put("message", text.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onSmsReceived(sms);
        }
    };

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (listener != null) {
                listener.onPhoneStateChanged(state, phoneNumber, getContactNames(phoneNumber));
            }
        }
    };

    public SmsPhoneMonitor(Context context) {
        this.context = context;
    }

    public void setMonitorListener(onSmsPhoneStateCallback listener) {
        this.listener = listener;
    }

    public void registeSmsPhoneReceiver() {
        context.registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    public void unregisteSmsPhoneReceiver() {
        context.unregisterReceiver(smsReceiver);
    }

    public void registePhoneStateListener() {
        telephony().listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void unRegistePhoneStateListener() {
        telephony().listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The names of the contacts with this number; empty when none or unreadable. */
    private List<String> getContactNames(String phoneNumber) {
        List<String> names = new ArrayList<>();
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return names;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return names;
    }
}
