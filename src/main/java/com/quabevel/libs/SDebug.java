/*
 * Collects diagnostic messages. Debug and Error send each message to logcat, to the Crashlytics
 * log and to the shared in-memory logs list as a timestamped "+++tag+++" line, and both return
 * early when HIDE_LOG is true. NewError does the same but ignores HIDE_LOG. The logs list keeps
 * the newest 50,000 entries, evicting the oldest, and the track methods forward custom data and
 * exceptions to ACRA.
 */
package com.quabevel.libs;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Date;

import org.acra.ACRA;

/**
 * Methods for debugging the system.
 */
public class SDebug {

    private static String DebugTag = "DEBUG";
    public static final String ErrorTag = "LINX-ERROR";

    public static boolean HIDE_LOG = false;

    private static FirebaseCrashlytics Crashlytics;

    private static final int MAX_LOG_SIZE = 50000;
    /**
     * Every writer here locks on the list itself, so an add and its trim happen together without
     * another writer in between.
     */
    public static ArrayList<String> logs = new ArrayList<>();

    public static void setDebugTag (String DebugTag) {
        SDebug.DebugTag = DebugTag;
    }

    public static String getDebugTag() {
        return SDebug.DebugTag;
    }

    /**
     * Print debugging statement.
     * <br></br> logTag is set with setDebugTag(String newTag) and accessed via getDebugTag()
     * @param message Text string to be printed.
     */
    public static void Debug (String message) {
        Debug(DebugTag, message);
    }

    /**
     * Print debugging statement.
     * @param message Text string to be printed.
     */
    public static void Debug (String logTag, String message) {
        if (HIDE_LOG)
            return;

        FirebaseCrashlytics.getInstance().log(logTag + " | " + message);

        String errorTimestamp = new Date().toString();

        synchronized (logs) {
            logs.add(errorTimestamp + " | " + "+++" + logTag + "+++" + " | " + message + "\n");
            // Each add raises the size by only one, so removing the oldest entry brings it back to
            // MAX_LOG_SIZE.
            if (logs.size() > MAX_LOG_SIZE) {
                logs.remove(0);
            }
        }
        Log.d(logTag, message);
    }

    /**
     * Print error statement.
     * <br></br> ERROR logTag is set ("LINX-ERROR" constant)
     * @param message Text string to be printed.
     */
    public static void Error (String message) {
        Error(ErrorTag, message);
        // Runs even when HIDE_LOG made the call above return early, so this Crashlytics breadcrumb
        // is still recorded; otherwise the same line reaches Crashlytics twice.
        FirebaseCrashlytics.getInstance().log(ErrorTag + " | " + message);
    }

    /**
     * Print error statement.
     * @param message Text string to be printed.
     */
    public static void Error (String logTag, String message) {
        if (HIDE_LOG)
            return;

        FirebaseCrashlytics.getInstance().log(logTag + " | " + message);

        String errorTimestamp = new Date().toString();

        synchronized (logs) {
            logs.add(errorTimestamp + " | " + "+++" + logTag + "+++" + " | " + message + "\n");
            if (logs.size() > MAX_LOG_SIZE) {
                logs.remove(0);
            }
        }

        Log.e(logTag, message);
    }

    public static void NewError (String message) {
        // This breadcrumb and the one in the two-argument overload carry the same text, so each
        // call records it twice.
        FirebaseCrashlytics.getInstance().log("NewError" + " | " + message);
        NewError("NewError", message);
    }
    public static void NewError (String logTag, String message) {
        FirebaseCrashlytics.getInstance().log(logTag + " | " + message);

        String errorTimestamp = new Date().toString();

        synchronized (logs) {
            logs.add(errorTimestamp + " | " + "+++" + logTag + "+++" + " | " + message + "\n");
            if (logs.size() > MAX_LOG_SIZE) {
                logs.remove(0);
            }
        }

        Log.e(logTag, message);
    }

    public static String getErrorTag () {
        return ErrorTag;
    }

    public static void trackCrashBreadcrumb (String key, String value) {
        ACRA.getErrorReporter().putCustomData(key, value);
    }

    private void addLogToList (String header, String data) {
    }

    public static void trackCrashException (Exception exception) {
        ACRA.getErrorReporter().handleException(exception);
    }

    /**
     * Attaches the current AppParams as JSON custom data under the key "AppParams" before calling
     * ACRA's handleException with no exception.
     */
    public static void trackSilentException () {
        trackCrashBreadcrumb("AppParams", AppParams.toJson());
        ACRA.getErrorReporter().handleException(null);
    }


}
