/*
 * Builds a RecyclerView in code whose adapter shows two-line rows over messages. onCreateView
 * starts getData, which queries the SMS inbox on a ConnectionThreadPool task into a separate list.
 * It then posts a swap of messages and a refresh to the main looper. Because of that hand-off,
 * messages changes only on the UI thread, where clear also runs.
 */
package ir.norvarel.music.app.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.norvarel.music.app.ThreadPoolSingle.ConnectionThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * The SMS inbox of the provider, one row per message: the sender above the text.
 */
public class FragmentInBox extends Fragment {

    /** Sender and text of each message; read on a pool thread, replaced on the UI thread. */
    private final List<String[]> messages = new ArrayList<>();
    /**
     * Null until onCreateView has run; clear checks for that.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public static FragmentInBox createInstance(int page) {
        return new FragmentInBox();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // simple_list_item_2 supplies text1 and text2. ViewHolder is abstract, hence the
                // empty anonymous subclass.
                return new RecyclerView.ViewHolder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(messages.get(position)[0]);
                ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(messages.get(position)[1]);
            }

            @Override
            public int getItemCount() {
                return messages.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // The application context is what the worker task uses, so the query does not need the
        // fragment to be attached.
        getData(inflater.getContext().getApplicationContext());
        return recyclerView;
    }

    private void getData(final Context context) {
        ConnectionThreadPool.getInstance().AddTask(new Runnable() {
            @Override
            public void run() {
                // Rows are gathered here on the worker and handed over whole, so the adapter's
                // list is never touched off the UI thread.
                final List<String[]> rows = new ArrayList<>();
                // The projection fixes the column order, so column 0 is the sender and column 1
                // the text. A null cursor skips the loop, and an empty list is posted, which
                // empties the view.
                Cursor cursor = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                        new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.BODY}, null, null, Telephony.Sms.Inbox.DEFAULT_SORT_ORDER);
                while (cursor != null && cursor.moveToNext()) {
                    rows.add(new String[]{cursor.getString(0), cursor.getString(1)});
                }
                if (cursor != null) cursor.close();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The contents are replaced rather than the list, since the adapter reads
                        // this same final list.
                        messages.clear();
                        messages.addAll(rows);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /** Empties the list. Before the view exists there is no adapter to refresh. */
    public void clear() {
        messages.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
