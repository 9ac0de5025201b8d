/*
 * Exercises the filter, schedule and keyword screens reached from the home menu, against People, a
 * provider that serves one shared set of rows for both the contacts and the call-log authorities.
 * Each test opens a screen with open, which waits for its list to fill, then changes it by typing
 * into fields and tapping texts, saves, and reads back what Serialize wrote under that list's file
 * name, mostly formatted by ticks as each name followed by + or -. People.rows is static, so
 * contactsAndCallLog resets it before every test, and a test that adds a contact does so before
 * reopening a screen.
 */
package ir.norvarel.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.Model.KeywordModel;
import ir.norvarel.music.app.Model.SchByDayModel;
import ir.norvarel.music.app.Model.SchByDaySubModel;
import ir.norvarel.music.app.call.FilterByContactForCallActivity;
import ir.norvarel.music.app.services.ServicesBroadcast;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;

/** The auto-reply and blocking lists, the day schedules and the keyword list. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    /** The device's contacts and call log: rows of name, number and call type. */
    public static class People extends ContentProvider {
        /**
         * Shared by every People instance, including the one for each authority, and by all tests;
         * it is reset in contactsAndCallLog. Each row holds a name, a number and a CallLog call
         * type.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection, selection and sort order, and returns every row with
            // both contacts and call-log columns, so one provider can answer both kinds of query.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                    CallLog.Calls.CACHED_NAME});
            for (Object[] row : rows) {
                // Name goes to both DISPLAY_NAME and CACHED_NAME and the number to both NUMBER
                // columns. For example {"Bob", "09122222222", MISSED_TYPE} becomes Bob,
                // 09122222222, 09122222222, MISSED_TYPE, Bob.
                cursor.addRow(new Object[]{row[0], row[1], row[1], row[2], row[0]});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Reports id 1 for every insert and stores nothing, so a contact the app writes does
            // not appear in later queries unless a test adds it to rows.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void contactsAndCallLog() {
        // The list is static, so rows a previous test added would otherwise still be listed.
        People.rows.clear();
        // Ali's number has spaces and Bob's does not. Listed in this order, Ali is the first row
        // and Bob the second on every screen.
        People.rows.add(new Object[]{"Ali", "0912 111 1111", CallLog.Calls.OUTGOING_TYPE});
        People.rows.add(new Object[]{"Bob", "09122222222", CallLog.Calls.MISSED_TYPE});
        // The same provider class is set up under both authorities, so contacts and call log show
        // the same two people.
        Robolectric.setupContentProvider(People.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(People.class, CallLog.AUTHORITY);
        // Granted up front, so screens that need these permissions load their lists right away.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
    }

    /** Opens the screen from the home menu and waits until its list has loaded. */
    static Activity open(int menuEntry, int listId) throws Exception {
        // Each call starts again from a freshly opened launcher screen and returns the screen its
        // menu entry opens.
        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, menuEntry);
        Activity screen = Screens.openNext(home);
        RecyclerView list = screen.findViewById(listId);
        // Polls up to 500 times at 10 ms, about five seconds. Unlike waitFor it does not fail when
        // time runs out; it returns the screen with whatever the list holds.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            Screens.idle();
        }
        return screen;
    }

    /**
     * Most filter screens use listView1; the keyword screen passes its own list id.
     */
    static Activity open(int menuEntry) throws Exception {
        return open(menuEntry, R.id.listView1);
    }

    static void tap(Activity screen, String text) {
        Screens.tap(screen.getWindow().getDecorView(), text);
    }

    /** Ticks or unticks the row of the list with the given name. */
    static void tick(Activity screen, String name) {
        // Passing the list instead of the whole window keeps the tap to the list's rows.
        Screens.tap(screen.findViewById(R.id.listView1), name);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
        // Idles so that whatever the text change triggers, such as the search filter, is done
        // before the next step.
        Screens.idle();
    }

    Object saved(String name) {
        // Whatever Serialize stored under that name; callers cast it to the type that list holds.
        return Serialize.getInstance().readFromFile(app, name);
    }

    /** The list as "name+" for a ticked entry and "name-" for an unticked one. */
    static String ticks(List<Country> list) {
        // For example Cy ticked, then Ali unticked, gives "Cy+ Ali-"; an empty list gives "".
        StringBuilder out = new StringBuilder();
        for (Country c : list) {
            out.append(out.length() == 0 ? "" : " ").append(c.getName()).append(c.isSelected() ? "+" : "-");
        }
        return out.toString();
    }

    String ticks(String name) {
        // The unchecked cast assumes the file holds a List<Country>.
        return ticks((List<Country>) saved(name));
    }

    @Test
    public void contactFilterAddsTicksSavesAndRestartsTheAutoReply() throws Exception {
        // With auto-reply on, saving this list has to restart the auto-reply service, which the
        // second half of the test checks.
        SharedPref.writeBool(app, "isautoreplay", true);
        Activity screen = open(R.string.menu_filter_contact);
        type(screen, R.id.sms_new_number_edt, "09350000000");
        type(screen, R.id.sms_new_number_edt_name, "Cy");
        tap(screen, screen.getString(R.string.filters_add));
        tick(screen, "Bob");
        tap(screen, screen.getString(R.string.filters_save));
        // The entry added by hand comes first and ticked; contacts start unticked on this screen,
        // so only the tapped Bob is ticked.
        assertEquals("Cy+ Ali- Bob+", ticks("contactfilter"));

        // The first service request is a stop, marked by the "stop" action extra.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("stop", stop.getStringExtra("action"));
        // The clock is moved on a second before the start request is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ServicesBroadcast.class.getName(), start.getComponent().getClassName());
        // The start request targets ServicesBroadcast and has no action extra, which is what tells
        // it apart from the stop.
        assertNull(start.getStringExtra("action"));

        // Runs the service with the start intent, and then, below, delivers the stop intent to the
        // same instance.
        ServiceController<ServicesBroadcast> service = Robolectric.buildService(ServicesBroadcast.class, start).create().startCommand(0, 1);
        ShadowService shadow = shadowOf(service.get());
        assertNotNull(shadow.getLastForegroundNotification());
        service.withIntent(stop).startCommand(0, 2);
        // The stop intent makes the service stop itself and leave the foreground.
        assertTrue(shadow.isStoppedBySelf());
        assertTrue(shadow.isForegroundStopped());
    }

    @Test
    public void messageBlockListSelectAllAndTick() throws Exception {
        Activity screen = open(R.string.menu_filter_contact_msg);
        // Select all here leaves both entries unticked, and the file is already written without
        // tapping save.
        tap(screen, screen.getString(R.string.filters_select_all));
        assertEquals("Ali- Bob-", ticks("msgblockfilter"));
        // Ticking Ali again is saved as Ali+ while Bob stays unticked.
        tick(screen, "Ali");
        tap(screen, screen.getString(R.string.filters_save));
        assertEquals("Ali+ Bob-", ticks("msgblockfilter"));
    }

    @Test
    public void callLogFilterShowsTheCallTypeAndSaves() throws Exception {
        Activity screen = open(R.string.menu_filter_log);
        RecyclerView list = screen.findViewById(R.id.listView1);
        // Row 0 is Ali's outgoing call and row 1 Bob's missed call, in People's row order.
        ImageView outgoing = list.getChildAt(0).findViewById(R.id.edit);
        ImageView missed = list.getChildAt(1).findViewById(R.id.edit);
        assertEquals(R.drawable.ic_phone_call_new, shadowOf(outgoing.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_misscall, shadowOf(missed.getDrawable()).getCreatedFromResId());
        // Call-log entries start ticked, so tapping Bob unticks him.
        tick(screen, "Bob");
        tap(screen, screen.getString(R.string.filters_save));
        assertEquals("Ali+ Bob-", ticks("logfilter"));
    }

    @Test
    public void callLogForMessagesAddsByHand() throws Exception {
        Activity screen = open(R.string.menu_filter_log_msg);
        type(screen, R.id.sms_new_number_edt, "09350000000");
        tap(screen, screen.getString(R.string.filters_add));
        tap(screen, screen.getString(R.string.filters_save));
        // The number added by hand comes first, named by its own number since no name was typed,
        // and every entry is ticked.
        assertEquals("09350000000+ Ali+ Bob+", ticks("logfilterforsms"));
    }

    /** Reopened, the saved ticks stay and a contact that is new since comes first, ticked. */
    @Test
    public void callBlockListKeepsItsTicksAndPutsNewContactsFirst() throws Exception {
        Activity screen = open(R.string.menu_filter_contact_call);
        tick(screen, "Ali");
        tap(screen, screen.getString(R.string.filters_save));
        // Entries start ticked here, so tapping Ali unticks him.
        assertEquals("Ali- Bob+", ticks("callblockfilter"));

        // A contact that was not in the saved list, added after the save.
        People.rows.add(new Object[]{"Dan", "09123333333", CallLog.Calls.INCOMING_TYPE});
        open(R.string.menu_filter_contact_call);
        // Read from the screen's static list rather than the file, because nothing was saved after
        // reopening. Dan comes first and ticked, and Ali and Bob keep their saved ticks.
        assertEquals("Dan+ Ali- Bob+", ticks(FilterByContactForCallActivity.countryList));
    }

    @Test
    public void scheduleTicksADayAndAddsAnHourRange() throws Exception {
        Activity screen = open(R.string.menu_sch);
        // Monday is row 0 of the day list.
        tick(screen, screen.getString(R.string.monday));
        RecyclerView list = screen.findViewById(R.id.listView1);
        // The edit control of Monday's row opens the dialog for adding an hour range.
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each time field opens a picker fragment tagged "Datepickerdialog"; tapping OK accepts
        // the time it shows.
        for (int field : new int[]{R.id.start_time, R.id.end_time}) {
            dialog.findViewById(field).performClick();
            Screens.idle();
            DialogFragment picker = (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager()
                    .findFragmentByTag("Datepickerdialog");
            Screens.tap(picker.getDialog().getWindow().getDecorView(), "OK");
        }
        String start = ((TextView) dialog.findViewById(R.id.start_time)).getText().toString();
        // The accepted start time shows as two-digit hours and zero minutes.
        assertTrue(start.matches("\\d\\d:00"));
        dialog.findViewById(R.id.submit_btn).performClick();
        tap(screen, screen.getString(R.string.filters_save));

        // Monday is the first day saved, and the range added in the dialog is its first sub-entry,
        // with the same start and end texts the dialog showed.
        SchByDayModel monday = ((List<SchByDayModel>) saved("schbydayfilter")).get(0);
        assertTrue(monday.isSelected());
        SchByDaySubModel range = monday.getSubList().get(0);
        assertEquals(start, range.getStartTime());
        assertEquals(((TextView) dialog.findViewById(R.id.end_time)).getText().toString(), range.getEndTime());
    }

    @Test
    public void messageBlockScheduleTicksADay() throws Exception {
        Activity screen = open(R.string.menu_sch_msg);
        tick(screen, screen.getString(R.string.sunday));
        tap(screen, screen.getString(R.string.filters_save));
        List<SchByDayModel> days = (List<SchByDayModel>) saved("schbydayfiltersms");
        // All seven days are saved, Monday first, so Sunday is at index 6 and Monday, left
        // unticked, at index 0.
        assertEquals(7, days.size());
        assertTrue(days.get(6).isSelected());
        assertTrue(!days.get(0).isSelected());
    }

    /** Both schedules load their days with the contacts permission denied, so a save keeps them. */
    @Test
    public void aScheduleSavedWithTheContactsPermissionDeniedKeepsItsDays() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        for (int menu : new int[]{R.string.menu_sch, R.string.menu_sch_msg}) {
            Activity home = Screens.open(Screens.launcher());
            Screens.tap(home, menu);
            Activity screen = Screens.openNext(home);
            // The denial is delivered straight to the screen, as if the user had refused the
            // request.
            screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS},
                    new int[]{PackageManager.PERMISSION_DENIED});
            RecyclerView list = screen.findViewById(R.id.listView1);
            // The seven days have to load even without the contacts permission, which is why
            // waitFor fails here if they do not.
            ContactsInboxTest.waitFor(() -> list.getAdapter().getItemCount() == 7);
            tap(screen, screen.getString(R.string.filters_save));
        }
        // Each schedule's save wrote all seven days, not an empty list.
        assertEquals(7, ((List<?>) saved("schbydayfilter")).size());
        assertEquals(7, ((List<?>) saved("schbydayfiltersms")).size());
    }

    @Test
    public void keywordListShowsTheSavedKeywords() throws Exception {
        KeywordModel keyword = new KeywordModel();
        keyword.keyword = "salam";
        List<KeywordModel> keywords = new ArrayList<>();
        keywords.add(keyword);
        // Saved before the screen opens, so the keyword list shows it when it loads.
        Serialize.getInstance().saveToFile(app, keywords, "listkeyword");
        // The keyword screen keeps its list in R.id.recyclerview, not listView1.
        Activity screen = open(R.string.menu_keyword, R.id.recyclerview);
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("salam"));
    }

    /** In each contact list, a number added by hand with spaces, which the add writes to the contacts too, is listed once. */
    @Test
    public void aNumberAddedWithSpacesIsListedOnce() throws Exception {
        // The three contact-based lists, each with its own saved file.
        for (int menu : new int[]{R.string.menu_filter_contact, R.string.menu_filter_contact_msg, R.string.menu_filter_contact_call}) {
            Activity screen = open(menu);
            type(screen, R.id.sms_new_number_edt, "0915 000 1122");
            tap(screen, screen.getString(R.string.filters_add));
            tap(screen, screen.getString(R.string.filters_save));
            // People.insert stores nothing, so the contact the add wrote is put into the provider
            // by hand, with the same spaced number.
            People.rows.add(new Object[]{"Cy", "0915 000 1122", CallLog.Calls.INCOMING_TYPE});
            RecyclerView list = open(menu).findViewById(R.id.listView1);
            // Ali, Bob and one entry for the new number: the saved entry and the contact are
            // merged despite the spaces.
            assertEquals(3, list.getAdapter().getItemCount());
            // Removes Cy so the next screen starts with only Ali and Bob.
            People.rows.remove(2);
        }
    }

    /** In each filter screen, ticking while a search hides rows keeps the hidden entries. */
    @Test
    public void tickingDuringASearchKeepsTheHiddenEntries() throws Exception {
        // The five filter screens, paired by index with their saved files and the ticks expected
        // after ticking Bob.
        int[] menus = {R.string.menu_filter_contact, R.string.menu_filter_contact_msg, R.string.menu_filter_log,
                R.string.menu_filter_log_msg, R.string.menu_filter_contact_call};
        String[] files = {"contactfilter", "msgblockfilter", "logfilter", "logfilterforsms", "callblockfilter"};
        // The contact filter starts unticked, so ticking Bob gives "Ali- Bob+"; the other four
        // start ticked, so ticking Bob gives "Ali+ Bob-". In each case Ali, hidden by the search,
        // keeps its default tick.
        String[] expected = {"Ali- Bob+", "Ali+ Bob-", "Ali+ Bob-", "Ali+ Bob-", "Ali+ Bob-"};
        for (int i = 0; i < menus.length; i++) {
            Activity screen = open(menus[i]);
            // The search for "Bob" hides Ali's row while Bob is ticked.
            type(screen, R.id.sms_filter_edt, "Bob");
            tick(screen, "Bob");
            // Clearing the search shows every row again before the save.
            type(screen, R.id.sms_filter_edt, "");
            tap(screen, screen.getString(R.string.filters_save));
            // The file name is the message, so a failure names the screen that lost an entry.
            assertEquals(files[i], expected[i], ticks(files[i]));
        }
    }
}
