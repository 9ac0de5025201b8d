/*
 * Lets the user choose which phone numbers are selected and saves that choice to the
 * "contactfilter" file, restarting the auto-reply service when it is enabled. onCreate builds the
 * list, the toolbar, the manual-add row, the filter box and the master checkbox. It clears the
 * shared static countryList and then either asks for READ_CONTACTS or calls getData. getData reads
 * every contact number on the ConnectionThreadPool, drops repeated numbers, merges them with the
 * saved list and passes the result to setupView, which fills the adapter and sets the master
 * checkbox on the UI thread. The static countryList holds the real entries, shared by the loader
 * thread, the filter watcher, the check listeners and saveList, while the adapter holds only a
 * copy of what is shown.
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
import android.provider.ContactsContract.CommonDataKinds.Phone;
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

public class FilterByContactActivity extends AppCompatActivity {

    /**
     * The master list of entries. It is wrapped for synchronized access because the loader thread
     * adds to it while UI callbacks read it, and it is cleared on each onCreate.
     */
    final public static List<Country> countryList = Collections
            .synchronizedList(new ArrayList<Country>());
    /**
     * Points to the latest instance; HideShow and setupView use it to drop work once the activity
     * is gone or finishing.
     */
    public static FilterByContactActivity context;
    PhoneNumberUtil phoneUtil;
    EditText filterEdt;
    CheckBox checkBox;
    /**
     * The master checkbox listener sets every entry to the box's state, shows the full list again
     * and saves at once. It is detached whenever the code sets the box itself, so that no save is
     * triggered.
     */
    CompoundButton.OnCheckedChangeListener cmpbtn = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


            for (Country c : countryList) {

                c.setIsSelected(isChecked);

            }

            dataAdapter.addItem(countryList);
            dataAdapter.notifyDataSetChanged();

            saveList();
        }
    };
    Toolbar mToolbar;
    LinearLayoutManager mLayoutManager;
    private ProgressBarIndeterminate aProgress;
    /**
     * Request code that onRequestPermissionsResult matches before loading contacts.
     */
    private final int PERMISSION = 1;
    MyRecyclerViewAdapterCountry dataAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The instance, locale and theme are all set before super.onCreate so that the inflated
        // views pick up the theme and language.
        context = this;
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_filter_by_contact);

        setupRecyclerView((RecyclerView) findViewById(R.id.listView1));

        aProgress = (ProgressBarIndeterminate) findViewById(R.id.list_load);

        initToolbar();


        try {

            // Applies only above API level VANILLA_ICE_CREAM; it paints the decor view with the
            // accent colour and passes the insets on unchanged.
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


        Animatoo.animateSlideUp(context);

        final EditText newNumberEdt = findViewById(R.id.sms_new_number_edt);
        final EditText newNameEdt = findViewById(R.id.sms_new_number_edt_name);
        findViewById(R.id.sms_new_number_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Anims anims = new Anims(v);
                // A new number must be non-blank after trimming. The name defaults to the number
                // text unless the name field is filled. For example, number "0912 123" with no
                // name gives the name "0912 123" and the code "0912123".
                if (newNumberEdt.getText().toString().trim().length() != 0) {
                    String name = newNumberEdt.getText().toString();
                    if (newNameEdt.getText().toString().length() > 0)
                        name = newNameEdt.getText().toString();
                    Country country = new Country(name,
                            newNumberEdt.getText().toString().replace(" ", ""), true,
                            System.currentTimeMillis(), 1, -1);

                    // The new entry is inserted at index 0 and already selected. The adapter is
                    // then given the whole list, so any filter text shown is no longer applied to
                    // the rows. ContactUtil also writes the entry to the device contacts.
                    countryList.add(0, country);
                    dataAdapter.addItem(countryList);
                    ContactUtil.addContact(context, country);
                    newNumberEdt.setText("");
                    newNameEdt.setText("");
                } else {

                    Toaster.makeText(SmsActivity.context, getString(R.string.error), getString(R.string.fill),
                            MotionToastStyle.ERROR);
                }
            }
        });
        filterEdt = findViewById(R.id.sms_filter_edt);
        filterEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence cs, int start, int before,
                                      int count) {
                // Case-sensitive substring match on number or name. For example, "912" matches a
                // code "+98912...". A query that is blank after trimming shows the whole list.
                // The list's own lock, so the loader's adds wait until the walk is done.
                synchronized (countryList) {
                    final List<Country> filteredlist = new ArrayList<>();

                    for (Country c : countryList) {
                        if (c.getCode().contains(cs.toString().trim())
                                || (c.getName() != null && c.getName()
                                .contains(cs.toString().trim())))
                            filteredlist.add(c);
                    }
                    List<Country> filteredlist1;
                    if (cs.toString().trim().length() == 0)
                        filteredlist1 = countryList;
                    else
                        filteredlist1 = filteredlist;
                    dataAdapter.addItem(filteredlist1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        checkBox = findViewById(R.id.checkbox);
        // Stays hidden until setupView has the loaded list and can show the correct all-selected
        // state.
        checkBox.setVisibility(View.GONE);
        checkBox.setOnCheckedChangeListener(cmpbtn);


        findViewById(R.id.filter_by_contact_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Anims anims = new Anims(v);
                saveList();


            }
        });

        // The static list survives from an earlier instance and would otherwise still hold its
        // entries when loading starts.
        countryList.clear();

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // getData runs only after onRequestPermissionsResult reports the permission granted.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION);
        } else
            getData();


    }

    public void setLang() {
        String languageToLoad = SharedPref.read(this, "lancc");
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The Up arrow sends android.R.id.home to onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitle(getString(R.string.filter_by_contact));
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
        // Home goes through onBackPressed so the slide-left animation plays, while action_back
        // finishes without it.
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
     * Shows a copy of a list, with one row per entry: a checkbox carrying the name and selection,
     * and the number formatted where possible.
     */
    class MyRecyclerViewAdapterCountry
            extends RecyclerView.Adapter<MyRecyclerViewAdapterCountry.ViewHolder> {

        public List<Country> countryList1 = new ArrayList<>();
        private LayoutInflater mInflater;


        MyRecyclerViewAdapterCountry(Context context) {
            this.mInflater = LayoutInflater.from(context);
            // Also sets up the outer phoneUtil that onBindViewHolder uses to format numbers.
            phoneUtil = PhoneNumberUtil.getInstance();
        }

        /**
         * Replaces the contents instead of appending. It holds the same Country objects as the
         * list passed in, so ticking a row changes the entry in countryList itself.
         */
        public void addItem(List<Country> aList) {
            countryList1.clear();
            countryList1.addAll(aList);
            notifyDataSetChanged();
        }

        public void clear() {
            countryList1.clear();
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = mInflater.inflate(R.layout.item_row, parent, false);

            return new ViewHolder(view);
        }

        // binds the data to the TextView in each row

        @Override
        public void onBindViewHolder(ViewHolder holder,
                                     int position) {
            // The row animation is applied again on every bind, including for recycled rows.
            new AnimUtils().setAnimation(holder.itemView, position);
            Country country = countryList1.get(position);
            holder.edit.setVisibility(View.GONE);
            Phonenumber.PhoneNumber phoneNumber;
            try {
                // The region comes from the upper-cased "lancc" value. For example, with "ir" the
                // number "09121234567" is shown as "+98 912 123 4567". If the number cannot be
                // parsed, the raw code is shown instead.
                phoneNumber = phoneUtil.parse(country.getCode(),
                        SharedPref.read(MyApplication.getContext(), "lancc").toUpperCase());
                holder.code.setText(phoneUtil.format(phoneNumber,
                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
            } catch (Exception e) {
                holder.code.setText(country.getCode());
            }
            holder.checkBox.setText(country.getName());
            holder.checkBox.setChecked(country.isSelected());
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Anims anims = new Anims(v);
                    CheckBox cb = (CheckBox) v;
                    Country rowCountry = (Country) cb.getTag();
                    rowCountry.setSelected(cb.isChecked());


                    FragmentSmsContactList.countryList.clear();
                    FragmentSmsContactList.countryList.addAll(countryList);


                }
            });
            // The tag is set again on every bind because holders are recycled, and the click
            // handler reads the row's entry from it.
            holder.checkBox.setTag(country);
            holder.checkBox.setText(country.getName());
            holder.checkBox.setChecked(country.isSelected());
            // Unchecking a row clears the master box with cmpbtn detached, so the other rows keep
            // their state and nothing is saved. Ticking a row never ticks the master box. Either
            // change sits on the shared entry until the next save.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Anims anims = new Anims(v);
                    CheckBox cb = (CheckBox) v;
                    Country rowCountry = (Country) cb.getTag();

                    if (!cb.isChecked()) {
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(false);
                        checkBox.setOnCheckedChangeListener(cmpbtn);
                    }

                    rowCountry.setSelected(cb.isChecked());

                }
            });
            holder.checkBox.setTag(country);
        }

        @Override
        public int getItemCount() {
            return countryList1.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;
            TextView code;
            ImageView edit;

            ViewHolder(View itemView) {
                super(itemView);
                this.checkBox = (CheckBox) itemView
                        .findViewById(R.id.checkBox1);
                this.code = (TextView) itemView.findViewById(R.id.code);
                this.edit = itemView.findViewById(R.id.edit);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animatoo.animateSlideLeft(context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Loading starts only if the permission was granted; a denial leaves the list empty.
        switch (requestCode) {
            case PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    getData();
        }
    }

    /**
     * Sets the progress bar's visibility on the UI thread, so it can be called from the loader
     * thread. It does nothing once the activity is gone or finishing.
     */
    private void HideShow(final int visibility, final int otherVisibility) {


        if (FilterByContactActivity.context == null)
            return;

        if (FilterByContactActivity.context.isFinishing())
            return;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (aProgress != null)
                    aProgress.setVisibility(visibility);

            }
        });

    }

    private void getData() {
        HideShow(View.VISIBLE, View.GONE);
        ConnectionThreadPool.getInstance().AddTask(new Runnable() {
            @Override
            public void run() {
                // Each row of Phone.CONTENT_URI is one number, so a contact with two numbers
                // becomes two entries.
                Cursor phones = context.getContentResolver().query(
                        Phone.CONTENT_URI, null, null, null, null);
                while (phones.moveToNext()) {
                    String name = phones
                            .getString(phones
                                    .getColumnIndex(Phone.DISPLAY_NAME));
                    String phoneNumber = phones.getString(phones
                            .getColumnIndex(Phone.NUMBER));
                    // Entries without a display name use their number as the name.
                    if (name == null || name.length() == 0)
                        name = phoneNumber;
                    // Rows with no number are skipped. Spaces are removed, so "0912 123" and
                    // "0912123" count as the same number in removeDuplicates. Entries read from
                    // the device start unselected.
                    if (phoneNumber != null) {
                        Country country = new Country(name,
                                phoneNumber.replace(" ", ""), false,
                                System.currentTimeMillis(), 1, -1);

                        countryList.add(country);
                    }
                }
                phones.close();

                removeDuplicates(countryList);
                // A missing or unreadable save file is treated as an empty list.
                List<Country> cList = (List<Country>) Serialize.getInstance().readFromFile(context, "contactfilter");
                if (cList == null)
                    cList = new ArrayList<>();
                // The saved list is the base, keeping its order and selections, and each device
                // number not found in it is marked selected and prepended. For example, saved
                // [A,B] and device [A,C,D] give [D,C,A,B]. Saved entries whose numbers are no
                // longer on the device stay in the list.
                if (cList != null && cList.size() > 0) {
                    List<Country> listf = new ArrayList<>();
                    for (Country c : countryList) {
                        boolean isSaved = false;
                        for (Country savedCountry : cList) {
                            if (c.code.equals(savedCountry.code)) {
                                isSaved = true;
                            }
                        }


                        if (!isSaved) {
                            c.selected = true;
                            listf.add(c);
                        }
                    }

                    for (Country c : listf) {
                        cList.add(0, c);
                    }

                    countryList.clear();
                    countryList.addAll(cList);

                    setupView(countryList);
                } else
                    setupView(countryList);
            }
        });

    }

    /**
     * Keeps the first entry for each code, comparing every pair. After a removal, j steps back so
     * that the element shifted into slot j is checked too. For example, [x,y,x,x] becomes [x,y].
     * Entries with a null code never match anything, so all of them are kept.
     */
    public void removeDuplicates(List<Country> countryList) {
        for (int i = 0; i < countryList.size(); i++) {
            for (int j = i + 1; j < countryList.size(); j++) {

                if (countryList.get(i).code != null && countryList.get(j).code != null)
                    if (countryList.get(i).code.equals(countryList.get(j).code)) {
                        countryList.remove(j);
                        j--;
                    }
            }

        }
    }

    /**
     * The activity checks are repeated inside the posted task because the activity can finish
     * before that task runs. A null list only shows the not-found view. An empty list shows the
     * not-found view but still fills the adapter and shows the master box.
     */
    public void setupView(final List<Country> conlist) {


        if (FilterByContactActivity.context == null)
            return;

        if (FilterByContactActivity.context.isFinishing())
            return;
        context.runOnUiThread(new Runnable() {
            public void run() {

                if (FilterByContactActivity.context == null)
                    return;

                if (FilterByContactActivity.context.isFinishing())
                    return;

                if (conlist == null) {
                    FilterByContactActivity.context
                            .findViewById(R.id.not_found_layout)
                            .setVisibility(View.VISIBLE);
                    return;
                }

                if (conlist.size() == 0) {
                    FilterByContactActivity.context
                            .findViewById(R.id.not_found_layout)
                            .setVisibility(View.VISIBLE);
                } else {
                    FilterByContactActivity.context
                            .findViewById(R.id.not_found_layout)
                            .setVisibility(View.GONE);
                }
                dataAdapter.addItem(conlist);
                checkBox.setVisibility(View.VISIBLE);
                // Starts true, so an empty list leaves the master box ticked.
                boolean allSelected = true;
                for (Country countryInfo : conlist) {
                    if (!countryInfo.isSelected())
                        allSelected = false;
                }

                // cmpbtn is detached meanwhile, so showing the loaded state neither saves nor
                // restarts the auto-reply.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(allSelected);
                checkBox.setOnCheckedChangeListener(cmpbtn);
                // Hides the progress bar shown by getData.
                HideShow(View.GONE, View.VISIBLE);

            }
        });

    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter exists before getData can run, so setupView always has one to fill.
        dataAdapter = new MyRecyclerViewAdapterCountry(context);
        recyclerView.setAdapter(dataAdapter);
    }

    /**
     * Writes the whole master list, not just the filtered rows, and shows a success toast. If
     * "isautoreplay" is set, it sends ServicesBroadcast a "stop" action and starts the service
     * again after 1000 ms. On API 26 and later the restart uses startForegroundService.
     */
    public void saveList() {
        Serialize.getInstance().saveToFile(context, countryList, "contactfilter");
        Toaster.makeText(SmsActivity.context, getString(R.string.success), getString(R.string.done),
                MotionToastStyle.SUCCESS);
        if (SharedPref.readBool(context, "isautoreplay")) {
            final Intent i = new Intent(context, ServicesBroadcast.class);
            i.putExtra("action", "stop");
            startService(i);
            // Created on the main thread, since saveList runs from UI callbacks, so the delayed
            // restart runs on the main looper.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent serviceIntent = new Intent(context, ServicesBroadcast.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 1000);
        }
    }
}
