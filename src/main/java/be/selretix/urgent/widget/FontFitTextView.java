package be.selretix.urgent.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that fits the font size to the available text view width and maximum text view height.
 */
@SuppressWarnings("unused")
public class FontFitTextView extends TextView {
    /* Paint used to measure the text while fitting its size. */
    private Paint mTextPaint;

    public FontFitTextView(Context context) {
        super(context);
        initialise();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    private void initialise() {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.set(getPaint());
    }
    /**
     * Index 0 is the left and index 2 the right compound drawable; each present one adds its width
     * plus the drawable padding, e.g. a 24px left icon with 8px padding gives 32.
     */
    private int getDrawablesWidth() {
        Drawable[] drawables = getCompoundDrawables();
        int result = 0;
        if (drawables[0] != null) {
            result += drawables[0].getIntrinsicWidth();
            result += getCompoundDrawablePadding();
        }
        if (drawables[2] != null) {
            result += drawables[2].getIntrinsicWidth();
            result += getCompoundDrawablePadding();
        }
        return result;
    }

    /**
     * Re size the font so the specified text fits in the text box
     * assuming the text box has the specified width.
     */
    private void refitText(String text, int widthLimit) {
        // Width 0, as before the first layout, or text of at most one character leaves the size
        // unchanged.
        if (widthLimit > 0 && text != null && text.length() > 1) {
            int targetWidth = widthLimit - getPaddingLeft() - getPaddingRight() - getDrawablesWidth();
            int targetHeight = getHeight() - this.getPaddingTop() - this.getPaddingBottom();
            // No room left inside the padding and drawables: no size fits, so it stays unchanged.
            if (targetWidth <= 0 || targetHeight <= 0) return;
            // Refreshed on every fit so typeface or style changes made since construction are
            // measured too.
            mTextPaint.set(getPaint());
            // Sizes grow by 1px from 5px while the text fits, then shrink by 1px until it fits
            // again; if 17px fits and 18px does not, the result is 17px.
            float currentTextSize = 5f;
            boolean sizeIsFound = false;
            /* Once the text no longer fits, the font size is decremented instead of incremented. */
            boolean isDecrementing = false;
            while (!sizeIsFound) {
                mTextPaint.setTextSize(currentTextSize);
                int textHeight = (int) (-mTextPaint.ascent() + mTextPaint.descent());
                int textWidth = (int) mTextPaint.measureText(text);

                if (!isDecrementing) {
                    // Strict comparison: text exactly as wide or as high as the target counts as
                    // not fitting.
                    if (textWidth < targetWidth && textHeight < targetHeight) {
                        currentTextSize = currentTextSize + 1f;
                    } else {
                        isDecrementing = true;
                        currentTextSize = currentTextSize - 1f;
                    }
                } else {
                    if (textWidth < targetWidth && textHeight < targetHeight) {
                        sizeIsFound = true;
                    } else {
                        currentTextSize = currentTextSize - 1f;
                    }
                }
            }

            // Pixels, because the paint measured the text with the size in pixels.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // Refits against the current width on every text change, so nothing happens before layout.
        refitText(text.toString(), getWidth());
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real change of size triggers a refit.
        if (w != oldw || h != oldh) {
            refitText(this.getText().toString(), w);
        }
    }


}
