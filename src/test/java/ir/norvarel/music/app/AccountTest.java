/*
 * Robolectric tests that drive the settings, subscription history, refer and earn, and payment
 * screens against a local test server. Every test first calls start, which empties the server's
 * record lists and opens the launcher; it then reaches a screen through menu or buy. From there it
 * checks prefs, serialized files, started intents, list rows and the records the server received.
 * Requests run on worker threads, so each check that waits on a result goes through waitFor, which
 * keeps the main looper running.
 */
package ir.norvarel.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.fragment.FragmentSmsMenu;
import ir.norvarel.music.app.utils.DeviceMessageDigest;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Settings, subscription history, refer and earn, and the payment screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Shared by the helpers and set anew by start, so a test must call start before anything else.
     */
    StandInServer server;
    Activity home;

    void start() throws Exception {
        server = ServerStandIn.use();
        // The stand-in outlives a test, and what it stored with it.
        for (String kind : new String[] {"listing", "message", "payment", "verify", "yekpay", "crypto", "subscription"}) {
            server.records(kind).clear();
        }
        // The launcher screen, from which menu and buy tap their way to the other screens.
        home = Screens.open(Screens.launcher());
    }

    /** Requests run on a worker thread: lets the main looper run until the condition holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so one that already holds returns at once;
        // 3000 rounds of 10 ms give about 30 seconds before the failure.
        for (int i = 0; i < 3000; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
            Screens.idle();
        }
        throw new AssertionError("timed out");
    }

    /**
     * Reads with a false default, so an unset key reads false; keys that default to true need
     * SharedPref.readBoolTrue instead.
     */
    static boolean pref(String key) {
        return SharedPref.readBool(RuntimeEnvironment.getApplication(), key);
    }

    /**
     * One server listing row; in these tests type 1 is what the manager choice registers, and type
     * 2 is what the advertiser search finds.
     */
    static Map<String, Object> listing(int id, String ccode, String phone, int type, String deviceid) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("ccode", ccode);
        row.put("phone", phone);
        row.put("type", type);
        row.put("deviceid", deviceid);
        row.put("cname", "");
        return row;
    }

    /**
     * Taps the menu label on the launcher and opens the screen that tap started.
     */
    Activity menu(int label) throws Exception {
        Screens.tap(home, label);
        return Screens.openNext(home);
    }

    /** Opens a payment screen from the buy dialog, keeping its controller to return to it. */
    <T extends Activity> ActivityController<T> buy(int label, Class<T> screen) {
        Screens.tap(home, R.string.buy);
        Screens.tap(SmsActivity.context.alertDialogBuy.getWindow().getDecorView(), home.getString(label));
        // The payment screen is built from the intent the buy dialog started, and setup takes it
        // through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup();
        Screens.idle();
        return controller;
    }

    static void fillBilling(Activity form, String country) {
        // The values line up with the ids by index; the country is the seventh, which is why it is
        // the only one a test passes in.
        String[] values = {"Ada", "Lovelace", "ada@example.com", "+15550100", "1 Main St", "10001", country, "New York", "yearly"};
        int[] ids = {R.id.firstName, R.id.lastName, R.id.email, R.id.mobile, R.id.address, R.id.postalCode, R.id.country, R.id.city, R.id.description};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** Taps pay; Google sign-in can't answer here, so it returns no account and the typed e-mail stays. */
    static void pay(Activity form) {
        form.findViewById(R.id.btn).performClick();
        // The sign-in intent is answered with RESULT_CANCELED and no data.
        Intent signIn = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        Screens.idle();
    }

    static Intent browser(Activity form) throws InterruptedException {
        // The one-element array lets the lambda keep the intent it finds.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(form).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        return started[0];
    }

    /**
     * A RecyclerView binds rows only after it is measured and laid out; 720 by 5000 exact lays out
     * as many rows as fit, and only those attached rows are returned.
     */
    static List<View> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    static int count(Activity screen) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter();
        // -1 when there is no adapter yet, so a wait on a count of 0 passes only once the adapter
        // is set.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    @Test
    public void settingsLoadAndSaveEachPrefAndDeleteTheDesktopDataOnTheServer() throws Exception {
        start();
        // The listing is keyed on this device's fingerprint, so that the delete below has a record
        // of its own to remove.
        String device = DeviceMessageDigest.getInstance().fingerPrint();
        server.records("listing").add(listing(1, "1", "2025550100", 1, device));
        // Turned on first, so the delete can be seen turning it off.
        FragmentSmsMenu.context.switchCompat0.setChecked(true);
        // A saved list gives the clear button something to empty.
        Serialize.getInstance().saveToFile(home, new ArrayList<>(Arrays.asList("+15550100")), "dontdistrub");
        // With the SMS role available, the default-app box asks for it instead of doing nothing.
        shadowOf(home.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_SMS);
        Activity setting = menu(R.string.menu_setting);

        // Each entry gives the box id, its pref key and the state it shows when unset.
        Object[][] boxes = {{R.id.chk, "notealert", true}, {R.id.chk_sound_error, "endbeeperror", false}, {R.id.chk_sound, "endbeep", false},
                {R.id.chk_call_block, "blockcallnoti", true}, {R.id.chk_phone_call_receiver, "phonecallreceivernoti", true},
                {R.id.chk_show_setting_alert_sum, "show_setting_alert_sum", true}, {R.id.chk_show_setting_alert_delay, "show_setting_alert_delay", true},
                {R.id.chk_show_setting_msg_block, "isMsgBlock_note", false}, {R.id.chk_show_auto_pc, "show_auto_pc", true},
                {R.id.chk_bss_panel_actvie, "chk_bss_panel_actvie", false}};
        for (Object[] box : boxes) {
            String key = (String) box[1];
            boolean byDefault = (Boolean) box[2];
            CheckBox check = setting.findViewById((Integer) box[0]);
            assertEquals(key, byDefault, check.isChecked());
            check.performClick();
            // One click stores the opposite of the default; keys that default to true are read
            // with readBoolTrue so that unset stays true.
            assertEquals(key, !byDefault, byDefault ? SharedPref.readBoolTrue(setting, key) : pref(key));
        }
        setting.findViewById(R.id.switch_sim).performClick();
        assertTrue(pref("sim_change_auto"));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.sim_change_limit_layout).getVisibility());
        ((EditText) setting.findViewById(R.id.d_sim_change_limit_edt)).setText("40");
        // Typing alone stores the limit as an int, with no save step.
        assertEquals(40, SharedPref.readInt(setting, "sim_change_limit_auto"));
        // The pause field shows 5 while its pref is unset.
        assertEquals("5", ((EditText) setting.findViewById(R.id.d_pause_setting)).getText().toString());
        ((EditText) setting.findViewById(R.id.d_pause_setting)).setText("12");
        assertEquals(12, SharedPref.readInt(setting, "auto_pause_sending"));

        ((EditText) setting.findViewById(R.id.export_edt)).setText("sms_backup");
        Screens.tap(setting, R.string.export);
        assertEquals("sms_backup", SharedPref.read(setting, "export_folder"));
        // The export stores the folder name and creates it under Download in external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/sms_backup").isDirectory());

        setting.findViewById(R.id.chk_default).performClick();
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, shadowOf(setting).getNextStartedActivity().getAction());

        Screens.tap(setting, R.string.clear_dont_disturb);
        // Clearing leaves an empty list in the file rather than removing it, since a removed file
        // would read as null.
        assertEquals(new ArrayList<>(), Serialize.getInstance().readFromFile(setting, "dontdistrub"));

        Screens.tap(setting, R.string.delete_desktop_data);
        assertFalse(FragmentSmsMenu.context.switchCompat0.isChecked());
        assertFalse(pref("auto_connect_pc"));
        // The server's listing is removed by a request on a worker thread, hence the wait.
        waitFor(() -> server.records("listing").isEmpty());
    }

    @Test
    public void subscriptionHistoryListsTheDevicesSubscriptions() throws Exception {
        start();
        // Test code alone may give the stand-in a paid record.
        Map<String, Object> sub = listing(0, "", "", 0, DeviceMessageDigest.getInstance().fingerPrint());
        sub.put("date", "2026-01-02 10:00");
        sub.put("plan", "monthly");
        sub.put("price", "12 EUR");
        sub.put("gateway", "shepa");
        server.records("subscription").add(sub);
        Activity history = menu(R.string.menu_sub_history);
        waitFor(() -> count(history) == 1);
        List<String> shown = Screens.texts(rows(history).get(0));
        // A row shows the plan, the price, the gateway and the date, in that order.
        assertEquals(Arrays.asList("monthly", "12 EUR", "shepa", "2026-01-02 10:00"), shown);
    }

    @Test
    public void referAndEarnRegistersListsSearchesAndMessagesAnOwner() throws Exception {
        start();
        String device = DeviceMessageDigest.getInstance().fingerPrint();
        Activity refer = menu(R.string.menu_refer);
        // An empty first page shows the not-found layout, and the count of 0 proves the adapter
        // has been set.
        waitFor(() -> count(refer) == 0 && refer.findViewById(R.id.not_found_layout).isShown());

        Screens.tap(refer, R.string.refer_reg);
        Dialog reg = ShadowDialog.getLatestDialog();
        reg.findViewById(R.id.manager).performClick();
        ((EditText) reg.findViewById(R.id.edt)).setText("2025550100");
        reg.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> count(refer) == 1);
        Map<String, Object> mine = server.records("listing").get(0);
        // The manager registration stores this device, type 1, the typed phone and country code
        // "1".
        assertEquals(Arrays.asList(device, 1, "2025550100", "1"), Arrays.asList(mine.get("deviceid"), mine.get("type"), mine.get("phone"), mine.get("ccode")));
        // The call button is hidden on a listing of one's own, though it still takes up its place.
        assertEquals(View.INVISIBLE, rows(refer).get(0).findViewById(R.id.call).getVisibility());

        server.records("listing").add(listing(50, "1", "2025550177", 2, "other"));
        // Both phones contain the search text, but only the one with country code "1" is listed.
        server.records("listing").add(listing(51, "44", "2025550177", 2, "abroad"));
        Screens.tap(refer, R.string.search);
        Dialog search = ShadowDialog.getLatestDialog();
        search.findViewById(R.id.advertiser).performClick();
        ((EditText) search.findViewById(R.id.edt)).setText("555017");
        search.findViewById(R.id.submit_btn).performClick();
        // The phone field of a row shows "Code: " with the listing id, not the number.
        waitFor(() -> count(refer) == 1 && "Code: 50".equals(((TextView) rows(refer).get(0).findViewById(R.id.phone)).getText().toString()));

        rows(refer).get(0).findViewById(R.id.call).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        ((EditText) message.findViewById(R.id.edt_phone)).setText("+15550100");
        ((EditText) message.findViewById(R.id.edt_email)).setText("ada@example.com");
        ((EditText) message.findViewById(R.id.edt_msg)).setText("I manage ads");
        message.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> server.records("message").size() == 1);
        Map<String, Object> sent = server.records("message").get(0);
        // The message goes from this device to the owner's device id with status 1.
        assertEquals(Arrays.asList(device, "other", "I manage ads", 1), Arrays.asList(sent.get("sdeviceid"), sent.get("rdeviceid"), sent.get("message"), sent.get("status")));
    }

    @Test
    public void referAndEarnLoadsTheNextPageOf200AtTheEndOfTheList() throws Exception {
        start();
        // 201 listings: one page of 200 and one more row after it.
        for (int i = 1; i <= 201; i++) {
            server.records("listing").add(listing(i, "1", "20255501" + i, 2, "device" + i));
        }
        Activity refer = menu(R.string.menu_refer);
        waitFor(() -> count(refer) == 200);
        RecyclerView list = refer.findViewById(R.id.recyclerview);
        // Lays the list out before scrolling, so the scroll can reach its last row and ask for the
        // next page.
        rows(refer);
        list.scrollBy(0, 1000000);
        waitFor(() -> count(refer) == 201);

        // A search starts the list afresh, and its next page is again the one at 200, of the
        // same search: the managers' listing 202 is not among them.
        server.records("listing").add(listing(202, "1", "2025550202", 1, "manager"));
        Screens.tap(refer, R.string.search);
        ShadowDialog.getLatestDialog().findViewById(R.id.advertiser).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
        // Only 200 come back: the new search restarts the list at its first page, and the manager
        // listing is not counted.
        waitFor(() -> count(refer) == 200);
        // A page that fails, with the server out of reach, is asked for again at the next scroll.
        SharedPref.write(refer, "main_url", "http://127.0.0.1:1");
        list.scrollToPosition(0);
        rows(refer);
        list.scrollBy(0, 1000000);
        // The loading view shows while the page is asked for and hides once it fails.
        assertTrue(refer.findViewById(R.id.pro_la).isShown());
        waitFor(() -> !refer.findViewById(R.id.pro_la).isShown());
        SharedPref.write(refer, "main_url", server.baseUrl);
        list.scrollToPosition(0);
        rows(refer);
        list.scrollBy(0, 1000000);
        // With the address restored, the same scroll asks again and the row at 200 arrives.
        waitFor(() -> count(refer) == 201);
    }

    @Test
    public void shepaStartsThePaymentAtItsPageAndTheVerificationOnReturnIsUnpaid() throws Exception {
        start();
        ActivityController<ShepaActivity> controller = buy(R.string.pay_shepa, ShepaActivity.class);
        ShepaActivity shepa = controller.get();
        fillBilling(shepa, "Germany");
        pay(shepa);
        // Sign-in gave no account, so the typed e-mail is what gets stored.
        assertEquals("ada@example.com", SharedPref.read(shepa, "email"));
        Intent page = browser(shepa);
        String token = (String) server.records("payment").get(0).get("id");
        // The token in the page address is the id of the payment record the server created.
        assertEquals(server.baseUrl + "/api/v1/start/" + token, page.getDataString());
        // The flag marks a payment as open, so that a return to the screen verifies it.
        assertTrue(pref("closepayshepa0"));

        // Pausing and resuming stands for coming back from the payment page; the server answers
        // unpaid.
        controller.pause().resume();
        waitFor(() -> !pref("closepayshepa0"));
        assertEquals("Reject", ShadowToast.getTextOfLatestToast());
        assertFalse(pref("closepayshepashepa"));
        assertEquals("", SharedPref.read(shepa, "authority"));
        // After the unpaid answer the flags and the authority are cleared, and the buy dialog is
        // shown again.
        assertTrue(SmsActivity.context.alertDialogBuy.isShowing());
    }

    @Test
    public void yekPayStartsThePaymentAtItsPageAndTheVerificationOnReturnIsUnpaid() throws Exception {
        start();
        ActivityController<YekPayActivity> controller = buy(R.string.pay_yekpay, YekPayActivity.class);
        YekPayActivity yekpay = controller.get();
        fillBilling(yekpay, "Israel");
        pay(yekpay);
        // The stored country is "spain" for the typed Israel.
        assertEquals("spain", SharedPref.read(yekpay, "country"));
        Intent page = browser(yekpay);
        String authority = (String) server.records("payment").get(0).get("id");
        assertEquals(server.baseUrl + "/api/payment/start/" + authority, page.getDataString());
        assertTrue(pref("closepay0"));

        controller.pause().resume();
        waitFor(() -> server.records("verify").size() == 1);
        assertEquals(0, server.records("verify").get(0).get("code"));
        // One verification reaches the server, with code 0 and isMonthly false.
        assertEquals(false, server.records("verify").get(0).get("isMonthly"));
        assertFalse(pref("closepay0"));
        assertFalse(pref("closepay"));
        assertFalse(yekpay.isFinishing());
        // The screen stays open, and the server ends with two records of this kind.
        waitFor(() -> server.records("yekpay").size() == 2);
    }

    @Test
    public void cryptoListsItsOptionsAndTheSubmittedHashIsAnsweredNotVerified() throws Exception {
        start();
        CryptoActivity crypto = buy(R.string.pay_crypto, CryptoActivity.class).get();
        waitFor(() -> count(crypto) == 3);
        // The first of the three rows shows the coin, the network and the address.
        assertEquals(Arrays.asList("USDT", "TRC20", "YOUR_USDT_TRC20_ADDRESS"), Screens.texts(rows(crypto).get(0)));

        ((EditText) crypto.findViewById(R.id.hash_edt)).setText("0xabcdef0123456789");
        Screens.tap(crypto, R.string.submit);
        waitFor(crypto::isFinishing);
        assertEquals("0xabcdef0123456789", server.records("crypto").get(0).get("hash"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not verified"));
        // After the answer the screen finishes, a toast says the hash is not verified, and the
        // dialog's crypto loading view stays shown.
        assertTrue(SmsActivity.context.alertDialogBuy.findViewById(R.id.pay_crypto_loading).isShown());
    }

    @Test
    public void theBillingFormStopsAtItsFirstEmptyFieldBeforeSignIn() throws Exception {
        start();
        ShepaActivity shepa = buy(R.string.pay_shepa, ShepaActivity.class).get();
        fillBilling(shepa, "Germany");
        ((EditText) shepa.findViewById(R.id.mobile)).setText("");
        shepa.findViewById(R.id.btn).performClick();
        // Fields are checked before sign-in: an empty mobile gets this error, no activity is
        // started, and no billing pref is stored.
        assertEquals(shepa.getString(R.string.lenght_too_high), ((EditText) shepa.findViewById(R.id.mobile)).getError());
        assertNull(shadowOf(shepa).getNextStartedActivity());
        assertEquals("", SharedPref.read(shepa, "firstName"));
    }

    @Test
    public void aShortCryptoHashIsRefusedWithoutARequest() throws Exception {
        start();
        CryptoActivity crypto = buy(R.string.pay_crypto, CryptoActivity.class).get();
        ((EditText) crypto.findViewById(R.id.hash_edt)).setText("0xabcdef0");
        Screens.tap(crypto, R.string.submit);
        assertEquals(crypto.getString(R.string.plz_fill), ((EditText) crypto.findViewById(R.id.hash_edt)).getError());
        // Gives any stray request time to reach the server before it is checked that none did.
        Thread.sleep(100);
        Screens.idle();
        assertTrue(server.records("crypto").isEmpty());
        assertFalse(crypto.isFinishing());
    }

    @Test
    public void anExportFolderNameOfOtherCharactersIsRefused() throws Exception {
        start();
        Activity setting = menu(R.string.menu_setting);
        ((EditText) setting.findViewById(R.id.export_edt)).setText("my folder");
        Screens.tap(setting, R.string.export);
        // A space makes the name invalid, so an error is set and the folder pref stays empty.
        assertEquals(setting.getString(R.string.invalid_folder_name), ((EditText) setting.findViewById(R.id.export_edt)).getError());
        assertEquals("", SharedPref.read(setting, "export_folder"));
    }

    @Test
    public void aMessageWithAnEmptyFieldIsNotSent() throws Exception {
        start();
        server.records("listing").add(listing(7, "1", "2025550177", 1, "other"));
        Activity refer = menu(R.string.menu_refer);
        waitFor(() -> count(refer) == 1);
        rows(refer).get(0).findViewById(R.id.call).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        // The dialog names the receiver's kind and the listing id, here 7.
        assertEquals(refer.getString(R.string.send_to2) + " " + refer.getString(R.string.manager) + " " + refer.getString(R.string.code) + " 7",
                ((TextView) message.findViewById(R.id.info)).getText().toString());
        ((EditText) message.findViewById(R.id.edt_phone)).setText("+15550100");
        ((EditText) message.findViewById(R.id.edt_msg)).setText("Hello");
        message.findViewById(R.id.submit_btn).performClick();
        assertTrue(message.isShowing());
        // A missing e-mail keeps the dialog open, sets an error on that field and sends nothing.
        assertEquals(refer.getString(R.string.is_empty), ((EditText) message.findViewById(R.id.edt_email)).getError());
        assertTrue(server.records("message").isEmpty());
    }
}
