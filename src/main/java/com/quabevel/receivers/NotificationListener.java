/*
 * A notification listener service with no overrides, plus a check that reports whether the user
 * has enabled this app's package as a notification listener.
 */
package com.quabevel.receivers;

import android.content.Context;
import android.service.notification.NotificationListenerService;

import androidx.core.app.NotificationManagerCompat;

import java.util.Set;

public class NotificationListener extends NotificationListenerService
{
    public static boolean isEnabled(Context context)
    {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        return packageNames.contains(context.getPackageName());
    }
}
