/*
 * Lets the user choose which phone contacts belong to the call-block filter list, which Serialize
 * stores in the file "callblockfilter". On create the activity asks for contacts permission.
 * getData then reads every phone row on a pool thread, removes duplicate numbers, merges the
 * result with the saved list and hands it to setupView on the UI thread. The static countryList is
 * the shared model. The adapter shows a copy of it or of a filtered subset, but both hold the same
 * Country objects, so ticking a row changes the entry that saveList writes. Numbers can also be
 * added by hand, which also creates a device contact.
 */
package ir.norvarel.music.app.call;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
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
import ir.norvarel.music.app.MyApplication;
import ir.norvarel.music.app.SmsActivity;
import ir.norvarel.music.app.ThreadPoolSingle.ConnectionThreadPool;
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

public class FilterByContactForCallActivity extends AppCompatActivity {

    /**
     * Static handle to the current instance; the pool thread and the UI helpers check it for null
     * and isFinishing before they touch any views.
     */
    public static FilterByContactForCallActivity context;
    /**
     * Synchronized because the loader thread adds to it while the UI thread may be filtering it;
     * being static, it outlives the activity and is cleared in onCreate.
     */
    public static final List<Country> countryList = Collections.synchronizedList(new ArrayList<>());
    LinearLayoutManager mLayoutManager;
    CheckBox checkBox;
    Toolbar mToolbar;
    private ProgressBarIndeterminate aProgress;
    PhoneNumberUtil phoneUtil;
    private final int PERMISSION = 1;
    MyRecyclerViewAdapterCountry dataAdapter = null;


    /**
     * Select-all box: sets every entry to the new state, reloads the adapter from the full list
     * (dropping any filtered view) and saves at once.
     */
    CompoundButton.OnCheckedChangeListener cmpbtn = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            for (Country country : countryList) {
                country.setIsSelected(isChecked);
            }
            dataAdapter.addItem(countryList);
            dataAdapter.notifyDataSetChanged();

            saveList();

        }
    };
    EditText filterEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned first because setupRecyclerView and the insets listener read the static context
        // rather than this.
        context=this;
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_filter_by_contact);
        RecyclerView recyclerView = findViewById(R.id.listView1);
        setupRecyclerView(recyclerView);

        aProgress = (ProgressBarIndeterminate) findViewById(R.id.list_load);
        initToolbar();
        try {
            // On releases newer than VANILLA_ICE_CREAM, the decor view background becomes the
            // accent colour whenever insets are applied, and the insets are passed on unchanged.
            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.VANILLA_ICE_CREAM){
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

        final EditText newNumberEdt = (EditText) findViewById(R.id.sms_new_number_edt);
        final EditText newNameEdt = (EditText) findViewById(R.id.sms_new_number_edt_name);
        findViewById(R.id.sms_new_number_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                // A blank or all-space number is rejected; the name field is optional and falls
                // back to the number as typed.
                if (newNumberEdt.getText().toString().trim().length() == 0) {

                    Toaster.makeText(SmsActivity.context, getString(R.string.error), getString(R.string.fill), MotionToastStyle.ERROR);
                    return;
                }
                String name = newNumberEdt.getText().toString();
                if (newNameEdt.getText().toString().length() > 0) {
                    name = newNameEdt.getText().toString();
                }

                // Spaces are stripped from the stored number, so "0912 345" is kept as "0912345".
                // The entry goes to the front of the shared list and into the device contacts, but
                // it reaches the filter file only on the next save.
                Country country = new Country(name, newNumberEdt.getText().toString().replace(" ", ""), true, System.currentTimeMillis(), 1, -1);

                countryList.add(0, country);
                dataAdapter.addItem(countryList);

                ContactUtil.addContact(context, country);
                newNumberEdt.setText("");
                newNameEdt.setText("");


            }
        });

        filterEdt = (EditText) findViewById(R.id.sms_filter_edt);
        filterEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list's own lock, so the loader's adds wait until the walk is done.
                synchronized (countryList) {

                    List<Country> filteredList = new ArrayList<>();
                    for (Country country : countryList) {
                        // Case-sensitive substring test, first on the number, then on the name
                        // when there is one; the query "12" keeps an entry numbered "0912345".
                        if (country.getCode().contains(s.toString().trim())) {
                            filteredList.add(country);
                        } else if (country.getName() != null && country.getName().contains(s.toString().trim())) {
                            filteredList.add(country);
                        }
                    }
                    // A blank query shows the shared list itself instead of the copy.
                    if (s.toString().trim().length() == 0) {
                        filteredList = countryList;
                    }
                    dataAdapter.addItem(filteredList);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


         // Kept hidden until setupView has filled the list, so select-all cannot act on an empty
         // list.
         checkBox = (CheckBox) findViewById(R.id.checkbox);
        checkBox.setVisibility(View.GONE);
        checkBox.setOnCheckedChangeListener(cmpbtn);

        findViewById(R.id.filter_by_contact_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                saveList();
            }
        });

        // The static list still holds entries from an earlier instance, so it is emptied before
        // loading.
        countryList.clear();

        // Without contacts permission, loading waits for onRequestPermissionsResult; if permission
        // is denied, nothing is loaded.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION);
        } else {
            getData();
        }

    }


    public void setLang() {
        // The language code stored under "lancc" becomes the default locale and the resource
        // configuration before the layout is inflated.
        Locale mLocale = new Locale(SharedPref.read(this, "lancc"));
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {



        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed so that the slide-left animation plays.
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
        Animatoo.animateSlideLeft(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getData();
            }
        }
    }

    /**
     * Sets the progress bar's visibility on the UI thread, and does nothing once the activity is
     * gone or finishing.
     */
    private void HideShow(final int visibility, final int otherVisibility) {


        if (context ==null  || context.isFinishing())return;

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (aProgress==null)
                    return;
                aProgress.setVisibility(visibility);
            }
        });
    }

    private void getData() {
        HideShow(View.VISIBLE,View.GONE);

        // Reading contacts runs on the pool thread; results come back through setupView, which
        // switches to the UI thread.
        ConnectionThreadPool.getInstance().AddTask(new Runnable() {
            @Override
            public void run() {

                String name = null;
                String phoneNumber = null;

                ContentResolver contentResolver = context.getContentResolver();
                Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, null, null, null);

                // Iterate through the cursor
                while (cursor.moveToNext()) {

                    // Get the contacts name
                    name = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    phoneNumber = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Rows without a display name use the number as their name; rows with no
                    // number are skipped.
                    if (name == null || name.length() == 0)
                        name = phoneNumber;

                    if (phoneNumber != null) {
                        phoneNumber = phoneNumber.replace(" ", "");
                        Country country = new Country(name, phoneNumber, true, System.currentTimeMillis(), 1, -1);
                        countryList.add(country);
                    }

                }
                cursor.close();

                // Done before the merge, so each number appears once when it is compared with the
                // saved entries.
                removeDuplicates(countryList);

                // The saved filter list, or an empty list when nothing has been saved yet.
                List<Country> countries = (List<Country>) Serialize.getInstance().readFromFile(context, "callblockfilter");
                if (countries == null) {
                    countries = new ArrayList<>();
                }
                List<Country> notSaved = new ArrayList<>();
                if (countries.size()>0){
                    // contacts missing from the saved list are added to its front, selected
                    for (Country country : countryList) {
                        // isSaved becomes true when the number is already saved, so only unsaved
                        // contacts go into notSaved.
                        boolean isSaved=false;
                        for (Country savedCountry : countries) {
                            if (country.code.equals(savedCountry.code)){
                                isSaved=true;
                            }
                        }
                        if (!isSaved){
                            country.selected=true;
                            notSaved.add(country);

                        }
                    }

                    // Inserting each entry at index 0 reverses their order: notSaved [X, Y] ends
                    // up as [Y, X, saved entries...].
                    for (Country country : notSaved) {
                        countries.add(0,country);
                    }

                    // When a saved list exists it becomes the model, so saved entries remain even
                    // if their contact is gone, and each keeps its stored selection.
                    countryList.clear();
                    countryList.addAll(countries);
                    setupView(countryList);

                }else{

                    // With no saved list, every contact is shown as it was read.
                    setupView(countryList);
                }

            }
        });
    }

    /**
     * Keeps the first entry for each number, and j-- re-checks the slot the removal shifted into.
     * For example, codes [A, B, A, A] give i=0 removing j=2, retrying j=2 and removing again,
     * which leaves [A, B]. Entries with a null code are never removed.
     */
    public void removeDuplicates(List<Country> list) {
        for (int i = 0; i < list.size(); i++) {
            for (int j = i+1; j < list.size(); j++) {
                if (list.get(i).code!=null && list.get(j).code!=null &&  list.get(i).code.equals(list.get(j).code)) {
                    list.remove(j);
                    j--;
                }
            }
        }
    }

    /**
     * The null and finishing checks are repeated inside the runnable because the activity may end
     * between posting and running.
     */
    public void setupView(final List<Country> countryList) {
        if (context==null || context.isFinishing() || countryList == null)
            return;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (countryList == null || context==null || context.isFinishing())return;

                dataAdapter.addItem(countryList);
                checkBox.setVisibility(View.VISIBLE);
                boolean shouldCheck = true;
                for (Country country : countryList) {
                    if (!country.isSelected()) {
                        shouldCheck = false;
                    }
                }
                // If this changes the box's state, cmpbtn fires, which sets every entry to that
                // state and saves the list.
                checkBox.setChecked(shouldCheck);
                HideShow(View.GONE,View.VISIBLE);

            }
        });

    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        dataAdapter = new MyRecyclerViewAdapterCountry(context);
        recyclerView.setAdapter(dataAdapter);

    }

    /**
     * Writes the whole shared list, unselected entries included, so a filtered view never limits
     * what is saved.
     */
    public void saveList() {
        Serialize.getInstance().saveToFile(context, countryList, "callblockfilter");
        Toaster.makeText(SmsActivity.context, getString(R.string.success), getString(R.string.done), MotionToastStyle.SUCCESS);
    }

    class MyRecyclerViewAdapterCountry extends RecyclerView.Adapter<MyRecyclerViewAdapterCountry.ViewHolder> {

        /**
         * The rows currently shown; addItem fills it with the same Country objects as the shared
         * model, so toggling a row edits that model.
         */
        public List<Country> countryList2 = new ArrayList<>();
        private LayoutInflater mInflater;

        MyRecyclerViewAdapterCountry(Context context) {
            this.mInflater = LayoutInflater.from(context);
            // Sets the activity's phoneUtil field, which onBindViewHolder uses to format numbers.
            phoneUtil = PhoneNumberUtil.getInstance();

        }

        public void addItem(List<Country> countries) {
            countryList2.clear();
            countryList2.addAll(countries);

            notifyDataSetChanged();
        }

        public void clear() {
            countryList2.clear();
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AnimUtils animUtils = new AnimUtils();
            animUtils.setAnimation(holder.itemView, position);

            Country country = countryList2.get(position);
            holder.edit.setVisibility(View.GONE);

            try {
                // Parses with the uppercased "lancc" value as the default region and shows the
                // number in international format; if parsing fails, the raw stored number is
                // shown.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(country.getCode(), SharedPref.read(MyApplication.getContext(), "lancc").toUpperCase());
                String code = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

                holder.code.setText(code);
            } catch (Exception ex) {

                holder.code.setText(country.getCode());
            }

            holder.checkBox.setText(country.getName());
            holder.checkBox.setChecked(country.isSelected());

            // The row's Country comes from the tag set below at bind time, so a recycled view
            // toggles the item it currently shows.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Anims(v);

                    CheckBox checkBox = (CheckBox) v;
                    Country country1 = (Country) checkBox.getTag();
                    if (!checkBox.isChecked()) {
                        // Unchecking a row clears the select-all box with its listener detached,
                        // so cmpbtn does not deselect every entry and save.
                        FilterByContactForCallActivity.this.checkBox.setOnCheckedChangeListener(null);
                        FilterByContactForCallActivity.this.checkBox.setChecked(false);
                        FilterByContactForCallActivity.this.checkBox.setOnCheckedChangeListener(cmpbtn);

                    }

                    // Changes only the in-memory entry; it is written to the file on the next
                    // save.
                    country1.setSelected(checkBox.isChecked());

                }
            });

            holder.checkBox.setTag(country);

        }

        @Override
        public int getItemCount() {
            return countryList2.size();
        }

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
