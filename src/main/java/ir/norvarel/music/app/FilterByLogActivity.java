/*
 * Lets the user choose which numbers from the phone's call log belong to a saved filter list,
 * shown as rows with checkboxes. Once READ_CALL_LOG is granted, getData reads the call log on a
 * pool thread, newest call first, into the static countryList. It then merges that list with the
 * one serialized under "logfilter", and setupView passes the result to the adapter on the UI
 * thread. The adapter keeps its own copy of whatever list it gets, but checkbox clicks change the
 * Country objects it shares with countryList. For that reason, the text filter, the select-all box
 * and the manual add all rebuild rows from countryList. saveList writes countryList back to
 * "logfilter" and, when the "isautoreplay" preference is on, stops and restarts ServicesBroadcast.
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
import androidx.annotation.Nullable;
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

public class FilterByLogActivity extends AppCompatActivity {

    /**
     * Set in onCreate before the adapter is built. The loader thread, setupView and HideShow reach
     * the activity through it, and the UI helpers check it for null and isFinishing before
     * touching views.
     */
    public static FilterByLogActivity context;
    /**
     * Loading indicator that getData shows and setupView hides, always through HideShow.
     */
    private ProgressBarIndeterminate aProgress;


    Toolbar mToolbar;
    /**
     * Request code that onRequestPermissionsResult matches before loading the call log.
     */
    private final int PERMISSION = 1;

    LinearLayoutManager mLayoutManager;
    PhoneNumberUtil phoneUtil;
    /**
     * Static and synchronized, so one list is shared by the pool thread that fills it and the UI
     * handlers that read it, and it outlives a single activity instance.
     */
    public static final List<Country> countryList = Collections.synchronizedList(new ArrayList<Country>());


    /**
     * Created in setupRecyclerView before any handler can call addItem on it.
     */
    MyRecyclerViewAdapterCountry dataAdapter = null;
    CheckBox checkBox;
    EditText filterEdt;
    /**
     * Select-all handler: it sets every entry's flag and reloads the adapter with the whole list,
     * which drops any active text filter. It then saves at once, so toggling the box also persists
     * the list and may restart the service.
     */
    CompoundButton.OnCheckedChangeListener cmpbtn = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            for (Country country : countryList) {
                country.setIsSelected(b);
            }
            dataAdapter.addItem(countryList);
            dataAdapter.notifyDataSetChanged();
            saveList();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before setupRecyclerView, which builds the layout manager and adapter from
        // this static reference.
        context = this;
        // Runs before super.onCreate and setContentView, so the layout and strings are loaded
        // under the saved language.
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_filter_by_log);
        RecyclerView recyclerView = findViewById(R.id.listView1);
        setupRecyclerView(recyclerView);
        aProgress = findViewById(R.id.list_load);

        Animatoo.animateSlideUp(this);
        initToolbar();
        try {
            // Only on releases newer than VANILLA_ICE_CREAM, the decor view is painted with the
            // accent color each time insets are applied. The insets are passed on unchanged.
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

        final EditText newNumbeEdt = findViewById(R.id.sms_new_number_edt);
        final EditText newNumbeEdtName = findViewById(R.id.sms_new_number_edt_name);
        View newNumberAddBtn = findViewById(R.id.sms_new_number_btn);


        newNumberAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Anims anims = new Anims(view);
                // The blank check trims the text, but the stored number is the untrimmed text, so
                // " 0912 " keeps its spaces.
                if (newNumbeEdt.getText().toString().trim().length() != 0) {
                    String code = newNumbeEdt.getText().toString();
                    // With no name typed, the number doubles as the display name.
                    String name = code;
                    if (newNumbeEdtName.getText().toString().length() > 0)
                        name = newNumbeEdtName.getText().toString();

                    // The new entry starts selected and goes to the front of the list. Reloading
                    // the adapter with countryList drops any text filter. Nothing is persisted
                    // until saveList runs.
                    Country country = new Country(name, newNumbeEdt.getText().toString(), true, System.currentTimeMillis(), 1, -1);
                    countryList.add(0, country);
                    dataAdapter.addItem(countryList);
                    ContactUtil.addContact(FilterByLogActivity.context, country);
                    newNumbeEdt.setText("");
                    newNumbeEdtName.setText("");
                } else {
                    Toaster.makeText(SmsActivity.context, getString(R.string.error), getString(R.string.fill), MotionToastStyle.ERROR);
                }
            }
        });

        filterEdt = findViewById(R.id.sms_filter_edt);

        filterEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence newValue, int start, int before, int count) {

                // Case-sensitive substring match on number or name. A blank or whitespace-only
                // query shows the full list.
                // The list's own lock, so the loader's adds wait until the walk is done.
                synchronized (countryList) {
                    List<Country> tmpList = new ArrayList<>();
                    for (Country country : countryList) {
                        if (country.getCode().contains(newValue.toString().trim()) || (country.getName() != null && country.getName().contains(newValue.toString().trim()))) {
                            tmpList.add(country);
                        }
                    }
                    if (newValue.toString().trim().length() == 0) {

                        tmpList = countryList;
                    }
                    dataAdapter.addItem(tmpList);
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        checkBox = findViewById(R.id.checkbox);
        // Hidden until setupView has bound a loaded list and set the box to match it.
        checkBox.setVisibility(View.GONE);
        checkBox.setOnCheckedChangeListener(cmpbtn);

        // Saves whatever selection is currently in countryList, including entries hidden by the
        // text filter.
        findViewById(R.id.filter_by_contact_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Anims anims = new Anims(view);
                saveList();
            }
        });

        // The list is static, so entries from an earlier instance would otherwise remain and the
        // new load would add to them. If permission is denied, the list stays empty.
        countryList.clear();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG},
                    PERMISSION);
        } else {
            getData();
        }
    }

    /**
     * Reads the "lancc" preference, uses it as the language for this activity's resources, and
     * makes it the JVM default locale. The adapter also reuses it, upper-cased, as the region for
     * phone parsing.
     */
    public void setLang() {
        String lang = SharedPref.read(this, "lancc");
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }


    /**
     * The built-in title is hidden and the Up arrow enabled. onOptionsItemSelected turns the Up
     * press into onBackPressed.
     */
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
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up goes through onBackPressed, which plays the slide-left animation. action_back finishes
     * without it. Both cases still fall through to super.
     */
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


    /**
     * Shows a private copy of the list, countryList1, so filtering can change the rows without
     * touching countryList. Constructing it also sets the outer phoneUtil that binding uses to
     * format numbers.
     */
    class MyRecyclerViewAdapterCountry extends RecyclerView.Adapter<MyRecyclerViewAdapterCountry.ViewHolder> {

        private LayoutInflater mInflater;
        public List<Country> countryList1 = new ArrayList<>();

        MyRecyclerViewAdapterCountry(Context context) {
            this.mInflater = LayoutInflater.from(context);
            phoneUtil = PhoneNumberUtil.getInstance();
        }

        /**
         * Replaces the rows rather than appending: 10 rows followed by addItem of a 3-entry
         * filtered list leaves 3 rows.
         */
        public void addItem(List<Country> list) {

            countryList1.clear();
            countryList1.addAll(list);
            notifyDataSetChanged();
        }

        public void clear() {

            countryList1.clear();
            notifyDataSetChanged();
        }

        // inflates the row layout from xml when needed
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_row_log, parent, false);

            return new ViewHolder(view);
        }

        // binds the data to the views in each row
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            AnimUtils animUtils = new AnimUtils();
            animUtils.setAnimation(holder.itemView, position);
            // The row reads from countryList1, so positions refer to the current filtered view.
            Country country = countryList1.get(position);
            // Values follow the CallLog.Calls types.
            if (country.status == CallLog.Calls.OUTGOING_TYPE) {
                holder.edit.setImageResource(R.drawable.ic_phone_call_new);
            } else if (country.status == CallLog.Calls.INCOMING_TYPE) {
                holder.edit.setImageResource(R.drawable.ic_phone_call_new_rec_2);
            } else if (country.status == CallLog.Calls.MISSED_TYPE) {
                holder.edit.setImageResource(R.drawable.ic_misscall);
            }
            // The raw number is shown first and stays if formatting fails.
            holder.code.setText(country.getCode());

            try {

                // A number without a leading plus sign is read as belonging to the region named by
                // the upper-cased language preference. Success shows it in international form,
                // starting with plus and the country code.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(country.getCode(), SharedPref.read(MyApplication.getContext(), "lancc").toUpperCase());
                holder.code.setText(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
            } catch (Exception e) {

                holder.code.setText(country.getCode());
            }
            holder.checkBox.setText(country.getName());
            holder.checkBox.setChecked(country.isSelected());


            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Anims anims = new Anims(view);
                    CheckBox checkBox = (CheckBox) view;

                    Country country = (Country) checkBox.getTag();
                    country.setSelected(checkBox.isChecked());
                    FragmentSmsContactList.countryList.clear();
                    FragmentSmsContactList.countryList.addAll(countryList);
                }
            });
            // The tag carries the bound entry, so the click handler acts on this row's current
            // item even after the view holder is recycled.
            holder.checkBox.setTag(country);
            holder.checkBox.setText(country.getName());
            holder.checkBox.setChecked(country.isSelected());
            // A click flips the shared Country's flag, which countryList sees too. Unchecking a
            // row also clears select-all with cmpbtn detached, so the box does not deselect every
            // entry and save.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Anims anims = new Anims(view);
                    CheckBox checkBox = (CheckBox) view;

                    Country country = (Country) checkBox.getTag();
                    if (!checkBox.isChecked()) {
                        // uncheck "select all" without triggering its listener
                        FilterByLogActivity.this.checkBox.setOnCheckedChangeListener(null);
                        FilterByLogActivity.this.checkBox.setChecked(false);
                        FilterByLogActivity.this.checkBox.setOnCheckedChangeListener(cmpbtn);
                    }
                    country.setSelected(checkBox.isChecked());

                }
            });
            holder.checkBox.setTag(country);

        }

        // total number of rows
        @Override
        public int getItemCount() {
            return countryList1.size();
        }


        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder {

            CheckBox checkBox;
            TextView code;
            ImageView edit;

            ViewHolder(View itemView) {
                super(itemView);

                checkBox = (CheckBox) itemView.findViewById(R.id.checkBox1);
                code = itemView.findViewById(R.id.code);
                edit = itemView.findViewById(R.id.edit);

            }
        }

    }

    /**
     * Runs the binding on the UI thread, so the loader thread may call it. The parameter shadows
     * the static field of the same name.
     */
    public void setupView(List<Country> countryList) {

        if (context != null && !context.isFinishing()) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (context != null && !context.isFinishing()) {
                        // With a null list, only the not-found view is shown. The progress bar
                        // stays visible and select-all stays hidden.
                        if (countryList == null) {

                            context.findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
                            return;
                        }
                        // An empty list still goes on to bind, so the adapter is cleared and
                        // select-all is shown.
                        if (countryList.size() == 0) {
                            context.findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
                        } else {
                            context.findViewById(R.id.not_found_layout).setVisibility(View.GONE);
                        }
                        dataAdapter.addItem(countryList);
                        checkBox.setVisibility(View.VISIBLE);
                        // The box is checked only when every entry is selected. An empty list
                        // leaves this true, so the box shows checked.
                        boolean allChecked = true;
                        for (Country country : countryList) {
                            if (!country.isSelected()) {
                                allChecked = false;
                            }
                        }
                        // cmpbtn is attached at this point. If the box's state changes, cmpbtn
                        // runs, which reloads the rows and saves the list.
                        checkBox.setChecked(allChecked);
                        HideShow(View.GONE, View.VISIBLE);


                    }
                }
            });
        }
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        // Uses the static context, which onCreate assigns before calling this method.
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        dataAdapter = new MyRecyclerViewAdapterCountry(context);
        recyclerView.setAdapter(dataAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. A denial leaves the list empty and loading never
        // starts.
        if (requestCode == PERMISSION) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getData();
            }
        }

    }

    /**
     * Only visibility is applied, to the progress bar. It runs on the UI thread so it can be called
     * from any thread.
     */
    private void HideShow(final int visibility, final int otherVisibility) {
        if (context != null && !context.isFinishing()) {

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (aProgress != null) {
                        aProgress.setVisibility(visibility);
                    }
                }
            });
        }
    }

    /**
     * Shows the progress bar, then does the query and merge on a pool thread. It ends in
     * setupView, which moves back to the UI thread.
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
                // DATE descending puts the newest call first, so the list starts with recent
                // numbers.
                String strOrder = CallLog.Calls.DATE + " DESC";

                Cursor mCallCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, null, null,
                        strOrder);

                int num = mCallCursor.getColumnIndex(CallLog.Calls.NUMBER);
                int type = mCallCursor.getColumnIndex(CallLog.Calls.TYPE);
                int name = mCallCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);

                String callName = "";
                // Each call-log row becomes its own entry, so a number called three times appears
                // three times. Every entry starts selected.
                while (mCallCursor.moveToNext()) {
                    String phoneNumber = mCallCursor.getString(num);
                    String callType = mCallCursor.getString(type);
                    try {
                        callName = mCallCursor.getString(name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // TYPE arrives as a string and is stored as the int that the adapter compares
                    // with the CallLog.Calls type constants.
                    int status = Integer.parseInt(callType);
                    // Without a cached name, the number is used as the display name.
                    if (callName != null && callName.length() > 0) {
                        Country contact = new Country(callName, phoneNumber, true, System.currentTimeMillis(), 1, -1);
                        contact.status = status;
                        countryList.add(contact);

                    } else {
                        Country contact = new Country(phoneNumber, phoneNumber, true, System.currentTimeMillis(), 1, -1);
                        contact.status = status;

                        countryList.add(contact);
                    }

                }
                mCallCursor.close();
                // The filter saved by saveList. A missing or unreadable file is treated as an
                // empty list.
                List<Country> countryListOldTemp = (List<Country>) Serialize.getInstance().readFromFile(context, "logfilter");
                if (countryListOldTemp == null)
                    countryListOldTemp = new ArrayList<>();
                // Saved entries keep their saved order and flags. Each call-log entry whose number
                // is not in the saved list is marked selected and inserted at the front. Because
                // each is inserted at index 0, new entries A then B ahead of a saved list [S1, S2]
                // become [B, A, S1, S2].
                if (countryListOldTemp.size() > 0) {
                    // numbers not in the saved filter are added as selected in front of it
                    List<Country> newEntries = new ArrayList<>();
                    for (Country country : countryList) {
                        boolean isAvailable = false;
                        for (Country savedCountry : countryListOldTemp) {
                            // Exact string comparison, so the same number written in two different
                            // formats counts as two numbers.
                            if (country.code.equals(savedCountry.code)) {
                                isAvailable = true;
                            }
                        }
                        if (!isAvailable) {
                            country.selected = true;
                            newEntries.add(country);
                        }

                    }
                    for (Country country : newEntries) {
                        countryListOldTemp.add(0, country);
                    }

                    // The merged list replaces the call-log list in place, keeping the same
                    // synchronized object that the UI handlers read.
                    countryList.clear();
                    countryList.addAll(countryListOldTemp);
                    setupView(countryList);

                } else {
                    // With no saved filter, the raw call log is shown with every entry selected.
                    setupView(countryList);
                }


            }
        });

    }


    /**
     * Keeps the first occurrence of each number and removes later ones in place. Entries with a
     * null code are never compared, so they all remain.
     */
    public void removeDuplicates(List<Country> contacts) {
        //loop for first number in list
        for (int i = 0; i < contacts.size(); i++) {
            //loop for second number in list
            for (int j = (i + 1); j < contacts.size(); j++) {
                //if both numbers are the same, the one at index j is removed
                if (contacts.get(i).code != null && contacts.get(j).code != null) {
                    if (contacts.get(i).code.equals(contacts.get(j).code)) {
                        contacts.remove(j);
                        // The removal shifts the next element into index j, so stepping back
                        // checks it too. [A, B, A, A] becomes [A, B] and no A is skipped.
                        j--;
                    }
                }

            }
        }
    }

    /**
     * Writes the whole countryList, not the filtered rows, so selections hidden by the text filter
     * are saved as well.
     */
    public void saveList() {
        Serialize.getInstance().saveToFile(context, countryList, "logfilter");
        Toaster.makeText(SmsActivity.context, getString(R.string.success), getString(R.string.done), MotionToastStyle.SUCCESS);
        if (SharedPref.readBool(context, "isautoreplay")) {
            // restart the service so it picks up the saved filter
            final Intent intent = new Intent(context, ServicesBroadcast.class);
            // The service is first told to stop. One second later it is started again, as a
            // foreground service from Android O on. A failure to start is only printed.
            intent.putExtra("action", "stop");
            startService(intent);
            // The Handler binds to the calling thread's looper. Here that is the UI thread, since
            // every caller is a click or check handler.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        Intent service = new Intent(context, ServicesBroadcast.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(service);
                        } else {
                            startService(service);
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
        // Plays the slide-left transition as the activity leaves, mirroring the slide-up used on
        // entry.
        Animatoo.animateSlideLeft(FilterByLogActivity.this);
    }

}
