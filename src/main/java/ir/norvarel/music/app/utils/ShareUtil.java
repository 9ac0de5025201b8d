package ir.norvarel.music.app.utils;

import android.app.Activity;
import android.content.Intent;

/** Offers a text to the apps that take plain text. */
public class ShareUtil {

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
