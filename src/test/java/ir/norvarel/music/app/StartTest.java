/*
 * Robolectric tests that start the app through its launcher intent, as a tap on its icon would,
 * and drive its screens with Screens: the home SmsActivity shows its send counter and opens the
 * buy dialog, the intro is paged to its last slide and closed, and login opens from the menu.
 */
package ir.norvarel.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bpadashi.smspc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, the intro and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWithCountersAndMenu() throws Exception {
        Activity home = Screens.open(Screens.launcher());
        assertTrue(home instanceof SmsActivity);
        // The counter reads the sms_send label, a line break and 0, since this test has sent
        // nothing.
        assertEquals(home.getString(R.string.sms_send) + "\n0", SmsActivity.txtSend.getText().toString());

        Screens.tap(home, R.string.buy);
        assertTrue(SmsActivity.context.alertDialogBuy.isShowing());
    }

    @Test
    public void introSlidesPageToDoneWhichClosesIt() throws Exception {
        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, R.string.intro);
        Activity intro = Screens.openNext(home);
        assertTrue(intro instanceof IntraActivity);
        assertTrue(Screens.texts(intro.getWindow().getDecorView()).contains(intro.getString(R.string.it0)));

        // Twelve NEXT taps walk from the slide showing it0 to the one showing it12. There the
        // button reads DONE, so one more NEXT tap would find no view and throw.
        for (int i = 0; i < 12; i++) {
            Screens.tap(intro.getWindow().getDecorView(), "NEXT");
        }
        assertTrue(Screens.texts(intro.getWindow().getDecorView()).contains(intro.getString(R.string.it12)));
        assertFalse(intro.isFinishing());
        Screens.tap(intro.getWindow().getDecorView(), "DONE");
        assertTrue(intro.isFinishing());
    }

    @Test
    public void loginOpensFromTheMenu() throws Exception {
        Activity home = Screens.open(Screens.launcher());
        Screens.tap(home, R.string.login);
        Activity login = Screens.openNext(home);
        assertTrue(login instanceof LoginActivity);
        assertFalse(login.isFinishing());
    }
}
