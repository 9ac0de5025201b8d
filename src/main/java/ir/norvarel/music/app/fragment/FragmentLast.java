/*
 * onCreateView inflates a RecyclerView, attaches the adapter made with the fragment, and calls
 * getData. getData reads the limit and the history on the calling thread. It flattens each
 * sending's recipients, in stored order, into a new list, assigns it to the static
 * RecyclerAdapterLast.aListCountry and hands it to the adapter. refresh simply runs getData again.
 */
package ir.norvarel.music.app.fragment;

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
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;

/**
 * The last recipients and their states, newest sending first, from the history "smsLast". At most
 * "list_limit" recipients are shown; until "view all" stores a limit, the last 100.
 */
public class FragmentLast extends Fragment {

    public RecyclerAdapterLast recyclerAdapter = new RecyclerAdapterLast();

    public static FragmentLast createInstance(int page) {
        return new FragmentLast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_last, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(recyclerAdapter);
        getData();
        return recyclerView;
    }

    /** Reloads the list with the limit just stored under "list_limit". */
    public void refresh() {
        getData();
    }

    public void getData() {
        int limit = SharedPref.readInt(MyApplication.getContext(), "list_limit");
        // A stored 0 counts as no limit chosen.
        if (limit == 0) {
            limit = 100;
        }
        List<List<Country>> history = (List<List<Country>>) Serialize.getInstance().readFromFile(MyApplication.getContext(), "smsLast");
        // A fresh list each time: the static field is reassigned, not cleared.
        RecyclerAdapterLast.aListCountry = new ArrayList<>();
        if (history != null) {
            for (List<Country> sending : history) {
                for (Country country : sending) {
                    // break ends only the inner loop, but each later sending breaks at once since
                    // the size stays at the limit. With limit 3 and two sendings of 2, all of the
                    // first and one of the second are shown.
                    if (RecyclerAdapterLast.aListCountry.size() == limit) {
                        break;
                    }
                    RecyclerAdapterLast.aListCountry.add(country);
                }
            }
        }
        recyclerAdapter.setItems(RecyclerAdapterLast.aListCountry);
    }
}
