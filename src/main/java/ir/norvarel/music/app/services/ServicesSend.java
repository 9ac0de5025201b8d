package ir.norvarel.music.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SMS sending service. The screens read only its running flag, which ServicesApi and
 * ServicesEmail also hold while they send: the send history is not cleared while a sending is in
 * progress.
 */
public class ServicesSend extends Service {

    public static boolean isRun;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
