/*
 * Stand-in for the Animatoo library (com.blogspot.atifsoftwares.animatoolib), which no registry
 * here serves: only the two transitions the app calls, as real activity transitions.
 */
package com.blogspot.atifsoftwares.animatoolib;

import android.app.Activity;
import android.content.Context;

public class Animatoo {

    public static void animateSlideUp(Context context) {
        transition(context, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void animateSlideLeft(Context context) {
        transition(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private static void transition(Context context, int enter, int exit) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enter, exit);
        }
    }
}
