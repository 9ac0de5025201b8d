package ir.norvarel.music.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.Model.ExcelModel;
import ir.norvarel.music.app.SmsActivity;
import ir.norvarel.music.app.Values;
import ir.norvarel.music.app.utils.Anims;

import java.util.List;

/**
 * The Excel columns of ExcelColActivity, each with the ###n### token that stands for that column in
 * the message. A tap puts the token into the message and closes the screen.
 */
public class RecyclerAdapterExcelCol extends RecyclerView.Adapter<RecyclerAdapterExcelCol.ViewHolder> {

    private final List<ExcelModel> mItems;
    private final Activity activity;

    public RecyclerAdapterExcelCol(List<ExcelModel> items, Context context) {
        this.mItems = items;
        this.activity = (Activity) context;
    }

    public void addItem(List<ExcelModel> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_excel_col, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ExcelModel item = mItems.get(position);
        holder.column.setText(item.column);
        holder.token.setText(item.token);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                // The token goes at the end of the shared message, which the senders' editors
                // show; the highest token chosen is how many columns after the numbers an Excel
                // import has to read.
                Values.editorTxt = item.token;
                Values.colsToExtract = Math.max(Values.colsToExtract, Integer.parseInt(item.token.replace("#", "")));
                SmsActivity.MSG = SmsActivity.MSG + item.token;
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView column;
        final TextView token;

        ViewHolder(View itemView) {
            super(itemView);
            column = itemView.findViewById(R.id.column);
            token = itemView.findViewById(R.id.token);
        }
    }
}
