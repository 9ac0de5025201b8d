/*
 * Loads contacts from the contacts provider whose data rows match one profile MIME type and
 * account type, shows them as a filterable, checkable list, and exports their numbers as a text,
 * spreadsheet or vCard file under the Download folder. Loading runs on a pool thread: getData
 * fills the static synchronized countryList, removeDuplicates prunes it, and setupView posts the
 * result to the UI thread. The adapter keeps its own copy of the list but shares the Country
 * objects, so ticking a row changes the flag that export later reads. saveList chooses all rows
 * (mode 0) or only selected rows (mode 1). export then writes the file, and msgSave offers to
 * share it through shareFile.
 */
package ir.norvarel.music.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bpadashi.smspc.R;
import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.ThreadPoolSingle.ConnectionThreadPool;
import ir.norvarel.music.app.custom.SweetAlertDialogCustom;
import ir.norvarel.music.app.utils.AnimUtils;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;
import ir.norvarel.music.app.utils.Toaster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import www.sanju.motiontoast.MotionToastStyle;

public class WhatsAppExportContactActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the running instance. HideShow, setupView and the dialogs reach the
     * activity through it, and the null and isFinishing checks guard callbacks that arrive from
     * the loader thread.
     */
    public static WhatsAppExportContactActivity context;
    /**
     * Static, so it outlives any one instance; onCreate clears it before each load. The
     * synchronized wrapper makes single calls atomic, but iterating it needs the list's own lock,
     * which the text filter takes.
     */
    public static final List<Country> countryList = Collections.synchronizedList(new ArrayList<Country>());
    Toolbar mToolbar;
    /**
     * Created in setupRecyclerView. Its addItem replaces the adapter's private copy, so every
     * refresh passes the full list to show.
     */
    MyRecyclerViewAdapterCountry dataAdapter = null;
    CheckBox checkBox;
    LinearLayoutManager mLayoutManager;
    private ProgressBarIndeterminate aProgress;
    EditText filterEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned first because setupRecyclerView builds the layout manager and adapter from this
        // static field, not from "this".
        context = WhatsAppExportContactActivity.this;
        // Runs before super.onCreate and setContentView so that inflated layouts and strings use
        // the saved language.
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_whatsapp_export_contact);
        setupRecyclerView((RecyclerView) findViewById(R.id.listView1));


        aProgress = (ProgressBarIndeterminate) findViewById(R.id.list_load);


        initToolbar();


        try {
            // Only on API levels above VANILLA_ICE_CREAM. Each time insets are applied, the decor
            // view gets the accent colour as its background, and the insets are returned unchanged
            // so child views still receive them.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, windowInsets) -> {
                    windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setBackgroundColor(ContextCompat.getColor(WhatsAppExportContactActivity.context, R.color.accent));
                    return windowInsets;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Animatoo.animateSlideUp(this);


        filterEdt = (EditText) findViewById(R.id.sms_filter_edt);
        filterEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the shared list by a trimmed, case-sensitive substring of either the
                // code or the name. The list's own lock is held, as the load may still be adding
                // to it and removing duplicates on its thread.
                synchronized (countryList) {

                    List<Country> cCountryList = new ArrayList<>();
                    for (Country c :
                            countryList) {
                        if (c.getCode().contains(s.toString().trim())
                                || (c.getName() != null && c.getName().contains(s.toString().trim()))) {
                            cCountryList.add(c);
                        }
                    }

                    // An empty trimmed query already matches every row, because contains("") is
                    // true for each code. The shared list itself is then passed instead of the
                    // copy; addItem copies its elements either way.
                    if (s.toString().trim().length() == 0) {
                        cCountryList = countryList;
                    }

                    dataAdapter.addItem(cCountryList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        checkBox = (CheckBox) findViewById(R.id.checkbox);
        // Stays hidden until setupView shows it after a load, so it cannot be toggled before rows
        // exist.
        checkBox.setVisibility(View.GONE);
        // cmpbtn is a field initializer, which runs before onCreate, so it is already set here.
        checkBox.setOnCheckedChangeListener(cmpbtn);


        findViewById(R.id.filter_by_contact_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                saveList();
            }
        });

        // Drops rows left by an earlier instance of this screen; without it, the new load would
        // append to them.
        countryList.clear();

        // Without READ_CONTACTS the load waits for onRequestPermissionsResult, which calls getData
        // only if the request is granted; otherwise it starts at once.
        if (ContextCompat.checkSelfPermission(WhatsAppExportContactActivity.this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION);
        } else {
            getData();
        }

    }

    /**
     * Applies the new checked state to every contact. It writes no file: "contactfilter" is the
     * auto-reply filter that FilterByContactActivity saves, and each load here checks this box.
     */
    CompoundButton.OnCheckedChangeListener cmpbtn = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            for (Country c :
                    countryList) {
                c.setIsSelected(isChecked);
            }

            // The Country objects are shared with the adapter copy, so the new flags appear once
            // the adapter is refreshed. Refreshing with the full list also drops any rows that the
            // text filter had hidden.
            dataAdapter.addItem(countryList);
            dataAdapter.notifyDataSetChanged();

        }
    };

    /**
     * Reads the language code saved under "lancc". It then sets both the JVM default locale and
     * the base context's resource configuration. The adapter reuses the same code, upper-cased, as
     * the region for parsing phone numbers.
     */
    public void setLang() {
        String lang = SharedPref.read(WhatsAppExportContactActivity.this, "lancc");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Home-as-up is enabled so that the home item reaches onOptionsItemSelected as
     * android.R.id.home, which leads to onBackPressed.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitle(getString(R.string.export_whatsapp_contact));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes through onBackPressed to get the slide-left animation. action_back calls
        // finish without it. Both cases still fall through to super.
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
        // The animation is set after super so that it applies to the transition of the finishing
        // activity.
        super.onBackPressed();
        Animatoo.animateSlideLeft(WhatsAppExportContactActivity.this);
    }

    /**
     * Request code passed to requestPermissions in onCreate and matched in
     * onRequestPermissionsResult.
     */
    final private int PERMISSION = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getData();

                }
            }

            return;
        }
    }

    /**
     * Posts to the UI thread, so getData and the loader callback can call it from any thread. It
     * returns early once the activity is finishing, and only the first argument is applied to the
     * progress bar.
     */
    private void HideShow(final int visibility, final int otherVisibility) {
        if (context == null || context.isFinishing()) {
            return;
        }

        context.runOnUiThread(new Runnable() {
            public void run() {
                if (aProgress != null)
                    aProgress.setVisibility(visibility);


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Shows the progress bar, then queues the provider query on ConnectionThreadPool so that it
     * does not block the main thread. The pool thread fills countryList, removes duplicates, and
     * hands the list to setupView, which switches back to the UI thread.
     */
    private void getData() {
        HideShow(View.VISIBLE, View.GONE);

        ConnectionThreadPool.getInstance().AddTask(new Runnable() {
            @Override
            public void run() {
                // The phone number is read from DATA3 and the label from DISPLAY_NAME.
                String[] projection = new String[]{
                        ContactsContract.Data.CONTACT_ID,
                        ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.RawContacts.ACCOUNT_TYPE,
                        ContactsContract.Data.DATA3
                };

                String whatsAppMimeType = "vnd.android.cursor.item/vnd.com.whatsapp.profile";
                String whatsAppAccountType = "com.whatsapp";

                // Both "?" placeholders are bound in order from selectArgs, so a row is kept only
                // when its MIME type and its raw contact's account type both equal the two
                // constants.
                String selection = ContactsContract.RawContacts.Data.MIMETYPE + " =? and " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?";
                String[] selectArgs = new String[]{whatsAppMimeType, whatsAppAccountType};
                Cursor data = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectArgs, null);

                while (data.moveToNext()) {
                    data.getString(data.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    @SuppressLint("Range") String number = data.getString(data.getColumnIndex(ContactsContract.Data.DATA3));
                    @SuppressLint("Range") String name = data.getString(data.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    number = number.replace("Message", "");

                    // A null or empty display name falls back to the number. At this point the
                    // number still contains its spaces.
                    if (name == null || name.length() == 0) {
                        name = number;
                    }


                    // The stored code has every space removed, so removeDuplicates treats "+1 555"
                    // and "+1555" as the same number.
                    Country c = new Country(name, number.replace(" ", ""), true, System.currentTimeMillis(), 1, -1);

                    // Each add on the pool thread takes the synchronized list's lock, so it does
                    // not interleave with a single call made by the UI thread.
                    countryList.add(c);
                }
                data.close();

                // Must finish before setupView, because setupView shows exactly what is left in
                // the list.
                removeDuplicates(countryList);//for remove contacts duplicate

                setupView(countryList);

            }
        });
    }


    /**
     * Keeps the first occurrence of each code and removes later ones in place. After remove(j),
     * the next element slides into slot j, so j-- makes the loop check it again. For example,
     * codes [a, b, a, a] become [a, b]: at i=0, slot 2 is removed twice. Rows with a null code are
     * never treated as duplicates. The pairwise scan costs O(n²).
     */
    public void removeDuplicates(List<Country> arrList) {

        for (int i = 0; i < arrList.size(); i++) {
            for (int j = i + 1; j < arrList.size(); j++) {
                if (arrList.get(i).code != null && arrList.get(j).code != null) {
                    if (arrList.get(i).code.equals(arrList.get(j).code)) {
                        arrList.remove(j);
                        j--;
                    }
                }

            }
        }

    }

    /**
     * The parameter hides the static field of the same name. getData passes that same list. The
     * finishing check is repeated inside the runnable because the activity can finish after the
     * post but before it runs.
     */
    public void setupView(final List<Country> countryList) {

        if (context == null || context.isFinishing()) {
            return;
        }
        context.runOnUiThread(new Runnable() {
            public void run() {

                if (context == null || context.isFinishing()) {
                    return;
                }

                // Both a null list and an empty list show the not-found layout. The null path
                // returns before the progress bar is hidden.
                if (countryList == null) {
                    context.findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
                    return;
                }
                if (countryList.size() == 0) {
                    context.findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
                } else {
                    context.findViewById(R.id.not_found_layout).setVisibility(View.GONE);
                }

                dataAdapter.addItem(countryList);
                checkBox.setVisibility(View.VISIBLE);
                // The master box is checked only when every row is selected; an empty list leaves
                // it checked. setChecked calls cmpbtn only when the state changes, and cmpbtn then
                // applies that state to every item.
                boolean isCheck = true;
                for (Country c :
                        countryList) {
                    if (!c.isSelected()) {
                        isCheck = false;
                    }

                }


                checkBox.setChecked(isCheck);
                // The progress bar is hidden last, after the adapter and the master checkbox are
                // updated.
                HideShow(View.GONE, View.VISIBLE);

            }
        });
    }


    private void setupRecyclerView(RecyclerView recyclerView) {
        // Uses the static context, so onCreate must assign it before calling this method.
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        dataAdapter = new MyRecyclerViewAdapterCountry(context);
        recyclerView.setAdapter(dataAdapter);
    }

    /**
     * Both buttons dismiss the dialog first. The confirm button exports every loaded row (mode 0);
     * the cancel button exports only the ticked rows (mode 1).
     */
    public void saveList() {
        SweetAlertDialogCustom pDialog = new SweetAlertDialogCustom(context);
        pDialog.setCustomImage(R.drawable.ic_save);
        pDialog.setTitle(MyApplication.getContext().getString(R.string.save_2));
        pDialog.setContentText(MyApplication.getContext().getString(R.string.save_3));
        pDialog.setConfirmButton(context.getString(R.string.save_4), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
                export(0);


            }
        });
        pDialog.setCancelButton(context.getString(R.string.save_5), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
                export(1);


            }
        });

        pDialog.show();

    }

    /**
     * Builds "<year>_<month>_<day>_hh-mm-ss" with the month 1-based and unpadded. The hour is the
     * 24-hour field, so 14:05:09 gives "14-05-09".
     */
    public String getDate() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so 1 is added. The value is not padded, so March gives
        // "3".
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        @SuppressLint("DefaultLocale") String curDate = String.format("%02d", c.get(Calendar.HOUR_OF_DAY)) + "-" + String.format("%02d", c.get(Calendar.MINUTE)) + "-" + String.format("%02d", c.get(Calendar.SECOND));


        return year + "_" + month + "_" + day + "_" + curDate;

    }

    /**
     * Set by the adapter's constructor and read in onBindViewHolder. PhoneNumberUtil.getInstance
     * returns a shared instance.
     */
    PhoneNumberUtil phoneUtil;

    /**
     * An inner class, so it can reach the activity's master checkBox, cmpbtn and phoneUtil. Inside
     * it, the name countryList refers to the adapter's own field, not to the static list.
     */
    class MyRecyclerViewAdapterCountry extends RecyclerView.Adapter<MyRecyclerViewAdapterCountry.ViewHolder> {

        public List<Country> countryList = new ArrayList<Country>();
        private LayoutInflater mInflater;

        public class ViewHolder extends RecyclerView.ViewHolder {

            CheckBox checkBox;
            TextView code;
            ImageView edit;

            public ViewHolder(View itemView) {
                super(itemView);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkBox1);

                code = (TextView) itemView.findViewById(R.id.code);
                edit = (ImageView) itemView.findViewById(R.id.edit);

            }

        }

        MyRecyclerViewAdapterCountry(Context context) {
            this.mInflater = LayoutInflater.from(context);
            phoneUtil = PhoneNumberUtil.getInstance();
        }


        /**
         * Copies element references, not the Country objects, so selection flags stay shared with
         * the static list. notifyDataSetChanged redraws every row.
         */
        public void addItem(List<Country> aCountryList) {
            this.countryList.clear();
            this.countryList.addAll(aCountryList);
            notifyDataSetChanged();
        }

        public void clear() {
            countryList.clear();
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_row_wa_contact, parent, false);
            return new ViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            new AnimUtils().setAnimation(holder.itemView, position);

            final Country country = countryList.get(position);


            holder.edit.setVisibility(View.GONE);


            try {

                // Uses the saved language code, upper-cased, as the default region; for example
                // "de" becomes "DE". A number without a leading "+" is read as a number of that
                // region; a "+" number keeps its own country code. Any exception, including one
                // from a missing setting, falls back to showing the raw code.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(country.getCode(), SharedPref.read(MyApplication.getContext(), "lancc").toUpperCase());

                holder.code.setText(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));


            } catch (Exception e) {
                holder.code.setText(country.getCode());
            }


            holder.checkBox.setText(country.getName());

            // An OnClickListener is used rather than a checked-change listener, so this setChecked
            // on a recycled holder does not trigger any selection change.
            holder.checkBox.setChecked(country.isSelected());

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new Anims(view);
                    CheckBox ch = (CheckBox) view;
                    // The tag is set at the end of binding to this row's Country. A recycled view
                    // therefore reads the item it currently shows.
                    Country contact = (Country) ch.getTag();
                    if (!ch.isChecked()) {
                        // Unchecking one row clears the master box with its listener detached, so
                        // cmpbtn does not deselect every item.
                        // Checking a row never re-checks the master box.
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(false);
                        checkBox.setOnCheckedChangeListener(cmpbtn);
                    }

                    // Writes to the shared Country, so an export in mode 1 includes or skips this
                    // row.
                    contact.setSelected(ch.isChecked());

                }
            });


            holder.checkBox.setTag(country);
        }


        @Override
        public int getItemCount() {
            return countryList.size();
        }
    }

    /**
     * Runs on the UI thread. It builds a dialog whose file name defaults to "whastapp-" followed
     * by getDate(). Each of its three format buttons rejects an empty name, dismisses the dialog,
     * picks rows according to mode, writes the file into Download/<export_folder> and then calls
     * msgSave.
     */
    private void export(final int mode) {
        final Dialog dialog = new Dialog(WhatsAppExportContactActivity.this);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_export_whatsapp_export_contact);

        final EditText aEditText = (EditText) dialog.findViewById(R.id.edt_file_name);

        String fileName = "whastapp-" + getDate();
        aEditText.setText(fileName);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);


        dialog.setTitle(getString(R.string.export));

        dialog.findViewById(R.id.export_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Anims(v);
                // Only a zero-length name is rejected. The extension is appended afterwards, so
                // the user types the name without it.
                if (aEditText.getText().toString().length() == 0) {
                    Toaster.makeText(WhatsAppExportContactActivity.this, getString(R.string.error), getString(R.string.filename_is_empty), MotionToastStyle.ERROR);
                    return;
                }


                dialog.dismiss();

                // Reads the static list, not the adapter copy, so an active text filter does not
                // limit the export. Mode 0 takes every row; any other mode takes only the selected
                // rows.
                List<Country> countryL = new ArrayList<>();

                if (mode == 0) {
                    countryL.addAll(countryList);
                } else {
                    for (Country c :
                            countryList) {
                        if (c.isSelected()) {
                            countryL.add(c);
                        }
                    }

                }


                // The folder name comes from the "export_folder" setting. mkdirs also creates any
                // missing parent directories.
                File dir = new File(ReturnPathDoc() + File.separator + SharedPref.read(MyApplication.getContext(), "export_folder"));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String fileName = aEditText.getText().toString() + ".txt";
                String fullName = dir.getAbsolutePath() + File.separator + fileName;
                File file = new File(fullName);


                try {

                    FileOutputStream fOut = new FileOutputStream(file);
                    BufferedWriter myOutWriter =
                            new BufferedWriter(new OutputStreamWriter(fOut));

                    // Writes one code per line. newLine uses the platform line separator, and the
                    // writer uses the platform default charset.
                    for (int i = 0; i < countryL.size(); i++) {
                        myOutWriter.write(countryL.get(i).code);
                        myOutWriter.newLine();
                    }

                    // close flushes the buffer. msgSave runs only if every write and the close
                    // succeed; an exception only prints a stack trace.
                    myOutWriter.close();

                    msgSave(WhatsAppExportContactActivity.this, MyApplication.getContext().getString(R.string.save_666) + " " + SharedPref.read(MyApplication.getContext(), "export_folder") + " " + fileName, fullName);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        dialog.findViewById(R.id.export_excel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Anims(v);
                if (aEditText.getText().toString().length() == 0) {
                    Toaster.makeText(WhatsAppExportContactActivity.this, getString(R.string.error), getString(R.string.filename_is_empty), MotionToastStyle.ERROR);
                    return;
                }

                dialog.dismiss();


                // Builds the whole workbook in memory before anything is written to disk.
                XSSFWorkbook wb = new XSSFWorkbook();

                // createSafeSheetName replaces characters that sheet names may not contain.
                // "mysheet" needs no change.
                XSSFSheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName("mysheet"));
                int rowNum = 0;


                List<Country> countryL = new ArrayList<>();

                if (mode == 0) {
                    countryL.addAll(countryList);
                } else {
                    for (Country c :
                            countryList) {
                        if (c.isSelected()) {
                            countryL.add(c);
                        }
                    }

                }


                for (Country contact :
                        countryL) {
                    // One row per contact, starting at row 0, with the code in the first column
                    // only; there is no header row.
                    Row row = sheet.createRow(rowNum);

                    Cell cell = row.createCell(0);
                    cell.setCellValue(contact.code);
                    rowNum++;

                }


                File dir = new File(ReturnPathDoc() + File.separator + SharedPref.read(MyApplication.getContext(), "export_folder"));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String fileName = aEditText.getText().toString() + ".xlsx";
                String fullName = dir.getAbsolutePath() + File.separator + fileName;


                // If opening, writing or closing the file fails, an error toast is shown and
                // msgSave is skipped.
                OutputStream fileOut = null;
                try {
                    fileOut = new FileOutputStream(fullName);
                    wb.write(fileOut);
                    fileOut.flush();
                    fileOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A file that could not be written is not offered as saved.
                    Toaster.makeText(WhatsAppExportContactActivity.this, getString(R.string.error), MotionToastStyle.ERROR);
                    return;
                }


                msgSave(WhatsAppExportContactActivity.this, MyApplication.getContext().getString(R.string.save_666) + " " + SharedPref.read(MyApplication.getContext(), "export_folder") + " " + fileName, fullName);

            }
        });

        dialog.findViewById(R.id.export_vcf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Anims(v);
                if (aEditText.getText().toString().length() == 0) {
                    Toaster.makeText(WhatsAppExportContactActivity.this, getString(R.string.error), getString(R.string.filename_is_empty), MotionToastStyle.ERROR);
                    return;
                }

                dialog.dismiss();


                List<Country> countryL = new ArrayList<>();

                if (mode == 0) {
                    countryL.addAll(countryList);
                } else {
                    for (Country c :
                            countryList) {
                        if (c.isSelected()) {
                            countryL.add(c);
                        }
                    }

                }

                // Builds one card per contact. The display name goes into the family-name field,
                // the given name is empty, and the code is the single telephone entry.
                List<VCard> vCards = new ArrayList<VCard>();


                for (Country contact :
                        countryL) {
                    VCard vcard = new VCard();


                    StructuredName n = new StructuredName();
                    if (contact.name != null && contact.name.length() > 0) {
                        n.setFamily(contact.name);
                    } else {
                        n.setFamily("");

                    }
                    n.setGiven("");
                    vcard.setStructuredName(n);
                    vcard.addTelephoneNumber(new Telephone(contact.code));
                    vCards.add(vcard);
                }

                // Writes every card as vCard 3.0 into one string, which is then saved as a single
                // file.
                String vcardString = Ezvcard.write(vCards).version(VCardVersion.V3_0).go();


                File dir = new File(ReturnPathDoc() + File.separator + SharedPref.read(MyApplication.getContext(), "export_folder"));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String fileName = aEditText.getText().toString() + ".vcf";
                String fullName = dir.getAbsolutePath() + File.separator + fileName;
                File file = new File(fullName);

                try {

                    FileOutputStream fOut = new FileOutputStream(file);
                    BufferedWriter myOutWriter =
                            new BufferedWriter(new OutputStreamWriter(fOut));

                    myOutWriter.write(vcardString);
                    myOutWriter.close();

                    // Shown only after the writer closes without an exception; a failure only
                    // prints a stack trace.
                    msgSave(WhatsAppExportContactActivity.this, MyApplication.getContext().getString(R.string.save_666) + " " + SharedPref.read(MyApplication.getContext(), "export_folder") + " " + fileName, fullName);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        dialog.show();
    }

    /**
     * Returns "<external storage root>/Download" and creates the folder if it is missing. export
     * builds its target folder inside this path.
     */
    public String ReturnPathDoc() {
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dirDoc = new File(sdCardPath + "/Download");

        if (!dirDoc.exists()) {
            dirDoc.mkdirs();
        }
        return dirDoc.getAbsolutePath();

    }

    /**
     * Shows a success toast and then a dialog with the given message. Close only dismisses it; the
     * share button dismisses it and passes the saved file's full path to shareFile.
     */
    private void msgSave(FragmentActivity activity, String msg, final String path) {


        Toaster.makeText(SmsActivity.context, getString(R.string.success), MotionToastStyle.SUCCESS);

        SweetAlertDialogCustom pDialog = new SweetAlertDialogCustom(context);
        pDialog.setCancelable(true);
        pDialog.setTitle(R.string.export);
        pDialog.setContentText(msg);
        pDialog.setCustomImage(R.drawable.ic_save);
        pDialog.setConfirmButton(context.getString(R.string.close), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        pDialog.setCancelButton(context.getString(R.string.share), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
                shareFile(path);
            }
        });

        pDialog.show();

    }

    private void shareFile(String path) {

        // Replaces the process-wide StrictMode VM policy with one built from an empty builder,
        // which enables no checks.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        File file = new File(path);
        // getUriForFile throws IllegalArgumentException unless a provider with this authority is
        // configured with a path that covers the Download folder.
        Uri fileUri = FileProvider.getUriForFile(
                SmsActivity.context,
                MyApplication.getApplication().getPackageName() + ".provider",
                file);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The MIME type follows the file's extension: text, spreadsheet or vCard.
        share.setType(path.endsWith(".txt") ? "text/plain" : path.endsWith(".xlsx") ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" : "text/x-vcard");
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        // A chooser lets the user pick the receiving app. The file travels as a content URI in
        // EXTRA_STREAM, not as a file path.
        startActivity(Intent.createChooser(share, "Share file"));

    }
}
