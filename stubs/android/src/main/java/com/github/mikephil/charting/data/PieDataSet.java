/* Stand-in for com.github.mikephil.charting.data.PieDataSet (MPAndroidChart, not served): the slices and their colors
 * (slice i takes color i, repeating when there are fewer colors). */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<PieEntry> getEntries() { return entries; }

    public List<Integer> getColors() { return colors; }

    public void setColors(List<Integer> colors) { this.colors = colors; }

    public int getColor(int index) {
        // With no colors this stub returns gray, while MPAndroidChart would throw.
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }
}
