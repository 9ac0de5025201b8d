package ir.norvarel.music.app.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.Model.CryptoModel;

import java.util.List;

/**
 * The rows of CryptoActivity: one payment option each, the coin, its network and the address to
 * pay to. The address is selectable in the row layout, so it can be copied into a wallet.
 */
public class RecyclerAdapterCrypto extends RecyclerView.Adapter<RecyclerAdapterCrypto.ViewHolder> {

    private final LayoutInflater mInflater;
    private final List<CryptoModel> items;

    public RecyclerAdapterCrypto(Context context, List<CryptoModel> items) {
        this.mInflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.row_crypto, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CryptoModel item = items.get(position);
        holder.name.setText(item.name);
        holder.network.setText(item.network);
        holder.address.setText(item.address);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, network, address;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            network = itemView.findViewById(R.id.network);
            address = itemView.findViewById(R.id.address);
        }
    }
}
