/*
 * Shows the SMS inbox screen. onCreate applies the stored language and a fixed theme, locks
 * portrait, sets up the toolbar, and adds a FragmentInBox once both READ_SMS and RECEIVE_SMS are
 * granted; if they are not, it asks for them first. The static context field holds the newest
 * instance and is what the delete dialog's worker thread posts back through. The delete menu item
 * opens a dialog whose confirm button first checks isDefualtSmsApp and, if that fails, calls
 * makeMyAppDefaultRequest. When the app is the default, DeleteMsgUtil removes all messages off the
 * UI thread, then the dialog closes and the fragment is cleared.
 */
package ir.norvarel.music.app;

import android.Manifest;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bpadashi.smspc.R;
import com.gc.materialdesign.views.ProgressBarIndeterminate;

import ir.norvarel.music.app.fragment.FragmentInBox;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.DeleteMsgUtil;
import ir.norvarel.music.app.utils.SharedPref;
import ir.norvarel.music.app.utils.Toaster;

import java.util.Locale;

import www.sanju.motiontoast.MotionToastStyle;

public class InboxActivity extends AppCompatActivity {

    Toolbar mToolbar;
    /**
     * Assigned to the newest instance in onCreate; the worker thread in DialogDeleteSMS checks it
     * and runs its result on the UI thread through it.
     */
    public static InboxActivity context;
    /**
     * Created in every onCreate with argument 11 but attached only by go(), so it exists even when
     * permissions are refused; DialogDeleteSMS calls clear() on it after a delete attempt.
     */
    public FragmentInBox fragmentInBox;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setLang and setTheme run before super.onCreate and setContentView so that the layout
        // inflated below uses the stored locale and this theme.
        context = this;
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_notie);
        initToolbar();

        try {
            // Only above API 35, each insets dispatch paints the decor view with the accent color;
            // the insets are returned as received, so child views still get them.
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

        fragmentInBox = FragmentInBox.createInstance(11);

        try {
            // The null check covers the case where that static field of MyFirebaseMessagingService
            // was never set; otherwise notification id 1 is dismissed when this screen opens.
            if (MyFirebaseMessagingService.notificationManager != null) {
                MyFirebaseMessagingService.notificationManager.cancel(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both permissions are needed; if either one is missing, both are requested and the
        // fragment is added later from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
            go();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION: {
                // Both permissions must be granted, as in onCreate. An empty result array, as from
                // an interrupted request, counts as denial and closes the screen.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    go();
                } else {

                    finish();
                }

            }

        }

    }

    private void go() {
        addFragment(fragmentInBox);
    }


    /**
     * add places the fragment into the R.id.fragment container without removing what is already
     * there, and commit applies the transaction asynchronously on the main thread.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Reads the language code stored under "lancc", makes it the JVM default, and writes it into
     * the base context's resources, so strings loaded afterwards come from that language; for
     * example, a stored "fa" makes getString resolve from values-fa.
     */
    public void setLang() {
        Locale locale = new Locale(SharedPref.read(this, "lancc"));
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
    }

    private void initToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow reports android.R.id.home, which onOptionsItemSelected routes to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitle(getString(R.string.inbox));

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

    /**
     * Home goes through onBackPressed and its slide animation, action_back finishes without that
     * animation, and menu_delete opens the delete dialog; the super call runs for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }


        if (item.getItemId() == R.id.action_back) {
            finish();
        } else if (item.getItemId() == R.id.menu_delete) {
            DialogDeleteSMS();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a full-screen dialog with no title and a transparent background, in which confirm
     * deletes all messages and exit only closes the dialog; requestWindowFeature comes before
     * setContentView, as Dialog requires.
     */
    public void DialogDeleteSMS() {


        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setWindowAnimations(
                R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_sms);

        final ProgressBarIndeterminate pro = dialog.findViewById(R.id.pro);

        // The progress bar stays hidden until deletion actually starts.
        pro.setVisibility(View.INVISIBLE);
        final View confirm = dialog.findViewById(R.id.btn_delete);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Anims(view);
                // deleting messages requires being the default SMS app
                if (!isDefualtSmsApp(context, getPackageName())) {
                    // On this path nothing is deleted and the dialog stays open, so the user has
                    // to tap confirm again after the role or default change is granted.
                    makeMyAppDefaultRequest(getPackageName());
                    return;
                }


                pro.setVisibility(View.VISIBLE);
                // Deletion runs on a separate thread so the UI thread is not blocked. The outcome
                // comes back through runOnUiThread because the toast, the dialog and the fragment
                // must be touched on the UI thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        final boolean isDel = DeleteMsgUtil.deleteAllMessages(context);
                        // The UI update is dropped if the activity is gone or closing.
                        if (context == null || context.isFinishing()) { return; }
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isDel) {
                                    Toaster.makeText(SmsActivity.context, getString(R.string.delete), getString(R.string.done), MotionToastStyle.DELETE);
                                } else {
                                    Toaster.makeText(SmsActivity.context, getString(R.string.error), getString(R.string.error), MotionToastStyle.ERROR);

                                }


                                // The dialog closes and the fragment is cleared whether deletion
                                // succeeded or not.
                                dialog.dismiss();
                                fragmentInBox.clear();

                            }
                        });
                    }
                });

                thread.start();


            }
        });

        // Exit only closes the dialog and leaves messages untouched.
        View exit = dialog.findViewById(R.id.btn_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Anims(view);
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * From API 29, ROLE_SMS is requested through RoleManager. This happens only when the role
     * exists and is not yet held, and packageName is not used. Earlier versions ask the system to
     * make packageName the default SMS package. Both paths use request code 101.
     */
    public void makeMyAppDefaultRequest(String packageName) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final RoleManager roleManager = getSystemService(RoleManager.class);
            // If the role is unavailable or already held, no intent is started and the method
            // returns without any feedback.
            if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS) &&
                    !roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                startActivityForResult(roleRequestIntent, 101);
            }

        } else {
            String defSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);

            // No request is made when packageName is already the default SMS package.
            if (!packageName.equals(defSmsPackageName)) {

                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                startActivityForResult(intent, 101);
            }
        }


    }

    /**
     * From API 29, packageName is ignored. The answer is whether this app holds ROLE_SMS, and
     * false if that role is unavailable. Earlier versions compare the default SMS package name
     * with packageName.
     */
    public boolean isDefualtSmsApp(Context context, String packageName) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            final RoleManager roleManager = context.getSystemService(RoleManager.class);

            if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS) &&
                    roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                return true;

            } else {
                return false;


            }

        } else {

            String defSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);

            // equals returns false when getDefaultSmsPackage yields null, so having no default
            // counts as not being the default.
            if (packageName.equals(defSmsPackageName))
                return true;
            else
                return false;

        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * The slide-left transition is set after super so that it accompanies the closing of this
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animatoo.animateSlideLeft(this);
    }

}
