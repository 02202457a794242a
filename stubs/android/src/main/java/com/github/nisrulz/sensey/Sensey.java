/* Stand-in for com.github.nisrulz.sensey.Sensey (sensor and gesture library, not served): only touch
 * type detection, fed with the touch events the app hands to setupDispatchTouchEvent. */
package com.github.nisrulz.sensey;

import android.content.Context;
import android.view.MotionEvent;

public class Sensey {
    private static final Sensey INSTANCE = new Sensey();

    private TouchTypeDetector touchTypeDetector;

    private Sensey() {}

    public static Sensey getInstance() { return INSTANCE; }

    /** No sensors are used here, so there is nothing to set up. */
    public void init(Context context) {}

    public void startTouchTypeDetection(Context context, TouchTypeDetector.TouchTypListener listener) {
        touchTypeDetector = new TouchTypeDetector(context, listener);
    }

    public void stopTouchTypeDetection() {
        touchTypeDetector = null;
    }

    /** Returns whether a started detection consumed the event. */
    public boolean setupDispatchTouchEvent(MotionEvent event) {
        return touchTypeDetector != null && touchTypeDetector.onTouchEvent(event);
    }
}
