/*
 * Lets the user choose which call-log numbers are selected, and saves that choice to a file that
 * getData reads back when the screen reopens. onCreate builds the views and either asks for
 * READ_CALL_LOG or calls getData straight away. getData reads the call log on a pool thread into
 * the shared static countryList and merges it with the saved list. setupView then hands the result
 * to the adapter on the UI thread. Row checkboxes, the select-all box, the filter field and the
 * manual-add button all change that same list, and saveList writes it out.
 */
package ir.norvarel.music.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bpadashi.smspc.R;
import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.ThreadPoolSingle.ConnectionThreadPool;
import ir.norvarel.music.app.fragment.FragmentSmsContactList;
import ir.norvarel.music.app.services.ServicesBroadcast;
import ir.norvarel.music.app.utils.AnimUtils;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.ContactUtil;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;
import ir.norvarel.music.app.utils.Toaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import www.sanju.motiontoast.MotionToastStyle;

public class FilterByLogForMsgActivity extends AppCompatActivity {

    /**
     * Shared by the loader thread, which appends, and the UI thread, which reads and filters. The
     * synchronized wrapper only guards single calls, so any walk over it must hold the list's own
     * lock. onCreate clears it because the static list outlives earlier instances of this screen.
     */
    public static final List<Country> countryList = Collections.synchronizedList(new ArrayList<Country>());
    /**
     * The latest created instance. The pool task and the runOnUiThread blocks reach the views and
     * the content resolver through it.
     */
    public static FilterByLogForMsgActivity context;
    EditText filterEdt;
    Toolbar mToolbar;
    CheckBox checkBox;
    LinearLayoutManager mLayoutManager;
    /**
     * Keeps its own copy of whatever it shows. Every display change goes through addItem, which
     * replaces that copy.
     */
    MyRecyclerViewAdapterCountry dataAdapter = null;
    PhoneNumberUtil phoneUtil;
    /**
     * Select-all listener. It sets every entry's flag, reloads the adapter with the full list,
     * which drops any active filter, and saves at once. So toggling it also restarts the
     * auto-reply service when that is enabled. Row clicks detach this listener before unchecking
     * the box so that no other row is cleared.
     */
    CompoundButton.OnCheckedChangeListener cmpbtn = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            for (Country country : countryList) {
                country.setIsSelected(isChecked);
            }
            dataAdapter.addItem(countryList);
            dataAdapter.notifyDataSetChanged();
            saveList();
        }
    };
    private ProgressBarIndeterminate aProgress;
    private final int PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before setupRecyclerView, which passes it to the adapter and the layout
        // manager.
        context = this;
        // Locale and theme are applied before super.onCreate and setContentView so that the layout
        // inflates with them.
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_filter_by_log);

        RecyclerView listView = findViewById(R.id.listView1);
        setupRecyclerView(listView);
        aProgress = (ProgressBarIndeterminate) findViewById(R.id.list_load);


        Animatoo.animateSlideUp(context);
        initToolbar();
        try {

            // Only on API levels above 35. On each insets pass the decor view is painted with the
            // accent colour, and the insets are returned unchanged so child views still receive
            // them.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {

                    insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
                    return insets;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final EditText sms_new_number_edt = findViewById(R.id.sms_new_number_edt);
        final EditText sms_new_number_edt_name = findViewById(R.id.sms_new_number_edt_name);
        findViewById(R.id.sms_new_number_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                // A number that is empty or only spaces shows an error toast and adds nothing.
                if (!(sms_new_number_edt.getText().toString().trim().length() != 0)) {

                    Toaster.makeText(SmsActivity.context, getString(R.string.error), getString(R.string.fill),
                            MotionToastStyle.ERROR);
                } else {
                    // The name falls back to the number itself. The name field is not trimmed, so
                    // a name made only of spaces still counts as given.
                    String name = sms_new_number_edt.getText().toString();
                    if (sms_new_number_edt_name.getText().toString().length() > 0) {
                        name = sms_new_number_edt_name.getText().toString();
                    }

                    Country country = new Country(name, sms_new_number_edt.getText().toString(), true,
                            System.currentTimeMillis(), 1, -1);
                    // Inserted at the front so it shows first. The adapter is reloaded with the
                    // whole list, which clears any filter result. The entry is also written to the
                    // device contacts, but it reaches the file only when the list is saved.
                    countryList.add(0, country);
                    dataAdapter.addItem(countryList);
                    ContactUtil.addContact(context, country);
                    sms_new_number_edt.setText("");
                    sms_new_number_edt_name.setText("");
                }
            }
        });


        filterEdt = (EditText) findViewById(R.id.sms_filter_edt);
        filterEdt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Keeps entries whose code contains the trimmed query, or failing that whose name
            // does. The match is case-sensitive, and entries with a null name are checked by code
            // only. For example, the query "12" keeps the code "0123" and also a name "Room 12".
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list's own lock, so the loader's adds wait until the walk is done.
                synchronized (countryList) {
                    List<Country> countryListOutput = new ArrayList<>();
                    for (Country country : countryList) {
                        if (country.getCode().contains(s.toString().trim())) {
                            countryListOutput.add(country);
                        } else if (country.getName() != null && country.getName().contains(s.toString().trim())) {
                            countryListOutput.add(country);
                        }
                    }

                    // An empty query shows the shared list itself rather than the filtered copy.
                    // addItem copies it anyway, so the adapter never keeps the shared list.
                    if (s.toString().trim().length() == 0) {
                        countryListOutput = countryList;
                    }
                    dataAdapter.addItem(countryListOutput);
                }
            }
        });
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        // Stays hidden until setupView shows it once loading has finished.
        checkBox.setVisibility(View.GONE);
        checkBox.setOnCheckedChangeListener(cmpbtn);

        findViewById(R.id.filter_by_contact_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                saveList();
            }
        });

        countryList.clear();
        // Loading starts at once when the permission is already granted. Otherwise it starts from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            // If the permission is denied, nothing is loaded.
            requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG},
                    PERMISSION);

        } else {

            getData();
        }

    }

    /**
     * Reads the stored language code "lancc" and makes it the default locale and the base
     * context's resource locale. The adapter reuses the same stored code as the region when it
     * parses numbers.
     */
    public void setLang() {
        String languageToLoad = SharedPref.read(FilterByLogForMsgActivity.this, "lancc");
        java.util.Locale locale = new java.util.Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitle(getString(R.string.filter_by_log));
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

    /**
     * Home goes through onBackPressed, so the slide-left animation plays. action_back finishes
     * without it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button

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
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a grant for this request code loads data. A denial or a cancelled dialog, which
        // gives empty arrays, leaves the list empty and the progress bar hidden.
        if (requestCode == PERMISSION
                // If request is cancelled, the result arrays are empty.
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


            getData();

        }
    }

    /**
     * Posts the progress bar's visibility change to the UI thread, because getData is also reached
     * from background work. It does nothing once the activity is finishing.
     */
    private void HideShow(final int visibility, final int otherVisibility) {
        if (context != null && !context.isFinishing()) {

            context.runOnUiThread(new Runnable() {
                public void run() {

                    if (aProgress != null) {
                        aProgress.setVisibility(visibility);
                    }
                }
            });
        }
    }

    /**
     * Shows the progress bar, then reads and merges the data on a ConnectionThreadPool thread.
     * setupView posts the result back to the UI thread.
     */
    private void getData() {
        HideShow(View.VISIBLE, View.GONE);

        ConnectionThreadPool.getInstance().AddTask(new Runnable() {
            @Override
            public void run() {
                String[] strFields = {
                        CallLog.Calls.NUMBER,
                        CallLog.Calls.TYPE,
                        CallLog.Calls.CACHED_NAME
                };

                // Only number, call type and cached name are read, newest call first. So on first
                // use the list runs from the most recent call down.
                Cursor cursor = context.getContentResolver().query(
                        CallLog.Calls.CONTENT_URI,
                        strFields,
                        null,
                        null,
                        CallLog.Calls.DATE + " DESC"
                );

                int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
                int name = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);

                String callName = "";
                // Each call row becomes one entry, so a number called several times appears once
                // per row. The cached contact name is used when present, otherwise the number is
                // used as the name. status keeps the call type as an int for the row icon.
                while (cursor.moveToNext()) {

                    String phoneNumber = cursor.getString(number);
                    String callType = cursor.getString(type);
                    try {
                        callName = cursor.getString(name);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int dircode = Integer.parseInt(callType);


                    if (callName != null && callName.length() > 0) {
                        Country country = new Country(callName, phoneNumber, true,
                                System.currentTimeMillis(), 1, -1);
                        country.status = dircode;
                        countryList.add(country);
                    } else {
                        Country country = new Country(phoneNumber, phoneNumber, true,
                                System.currentTimeMillis(), 1, -1);
                        country.status = dircode;
                        countryList.add(country);
                    }


                }
                cursor.close();

                // The list saved by saveList under the same file name. Its order and selection
                // flags win over the fresh call log.
                List<Country> saved = (List<Country>) Serialize.getInstance().readFromFile(context, "logfilterforsms");
                if (saved == null) {
                    saved = new ArrayList<>();
                }
                // With no saved list, as on first use, the raw call-log list is shown as it is.
                if (saved.size() > 0) {
                    // Call log entries not in the saved list are added to its front as selected
                    List<Country> notSaved = new ArrayList<>();
                    for (Country country : countryList) {
                        boolean isAvailable = false;
                        for (Country savedCountry : saved) {
                            // Matching is exact string equality on code. The same number written
                            // in another format counts as not saved.
                            if (country.code.equals(savedCountry.code)) {
                                isAvailable = true;
                            }

                        }
                        if (!isAvailable) {
                            country.selected = true;
                            notSaved.add(country);
                        }
                    }

                    // Inserting each at index 0 reverses notSaved. New entries [A, B, C] end up as
                    // [C, B, A, saved...].
                    for (Country country : notSaved) {
                        saved.add(0, country);
                    }
                    // The shared list is replaced by the merged one, so entries that exist only in
                    // the saved list, such as manually added numbers, are kept.
                    countryList.clear();
                    countryList.addAll(saved);
                    setupView(countryList);

                } else {
                    setupView(countryList);
                }
            }

        });

    }

    public void removeDuplicates(List<Country> listWithDuplicateElements) {
        for (int i = 0; i < listWithDuplicateElements.size(); i++) {
            for (int j = i + 1; j < listWithDuplicateElements.size(); j++) {

                if (listWithDuplicateElements.get(i).code != null && listWithDuplicateElements.get(j).code != null) {
                    if (listWithDuplicateElements.get(i).code.equals(listWithDuplicateElements.get(j).code)) {
                        listWithDuplicateElements.remove(j);
                        j--;
                    }
                }
            }
        }
    }

    /**
     * Shows the "not found" layout for a null or empty list; a null list stops there and is not
     * passed to the adapter. The isFinishing check is repeated inside the Runnable because the
     * activity can finish between posting and running.
     */
    public void setupView(final List<Country> countryList) {
        if (context != null && !context.isFinishing()) {
            context.runOnUiThread(new Runnable() {
                public void run() {

                    if (context == null || context.isFinishing()) {
                        return;
                    }
                    if (countryList == null) {
                        context.findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
                        return;
                    }
                    if (countryList.size() == 0) {
                        context.findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
                    } else {
                        context.findViewById(R.id.not_found_layout).setVisibility(View.GONE);
                    }
                    // The select-all box is checked only when every entry is selected. An empty
                    // list leaves all as true, so the box shows checked. Setting it here fires
                    // cmpbtn when the state changes, which saves the list.
                    dataAdapter.addItem(countryList);
                    checkBox.setVisibility(View.VISIBLE);
                    boolean all = true;
                    for (Country country : countryList) {
                        if (!country.isSelected()) {
                            all = false;
                        }
                    }
                    checkBox.setChecked(all);
                    HideShow(View.GONE, View.VISIBLE);

                }
            });
        }
    }

    /**
     * Creates the adapter once. Later data always arrives through addItem.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        dataAdapter = new MyRecyclerViewAdapterCountry(context);

        recyclerView.setAdapter(dataAdapter);
    }

    /**
     * Writes the whole shared list, not the filtered view, under the name getData reads back. When
     * "isautoreplay" is set, the service is stopped and then started again.
     */
    public void saveList() {
        Serialize.getInstance().saveToFile(context, countryList, "logfilterforsms");
        Toaster.makeText(SmsActivity.context, getString(R.string.success), getString(R.string.done),
                MotionToastStyle.SUCCESS);
        if (SharedPref.readBool(context, "isautoreplay")) {
            Intent intent = new Intent(context, ServicesBroadcast.class);
            intent.putExtra("action", "stop");
            startService(intent);

            // Restart the service after a short delay so it picks up the saved list
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        Intent intent = new Intent(context, ServicesBroadcast.class);
                        // From Android 8.0 a service started this way must call startForeground
                        // shortly after it starts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animatoo.animateSlideLeft(this);
    }

    /**
     * Row adapter. It holds its own copy of the entries, but those are the same Country objects as
     * in the shared list, so checkbox changes affect what saveList writes.
     */
    class MyRecyclerViewAdapterCountry extends RecyclerView.Adapter<MyRecyclerViewAdapterCountry.ViewHolder> {

        public List<Country> countryList1 = new ArrayList<>();
        private LayoutInflater mInflater;


        MyRecyclerViewAdapterCountry(Context context) {
            this.mInflater = LayoutInflater.from(context);
            // Also sets the outer phoneUtil, which onBindViewHolder uses to format numbers.
            phoneUtil = PhoneNumberUtil.getInstance();
        }

        /**
         * Copies the given list, so later changes to the shared list or the filter output do not
         * affect the rows until the next call.
         */
        public void addItem(List<Country> countryList1) {
            this.countryList1.clear();
            this.countryList1.addAll(countryList1);
            notifyDataSetChanged();
        }

        public void clear() {
            this.countryList1.clear();
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_row_log, parent, false);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            AnimUtils animUtils = new AnimUtils();
            animUtils.setAnimation(holder.itemView, position);
            Country country = countryList1.get(position);
            // The icon shows the call type: outgoing, incoming or missed.
            if (country.status == CallLog.Calls.OUTGOING_TYPE) {
                holder.edit.setImageResource(R.drawable.ic_phone_call_new);
            } else if (country.status == CallLog.Calls.INCOMING_TYPE) {
                holder.edit.setImageResource(R.drawable.ic_phone_call_new_rec_2);
            } else if (country.status == CallLog.Calls.MISSED_TYPE) {
                holder.edit.setImageResource(R.drawable.ic_misscall);
            }
            try {
                // The number is parsed with the stored language code, upper-cased, as the default
                // region and shown in international format. Any failure shows the raw code
                // instead.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(country.getCode(), SharedPref.read(MyApplication.getContext(), "lancc").toUpperCase());
                holder.code.setText(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
            } catch (Exception e) {
                holder.code.setText(country.getCode());
            }
            holder.checkBox.setText(country.getName());
            holder.checkBox.setChecked(country.isSelected());
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Anims(v);
                    CheckBox myCheckBox = (CheckBox) v;
                    Country country = (Country) myCheckBox.getTag();

                    country.setSelected(myCheckBox.isChecked());
                    FragmentSmsContactList.countryList.clear();
                    FragmentSmsContactList.countryList.addAll(countryList);
                }
            });
            holder.checkBox.setTag(country);

            holder.checkBox.setText(country.getName());
            holder.checkBox.setChecked(country.isSelected());
            // Changes only the clicked entry's flag, which is written out on the next save.
            // Unchecking a row also unchecks select-all with cmpbtn detached, so the other rows
            // keep their flags. Checking the last unselected row does not check select-all again.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Anims(v);
                    CheckBox myCheckBox = (CheckBox) v;
                    Country country = (Country) myCheckBox.getTag();
                    if (!myCheckBox.isChecked()) {
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(false);
                        checkBox.setOnCheckedChangeListener(cmpbtn);
                    }
                    country.setSelected(myCheckBox.isChecked());
                }
            });

            // Read back in the click listener at click time, so each recycled row changes the
            // entry it is bound to now.
            holder.checkBox.setTag(country);
        }

        @Override
        public int getItemCount() {
            return countryList1.size();
        }


        /**
         * Row views: the checkbox shows the name and selection, code shows the formatted number,
         * and edit shows the call-type icon.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;
            ImageView edit;
            TextView code;

            ViewHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.checkBox1);
                code = itemView.findViewById(R.id.code);
                edit = itemView.findViewById(R.id.edit);


            }

        }
    }


}
