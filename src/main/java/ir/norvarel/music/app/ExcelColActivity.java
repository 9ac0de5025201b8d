/*
 * Shows spreadsheet column letters B to Z, each paired with a numbered token, in a RecyclerView
 * that fills the window. onCreate applies the saved locale and builds the list with an empty
 * adapter. The first onResume calls init, which runs getData once. getData builds the 25 entries
 * on the ConnectionThreadPool worker and passes them to setupView, which hands them to the adapter
 * on the UI thread. isInit stops later onResume calls from loading the list again.
 */
package ir.norvarel.music.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.Model.ExcelModel;
import ir.norvarel.music.app.ThreadPoolSingle.ConnectionThreadPool;
import ir.norvarel.music.app.fragment.RecyclerAdapterExcelCol;
import ir.norvarel.music.app.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExcelColActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    RecyclerAdapterExcelCol adapter;
    private ExcelColActivity context;
    public boolean isInit = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The locale is applied before setContentView so that the inflated layout uses strings
        // from the chosen language.
        setLang();

        setContentView(R.layout.fragmen_excel_list_view);
        // Forces the window to fill the screen in both directions, whatever size the theme would
        // give it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty, and its rows arrive later through setupView.
        adapter = new RecyclerAdapterExcelCol(new ArrayList<>(), this);
        recyclerView.setAdapter(adapter);


    }

    public void setLang() {
        // The language code saved under "lancc" becomes the process default locale and also
        // updates the base context's resources, so later resource lookups use it.
        String languageToLoad = SharedPref.read(this, "lancc");
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }


    public void init() {
        // onResume fires on every return to the screen, and this flag limits loading to the first
        // time for each activity instance.
        if (isInit)
            return;
        isInit = true;
        getData();
    }


    /**
     * Callback contract for a row tap or long-press, passing the tapped view and its adapter
     * position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }


    public void getData() {
        // The list is built on the shared pool thread; any exception is only printed, and then no
        // rows appear.
        ConnectionThreadPool.getInstance().AddTask(new Runnable() {
            @Override
            public void run() {
                try {


                    // Letters run from B, with each token numbered by the letter's distance from
                    // A: B gets 1, C gets 2 and Z gets 25.
                    List<ExcelModel> list = new ArrayList<>();
                    list.add(new ExcelModel("B", "###1###"));
                    list.add(new ExcelModel("C", "###2###"));
                    list.add(new ExcelModel("D", "###3###"));
                    list.add(new ExcelModel("E", "###4###"));
                    list.add(new ExcelModel("F", "###5###"));
                    list.add(new ExcelModel("G", "###6###"));
                    list.add(new ExcelModel("H", "###7###"));
                    list.add(new ExcelModel("I", "###8###"));
                    list.add(new ExcelModel("J", "###9###"));
                    list.add(new ExcelModel("K", "###10###"));
                    list.add(new ExcelModel("L", "###11###"));
                    list.add(new ExcelModel("M", "###12###"));
                    list.add(new ExcelModel("N", "###13###"));
                    list.add(new ExcelModel("O", "###14###"));
                    list.add(new ExcelModel("P", "###15###"));
                    list.add(new ExcelModel("Q", "###16###"));

                    list.add(new ExcelModel("R", "###17###"));
                    list.add(new ExcelModel("S", "###18###"));
                    list.add(new ExcelModel("T", "###19###"));
                    list.add(new ExcelModel("U", "###20###"));
                    list.add(new ExcelModel("V", "###21###"));
                    list.add(new ExcelModel("W", "###22###"));
                    list.add(new ExcelModel("X", "###23###"));
                    list.add(new ExcelModel("Y", "###24###"));
                    list.add(new ExcelModel("Z", "###25###"));


                    setupView(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    public void setupView(final List<ExcelModel> aList) {


        // Skips the update if the activity reference was never set.
        if (context == null)
            return;

        // getData calls this from a worker thread, and the adapter may only be touched on the main
        // thread, so the update is posted there.
        context.runOnUiThread(new Runnable() {
            public void run() {

                adapter.addItem(aList);

            }
        });


    }


}
