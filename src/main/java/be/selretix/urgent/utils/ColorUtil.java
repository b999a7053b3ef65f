/*
 * Colors a whole SpannableString by attaching a ColorSpan that sets one fixed color on the paint
 * used to measure and draw the text.
 */
package be.selretix.urgent.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class ColorUtil {
    private ColorUtil() {}

    /**
     * Applies a text color to the whole spannable string.
     * @param color
     *            color value (not a resource id)
     */
    public static void applyColor(SpannableString spannableString, int color) {
        // The span covers 0 to length() and is exclusive at both ends, so text inserted later at
        // either end is left uncolored.
        spannableString.setSpan(new ColorSpan(color), 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * As a MetricAffectingSpan, it is applied to both the measuring and the drawing paint.
     */
    public static class ColorSpan extends MetricAffectingSpan {

        private final int color;

        public ColorSpan(int color) {
            this.color = color;
        }
        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setColor(color);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setColor(color);
        }

    }

}
