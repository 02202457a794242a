/*
 * Starts BackgroundService after a boot or an app update, unless it is already running, autostart
 * at boot is off, or no login is stored. It loads the generic and per-user settings through
 * AppParams, then passes the stored username and password to the service as extras. On devices
 * whose reported details match certain markers, it also opens LoginActivity. Each early return
 * ends the broadcast without starting the service.
 */
package com.quabevel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.LoginActivity;
import com.quabevel.services.BackgroundService;

public class BootReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = BootReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        SDebug.Error(LOG_TAG, "[BootReceiver] BootReceiver received action: " + intent.getAction());

        // Only boot-completed and package-replaced broadcasts are handled, and any other action
        // does nothing.
        if( Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
                Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) ||
                Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()) )
        {
            // This check comes first, so a service that is already running is neither started
            // twice nor has its cache cleared.
            if( SMisc.isMyServiceRunning(context, BackgroundService.class) )
            {
                SDebug.Error(LOG_TAG, "[BootReceiver]  BackgroundService was already started by the LoginActivity or other Intent");
                return;
            }

            // MY_PACKAGE_REPLACED concerns only this app's own update, so the cache is cleared
            // here before the service is started again.
            if( Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()) )
            {
                SMisc.clearMumbleCache(context);
            }

            // ignore replacements of packages other than ours
            if( Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) && ( intent.getData() == null || ! intent.getData().getSchemeSpecificPart().equals(context.getPackageName()) /* not our own package */ ) )
            {
                // For PACKAGE_REPLACED the data is a package: URI whose scheme-specific part is
                // the package name, so a missing URI or a different name ends the broadcast here.
                SDebug.Error(LOG_TAG, "[BootReceiver] ACTION_PACKAGE_REPLACED for other package");
                return;
            }

            // The match ignores case on all three markers, and a match opens LoginActivity without
            // stopping the service start below.
            if (SMisc.getPhoneDetails(context).toLowerCase().contains("N56".toLowerCase()) ||
                    SMisc.getPhoneDetails(context).toLowerCase().contains("N57".toLowerCase()) ||
                    SMisc.getPhoneDetails(context).toLowerCase().contains("HF".toLowerCase()))
            {
                Intent goHomeIntent = new Intent(context, LoginActivity.class);
                goHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(goHomeIntent);
            }

            SDebug.Error(LOG_TAG, "[BootReceiver] BOOT RECEIVER for action " + intent.getAction());

            // upon boot, load args and autstart network service if enabled and username is not empty
            AppParams.loadGenericSettings(context);
            AppParams.loadSettingsForLoggedUser(context);

            // This defaults to true, so autostart stays on unless the setting was stored as false.
            boolean autostart_at_boot = PreferenceHelper.getSettingValue("autoStaratBoot", true);

            // The service starts only when autostart is on and there is a username or IMEI
            // authentication is enabled; for example, an empty username with imei_authentication
            // true still goes on and passes an empty username extra.
            if (!autostart_at_boot ||
                ( AppParams.USERNAME.length() < 1 && ! PreferenceHelper.getAppSetting("imei_authentication", false)) )
            {
                SDebug.Error(LOG_TAG, "[BootReceiver] " + (!autostart_at_boot ? "auto start at boot is disabled" : "") +
                        (AppParams.USERNAME.length() < 1 ? "empty username" : ""));
                return;
            }
            else
            {
                BackgroundService.BOOT_UP = true;
                SDebug.Error(LOG_TAG, Intent.ACTION_BOOT_COMPLETED);
                intent = new Intent(context, BackgroundService.class);
                intent.putExtra("username", AppParams.USERNAME);
                intent.putExtra("password", AppParams.PASSWORD);

                if( ! SMisc.isMyServiceRunning(context, BackgroundService.class) )
                {
                    if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                        // Pre-O behavior.
                        SDebug.Error(LOG_TAG, "BootReceiver: Running on Android N or lower");
                        context.startService(intent);
                    }
                    else
                    {
                        // Android O behavior.
                        SDebug.Error(LOG_TAG, "BootReceiver: Running on Android O");
                        try {
                            // From Android O a background app has to use startForegroundService,
                            // and any exception it throws is logged and not rethrown.
                            context.startForegroundService(intent);
                        }
                        catch(Exception e)
                        {
                            SDebug.Error(LOG_TAG, "BootReceiver: Service took to long to start");
                        }
                    }
                }
            }
        }
    }
}
