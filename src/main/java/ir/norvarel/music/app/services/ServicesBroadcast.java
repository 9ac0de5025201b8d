package ir.norvarel.music.app.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.bpadashi.smspc.R;

/**
 * The auto-reply service. The filter screens stop it with the extra "action" = "stop" after a
 * save and start it again in the foreground when the pref "isautoreplay" is on.
 */
public class ServicesBroadcast extends Service {

    private static final String CHANNEL = "autoreply";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "stop".equals(intent.getStringExtra("action"))) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        // A service started with startForegroundService must enter the foreground within seconds.
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL, getString(R.string.filters_autoreply), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        }
        startForeground(2, builder.setSmallIcon(R.drawable.menu_logo)
                .setContentTitle(getString(R.string.filters_autoreply)).build());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
