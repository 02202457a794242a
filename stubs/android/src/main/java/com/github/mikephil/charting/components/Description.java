/* Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart, not served): the chart's description
 * switch (the stand-in chart draws no description). */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
