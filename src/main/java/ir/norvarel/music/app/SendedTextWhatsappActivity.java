/*
 * Displays the saved texts as a plain, read-only list. onCreate builds an empty adapter over the
 * texts field and hands the file read to ConnectionThreadPool. The result is posted back with
 * runOnUiThread, where it is appended to texts and the list and not-found view are refreshed.
 * texts is changed only on the main thread, which is what the adapter requires.
 */
package ir.norvarel.music.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bpadashi.smspc.R;

import ir.norvarel.music.app.ThreadPoolSingle.ConnectionThreadPool;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The history of the texts added to the multi-text lists (Serialize "textlist", the first 50
 * unique ones, written by SmsMultiTextActivity).
 */
public class SendedTextWhatsappActivity extends AppCompatActivity {

    /**
     * Static reference to the latest instance, set first in onCreate and used as the Context of
     * the background read.
     */
    public static SendedTextWhatsappActivity context;
    private final List<String> texts = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        // The locale is applied before the theme and super.onCreate so that strings and layouts
        // loaded afterwards use it.
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sended_text);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        toolbar.setTitle(getString(R.string.sended_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Slide-up entry animation; onBackPressed plays the matching slide-left exit.
        Animatoo.animateSlideUp(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(getLayoutInflater()
                        .inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(texts.get(position));
            }

            @Override
            public int getItemCount() {
                return texts.size();
            }
        };
        recyclerView.setAdapter(adapter);

        ConnectionThreadPool.getInstance().AddTask(new Runnable() {
            @Override
            public void run() {
                // This runs on a pool thread, so the file is read off the main thread; a null
                // result leaves texts empty.
                final List<String> saved = (List<String>) Serialize.getInstance().readFromFile(context, "textlist");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (saved != null) {
                            texts.addAll(saved);
                        }
                        // The not-found view is set only once the read finishes, from the final
                        // size of texts.
                        findViewById(R.id.not_found_layout).setVisibility(texts.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    public void setLang() {
        // The language code stored under "lancc" becomes the default Locale and the base context's
        // resource configuration.
        Locale locale = new Locale(SharedPref.read(this, "lancc"));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // The home case also falls through to super, so the method returns the framework's result
        // rather than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed, which finishes the Activity, so it overrides the exit
        // transition.
        Animatoo.animateSlideLeft(this);
    }
}
