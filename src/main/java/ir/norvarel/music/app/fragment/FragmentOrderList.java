package ir.norvarel.music.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.MyApplication;
import ir.norvarel.music.app.OrderActivity;
import ir.norvarel.music.app.utils.Serialize;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of OrderActivity: the entries of the send list "sms" in some states, with their count in
 * the tab's title.
 */
abstract class FragmentOrderList extends Fragment {

    public RecyclerAdapterLast recyclerAdapter = new RecyclerAdapterLast();

    /** The tab's position in OrderActivity's pager. */
    abstract int tab();

    abstract boolean shows(Country country);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_last, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(recyclerAdapter);
        getData();
        return recyclerView;
    }

    /** Reads the send list on the calling thread, which may be a worker, and shows it on the UI thread. */
    public void getData() {
        List<Country> sms = (List<Country>) Serialize.getInstance().readFromFile(MyApplication.getContext(), "sms");
        final List<Country> list = new ArrayList<>();
        if (sms != null) {
            for (Country country : sms) {
                if (shows(country)) {
                    list.add(country);
                }
            }
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupView(list, list.size());
                }
            });
        }
    }

    public void setupView(List<Country> list, int count) {
        recyclerAdapter.setItems(list);
        OrderActivity activity = (OrderActivity) getActivity();
        if (activity != null && activity.aTabLayout.getTabAt(tab()) != null) {
            activity.aTabLayout.getTabAt(tab()).setText(activity.viewPager.getAdapter().getPageTitle(tab()) + "" + count);
        }
    }
}
