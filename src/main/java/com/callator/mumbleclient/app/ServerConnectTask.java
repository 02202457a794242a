/*
 * Runs on a background thread to turn a Server into a connect Intent for PlumbleService. Each
 * server field is copied into an extra, and the default client certificate's key data is added
 * when Settings holds an id. onPostExecute then starts the service on the main thread with that
 * Intent.
 */
package com.callator.mumbleclient.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.callator.mumbleclient.Settings;
import com.callator.mumbleclient.db.PlumbleDatabase;
import com.callator.mumbleclient.service.PlumbleService;
import com.morlunk.jumble.model.Server;

/**
 * Builds the connect request for PlumbleService (server and default client certificate, read off
 * the main thread) and starts the service with it.
 */
public class ServerConnectTask extends AsyncTask<Server, Void, Intent> {
    private final Context context;
    private final PlumbleDatabase database;

    public ServerConnectTask(Context context, PlumbleDatabase database) {
        // Only the application context is kept, so the task holds no activity while it runs.
        this.context = context.getApplicationContext();
        this.database = database;
    }

    @Override
    protected Intent doInBackground(Server... servers) {
        // Only the first server passed to execute is used.
        Server server = servers[0];
        Intent intent = new Intent(context, PlumbleService.class);
        intent.setAction(PlumbleService.ACTION_CONNECT);
        intent.putExtra(PlumbleService.EXTRA_SERVER_ID, server.getId());
        intent.putExtra(PlumbleService.EXTRA_SERVER_NAME, server.getName());
        intent.putExtra(PlumbleService.EXTRA_SERVER_HOST, server.getHost());
        intent.putExtra(PlumbleService.EXTRA_SERVER_PORT, server.getPort());
        intent.putExtra(PlumbleService.EXTRA_SERVER_USERNAME, server.getUsername());
        intent.putExtra(PlumbleService.EXTRA_SERVER_PASSWORD, server.getPassword());

        long certificateId = Settings.getInstance(context).getDefaultCertificateId();
        // -1 means no certificate is set, so no certificate extra is added; getCertificateData can
        // still return null for an id that has no row.
        if (certificateId >= 0) {
            intent.putExtra(PlumbleService.EXTRA_CERTIFICATE, database.getCertificateData(certificateId));
        }
        return intent;
    }

    @Override
    protected void onPostExecute(Intent intent) {
        context.startService(intent);
    }
}
