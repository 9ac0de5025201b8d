/*
 * Stand-in for the MaterialDesign library's ProgressDialog (com.gc.materialdesign), which no
 * registry here serves: a dialog with the given title over a spinning progress circle.
 */
package com.gc.materialdesign.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context, String title) {
        super(context);
        setTitle(title);
        setContentView(new ProgressBar(context));
    }
}
