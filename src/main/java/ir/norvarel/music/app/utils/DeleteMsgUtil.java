package ir.norvarel.music.app.utils;

import android.content.Context;
import android.provider.Telephony;

/** Deletes every SMS on the device; only the default SMS app may, so a refusal gives false. */
public class DeleteMsgUtil {

    public static boolean deleteAllMessages(Context context) {
        try {
            context.getContentResolver().delete(Telephony.Sms.CONTENT_URI, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
