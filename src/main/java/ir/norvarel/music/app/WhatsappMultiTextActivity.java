/*
 * Edits a list of Item texts kept in one serialized file. onCreate reads the file on the main
 * thread, builds an adapter directly over that list and wires the add button. Adding and deleting
 * both change items in place and call save, which rewrites the whole file and refreshes the screen
 * through setupView. items is the one list that the adapter, the buttons and the file share.
 */
package ir.norvarel.music.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.Model.Item;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.Serialize;

import java.util.ArrayList;
import java.util.List;

/**
 * The WhatsApp multi-text list (Serialize "textlistmulti" of Model.Item): texts that the WhatsApp
 * sending gives the recipients in turn instead of the one message. Texts are added and deleted
 * here, each change saved at once; WhatsAppActivity offers to delete the whole list.
 */
public class WhatsappMultiTextActivity extends AppCompatActivity {

    List<Item> items;
    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_multi_text);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        toolbar.setTitle(getString(R.string.whatsapp_multitext));

        items = (List<Item>) Serialize.getInstance().readFromFile(this, "textlistmulti");
        // A null read starts an empty list, so later add and save calls never meet null.
        if (items == null) items = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_whatsapp, parent, false);
                // The row layout's image is not used here, so it is hidden once for each created
                // view.
                view.findViewById(R.id.image).setVisibility(View.GONE);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final Item item = items.get(position);
                ((TextView) holder.itemView.findViewById(R.id.text)).setText(item.text);
                holder.itemView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Anims(v);
                        // Item has no equals, so remove matches this exact object and leaves any
                        // other entry with the same text in place.
                        items.remove(item);
                        save();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        recyclerView.setAdapter(adapter);

        final EditText editText = (EditText) findViewById(R.id.edt);
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                // Text that is empty after trimming is refused with an error; accepted text is
                // stored untrimmed, so "  hi " keeps its spaces.
                if (editText.getText().toString().trim().length() == 0) {
                    editText.setError(getString(R.string.plz_fill));
                    return;
                }
                Item item = new Item();
                item.text = editText.getText().toString();
                items.add(item);
                // The field is cleared before saving, ready for the next text.
                editText.setText("");
                save();
            }
        });
        setupView();
    }

    private void save() {
        // Writes the full current list each time, not just the change.
        Serialize.getInstance().saveToFile(this, items, "textlistmulti");
        setupView();
    }

    /** The not-found text stands in for an empty list. */
    private void setupView() {
        findViewById(R.id.not_found_layout).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // A full refresh is used, since adds and deletes do not report their positions.
        adapter.notifyDataSetChanged();
    }
}
