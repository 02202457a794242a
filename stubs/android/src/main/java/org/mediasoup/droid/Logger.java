/* Stand-in for org.mediasoup.droid.Logger (mediasoup client library, native; no usable build is served): writes to the Android log. */
package org.mediasoup.droid;

import android.util.Log;

public class Logger {
    private Logger() {}

    public static void d(String tag, String message) { Log.d(tag, message); }

    public static void w(String tag, String message) { Log.w(tag, message); }

    public static void e(String tag, String message) { Log.e(tag, message); }
}
