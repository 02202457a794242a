/* Stand-in for com.github.nisrulz.sensey.TouchTypeDetector (sensor and gesture library, not served):
 * classifies touch events into taps, double taps, long presses, scrolls, swipes and two- or
 * three-finger taps. Scroll and swipe directions: 1 up, 2 down, 3 left, 4 right. */
package com.github.nisrulz.sensey;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TouchTypeDetector {
    public interface TouchTypListener {
        void onDoubleTap();

        void onLongPress();

        void onScroll(int scrollDirection);

        void onSingleTap();

        void onSwipe(int swipeDirection);

        void onThreeFingerSingleTap();

        void onTwoFingerSingleTap();
    }

    private static final int UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4;

    private final TouchTypListener listener;
    private final GestureDetector gestureDetector;
    private int maxPointers;
    private boolean moved;

    TouchTypeDetector(Context context, final TouchTypListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) { return true; }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                listener.onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                listener.onDoubleTap();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onLongPress();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                moved = true;
                // distance is last position minus new position, so a finger moving up has distanceY > 0
                listener.onScroll(direction(-distanceX, -distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                moved = true;
                listener.onSwipe(direction(velocityX, velocityY));
                return true;
            }
        });
    }

    private static int direction(float dx, float dy) {
        if (Math.abs(dx) > Math.abs(dy)) return dx > 0 ? RIGHT : LEFT;
        return dy > 0 ? DOWN : UP;
    }

    boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                maxPointers = 1;
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                maxPointers = Math.max(maxPointers, event.getPointerCount());
                break;
            case MotionEvent.ACTION_UP:
                // a multi-finger tap: no movement, lifted before a long press would start
                boolean tap = !moved && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout();
                if (tap && maxPointers == 2) listener.onTwoFingerSingleTap();
                else if (tap && maxPointers == 3) listener.onThreeFingerSingleTap();
                break;
        }
        // a second finger makes the gesture detector drop its pending tap and long press
        return gestureDetector.onTouchEvent(event);
    }
}
