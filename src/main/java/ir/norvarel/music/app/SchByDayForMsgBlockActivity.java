/*
 * Lets the user attach time ranges to each day of the week, kept in a serialized file under the
 * key "schbydayfiltersms", and save them back. onCreate wires the views and, after the
 * READ_CONTACTS check or its answer, calls getData. getData reads the file on a pool thread, or
 * builds seven default days, fills the static countryList and hands it to setupView, which binds
 * it on the UI thread. The adapter keeps its own list, countryList1, holding the same day objects;
 * each edit changes those objects and copies countryList1 back into countryList. Edits are adding
 * a range through dialogSch and onTimeSet, deleting one, or ticking a day. Nothing reaches the
 * file until saveList runs, from the save button or the select-all handler.
 */
package ir.norvarel.music.app;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import ir.norvarel.music.app.Model.SchByDayModel;
import ir.norvarel.music.app.Model.SchByDaySubModel;
import ir.norvarel.music.app.ThreadPoolSingle.ConnectionThreadPool;
import ir.norvarel.music.app.utils.AnimUtils;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;
import ir.norvarel.music.app.utils.Toaster;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import www.sanju.motiontoast.MotionToastStyle;

/**
 * Implements OnTimeSetListener so this activity receives the picker result for both the start and
 * the end field.
 */
public class SchByDayForMsgBlockActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    /**
     * Shared by the loader thread, the UI and saveList; it is the list written to the file, so an
     * edit counts only once it is in here. The synchronized wrapper guards each single call such
     * as clear or addAll.
     */
    public static final List<SchByDayModel> countryList = Collections.synchronizedList(new ArrayList<>());



    /**
     * Set in onCreate to the newest instance; HideShow, setupView, the file read and the adapter's
     * inflater use it.
     */
    public static SchByDayForMsgBlockActivity context;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int PERMISSION = 1;
    CheckBox checkBox;
    EditText timeEdtStart,timeEdtEnd;
    /**
     * The range being built by the open dialog; dialogSch makes a fresh one and onTimeSet fills it
     * in.
     */
    SchByDaySubModel aSchByDaySubModel;
    /**
     * Tells onTimeSet which field the picker was opened from; each field's click listener sets it
     * just before showing the picker.
     */
    boolean isStartTime = true;
    Dialog dialogSch;
    MyRecyclerViewAdapterSchByDayModel dataAdapter;
    Toolbar mToolbar;
    private ProgressBarIndeterminate aProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;

        // Runs before super.onCreate and setContentView so the resources used for the layout and
        // strings already carry the saved language.
        setLang();
        // A theme has to be set before super.onCreate builds the window, or it is not applied to
        // the views.
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_sch_by_day);




        try {
            // Only on releases newer than API 35: the decor view gets the accent colour behind the
            // system bars, and the insets are returned unchanged so child views still receive
            // them.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {

                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, windowInsets) -> {
                    windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setBackgroundColor(ContextCompat.getColor(SchByDayForMsgBlockActivity.context, R.color.accent));
                    return windowInsets;
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // The adapter must exist before getData runs, since setupView and cmpbtn both fill it.
        setupRecyclerView((RecyclerView) findViewById(R.id.listView1));
        aProgress = (ProgressBarIndeterminate) findViewById(R.id.list_load);

        initToolbar();


        Animatoo.animateSlideUp(this);

        checkBox = (CheckBox) findViewById(R.id.checkbox);

        // The select-all box stays hidden but keeps its listener, because setupView still sets its
        // state.
        checkBox.setVisibility(View.GONE);

        checkBox.setOnCheckedChangeListener(cmpbtn);

        findViewById(R.id.filter_by_contact_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);
                // Writes the static list, which already holds every edit made so far, to the file.
                saveList();
            }
        });

        // Emptied before any loading so nothing from an earlier instance shows while permission is
        // pending.
        countryList.clear();



        int permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (permissionGranted != PackageManager.PERMISSION_GRANTED) {
            // Only asks; the answer arrives in onRequestPermissionsResult, which does the loading.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION);
        } else {
            getData();
        }
    }

    public void setLang() {
        // Reads the language saved under "lancc", makes it the default locale and pushes it into
        // the base context's resources.
        String language = SharedPref.read(this, "lancc");
        Locale locale = new Locale(language);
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
        mToolbar.setTitle(getString(R.string.schedule_by_day));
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home goes through onBackPressed to get the slide-left animation; action_back finishes
        // without it. Both cases still reach super.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (menuItem.getItemId() == R.id.action_back) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-left transition for the screen being left.
        Animatoo.animateSlideLeft(this);
    }



    /**
     * Select-all handler: sets every day to the new state, reloads the adapter and saves at once.
     * setChecked triggers it only when the state really changes, and the row checkboxes detach it
     * before unchecking it so one day cannot clear them all.
     */
    CompoundButton.OnCheckedChangeListener cmpbtn = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            for (SchByDayModel aCoutntry : countryList) {
                aCoutntry.setSelected(isChecked);
            }


            dataAdapter.addItem(countryList);
            dataAdapter.notifyDataSetChanged();
            saveList();

        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION) {
            // The days come from the app's own file, not from the contacts, so they load whatever
            // the answer; else a save after a denial would write an empty list over the schedule.
            getData();
        }
    }

    /**
     * Posts the progress bar change to the UI thread, so it may be called from any thread; it does
     * nothing once the activity is finishing.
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
     * Shows the progress bar, then reads the file on the pool thread so the disk read stays off
     * the UI thread.
     */
    private void getData() {
        HideShow(View.VISIBLE, View.GONE);

        ConnectionThreadPool.getInstance().AddTask(new Runnable() {
            @Override
            public void run() {
                 // This local list shadows the static field; a null read means no schedule has
                 // been saved yet, which the defaults below cover.
                 List<SchByDayModel> countryList = (List<SchByDayModel>) Serialize.getInstance().readFromFile(context, "schbydayfiltersms");
                if (countryList == null) {
                    // Each id equals its Calendar day constant (Sunday 1, Monday 2, up to Saturday
                    // 7); only the list order puts Sunday last.
                    countryList = new ArrayList<SchByDayModel>();
                    {
                        SchByDayModel aCoutntry = new SchByDayModel();
                        aCoutntry.id = 2;
                        aCoutntry.day = Calendar.MONDAY;
                        aCoutntry.name = getString(R.string.monday);
                        countryList.add(aCoutntry);
                    }
                    {
                        SchByDayModel aCoutntry = new SchByDayModel();
                        aCoutntry.id = 3;
                        aCoutntry.day = Calendar.TUESDAY;
                        aCoutntry.name = getString(R.string.tuesday);
                        countryList.add(aCoutntry);
                    }
                    {
                        SchByDayModel aCoutntry = new SchByDayModel();
                        aCoutntry.id = 4;
                        aCoutntry.day = Calendar.WEDNESDAY;

                        aCoutntry.name = getString(R.string.wednesday);
                        countryList.add(aCoutntry);
                    }
                    {
                        SchByDayModel aCoutntry = new SchByDayModel();
                        aCoutntry.id = 5;
                        aCoutntry.day = Calendar.THURSDAY;

                        aCoutntry.name = getString(R.string.thursday);
                        countryList.add(aCoutntry);
                    }
                    {
                        SchByDayModel aCoutntry = new SchByDayModel();
                        aCoutntry.id = 6;
                        aCoutntry.day = Calendar.FRIDAY;

                        aCoutntry.name = getString(R.string.friday);
                        countryList.add(aCoutntry);
                    }
                    {
                        SchByDayModel aCoutntry = new SchByDayModel();
                        aCoutntry.id = 7;
                        aCoutntry.day = Calendar.SATURDAY;

                        aCoutntry.name = getString(R.string.saturday);
                        countryList.add(aCoutntry);
                    }
                    {
                        SchByDayModel aCoutntry = new SchByDayModel();
                        aCoutntry.id = 1;
                        aCoutntry.day = Calendar.SUNDAY;

                        aCoutntry.name = getString(R.string.sunday);
                        countryList.add(aCoutntry);
                    }

                }
                // Refills the shared list in place rather than replacing it, since the field is
                // final and read elsewhere.
                SchByDayForMsgBlockActivity.countryList.clear();
                SchByDayForMsgBlockActivity.countryList.addAll(countryList);
                // Called from the pool thread; setupView itself moves the binding to the UI
                // thread.
                setupView(SchByDayForMsgBlockActivity.countryList);

            }
        });
    }

    /**
     * Returns at once if the activity is finishing or the list is null; the check is repeated
     * inside the Runnable because the activity may finish before it runs.
     */
    public void setupView(final List<SchByDayModel> countryList) {
        if (context != null && !context.isFinishing()) {
            if (countryList != null) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countryList == null || context == null || context.isFinishing())
                            return;

                        // The adapter copies the list, but the day objects are the same, so edits
                        // to a day show in both lists.
                        dataAdapter.addItem(countryList);
                        // Example: with Monday to Saturday selected and Sunday not, allChecked
                        // ends false and the select-all box is unchecked.
                        boolean allChecked = true;
                        for (SchByDayModel aCoutntry : countryList) {
                            if (!aCoutntry.isSelected()) {
                                allChecked = false;
                            }
                        }
                        // If this flips the box, cmpbtn fires, sets every day to that state and
                        // saves the file.
                        checkBox.setChecked(allChecked);
                        HideShow(View.GONE, View.VISIBLE);

                    }
                });
            }
        }

    }
    private void setupRecyclerView(RecyclerView recyclerView) {
        // Uses the static context, which onCreate assigns before calling this.
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        dataAdapter = new MyRecyclerViewAdapterSchByDayModel(context);
        recyclerView.setAdapter(dataAdapter);
    }
    LinearLayoutManager mLayoutManager;



    public void saveList() {
        // Writes the whole static list, each day's ranges included, under the same key getData
        // reads.
        Serialize.getInstance().saveToFile(context, countryList, "schbydayfiltersms");
        // Confirms the save with a success toast.
        Toaster.makeText(SmsActivity.context,getString(R.string.success),getString(R.string.done),MotionToastStyle.SUCCESS);
    }

    class MyRecyclerViewAdapterSchByDayModel extends RecyclerView.Adapter<MyRecyclerViewAdapterSchByDayModel.ViewHolder> {

        /**
         * Holds the same day objects as the static list; the copy back after each edit keeps the
         * static list the same size and order as the rows.
         */
        public List<SchByDayModel> countryList1 = new ArrayList<>();
        private LayoutInflater mInflater;

        // data is passed into the constructor
        MyRecyclerViewAdapterSchByDayModel(Context context) {
            this.mInflater = LayoutInflater.from(context);

        }

        /**
         * Replaces the contents with subList and redraws every row.
         */
        public void addItem(List<SchByDayModel> subList) {
            countryList1.clear();
            countryList1.addAll(subList);
            notifyDataSetChanged();
        }

        public void clear() {
            countryList1.clear();
            notifyDataSetChanged();
        }


        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_row_sch_by_day, parent, false);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Animates each row as it is bound, using its position.
            new AnimUtils().setAnimation(holder.itemView, position);

            final SchByDayModel item = countryList1.get(position);



            // The edit icon opens the add-range dialog for this row's day.
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Anims(view);
                    dialogSch(countryList1,position);
                }
            });
            // Rows are recycled, so time views left from an earlier day are removed before this
            // day's ranges are added.
            holder.layout.removeAllViews();
            for (final SchByDaySubModel subModel:item.getSubList()){
                final View aView = LayoutInflater.from(context)
                        .inflate(R.layout.item_row_sch_by_day_time, null, false);


                ((TextView)(aView.findViewById(R.id.start_time))).setText(subModel.getStartTime());
                ((TextView)(aView.findViewById(R.id.end_time))).setText(subModel.getEndTime());


                ((Button)(aView.findViewById(R.id.delete))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new Anims(view);

                        // Removes the range from the day object and its view directly, without a
                        // rebind; it reaches the file only on the next save.
                        item.getSubList().remove(subModel);
                        holder.layout.removeView(aView);

                        countryList.clear();
                        // Copies the adapter's days back so the static list matches the rows.
                        countryList.addAll(countryList1);
                    }
                });

                holder.layout.addView(aView);
            }


            holder.checkBox.setText(item.getName());
            holder.checkBox.setChecked(item.isSelected());

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Anims(v);
                    CheckBox cb = (CheckBox) v;
                    SchByDayModel aCoutntry = (SchByDayModel) cb.getTag();
                    aCoutntry.setSelected(cb.isChecked());
                }
            });


            // save the country in the check box object for later
            holder.checkBox.setTag(item);
            holder.checkBox.setText(item.getName());
            holder.checkBox.setChecked(item.isSelected());
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Anims(v);
                    CheckBox cb = (CheckBox) v;
                    SchByDayModel aCoutntry = (SchByDayModel) cb.getTag();

                    // Unchecking a day also unchecks select-all with cmpbtn detached, so the other
                    // days keep their state and nothing is saved yet.
                    if (!cb.isChecked()) {
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(false);
                        checkBox.setOnCheckedChangeListener(cmpbtn);
                    }

                    aCoutntry.setSelected(cb.isChecked());

                    // Copies the edited days into the static list that saveList writes.
                    countryList.clear();
                    countryList.addAll(countryList1);
                }
            });

            // The tag ties the checkbox to the day bound now, so a recycled box updates the right
            // day.
            holder.checkBox.setTag(item);
        }


        // total number of rows
        @Override
        public int getItemCount() {
            // One row per day in the adapter's copy.
            return countryList1.size();
        }


        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder {

            CheckBox checkBox;
            LinearLayout layout;
            ImageView edit;


            ViewHolder(View itemView) {
                super(itemView);


                // Row views are looked up once here and reused by onBindViewHolder on every
                // rebind.
                checkBox = (CheckBox) itemView.findViewById(R.id.checkBox1);
                layout = (LinearLayout) itemView.findViewById(R.id.layout);

                edit = (ImageView) itemView.findViewById(R.id.edit);


            }


        }

    }

    /**
     * Each opening starts a new range with the current millisecond time as its id; the range joins
     * the day only when Submit passes its check.
     */
    public void dialogSch(final List<SchByDayModel> countryList1, final int position) {

        aSchByDaySubModel = new SchByDaySubModel();
        aSchByDaySubModel.id = System.currentTimeMillis();

        dialogSch = new Dialog(this);
        dialogSch.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialogSch.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogSch.setContentView(R.layout.dialog_sch_by_day);

        timeEdtStart = dialogSch.findViewById(R.id.start_time);
        timeEdtEnd = dialogSch.findViewById(R.id.end_time);

        // No long-press menu on the fields; their values are meant to come from the picker.
        timeEdtStart.setLongClickable(false);
        timeEdtEnd.setLongClickable(false);

        timeEdtStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);
                isStartTime = true;

                Calendar now = Calendar.getInstance();
                TimePickerDialog dpd = null;
                // The picker opens at the current time in 24-hour mode and reports back through
                // onTimeSet.
                dpd = TimePickerDialog.newInstance(SchByDayForMsgBlockActivity.this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), true);
                // The dark picker theme follows the "themenight" preference.
                boolean themenight = SharedPref.readBool(MyApplication.getContext(), "themenight");
                if (themenight) {
                    dpd.setThemeDark(true);
                }
                dpd.show(SchByDayForMsgBlockActivity.this.getSupportFragmentManager(), "Datepickerdialog");
            }
        });
        timeEdtEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);
                isStartTime = false;

                Calendar now = Calendar.getInstance();
                TimePickerDialog dpd = null;
                dpd = TimePickerDialog.newInstance(SchByDayForMsgBlockActivity.this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), true);
                boolean themenight = SharedPref.readBool(MyApplication.getContext(), "themenight");
                if (themenight) {
                    dpd.setThemeDark(true);
                }
                dpd.show(SchByDayForMsgBlockActivity.this.getSupportFragmentManager(), "Datepickerdialog");
            }
        });

        (dialogSch.findViewById(R.id.submit_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);
                // Both fields must hold a picked time; otherwise the click does nothing and the
                // dialog stays open.
                if (timeEdtStart.getText().toString().trim().length()==0||
                        timeEdtEnd.getText().toString().trim().length()==0
                ){
                    return;
                }
                // position is the row index captured when that row was bound.
                countryList1.get(position).subList.add(aSchByDaySubModel);
                dialogSch.dismiss();

                countryList.clear();
                countryList.addAll(countryList1);

                // Rebinds the rows so the new range shows under its day.
                dataAdapter.notifyDataSetChanged();

            }
        });


        dialogSch.show();
    }
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Only the hour is shown, as two digits followed by ":00"; for example 9:45 shows "09:00",
        // while the minute 45 is still stored in the model.
        String time = String.format(Locale.ENGLISH,"%02d",hourOfDay)+":00";

        if (isStartTime)
        {
            // The field text is what Submit checks, and the model fields carry the exact hour and
            // minute.
            timeEdtStart.setText(time);
            aSchByDaySubModel.setStartTime(time);
            aSchByDaySubModel.setStartTimehourOfDay(hourOfDay);
            aSchByDaySubModel.setStartTimeminute(minute);
        }
        else {
            timeEdtEnd.setText(time);
            aSchByDaySubModel.setEndTime(time);
            aSchByDaySubModel.setEndTimehourOfDay(hourOfDay);
            aSchByDaySubModel.setEndTimeminute(minute);
        }


    }
}


/*

when you are scrolling the list, and checkbox
checks/unchecks items in the list. This is because the CheckBox instances are being recycled.
* To avoid this problem, you should save the state of the CheckBox objects in your Country objects.

 */
