/*
 * Loads three font files from assets into a cache keyed by FontStyle and applies them to text.
 * Fonts can be applied as a full-length span on a SpannableString, to every TextView found by
 * recursing through a ViewGroup, or to views listed by id. initTypefaces must run before any
 * lookup: until then, and for any font that failed to load, getTypeface returns null.
 */
package be.selretix.urgent.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;

import timber.log.Timber;

/**
 * Caches typefaces loaded from assets and applies them to text and views.
 *
 */

public class TypefaceUtil {
	
	public enum FontStyle {
        LIGHT,
        REGULAR,
        SEMIBOLD
    }

    /* Using enums as keys to make sure that there won't be inconsistency */
    private static final EnumMap<FontStyle, Typeface> cache;

    static {
        cache = new EnumMap<FontStyle, Typeface>(FontStyle.class);
    }

    private TypefaceUtil() {}

    /**
     * Fonts that fail to load are stored as null, and calling this again overwrites the cached
     * entries.
     */
    public static void initTypefaces(Context context) {
        Typeface helveticaLight = getFromAssets(context, "fonts/Helvetica-Light.ttf");
        Typeface signikaRegular = getFromAssets(context, "fonts/Signika-Regular.otf");
        Typeface signikaSemibold = getFromAssets(context, "fonts/Signika-Semibold.otf");

        cache.put(FontStyle.LIGHT, helveticaLight);
        cache.put(FontStyle.REGULAR, signikaRegular);
        cache.put(FontStyle.SEMIBOLD, signikaSemibold);
    }

    /* SpannableString */
    public static SpannableString getStyledText(CharSequence input, FontStyle style) {
        // Wraps the input in a new SpannableString and styles all of it, leaving the caller's
        // CharSequence unchanged.
        final SpannableString s = new SpannableString(input);
        s.setSpan(new TypefaceSpan(style), 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }

    public static Typeface getTypeface(FontStyle style) {
        synchronized (cache) {
            return cache.get(style);
        }
    }

    /**
     * The typeface is read from the cache when the span is constructed, so spans built before
     * initTypefaces keep null.
     */
    public static class TypefaceSpan extends MetricAffectingSpan {

        private final Typeface mTypeface;

        public TypefaceSpan(FontStyle style) {
            mTypeface = TypefaceUtil.getTypeface(style);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(mTypeface);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(mTypeface);
        }

    }

    /**
     * Nested ViewGroups are walked depth-first. Every non-group child that is a TextView,
     * including subclasses such as Button and EditText, gets the typeface.
     */
    public static void setFontToChildren(ViewGroup parentView, FontStyle style) {
        for (int idx = 0; idx < parentView.getChildCount(); ++idx) {
            if (parentView.getChildAt(idx) instanceof ViewGroup) {
                setFontToChildren((ViewGroup) parentView.getChildAt(idx), style);
            } else {
                View v = parentView.getChildAt(idx);
                if (v instanceof TextView) {
                    ((TextView) v).setTypeface(getTypeface(style));
                }
            }
        }
    }

    /**
     * Each id must exist under parentView and belong to a TextView. A missing id causes a
     * NullPointerException, and any other view type causes a ClassCastException.
     */
    public static void setTypefaceToViews(View parentView, int[] viewIds, FontStyle style) {
        for (int j = 0; j < viewIds.length; j++) {
            TextView t = (TextView) parentView.findViewById(viewIds[j]);
            t.setTypeface(getTypeface(style));
        }
    }

    /**
     * Follows the same rules as the View overload, but looks the ids up in the activity's content.
     */
    public static void setTypefaceToViews(Activity parentActivity, int[] viewIds, FontStyle style) {
        for (int j = 0; j < viewIds.length; j++) {
            TextView t = (TextView) parentActivity.findViewById(viewIds[j]);
            t.setTypeface(getTypeface(style));
        }
    }

    /**
     * Returns null after logging when the asset cannot be loaded.
     */
    private static Typeface getFromAssets(Context context, String font) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), font);
        } catch (Exception e) {
            Timber.e(e, "Could not get typeface {%s}", font);
            e.printStackTrace();
        }

        return tf;
    }
}
