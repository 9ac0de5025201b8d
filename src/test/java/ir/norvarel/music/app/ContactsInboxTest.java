package ir.norvarel.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;

import ir.norvarel.music.app.utils.SharedPref;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23 delete contacts, J24 divert, J25 inbox, J26 incoming SMS, J27 call blocking. */
@RunWith(RobolectricTestRunner.class)
public class ContactsInboxTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** A GSM SMS-DELIVER PDU, no SMSC: from +15550100, 7-bit text "Hi". */
    static final String PDU = "00" + "04" + "0891" + "51551000" + "0000" + "99309251619580" + "02" + "C834";

    void receiveSms() {
        byte[] pdu = new BigInteger("01" + PDU, 16).toByteArray();
        pdu = java.util.Arrays.copyOfRange(pdu, 1, pdu.length);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        Screens.idle();
    }

    @Test
    public void incomingSmsIsStoredInTheInboxAndNotified() {
        TableProvider.register("sms");
        receiveSms();

        Cursor inbox = app.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, null, null, null, null);
        inbox.moveToFirst();
        assertEquals("+15550100", inbox.getString(inbox.getColumnIndex("address")));
        assertEquals("Hi", inbox.getString(inbox.getColumnIndex("body")));
        inbox.close();
        assertEquals("+15550100", shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(1).extras.getString("android.title"));
    }

    @Test
    public void theSettingsSwitchTurnsTheSmsNotificationOff() {
        TableProvider.register("sms");
        SharedPref.writeBool(app, "notealert", false);
        receiveSms();
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
    }
}
