package ir.norvarel.music.app.utils;

import android.view.View;

/**
 * A short press animation: the view shrinks a little and springs back. Creating the object plays
 * it; nothing is kept.
 */
public class Anims {

    public Anims(View v) {
        v.animate().cancel();
        v.setScaleX(0.92f);
        v.setScaleY(0.92f);
        v.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
    }
}
