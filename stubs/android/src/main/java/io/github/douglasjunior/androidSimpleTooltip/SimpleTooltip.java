/* Stand-in for io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip (tooltip library, not
 * served): shows a text in a popup next to an anchor view; a touch outside closes it. Without a
 * transparent overlay the rest of the window is dimmed while it shows. */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {
    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private boolean animated, transparentOverlay = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public SimpleTooltip build() {
            if (anchorView == null) throw new IllegalArgumentException("anchorView not set");
            return new SimpleTooltip(this);
        }
    }

    private final View anchor;
    private final int gravity;
    private final boolean transparentOverlay;
    private final PopupWindow popup;

    private SimpleTooltip(Builder b) {
        anchor = b.anchorView;
        gravity = b.gravity;
        transparentOverlay = b.transparentOverlay;
        float dp = b.context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(b.context);
        textView.setText(b.text);
        textView.setTextColor(Color.WHITE);
        int pad = Math.round(8 * dp);
        textView.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE0303030);
        background.setCornerRadius(4 * dp);
        textView.setBackground(background);
        // The popup is only the text on a rounded dark box with no arrow, unlike the library,
        // which draws an arrow toward the anchor by default.
        popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Here animated only picks the toast enter and exit animation, unlike the library, which
        // keeps the shown tooltip moving to and fro.
        popup.setAnimationStyle(b.animated ? android.R.style.Animation_Toast : 0);
    }

    public void show() {
        View content = popup.getContentView();
        View root = anchor.getRootView();
        content.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
        int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        int x = at[0] + (anchor.getWidth() - w) / 2, y = at[1] + (anchor.getHeight() - h) / 2;
        switch (gravity) {
            case Gravity.TOP: y = at[1] - h; break;
            case Gravity.BOTTOM: y = at[1] + anchor.getHeight(); break;
            case Gravity.START: case Gravity.LEFT: x = at[0] - w; break;
            case Gravity.END: case Gravity.RIGHT: x = at[0] + anchor.getWidth(); break;
        }
        x = Math.max(0, Math.min(x, root.getWidth() - w));
        // This dims the whole window, anchor included, unlike the library's overlay, which leaves
        // the anchor uncovered.
        if (!transparentOverlay && root instanceof ViewGroup) {
            final ViewGroupOverlay overlay = ((ViewGroup) root).getOverlay();
            final ColorDrawable dim = new ColorDrawable(0x80000000);
            dim.setBounds(0, 0, root.getWidth(), root.getHeight());
            overlay.add(dim);
            popup.setOnDismissListener(() -> overlay.remove(dim));
        }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
