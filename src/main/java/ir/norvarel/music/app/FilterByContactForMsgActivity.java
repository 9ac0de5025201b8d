/*
 * Lets the user choose which phone contacts are selected in a list that is saved to the
 * "msgblockfilter" file. When READ_CONTACTS is granted, getData reads the contact phone rows on a
 * pool thread into the shared static countryList, drops repeated numbers, merges the result with
 * the saved list, and hands it to setupView, which fills the adapter on the UI thread. The filter
 * box, the select-all checkbox and the row checkboxes all act on the same Country objects, so a
 * toggled row changes what saveList later writes. saveList also restarts ServicesBroadcast when
 * the "isautoreplay" preference is set.
 */
package ir.norvarel.music.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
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

public class FilterByContactForMsgActivity extends AppCompatActivity {



    Toolbar mToolbar;

    PhoneNumberUtil phoneUtil;
    MyRecyclerViewAdapterCountry dataAdapter = null;

    /**
     * Set in onCreate. The pool-thread task and the runOnUiThread helpers reach the activity
     * through this field, so they act on the most recently created instance.
     */
    public static FilterByContactForMsgActivity context;
    EditText filterEdt;

    CheckBox checkBox;
    LinearLayoutManager mLayoutManager;
    private final int PERMISSION = 1;
    private ProgressBarIndeterminate aProgress;


    /**
     * Static and synchronized because the pool thread in getData adds to it while the UI thread
     * filters, toggles and saves it. It is cleared in each onCreate, so it holds only the current
     * load.
     */
    public static final List<Country> countryList = Collections
            .synchronizedList(new ArrayList<>());



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be assigned before setupRecyclerView, which passes it to the layout manager and to
        // the adapter's inflater.
        context = this;
        // The language runs before setTheme and super.onCreate, so the layout inflated below
        // resolves its strings with the stored locale.
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_filter_by_contact);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.listView1);
        setupRecyclerView(mRecyclerView);
        aProgress = (ProgressBarIndeterminate) findViewById(R.id.list_load);
        initToolbar();

        try {
            // Only above VANILLA_ICE_CREAM, each inset pass paints the decor view with the accent
            // colour. The insets are handed on unchanged, and any failure is printed and ignored.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (vv, insets) -> {
                    insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    vv.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
                    return insets;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Animatoo.animateSlideUp(this);

        EditText newNumberEdt = (EditText) findViewById(R.id.sms_new_number_edt);
        final EditText newNameEdt = (EditText) findViewById(R.id.sms_new_number_edt_name);

        View newNumberBtn = findViewById(R.id.sms_new_number_btn);
        newNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Anims anims = new Anims(view);
                // A blank number shows an error toast and adds nothing.
                if (newNumberEdt.getText().toString().trim().length() == 0) {

                    Toaster.makeText(SmsActivity.context,
                            getString(R.string.error),
                            getString(R.string.fill),
                            MotionToastStyle.ERROR);
                    return;
                }
                // The name falls back to the number as typed. For example, "0912 345" with no name
                // gives the name "0912 345" and the code "0912345", because only the code has its
                // spaces removed.
                String name = newNumberEdt.getText().toString();

                if (newNameEdt.getText().toString().length() > 0) {
                    name = newNameEdt.getText().toString();
                }

                // The entry is added selected at index 0, so it shows first. The adapter is then
                // refilled with the whole list, which drops any active filter view, and the entry
                // is also passed to ContactUtil.addContact.
                Country mCountry = new Country(name, newNumberEdt.getText().toString().replace(" ", ""), true, System.currentTimeMillis(), 1, -1);
                countryList.add(0, mCountry);
                dataAdapter.addItem(countryList);
                ContactUtil.addContact(context, mCountry);
                newNumberEdt.setText("");
                newNameEdt.setText("");
            }
        });

        filterEdt = (EditText) findViewById(R.id.sms_filter_edt);

        filterEdt.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // The filter is a case-sensitive substring match on the trimmed text against
                // either the number or the name. A null name only matches by number.
                // The list's own lock, so the loader's adds wait until the walk is done.
                synchronized (countryList) {

                    List<Country> finalCountries = new ArrayList<>();
                    for (Country m : countryList) {
                        if (m.getCode().contains(s.toString().trim()) || (m.getName() != null && m.getName().contains(s.toString().trim()))) {
                            finalCountries.add(m);
                        }
                    }

                    // With a blank query every entry already matches, since contains("") is true.
                    // This branch only hands over the list itself instead of the copy.
                    if (s.toString().trim().length() == 0) {
                        finalCountries = countryList;
                    }

                    // addItem copies the entries into the adapter's own list, so passing
                    // countryList here does not make the adapter share it.
                    dataAdapter.addItem(finalCountries);
                }
            }
        });
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        // Hidden until setupView shows it after loading, so select-all cannot act on a half-filled
        // list.
        checkBox.setVisibility(View.GONE);
        checkBox.setOnCheckedChangeListener(cmpbtn);
        findViewById(R.id.filter_by_contact_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Anims anims = new Anims(view);
                saveList();
            }
        });

        // Cleared before loading, so a recreated activity does not add a second copy of the
        // contacts to the static list.
        countryList.clear();

        // Without the permission, loading waits for onRequestPermissionsResult. If it is denied,
        // the list stays empty and no progress is shown.
        if (ContextCompat.checkSelfPermission(FilterByContactForMsgActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION);
        } else {
            getData();

        }
    }


    /**
     * Reads the language code stored under "lancc" and applies it as the default locale and to the
     * base resources. onBindViewHolder reads the same key as the region for parsing numbers.
     */
    public void setLang() {
        Locale myLocale = new Locale(SharedPref.read(this, "lancc"));
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitle(getString(R.string.filter_by_contact));

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both items leave the screen. Home goes through onBackPressed, so it also gets the
        // slide-left animation.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        if (item.getItemId() == R.id.action_back)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animatoo.animateSlideLeft(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, because a single permission is requested under this
        // code.
        if (requestCode == PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getData();
            }
        }
    }

    /**
     * Select-all sets every entry's selection, refills the adapter and saves at once, with no Save
     * press. setupView's setChecked(true) also fires this when every loaded entry is selected,
     * which saves and shows the success toast.
     */
    CompoundButton.OnCheckedChangeListener cmpbtn = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            for (Country m : countryList) {
                m.setIsSelected(isChecked);
            }
            dataAdapter.addItem(countryList);
            dataAdapter.notifyDataSetChanged();
            saveList();
        }
    };


    /**
     * Only visibility is applied. The change runs on the UI thread and is skipped once the
     * activity is finishing.
     */
    private void HideShow(final int visibility, final int otherVisibility) {

        if (context != null && !context.isFinishing()) {
            context.runOnUiThread(new Runnable() {
                public void run() {
                    if (aProgress != null)
                        aProgress.setVisibility(visibility);

                }
            });
        }

    }


    private void getData() {

        // The progress bar goes up before the task is queued. setupView takes it down once the
        // list is shown.
        HideShow(View.VISIBLE, View.GONE);

        ConnectionThreadPool.getInstance().AddTask(new Runnable() {

            @Override
            public void run() {
                // With no projection or selection, the query returns every phone row, so a contact
                // with several numbers yields several rows.
                Cursor phones = FilterByContactForMsgActivity.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                while (phones.moveToNext()) {
                    String name = phones.getString(
                            phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // A contact with no display name shows its number as the name.
                    if (name == null || name.length() == 0) {
                        name = phoneNumber;
                    }
                    if (phoneNumber != null) {
                        // Spaces are stripped so that "0912 345 6789" and "09123456789" match in
                        // removeDuplicates and against saved codes. Other separators such as
                        // dashes are kept.
                        Country mCountry = new Country(name, phoneNumber.replace(" ", ""), true, System.currentTimeMillis(), 1, -1);
                        countryList.add(mCountry);
                    }

                }
                phones.close();
                removeDuplicates(countryList);


                // A missing file is read as null and treated as empty. In that case every contact
                // is shown selected, as it was built.
                List<Country> allSaved = (List<Country>) Serialize.getInstance().readFromFile(FilterByContactForMsgActivity.context, "msgblockfilter");

                if (allSaved == null) {
                    allSaved = new ArrayList<>();
                }
                if (allSaved.size() > 0) {

                    // Contacts missing from the saved list are put in front, selected
                    List<Country> notSaved = new ArrayList<>();
                    // Matching is by code only. Saved entries keep their own selection, and saved
                    // numbers no longer in the contacts stay. For example, saved [A unselected]
                    // with contacts [A, B] gives [B selected, A unselected].
                    for (Country contact : countryList) {
                        boolean isfound = false;
                        for (Country savedCountry : allSaved) {
                            if (contact.getCode().equals(savedCountry.getCode())) {
                                isfound = true;
                            }
                        }
                        if (!isfound) {
                            contact.setIsSelected(true);
                            notSaved.add(contact);
                        }
                    }

                    // Inserting each entry at index 0 reverses their order. New contacts B then C
                    // end up as [C, B, ...saved].
                    for (Country contact : notSaved) {
                        allSaved.add(0, contact);
                    }


                    // The list is replaced by the merged one before it is shown, so later saves
                    // write the merged order and selections.
                    countryList.clear();
                    countryList.addAll(allSaved);
                    setupView(countryList);
                    return;
                }
                setupView(countryList);
            }

        });
    }

    /**
     * Keeps the first entry for each code and removes the later ones in place. j is stepped back
     * after each removal so that the element shifted into slot j is still compared. Entries with a
     * null code are never removed. The cost grows with the square of the list size.
     */
    public void removeDuplicates(List<Country> lists) {

        for (int i = 0; i < lists.size(); i++) {
            for (int j = i + 1; j < lists.size(); j++) {
                if (lists.get(i).getCode() != null && lists.get(j).getCode() != null) {
                    if (lists.get(i).getCode().equals(lists.get(j).getCode())) {
                        lists.remove(j);
                        j--;
                    }
                }

            }
        }
    }


    /**
     * The finishing check runs both before posting and inside the runnable, because the activity
     * can finish while the post is queued. A null list shows the not-found layout and returns,
     * leaving the progress bar up.
     */
    public void setupView(final List<Country> countryList) {
        if (context != null && !context.isFinishing()) {
            context.runOnUiThread(new Runnable() {
                public void run() {

                    if (context != null && !context.isFinishing()) {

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
                        // Select-all starts checked only when every entry is selected. An empty
                        // list also leaves it checked.
                        boolean isChecked = true;
                        for (Country m : countryList) {
                            if (!m.isSelected()) {
                                isChecked = false;
                            }
                        }
                        checkBox.setChecked(isChecked);
                        HideShow(View.GONE, View.VISIBLE);
                    }
                }
            });
        }

    }

    /**
     * Creating the adapter also sets phoneUtil, which onBindViewHolder needs, so this must run
     * before any binding.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        dataAdapter = new MyRecyclerViewAdapterCountry(context);
        recyclerView.setAdapter(dataAdapter);
    }


    /**
     * Writes the whole shared list with each entry's selection, whatever the filter box currently
     * shows.
     */
    public void saveList() {
        Serialize.getInstance().saveToFile(context, countryList, "msgblockfilter");
        Toaster.makeText(SmsActivity.context,
                getString(R.string.success),
                getString(R.string.done),
                MotionToastStyle.SUCCESS);


        // The service is first sent a "stop" action and then started again after 1000 ms. From
        // Android O onward it is started as a foreground service, and start failures are printed
        // and ignored.
        if (SharedPref.readBool(context, "isautoreplay")) {

            Intent i = new Intent(context, ServicesBroadcast.class);
            i.putExtra("action", "stop");
            startService(i);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        Intent i = new Intent(FilterByContactForMsgActivity.context, ServicesBroadcast.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            FilterByContactForMsgActivity.this.startForegroundService(i);
                        } else {
                            FilterByContactForMsgActivity.this.startService(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
    }


    /**
     * Holds its own copy of the entries, refilled by addItem. The Country objects are shared with
     * countryList, so a selection change on a row reaches the saved list.
     */
    class MyRecyclerViewAdapterCountry extends RecyclerView.Adapter<MyRecyclerViewAdapterCountry.ViewHolder> {

        public List<Country> countryList1 = new ArrayList<Country>();

        private LayoutInflater mInflater;


        MyRecyclerViewAdapterCountry(Context context) {
            this.mInflater = LayoutInflater.from(context);
            phoneUtil = PhoneNumberUtil.getInstance();
        }


        /**
         * Clears and copies the given list, then redraws everything. This works even when the
         * argument is the adapter's own source list.
         */
        public void addItem(final List<Country> countries) {

            this.countryList1.clear();
            this.countryList1.addAll(countries);

            notifyDataSetChanged();

        }

        public void clear() {
            this.countryList1.clear();
            notifyDataSetChanged();

        }

        @Override
        public MyRecyclerViewAdapterCountry.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_row, parent, false);
            return new MyRecyclerViewAdapterCountry.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyRecyclerViewAdapterCountry.ViewHolder holder, int position) {

            new AnimUtils().setAnimation(holder.itemView, position);
            Country mCountry = this.countryList1.get(position);
            holder.edit.setVisibility(View.GONE);
            try {
                // The stored language code is upper-cased and used as the default region for
                // numbers without a leading plus. If parsing or formatting throws, the raw code is
                // shown.
                String code = SharedPref.read(MyApplication.getContext(), "lancc").toUpperCase();
                Phonenumber.PhoneNumber number = phoneUtil.parse(mCountry.getCode(), code);
                holder.code.setText(phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
            } catch (Exception e) {
                holder.code.setText(mCountry.getCode());
            }
            final String name = mCountry.getName();

            holder.checkBox.setText(name);
            holder.checkBox.setChecked(mCountry.isSelected());
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Anims anims = new Anims(view);
                    CheckBox checkBox1 = (CheckBox) view;
                    Country country = (Country) checkBox1.getTag();
                    country.setSelected(checkBox1.isChecked());
                    FragmentSmsContactList.countryList.clear();
                    FragmentSmsContactList.countryList.addAll(countryList);

                }
            });
            holder.checkBox.setTag(mCountry);

            holder.checkBox.setText(name);
            holder.checkBox.setChecked(mCountry.isSelected());
            // Only this listener is in effect on the row checkbox. It updates the row's Country,
            // which the shared countryList holds too, so a later saveList writes the change.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Anims anims = new Anims(view);
                    CheckBox checkBox1 = (CheckBox) view;
                    Country country = (Country) checkBox1.getTag();

                    // Unchecking a row unchecks select-all with its listener removed, so cmpbtn
                    // does not clear every row and save. Checking a row never re-checks
                    // select-all.
                    if (!checkBox1.isChecked()) {
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(false);
                        checkBox.setOnCheckedChangeListener(cmpbtn);
                    }

                    country.setSelected(checkBox1.isChecked());
                }
            });
            // The tag is reset on each bind because the holder is recycled. The click handler
            // reads the tag to find the Country currently shown in that row.
            holder.checkBox.setTag(mCountry);

        }


        @Override
        public int getItemCount() {
            return this.countryList1.size();
        }

        /**
         * Caches the row's checkbox, code text and edit icon. onBindViewHolder always hides the
         * edit icon.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;
            TextView code;
            ImageView edit;

            ViewHolder(View itemView) {
                super(itemView);


                checkBox = (CheckBox) itemView.findViewById(R.id.checkBox1);
                code = (TextView) itemView.findViewById(R.id.code);
                edit = (ImageView) itemView.findViewById(R.id.edit);


            }

        }
    }

}
