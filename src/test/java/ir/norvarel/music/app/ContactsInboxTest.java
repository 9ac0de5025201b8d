/*
 * Drives the app's screens and services under Robolectric, with providers set up through
 * TableProvider.register. Contacts go in through the content resolver, SMS arrive as SMS_DELIVER
 * broadcasts built from hex PDUs, and calls are Call objects built by hand and handed to
 * CallService. Each test then reads the result back from provider rows, shared preferences, posted
 * notifications or a list of rejected numbers. Results that appear later are checked through
 * waitFor, which keeps idling the main looper until its condition holds or about five seconds have
 * passed.
 */
package ir.norvarel.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.telecom.IInCallAdapter;
import com.bpadashi.smspc.R;

import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.call.CallService;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;

import java.math.BigInteger;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Deleting contacts, divert, the inbox, incoming SMS and call blocking. */
@RunWith(RobolectricTestRunner.class)
public class ContactsInboxTest {

    /**
     * The test application whose content resolver, broadcasts, granted permissions and system
     * services every helper and test works through.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** A GSM SMS-DELIVER PDU, no SMSC: from +15550100, 7-bit text "Hi". */
    static final String PDU = "00" + "04" + "0891" + "51551000" + "0000" + "99309251619580" + "02" + "C834";

    /** The parts of one message, as hex PDUs, in one broadcast. */
    void receiveSms(String... hex) {
        // One byte array per message part, boxed in an Object[] because the "pdus" extra is read
        // back as an array of byte arrays.
        Object[] pdus = new Object[hex.length];
        for (int i = 0; i < hex.length; i++) {
            // Parsing the hex alone would drop leading zero bytes, so a 01 byte is put in front
            // and removed on the next line. For example "00C8" becomes "0100C8", which parses to
            // bytes 01 00 C8, and the copy keeps 00 C8. Because the top bit of 01 is clear,
            // toByteArray adds no sign byte ahead of it.
            byte[] pdu = new BigInteger("01" + hex[i], 16).toByteArray();
            pdus[i] = Arrays.copyOfRange(pdu, 1, pdu.length);
        }
        // All parts go in one broadcast, in the order given, which is how the long-SMS test gets
        // its two parts stored as a single message.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", pdus).putExtra("format", "3gpp"));
        // Idles so the receiver has stored and notified the message before the caller asserts
        // anything.
        Screens.idle();
    }

    /**
     * Polls up to 250 times with a 20 ms sleep each, about five seconds in all, idling the main
     * looper between checks so posted work can finish.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Screens.idle();
        }
        // The last check turns a timeout into a test failure rather than a silent return.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes one phone row. The raw contact id is what rows() later reads to tell contacts apart,
     * since some of them share a number.
     */
    void contact(long rawId, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.RAW_CONTACT_ID, rawId);
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        app.getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /**
     * Returns one column of every row, in the order the provider gives them. The
     * try-with-resources closes the cursor even when a read fails.
     */
    List<String> rows(Uri uri, String column) {
        List<String> out = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            while (cursor.moveToNext()) out.add(cursor.getString(0));
        }
        return out;
    }

    /** Ann and Ann at work share one number; Bob has his own. */
    void annTwiceAndBob() {
        // Has to run before the inserts below so that the contacts authority has a provider to
        // take them.
        TableProvider.register("com.android.contacts");
        // Written with spaces, while raw contact 2 has the same digits without them; the duplicate
        // tests need both forms to count as one number.
        contact(1, "Ann", "+1 555 0100");
        contact(2, "Ann at work", "+15550100");
        contact(3, "Bob", "+15550199");
    }

    /** Opens the delete screen with the contacts permissions and waits until the contacts are listed. */
    Activity openDeleteContacts() throws Exception {
        // Granted before opening, so the screen can read the contacts at once and later delete
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Activity delete = openFromMenu(R.string.menu_delete_contact);
        // The list counts as loaded once Bob's name shows anywhere in the window.
        waitFor(() -> Screens.texts(delete.getWindow().getDecorView()).contains("Bob"));
        return delete;
    }

    static Activity openFromMenu(int entry) throws Exception {
        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, entry);
        return Screens.openNext(home);
    }

    @Test
    public void deleteContactsKeepsTheFirstOfEachNumberThenDeletesOneThenAll() throws Exception {
        annTwiceAndBob();
        // A third contact with Ann's number, so the duplicate pass has to remove more than one
        // row.
        contact(4, "Ann again", "+15550100");
        Activity delete = openDeleteContacts();

        Screens.tap(delete, R.string.delete_duplicate);
        // Of raw contacts 1, 2 and 4, which share a number once spaces are ignored, only the first
        // (1) is kept; Bob (3) is untouched.
        waitFor(() -> rows(Phone.CONTENT_URI, Phone.RAW_CONTACT_ID).equals(Arrays.asList("1", "3")));
        // The provider changing first is not enough; this waits until the screen has refreshed and
        // dropped the removed row.
        waitFor(() -> !Screens.texts(delete.getWindow().getDecorView()).contains("Ann again"));

        RecyclerView list = delete.findViewById(R.id.listView1);
        // After the pass the list holds Ann and Bob, so the row at index 1 is Bob's, and deleting
        // it leaves only raw contact 1.
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        waitFor(() -> rows(Phone.CONTENT_URI, Phone.RAW_CONTACT_ID).equals(Arrays.asList("1")));

        Screens.tap(delete, R.string.delete_all);
        // Delete all clears every remaining row, here Ann's.
        waitFor(() -> rows(Phone.CONTENT_URI, Phone.RAW_CONTACT_ID).isEmpty());
    }

    /** Of two contacts with one number, the tapped row's goes, and a duplicates pass then keeps the other. */
    @Test
    public void deletingOneOfTwoContactsWithOneNumberKeepsTheOther() throws Exception {
        annTwiceAndBob();
        Activity delete = openDeleteContacts();

        ((RecyclerView) delete.findViewById(R.id.listView1)).getChildAt(0).findViewById(R.id.delete).performClick();
        // Only the tapped row's contact (raw 1) is deleted, even though raw 2 shares its number.
        waitFor(() -> rows(Phone.CONTENT_URI, Phone.RAW_CONTACT_ID).equals(Arrays.asList("2", "3")));
        Screens.tap(delete, R.string.delete_duplicate);
        // Nothing should change this time, so there is no row change to wait for; the loading view
        // turning GONE marks the pass as finished.
        waitFor(() -> delete.findViewById(R.id.list_load).getVisibility() == View.GONE);
        // With 2 and 3 left there is no longer a duplicate number, so both survive the pass.
        assertEquals(Arrays.asList("2", "3"), rows(Phone.CONTENT_URI, Phone.RAW_CONTACT_ID));
    }

    @Test
    public void divertHandsThePickedContactToTheRegistration() throws Exception {
        // The contact is stored with spaces; the test expects the saved divert number without
        // them.
        TableProvider.register("com.android.contacts");
        contact(1, "Ann", "+1 555 0100");
        Activity divert = openFromMenu(R.string.menu_divert);
        // The picker list counts as loaded once Ann's name shows.
        waitFor(() -> Screens.texts(divert.getWindow().getDecorView()).contains("Ann"));

        ((RecyclerView) divert.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        // Picking a contact finishes the picker screen; the confirmation dialog tapped next is
        // still shown after that.
        assertTrue(divert.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work reach shared preferences before they are read.
        Screens.idle();
        // The pick is saved under "divert" with its spaces removed: "+1 555 0100" becomes
        // "+15550100".
        assertEquals("+15550100", SharedPref.read(app, "divert"));
    }

    @Test
    public void inboxListsTheSmsClearsItsNotificationAndDeletesAllAsDefaultSmsApp() throws Exception {
        // The sms table has to be registered before the broadcast so the incoming message can be
        // stored.
        TableProvider.register("sms");
        // Received before the inbox is opened, so a notification with id 1 is already posted.
        receiveSms(PDU);
        // Granted only now, after the message is stored and before the inbox reads it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        Activity inbox = openFromMenu(R.string.menu_inbox);
        waitFor(() -> Screens.texts(inbox.getWindow().getDecorView()).contains("Hi"));
        // Opening the inbox removes the notification the incoming SMS raised under id 1.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));

        // Not yet the default SMS app: the tap asks for the role and deletes nothing.
        RoleManager roles = app.getSystemService(RoleManager.class);
        // The SMS role is made available but not held, so the delete below has to ask for it
        // first.
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_SMS);
        // Opens the delete confirmation from the options menu; the next line confirms it.
        shadowOf(inbox).clickMenuItem(R.id.menu_delete);
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), inbox.getString(R.string.delete));
        // The delete did not run; instead a role request was started for result, naming the SMS
        // role.
        assertEquals(RoleManager.ROLE_SMS, shadowOf(inbox).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_ROLE_NAME));
        // The single stored message is still there.
        assertEquals(1, rows(Telephony.Sms.CONTENT_URI, "body").size());

        // With the role now held, confirming again in the latest dialog deletes for real.
        shadowOf(roles).addHeldRole(RoleManager.ROLE_SMS);
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), inbox.getString(R.string.delete));
        // The screen drops the message from its list before the provider check below.
        waitFor(() -> !Screens.texts(inbox.getWindow().getDecorView()).contains("Hi"));
        assertTrue(rows(Telephony.Sms.CONTENT_URI, "body").isEmpty());
    }

    @Test
    public void incomingSmsIsStoredInTheInboxAndNotified() {
        TableProvider.register("sms");
        receiveSms(PDU);

        // The receiver writes the sender as the address and the joined text as the body of an
        // inbox row.
        assertEquals(Arrays.asList("+15550100"), rows(Telephony.Sms.Inbox.CONTENT_URI, "address"));
        assertEquals(Arrays.asList("Hi"), rows(Telephony.Sms.Inbox.CONTENT_URI, "body"));
        // The notification is posted under id 1, with the sender's number as its title.
        assertEquals("+15550100", shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(1).extras.getString("android.title"));
    }

    /** A long SMS in two UCS-2 parts ("Hi", "!") with a concatenation header, then a short one a second later. */
    @Test
    public void aLongSmsIsStoredOnceAndEveryMessageSharesOneChannel() {
        TableProvider.register("sms");
        String head = "00" + "44" + "0891" + "51551000" + "00" + "08" + "99309251619580";
        // Two parts of one message, sent in order in a single broadcast.
        receiveSms(head + "0A" + "0500030A0201" + "00480069", head + "08" + "0500030A0202" + "0021");
        // Moves the main looper's clock on by a second before the short message arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        receiveSms(PDU);

        // The two parts become one row with their texts joined in part order ("Hi" then "!"), and
        // the later message becomes a second row.
        assertEquals(Arrays.asList("Hi!", "Hi"), rows(Telephony.Sms.Inbox.CONTENT_URI, "body"));
        // Both messages notify through one channel, so a second delivery adds no channel.
        assertEquals(1, app.getSystemService(NotificationManager.class).getNotificationChannels().size());
    }

    @Test
    public void theSettingsSwitchTurnsTheSmsNotificationOff() {
        TableProvider.register("sms");
        // With the "notealert" preference false, the message is still received but no notification
        // is posted.
        SharedPref.writeBool(app, "notealert", false);
        receiveSms(PDU);
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
    }

    /** A call from the number, ringing, that records whether it was rejected. */
    static Call ringingCall(String number, List<String> rejected) {
        // Calls the Call constructor by reflection, passing a null Phone, the number as the call
        // id, an adapter that records rejections, a "dialer" package name and a target SDK level.
        Call call = ReflectionHelpers.callConstructor(Call.class, from(android.telecom.Phone.class, null), from(String.class, number),
                from(InCallAdapter.class, new InCallAdapter(new IInCallAdapter.Default() {
                    @Override
                    public void rejectCall(String callId, boolean withMessage, String message) {
                        // Records the number this helper was given, not the callId passed in, so
                        // the test can compare against the numbers it dialled in.
                        rejected.add(number);
                    }
                })), from(String.class, "dialer"), from(int.class, Build.VERSION_CODES.UPSIDE_DOWN_CAKE));
        // Set to ringing, since the service is only expected to act on incoming calls in that
        // state.
        shadowOf(call).setState(Call.STATE_RINGING);
        // The service reads the caller from the details handle, so it is given as a tel: URI
        // holding the same number.
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:" + number)).build());
        return call;
    }

    @Test
    public void aRingingCallFromATickedNumberIsRejected() {
        // Bob is saved unticked, so his call has to get through.
        Country unticked = new Country("Bob", "+15550199", false, 0, 1, -1);
        // Saved under "callblockfilter" before the service starts, so the service has the list
        // when the calls are added.
        Serialize.getInstance().saveToFile(app, new ArrayList<>(Arrays.asList(
                new Country("Ann", "+15550100", true, 0, 1, -1), unticked)), "callblockfilter");
        // Creates the service through its lifecycle so that onCallAdded runs on a set-up instance.
        CallService service = Robolectric.setupService(CallService.class);
        List<String> rejected = new ArrayList<>();

        Call ann = ringingCall("+15550100", rejected);
        // Ann is ticked in the saved list, so her call is rejected.
        service.onCallAdded(ann);
        service.onCallAdded(ringingCall("+15550199", rejected));
        // Removing the rejected call afterwards must not record anything more.
        service.onCallRemoved(ann);
        // Only Ann's number was rejected, once.
        assertEquals(Arrays.asList("+15550100"), rejected);
    }
}
