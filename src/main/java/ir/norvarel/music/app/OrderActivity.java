/*
 * Shows the message status screen as four ViewPager tabs: a diagram and three lists for send, sent
 * and reject. The records are Country objects kept in the "sms" file through Serialize. The delete
 * menu item removes every record whose status equals loadType, empties the three lists, and writes
 * fresh counters into SmsActivity's static views; while ServicesSend is running, a dialog refuses
 * the deletion instead. On its first resume the screen restores the last chosen tab and starts a
 * background thread that reloads the three lists every second until onDestroy clears isRun.
 */
package ir.norvarel.music.app;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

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
import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.Model.ModelHolder;
import ir.norvarel.music.app.custom.CustomViewPager;
import ir.norvarel.music.app.custom.OnCompleteListener;
import ir.norvarel.music.app.custom.SweetAlertDialogCustom;
import ir.norvarel.music.app.fragment.FragmentOrderDiagram;
import ir.norvarel.music.app.fragment.FragmentOrderReject;
import ir.norvarel.music.app.fragment.FragmentOrderSend;
import ir.norvarel.music.app.fragment.FragmentOrderSent;
import ir.norvarel.music.app.fragment.RecyclerAdapterLast;
import ir.norvarel.music.app.services.ServicesSend;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;
import ir.norvarel.music.app.utils.Toaster;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import www.sanju.motiontoast.MotionToastStyle;

public class OrderActivity extends AppCompatActivity implements OnCompleteListener {

    /**
     * Static reference to the latest instance, set in onCreate. The insets listener, the inflater
     * and the dialogs take it as their context.
     */
    public static OrderActivity context;
    public TabLayout aTabLayout;
    public CustomViewPager viewPager;
    Toolbar mToolbar;

    public FragmentOrderSend fragmentOrderSend;
    public FragmentOrderSent fragmentOrderSent;
    public FragmentOrderReject fragmentOrderReject;
    public FragmentOrderDiagram fragmentOrderDiagram;
    /**
     * Static flag read only in onCreateOptionsMenu; when it is true, the delete item is left out
     * of the menu.
     */
    public static boolean isLast;

    /**
     * The status value that the delete action removes. The shown code sets it only to 1, so by
     * default the records with status 1 are deleted and those with status 2 and 3 are kept.
     */
    public int loadType=1;

    @Override
    protected void onCreate( Bundle inState ) {
        loadType = 1;
        // Set before onResume starts the polling thread, whose loop runs while this stays true.
        isRun = true;
        context = this;
        // Runs before super.onCreate and setContentView so that the layout and the tab titles use
        // the saved language.
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(inState);
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_order);
        aTabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        initToolbar();
        try {
            if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (view, windowInsets) -> {
                    windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
                    return windowInsets;
                });
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
        Animatoo.animateSlideUp( OrderActivity.this );
        initViewPagerAndTabs();
    }
    public void setLang() {
        Locale locale = new Locale( SharedPref.read(OrderActivity.this, "lancc" ) );
        Locale.setDefault ( locale );
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration( config, getBaseContext().getResources().getDisplayMetrics() );
    }
    private void initToolbar () {
        mToolbar = findViewById( R.id.toolbar );
        mToolbar.setTitleTextColor( getResources().getColor(R.color.color_day_night ) );
        setSupportActionBar ( mToolbar );
        getSupportActionBar().setDisplayShowTitleEnabled( false );
        getSupportActionBar().setDisplayShowHomeEnabled ( true );
        getSupportActionBar().setDisplayHomeAsUpEnabled ( true );
        mToolbar.setTitle ( getString(R.string.sended_status) );
        View root = LayoutInflater.from( context ) .inflate ( R.layout.action_delete, null );

        root.findViewById( R.id.action_delete );
    }
    @Override
    protected void onPostCreate ( Bundle savedInstanceState ) {
        super.onPostCreate ( savedInstanceState );
    }
    @Override
    public void onConfigurationChanged ( Configuration newConfig ) {
        super.onConfigurationChanged ( newConfig );
    }
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        MenuInflater menuInflater = getMenuInflater();
        // The menu is built when the activity first creates its options menu. A later change to
        // isLast only has an effect once the menu is rebuilt.
        if ( !isLast ) {
            menuInflater.inflate(R.menu.delete_item, menu);
        }
        return super.onCreateOptionsMenu( menu );
    }
    @Override
    public boolean onOptionsItemSelected( MenuItem menuItem ) {
        if ( menuItem.getItemId() == android.R.id.home ) {
            onBackPressed();
        } else if ( menuItem.getItemId() == R.id.action_back ) {
            finish();
        } else if ( menuItem.getItemId() == R.id.menu_delete ) {

            // While the sending service runs, the stored list is left untouched. The dialog can't
            // be cancelled by back or an outside touch, only closed with its button.
            if ( ServicesSend.isRun ) {
                SweetAlertDialogCustom alertDialog = new SweetAlertDialogCustom( context );
                alertDialog.setTitle(context.getString(R.string.not_allowed));
                alertDialog.setContentText(context.getString(R.string.not_allowed_des));
                alertDialog.setCancelable(false);
                alertDialog.setCancelButton(context.getString(R.string.close), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
                alertDialog.show();
            } else {
                // The toast is shown on SmsActivity's static context, not on this screen.
                Toaster.makeText( SmsActivity.context, getString(R.string.delete), MotionToastStyle.DELETE );

                // A missing or unreadable file comes back as null and is treated as an empty list.
                // The delete then saves an empty list and shows zero counters.
                List<Country> countryList = (List<Country>) Serialize.getInstance().readFromFile( context, "sms" );
                if ( countryList == null ) {
                    countryList = new ArrayList <>();
                }
                List<Country> keptList = new ArrayList<>();
                // keptList keeps every entry whose status differs from loadType. It is saved, and the
                // counters below are computed from it.
                for ( Country country : countryList ) {
                    if ( country.status != loadType ) {
                        keptList.add ( country );
                    }
                }

                // Overwrites the whole "sms" file with the kept records.
                Serialize.getInstance().saveToFile( context, keptList, "sms" );
                // RecyclerAdapterLast's static list is replaced with a new empty one before the
                // diagram reloads its data.
                RecyclerAdapterLast.aListCountry = new ArrayList<>();
                fragmentOrderDiagram.getData();
                int deliverd = 0;
                int sended = 0;
                int sent = 0;

                // Each list is cleared and set up empty at once. The polling thread refills it
                // from the saved file within about a second.
                fragmentOrderSend.recyclerAdapter.clearItem();
                fragmentOrderSend.setupView( new ArrayList <>(), 0 );

                fragmentOrderSent.recyclerAdapter.clearItem();
                fragmentOrderSent.setupView( new ArrayList <>(), 0 );

                fragmentOrderReject.recyclerAdapter.clearItem();
                fragmentOrderReject.setupView( new ArrayList <>(), 0 );
                // The counters count only statuses 1, 2 and 3. For example, with loadType 1 and
                // kept statuses [2, 3, 3, 5], sended is 0, sent is 1, deliverd is 2, and status 5
                // is not counted.
                for ( Country country : keptList ) {
                    if ( country.status == 1 ) {
                        sended++;
                    } else if ( country.status == 2 ) {
                        sent++;
                    } else if ( country.status == 3 ) {
                        deliverd++;
                    }

                }

                // Each counter label is the string resource, a newline, then the number. These
                // static views of SmsActivity have to exist when the delete runs.
                SmsActivity.txtSend.setText ( getString(R.string.sms_send)+"\n"+sended );
                SmsActivity.txtSent.setText( getString(R.string.sms_sent)+"\n"+sent );
                SmsActivity.txtDeliverd.setText( getString(R.string.sms_deliverd)+"\n"+deliverd );
                SmsActivity.btnStop.setVisibility( View.GONE );

            }
        }
        return super.onOptionsItemSelected ( menuItem );
    }
    @Override
    public void onComplete() {

    }
    /**
     * Set on the first onResume, so the tab restore and the polling thread happen only once per
     * instance even when the screen resumes again.
     */
    private boolean isInit;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the polling loop, which leaves after its current one-second sleep. Then the count
        // of every basket item in ModelHolder is reset to 0.
        isRun = false;
        for ( BasketModel s : ModelHolder.getInstance().getBasket() ) {
            s.count = 0;
        }
    }
    /**
     * Holds fragments and titles in two parallel lists, so index i gives both the page and its tab
     * title. The order of addFragment calls is the tab order.
     */
    static class PagerAdapter extends FragmentPagerAdapter {

        private final List <Fragment> fragmentList = new ArrayList<>();
        private final List <String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem( int position ) {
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
    private void initViewPagerAndTabs () {


        fragmentOrderSend = FragmentOrderSend.createInstance( 3341 );
        fragmentOrderSent = FragmentOrderSent.createInstance( 3342 );
        fragmentOrderReject = FragmentOrderReject.createInstance( 3343 );
        // The diagram fragment gets the same creation argument as the send list.
        fragmentOrderDiagram= FragmentOrderDiagram.createInstance( 3341 );



        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        // The tabs are ordered diagram 0, send 1, sent 2, reject 3. The getTabAt indices below
        // depend on this order.
        adapter.addFragment( fragmentOrderDiagram, getString( R.string.diagram ) + " " );
        adapter.addFragment( fragmentOrderSend, getString( R.string.sms_send ) + " " );
        adapter.addFragment( fragmentOrderSent, getString( R.string.sms_sent ) + " " );
        adapter.addFragment( fragmentOrderReject, getString( R.string.sms_reject ) + " " );


        viewPager.setAdapter(adapter);



        aTabLayout.setTabMode( TabLayout.MODE_FIXED );
        aTabLayout.setTabGravity( TabLayout.GRAVITY_FILL );
        // setupWithViewPager builds the tabs from the adapter's page titles, so icons can only be
        // set after this call.
        aTabLayout.setupWithViewPager( viewPager );

        aTabLayout.getTabAt ( 0 ).setIcon( R.drawable.ic_pie_chart_new );
        aTabLayout.getTabAt ( 1 ).setIcon( R.drawable.ic_sending );
        aTabLayout.getTabAt ( 2 ).setIcon( R.drawable.ic_sent );
        aTabLayout.getTabAt ( 3 ).setIcon( R.drawable.ic_not_sent );

        aTabLayout.getTabAt ( 0 ).getIcon().setColorFilter ( getResources().getColor(R.color.color_day_night), PorterDuff.Mode.SRC_IN );
        aTabLayout.getTabAt ( 1 ).getIcon().setColorFilter ( getResources().getColor(R.color.color_day_night), PorterDuff.Mode.SRC_IN );
        aTabLayout.getTabAt ( 2 ).getIcon().setColorFilter ( getResources().getColor(R.color.color_day_night), PorterDuff.Mode.SRC_IN );
        aTabLayout.getTabAt ( 3 ).getIcon().setColorFilter ( getResources().getColor(R.color.color_day_night), PorterDuff.Mode.SRC_IN );

        viewPager.setPagingEnabled ( true );
        // With four pages, a limit of 4 keeps every page's view alive. That lets the polling
        // thread's getView checks pass for tabs that are off screen.
        viewPager.setOffscreenPageLimit( 4 );
        viewPager.setPagingEnabled ( true  );
        viewPager.setCurrentItem( 0 );
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animatoo.animateSlideLeft( OrderActivity.this );
    }
    private volatile boolean isRun = true;
    @Override
    protected void onResume() {
        super.onResume();
        if ( isInit ) {
            return;
        }
        isInit = true;
        // Opens the tab index saved under "last_activity_select" and then writes 0. The next
        // opening starts on the diagram unless another screen saves a different index first.
        viewPager.setCurrentItem( SharedPref.readInt( MyApplication.getContext(), "last_activity_select" ) );
        SharedPref.write( MyApplication.getContext(), "last_activity_select", 0 );


        // Refreshes the list tabs every second while the activity is alive
        Thread thread_connect = new Thread( new Runnable() {
            @Override
            public void run() {
                // Each fragment is reloaded only while it is attached and has a view. getData is
                // called on this background thread, not on the main thread.
                while ( isRun ) {
                    if ( fragmentOrderSend != null && fragmentOrderSend.getActivity() != null && fragmentOrderSend.getView() != null && fragmentOrderSend.isAdded() ) {
                        fragmentOrderSend.getData();
                    }
                    if ( fragmentOrderSent != null && fragmentOrderSent.getActivity() != null && fragmentOrderSent.getView() != null && fragmentOrderSent.isAdded() ) {
                        fragmentOrderSent.getData();
                    }
                    if ( fragmentOrderReject != null && fragmentOrderReject.getActivity() != null && fragmentOrderReject.getView() != null && fragmentOrderReject.isAdded() ) {
                        fragmentOrderReject.getData();
                    }
                    try {
                        // Waits 1000 ms between reloads. If the thread is interrupted, the
                        // interrupt becomes a RuntimeException that ends the thread.
                        Thread.sleep ( 1000 );
                    } catch ( InterruptedException e ) {
                        throw new RuntimeException ( e );
                    }
                }
            }
        } );
        thread_connect.start();
    }
}
