/*
 * Adapter that fills each row_sub_history row with one SubHistory's plan, price, gateway and date,
 * as plain text. It keeps the list passed to its constructor and has no method of its own to
 * change it. When that list changes, the rows update only after the adapter is notified.
 */
package ir.norvarel.music.app.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.Model.SubHistory;

import java.util.List;

/**
 * The rows of SubHistoryActivity: one subscription each, with its plan, price, gateway and date.
 * The rows only show what the server sent.
 */
public class RecyclerAdapterSubHistory extends RecyclerView.Adapter<RecyclerAdapterSubHistory.ViewHolder> {

    private final LayoutInflater mInflater;
    private final List<SubHistory> items;

    /**
     * The inflater is taken once from the given context. The list is kept as passed, not copied.
     */
    public RecyclerAdapterSubHistory(Context context, List<SubHistory> items) {
        this.mInflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.row_sub_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position indexes straight into items. A null field shows as empty text, since TextView
        // treats null as an empty string.
        SubHistory item = items.get(position);
        holder.plan.setText(item.plan);
        holder.price.setText(item.price);
        holder.gateway.setText(item.gateway);
        holder.date.setText(item.date);
    }

    @Override
    public int getItemCount() {
        // The row count is read from the list each time it is asked for, so it follows the list's
        // current size.
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView plan, price, gateway, date;

        /**
         * The four views are looked up once per holder and reused on each bind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            plan = itemView.findViewById(R.id.plan);
            price = itemView.findViewById(R.id.price);
            gateway = itemView.findViewById(R.id.gateway);
            date = itemView.findViewById(R.id.date);
        }
    }
}
