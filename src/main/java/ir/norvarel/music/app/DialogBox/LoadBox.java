package ir.norvarel.music.app.DialogBox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The one "please wait" dialog: modal, and closed only by Hide(). Hide() is called from worker
 * threads and often twice for one request, so it runs on the main thread and does nothing when
 * no dialog shows.
 */
public class LoadBox {

    private static ProgressDialog dialog;

    public static void ShowLoadStay(final Context context, final String message) {
        onMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
                dialog = new ProgressDialog(context);
                dialog.setMessage(message);
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    public static void Hide() {
        onMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // The Activity that showed it is already gone, and its window with it.
                e.printStackTrace();
            }
            dialog = null;
        }
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
