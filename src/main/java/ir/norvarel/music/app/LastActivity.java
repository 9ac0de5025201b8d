/*
 * Shows the last-sent message list as a single FragmentLast page in a CustomViewPager with its tab
 * bar hidden, after applying the stored language, theme and portrait lock. The view_all button
 * raises the "list_limit" preference to 10000 and refreshes the fragment. Delete is refused with a
 * dialog while ServicesSend.isRun is set. Otherwise it writes null to the "smsLast" and "sms"
 * files, calls deleteLocal, reloads the fragment and zeroes the counters shown by SmsActivity.
 * Destroying the screen resets every basket item's count to 0.
 */
package ir.norvarel.music.app;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bpadashi.smspc.R;
import com.google.android.material.tabs.TabLayout;

import ir.norvarel.music.app.Model.BasketModel;
import ir.norvarel.music.app.Model.ModelHolder;
import ir.norvarel.music.app.custom.CustomViewPager;
import ir.norvarel.music.app.custom.OnCompleteListener;
import ir.norvarel.music.app.custom.SweetAlertDialogCustom;
import ir.norvarel.music.app.fragment.FragmentLast;
import ir.norvarel.music.app.services.ServicesSend;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.FontUtils;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;
import ir.norvarel.music.app.utils.Toaster;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import www.sanju.motiontoast.MotionToastStyle;

public class LastActivity extends AppCompatActivity implements OnCompleteListener {

    Toolbar mToolbar;
    /**
     * Newest instance, set in onCreate; initToolbar, initViewPagerAndTabs and the click handlers
     * read it to reach resources and strings.
     */
    public static LastActivity context;
    TabLayout aTabLayout;
    public CustomViewPager viewPager;
    public FragmentLast fragmentLast;
    public int loadType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is assigned before setLang and before initToolbar and initViewPagerAndTabs, both
        // of which read it.
        loadType = 1;
        context = this;
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_order_last);
        aTabLayout = (TabLayout) findViewById(R.id.tabs);

        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        // There is only one page, so the tab strip is hidden even though it is still linked to the
        // pager.
        aTabLayout.setVisibility(View.GONE);
        initToolbar();

        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, windowInsets) -> {
                    windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
                    return windowInsets;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Animatoo.animateSlideUp(this);

        initViewPagerAndTabs();

        findViewById(R.id.view_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                // The limit is written before refresh() so the reload can read the new value of
                // 10000 under list_limit.
                SharedPref.write(LastActivity.context, "list_limit", 10000);
                fragmentLast.refresh();
                Toaster.makeText(SmsActivity.context, getString(R.string.total_counter), MotionToastStyle.INFO);

            }
        });


    }

    public void setLang() {
        Locale locale = new Locale(SharedPref.read(this, "lancc"));
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitle(getString(R.string.msg_last_list));
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.action_delete, null);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delete_item, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }


        if (item.getItemId() == R.id.action_back) {
            finish();
        } else if (item.getItemId() == R.id.menu_delete) {
            // clearing is not allowed while sending is running
            if (ServicesSend.isRun) {
                // A non-cancelable dialog whose only button closes it; nothing is deleted while
                // sending runs.
                SweetAlertDialogCustom pDialog = new SweetAlertDialogCustom(context);
                pDialog.setTitle(FontUtils.typeface(Typeface.createFromAsset(getAssets(), "irfontnumbold.ttf"), LastActivity.context.getString(R.string.not_allowed)));
                pDialog.setContentText(LastActivity.context.getString(R.string.not_allowed_des));
                pDialog.setCancelable(false);

                pDialog.setCancelButton(LastActivity.context.getString(R.string.close), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                    }
                });

                pDialog.show();


            } else {
                Toaster.makeText(SmsActivity.context, getString(R.string.delete), MotionToastStyle.DELETE);
                // Both stored message files are overwritten with null before deleteLocal. The
                // adapter is then emptied and getData reloads, so the fragment shows the now-empty
                // state.
                Serialize.getInstance().saveToFile(context, null, "smsLast");
                Serialize.getInstance().saveToFile(context, null, "sms");
                Serialize.getInstance().deleteLocal(context);

                fragmentLast.recyclerAdapter.clearItem();
                fragmentLast.getData();
                // These are static views of SmsActivity, updated directly so its send, sent and
                // delivered counters read 0 and its stop button is hidden when the user goes back.
                SmsActivity.txtSend.setText(getString(R.string.sms_send) + "\n" + 0 + "");
                SmsActivity.txtSent.setText(getString(R.string.sms_sent) + "\n" + 0 + "");
                SmsActivity.txtDeliverd.setText(getString(R.string.sms_deliverd) + "\n" + 0 + "");
                SmsActivity.btnStop.setVisibility(View.GONE);

            }

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        List<BasketModel> aList = ModelHolder.getInstance().getBasket();
        for (BasketModel aModel : aList) {
            aModel.count = 0;
        }
    }

    /**
     * Builds the pager with one FragmentLast (argument 3340) titled by the sms_reject string and
     * links it to the tab layout; the offscreen limit of 5 keeps pages alive instead of recreating
     * them.
     */
    private void initViewPagerAndTabs() {

        fragmentLast = FragmentLast.createInstance(3340);

        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(fragmentLast, LastActivity.context.getString(R.string.sms_reject));
        viewPager.setAdapter(pagerAdapter);
        aTabLayout.setTabMode(TabLayout.MODE_FIXED);
        aTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        aTabLayout.setupWithViewPager(viewPager);
        viewPager.setPagingEnabled(true);
        viewPager.setOffscreenPageLimit(5);
        viewPager.setPagingEnabled(true);
        viewPager.setCurrentItem(4);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animatoo.animateSlideLeft(this);
    }

    @Override
    public void onComplete() {

    }


    /**
     * Holds fragments and their titles in two parallel lists filled together by addFragment, so
     * getItem and getPageTitle share an index; a position outside the lists throws
     * IndexOutOfBoundsException.
     */
    static class PagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }
    }

}
