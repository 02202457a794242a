/* Stand-in for com.github.mikephil.charting.formatter.PercentFormatter (MPAndroidChart, not served): shows a value as a
 * whole percentage ("75%"); the chart hands it slice shares when it uses percent values. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.util.Locale;

public class PercentFormatter extends ValueFormatter {
    public PercentFormatter(PieChart chart) {}

    @Override
    public String getFormattedValue(float value) {
        return String.format(Locale.getDefault(), "%.0f%%", value);
    }
}
