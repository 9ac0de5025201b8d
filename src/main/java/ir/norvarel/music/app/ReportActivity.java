/*
 * Shows stored message records newest first in a paged list, with header totals for sent messages
 * and their cost, and exports records from a chosen date range to an .xlsx spreadsheet that can
 * then be shared. onCreate sets the locale, theme and views and wires the three buttons. onResume
 * loads the first page once, and scrolling then pulls further 200-row pages through getData, using
 * the shared fields count and loading. Export runs in order: showDialogDate collects two days
 * through the picker callback, which fills fromDate and toDate; then getExcel writes the file on a
 * worker thread, and msgSave offers shareFile.
 */
package ir.norvarel.music.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bpadashi.smspc.R;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import ir.norvarel.music.app.DialogBox.LoadBox;
import ir.norvarel.music.app.custom.SublimePickerFragment;
import ir.norvarel.music.app.custom.SweetAlertDialogCustom;
import ir.norvarel.music.app.database.DBHelper;
import ir.norvarel.music.app.database.ObjEntity;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.CurrencyRepo;
import ir.norvarel.music.app.utils.SharedPref;
import ir.norvarel.music.app.utils.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import www.sanju.motiontoast.MotionToastStyle;

public class ReportActivity extends AppCompatActivity {

    /**
     * Assigned as the first step of onCreate, so it refers to the most recently created instance;
     * msgSave and getExcel read it for the dialog context and the share label.
     */
    public static ReportActivity context;
    LinearLayoutManager mLayoutManager;
    CardView layout_recyclerView;
    LinearLayout not_found_layout;
    Toolbar mToolbar;
    /**
     * Created in setupRecyclerView during onCreate, so the button handlers and getData can use it
     * only after that call.
     */
    MyRecyclerViewAdapterObjEntity dataAdapter = null;
    /**
     * True while another page may be requested. onScrolled sets it false before fetching and
     * getData sets it true again after the query. If the query throws before that point, it stays
     * false and scrolling requests no further pages.
     */
    private boolean loading = true;
    /**
     * Offset of the last page requested: 0 for the first page, then 200, 400 and so on, advanced
     * in onScrolled and reset by the delete button.
     */
    private int count = 0;
    TextView total_cost, total_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = ReportActivity.this;
        // The locale and theme are applied before super.onCreate and setContentView, so the
        // inflated layout and its strings use the chosen language and the given theme.
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and reset the paging
        // state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_report);
        layout_recyclerView = findViewById(R.id.layout_recyclerView);
        not_found_layout = findViewById(R.id.not_found_layout);
        initToolbar();
        try {
            // Only on SDK levels newer than VANILLA_ICE_CREAM: the listener paints the decor view
            // with the accent color each time insets arrive and passes the insets on unchanged.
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
        Animatoo.animateSlideUp(this);

        total_msg = findViewById(R.id.total_msg);
        total_cost = findViewById(R.id.total_cost);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // The adapter must exist before setTotalAndCost and the delete handler run; rows are not
        // loaded here but in onResume.
        setupRecyclerView(recyclerView);
        // Runs database queries on the main thread to fill the two header counters.
        setTotalAndCost();

        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                // Deletes rows whose name is "report", then empties the adapter and reloads from
                // offset 0, where paging starts again. The totals are recalculated so the header
                // matches the remaining rows.
                dropTable(ReportActivity.this, "report");
                // The list is cleared on the field directly, with no notify; the
                // notifyDataSetChanged inside addItem, called from getData, refreshes the view
                // afterwards.
                dataAdapter.countryList.clear();
                count = 0;
                getData(0);
                setTotalAndCost();
            }
        });

        findViewById(R.id.btn_excel_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                // Export starts by asking for a date range; the spreadsheet is built only after
                // both dates are filled.
                showDialogDate();
            }
        });
        findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                // Opens the price and currency dialog; its changes take effect in the totals when
                // the activity is recreated.
                sendAllPre();
            }
        });

    }

    /**
     * Dialog for the price per sent message and the currency. Each edit is saved at once to the
     * "curr_price" and "curr" preferences, so nothing has to be confirmed. The close button
     * recreates the activity so setTotalAndCost runs again with the new values. Closing the dialog
     * any other way keeps the saved values, but the header is not refreshed until the next
     * creation.
     */
    public void sendAllPre() {

        final Dialog d = new Dialog(this);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.getWindow().setWindowAnimations(R.style.DialogAnimation);
        d.setContentView(R.layout.picker2);
        final EditText d_price_edt = (EditText) d.findViewById(R.id.d_price);
        Spinner spinner = (Spinner) d.findViewById(R.id.spinner_cur);
        // Prefills the field with the stored price, which setTotalAndCost later parses as a
        // double.
        d_price_edt.setText(SharedPref.read(MyApplication.getContext(), "curr_price"));
        d_price_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // An empty field is not written, so clearing the text keeps the last non-empty
                    // price in the preferences.
                    if (d_price_edt.getText().toString().length() > 0) {
                        SharedPref.write(MyApplication.getContext(), "curr_price", d_price_edt.getText().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position is stored, not a currency code. Position 0 makes the totals
                // show a bare number with no currency suffix.
                SharedPref.write(MyApplication.getContext(), "curr", i);
                try {
                    // Also saves the current price text, so a price typed before the selection
                    // changed is kept.
                    if (d_price_edt.getText().toString().length() > 0) {
                        SharedPref.write(MyApplication.getContext(), "curr_price", d_price_edt.getText().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Entries come from CurrencyRepo.getCountryName, and the stored position later indexes
        // CurrencyRepo.getCurrencyCode, so both lists must keep the same order and length.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, CurrencyRepo.getCountryName());
        adapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
        spinner.setAdapter(adapter);
        // Restores the saved position so the spinner opens on the last choice.
        spinner.setSelection(SharedPref.readInt(MyApplication.getContext(), "curr"));


        d.findViewById(R.id.delay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                d.dismiss();
                // recreate builds a new instance, so onCreate, setTotalAndCost and the first page
                // load all run again with the new settings.
                recreate();
            }
        });

        d.show();

    }

    /**
     * Builds a timestamp from the device's local time for the export file name; files written in
     * different seconds get different names.
     */
    public String getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The hour is the 24-hour field, so 14:05:09 gives "14_05_09" and differs from 02:05:09.
        // Year, month and day are not zero-padded.
        String time = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) + "_" + String.format("%02d", calendar.get(Calendar.MINUTE)) + "_" + String.format("%02d", calendar.get(Calendar.SECOND));
        return year + "_" + month + "_" + day + "_" + time;
    }

    /**
     * Returns the absolute path of the Download folder under the external storage root, trying to
     * create it first if it does not exist.
     */
    public String ReturnPathDoc() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(root + "/Download");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Shows a success toast, then a dialog with the given message. Confirm only closes it, while
     * the cancel button, labelled share, closes it and passes the file path to shareFile.
     */
    private void msgSave(FragmentActivity context, String message, final String path) {
        Toaster.makeText(SmsActivity.context, getString(R.string.success), MotionToastStyle.SUCCESS);
        final SweetAlertDialogCustom sweetAlertDialog = new SweetAlertDialogCustom(context);
        sweetAlertDialog.setCancelable(true);
        sweetAlertDialog.setTitle(R.string.export);
        sweetAlertDialog.setContentText(message);
        sweetAlertDialog.setCustomImage(R.drawable.ic_save);
        sweetAlertDialog.setConfirmButton(context.getString(R.string.close), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();

            }
        });
        sweetAlertDialog.setCancelButton(ReportActivity.context.getString(R.string.share), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                shareFile(path);
            }
        });
        sweetAlertDialog.show();
    }

    /**
     * Sends the spreadsheet through a chooser. FileProvider turns the path into a content URI
     * under the authority package name plus ".provider", which must match a provider declared for
     * the app, or getUriForFile throws.
     */
    private void shareFile(String path) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        File f = new File(path);
        Uri uri = FileProvider.getUriForFile(SmsActivity.context, MyApplication.getApplication().getPackageName() + ".provider", f);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // This MIME type is the standard type for .xlsx workbooks, so receiving apps can recognise
        // the attachment.
        intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Share file"));
    }

    /**
     * Same count and price calculation as setTotalAndCost, but it returns the cost text for the
     * spreadsheet's totals row instead of writing it to total_cost. It touches no view, since the
     * export calls it on a worker thread. Any failure returns "".
     */
    private String getTotalAndCost() {
        try {
            // Uses the same two queries as setTotalAndCost; keep both methods in step when the
            // counted statuses change.
            Dao<ObjEntity, String> dao = DBHelper.getInstance().getDaoObjEntity(this);
            QueryBuilder<ObjEntity, String> index_query_builder = dao.queryBuilder();
            index_query_builder.orderBy("id", true);
            Where where = index_query_builder.where();
            where.eq("status", "SENT");
            List<ObjEntity> listObjEntity = dao.query(index_query_builder.prepare());

            QueryBuilder<ObjEntity, String> index_query_builder2 = dao.queryBuilder();
            index_query_builder2.orderBy("id", true);
            Where where2 = index_query_builder2.where();
            where2.eq("status", "Auto SENT");
            List<ObjEntity> listObjEntity2 = dao.query(index_query_builder2.prepare());
            List<ObjEntity> listObjEntity3 = new ArrayList<>();
            listObjEntity3.addAll(listObjEntity);
            listObjEntity3.addAll(listObjEntity2);
            double price = 0;
            try {
                price = listObjEntity3.size() * Double.parseDouble(SharedPref.read(MyApplication.getContext(), "curr_price"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String c = CurrencyRepo.getCurrencyCode().get(SharedPref.readInt(MyApplication.getContext(), "curr"));
            if (SharedPref.readInt(MyApplication.getContext(), "curr") != 0) {
                return price + " " + c;
            } else {
                return price + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Counts records whose status is exactly "SENT" or exactly "Auto SENT", using two equality
     * queries whose results are joined; any other status is left out of both the count and the
     * cost. The ordering by id has no effect on the size. The count goes into total_msg and the
     * cost into total_cost.
     */
    private void setTotalAndCost() {
        try {
            Dao<ObjEntity, String> dao = DBHelper.getInstance().getDaoObjEntity(this);
            QueryBuilder<ObjEntity, String> index_query_builder = dao.queryBuilder();
            index_query_builder.orderBy("id", true);
            Where where = index_query_builder.where();
            where.eq("status", "SENT");
            List<ObjEntity> listObjEntity = dao.query(index_query_builder.prepare());

            QueryBuilder<ObjEntity, String> index_query_builder2 = dao.queryBuilder();
            index_query_builder2.orderBy("id", true);
            Where where2 = index_query_builder2.where();
            where2.eq("status", "Auto SENT");
            List<ObjEntity> listObjEntity2 = dao.query(index_query_builder2.prepare());
            List<ObjEntity> listObjEntity3 = new ArrayList<>();
            listObjEntity3.addAll(listObjEntity);
            listObjEntity3.addAll(listObjEntity2);
            total_msg.setText(String.valueOf(listObjEntity3.size()));
            double price = 0;
            try {
                // Cost is count times the stored price. For example, 12 rows at "0.5" give 6.0. A
                // missing or non-numeric price makes parseDouble throw, so price stays 0 and the
                // text shows "0.0".
                price = listObjEntity3.size() * Double.parseDouble(SharedPref.read(MyApplication.getContext(), "curr_price"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The code is looked up for any position, but it is appended only when the position is
            // not 0. With 6.0 and position 0 the text is "6.0"; with another position it is "6.0"
            // followed by a space and the code.
            String c = CurrencyRepo.getCurrencyCode().get(SharedPref.readInt(MyApplication.getContext(), "curr"));
            if (SharedPref.readInt(MyApplication.getContext(), "curr") != 0) {
                total_cost.setText(price + " " + c);
            } else {
                total_cost.setText(price + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up a vertical list whose adapter starts empty; getData appends pages and the scroll
     * listener asks for more.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        dataAdapter = new MyRecyclerViewAdapterObjEntity(this);
        recyclerView.setAdapter(dataAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling near the end of the list asks for the next 200-row page. The loading
                // flag lets one scroll event trigger only one fetch until getData has loaded the
                // page, and count holds the offset of the page requested.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                // Load the next page of 200 rows once the end of the list is reached
                if (dy > 0) {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            loading = false;
                            count = count + 200;
                            getData(count);
                        }
                    }
                }
            }
        });

    }

    class MyRecyclerViewAdapterObjEntity extends RecyclerView.Adapter<MyRecyclerViewAdapterObjEntity.ViewHolder> {

        /**
         * Public so that the delete handler can clear it directly; pages are appended in the order
         * getData loads them.
         */
        public List<ObjEntity> countryList = new ArrayList<>();
        private LayoutInflater mInflater;

        MyRecyclerViewAdapterObjEntity(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * Appends a whole page and refreshes every row, rather than notifying only the inserted
         * range.
         */
        public void addItem(List<ObjEntity> item) {
            countryList.addAll(item);
            notifyDataSetChanged();
        }

        public void clear() {
            countryList.clear();
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_row_report, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Status color: any status containing "SENT", including "Auto SENT", is green;
            // otherwise one containing "FAILED" is red; all others are gray. A status containing
            // both words is green because that check comes first.
            ObjEntity objEntity = countryList.get(position);
            holder.number.setText(objEntity.number);
            holder.status.setText(objEntity.status);
            holder.date.setText(objEntity.getDate());
            if (objEntity.status.contains("SENT")) {
                holder.status.setTextColor(Color.GREEN);
            } else if (objEntity.status.contains("FAILED")) {
                holder.status.setTextColor(Color.RED);
            } else {
                holder.status.setTextColor(Color.GRAY);
            }
        }

        @Override
        public int getItemCount() {
            return countryList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView number, status, date;

            ViewHolder(View itemView) {
                super(itemView);
                number = itemView.findViewById(R.id.number);
                date = itemView.findViewById(R.id.date);
                status = itemView.findViewById(R.id.status);
            }
        }
    }

    /**
     * Loads up to 200 records starting at offset, newest first by descending id, and appends them
     * to the adapter. The empty-state layout shows only when this page and the whole list are both
     * empty. For example, offset 200 returning no rows after 200 loaded rows keeps the list
     * visible.
     */
    private void getData(final long offset) {
        try {
            Dao<ObjEntity, String> dao = DBHelper.getInstance().getDaoObjEntity(this);
            QueryBuilder<ObjEntity, String> index_query_builder = dao.queryBuilder();
            index_query_builder.orderBy("id", false);
            index_query_builder.offset(offset).limit(200L);
            List<ObjEntity> listObjEntity = dao.query(index_query_builder.prepare());
            if (listObjEntity != null) {
                dataAdapter.addItem(listObjEntity);
            }
            // Re-enabled even when the page was empty, so each further scroll at the end advances
            // count by 200 and runs another query that returns no rows.
            loading = true;
            if (listObjEntity.size() == 0 && dataAdapter.countryList.size() == 0) {
                layout_recyclerView.setVisibility(View.GONE);
                not_found_layout.setVisibility(View.VISIBLE);
            } else {
                layout_recyclerView.setVisibility(View.VISIBLE);
                not_found_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes onResume load the first page only once per instance; returning from another screen
     * does not reload. An instance built by recreate starts with false again.
     */
    boolean isInit = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (isInit) return;
        isInit = true;
        getData(0);
    }

    /**
     * Reads the language code from the "lancc" preference and makes it the JVM default as well.
     * String.format calls later in this class therefore format their digits for that locale, which
     * includes the shown dates and the export file name.
     */
    public void setLang() {
        Locale locale = new Locale(SharedPref.read(ReportActivity.this, "lancc"));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * The action bar's own title is hidden, and the home-as-up arrow is shown;
     * onOptionsItemSelected handles that arrow.
     */
    private void initToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(this.getResources().getColor(R.color.color_day_night));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitle(getString(R.string.report));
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
        // The home arrow goes through onBackPressed and gets the slide-left animation; action_back
        // finishes without that animation.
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
        // The exit animation is set after super.onBackPressed, once the activity has begun
        // finishing.
        Animatoo.animateSlideLeft(this);
    }

    /**
     * Deletes every ObjEntity row whose "name" column equals tableName; the table itself remains.
     * A null context returns without any action, and database errors are only printed.
     */
    public void dropTable(final Context context, String tableName) {
        try {
            if (context == null) return;
            DeleteBuilder<ObjEntity, String> objectsDeleteBuilder = DBHelper.getInstance().getDaoObjEntity(context).deleteBuilder();
            Where<ObjEntity, String> where = objectsDeleteBuilder.where();
            where.eq("name", tableName);
            objectsDeleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Epoch-millisecond bounds of the export range, set by the picker callback: from is the start
     * of its day and to is the last millisecond of its day. Both are 0 until a day is picked.
     */
    long fromDate, toDate;

    /**
     * Shows a dialog with two read-only date fields. Tapping a field sets isFrom and opens the
     * picker, whose callback fills that field and its bound. The button checks only that both
     * texts are non-empty, so a from day later than the to day passes and the export finds no
     * records.
     */
    private void showDialogDate() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_picker);
        // Kept in fields rather than locals because the picker callback writes the chosen day into
        // them.
        toDateEdt = dialog.findViewById(R.id.to_date_edt);
        fromDateEdt = dialog.findViewById(R.id.from_date_edt);
        toDateEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);
                isFrom = false;
                showDialogPickerDateEn();
            }
        });
        fromDateEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);
                isFrom = true;
                showDialogPickerDateEn();
            }
        });
        dialog.findViewById(R.id.btnGet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);
                boolean ok = true;
                if (toDateEdt.getText().toString().length() == 0) {
                    toDateEdt.setError(getString(R.string.is_empty));
                    ok = false;
                } else {
                    toDateEdt.setError(null);
                }
                if (fromDateEdt.getText().toString().length() == 0) {
                    fromDateEdt.setError(getString(R.string.is_empty));
                    ok = false;
                } else {
                    fromDateEdt.setError(null);
                }

                if (ok) {
                    dialog.dismiss();
                    getExcel();
                } else {
                    Toaster.makeText(ReportActivity.this, getString(R.string.error), getString(R.string.plz_fill), MotionToastStyle.ERROR);
                }

            }
        });
        dialog.show();
    }

    /**
     * Tells the shared picker callback which field and bound the next chosen day belongs to.
     */
    boolean isFrom = false;
    EditText fromDateEdt;
    EditText toDateEdt;

    /**
     * Opens the date picker fragment with the options from getOptions, passed in its arguments
     * under "SUBLIME_OPTIONS". The selected day comes back through mFragmentCallback.
     */
    public void showDialogPickerDateEn() {
        SublimePickerFragment pickerFrag = new SublimePickerFragment();
        pickerFrag.setCallback(mFragmentCallback);

        // Options
        Pair<Boolean, SublimeOptions> optionsPair = getOptions();

        if (!optionsPair.first) { // No picker enabled
            Toast.makeText(ReportActivity.this, "No pickers activated", Toast.LENGTH_SHORT).show();
            return;
        }

        // Valid options
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", optionsPair.second);
        pickerFrag.setArguments(bundle);

        pickerFrag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
    }

    /**
     * Configures the picker for a single date only, with no time, recurrence or range selection,
     * and reports it as enabled.
     */
    Pair<Boolean, SublimeOptions> getOptions() {
        SublimeOptions options = new SublimeOptions();
        int displayOptions = SublimeOptions.ACTIVATE_DATE_PICKER;
        options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        options.setDisplayOptions(displayOptions);
        options.setCanPickDateRange(false);

        return new Pair<>(true, options);
    }

    SublimePickerFragment.Callback mFragmentCallback = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {
        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                            int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {


            // The picked day is shown as yyyy/MM/dd with zero padding, so month index 2 shows
            // "03". The export query takes whole days: the from-day from its first millisecond,
            // the to-day up to its last, whatever time of day the picker handed back.
            Calendar day = selectedDate.getStartDate();
            day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            day.set(Calendar.MILLISECOND, 0);
            if (isFrom == true) {
                fromDateEdt.setText(String.format("%02d", selectedDate.getStartDate().get(Calendar.YEAR)) + "/" + String.format("%02d", (selectedDate.getStartDate().get(Calendar.MONTH) + 1)) + "/" + String.format("%02d", selectedDate.getStartDate().get(Calendar.DAY_OF_MONTH)));
                fromDate = day.getTimeInMillis();
            } else {
                toDateEdt.setText(String.format("%02d", selectedDate.getStartDate().get(Calendar.YEAR)) + "/" + String.format("%02d", (selectedDate.getStartDate().get(Calendar.MONTH) + 1)) + "/" + String.format("%02d", selectedDate.getStartDate().get(Calendar.DAY_OF_MONTH)));
                // Example: with the day set to 00:00:00.000, adding one day and subtracting 1 ms
                // gives 23:59:59.999 of the chosen day, so toDate is the last millisecond of that
                // day. The le and ge checks in getExcel are both inclusive.
                day.add(Calendar.DAY_OF_MONTH, 1);
                toDate = day.getTimeInMillis() - 1;
            }
        }
    };


    public int year = 0, month = 0, day = 0;

    /**
     * Shows a loading box that stays open, then does the database and file work on a new thread so
     * the UI does not block. It selects records whose date lies in the range, with both ends
     * inclusive, and in no explicit order. It writes one row per record and then a totals row. The
     * totals come from getTotalAndCost, which counts every sent record, not only those inside the
     * range.
     */
    private void getExcel() {
        LoadBox.ShowLoadStay(ReportActivity.this, getString(R.string.plz_wait));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Dao<ObjEntity, String> dao = DBHelper.getInstance().getDaoObjEntity(MyApplication.getContext());
                    QueryBuilder<ObjEntity, String> index_query_builder = dao.queryBuilder();
                    index_query_builder.where()
                            .le("date", toDate)
                            .and()
                            .ge("date", fromDate);
                    List<ObjEntity> list = dao.query(index_query_builder.prepare());

                    XSSFWorkbook workbook = new XSSFWorkbook();
                    XSSFSheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName("mysheet"));
                    // A local counter, separate from the paging field count. With 3 records, rows
                    // 0 to 2 get serials 1 to 3, and the totals row goes at index 3, right after
                    // them.
                    int count = 0;
                    for (ObjEntity item : list) {
                        Row row = sheet.createRow(count);
                        Cell serialCell = row.createCell(0);
                        // The pre-increment gives the 1-based serial and also moves the row index
                        // for the next record.
                        serialCell.setCellValue(++count);

                        Cell numberCell = row.createCell(1);
                        numberCell.setCellValue(item.number);

                        Cell statusCell = row.createCell(2);
                        statusCell.setCellValue(item.status);

                        Cell dateCell = row.createCell(3);
                        dateCell.setCellValue(item.getDate());
                    }

                    Row totalRow = sheet.createRow(count);
                    Cell labelCell = totalRow.createCell(0);
                    // The label sits in column 0 and the cost text in column 1, so the totals row
                    // lines up with the serial and number columns.
                    labelCell.setCellValue(getString(R.string.total_price));
                    Cell costCell = totalRow.createCell(1);
                    costCell.setCellValue(getTotalAndCost());

                    // Files go into a subfolder of Download named by the "export_folder"
                    // preference, which is created if it does not exist.
                    File dir = new File(ReturnPathDoc() + File.separator + SharedPref.read(MyApplication.getContext(), "export_folder"));
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The file name ends with the getDate timestamp, so names differ from second
                    // to second.
                    String fileName = "report_" + getDate() + ".xlsx";
                    String filePath = dir.getAbsolutePath() + File.separator + fileName;
                    // try-with-resources closes the stream even if write or flush throws, and the
                    // catch below then reports the error.
                    try (FileOutputStream fileOut = new FileOutputStream(filePath)) {
                        workbook.write(fileOut);
                        fileOut.flush();
                    } catch (Exception e) {
                        // If writing the file fails, the loading box is still hidden so it does
                        // not stay on screen, and an error shows instead of the saved dialog,
                        // which would offer to share a file that is not there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadBox.Hide();
                                Toaster.makeText(ReportActivity.this, getString(R.string.error), MotionToastStyle.ERROR);
                            }
                        });
                        e.printStackTrace();
                        return;
                    }
                    // The loading box and the dialog are views, so hiding and showing them is
                    // posted to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadBox.Hide();
                            msgSave(ReportActivity.context, getString(R.string.save_666) + " " + SharedPref.read(MyApplication.getContext(), "export_folder") + " " + fileName, filePath);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
