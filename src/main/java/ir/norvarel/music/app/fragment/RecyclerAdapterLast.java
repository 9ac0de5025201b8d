package ir.norvarel.music.app.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.Model.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of recipients with their sending state, for the last-recipients list and the order tabs.
 */
public class RecyclerAdapterLast extends RecyclerView.Adapter<RecyclerAdapterLast.ViewHolder> {

    /** The rows of the last-recipients list; OrderActivity empties it when the send list is deleted. */
    public static List<Country> aListCountry = new ArrayList<>();
    private List<Country> list = new ArrayList<>();

    public void setItems(List<Country> items) {
        list = items;
        notifyDataSetChanged();
    }

    public void clearItem() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_last, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Country country = list.get(position);
        holder.number.setText(country.code);
        // Status 1 sending, 2 sent, 3 delivered, 4 failed; an entry not yet sent shows no state.
        int[] states = {0, R.string.sms_send, R.string.sms_sent, R.string.sms_deliverd, R.string.sms_reject};
        holder.status.setText(country.status > 0 && country.status < states.length ? holder.status.getContext().getString(states[country.status]) : "");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView number, status;

        ViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.number);
            status = itemView.findViewById(R.id.status);
        }
    }
}
