/*
 * Reserves a gap under each list row except the last and paints the divider drawable into it.
 * getItemOffsets opens a gap of thickness pixels under each row whose adapter position is before
 * the last item, and onDraw fills that same gap by setting the drawable's bounds under the row.
 * Both methods skip rows without an adapter position, and a null divider leaves no gap and draws
 * nothing.
 */
package com.quabevel.visual;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider drawable between the rows of a vertical list, across the list's padded width.
 * The divider is as thick as the drawable's height, and at least 1dp.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int thickness;

    /**
     * @param density Screen density (DisplayMetrics.density), to size the 1dp minimum.
     */
    public DividerItemDecoration(float density, Drawable divider) {
        this.divider = divider;
        // For example, density 2.75 rounds to 3 pixels, while density 0.4 rounds to 0 and the max
        // raises it to 1.
        int minimum = Math.max(1, Math.round(density));
        this.thickness = divider != null ? Math.max(minimum, divider.getIntrinsicHeight()) : minimum;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The last item gets no gap because no row follows it.
        if (divider != null && position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, thickness);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int lastPosition = state.getItemCount() - 1;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= lastPosition) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The margin and translation put the divider exactly in the gap, moving with the row
            // while it is translated.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + thickness);
            divider.draw(canvas);
        }
    }
}
