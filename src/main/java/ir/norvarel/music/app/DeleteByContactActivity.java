/*
 * Loads every phone entry from the contacts provider into the static, synchronized countryList on
 * a pool thread and shows it in an adapter that keeps its own copy. The user can delete one row,
 * delete all contacts, or delete entries whose number repeats. Loading merges the fresh rows with
 * a list read from the serialized "contactfilter" file before setupView hands the result to the
 * adapter on the UI thread. The static context field points at the latest instance, and background
 * threads and other screens reach the activity through it. Both READ_CONTACTS and WRITE_CONTACTS
 * must be granted before getData runs; otherwise onCreate requests them and
 * onRequestPermissionsResult loads after the grant.
 */
package ir.norvarel.music.app;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.ThreadPoolSingle.ConnectionThreadPool;
import ir.norvarel.music.app.utils.AnimUtils;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.ContactHelper;
import ir.norvarel.music.app.utils.PhoneFormatUtils;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;
import ir.norvarel.music.app.utils.Toaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import www.sanju.motiontoast.MotionToastStyle;

public class DeleteByContactActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int PERMISSION = 1;
    /**
     * Static, so it outlives an instance and is also cleared through the delete-all button.
     * Collections.synchronizedList guards single calls only, so iterations must hold its lock, as
     * the synchronized blocks below do.
     */
    public static final List<Country> countryList = Collections.synchronizedList(new ArrayList<Country>());
    MyRecyclerViewAdapterCountry dataAdapter = null;
    LinearLayoutManager mLayoutManager;
    Toolbar mToolbar;
    /**
     * Set in onCreate. Worker threads and the adapter call back into the activity through it.
     */
    public static DeleteByContactActivity context;
    private ProgressBarIndeterminate aProgress;

    protected void onCreate(Bundle savedInstanceState) {

        context = this;
        // Runs before setContentView, so the layout and the toolbar title resolve strings in the
        // stored language.
        setLang();


        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_delete_by_contact);

        try {

            // Only above VANILLA_ICE_CREAM does the decor view get an insets listener. It paints
            // the view with the accent colour each time insets are applied and returns the insets
            // unchanged, and any exception here is printed and ignored.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {

                ViewCompat.setOnApplyWindowInsetsListener(this.getWindow().getDecorView(), (v, windowInsets) -> {
                    windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                    int color = ContextCompat.getColor(context, R.color.accent);
                    v.setBackgroundColor(color);

                    return windowInsets;
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Set up the RecyclerView
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listView1);
        setupRecyclerView(recyclerView);
        aProgress = (ProgressBarIndeterminate) findViewById(R.id.list_load);
        Animatoo.animateSlideUp(this);

        initToolbar();


        // Delete all clears this list and the countryList of three other activities, shows the
        // empty view at once, and then deletes every contact through ContactHelper on a new
        // thread.
        findViewById(R.id.delete_all_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new Anims(view);
                Toaster.makeText(SmsActivity.context, getString(R.string.delete), MotionToastStyle.DELETE);

                countryList.clear();

                if (WhatsAppExportContactActivity.countryList != null) {
                    WhatsAppExportContactActivity.countryList.clear();
                }

                if (FilterByContactForMsgActivity.countryList != null) {
                    FilterByContactForMsgActivity.countryList.clear();
                }

                if (FilterByContactActivity.countryList != null) {
                    FilterByContactActivity.countryList.clear();
                }

                // An empty list makes setupView show not_found_layout and empty the adapter.
                setupView(new ArrayList<Country>());

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ContactHelper.deleteContactAll(context.getContentResolver());

                        Toaster.makeText(SmsActivity.context, getString(R.string.delete), MotionToastStyle.DELETE);
                    }
                }).start();


            }
        });

        findViewById(R.id.delete_duplicate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);


                Toaster.makeText(SmsActivity.context, getString(R.string.delete), MotionToastStyle.DELETE);

                // The progress is hidden again by setupView after the reload, or by the catch
                // block on failure.
                HideShow(View.VISIBLE, View.GONE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            List<Country> duplicates = new ArrayList<>();

                            // the first contact of each number is kept (status 1), later ones are counted as duplicates
                            // The list's lock is held throughout, so the loader's adds and delete
                            // all's clear wait until the pass is done.
                            synchronized (countryList) {
                                // For example, suppose A then B share a code and both start with
                                // result 0. With A as the outer entry, the match with A sets
                                // A.status=1 and A.result=1, and the match with B sets B.result=1.
                                // With B as the outer entry, A.result becomes 2 and B.result
                                // becomes 2, and B.status is left as it was. A single contact C
                                // ends with status 1 and result 1, so it is kept.
                                for (Country model : countryList) {
                                    for (Country model2 : countryList) {
                                        if (model.code.equals(model2.code)) {
                                            if (model.result == 0) {
                                                model.status = 1;
                                            }

                                            model2.result = model2.result + 1;
                                        }
                                    }
                                }


                                for (Country model : countryList) {
                                    System.out.println(model.result + " result -------- status " + model.status);

                                    // An entry is deleted if it matched at least once and was
                                    // never marked status 1. In the example, B goes and A stays,
                                    // unless B already had status 1.
                                    if (model.result >= 1 && model.status != 1) {
                                        ContactHelper.deleteContact(context.getContentResolver(), model.code, model.name);
                                    }

                                }
                            }


                            // On the UI thread, clears the list and reloads it from the provider.
                            // Reloading builds new Country objects, so the result and status
                            // counters start fresh on the next pass.
                            if (context != null && !context.isFinishing()) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        countryList.clear();
                                        getData();


                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            // HideShow applies only its first argument, to aProgress, so this
                            // hides the progress bar.
                            HideShow(View.GONE, View.GONE);

                            Toaster.makeText(SmsActivity.context, getString(R.string.error), getString(R.string.error), MotionToastStyle.ERROR);


                        }

                    }
                }).start();

            }
        });

        // Cleared before loading so that a new instance does not append to rows left in the static
        // list by an earlier one.
        countryList.clear();

        // Loads at once only when both contact permissions are already granted.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)

                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {

            getData();

        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, PERMISSION);

        }

    }

    public void setLang() {
        // The language code is read from SharedPref under "lancc" and becomes the default locale
        // and the base resources' locale.
        Locale locale = new Locale(SharedPref.read(this, "lancc"));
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
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitle(getString(R.string.delete_contact));

    }


    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    public boolean onCreateOptionsMenu(Menu menu) {


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes through onBackPressed, which also plays the slide-left animation; action_back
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
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads only when the first result, which is READ_CONTACTS in the order requested, is
        // granted. A denial or an empty result leaves the list empty.
        if ((requestCode == PERMISSION)
                && (grantResults.length > 0)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                getData();

            }
        }
    }


    /**
     * Returns when no live activity is set; otherwise, on the UI thread, sets aProgress to
     * visibility. otherVisibility is not read.
     */
    private void HideShow(final int visibility, final int otherVisibility) {

        if (context == null || context.isFinishing()) return;

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (aProgress != null) {
                    aProgress.setVisibility(visibility);
                }

            }
        });


    }


    /**
     * Shows the progress, then reads every phone row on a ConnectionThreadPool task. Rows with a
     * null number are skipped, and a missing or empty name falls back to the number. The rows are
     * then merged with the saved "contactfilter" list before setupView shows the result.
     */
    private void getData() {

        HideShow(View.VISIBLE, View.GONE);
        ConnectionThreadPool.getInstance().AddTask(new Runnable() {
            @Override
            public void run() {


                ContentResolver cr = context.getContentResolver();
                Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        null, null, null);
                while (cur.moveToNext()) {

                    String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    String phone = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));


                    if (phone != null) {
                        String _name;

                        if (name != null && name.length() != 0) {
                            _name = name;
                        } else {
                            _name = phone;
                        }

                        // Spaces are stripped from the number, so "0912 3" and "09123" compare
                        // equal as code in the matching loops.
                        Country countryModel = new Country(_name, phone.replace(" ", ""), true, System.currentTimeMillis(), 1, -1);
                        countryList.add(countryModel);
                    }

                }
                cur.close();
                removeDuplicates(countryList);


                // A missing or unreadable file yields null, which is replaced by an empty list so
                // the merge branch is skipped.
                List<Country> exportContactList = (List<Country>) Serialize.getInstance().readFromFile(context, "contactfilter");

                if (exportContactList == null) {

                    exportContactList = new ArrayList<>();
                }

                if (exportContactList.size() > 0) {
                    List<Country> listCountryModels = new ArrayList<>();
                    // Under the list's lock, as delete all may clear it meanwhile.
                    synchronized (countryList) {
                        for (Country countryModel : countryList) {
                            boolean isSaved = false;
                            for (Country countryModel2 : exportContactList) {
                                // Entries match by code, the space-stripped number. A contact
                                // counts as saved when any saved entry has the same code.
                                if (countryModel.code.equals(countryModel2.code)) {
                                    isSaved = true;
                                }
                            }
                            if (!isSaved) {
                                countryModel.selected = true;
                                listCountryModels.add(countryModel);
                            }

                        }
                    }

                    // Each unsaved contact is inserted at index 0, which reverses their order. For
                    // example, loaded [X, Y] with saved [S] gives [Y, X, S].
                    for (Country countryModel : listCountryModels) {
                        exportContactList.add(0, countryModel);
                    }


                    countryList.clear();
                    countryList.addAll(exportContactList);

                    setupView(countryList);


                } else {
                    setupView(countryList);
                }


            }
        });


    }


    /**
     * Checks for a live activity both before posting and inside the runnable, because the activity
     * may finish in between. A null list shows not_found_layout and returns, leaving the progress
     * bar as it was.
     */
    public void setupView(final List<Country> countryList) {

        if (context == null || context.isFinishing()) return;

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (context == null || context.isFinishing()) return;

                if (countryList == null) {
                    context.findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
                    return;
                }


                if (countryList.size() == 0) {
                    context.findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
                } else {
                    context.findViewById(R.id.not_found_layout).setVisibility(View.GONE);
                }


                // addItem copies the entries, so later changes to the static list reach the screen
                // only through another setupView call.
                dataAdapter.addItem(countryList);

                HideShow(View.GONE, View.VISIBLE);


            }
        });

    }

    public void removeDuplicates(List<Country> countryList) {


    }

    /**
     * The adapter is created once here and reused; setupView only refills it.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        dataAdapter = new MyRecyclerViewAdapterCountry(context);
        recyclerView.setAdapter(dataAdapter);
    }

    /**
     * Deletes every raw contact with _ID above -1 in one batch, once through the plain URI and
     * once with CALLER_IS_SYNCADAPTER=true, which the contacts provider treats as a permanent
     * removal. Remote and operation failures are logged and printed.
     */
    private void deleteAllContacts() {
        ContentResolver cr = getContentResolver();
        Uri uriRaw = ContactsContract.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(ContactsContract.RawContacts._ID + ">? ", new String[]{"-1"})
                .build());
        operations.add(ContentProviderOperation.newDelete(uriRaw)
                .withSelection(ContactsContract.RawContacts._ID + ">? ", new String[]{"-1"})
                .build());

        try {
            cr.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException e) {

            Log.d("ContactsActivity", "RemoteException --> " + e);

            e.printStackTrace();

        } catch (OperationApplicationException e) {

            Log.d("ContactsActivity", "OperationApplicationException --> " + e);

            e.printStackTrace();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animatoo.animateSlideLeft(this);

    }

    class MyRecyclerViewAdapterCountry extends RecyclerView.Adapter<MyRecyclerViewAdapterCountry.ViewHolder> {

        private LayoutInflater mInflater;
        public List<Country> countryList1 = new ArrayList<>();

        MyRecyclerViewAdapterCountry(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the adapter's copy with the given entries and redraws every row.
         */
        public void addItem(List<Country> countryList) {

            this.countryList1.clear();
            this.countryList1.addAll(countryList);
            this.notifyDataSetChanged();
        }


        /**
         * Empties the adapter's copy only; the static countryList is untouched.
         */
        public void clear() {


            this.countryList1.clear();

            this.notifyDataSetChanged();
        }


        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_row_delete, parent, false);
            return new ViewHolder(view);
        }

        // binds the data to each view in each row
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The row animation is chosen by position.
            new AnimUtils().setAnimation(holder.itemView, position);
            final Country country = countryList1.get(position);
            holder.delete.setVisibility(View.VISIBLE);
            try {
                // Any exception from the phone formatter falls back to the raw code.
                holder.code.setText(new PhoneFormatUtils().format(MyApplication.getContext(), country.getCode()));
            } catch (Exception e) {

                holder.code.setText(country.getCode());
            }
            holder.itemTextViewName.setText(country.getName());


            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new Anims(view);
                    Toaster.makeText(SmsActivity.context, getString(R.string.delete), MotionToastStyle.DELETE);

                    // The row leaves both the adapter's copy and countryList, so a later
                    // duplicate pass no longer counts it. The provider deletion runs on a
                    // separate thread.
                    countryList1.remove(country);
                    countryList.remove(country);

                    MyRecyclerViewAdapterCountry.this.notifyDataSetChanged();
                    Toaster.makeText(SmsActivity.context, getString(R.string.delete), getString(R.string.delete), MotionToastStyle.DELETE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Uses the code and name captured for this row, so a rebind or removal
                            // on the UI thread does not change what gets deleted.
                            ContactHelper.deleteContact(context.getContentResolver(), country.code, country.name);

                        }
                    }).start();


                }
            });


        }

        // total number of rows
        @Override
        public int getItemCount() {
            // Counts the adapter's copy, not the static countryList.
            return countryList1.size();
        }


        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView code;
            TextView itemTextViewName;
            ImageView delete;

            ViewHolder(View itemView) {
                super(itemView);

                code = (TextView) itemView.findViewById(R.id.code);
                delete = (ImageView) itemView.findViewById(R.id.delete);
                itemTextViewName = itemView.findViewById(R.id.itemTextViewName);
            }

        }

    }
}
