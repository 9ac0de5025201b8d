/*
 * Robolectric tests for the recipients page and the screens that feed it: two number generators,
 * photo text recognition, a column-token picker and the multi-text composer. Each test opens the
 * launcher with Screens, drives one screen, then checks the shared static recipient list, the
 * serialized "sms" file or SmsActivity.MSG. Much of that work lands later, so the checks go
 * through waitFor, which alternates main-looper time with real sleeps. Small helpers read
 * serialized lists and find a view by its exact text.
 */
package ir.norvarel.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.custom.NumGenView;
import ir.norvarel.music.app.fragment.FragmentHome;
import ir.norvarel.music.app.fragment.FragmentSmsContactList;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The recipients page and the screens that hand it numbers, texts and tokens. */
@RunWith(RobolectricTestRunner.class)
public class RecipientsTest {

    /**
     * The application context used for permissions, the package manager and the serialized files.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void genMakesNumbersDigitByDigitOntoTheRecipientsPage() throws Exception {
        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, R.string.menu_gen);
        final GenActivity gen = (GenActivity) Screens.openNext(home);
        ((EditText) gen.findViewById(R.id.country_digit_edt)).setText("3");
        ((EditText) gen.findViewById(R.id.digit_to_make_edt)).setText("6");
        gen.findViewById(R.id.li_frame1_btn).performClick();
        // The three digit views give a fixed 4, then any digit, then 5 or 6.
        digits(gen.aListNumGenView.get(0), "4", "4");
        digits(gen.aListNumGenView.get(1), "", "");
        digits(gen.aListNumGenView.get(2), "5", "6");
        gen.findViewById(R.id.li_frame2_btn).performClick();

        // Six numbers are made, and the generator screen closes once they are saved.
        waitFor(() -> gen.isFinishing() && saved().size() == 6);
        for (Country country : FragmentSmsContactList.countryList) {
            // Each code is +1, then 4, then any digit, then 5 or 6, and each comes in ticked.
            assertTrue(country.code, country.code.matches("\\+1" + "4[0-9][56]") && country.isSelected());
        }
        // The home pager switches to page 1, where the new numbers are listed.
        assertEquals(1, FragmentHome.viewPager.getCurrentItem());
        assertTrue(Screens.texts(home.getWindow().getDecorView()).contains(FragmentSmsContactList.countryList.get(0).code));
    }

    @Test
    public void genRefusesADigitCountOrACountTooLargeForANumber() throws Exception {
        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, R.string.menu_gen);
        GenActivity gen = (GenActivity) Screens.openNext(home);
        EditText digits = gen.findViewById(R.id.country_digit_edt);
        EditText count = gen.findViewById(R.id.digit_to_make_edt);
        // Each pair puts an eleven-digit value in one field: first the digit count, then the count
        // to make.
        for (String[] typed : new String[][] {{"99999999999", "6"}, {"3", "99999999999"}}) {
            digits.setText(typed[0]);
            count.setText(typed[1]);
            gen.findViewById(R.id.li_frame1_btn).performClick();
            // The error lands on whichever field held the long value. The second step stays
            // hidden, so nothing is generated.
            assertEquals(gen.getString(R.string.lenght_too_high), (typed[0].length() > 1 ? digits : count).getError());
            assertEquals(View.GONE, gen.findViewById(R.id.li_frame2).getVisibility());
        }
    }

    @Test
    public void gen2MakesPrefixAndRangeNumbersOntoTheRecipientsPage() throws Exception {
        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, R.string.menu_gen2);
        final Activity gen = Screens.openNext(home);
        ((EditText) gen.findViewById(R.id.country_3_first_digit_edt)).setText("912");
        ((EditText) gen.findViewById(R.id.digit_make_2_from_edt)).setText("1");
        ((EditText) gen.findViewById(R.id.digit_make_2_to_edt)).setText("2");
        ((EditText) gen.findViewById(R.id.digit_make_3_from_edt)).setText("9");
        ((EditText) gen.findViewById(R.id.digit_make_3_to_edt)).setText("10");
        // A prefix of 912, a middle part from 1 to 2 and a last part from 9 to 10 give 2 × 2 = 4
        // numbers.
        gen.findViewById(R.id.li_frame1_btn).performClick();

        waitFor(() -> gen.isFinishing() && saved().size() == 4);
        // The middle part is padded to three digits and the last to four, with the middle part in
        // the outer loop: 1 with 9 gives +1 912 001 0009.
        assertEquals(Arrays.asList("+19120010009", "+19120010010", "+19120020009", "+19120020010"), codes(saved()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ocrReadsThePhotoAndItsNumbersBecomeTheRecipients() throws Exception {
        // The camera permission and a resolver for the capture intent let the screen start the
        // capture at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, R.string.menu_ocr);
        final Activity ocr = Screens.openNext(home);
        Intent capture = shadowOf(ocr).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The camera app writes the photo where the screen asked (a fixed file of the app).
        Bitmap photo = Bitmap.createBitmap(2400, 900, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(200);
        paint.setAntiAlias(true);
        canvas.drawText("Ali 0912 345 6789", 100, 400, paint);
        File file = new File("/data/data/" + app.getPackageName() + "/temp.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A result of OK with no data makes the screen read the file and run recognition.
        shadowOf(ocr).receiveResult(capture, Activity.RESULT_OK, null);

        final EditText text = ocr.findViewById(R.id.edt_ocr);
        waitFor(() -> text.getText().toString().contains("0912 345 6789"));
        // A second number is typed in before going on.
        text.append("\n+98 21 5555 1234");
        Screens.tap(ocr, R.string.ocr_next);
        assertTrue(ocr.isFinishing());
        // Spaces are dropped and a leading plus is kept, while the name "Ali" gives no recipient:
        // "0912 345 6789" becomes "09123456789".
        assertEquals(Arrays.asList("09123456789", "+982155551234"), codes(FragmentSmsContactList.countryList));
        waitFor(() -> saved().size() == 2);
        file.delete();
    }

    @Test
    public void excelColTapPutsTheColumnTokenIntoTheMessage() throws Exception {
        // Cleared first, so the assertion below shows that the tap set it to 3.
        Values.colsToExtract = 0;
        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, R.string.menu_excel_col);
        final Activity excel = Screens.openNext(home);
        waitFor(() -> Screens.texts(excel.getWindow().getDecorView()).contains("###3###"));
        // The token is added after the text already in the message, giving "Dear ###3###".
        SmsActivity.MSG = "Dear ";
        ((View) find(excel.getWindow().getDecorView(), "###3###").getParent()).performClick();
        assertTrue(excel.isFinishing());
        assertEquals("Dear ###3###", SmsActivity.MSG);
        assertEquals(3, Values.colsToExtract);
    }

    @Test
    public void smsContactShowsTheRecipientsHandedToIt() throws Exception {
        // A new start: the saved recipients are there before the recipients page is shown.
        FragmentSmsContactList.countryList.clear();
        Serialize.getInstance().saveToFile(app, new ArrayList<>(Arrays.asList(new Country("Ali", "09121112222", true, 0, 1, -1))), "sms");
        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, R.string.menu_sms_contact);
        final Activity saved = Screens.openNext(home);
        waitFor(() -> Screens.texts(saved.getWindow().getDecorView()).contains("09121112222"));

        // A number read as text is listed both as typed and in its compact form "+989121112222".
        FragmentSmsContactList.context.readOCR("+98 912 111 2222");
        Screens.tap(home.getWindow().getDecorView(), home.getString(R.string.menu_sms_contact));
        final Activity contacts = Screens.openNext(home);
        waitFor(() -> Screens.texts(contacts.getWindow().getDecorView()).contains("+98 912 111 2222"));
        assertTrue(Screens.texts(contacts.getWindow().getDecorView()).contains("+989121112222"));
    }

    @Test
    public void multiTextAddsDeletesSharesAndKeepsTheHistory() throws Exception {
        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, R.string.menu_multi_text);
        final SmsMultiTextActivity multi = (SmsMultiTextActivity) Screens.openNext(home);
        // The empty layout is shown before any text exists.
        waitFor(() -> multi.findViewById(R.id.not_found_layout).isShown());
        for (String text : new String[]{"Hello A", "Hello B", "Hello A"}) {
            multi.findViewById(R.id.fab_add_multitext).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.ticket_body)).setText(text);
            dialog.findViewById(R.id.btn).performClick();
        }
        waitFor(() -> find(multi.getWindow().getDecorView(), "Hello B") != null);
        // The message list keeps all three entries in order, while the history list keeps "Hello
        // A" only once.
        assertEquals(Arrays.asList("Hello A", "Hello B", "Hello A"), read("textlistmultisms"));
        assertEquals(Arrays.asList("Hello A", "Hello B"), read("textlist"));

        ((View) find(multi.getWindow().getDecorView(), "Hello B").getParent()).findViewById(R.id.delete).performClick();
        assertEquals(Arrays.asList("Hello A", "Hello A"), read("textlistmultisms"));
        ((View) find(multi.getWindow().getDecorView(), "Hello A").getParent()).findViewById(R.id.fab_share).performClick();
        Intent share = shadowOf(multi).getNextStartedActivity();
        assertEquals("Hello A", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        ((EditText) multi.findViewById(R.id.d_divide_whatsapp)).setText("3");
        assertEquals(3, SharedPref.readInt(app, "d_divide_sms"));

        Screens.tap(multi, R.string.sended_text);
        final Activity history = Screens.openNext(multi);
        waitFor(() -> Screens.texts(history.getWindow().getDecorView()).containsAll(Arrays.asList("Hello A", "Hello B")));
    }

    @Test
    public void aNewTextGoesFirstIntoAFullHistory() throws Exception {
        // A history of 50 saved texts, so the new one goes into an already full list.
        List<String> full = new ArrayList<>();
        for (int i = 0; i < 50; i++) full.add("old " + i);
        Serialize.getInstance().saveToFile(app, full, "textlist");
        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, R.string.menu_multi_text);
        Screens.openNext(home).findViewById(R.id.fab_add_multitext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ticket_body)).setText("new");
        dialog.findViewById(R.id.btn).performClick();
        // The new text takes index 0 and the former first entry moves to index 1.
        assertEquals(Arrays.asList("new", "old 0"), read("textlist").subList(0, 2));
    }

    @Test
    public void recipientsPageSavesTicksAndReloadsThemFromTheFile() throws Exception {
        Screens.open(Screens.launcher());
        FragmentSmsContactList page = FragmentSmsContactList.context;
        // Both numbers found in the text are added to the page.
        page.readOCR("Call 0912 111 2222 or 0912-333-4444");
        waitFor(() -> find(page.getView(), "09121112222") != null);
        // Tapping the first number unticks it, and the saved file shows it unticked and the second
        // still ticked.
        find(page.getView(), "09121112222").performClick();
        waitFor(() -> !saved().get(0).isSelected() && saved().get(1).isSelected());

        FragmentSmsContactList.countryList.clear();
        // Clearing isInit makes init load the list again from the file instead of skipping.
        page.isInit = false;
        page.init();
        waitFor(() -> FragmentSmsContactList.countryList.size() == 2);
        assertFalse(FragmentSmsContactList.countryList.get(0).isSelected());
    }

    @Test
    public void readOcrTakesPrintedNumbersAndLeavesShortRuns() throws Exception {
        Screens.open(Screens.launcher());
        // Brackets, dashes and dots are dropped: "021.5555.1234" becomes "02155551234". Short
        // digit runs such as "12" and "2024" give no number.
        FragmentSmsContactList.context.readOCR("Tel: +98 (912) 123-4567\nFax 021.5555.1234, page 12 of 2024\n09131112222");
        assertEquals(Arrays.asList("+989121234567", "02155551234", "09131112222"), codes(FragmentSmsContactList.countryList));
    }

    @Test
    public void numGenViewFixesRangesAndRefusesWrongDigits() {
        // Child 0 of the view is the lowest digit and child 1 the highest. A range from 7 down to
        // 3 and a letter are both refused.
        NumGenView view = new NumGenView(app);
        digits(view, "7", "3");
        assertFalse(view.cal(app));
        digits(view, "a", "");
        assertFalse(view.cal(app));
        // Two empty fields mean any digit, so 200 draws show all 10 digits.
        digits(view, "", "");
        assertTrue(view.cal(app));
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            seen.add(view.getNum());
        }
        assertEquals(10, seen.size());
        digits(view, "8", "8");
        assertTrue(view.cal(app));
        // A range from 8 to 8 always gives "8".
        assertEquals("8", view.getNum());
    }

    /**
     * Writes the lowest digit into child 0 and the highest into child 1 of the digit view.
     */
    private static void digits(NumGenView view, String from, String to) {
        ((EditText) view.getChildAt(0)).setText(from);
        ((EditText) view.getChildAt(1)).setText(to);
    }

    /**
     * Reading the "sms" file before anything is saved gives null, so this returns an empty list,
     * letting size checks inside waitFor run without a null.
     */
    private List<Country> saved() {
        List<Country> list = (List<Country>) Serialize.getInstance().readFromFile(app, "sms");
        return list == null ? new ArrayList<Country>() : list;
    }

    /**
     * Reads a list of strings saved under the given name, such as the message or history lists.
     */
    private List<String> read(String name) {
        return (List<String>) Serialize.getInstance().readFromFile(app, name);
    }

    /**
     * Keeps only each recipient's code, in list order, so whole lists can be compared in one
     * assertion.
     */
    private static List<String> codes(List<Country> list) {
        List<String> out = new ArrayList<>();
        for (Country country : list) {
            out.add(country.code);
        }
        return out;
    }

    /**
     * Returns the first TextView whose text matches exactly, or null when none does. Callers in
     * waitFor use that null as "not shown yet".
     */
    private static TextView find(View root, String text) {
        for (View v : Screens.all(root)) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** Lets the pool and worker threads run, and the main looper with them, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round advances the main looper by 20 ms and then sleeps 20 ms of real time for
        // other threads. After 300 rounds without the condition the wait fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
