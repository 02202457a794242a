package com.quabevel.classes;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shrinks its text until it fits in the view's width within its maximum number of
 * lines, down to half of the size set in the layout. A text that fits is shown at the size set.
 */
public class AutoResizeTextView extends AppCompatTextView {

    /**
     * Lower bound of the fit as a share of maxTextSize: text set at 40px never goes below 20px,
     * even if it still does not fit.
     */
    private static final float MIN_SIZE_RATIO = 0.5f;
    private static final float STEP_PX = 1f;

    // The size set in the layout or by setTextSize: the largest size used.
    private float maxTextSize;
    /**
     * Set while fitText applies its own size, so the setTextSize override does not take the shrunk
     * size as the new maximum.
     */
    private boolean resizing = false;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!resizing) {
            maxTextSize = getTextSize();
            // Before the first layout the width is 0 and fitText returns at once; onSizeChanged
            // fits the text once a width is known.
            fitText(getWidth());
            requestLayout();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Runs from the super constructor too, before maxTextSize is set.
        if (maxTextSize > 0) {
            fitText(getWidth());
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Only the width decides the fit. A change of height alone keeps the current size.
        if (width != oldWidth) {
            fitText(width);
        }
    }

    private void fitText(int viewWidth) {
        int width = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        if (width <= 0 || text == null || text.length() == 0 || maxTextSize <= 0) {
            return;
        }

        int maxLines = getMaxLines();
        // getMaxLines gives Integer.MAX_VALUE when no limit is set. Such a view is fitted as a
        // single line.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            maxLines = 1;
        }

        // A copy of the paint, so trying sizes never changes the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float minSize = maxTextSize * MIN_SIZE_RATIO;
        float size = maxTextSize;
        // Tries 1px steps down from the maximum. For 40px the tries are 40, 39 and so on down to
        // 21. If none fits, size reaches 20 and the loop stops there.
        while (size > minSize) {
            paint.setTextSize(size);
            if (fits(text, paint, width, maxLines)) {
                break;
            }
            size -= STEP_PX;
        }
        // Clamps a step that overshoots the minimum: set at 15.5px, the minimum is 7.75 and the
        // loop ends at 7.5, so 7.75 is used.
        size = Math.max(size, minSize);

        // Differences under half a pixel are ignored, so a refit to nearly the same size does not
        // set the size and trigger another layout.
        if (Math.abs(getTextSize() - size) >= 0.5f) {
            resizing = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            resizing = false;
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, int width, int maxLines) {
        if (maxLines == 1) {
            // One line fits when the text's advance width is within the width, so wrapping is
            // never considered here.
            return paint.measureText(text, 0, text.length()) <= width;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getLineCount() <= maxLines;
    }
}
