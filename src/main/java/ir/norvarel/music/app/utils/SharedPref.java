package ir.norvarel.music.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file. Callers often pass a static context that may
 * belong to a finished Activity, so the application context is used instead.
 */
public class SharedPref {

    private static final String NAME = "setting";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** A missing value reads as "", since callers trim, compare and upper-case the result. */
    public static String read(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void write(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int readInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void write(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean readBool(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /** For the switches that are on until the user turns them off. */
    public static boolean readBoolTrue(Context context, String key) {
        return prefs(context).getBoolean(key, true);
    }

    public static void writeBool(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
