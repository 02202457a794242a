/* Stand-in for com.github.mikephil.charting.animation.Easing (MPAndroidChart, not served): the easing curve the app uses. */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Only EaseInOutQuad is here, of the library's many easing curves.
 */
public class Easing {
    public interface EasingFunction extends TimeInterpolator {}

    /** Quadratic ease in for the first half, ease out for the second. */
    public static final EasingFunction EaseInOutQuad = t -> t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);

    private Easing() {}
}
