package ir.norvarel.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.sun.net.httpserver.HttpServer;

import ir.bpadashi.requester.model.Param;
import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.Model.Item;
import ir.norvarel.music.app.fragment.FragmentSmsContactList;
import ir.norvarel.music.app.services.ServicesApi;
import ir.norvarel.music.app.services.ServicesEmail;
import ir.norvarel.music.app.services.ServicesSend;
import ir.norvarel.music.app.utils.ApiUtlis;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The HTTP API, e-mail, WhatsApp and the WhatsApp contacts export. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    /**
     * SharedPref and Serialize write through this application, so screens opened later in the same
     * test read what the test stored.
     */
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Made anew in each setUp; openApi types its port into the screen, so the app's requests reach
     * it.
     */
    HttpServer api;
    /** What the local SMS API received: "METHOD uri\nheader\nbody" per request. */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Read by the handler on every request, so a test can change the reply mid-test, as
     * apiRequestFormsAndFailures sets 500 before its last call.
     */
    int status = 200;

    @Before
    public void setUp() throws IOException {
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", exchange -> {
            // String concatenation turns a missing Authorization header into the text "null",
            // which is why some expected records read "\nnull\n"; a GET with no body ends with an
            // empty third part.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                    + exchange.getRequestHeaders().getFirst("Authorization") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The length given to sendResponseHeaders matches the bytes written, so the client
            // reads exactly "queued".
            byte[] reply = "queued".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        api.start();
        // The message is set both as the stored setting and as the static SmsActivity.MSG, so
        // either reader sees "hello"; the expected requests carry text=hello rather than a row's
        // typed value.
        SharedPref.write(app, "smsMsg", "hello");
        SmsActivity.MSG = "hello";
    }

    @After
    public void tearDown() {
        // A zero delay stops the server at once, so the next test's server starts on a fresh port.
        api.stop(0);
    }

    /** Recipients as the recipients page keeps them. */
    void recipients(String... codes) {
        // The list is static, so it is cleared to keep recipients of an earlier test out of this
        // one.
        FragmentSmsContactList.countryList.clear();
        for (String code : codes) {
            // Each code fills the first two constructor values and starts ticked; the e-mail test
            // later unticks one with setSelected(false).
            FragmentSmsContactList.countryList.add(new Country(code, code, true, 0, 1, -1));
        }
        // A copy is saved under "sms", the same key that statuses reads back and the screens load
        // recipients from.
        Serialize.getInstance().saveToFile(app, new ArrayList<>(FragmentSmsContactList.countryList), "sms");
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Relies on the wanted dialog being the one shown last, and finds its button by the text of
     * the given string.
     */
    static void tapDialog(int stringId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.tap(dialog.getWindow().getDecorView(), dialog.getContext().getString(stringId));
    }

    /** Waits for work of other threads, posting the main looper's turns meanwhile. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 50 ms bound the wait to about 30 seconds.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Screens.idle();
        }
        // Checked once more after the loop, so a condition met during the last sleep still passes.
        if (!done.getAsBoolean()) fail("timed out waiting for " + what);
    }

    List<Integer> statuses() {
        List<Integer> out = new ArrayList<>();
        // A missing file reads as null and gives an empty list, so a comparison with expected
        // states simply fails until the file is written.
        List<Country> sms = (List<Country>) Serialize.getInstance().readFromFile(app, "sms");
        if (sms == null) return out;
        // States come out in saved order; the assertions expect 2 after a send, 4 after a failure
        // and 0 for an unticked recipient.
        for (Country country : sms) out.add(country.status);
        return out;
    }

    /** Opens the API screen from the home menu with the local API's address and a message param. */
    ApiActivity openApi(int method) throws Exception {
        // Starts from the launcher and the home menu, so the API screen opens as it would for a
        // user.
        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, R.string.menu_api);
        ApiActivity screen = (ApiActivity) Screens.openNext(home);
        // The address is typed without a port and the port goes in its own field; the requests
        // reaching the local server show the app joins the two.
        type(screen, R.id.api_url_edt, "http://127.0.0.1/sms/send");
        type(screen, R.id.api_port_edt, "" + api.getAddress().getPort());
        type(screen, R.id.api_provider_name_edt, "local");
        type(screen, R.id.key_header_edt, "Authorization");
        type(screen, R.id.value_header_edt, "key1");
        // "to" becomes the key of the numbers param; the row added below gets key "text" and value
        // "-".
        type(screen, R.id.key_num_edt, "to");
        type(screen, R.id.key_edt, "text");
        type(screen, R.id.value_edt, "-");
        Screens.tap(screen, R.string.api_add);
        // Ticking the row's message box makes it the message param, so the value sent is "hello"
        // and not "-".
        Screens.tap(screen.findViewById(R.id.recyclerView), screen.getString(R.string.api_is_msg));
        // The radio button picks the request form: the tests show radio_get sending a query
        // string, radio_post a form body and radio_json a JSON body.
        screen.findViewById(method).performClick();
        return screen;
    }

    Service startedService(Class<? extends Service> type) {
        // Robolectric records started services instead of running them, so the test checks the
        // next one is of the expected class and then builds it from that same intent and runs
        // create and onStartCommand by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void apiSendsAllNumbersInOneRequest() throws Exception {
        // With two recipients a single GET carries both numbers joined by a comma and URL-encoded:
        // 111,222 becomes to=111%2C222.
        recipients("111", "222");
        ApiActivity screen = openApi(R.id.radio_get);
        Screens.tap(screen, R.string.api_send);
        tapDialog(R.string.api_send_now);

        await("the request", () -> requests.size() == 1);
        assertEquals("GET /sms/send?text=hello&to=111%2C222\nkey1\n", requests.get(0));
        await("the states", () -> statuses().equals(Arrays.asList(2, 2)));
    }

    @Test
    public void apiSendsOneRequestPerRecipientThroughTheService() throws Exception {
        // The multi send gives one POST per recipient; the order between the two is not fixed,
        // hence contains rather than get.
        recipients("111", "222");
        ApiActivity screen = openApi(R.id.radio_post);
        Screens.tap(screen, R.string.api_send_multi);
        tapDialog(R.string.api_send_now);
        // The screen hands over after a fixed pause of four seconds.
        await("the hand-over", () -> screen.isFinishing());
        startedService(ServicesApi.class);

        await("two requests", () -> requests.size() == 2);
        assertTrue(requests.contains("POST /sms/send\nkey1\ntext=hello&to=111"));
        assertTrue(requests.contains("POST /sms/send\nkey1\ntext=hello&to=222"));
        await("the states", () -> statuses().equals(Arrays.asList(2, 2)));
        // The counter shows the sms_sent string, a line break and the count, here 2.
        String sent = SmsActivity.context.getString(R.string.sms_sent) + "\n2";
        await("the counters", () -> sent.equals(SmsActivity.txtSent.getText().toString()));
    }

    @Test
    public void apiScheduleKeepsTheSetUpAndSendsItAtTheTime() throws Exception {
        // Scheduling keeps the set-up in the alarm's intent; no request leaves until that intent
        // is run through ServicesApi.
        recipients("111", "222");
        ApiActivity screen = openApi(R.id.radio_json);
        Screens.tap(screen, R.string.api_send_multi);
        tapDialog(R.string.api_schedule);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped to the intent it would start.
        Intent scheduled = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(0, requests.size());
        Robolectric.buildService(ServicesApi.class, scheduled).create().startCommand(0, 1);
        await("two requests", () -> requests.size() == 2);
        assertTrue(requests.contains("POST /sms/send\nkey1\n{\"text\":\"hello\",\"to\":\"111\"}"));
        assertTrue(requests.contains("POST /sms/send\nkey1\n{\"text\":\"hello\",\"to\":\"222\"}"));
    }

    @Test
    public void apiSetUpIsSavedAndSharedAndLoadedBack() throws Exception {
        // Records can stay from earlier tests, so the count is taken first and a rise of one shows
        // this save was shared.
        StandInServer server = ServerStandIn.use();
        int shared = server.records("profile").size();
        recipients("111");
        ApiActivity screen = openApi(R.id.radio_post);
        Screens.tap(screen, R.string.api_save);
        Screens.tap(screen, R.string.api_save_server);
        await("the shared set-up", () -> server.records("profile").size() == shared + 1);

        // The provider name is cleared before each load, so seeing "local" again proves the tapped
        // set-up was loaded; tapping a row also finishes the list screen.
        for (int list : new int[]{R.string.api_load, R.string.api_profiles}) {
            type(screen, R.id.api_provider_name_edt, "");
            Screens.tap(screen, list);
            Activity setUps = Screens.openNext(screen);
            RecyclerView rows = setUps.findViewById(R.id.recyclerView);
            await("the set-ups", () -> rows.getChildCount() > 0);
            rows.getChildAt(0).performClick();
            assertTrue(setUps.isFinishing());
            assertEquals("local", ((EditText) screen.findViewById(R.id.api_provider_name_edt)).getText().toString());
        }
    }

    /**
     * Opens the screen that shows the numbers param as it would be sent and reads its text.
     */
    String numbers(ApiActivity screen) throws Exception {
        Screens.tap(screen, R.string.api_show_numbers);
        return ((TextView) Screens.openNext(screen).findViewById(R.id.text)).getText().toString();
    }

    /** The forms of the numbers that the number param carries; no recipients give none. */
    @Test
    public void apiNumbersAreJoinedSplitOrAnArray() throws Exception {
        // Saving null under "sms" leaves no recipients, and the numbers then read as an empty
        // string.
        Serialize.getInstance().saveToFile(app, null, "sms");
        assertEquals("", numbers(openApi(R.id.radio_get)));
        recipients("111", "222");
        ApiActivity screen = openApi(R.id.radio_get);
        assertEquals("111,222", numbers(screen));
        // The array form turns the numbers into a JSON array of strings; the splitter dialog then
        // switches to joining with the typed character ";".
        Screens.tap(screen, R.string.api_array);
        assertEquals("[\"111\",\"222\"]", numbers(screen));
        Screens.tap(screen, R.string.api_splitor);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_by_divider_char)).setText(";");
        tapDialog(R.string.done);
        assertEquals("111;222", numbers(screen));
    }

    /** A send after a dismissed one, and one after the header key changed, carry one number param and the typed header. */
    @Test
    public void apiSendsAgainWithOneNumberParamAndTheTypedHeader() throws Exception {
        // The first send's dialog is dismissed without sending; the second send must still carry a
        // single to param.
        recipients("111", "222");
        ApiActivity screen = openApi(R.id.radio_get);
        Screens.tap(screen, R.string.api_send);
        ShadowDialog.getLatestDialog().dismiss();
        Screens.tap(screen, R.string.api_send);
        tapDialog(R.string.api_send_now);
        await("the states", () -> statuses().equals(Arrays.asList(2, 2)));
        Screens.idle();
        // Changing the header key to X-Key leaves no Authorization header, so the second record
        // shows "null" in its place.
        type(screen, R.id.key_header_edt, "X-Key");
        Screens.tap(screen, R.string.api_send);
        tapDialog(R.string.api_send_now);
        await("two requests", () -> requests.size() == 2);
        assertEquals("GET /sms/send?text=hello&to=111%2C222\nkey1\n", requests.get(0));
        assertEquals("GET /sms/send?text=hello&to=111%2C222\nnull\n", requests.get(1));
    }

    /** Unticking the message box brings the row's value back; a set-up loaded back keeps comma-joined numbers. */
    @Test
    public void apiRowsAndLoadedSetUpsKeepTheirValues() throws Exception {
        // Unticking the message box on the first row brings back its typed value "-".
        recipients("111", "222");
        ApiActivity screen = openApi(R.id.radio_get);
        View row = ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0);
        row.findViewById(R.id.is_msg).performClick();
        assertEquals("-", ((EditText) row.findViewById(R.id.value_edt)).getText().toString());

        // Saves the set-up and loads it back from the list; the numbers are still joined with
        // commas.
        Screens.tap(screen, R.string.api_save);
        Screens.tap(screen, R.string.api_load);
        RecyclerView setUps = Screens.openNext(screen).findViewById(R.id.recyclerView);
        await("the set-ups", () -> setUps.getChildCount() > 0);
        setUps.getChildAt(0).performClick();
        assertEquals("111,222", numbers(screen));
    }

    /** The request forms and the address rules under ApiActivity and ServicesApi. */
    @Test
    public void apiRequestFormsAndFailures() throws Exception {
        // An address with no scheme and with its own query: the requests show the path /sms?user=u
        // kept, with further params appended after "&".
        SharedPref.write(app, "api_url_edt", "127.0.0.1/sms?user=u");
        SharedPref.write(app, "api_port_edt", "" + api.getAddress().getPort());
        // The numbers value is already JSON array text: the JSON body embeds it as an array, while
        // GET sends it as encoded text, %5B%22111%22%2C%22222%22%5D.
        Param numbers = new Param("to", "[\"111\",\"222\"]");
        numbers.isNumKey = true;
        // Its value "old" is replaced by the stored message, because the param is marked as the
        // message key.
        Param text = new Param("text", "old");
        text.isMsgKey = true;
        // One header with an empty key and value; the records show no Authorization header for it.
        List<Param> headers = Collections.singletonList(new Param("", ""));
        ApiUtlis utlis = new ApiUtlis(app, Arrays.asList(numbers, text), headers);

        // getRequestPostJson returns the reply body as bytes, here "queued".
        assertEquals("queued", new String((byte[]) utlis.getRequestPostJson(), StandardCharsets.UTF_8));
        assertEquals("POST /sms?user=u\nnull\n{\"to\":[\"111\",\"222\"],\"text\":\"hello\"}", requests.get(0));
        utlis.getRequestGet();
        assertEquals("GET /sms?user=u&to=%5B%22111%22%2C%22222%22%5D&text=hello\nnull\n", requests.get(1));

        // With the server replying 500, getRequestPost throws an IOException whose message
        // includes the status.
        status = 500;
        try {
            utlis.getRequestPost();
            fail("a refused request must throw");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("500"));
        }
    }

    /** Fills the e-mail form that the home menu opens, for recipients a@ and b@example.org. */
    Activity openEmail(String port) throws Exception {
        // Two e-mail recipients, ticked, replace the page's list before the home menu opens the
        // form.
        recipients("a@example.org", "b@example.org");
        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, R.string.menu_email);
        Activity screen = Screens.openNext(home);
        type(screen, R.id.smpt_edt, "127.0.0.1");
        type(screen, R.id.port_edt, port);
        type(screen, R.id.appEmail_edt, "me@example.org");
        type(screen, R.id.appPassword_edt, "secret");
        type(screen, R.id.fromTitle_edt, "Me");
        type(screen, R.id.subject_edt, "News");
        return screen;
    }

    @Test
    public void emailAllThroughTheServerMarksOnlyTheTickedOnes() throws Exception {
        StandInServer server = ServerStandIn.use();
        Activity screen = openEmail("587");
        // The second recipient is unticked; after sending all through the server it keeps state 0
        // while the first becomes 2.
        FragmentSmsContactList.countryList.get(1).setSelected(false);
        Screens.tap(screen, R.string.email_all);
        await("the states", () -> statuses().equals(Arrays.asList(2, 0)));
        List<Map<String, Object>> mails = server.records("email");
        assertEquals("a@example.org", mails.get(mails.size() - 1).get("toEmail"));
    }

    @Test
    public void emailOneByOneOverSmtp() throws Exception {
        // GreenMail listens on a free port with a user whose login and password match the ones
        // typed into the form.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.setUser("me@example.org", "me@example.org", "secret");
        smtp.start();
        try {
            Activity screen = openEmail("" + smtp.getSmtp().getPort());
            type(screen, R.id.text_edt, "typed news");
            Screens.tap(screen, R.string.email_one_by_one);
            startedService(ServicesEmail.class);

            // Two mails arrive, one per recipient; the first has the typed subject and the second
            // the typed body text.
            await("two mails", () -> smtp.getReceivedMessages().length == 2);
            assertEquals("News", smtp.getReceivedMessages()[0].getSubject());
            assertEquals("typed news", smtp.getReceivedMessages()[1].getContent().toString().trim());
            await("the states", () -> statuses().equals(Arrays.asList(2, 2)));
        } finally {
            // Stopped in finally so a failed assertion does not leave the SMTP port bound.
            smtp.stop();
        }
    }

    @Test
    public void emailFailureMarksTheRecipientFailedAndEndsTheSending() throws Exception {
        recipients("a@example.org");
        SharedPref.write(app, "smpt_edt", "127.0.0.1");
        // A server that takes the connection and never greets, then goes away.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The server and port go straight into the stored settings the e-mail service reads,
        // without the form.
        SharedPref.write(app, "port_edt", "" + silent.getLocalPort());
        Screens.open(Screens.launcher());
        // The static screen reference is filled with a fully set-up e-mail activity before the
        // service is started directly.
        EmailActivity.context = Robolectric.buildActivity(EmailActivity.class).setup().get();
        Robolectric.buildService(ServicesEmail.class).create().startCommand(0, 1);
        // After 300 ms the send is still waiting on the silent server, so the sending flag must
        // still be set.
        Thread.sleep(300);
        assertTrue(ServicesSend.isRun);
        // Closing the socket drops the queued connection; the recipient then ends in state 4 and
        // the flag clears.
        silent.close();
        await("the failure", () -> statuses().equals(Collections.singletonList(4)) && !ServicesSend.isRun);
    }

    /**
     * Kept so nextChat can read the chat intents started from the home activity.
     */
    Activity home;

    /** The WhatsApp screen from the home menu, for two recipients and no attachments yet. */
    Activity openWhatsapp() throws Exception {
        recipients("+989121234567", "+989127654321");
        // The attachment list is static, so it is emptied to keep an earlier test's file out.
        Values.attachment.clear();
        home = Screens.open(Screens.launcher());
        Screens.tap(home, R.string.menu_whatsapp);
        return Screens.openNext(home);
    }

    /** Sends the text from the WhatsApp screen, which hands over after half a second. */
    static void send(Activity screen, String text) {
        type(screen, R.id.edt, text);
        Screens.tap(screen, R.string.whatsapp_send);
        // Idling the main looper for 600 ms covers the half-second hand-over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Continue on the recipients page's WhatsApp dialog: the next recipient's chat opens. */
    Intent nextChat() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Each press of Continue starts one chat intent, taken in order from those the home
        // activity started.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void whatsappHandsEachRecipientWithTheAttachmentToWhatsapp() throws Exception {
        Activity screen = openWhatsapp();
        Screens.tap(screen, R.string.whatsapp_attach);
        tapDialog(R.string.file);
        tapDialog(R.string.app_file_manager);
        // The app file manager option starts FilePickerActivity for a result.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        File file = new File(app.getFilesDir(), "offer.pdf");
        Files.write(file.toPath(), new byte[]{1});
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/root" + file)));
        assertEquals(file.getAbsolutePath(), Values.attachment.get(0).path);

        send(screen, "new offer");
        for (String number : new String[]{"989121234567", "989127654321"}) {
            Intent chat = nextChat();
            assertEquals("com.whatsapp", chat.getPackage());
            assertEquals(number + "@s.whatsapp.net", chat.getStringExtra("jid"));
            assertEquals("new offer", chat.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(1, chat.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        }
    }

    @Test
    public void whatsappMultiTextsGoToTheRecipientsInTurn() throws Exception {
        Activity screen = openWhatsapp();
        // Each added text is saved under "textlistmulti", two after the loop.
        Screens.tap(screen, R.string.whatsapp_multitext);
        Activity texts = Screens.openNext(screen);
        for (String text : new String[]{"one", "two"}) {
            type(texts, R.id.edt, text);
            Screens.tap(texts, R.string.add);
        }
        assertEquals(2, ((List<Item>) Serialize.getInstance().readFromFile(app, "textlistmulti")).size());

        // With multi texts set, the typed text is not sent; each chat gets the next saved text in
        // turn as its text query param.
        send(screen, "unused");
        assertEquals("one", nextChat().getData().getQueryParameter("text"));
        assertEquals("two", nextChat().getData().getQueryParameter("text"));
    }

    @Test
    public void whatsappTakesTheFilePathFromTheSystemFileManager() throws Exception {
        ContentValues file = new ContentValues();
        file.put("_data", "/sdcard/Download/offer.pdf");
        // A provider registered under media.test holds a row whose _data column has the file path,
        // and the picked URI points at that row.
        Uri picked = TableProvider.register("media.test").insert(Uri.parse("content://media.test/file"), file);
        Activity screen = openWhatsapp();
        Screens.tap(screen, R.string.whatsapp_attach);
        tapDialog(R.string.file);
        tapDialog(R.string.system_file_manager);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The system file manager's result URI is resolved to the path in its _data column.
        assertEquals("/sdcard/Download/offer.pdf", Values.attachment.get(0).path);
    }

    /** A WhatsApp contacts provider of two contacts, one of them twice. */
    public static class WhatsappContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // MatrixCursor takes the caller's projection, and addRow throws when a row's length
            // differs, so the query must ask for exactly five columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "Ann", null, "com.whatsapp", "Message +98 912 123 4567"});
            cursor.addRow(new Object[]{2, "Bob", null, "com.whatsapp", "Message +98 912 765 4321"});
            cursor.addRow(new Object[]{1, "Ann", null, "com.whatsapp", "Message +98 912 123 4567"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void whatsappContactsAreExportedToTextExcelAndVcard() throws Exception {
        // A filter saved beforehand under "contactfilter" lets the test check that loading
        // contacts does not overwrite it.
        List<Country> filter = new ArrayList<>(Collections.singletonList(new Country("Cy", "555", true, 0, 1, -1)));
        Serialize.getInstance().saveToFile(app, filter, "contactfilter");
        SharedPref.write(app, "export_folder", "exports");
        // Contacts can be read only with this permission, and the provider registered under
        // ContactsContract.AUTHORITY answers the app's contact queries.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(WhatsappContacts.class, ContactsContract.AUTHORITY);

        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, R.string.menu_whatsapp_export);
        Activity screen = Screens.openNext(home);
        // The select-all box shows once the contacts are loaded, and loading checks it.
        await("the contacts", () -> ((CheckBox) screen.findViewById(R.id.checkbox)).isChecked());
        assertEquals(2, WhatsAppExportContactActivity.countryList.size());
        // Loading leaves the auto-reply filter of FilterByContactActivity as it was.
        assertEquals("555", ((List<Country>) Serialize.getInstance().readFromFile(app, "contactfilter")).get(0).code);

        // Each format goes through the same steps: export, the save option, the file name "wa",
        // then the format.
        int[] formats = {R.string.export_text, R.string.export_excel, R.string.export_vcf};
        for (int format : formats) {
            Screens.tap(screen, R.string.export);
            tapDialog(R.string.save_4);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_file_name)).setText("wa");
            tapDialog(format);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "Download/exports");
        // The text file holds one number per line, made from the provider text: "Message +98 912
        // 123 4567" becomes "+989121234567".
        assertEquals(Arrays.asList("+989121234567", "+989127654321"), Files.readAllLines(new File(dir, "wa.txt").toPath()));
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(new File(dir, "wa.xlsx")))) {
            // The second row's first cell of the first sheet holds Bob's number.
            assertEquals("+989127654321", book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        }
        String vcf = new String(Files.readAllBytes(new File(dir, "wa.vcf").toPath()), StandardCharsets.UTF_8);
        assertTrue(vcf.contains("N:Bob") && vcf.contains("TEL:+989127654321"));

        // The share option in the dialog left by the last export, the vCard, opens a chooser
        // wrapping a share intent whose stream ends in wa.vcf.
        tapDialog(R.string.share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("wa.vcf"));

        // A spreadsheet that cannot be written, a folder being in its place, is not offered as saved.
        assertTrue(new File(dir, "wb.xlsx").mkdir());
        Screens.tap(screen, R.string.export);
        tapDialog(R.string.save_4);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_file_name)).setText("wb");
        tapDialog(R.string.export_excel);
        // The failure shows the error toast, and the dialog that follows offers no share option.
        assertEquals(screen.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(screen.getString(R.string.share)));
    }
}
