/*
 * Asks LatestApkVersion on a background thread whether a newer apk exists and reports that flag
 * along with getApkPath to a listener. Any exception goes to onFailed instead. The listener must
 * be set before execute and is called on the background thread.
 */
package com.quabevel.tasks;

import android.os.AsyncTask;

import com.quabevel.classes.MyApplication;
import com.quabevel.libs.LatestApkVersion;

public class GetNewerApkNameAsync extends AsyncTask<Void, Void, Void> {
    private static final String LOG_TAG = GetNewerApkNameAsync.class.getCanonicalName();

    private LatestApkFileNameListener listener;
    public interface LatestApkFileNameListener {
        public void onSuccess(boolean isNewer, String filename);
        public void onFailed(String message);
    }

    public void setListener(LatestApkFileNameListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected void onPostExecute(Void theString) {
        super.onPostExecute(theString);
    }

    @Override
    protected Void doInBackground(Void... n) {
        try {
            LatestApkVersion apkUpdater = new LatestApkVersion();
            boolean existsNewer = apkUpdater.existsNewerVersion(MyApplication.getAppContext());
            listener.onSuccess(existsNewer, apkUpdater.getApkPath());
        } catch (Exception e) {
            listener.onFailed(e.getMessage());
        }
        return null;
    }

}
