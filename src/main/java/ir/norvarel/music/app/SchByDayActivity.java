/*
 * Lets the user build a weekly schedule: each of seven days can be selected and can hold any
 * number of start and end time ranges. The static countryList is the shared state: getData fills
 * it from the "schbydayfilter" file, or from seven default days, on a pool thread, and setupView
 * copies it into the adapter on the UI thread. Row edits, ticks and deletions change the adapter's
 * copy, which is then copied back into countryList. Nothing reaches the file until saveList runs,
 * which happens from the save button or from the select-all box.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SchByDayActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    /**
     * Set first thing in onCreate. Background tasks, the adapter and helpers reach the screen
     * through this static field.
     */
    public static SchByDayActivity context;
    private ProgressBarIndeterminate aProgress;
    LinearLayoutManager mLayoutManager;
    Toolbar mToolbar;
    /**
     * Static, so it outlives any single screen. The same day objects are also held by the
     * adapter's list, so a change to a day's selection or sub-list shows in both lists.
     */
    public static final List<SchByDayModel> countryList = Collections.synchronizedList(new ArrayList<SchByDayModel>());
    CheckBox checkBox;
    /**
     * Select-all handler. It marks every day, refreshes the rows, and saves to the file at once.
     */
    CompoundButton.OnCheckedChangeListener cmpbtn = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            for (SchByDayModel aModel : countryList)
                aModel.setSelected(isChecked);
            dataAdapter.addItem(countryList);
            dataAdapter.notifyDataSetChanged();
            saveList();
        }
    };
    private final int PERMISSION = 1;
    MyRecyclerViewAdapterSchByDayModel dataAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before setupRecyclerView, which builds the adapter and layout manager from this
        // static field.
        context = this;
        // Both calls come before super.onCreate and setContentView, so the views are inflated with
        // the stored language and the chosen theme.
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_sch_by_day);

        try {
            // Only above API 35. Whenever insets are applied, the decor view is painted with the
            // accent colour, and the insets are passed on unchanged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(),
                        (v, windowInsets) -> {
                            windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                            v.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
                            return windowInsets;
                        });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listView1);
        setupRecyclerView(recyclerView);
        aProgress = (ProgressBarIndeterminate) findViewById(R.id.list_load);
        initToolbar();

        Animatoo.animateSlideUp(this);

        checkBox = (CheckBox) findViewById(R.id.checkbox);
        // Hidden, but still used to hold the all-selected state for setupView and the row
        // handlers.
        checkBox.setVisibility(View.GONE);
        checkBox.setOnCheckedChangeListener(cmpbtn);

        findViewById(R.id.filter_by_contact_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                saveList();
            }
        });

        // The static list may still hold days from an earlier visit. Clearing it keeps old rows
        // out until getData refills it.
        countryList.clear();

        // Loading waits for the answer to the READ_CONTACTS request, if one is asked.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION);
        } else {
            getData();
        }
    }

    public void setLang() {
        String languageToLoad = SharedPref.read(this, "lancc");
        Locale locale = new Locale(languageToLoad);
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
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up and back go through onBackPressed to get the slide-left animation. The action_back
        // item only finishes the screen.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else if (item.getItemId() == R.id.action_back)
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
        Animatoo.animateSlideLeft(SchByDayActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The days come from the app's own file, not from the contacts, so they load whatever the
        // answer; else a save after a denial would write an empty list over the schedule.
        if (requestCode == PERMISSION) {

            getData();
        }
    }

    /**
     * Only the first argument is applied, to the progress bar. Posting to the UI thread lets it be
     * called from any thread, and it does nothing once the screen is finishing.
     */
    private void HideShow(final int visibility, final int otherVisibility) {
        if (context != null && !context.isFinishing())
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (aProgress != null)
                        aProgress.setVisibility(visibility);
                }
            });
    }

    /**
     * The progress bar shows while the file is read on a pool thread. setupView hides it again
     * after the rows are bound.
     */
    private void getData() {
        HideShow(View.VISIBLE, View.GONE);
        ConnectionThreadPool.getInstance().AddTask(new Runnable() {
            @Override
            public void run() {
                // A null result means no saved schedule, so seven empty, unselected days are built
                // instead.
                List<SchByDayModel> listLocal = (List<SchByDayModel>) Serialize.getInstance().readFromFile(SchByDayActivity.context, "schbydayfilter");
                if (listLocal == null) {
                    listLocal = new ArrayList<>();
                    SchByDayModel aSchByDayModel;

                    // The list runs Monday to Sunday. Each id equals its Calendar day constant.
                    aSchByDayModel = new SchByDayModel();
                    aSchByDayModel.id = 2L;
                    aSchByDayModel.day = Calendar.MONDAY;
                    aSchByDayModel.name = getString(R.string.monday);
                    listLocal.add(aSchByDayModel);

                    aSchByDayModel = new SchByDayModel();
                    aSchByDayModel.id = 3L;
                    aSchByDayModel.day = Calendar.TUESDAY;
                    aSchByDayModel.name = getString(R.string.tuesday);
                    listLocal.add(aSchByDayModel);

                    aSchByDayModel = new SchByDayModel();
                    aSchByDayModel.id = 4L;
                    aSchByDayModel.day = Calendar.WEDNESDAY;
                    aSchByDayModel.name = getString(R.string.wednesday);
                    listLocal.add(aSchByDayModel);

                    aSchByDayModel = new SchByDayModel();
                    aSchByDayModel.id = 5L;
                    aSchByDayModel.day = Calendar.THURSDAY;
                    aSchByDayModel.name = getString(R.string.thursday);
                    listLocal.add(aSchByDayModel);

                    aSchByDayModel = new SchByDayModel();
                    aSchByDayModel.id = 6L;
                    aSchByDayModel.day = Calendar.FRIDAY;
                    aSchByDayModel.name = getString(R.string.friday);
                    listLocal.add(aSchByDayModel);

                    aSchByDayModel = new SchByDayModel();
                    aSchByDayModel.id = 7L;
                    aSchByDayModel.day = Calendar.SATURDAY;
                    aSchByDayModel.name = getString(R.string.saturday);
                    listLocal.add(aSchByDayModel);

                    aSchByDayModel = new SchByDayModel();
                    aSchByDayModel.id = 1L;
                    aSchByDayModel.day = Calendar.SUNDAY;
                    aSchByDayModel.name = getString(R.string.sunday);
                    listLocal.add(aSchByDayModel);
                }
                // The shared list is replaced, not appended to, so calling getData again leaves
                // each day in it only once.
                countryList.clear();
                countryList.addAll(listLocal);
                setupView(countryList);
            }
        });
    }

    /**
     * Posts the adapter update to the UI thread, because getData calls this from a pool thread.
     * The select-all box ends up checked only if every day is selected; with an empty list it also
     * ends up checked.
     */
    public void setupView(final List<SchByDayModel> countryList) {
        if (context != null && !context.isFinishing() && countryList != null)
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (countryList != null && context != null && !context.isFinishing()) {
                        dataAdapter.addItem(countryList);
                        boolean isCheckAll = true;
                        for (SchByDayModel aModel : countryList)
                            if (!aModel.isSelected())
                                isCheckAll = false;
                        // setChecked runs cmpbtn when the box's state actually changes. When all
                        // days load as selected, cmpbtn then saves the list again.
                        checkBox.setChecked(isCheckAll);
                        HideShow(View.GONE, View.VISIBLE);
                    }
                }
            });
    }

    private void setupRecyclerView(final RecyclerView recyclerView) {
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        dataAdapter = new MyRecyclerViewAdapterSchByDayModel(context);
        recyclerView.setAdapter(dataAdapter);
    }

    /**
     * Writes the whole shared list, including each day's time ranges, under the same name that
     * getData reads.
     */
    public void saveList() {
        Serialize.getInstance().saveToFile(context, countryList, "schbydayfilter");
        Toaster.makeText(SmsActivity.context, getString(R.string.success), getString(R.string.done), MotionToastStyle.SUCCESS);
    }

    /**
     * State for the single open time dialog. onTimeSet fills aSchByDaySubModel, and isStartTime
     * tells it which field was tapped last.
     */
    SchByDaySubModel aSchByDaySubModel;
    Dialog dialogSch;
    EditText timeEdtStart;
    EditText timeEdtEnd;
    boolean isStartTime = true;

    /**
     * The given list is the adapter's copy, and position is the row's position when it was bound.
     * A new range gets the current time in milliseconds as its id; if the dialog is closed without
     * submit, the range is dropped.
     */
    public void dialogSch(final List<SchByDayModel> countryList, final int position) {
        aSchByDaySubModel = new SchByDaySubModel();
        aSchByDaySubModel.id = System.currentTimeMillis();
        dialogSch = new Dialog(this);
        dialogSch.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialogSch.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogSch.setContentView(R.layout.dialog_sch_by_day);
        timeEdtStart = (EditText) dialogSch.findViewById(R.id.start_time);
        timeEdtEnd = (EditText) dialogSch.findViewById(R.id.end_time);
        timeEdtStart.setLongClickable(false);
        timeEdtEnd.setLongClickable(false);

        timeEdtStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                isStartTime = true;
                Calendar now = Calendar.getInstance();

                // Opens at the current time in 24-hour mode. The chosen time comes back through
                // onTimeSet on this activity.
                TimePickerDialog dpd = TimePickerDialog.newInstance(
                        SchByDayActivity.this,
                        now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE),
                        now.get(Calendar.SECOND),
                        true
                );
                if (SharedPref.readBool(MyApplication.getContext(), "themenight"))
                    dpd.setThemeDark(true);
                dpd.show(getSupportFragmentManager(), "Datepickerdialog");
            }
        });
        timeEdtEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                isStartTime = false;
                Calendar now = Calendar.getInstance();

                TimePickerDialog dpd = TimePickerDialog.newInstance(
                        SchByDayActivity.this,
                        now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE),
                        now.get(Calendar.SECOND),
                        true
                );
                if (SharedPref.readBool(MyApplication.getContext(), "themenight"))
                    dpd.setThemeDark(true);
                dpd.show(getSupportFragmentManager(), "Datepickerdialog");
            }
        });
        dialogSch.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                // Submit does nothing until both a start and an end time have been picked.
                if (timeEdtStart.getText().toString().trim().length() == 0)
                    return;
                if (timeEdtEnd.getText().toString().trim().length() == 0)
                    return;
                countryList.get(position).subList.add(aSchByDaySubModel);
                dialogSch.dismiss();
                // Clearing the shared list here does not empty the source, because the adapter
                // holds its own ArrayList. The new range is only in memory until saveList runs.
                SchByDayActivity.countryList.clear();
                SchByDayActivity.countryList.addAll(countryList);
                dataAdapter.notifyDataSetChanged();
            }
        });
        dialogSch.show();
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Only the hour is shown, and the minutes are always written as 00, while the picked
        // minute is still stored. For example, 7:45 is shown as "07:00" and stored as hour 7,
        // minute 45.
        String hourString = String.format(Locale.ENGLISH, "%02d", hourOfDay);
        hourString = hourString + ":" + "00";
        if (isStartTime) {
            timeEdtStart.setText(hourString);
            aSchByDaySubModel.setStartTime(hourString);
            aSchByDaySubModel.setStartTimehourOfDay(hourOfDay);
            aSchByDaySubModel.setStartTimeminute(minute);
        } else {
            timeEdtEnd.setText(hourString);
            aSchByDaySubModel.setEndTime(hourString);
            aSchByDaySubModel.setEndTimehourOfDay(hourOfDay);
            aSchByDaySubModel.setEndTimeminute(minute);
        }
    }

    /**
     * Keeps a private copy of the day list, refilled only through addItem. Each row shows a day's
     * checkbox, an edit button and one inflated view for each of the day's time ranges.
     */
    class MyRecyclerViewAdapterSchByDayModel extends RecyclerView.Adapter<MyRecyclerViewAdapterSchByDayModel.ViewHolder> {
        public List<SchByDayModel> countryList1 = new ArrayList<>();
        private LayoutInflater mInflater;

        MyRecyclerViewAdapterSchByDayModel(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * Clears first, so the copy always matches the given list and never holds a day twice.
         */
        public void addItem(List<SchByDayModel> days) {
            countryList1.clear();
            countryList1.addAll(days);
            notifyDataSetChanged();
        }

        public void clear() {
            countryList1.clear();
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_row_sch_by_day, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            new AnimUtils().setAnimation(holder.itemView, position);
            final SchByDayModel day = countryList1.get(position);
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Anims(v);
                    dialogSch(countryList1, position);
                }
            });
            // Holders are recycled. Without this, time ranges from a day bound earlier would stay
            // under the new day.
            holder.layout.removeAllViews();
            for (final SchByDaySubModel aSchByDaySubModel : day.getSubList()) {
                final View aView = LayoutInflater.from(SchByDayActivity.context).inflate(R.layout.item_row_sch_by_day_time, null, false);
                ((TextView) aView.findViewById(R.id.start_time)).setText(aSchByDaySubModel.getStartTime());
                ((TextView) aView.findViewById(R.id.end_time)).setText(aSchByDaySubModel.getEndTime());
                aView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Anims(v);
                        // Deletes the range from the day and its view from the row at once, with
                        // no rebind. The change is copied into the shared list but is not saved to
                        // the file.
                        day.getSubList().remove(aSchByDaySubModel);
                        holder.layout.removeView(aView);
                        SchByDayActivity.countryList.clear();
                        SchByDayActivity.countryList.addAll(countryList1);
                    }
                });
                holder.layout.addView(aView);
            }

            holder.checkBox.setText(day.getName());
            holder.checkBox.setChecked(day.isSelected());
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Anims(v);
                    CheckBox cbx = (CheckBox) v;
                    SchByDayModel clickedDay = (SchByDayModel) cbx.getTag();
                    clickedDay.setSelected(cbx.isChecked());
                }
            });
            // The day is stored as a tag, so the click handler reads the day bound to this holder
            // at click time.
            holder.checkBox.setTag(day);
            holder.checkBox.setText(day.getName());
            holder.checkBox.setChecked(day.isSelected());
            // This handler replaces the one set just above, so it is the one that runs on a click.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new Anims(v);
                    CheckBox cbx = (CheckBox) v;
                    SchByDayModel clickedDay = (SchByDayModel) cbx.getTag();
                    // Unticking any day clears the select-all box. Its listener is removed first
                    // so that cmpbtn does not run and unselect and save every day.
                    if (!cbx.isChecked()) {
                        SchByDayActivity.this.checkBox.setOnCheckedChangeListener(null);
                        SchByDayActivity.this.checkBox.setChecked(false);
                        SchByDayActivity.this.checkBox.setOnCheckedChangeListener(SchByDayActivity.this.cmpbtn);
                    }
                    clickedDay.setSelected(cbx.isChecked());
                    // Here countryList is the activity's shared static list, not the adapter's
                    // countryList1. It is refilled from the adapter's copy so that a later save
                    // sees the change.
                    countryList.clear();
                    countryList.addAll(countryList1);
                }
            });
            holder.checkBox.setTag(day);
        }

        @Override
        public int getItemCount() {
            return countryList1.size();
        }

        /**
         * Looks up the row's views once, when the holder is created, so binding does not search
         * the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;
            LinearLayout layout;
            ImageView edit;

            ViewHolder(View view) {
                super(view);
                checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
                layout = (LinearLayout) view.findViewById(R.id.layout);
                edit = (ImageView) view.findViewById(R.id.edit);
            }
        }
    }
}
