/*
 * Stand-in for the MaterialDesign library's ProgressBarIndeterminate (com.gc.materialdesign),
 * which no registry here serves: a horizontal bar, inflatable from XML, that runs the platform's
 * indeterminate animation.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarIndeterminate extends ProgressBar {

    public ProgressBarIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }
}
