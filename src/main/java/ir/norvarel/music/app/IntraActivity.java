/*
 * Runs a fixed intro of thirteen AppIntro slides. Each slide is built from a title string, a
 * description string and an image, all on the same green background. Skipping or finishing simply
 * closes the screen.
 */
package ir.norvarel.music.app;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bpadashi.smspc.R;
import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;

public class IntraActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides appear in the order they are added, so moving a line here reorders the intro; the
        // it80 slide sits between it7 and it8.
        addSlide(AppIntroFragment.newInstance(getString(R.string.it0), getString(R.string.iit0), R.drawable.menu_logo, Color.parseColor("#689f38")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.it1), getString(R.string.iit1), R.drawable.menu_logo, Color.parseColor("#689f38")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.it2), getString(R.string.iit2), R.drawable.app_screen, Color.parseColor("#689f38")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.it3), getString(R.string.iit3), R.drawable.excelsample, Color.parseColor("#689f38")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.it4), getString(R.string.iit4), R.drawable.textsample, Color.parseColor("#689f38")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.it5), getString(R.string.iit5), R.drawable.app_screen2, Color.parseColor("#689f38")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.it6), getString(R.string.iit6), R.drawable.menu_logo, Color.parseColor("#689f38")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.it7), getString(R.string.iit7), R.drawable.app_screen3, Color.parseColor("#689f38")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.it80), getString(R.string.iit80), R.drawable.menu_logo, Color.parseColor("#689f38")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.it8), getString(R.string.iit8), R.drawable.menu_logo, Color.parseColor("#689f38")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.it9), getString(R.string.iit9), R.drawable.menu_logo, Color.parseColor("#689f38")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.it11), getString(R.string.iit11), R.drawable.menu_logo, Color.parseColor("#689f38")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.it12), getString(R.string.iit12), R.drawable.menu_logo, Color.parseColor("#689f38")));

    }

    /**
     * Both skip and done call finish after the library's own handling, so leaving the intro always
     * returns to whichever screen started it.
     */
    @Override
    protected void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    protected void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }
}
