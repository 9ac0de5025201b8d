/*
 * Receives broadcasts but takes no action, because onReceive has an empty body and ignores both
 * arguments.
 */
package ir.norvarel.music.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
    }
}
