/*
 * Sets up crash reporting through the ACRA annotation, keeps the application Context in a static
 * field, and registers a process-wide lifecycle observer at startup.
 */
package com.quabevel.classes;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.quabevel.linx.AppLifecycleObserver;
import com.quabevel.linx.R;

import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports show a toast and collect the Android version, phone model, custom data, stack
 * trace and logcat. The logcat arguments keep the System.err, AndroidRuntime and LINX-ERROR tags
 * at error level and silence all other tags.
 */
@ReportsCrashes(formUri = "http://crash-reports.example:8080/acra/acra.php", 
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text,
        logcatArguments = { "-t", "300", "-v", "long", "System.err:E",
                "AndroidRuntime:E","LINX-ERROR:E", "*:S" }, 
        customReportContent = { 
                 ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.LOGCAT})
public class MyApplication extends MultiDexApplication {
 
    private static Context context;
    
    @Override
    public void onCreate() {
        MultiDex.install(this.getApplicationContext());
        super.onCreate();
        
       // getAppContext returns null until this line has run.
       MyApplication.context = getApplicationContext();
       // The observer gets lifecycle events for the whole process, not for a single activity.
       ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
    }
    
    // Use this raw context when you have to run methods 
    // that needs a Context without having a context reference
    public static Context getAppContext() {
        return MyApplication.context;
    }
}
