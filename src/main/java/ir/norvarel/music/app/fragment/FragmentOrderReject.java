/*
 * Keeps the send list entries with status 4 and shows their count in the title of tab 3 of
 * OrderActivity's pager.
 */
package ir.norvarel.music.app.fragment;

import ir.norvarel.music.app.Model.Country;

/** The tab of the entries that failed. */
public class FragmentOrderReject extends FragmentOrderList {

    public static FragmentOrderReject createInstance(int page) {
        return new FragmentOrderReject();
    }

    @Override
    int tab() {
        return 3;
    }

    @Override
    boolean shows(Country country) {
        return country.status == 4;
    }
}
