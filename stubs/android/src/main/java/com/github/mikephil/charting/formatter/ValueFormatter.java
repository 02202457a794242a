/* Stand-in for com.github.mikephil.charting.formatter.ValueFormatter (MPAndroidChart, not served): turns a drawn value into text. */
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    /**
     * This is abstract here, while MPAndroidChart returns String.valueOf(value) by default.
     */
    public abstract String getFormattedValue(float value);
}
