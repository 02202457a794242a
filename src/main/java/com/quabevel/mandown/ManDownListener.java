/*
 * Receives the fall and stillness notifications that ManDownFunctionality fires.
 */
package com.quabevel.mandown;

public interface ManDownListener {
    public void onMotionless();
    public void onFalling();
}
