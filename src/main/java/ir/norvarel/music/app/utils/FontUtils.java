package ir.norvarel.music.app.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** Sets a text in a given typeface, for titles and messages that take a CharSequence. */
public class FontUtils {

    public static CharSequence typeface(final Typeface typeface, String text) {
        SpannableString spannable = new SpannableString(text);
        // TypefaceSpan takes a Typeface only from API 28, so a span of our own sets it.
        spannable.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        }, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
