package ir.norvarel.music.app;

import android.app.NotificationManager;

/**
 * Holds the manager that posted the new-SMS notification (id 1), so that opening the inbox can
 * clear it. SMSBroadcastReceiver sets it when it posts.
 */
public class MyFirebaseMessagingService {

    public static NotificationManager notificationManager;
}
