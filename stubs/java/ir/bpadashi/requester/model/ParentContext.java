/*
 * Stand-in for the requester library's ParentContext (ir.bpadashi.requester), which no registry
 * here serves; written afresh from the app's callers. It hands the callbacks the Activity that
 * built the request.
 */
package ir.bpadashi.requester.model;

import android.app.Activity;

public class ParentContext {

    private final Activity activity;

    public ParentContext(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
