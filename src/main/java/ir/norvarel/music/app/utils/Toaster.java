package ir.norvarel.music.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import ir.norvarel.music.app.MyApplication;
import www.sanju.motiontoast.MotionToastStyle;

/**
 * A toast coloured by its style. Callers pass SmsActivity.context, which may be null or finished,
 * and some call from worker threads, so the toast is always made on the application context and
 * on the main thread, and a failure to show it is only logged.
 */
public class Toaster {

    public static void makeText(Activity activity, String title, String message, MotionToastStyle style) {
        show(title + "\n" + message, style);
    }

    public static void makeText(Activity activity, String message, MotionToastStyle style) {
        show(message, style);
    }

    private static void show(final String text, final MotionToastStyle style) {
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = MyApplication.getContext();
                    Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                    TextView view = new TextView(context);
                    view.setText(text);
                    view.setTextColor(Color.WHITE);
                    view.setPadding(32, 24, 32, 24);
                    view.setBackgroundColor(color(style));
                    toast.setView(view);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }

    private static int color(MotionToastStyle style) {
        switch (style) {
            case SUCCESS:
                return Color.rgb(0x2E, 0x7D, 0x32);
            case ERROR:
                return Color.rgb(0xC6, 0x28, 0x28);
            case WARNING:
                return Color.rgb(0xE6, 0x51, 0x00);
            case DELETE:
                return Color.rgb(0x42, 0x42, 0x42);
            default:
                return Color.rgb(0x15, 0x65, 0xC0);
        }
    }
}
