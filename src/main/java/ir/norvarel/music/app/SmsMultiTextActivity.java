/*
 * Manages a saved list of texts for multi-part SMS. On the first onResume, getData reads the list
 * stored under "textlistmultisms" on a pool thread, and setupView shows it on the UI thread and
 * toggles the not-found layout. The add button opens a dialog that counts characters and SMS parts
 * as the user types. addText appends the text to the stored list, puts it at the top of the shared
 * "textlist" history and adds one row to the adapter. Deleting a row rewrites the stored list and
 * reloads it through getData, and the split-size field is saved to the "d_divide_sms" preference
 * as it is edited.
 */
package ir.norvarel.music.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import ir.norvarel.music.app.Model.BasketModel;
import ir.norvarel.music.app.Model.ModelHolder;
import ir.norvarel.music.app.ThreadPoolSingle.ConnectionThreadPool;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.ShareUtil;
import ir.norvarel.music.app.utils.SharedPref;
import ir.norvarel.music.app.utils.Toaster;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import www.sanju.motiontoast.MotionToastStyle;

public class SmsMultiTextActivity extends AppCompatActivity {
    /**
     * Static reference set in onCreate and cleared in onDestroy; pool tasks, addText and row
     * clicks reach views and storage through it.
     */
    public static SmsMultiTextActivity context;
    Toolbar mToolbar;
    RecyclerView recyclerView;
    RecyclerAdapterTextListMulti adapter;

    /**
     * Last list read from storage; replaced by getData on the pool thread and by addText on the
     * main thread.
     */
    public List<String> aListString;

    /**
     * Set after the first onResume so storage is read once per instance; later changes arrive
     * through addText and the delete button.
     */
    boolean init;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        // The locale from the "lancc" preference and the theme are both set before super.onCreate,
        // so they apply to the views inflated afterwards.
        setLang();
        this.setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);


        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_multi_text);

        Animatoo.animateSlideUp(this);




        initToolbar();




        try {
            // Only on releases newer than VANILLA_ICE_CREAM, the decor view is painted with the
            // accent colour each time insets are applied; the insets are passed on unconsumed.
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






        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerAdapterTextListMulti(new ArrayList<String>(), this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.text_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);
                Intent intent = new Intent(SmsMultiTextActivity.this, SendedTextWhatsappActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.fab_add_multitext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);
                showDialogAddText();
            }
        });

        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);


                Intent viewIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://app.example/app_sms_help_whatsapp_mutli_en.html"));
                startActivity(viewIntent);

            }
        });



        EditText d_divide_whatsapp = (EditText) findViewById(R.id.d_divide_whatsapp);


        // Zero is treated as unset, so the field stays empty until a non-zero split size has been
        // stored.
        if (SharedPref.readInt(MyApplication.getContext(), "d_divide_sms") != 0) {
            d_divide_whatsapp.setText(String.valueOf(SharedPref.readInt(MyApplication.getContext(), "d_divide_sms")));
        }
        d_divide_whatsapp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field is not saved, so clearing it keeps the previously stored value.
                if (d_divide_whatsapp.getText().toString().length() == 0) {

                } else {


                    SharedPref.write(MyApplication.getContext(), "d_divide_sms", Integer.parseInt(d_divide_whatsapp.getText().toString()));
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                finish();
            }
        });







    }


    public void setLang() {

        // Builds a Locale from the "lancc" preference and makes it both the JVM default and the
        // base context's configuration, so resources load in that language.
        Locale locale = new Locale(SharedPref.read(this, "lancc"));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());


    }


    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(this.getResources().getColor(R.color.color_day_night));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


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
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The Up arrow goes through onBackPressed so it gets the same slide-left animation
                // as the back key.
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pool thread's setupView finds no screen once this one is gone.
        if (context == this) context = null;

        // Resets every basket entry's count in the shared ModelHolder to zero when this screen is
        // destroyed.
        for (BasketModel bs : ModelHolder.getInstance().getBasket()) {
            bs.count = 0;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animatoo.animateSlideLeft(this);
    }

    @Override
    protected void onResume() {
        super.onResume();





        if (init) return;

        getData();


        init = true;
    }


    public void getData() {

        ConnectionThreadPool.getInstance().AddTask(new Runnable() {
            @Override
            public void run() {

                try {
                    // Reads the serialized list on the pool thread; a null result becomes an empty
                    // list, so setupView still runs and shows the not-found layout.
                    aListString = (List<String>) Serialize.getInstance().readFromFile(context, "textlistmultisms");


                    if (aListString == null) {
                        aListString = new ArrayList<>();
                    }

                    setupView(aListString);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });
    }


    public void setupView(List<String> stringList) {
        if (this.context == null) return;

        // Posts to the main thread because getData calls this from a pool task.
        this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stringList.size() == 0) {
                    SmsMultiTextActivity.this.context.findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
                } else {
                    SmsMultiTextActivity.this.context.findViewById(R.id.not_found_layout).setVisibility(View.GONE);
                }
                // The list form of addItem clears the adapter's rows and copies these in, so each
                // reload replaces what is shown.
                adapter.addItem(stringList);
            }
        });
    }

    /**
     * Adapter over its own list of texts; each row can close the activity, delete its text from
     * storage or share it.
     */
    public class RecyclerAdapterTextListMulti extends RecyclerView.Adapter<RecyclerAdapterTextListMulti.ViewHolder> {

        private List<String> mItems;
        SmsMultiTextActivity activity;

        public RecyclerAdapterTextListMulti(List<String> items, SmsMultiTextActivity act) {
            this.mItems = items;
            this.activity = act;
        }

        public void addItem(List<String> item) {
            mItems.clear();
            mItems.addAll(item);
            notifyDataSetChanged();
        }

        /**
         * Appends one row without rereading storage; addText calls this after saving.
         */
        public void addItem(String item) {
            mItems.add(item);
            notifyDataSetChanged();
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.text_list_row_just_delete, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            final String item = mItems.get(position);
            holder.mTextView.setText(item);
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Anims(view);
                    // The add button only closes the activity; the row's text is not passed on
                    // from here.
                    activity.finish();
                }
            });

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new Anims(view);
                    try {
                        // The toast is shown through SmsActivity's static context before the
                        // delete is carried out.
                        Toaster.makeText(SmsActivity.context, context.getString(R.string.delete), MotionToastStyle.DELETE);


                        // Rereads the stored list instead of using mItems and removes only the
                        // first entry equal to this text. It then saves the list, and getData
                        // reloads the rows from the saved file.
                        List<String> tLists = (List<String>) Serialize.getInstance().readFromFile(activity, "textlistmultisms");
                        if (tLists == null) {
                            tLists = new ArrayList<>();
                        }
                        tLists.remove(item);

                        Serialize.getInstance().saveToFile(activity, tLists, "textlistmultisms");


                        activity.getData();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });


            holder.fab_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Anims(view);



                    try {


                        ShareUtil.shareText(activity,item);



                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }
            });


        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView mTextView;
            private final FrameLayout add;
            private final FrameLayout delete;


            private final FloatingActionButton fab_share;


            ViewHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(R.id.list_item);
                add = (FrameLayout) itemView.findViewById(R.id.add);
                delete = (FrameLayout) itemView.findViewById(R.id.delete);
                fab_share = (FloatingActionButton) itemView.findViewById(R.id.fab_share);
            }
        }
    }


    private void showDialogAddText() {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setContentView(R.layout.dialog_multitext_whatsapp);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setTitle("");




        final EditText editText = (EditText) dialog.findViewById(R.id.ticket_body);
        final TextInputLayout cTitle = (TextInputLayout) dialog.findViewById(R.id.ctitle);


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // Empty text shows zero characters and zero messages without calling
                    // SmsManager.
                    if (s.length() == 0) {
                        cTitle.setHint(getString(R.string.char_count) + " : 0" + " | " + getString(R.string.msg_count) + " : 0");
                    } else {



                        SmsManager smsManager = SmsManager.getDefault();
                        ArrayList<String> parts = new ArrayList<>();
                        try {
                            // divideMessage splits the text into the parts it would be sent as, so
                            // the part count is the message count; if it throws, the count stays
                            // 0. Example: 200 plain GSM characters give 2 parts, since a single
                            // SMS holds 160.
                            parts = smsManager.divideMessage(editText.getText().toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        cTitle.setHint(getString(R.string.char_count) + " : " + s.toString().length() + " | " + getString(R.string.msg_count) + " : " + parts.size());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        dialog.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);


                // Empty input leaves the dialog open and saves nothing.
                if (editText.getText().toString().length() == 0) {


                } else {


                    // Whitespace-only input passes the check above, but addText returns without
                    // saving it, and the dialog still closes.
                    addText(editText.getText().toString());


                    dialog.dismiss();
                }
            }
        });
        dialog.show();

    }

    public void addText(String text) {
        // Whitespace-only text is ignored before any storage is read.
        if (text.trim().length() == 0) return;

        // Rereads the stored list, appends the text and writes it back, so entries saved since the
        // last load are kept.
        aListString = (List<String>) Serialize.getInstance().readFromFile(SmsMultiTextActivity.context, "textlistmultisms");


        if (aListString == null) {
            aListString = new ArrayList<>();
        }


        aListString.add(text);


        Serialize.getInstance().saveToFile(SmsMultiTextActivity.context, aListString, "textlistmultisms");


        // The same text also goes first into the shared "textlist" history.
        List<String> lsStrings = (List<String>)
                Serialize.getInstance().readFromFile(SmsMultiTextActivity.context, "textlist");


        if(lsStrings==null) {
            lsStrings = new ArrayList<>();
        }


    // The new text goes first, so the history is newest-first and an older copy of it is the one
    // dropped.
    lsStrings.add(0, text);

        // Example: with 60 entries after insertion and 3 repeats among the first 50, 47 are saved
        // and the last 10 are dropped.
        int count = 0;
        List<String> result = new ArrayList<>();

        // keeps the unique entries among the first 50
        for (String s : lsStrings) {
            // The count covers every scanned entry, duplicates included. The new text is first,
            // so it is always kept, and an earlier copy of it is dropped.
            if (count == 50) break;

            if (!result.contains(s)) {
                result.add(s);
            }
            ++count;
        }

        Serialize.getInstance().saveToFile(SmsMultiTextActivity.context,
                result, "textlist");

        // When called from the dialog's click this runs on the main thread, so views are updated
        // directly without runOnUiThread.
        if (aListString.size() == 0) {
            SmsMultiTextActivity.this.context.findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
        } else {
            SmsMultiTextActivity.this.context.findViewById(R.id.not_found_layout).setVisibility(View.GONE);
        }
        // Appends only the new row instead of reloading the whole stored list.
        adapter.addItem(text);

    }

}
