/*
 * Answers any broadcast it receives by sending a ConnectivityManager.CONNECTIVITY_ACTION notice
 * through SMisc.notifyBroadcast, without reading the intent's action or extras.
 */
package com.quabevel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;

public class NetworkStateReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = NetworkStateReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        SDebug.Error(LOG_TAG, "NetworkStateReceiver onReceive");
        SMisc.notifyBroadcast(context, ConnectivityManager.CONNECTIVITY_ACTION);
    }
}
