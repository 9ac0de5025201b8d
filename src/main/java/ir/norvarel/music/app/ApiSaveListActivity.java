/*
 * Shows a list of ApiModel set-ups in a RecyclerView and lets one be picked. onCreate builds the
 * adapter and then calls getData, which subclasses override to load from elsewhere. Every source
 * ends in setupView, which swaps the adapter's list and toggles the not-found view. Picking a row
 * passes that model to ApiActivity.context and finishes the screen.
 */
package ir.norvarel.music.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.Model.ApiModel;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.Serialize;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the API set-ups saved on this device (Serialize "apimodel", newest first). A tap hands the
 * set-up back to ApiActivity through setModel and closes the list.
 */
public class ApiSaveListActivity extends AppCompatActivity {

    RecyclerAdapterApiModel adapter;
    /**
     * Title string id read in onCreate; a subclass replaces it in an initialiser block, which runs
     * before onCreate.
     */
    int title = R.string.api_load;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        toolbar.setTitle(getString(title));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before getData, because setupView writes into it.
        adapter = new RecyclerAdapterApiModel();
        recyclerView.setAdapter(adapter);
        getData();
    }

    public void getData() {
        // A null result is treated as an empty list, so setupView never receives null.
        List<ApiModel> apiModels = (List<ApiModel>) Serialize.getInstance().readFromFile(this, "apimodel");
        setupView(apiModels == null ? new ArrayList<ApiModel>() : apiModels);
    }

    public void setupView(List<ApiModel> apiModels) {
        findViewById(R.id.not_found_layout).setVisibility(apiModels.isEmpty() ? View.VISIBLE : View.GONE);
        // The adapter keeps the caller's list object itself rather than a copy, and the whole list
        // is redrawn.
        adapter.apiModels = apiModels;
        adapter.notifyDataSetChanged();
    }

    class RecyclerAdapterApiModel extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<ApiModel> apiModels = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ApiModel model = apiModels.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(model.provider);
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(model.mehtod + " " + model.url);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Anims(v);
                    // The static ApiActivity.context receives the very object from the list, and
                    // finish then closes this screen.
                    ApiActivity.context.setModel(model);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return apiModels.size();
        }
    }
}
