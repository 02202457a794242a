/*
 * Plays recordings through one static media player, downloading each into a local cache first.
 * playRecording looks in the download directory for the file named after the URL's last path
 * segment; if present it plays it, otherwise it reports buffering and starts DownloadFileAsync.
 * That task downloads into a ".part" file, renames it when complete, and on the UI thread calls
 * playRecording again with the local path, which now finds the file and plays it. Listeners in a
 * static list hear each stage, and a one-shot thread prunes cached files older than a day.
 */
package com.quabevel.modules;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.quabevel.classes.EnhancedMediaPlayer;
import com.quabevel.http.JsonRequest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class RecordingsPlayerModule {

    private static String LOG_TAG = RecordingsPlayerModule.class.getName();

    /**
     * Shared by all callers; listeners are notified in registration order.
     */
    private static List<Events> listeners = new ArrayList<Events>();
    private static EnhancedMediaPlayer mpRecordings;
    /**
     * Kept so a download finishing later can restart playback with the context of the last
     * playRecording call.
     */
    public static Context mContext;

    //remove the old recordings if file last modified date older than 24 hrs
    static Thread removeOlderRecordingsThread = new Thread("remove old recordings"){
        // Deletes each cached file last modified more than a day ago; any exception ends the scan
        // and is only logged.
        public void run(){
            try{
                File usbFile = AppParams.getDownloadingDirectory();
                // listFiles returns null when the directory cannot be listed, in which case the
                // loop throws into the catch below.
                File[] listOfDownloadedFiles = usbFile.listFiles();
                for(File oneFile:listOfDownloadedFiles){

                    SDebug.Error(" ..... ");
                    SDebug.Error("file date created " + oneFile.lastModified());
                    SDebug.Error(" ..... ");

                    // Adds 86,400,000 ms: a file modified 25 hours ago gives a sum an hour before
                    // now and is deleted, one modified 23 hours ago is kept.
                    Long isOlderAddDay = Long.valueOf(oneFile.lastModified()) + (1 * 24 * 60 * 60 * 1000);
                    if (isOlderAddDay.longValue() < System.currentTimeMillis()) {
                        oneFile.delete();
                    }
                }
            }catch(Exception ex){
                SDebug.Error(" removeOlderRecorgingsThread error >>> ");
            }
        }
    };

//    PUBLIC INTERFACE DEFINITION
    public interface Events{
        void onRecordingStartedBuffering(String filename);
        void onRecordingEndedBuffering(String filename);
        void onRecordingStartedPlaying(String filename);
        void onRecordingFinishedPlayed(String filename);
        void onRecordingFailedToDownload(String filename);
    }

    public static void addListener(Events listener){
        listeners.add(listener);
    }
    public static void removeListener(Events listener){
        listeners.remove(listener);
    }

    /**
     * Appends the session token as an auth query parameter; the '?' is added unconditionally, so
     * filePath must not already carry a query string.
     */
    public static String GetUrlFromFilePath(String filePath){


        return filePath +"?auth="+ JsonRequest.token.key;

    }

    /**
     * Stops and releases any previous player before creating a new one, so only one recording
     * plays at a time. Listeners receive url as passed: the remote URL on the first call, the
     * local file path on the call made after a download.
     */
    public static void playRecording(Context context, final String url) {
        SDebug.Error(LOG_TAG, "playRecording :" + url);

        mContext = context;
        if(mpRecordings != null)
            stopSound(mpRecordings);

        mpRecordings = new EnhancedMediaPlayer();

        try {
            String sFileName = getSongName(url);

            //is the file already downloaded?
            File file = new File(AppParams.getDownloadingDirectory(), sFileName);
            // The cache name is only the URL's last path segment, so two URLs ending in the same
            // file name share one cached file.
            if (!file.exists()) {
                for (Events oneListener : listeners)
                    oneListener.onRecordingStartedBuffering(url);

                startDownload(url);
            } else {
                //file exists , play it
                try {
                    mpRecordings.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Log.e("onError",what+" | "+extra);
                            return false;
                        }
                    });
                    // prepare runs synchronously on the calling thread, so start follows only once
                    // the file is ready.
                    mpRecordings.setDataSource(file.getPath());
                    mpRecordings.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mpRecordings.prepare();
                    mpRecordings.start();


                    for (Events oneListener : listeners)
                        oneListener.onRecordingStartedPlaying(url);

                    mpRecordings.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            for (Events oneListener : listeners)
                                oneListener.onRecordingFinishedPlayed(url);
                        }
                    });
                } catch (IOException e) {
                    // Listeners still get an end event even though nothing played.
                    Log.e("AudioFileError", "Could not open file for playback.", e);
                    for (Events oneListener : listeners)
                        oneListener.onRecordingFinishedPlayed(url);
                }
            }
        }catch(Exception e){
            // Other failures are only printed, and no listener is told.
            e.printStackTrace();
        }

    }

    public static void stopRecording(){
        if(mpRecordings != null)
            stopSound(mpRecordings);
    }

    /**
     * Notifies onRecordingFinishedPlayed with the player's data source only while it is still
     * playing, then releases it in every case; player exceptions are logged, not thrown.
     */
    public static void stopSound(EnhancedMediaPlayer mp){
        //stop the given player and release it
        if(mp != null) {

            try {
                if (mp.isPlaying()) {

                    for (Events oneListener : listeners)
                        oneListener.onRecordingFinishedPlayed(mp.getDataSource());

                    mp.stop();

                }

                mp.release();

            } catch (Exception e) {
                SDebug.NewError("stopSound Exception " + e.toString());
            }
        }
    }



    /**
     * AsyncTask.execute runs tasks one after another in the background, so several pending
     * downloads queue.
     */
    private static void startDownload(String recordingUrl){
       new DownloadFileAsync().execute(recordingUrl);
    }


    /**
     * Takes the remote URL and returns the cached file name, which onPostExecute uses to choose
     * between playing and reporting failure.
     */
    static class DownloadFileAsync extends AsyncTask<String, String, String> {
    

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... urlParameters) {
        // Derived from the URL before the auth parameter is added, so the name matches what
        // playRecording looked for.
        String sFileName = getSongName(urlParameters[0]);
        File file = new File(AppParams.getDownloadingDirectory(), sFileName);
        File partFile = new File(AppParams.getDownloadingDirectory(), sFileName + ".part");

        // Creates the partial file up front. A failure is only logged, and the download still tries to
        // write it.
        if(!partFile.exists()){
            try {
                partFile.createNewFile();
            }catch(IOException ex){
                SDebug.Error("...." + ex.toString());
            }
        }

        try {
            int count;

            URL url = new URL(GetUrlFromFilePath(urlParameters[0]));

            // This first connection supplies only the content length; the bytes are read from a
            // second connection opened by url.openStream below.
            URLConnection conection = url.openConnection();
            conection.setDefaultUseCaches(true);
            conection.connect();
            // this will be useful so that you can show a tipical 0-100%
            // progress bar
            int lenghtOfFile = conection.getContentLength();
            Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

            // download the file
            InputStream input = new BufferedInputStream(url.openStream());
            // Output stream
            OutputStream output = new FileOutputStream(partFile);

            byte data[] = new byte[1024];

            long total = 0;

            // Progress is bytes read times 100 over the reported length, so 512 of 2048 bytes
            // gives 25; the value is only logged.
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            // Renaming only after the copy completes keeps a partly written file from ever having
            // the name playRecording checks; a failed rename removes the part file so the failure
            // path below runs.
            if(!partFile.renameTo(file))
                partFile.delete();

        } catch (Exception e) {
            SDebug.Error("....");
            SDebug.Error("error on downloading mp3");
            SDebug.Error("....");
            // drop the incomplete file so the failure is reported and a later play retries the download
            partFile.delete();

        }
        return sFileName;
    }


    protected void onProgressUpdate(String... progress) {
        // logging progress percentage
        Log.d("ANDRO_ASYNC",progress[0]);
    }

    /**
     * Runs on the UI thread after doInBackground returns.
     */
    @Override
    protected void onPostExecute(String fileName) {
        File file = new File(AppParams.getDownloadingDirectory(), fileName);
        if(file.exists()){
            for (Events oneListener : listeners)
                oneListener.onRecordingEndedBuffering(file.getPath());

            //repeat logic in order to start playing the recording right after it's download is completed
            playRecording(mContext, file.getPath());
        }else{
            for (Events oneListener : listeners)
                oneListener.onRecordingFailedToDownload(file.getPath());
        }
    }
    }



       /**
        * Returns the text after the last '/', or the whole string when there is none; "a/b/c.mp3"
        * gives "c.mp3".
        */
       private static String getSongName(String url){
        return url.substring(url.lastIndexOf("/") + 1);
    }


    /**
     * A Thread can be started only once, so only a thread still in the NEW state is started and
     * later calls do nothing.
     */
    public static void removeOlderRecordings(){
        if(removeOlderRecordingsThread.getState() == Thread.State.NEW)
            removeOlderRecordingsThread.start();
    }
}
