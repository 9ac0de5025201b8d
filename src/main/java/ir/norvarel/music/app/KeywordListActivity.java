/*
 * Lists stored KeywordModel entries. onCreate applies the stored language and attaches an empty
 * RecyclerAdapterKeywordList. The first onResume then reads the list from the "listkeyword" file
 * on the shared ConnectionThreadPool and hands it to the UI thread, which shows or hides the
 * not-found layout and adds the items. The isInit flag limits this load to once per activity
 * instance.
 */
package ir.norvarel.music.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.Model.KeywordModel;
import ir.norvarel.music.app.ThreadPoolSingle.ConnectionThreadPool;
import ir.norvarel.music.app.fragment.RecyclerAdapterKeywordList;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KeywordListActivity extends AppCompatActivity {

    public List<KeywordModel> aListString;
    RecyclerAdapterKeywordList adapter;
    /**
     * Guards init, so later onResume calls, such as returning from another screen, do not read the
     * file again and append duplicate items.
     */
    public boolean isInit = false;
    private KeywordListActivity context;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setLang();
        setContentView(R.layout.fragmen_text_list_view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerAdapterKeywordList(new ArrayList<>(), this);
        recyclerView.setAdapter(adapter);
    }

    public void setLang() {
        Locale locale = new Locale(SharedPref.read(this, "lancc"));
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onResume() {
        super.onResume();
        init();

    }

    public void init() {
        if (isInit) {
            return;
        }
        isInit = true;
        getData();

    }

    /**
     * Runs on a pool thread. A missing file read as null becomes an empty list, so the not-found
     * layout is shown. An exception while reading is only printed, which leaves the empty adapter
     * and the layout's default visibility in place.
     */
    public void getData() {
        ConnectionThreadPool.getInstance().AddTask(new Runnable() {
            @Override
            public void run() {

                try {
                    aListString = (List<KeywordModel>) Serialize.getInstance().readFromFile(context, "listkeyword");
                    if (aListString == null) {
                        aListString = new ArrayList<>();

                    }

                    setupView(aListString);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Work is posted to the UI thread because views and the adapter may only change there. An
     * empty list shows not_found_layout and any other hides it; addItem is called in both cases.
     */
    public void setupView(List<KeywordModel> aListString) {
        if (context == null) {
            return;
        }
        KeywordListActivity.this.context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (aListString.size() == 0) {
                    context.findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
                } else {
                    context.findViewById(R.id.not_found_layout).setVisibility(View.GONE);
                }
                adapter.addItem(aListString);
            }
        });
    }

    /**
     * Callback shape for item taps and long presses, each receiving the tapped view and its
     * adapter position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
