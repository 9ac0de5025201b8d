/*
 * Connects the system's in-call lifecycle to CallManager. Each added call gets a callback that
 * forwards its state changes, and removal unregisters that callback and passes nulls to
 * CallManager.
 */
package ir.norvarel.music.app.call;

import android.content.Context;
import android.telecom.Call;
import android.telecom.InCallService;

public class CallService extends InCallService  {
    /**
     * Set to this service when a call arrives, so the state callback has a context to pass along.
     */
    public static Context context;

    private android.telecom.Call.Callback callCallback = new android.telecom.Call.Callback() {
        @Override
        public void onStateChanged(android.telecom.Call call, int state) {
            CallManager.updateCall(call, context);
        }
    };

    // callback for call added
    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        context=this;
        call.registerCallback(callCallback);

        CallManager.updateCall(call, context);
    }
    // callback for call removed
    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        call.unregisterCallback(callCallback);
        CallManager.updateCall(null,null);
    }

}
