package ir.norvarel.music.app.utils;

import android.view.View;

/**
 * The entrance of a list row: it fades in and slides up a little. Rows are recycled, so a running
 * animation is cancelled first and the row always ends fully shown.
 */
public class AnimUtils {

    public AnimUtils() {
    }

    public void setAnimation(View itemView, int position) {
        itemView.animate().cancel();
        itemView.setAlpha(0f);
        itemView.setTranslationY(24f);
        itemView.animate().alpha(1f).translationY(0f).setDuration(250).start();
    }
}
