/*
 * Robolectric tests that drive the app's history screens through the home menu: the
 * last-recipients list, the report of logged sends with its price and spreadsheet export, and the
 * order tabs that count the send list. Each test first seeds state through the helpers here,
 * either the serialized "smsLast" or "sms" lists or ObjEntity rows in the database. It then opens
 * a screen with Screens, acts on views, menus and dialogs, and checks the texts, adapter counts,
 * files or intents that result. Steps that finish later are waited for by polling, at most 200
 * tries of 50 ms, with looper idling between tries.
 */
package ir.norvarel.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.database.DBHelper;
import ir.norvarel.music.app.database.ObjEntity;
import ir.norvarel.music.app.services.ServicesApi;
import ir.norvarel.music.app.services.ServicesSend;
import ir.norvarel.music.app.utils.CurrencyRepo;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The last recipients, the report and its export, the sending status tabs. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * One day in milliseconds: 24 × 3600 is 86,400, and the long factor 1000L turns the product
     * into 86,400,000 as a long, so offsets such as 10 × DAY stay in long arithmetic.
     */
    static final long DAY = 24 * 3600 * 1000L;
    /**
     * The one application context that SharedPref, Serialize and the database helpers all read and
     * write, so state seeded here is what the opened screens see.
     */
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test and clears the global sending flag, so a send left marked as running
     * by one test does not block the delete checks of the next.
     */
    @After
    public void notSending() {
        ServicesSend.isRun = false;
    }

    /**
     * The number goes into both of the first two constructor places, so it is the text the screens
     * show and the code compared later. The status is set afterwards, and it selects the label and
     * tab: 1 counts as Sending, 2 and 3 as Sent, 4 as Rejected, and 3 shows the delivered label.
     */
    static Country entry(String number, int status) {
        Country country = new Country(number, number, true, System.currentTimeMillis(), 1, -1);
        country.status = status;
        return country;
    }

    /**
     * Opens the launcher screen, taps the menu entry with this label and returns the screen that
     * the tap started.
     */
    Activity openFromMenu(int label) throws Exception {
        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, label);
        return Screens.openNext(home);
    }

    /**
     * Inserts one report row straight into the database. The status text, such as "SENT", "Api
     * SENT" or "Email FAILED", is what the report lists, and the date is what the export's date
     * range is matched against.
     */
    void log(String status, String number, long date) throws Exception {
        ObjEntity row = new ObjEntity();
        row.name = "report";
        row.status = status;
        row.number = number;
        row.date = date;
        DBHelper.getInstance().getDaoObjEntity(app).create(row);
    }

    /**
     * Gives the decor view of the most recently shown dialog, so its texts can be read or tapped.
     */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void lastShowsTheHistoryViewsAllAndClearsOnlyWhenNotSending() throws Exception {
        // 120 older entries with status 2, so together with the newer list's two entries there are
        // 122 in all.
        List<Country> older = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            older.add(entry("0912" + i, 2));
        }
        // The history is a list of lists with the newest list first, saved under "smsLast", which
        // is the file the last screen reads.
        List<List<Country>> history = new ArrayList<>();
        history.add(new ArrayList<>(Arrays.asList(entry("09121111111", 3), entry("09122222222", 4))));
        history.add(older);
        Serialize.getInstance().saveToFile(app, history, "smsLast");

        LastActivity last = (LastActivity) openFromMenu(R.string.menu_last);
        List<String> texts = Screens.texts(last.getWindow().getDecorView());
        // Each number is followed by its status label: status 3 shows the delivered text and
        // status 4 the rejected text.
        int first = texts.indexOf("09121111111");
        assertEquals(Arrays.asList("09121111111", last.getString(R.string.sms_deliverd), "09122222222", last.getString(R.string.sms_reject)), texts.subList(first, first + 4));
        // The first view shows only 100 of the 122 entries, and view all shows 2 + 120 = 122.
        assertEquals(100, last.fragmentLast.recyclerAdapter.getItemCount());
        Screens.tap(last, R.string.view_all);
        assertEquals(122, last.fragmentLast.recyclerAdapter.getItemCount());

        // A per-recipient API send to an endpoint that takes the request and does not answer.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The API send is pointed at the local socket, which has a backlog of 1 and never accepts,
        // so the service stays busy and the sending flag stays set.
        SharedPref.write(app, "api_url_edt", "127.0.0.1");
        SharedPref.write(app, "api_port_edt", "" + slow.getLocalPort());
        ServicesApi.list = new ArrayList<>(Arrays.asList(entry("09123333333", 1)));
        Robolectric.buildService(ServicesApi.class).create().startCommand(0, 1);
        // While that send runs, delete only shows the not-allowed dialog and the list keeps all
        // 122 entries.
        shadowOf(last).clickMenuItem(R.id.menu_delete);
        assertTrue(Screens.texts(dialog()).contains(last.getString(R.string.not_allowed_des)));
        assertEquals(122, last.fragmentLast.recyclerAdapter.getItemCount());

        // Closing the socket lets the send fail and end. The loop then waits up to 200 × 50 ms for
        // the sending flag to clear before deleting again.
        slow.close();
        for (int i = 0; i < 200 && ServicesSend.isRun; i++) Thread.sleep(50);
        shadowOf(last).clickMenuItem(R.id.menu_delete);
        // With no send running, delete empties the adapter and the saved file reads back as null.
        assertEquals(0, last.fragmentLast.recyclerAdapter.getItemCount());
        assertNull(Serialize.getInstance().readFromFile(app, "smsLast"));
    }

    @Test
    public void reportTotalsTheSentRowsPricesThemAndExportsADateRangeToShare() throws Exception {
        // Three sent-type rows fall one to three days back, and an email failure falls ten days
        // back, outside the four-day export range used below.
        long now = System.currentTimeMillis();
        log("SENT", "09121111111", now - 3 * DAY);
        log("Auto SENT", "09122222222", now - 2 * DAY);
        log("Api SENT", "09123333333", now - DAY);
        log("Email FAILED", "a@b.example", now - 10 * DAY);
        SharedPref.write(app, "export_folder", "reports");

        ReportActivity report = (ReportActivity) openFromMenu(R.string.menu_report);
        assertTrue(Screens.texts(report.getWindow().getDecorView()).containsAll(Arrays.asList("09123333333", "Api SENT", "Email FAILED")));
        // The report counts two of the four rows. The cost check below rests on that count: 2 ×
        // 0.5 = 1.0 EUR.
        assertEquals("2", ((TextView) report.findViewById(R.id.total_msg)).getText().toString());

        report.findViewById(R.id.btn_setting).performClick();
        Dialog price = ShadowDialog.getLatestDialog();
        ((EditText) price.findViewById(R.id.d_price)).setText("0.5");
        ((Spinner) price.findViewById(R.id.spinner_cur)).setSelection(CurrencyRepo.getCurrencyCode().indexOf("EUR"));
        // Idling lets the spinner's selection take effect before the confirm button reads it.
        Screens.idle();
        price.findViewById(R.id.delay_btn).performClick();
        Screens.idle();
        // The screen is read again from ReportActivity.context, so the cost check uses the
        // instance that is current after the price is saved.
        report = ReportActivity.context;
        assertEquals("1.0 EUR", ((TextView) report.findViewById(R.id.total_cost)).getText().toString());

        report.findViewById(R.id.btn_excel_report).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        // The range runs from four days ago to now, so it takes the three sent rows and leaves out
        // the ten-day-old failure.
        pick(report, dates.findViewById(R.id.from_date_edt), now - 4 * DAY);
        pick(report, dates.findViewById(R.id.to_date_edt), now);
        Screens.tap(dates.getWindow().getDecorView(), report.getString(R.string.export));
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/reports");
        // Polls until the dialog offering share appears, which marks that the export has been
        // written.
        for (int i = 0; i < 200 && !Screens.texts(dialog()).contains(report.getString(R.string.share)); i++) {
            Thread.sleep(50);
            Screens.idle();
        }
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        try (XSSFWorkbook book = new XSSFWorkbook(files[0])) {
            Sheet sheet = book.getSheetAt(0);
            // Rows are oldest first, with the number in column 1 and the status in column 2: row 0
            // is three days back and row 2 one day back. Row 3 holds the total price label and the
            // same "1.0 EUR" the screen shows.
            assertEquals("09121111111", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("Api SENT", sheet.getRow(2).getCell(2).getStringCellValue());
            assertEquals(report.getString(R.string.total_price), sheet.getRow(3).getCell(0).getStringCellValue());
            assertEquals("1.0 EUR", sheet.getRow(3).getCell(1).getStringCellValue());
        }

        Screens.tap(dialog(), report.getString(R.string.share));
        // The share goes through a chooser, so the real intent is the one carried in EXTRA_INTENT.
        // Its stream is the provider's "root" path followed by the file's absolute path.
        Intent share = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.bpadashi.smspc.provider/root" + files[0].getAbsolutePath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", share.getType());

        // Deleting clears every row, so the count falls to 0 and the not-found layout is shown.
        report.findViewById(R.id.btn_delete).performClick();
        assertEquals("0", ((TextView) report.findViewById(R.id.total_msg)).getText().toString());
        assertEquals(View.VISIBLE, report.findViewById(R.id.not_found_layout).getVisibility());
    }

    @Test
    public void reportExportTakesWholeDaysAndOffersNoFileItCouldNotWrite() throws Exception {
        // One row is dated two days back and the other a day before that, so a range of that
        // single day should take only the first.
        long day = System.currentTimeMillis() - 2 * DAY;
        log("SENT", "09121111111", day);
        log("SENT", "09122222222", day - DAY);
        SharedPref.write(app, "export_folder", "reports");
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/reports");
        // A plain file is created where the export folder should be, so the first export cannot
        // create its folder.
        folder.getParentFile().mkdirs();
        // A file in the folder's place, so the export cannot be written.
        assertTrue(folder.createNewFile());

        ReportActivity report = (ReportActivity) openFromMenu(R.string.menu_report);
        for (int run = 0; run < 2; run++) {
            // Counts the toasts so far, so the loop below waits for the toast of this run only.
            int toasts = ShadowToast.shownToastCount();
            report.findViewById(R.id.btn_excel_report).performClick();
            Dialog dates = ShadowDialog.getLatestDialog();
            pick(report, dates.findViewById(R.id.from_date_edt), day);
            pick(report, dates.findViewById(R.id.to_date_edt), day);
            Screens.tap(dates.getWindow().getDecorView(), report.getString(R.string.export));
            for (int i = 0; i < 200 && ShadowToast.shownToastCount() == toasts; i++) {
                Thread.sleep(50);
                Screens.idle();
            }
            // A further pause and idle let the share dialog, if any, appear after the toast.
            Thread.sleep(100);
            Screens.idle();
            // Run 0 fails, with an error toast and no share offer. Run 1 succeeds after the
            // blocking file is removed.
            assertEquals(report.getString(run == 0 ? R.string.error : R.string.success), ShadowToast.getTextOfLatestToast());
            assertEquals(run == 1, Screens.texts(dialog()).contains(report.getString(R.string.share)));
            // After run 0 this removes the blocking file. After run 1 the folder holds the export,
            // so File.delete on the non-empty folder leaves it.
            folder.delete();
        }
        // The only data row is the number from `day`. Although both ends of the range are the very
        // same instant, that row is found, so the range covers whole days. The total follows in
        // row 1.
        try (XSSFWorkbook book = new XSSFWorkbook(folder.listFiles()[0])) {
            assertEquals("09121111111", book.getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
            assertEquals(report.getString(R.string.total_price), book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        }
    }

    /** Picks a day for a date field through the date picker it opens. */
    static void pick(ReportActivity report, View field, long day) {
        // Clicking the field opens the picker fragment tagged "SUBLIME_PICKER", and idling lets it
        // attach before it is looked up.
        field.performClick();
        Screens.idle();
        // Both Calendar and DatePicker.updateDate number months from 0, so the fields pass across
        // unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        View picker = report.getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER").getView();
        for (View v : Screens.all(picker)) {
            if (v instanceof DatePicker) {
                ((DatePicker) v).updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
        }
        // Confirms with the platform's OK label, which writes the chosen day back into the field.
        Screens.tap(picker, report.getString(android.R.string.ok));
    }

    @Test
    public void reportLoadsEveryPageAsTheListIsScrolled() throws Exception {
        // 450 rows dated i milliseconds after the epoch, so all are old and none is filtered out
        // by date.
        for (int i = 0; i < 450; i++) {
            log("SENT", "0912" + i, i);
        }
        ReportActivity report = (ReportActivity) Screens.open(new Intent(app, ReportActivity.class));
        RecyclerView list = report.findViewById(R.id.recyclerView);
        // Each scroll to the end, followed by idling, lets the next page load. Three rounds bring
        // the adapter to all 450 rows.
        for (int page = 0; page < 3; page++) {
            list.scrollBy(0, 1000000);
            Screens.idle();
        }
        assertEquals(450, list.getAdapter().getItemCount());
    }

    @Test
    public void orderTabsCountTheSendListEachSecondAndDeleteDropsTheSendingOnes() throws Exception {
        // One recipient of each status 1 to 4, saved as the "sms" send list.
        Serialize.getInstance().saveToFile(app, new ArrayList<>(Arrays.asList(entry("1", 1), entry("2", 2), entry("3", 3), entry("4", 4))), "sms");
        SharedPref.write(app, "last_activity_select", 3);
        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, R.string.menu_order);
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        OrderActivity order = screen.get();
        Screens.idle();
        // The order screen opens at the stored tab 3 and then resets the stored value to 0.
        assertEquals(3, order.viewPager.getCurrentItem());
        assertEquals(0, SharedPref.readInt(app, "last_activity_select"));
        // With statuses 1, 2, 3 and 4 the counts are Sending 1, Sent 2 (statuses 2 and 3) and
        // Rejected 1. The delivered bar counts only status 3.
        assertEquals(Arrays.asList("Sending 1", "Sent 2", "Rejected 1"), tabs(order));
        assertEquals(order.getString(R.string.sms_deliverd) + "\n1", ((TextView) order.findViewById(R.id.bar_deliverd)).getText().toString());

        // Rewriting the file and waiting just over one second lets the screen count again: 5 and 6
        // are sending and 7 is sent.
        Serialize.getInstance().saveToFile(app, new ArrayList<>(Arrays.asList(entry("5", 1), entry("6", 1), entry("7", 2))), "sms");
        Thread.sleep(1100);
        Screens.idle();
        assertEquals(Arrays.asList("Sending 2", "Sent 1", "Rejected 0"), tabs(order));

        // Delete drops the status-1 recipients from the file, keeping only "7", and the sent
        // counter on the SMS screen shows 1.
        shadowOf(order).clickMenuItem(R.id.menu_delete);
        List<Country> kept = (List<Country>) Serialize.getInstance().readFromFile(app, "sms");
        assertEquals("7", kept.get(0).code);
        assertEquals(1, kept.size());
        assertEquals("Sending 0", tabs(order).get(0));
        assertEquals(order.getString(R.string.sms_sent) + "\n1", SmsActivity.txtSent.getText().toString());
        assertEquals(0, order.fragmentOrderSend.recyclerAdapter.getItemCount());
        // Ends the screen's lifecycle before the test returns.
        screen.pause().stop().destroy();
    }

    /**
     * Reads the labels of tabs 1 to 3. Tab 0 is skipped because its label carries no count.
     */
    static List<String> tabs(OrderActivity order) {
        List<String> out = new ArrayList<>();
        for (int i = 1; i < 4; i++) {
            out.add(order.aTabLayout.getTabAt(i).getText().toString());
        }
        return out;
    }
}
