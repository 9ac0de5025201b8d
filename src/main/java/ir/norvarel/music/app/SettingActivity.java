/*
 * Builds a settings screen whose widgets take their starting state from SharedPref and write each
 * change straight back to it, so there is no separate save step. onCreate applies the saved
 * language before the theme and layout, wires each control, and stores the activity in a static
 * field that later callbacks and helper calls use. Two controls do more than store a value. The
 * export button validates a folder name and creates that folder under the Download directory, and
 * the desktop-data button clears local sync state and then posts a request to the server. The
 * default-SMS checkbox is synced with the system by isDefualtSmsApp in onCreate and onResume, and
 * checking it calls makeMyAppDefaultRequest to open the system prompt.
 */
package ir.norvarel.music.app;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bpadashi.smspc.R;

import ir.bpadashi.requester.RequestHandler;
import ir.bpadashi.requester.Requester;
import ir.bpadashi.requester.model.ParentContext;
import ir.bpadashi.requester.model.ResponseString;
import ir.bpadashi.requester.statics.ContentType;
import ir.bpadashi.requester.statics.RequestMethod;
import ir.norvarel.music.app.DialogBox.LoadBox;
import ir.norvarel.music.app.Model.StatusModel;
import ir.norvarel.music.app.config.UrlUtils;
import ir.norvarel.music.app.fragment.FragmentNotify;
import ir.norvarel.music.app.fragment.FragmentSmsMenu;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.DeviceMessageDigest;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;
import ir.norvarel.music.app.utils.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import www.sanju.motiontoast.MotionToastStyle;

public class SettingActivity extends AppCompatActivity {
    /**
     * Set to the newest instance at the very start of onCreate. The role check, the loading box,
     * the auto_pause_sending reads and writes and the request builder all go through it, so it
     * must be set before any of them run.
     */
    public static SettingActivity context;
    Toolbar mToolbar;
    public FragmentNotify fragmentNotify;
    /**
     * Kept as a field rather than a local because onResume writes the default-SMS state into it
     * again; onCreate assigns it before the first onResume can run.
     */
    CheckBox checkBoxSet;


    /**
     * Returns the absolute path of the Download folder at the external storage root, creating that
     * folder when it is absent. The export folder is built as a child of this path.
     */
    public String ReturnPathDoc() {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
        File file = new File(sdPath);
        if (!file.exists()) {
            file.mkdirs();
        }
       return file.getAbsolutePath();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned first so the static reference is ready for the code below. setLang runs before
        // setTheme, and both run before super.onCreate, so the saved locale and theme are in place
        // when setContentView inflates the layout and its strings.
        context = SettingActivity.this;
        setLang();

        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so rotation does not recreate it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_setting);

        final EditText export_edt = findViewById(R.id.export_edt);
        // Shows the stored folder name, so the user edits the current value rather than a blank
        // field.
        export_edt.setText(SharedPref.read(MyApplication.getContext(), "export_folder"));
        Button export_btn = findViewById(R.id.export_btn);
        export_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);
                // Empty input is rejected before the pattern check, with both an inline error on
                // the field and a toast.
                if (export_edt.getText().toString().isEmpty()) {
                    export_edt.setError(getString(R.string.is_empty));
                    Toaster.makeText(SmsActivity.context,
                            getString(R.string.error),
                            getString(R.string.is_empty),
                            MotionToastStyle.ERROR);
                } else {
                    export_edt.setError(null);
                    // Accepts only letters, digits, dot, underscore and hyphen, at least three of
                    // them, across the whole input. For example, "sms_backup" passes, while "ab"
                    // fails for being too short and "my folder" fails because of the space.
                    // Slashes are excluded, so the name can only be one level under Download.
                    String pattern = "^[a-zA-Z0-9._-]{3,}$";
                    if (Pattern.compile(pattern).matcher(export_edt.getText().toString()).find()) {
                        // The name is saved first and then read back to build Download/<name>. The
                        // folder is created only if it does not already exist, and the success
                        // toast is shown in both cases.
                        SharedPref.write(MyApplication.getContext(), "export_folder", export_edt.getText().toString());
                        File file = new File(ReturnPathDoc() + File.separator + SharedPref.read(MyApplication.getContext(), "export_folder"));
                        if (!file.exists() ) {
                            file.mkdirs();
                        }
                        Toaster.makeText(SmsActivity.context,
                                getString(R.string.done),
                                getString(R.string.success) + " " + export_edt.getText().toString(),
                                MotionToastStyle.SUCCESS);

                    } else {
                        export_edt.setError(getString(R.string.invalid_folder_name));
                        Toaster.makeText(SmsActivity.context,
                                getString(R.string.error),
                                getString(R.string.invalid_folder_name),
                                MotionToastStyle.ERROR);
                    }
                }
            }
        });


        final SwitchCompat s_switch_sim = findViewById(R.id.switch_sim);
        final LinearLayout sim_change_limit_layout = findViewById(R.id.sim_change_limit_layout);
        final EditText d_sim_change_limit_edt = findViewById(R.id.d_sim_change_limit_edt);

        // The switch and the visibility of the limit row both start from the saved sim_change_auto
        // flag. The listener below changes them together, so the limit field is visible only while
        // the automatic change is on.
        s_switch_sim.setChecked(SharedPref.readBool(MyApplication.getContext(), "sim_change_auto"));
        if (SharedPref.readBool(MyApplication.getContext(), "sim_change_auto")) {
            sim_change_limit_layout.setVisibility(View.VISIBLE);
        } else {
            sim_change_limit_layout.setVisibility(View.GONE);
        }
        d_sim_change_limit_edt.setText(String.valueOf(SharedPref.readInt(MyApplication.getContext(), "sim_change_limit_auto")));

        s_switch_sim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle saves the flag and updates the row's visibility in the same step.
                SharedPref.writeBool(MyApplication.getContext(), "sim_change_auto", b);
                if (b) {
                    sim_change_limit_layout.setVisibility(View.VISIBLE);
                } else {
                    sim_change_limit_layout.setVisibility(View.GONE);
                }
            }
        });

        d_sim_change_limit_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke stores the whole field as an int. An empty field leaves the last
                // stored value in place. Text that does not parse, such as 99999999999, which is
                // beyond int range, throws NumberFormatException; the exception is caught, so the
                // previous value also stays.
                try {
                    if (charSequence.length() > 0) {
                        SharedPref.write(MyApplication.getContext(), "sim_change_limit_auto", Integer.parseInt(charSequence.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        findViewById(R.id.enable_accessbility_setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);
                // Opens the system accessibility settings screen, with NEW_TASK added to the
                // intent before it is launched.
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });


        initToolbar();

        try {
            // The insets listener is installed only on API levels above VANILLA_ICE_CREAM. Each
            // time insets are dispatched, it paints the decor view with the accent color and
            // passes the insets on unchanged. An exception during installation is printed and the
            // screen still opens.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(this.getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                        insets.getInsets(WindowInsetsCompat.Type.systemBars());
                        v.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
                        return insets;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Slide-up transition on entry; onBackPressed pairs it with a slide-left transition on
        // exit.
        Animatoo.animateSlideUp(this);

        // Each checkbox from here on follows one pattern: its initial state is read from a
        // SharedPref key, and its listener writes the new state back under the same key, so a
        // change is saved the moment it is made. Some keys are read with readBoolTrue and others
        // with readBool, while all are written with writeBool.
        final CheckBox chkNotif1 = findViewById(R.id.chk);
        chkNotif1.setChecked(SharedPref.readBoolTrue(MyApplication.getContext(), "notealert"));
        chkNotif1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.writeBool(MyApplication.getContext(), "notealert", isChecked);
            }
        });

        checkBoxSet = findViewById(R.id.chk_default);
        // The box is set before its listener is attached, so this initial state does not trigger a
        // role request.
        checkBoxSet.setChecked(isDefualtSmsApp(SettingActivity.context,getPackageName()));
        checkBoxSet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking the box starts a request. Unchecking stores nothing and does not
                // give up the role. When onResume's setChecked turns the box on, this listener
                // fires, but makeMyAppDefaultRequest then finds the app already default and does
                // nothing.
                if (isChecked){
                    makeMyAppDefaultRequest(getPackageName());
                }
            }
        });

        final CheckBox chkNotif2 = findViewById(R.id.chk_sound_error);
        chkNotif2.setChecked(SharedPref.readBool(MyApplication.getContext(), "endbeeperror"));
        chkNotif2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.writeBool(MyApplication.getContext(), "endbeeperror", isChecked);
            }
        });

        final CheckBox chkNotif3 = findViewById(R.id.chk_sound);
        chkNotif3.setChecked(SharedPref.readBool(MyApplication.getContext(), "endbeep"));
        chkNotif3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.writeBool(MyApplication.getContext(), "endbeep", isChecked);
            }
        });

        final CheckBox chk_call_block = findViewById(R.id.chk_call_block);
        chk_call_block.setChecked(SharedPref.readBoolTrue(MyApplication.getContext(), "blockcallnoti"));
        chk_call_block.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.writeBool(MyApplication.getContext(), "blockcallnoti", isChecked);
            }
        });
        final CheckBox chk_phone_call_receiver = findViewById(R.id.chk_phone_call_receiver);
        chk_phone_call_receiver.setChecked(SharedPref.readBoolTrue(MyApplication.getContext(), "phonecallreceivernoti"));
        chk_phone_call_receiver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.writeBool(MyApplication.getContext(), "phonecallreceivernoti", isChecked);
            }
        });

        final CheckBox chk_alert_sum_sms = findViewById(R.id.chk_show_setting_alert_sum);
        chk_alert_sum_sms.setChecked(SharedPref.readBoolTrue(MyApplication.getContext(), "show_setting_alert_sum"));
        chk_alert_sum_sms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.writeBool(MyApplication.getContext(), "show_setting_alert_sum", isChecked);
            }
        });

        final CheckBox chkAlertDelay = findViewById(R.id.chk_show_setting_alert_delay);
        chkAlertDelay.setChecked(SharedPref.readBoolTrue(MyApplication.getContext(), "show_setting_alert_delay"));
        chkAlertDelay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.writeBool(MyApplication.getContext(), "show_setting_alert_delay", isChecked);
            }
        });

        final CheckBox chk_block_msg = findViewById(R.id.chk_show_setting_msg_block);
        chk_block_msg.setChecked(SharedPref.readBool(MyApplication.getContext(), "isMsgBlock_note"));
        chk_block_msg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.writeBool(MyApplication.getContext(), "isMsgBlock_note", isChecked);
            }
        });


        final CheckBox show_auto_pc = findViewById(R.id.chk_show_auto_pc);
        show_auto_pc.setChecked(SharedPref.readBoolTrue(MyApplication.getContext(), "show_auto_pc"));
        show_auto_pc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.writeBool(MyApplication.getContext(), "show_auto_pc", isChecked);
            }
        });

        final CheckBox chk_bss_panel_actvie = findViewById(R.id.chk_bss_panel_actvie);
        chk_bss_panel_actvie.setChecked(SharedPref.readBool(MyApplication.getContext(), "chk_bss_panel_actvie"));
        chk_bss_panel_actvie.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.writeBool(MyApplication.getContext(), "chk_bss_panel_actvie", isChecked);
            }
        });

        // A stored value of 0 is replaced by 5 before the field is filled, so the field then shows
        // 5. A user who types 0 will see it turned back into 5 the next time this screen is
        // created.
        if (SharedPref.readInt(context, "auto_pause_sending") == 0) {
            SharedPref.write(context, "auto_pause_sending", 5);
        }

        final EditText d_pause = findViewById(R.id.d_pause_setting);
        d_pause.setText(String.valueOf(SharedPref.readInt(context, "auto_pause_sending")));
        d_pause.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Saves on every change while the field is non-empty, so clearing the field keeps
                // the last saved number.
                if (!d_pause.getText().toString().isEmpty()) {

                    SharedPref.write(context, "auto_pause_sending", Integer.parseInt(d_pause.getText().toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);
                // Clears the stored list in two places: it saves an empty ArrayList under
                // dontdistrub and blanks the dont_distrub preference. A success toast is then
                // shown.
                Serialize.getInstance().saveToFile(MyApplication.getContext(), new ArrayList<>(), "dontdistrub");
                SharedPref.write(MyApplication.getContext(), "dont_distrub", "");
                Toaster.makeText(SmsActivity.context,
                        getString(R.string.success),
                                getString(R.string.done),
                                MotionToastStyle.SUCCESS);
            }
        });

        findViewById(R.id.btn_delete_desktop_synchronous_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);
                // The menu fragment's switch is touched only when that fragment's static instance
                // exists, is added, and has an activity and a view. Unchecking it keeps that
                // screen consistent with the auto_connect_pc flag cleared below.
                if (FragmentSmsMenu.context != null && FragmentSmsMenu.context.getActivity() != null && FragmentSmsMenu.context.getView() != null && FragmentSmsMenu.context.isAdded()) {
                    if (FragmentSmsMenu.context.switchCompat0 != null) {
                        FragmentSmsMenu.context.switchCompat0.setChecked(false);
                    }
                }
                // Local sync data is cleared before the request is sent, by saving null under both
                // file names and turning auto_connect_pc off. Because this happens first, it stays
                // cleared even when the server call fails.
                Serialize.getInstance().saveToFile(MyApplication.getContext(), null, "auto_connect_pc_db");
                Serialize.getInstance().saveToFile(MyApplication.getContext(), null, "auto_connect_pc_db_contact");
                SharedPref.writeBool(MyApplication.getContext(), "auto_connect_pc", false);
                // The loading box stays up until onSuccess or onError hides it.
                LoadBox.ShowLoadStay(SettingActivity.context, getString(R.string.plz_wait));
                // POSTs this device's fingerprint as deviceid, form-encoded, to the deleteall path
                // under mainUrl. The response is mapped to StatusModel.
                new Requester.RequesterBuilder(SettingActivity.this)
                        .addHeaderParam("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .setUrl(UrlUtils.getInstance().mainUrl + "/bulksmspanel/restful/services/deleteall")
                        .addBodyParams("deviceid", DeviceMessageDigest.getInstance().fingerPrint())
                        .addMapClass(StatusModel.class)
                        .setRequestMethod(RequestMethod.POST)
                        .addHeaderParam("sessionId", "YOUR_SESSION_ID")
                        .setResponseContentType(ContentType.TEXT)
                        .addRequestHandler(new RequestHandler() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onResponse(ParentContext parentContext, final ResponseString response) {

                            }

                            @Override
                            public void onSuccess(ParentContext parentContext, final Object stringModel, final int code, final boolean isSuccess) {
                                // Success hides the box and shows a done toast; the returned
                                // object, status code and isSuccess flag are not examined.
                                LoadBox.Hide();
                                Toaster.makeText(SmsActivity.context,
                                        getString(R.string.success),
                                        getString(R.string.done),
                                        MotionToastStyle.SUCCESS);
                            }

                            @Override
                            public void onError(ParentContext parentContext, final Exception exception, final String status, final String error) {
                                // An error prints the exception, hides the box and shows a generic
                                // error toast; the status and error strings are not shown to the
                                // user.
                                System.out.println(exception.toString());
                                LoadBox.Hide();
                                Toaster.makeText(SmsActivity.context,
                                        getString(R.string.error),
                                        getString(R.string.error),
                                        MotionToastStyle.ERROR);
                            }

                            @Override
                            public void onCache(ParentContext parentContext, final Object stringModel) {
                            }

                        })
                        .build()
                        .executeAnSync();
            }
        });

    }

    public void setLang() {
        // Builds a Locale from the language code saved under lancc and makes it the default. It
        // then pushes the Locale into the base context's resource configuration, which the later
        // getString calls and layout inflation in this activity read from.
        Locale local = new Locale(SharedPref.read(this, "lancc"));
        Locale.setDefault(local);
        Configuration config = new Configuration();
        config.locale = local;

        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    private void initToolbar() {
        // Makes the toolbar the action bar with the up arrow shown. The built-in title is hidden,
        // while the toolbar's own title is set to the setting string.
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitle(getString(R.string.setting));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again each time the screen returns, including after the system default-SMS
        // prompt opened by makeMyAppDefaultRequest, so the box matches what the user chose there.
        checkBoxSet.setChecked(isDefualtSmsApp(SettingActivity.context,getPackageName()));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed and so gets its slide-left animation, while
        // action_back finishes directly with no custom transition. Both cases then fall through to
        // the super call.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_back) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide-left animation applies to the finishing
        // transition.
        Animatoo.animateSlideLeft(this);

    }


        // Defualt sms change
    public void makeMyAppDefaultRequest(String packageName) {
        // On Android Q and later, the SMS role is requested through RoleManager, only when the
        // role exists on the device and is not already held, and packageName is not used. On older
        // versions, the ACTION_CHANGE_DEFAULT prompt is used, only when the system's default SMS
        // package differs from packageName. Both launches use request code 101, and onResume reads
        // the outcome again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = (RoleManager) getSystemService(AppCompatActivity.ROLE_SERVICE);
            if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                if (!roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                    Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                    startActivityForResult(roleRequestIntent, 101);
                }
            }
        } else {
            {
                if (!packageName.equals(Telephony.Sms.getDefaultSmsPackage(this))) {
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                    startActivityForResult(intent, 101);

                }
            }
        }
    }

    public boolean isDefualtSmsApp(Context context, String packageName) {
        // From Q onward, packageName is not used: the answer is whether this app holds the SMS
        // role, or false when the role is not available on the device. Before Q, packageName is
        // compared with the system's default SMS package. A match returns true, and any other
        // package, or none, returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            RoleManager roleManager = context.getSystemService(RoleManager.class);
            if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                return roleManager.isRoleHeld(RoleManager.ROLE_SMS);
            } else {
                return false;
            }

        } else if (packageName.equals(Telephony.Sms.getDefaultSmsPackage(context))) {

            return true;
        } else {
            return false;
        }


    }


}
