package com.quabevel.linx;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Tracks whether any activity of the app is visible. It is meant to observe the whole process,
 * i.e. to be added with ProcessLifecycleOwner.get().getLifecycle().addObserver(...) on the main
 * thread; until then isAppForeground stays false.
 */
public class AppLifecycleObserver implements DefaultLifecycleObserver {

    /**
     * True between the process lifecycle's ON_START and ON_STOP.
     */
    public static volatile boolean isAppForeground = false;

    @Override
    public void onStart(LifecycleOwner owner) {
        isAppForeground = true;
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        isAppForeground = false;
    }
}
