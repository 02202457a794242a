/* Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart, not served): keeps the legend settings
 * (the stand-in chart draws no legend). */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private boolean enabled = true, drawInside;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private int textColor = Color.BLACK;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public LegendHorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) { horizontalAlignment = alignment; }

    public LegendVerticalAlignment getVerticalAlignment() { return verticalAlignment; }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) { verticalAlignment = alignment; }

    public LegendOrientation getOrientation() { return orientation; }

    public void setOrientation(LegendOrientation orientation) { this.orientation = orientation; }

    /**
     * Nothing reads drawInside here, and there is no isDrawInsideEnabled getter, unlike the
     * library's Legend, where it places the legend over the chart.
     */
    public void setDrawInside(boolean drawInside) { this.drawInside = drawInside; }

    public int getTextColor() { return textColor; }

    public void setTextColor(int color) { textColor = color; }
}
