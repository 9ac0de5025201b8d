package ir.norvarel.music.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.custom.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's pager. Page 0 is the menu of screens (FragmentSmsMenu), where the senders
 * return after sending; page 1 is the recipients page, where the number makers go.
 */
public class FragmentHome extends Fragment {

    public static FragmentHome context;
    public static CustomViewPager viewPager;
    public FragmentSmsContactList fragmentSmsContactList;

    private final List<Fragment> pages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        pages.add(new FragmentSmsMenu());
        fragmentSmsContactList = new FragmentSmsContactList();
        pages.add(fragmentSmsContactList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        return view;
    }
}
