package ir.norvarel.music.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.utils.SharedPref;

/**
 * Receives incoming SMS broadcasts. The PDUs in the "pdus" extra are the parts of one message,
 * which becomes one inbox row and one Notify call.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
    private String message;
    private SmsMessage currentSMS;
    private Bundle bundle;
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            bundle = intent.getExtras();
            if (bundle != null)
            {
                // A long message arrives as several PDUs, whose texts are joined in order and
                // stored and notified as one message.
                Object[] pdus = (Object[]) bundle.get("pdus");
                if(pdus != null && pdus.length > 0){
                    String phone_number = null;
                    message = "";
                    for (Object aPdus : pdus) {
                        currentSMS = getIncomingMessage(aPdus,bundle);
                        phone_number = currentSMS.getDisplayOriginatingAddress();
                        message = message + currentSMS.getDisplayMessageBody();
                    }
                    ContentValues values = new ContentValues();
                    values.put("address", phone_number);
                    values.put("body", message);
                    context.getContentResolver()
                            .insert(Uri.parse("content://sms/inbox"), values);
                    Notify(context, phone_number, message);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    private SmsMessage getIncomingMessage(Object aObject , Bundle bundle) {
        // The "format" extra tells createFromPdu whether the PDUs are 3GPP or 3GPP2 encoded.
        String format = bundle.getString("format");
        return SmsMessage.createFromPdu((byte[]) aObject, format);
    }
    synchronized public void Notify(Context context, String from, String message)
    {
        // Nothing is registered when the notification switch of SettingActivity is off.
        if (!SharedPref.readBoolTrue(MyApplication.getContext(), "notealert"))
            return;
        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // One channel serves every message; creating it again only updates it.
        String CHANNEL_ID = "sms";
        // Notification channels exist only from Android O, so below that this method does nothing
        // after the preference check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_MAX;
            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "My Notifications",
                    importance
            );
            mChannel.setDescription(from + " " + message);
            mChannel.setSound(null, null);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(mChannel);
            // Posted as id 1, which opening the inbox clears through this manager.
            MyFirebaseMessagingService.notificationManager = mNotificationManager;
            mNotificationManager.notify(1, new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.menu_logo).setContentTitle(from).setContentText(message).build());
        }
    }
}
