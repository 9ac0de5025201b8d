package ir.norvarel.music.app.custom;

import androidx.recyclerview.widget.RecyclerView;

/** A list scroll listener; the payment screens borrow its TAG for their log lines. */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
}
