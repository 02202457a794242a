/*
 * Downloads an apk off the main thread through LatestApkVersion and reports the result to a
 * listener. The file name is the first argument passed to execute. setListener must be called
 * before execute, because doInBackground calls the listener with no null check. The callbacks also
 * run on the background thread.
 */
package com.quabevel.tasks;

import android.os.AsyncTask;

import com.quabevel.classes.MyApplication;
import com.quabevel.libs.LatestApkVersion;

/**
 * Downloads the given apk file and reports the local path of the download.
 */
public class DownloadLatestApkAsync extends AsyncTask<String, Void, Void> {

    private DownloadLatestApkListener listener;
    public interface DownloadLatestApkListener {
        public void onSuccess(String pathApk);
        public void onFailed(String message);
    }

    public void setListener(DownloadLatestApkListener listener) {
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
    protected Void doInBackground(String... fileName) {
        try {
            LatestApkVersion apkUpdater = new LatestApkVersion(fileName[0]);
            String apkFullPath = apkUpdater.startDownload(MyApplication.getAppContext());
            // A null or empty path is reported to the listener through onFailed.
            if ((apkFullPath != null) && (apkFullPath.length() > 0))
                listener.onSuccess(apkFullPath);
            else
                listener.onFailed("Download failed");

        } catch (Exception e) {
            // Any exception thrown by the download is reported here, and the message text may be
            // null.
            listener.onFailed(e.getMessage());
        }
        return null;
    }

}
