/*
 * The layout is inflated first, then onViewCreated runs getData. getData counts the "sms" entries
 * by status, sets each of the four bars' text to its state name and count, and weights its width
 * by that count. Statuses outside 1 to 4 are not counted.
 */
package ir.norvarel.music.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.MyApplication;
import ir.norvarel.music.app.utils.Serialize;

import java.util.List;

/** The diagram tab: one bar per state of the send list "sms", as wide as its share. */
public class FragmentOrderDiagram extends Fragment {

    public static FragmentOrderDiagram createInstance(int page) {
        return new FragmentOrderDiagram();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_diagram, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getData();
    }

    public void getData() {
        // getData may be called from outside before the view exists or after it is gone; then it
        // does nothing.
        if (getView() == null) {
            return;
        }
        List<Country> sms = (List<Country>) Serialize.getInstance().readFromFile(MyApplication.getContext(), "sms");
        // Index is the status: 1 sending, 2 sent, 3 delivered, 4 failed.
        int[] counts = new int[5];
        if (sms != null) {
            for (Country country : sms) {
                if (country.status > 0 && country.status < 5) {
                    counts[country.status]++;
                }
            }
        }
        // Both arrays are indexed by status, so slot 0 is unused.
        int[] bars = {0, R.id.bar_send, R.id.bar_sent, R.id.bar_deliverd, R.id.bar_reject};
        int[] names = {0, R.string.sms_send, R.string.sms_sent, R.string.sms_deliverd, R.string.sms_reject};
        for (int i = 1; i < 5; i++) {
            TextView bar = getView().findViewById(bars[i]);
            bar.setText(getString(names[i]) + "\n" + counts[i]);
            // Width 0 with weight count shares the row by count: counts 1, 2, 1, 0 give the sent
            // bar half, and the failed bar is hidden.
            bar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, counts[i]));
            bar.setVisibility(counts[i] == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
