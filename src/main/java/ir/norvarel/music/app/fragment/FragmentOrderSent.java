/*
 * Keeps the send list entries with status 2 or 3 together and shows their count in the title of
 * tab 2 of OrderActivity's pager.
 */
package ir.norvarel.music.app.fragment;

import ir.norvarel.music.app.Model.Country;

/** The tab of the entries sent or delivered. */
public class FragmentOrderSent extends FragmentOrderList {

    public static FragmentOrderSent createInstance(int page) {
        return new FragmentOrderSent();
    }

    @Override
    int tab() {
        return 2;
    }

    @Override
    boolean shows(Country country) {
        return country.status == 2 || country.status == 3;
    }
}
