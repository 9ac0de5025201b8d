/*
 * Adapter that shows each KeywordModel's keyword in the platform's one-line list row. It keeps the
 * list it was given, and addItem empties and refills that same list, so the caller's list object
 * changes too. Each bind also runs AnimUtils' animation on the row, passing its position.
 */
package ir.norvarel.music.app.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.norvarel.music.app.Model.KeywordModel;
import ir.norvarel.music.app.utils.AnimUtils;

import java.util.List;

/**
 * One row per saved keyword of KeywordListActivity.
 */
public class RecyclerAdapterKeywordList extends RecyclerView.Adapter<RecyclerAdapterKeywordList.ViewHolder> {

    /**
     * The caller's own list, not a copy. It must be mutable, because addItem clears it.
     */
    private final List<KeywordModel> aList;
    private final LayoutInflater mInflater;

    public RecyclerAdapterKeywordList(List<KeywordModel> aList, Context context) {
        this.aList = aList;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the rows with the given keywords.
     */
    public void addItem(List<KeywordModel> keywords) {
        // If keywords is the same object as aList, this clear empties both lists and the addAll
        // that follows adds nothing, leaving no rows.
        aList.clear();
        aList.addAll(keywords);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Runs on every bind, including rows that are recycled and rebound while scrolling.
        new AnimUtils().setAnimation(holder.itemView, position);
        holder.text.setText(aList.get(position).keyword);
    }

    @Override
    public int getItemCount() {
        return aList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // text1 is the TextView id inside the platform's simple_list_item_1 layout inflated
            // above.
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
