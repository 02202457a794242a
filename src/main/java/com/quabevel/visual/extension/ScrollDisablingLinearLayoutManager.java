package com.quabevel.visual.extension;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager that does not scroll while every row fits on screen, so a short
 * list neither scrolls nor shows the overscroll glow. A longer list scrolls as usual.
 */
public class ScrollDisablingLinearLayoutManager extends LinearLayoutManager {

    public ScrollDisablingLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        int itemCount = getItemCount();
        // An empty list never scrolls.
        if (itemCount == 0) {
            return false;
        }
        // The whole list fits only if both ends are fully shown. With 5 rows, the first fully
        // visible row is 0 and the last is 4. If a row is cut off, the list keeps scrolling.
        boolean allVisible = findFirstCompletelyVisibleItemPosition() == 0
                && findLastCompletelyVisibleItemPosition() == itemCount - 1;
        // super keeps the orientation check.
        return !allVisible && super.canScrollVertically();
    }
}
