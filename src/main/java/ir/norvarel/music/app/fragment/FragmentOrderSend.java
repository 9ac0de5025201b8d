/*
 * Keeps the send list entries with status 1 and shows their count in the title of tab 1 of
 * OrderActivity's pager.
 */
package ir.norvarel.music.app.fragment;

import ir.norvarel.music.app.Model.Country;

/** The tab of the entries being sent. */
public class FragmentOrderSend extends FragmentOrderList {

    public static FragmentOrderSend createInstance(int page) {
        return new FragmentOrderSend();
    }

    @Override
    int tab() {
        return 1;
    }

    @Override
    boolean shows(Country country) {
        return country.status == 1;
    }
}
