package ir.norvarel.music.app;

import android.app.Activity;
import android.view.View;

import ir.norvarel.music.app.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the launcher activity that the manifest names, as a tap on the
 * icon does, draws the screen to target/screens/start.png and prints the texts it shows. Not a
 * test: surefire's default includes leave it out; run it with -Dtest=AppStart. The system
 * properties main_url, yekpay_url and shepa_url, when given, become the settings of those names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        for (String key : new String[] {"main_url", "yekpay_url", "shepa_url"}) {
            if (System.getProperty(key) != null) {
                SharedPref.write(RuntimeEnvironment.getApplication(), key, System.getProperty(key));
            }
        }
        Activity activity = Screens.open(Screens.launcher());
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen: " + Screens.draw(decor, "start").getAbsolutePath());
        for (String text : Screens.texts(decor)) {
            System.out.println(text);
        }
    }
}
