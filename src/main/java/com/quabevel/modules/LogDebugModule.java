/*
 * Gathers the in-memory debug log and device details and uploads them as a text file to a fixed
 * FTP folder on a background thread. The constructor starts the work immediately and reports the
 * outcome through LogUpdateCallBack on that worker thread. uploadTask copies SDebug.logs while
 * holding the list's lock, adds phone, app-version and IP lines, then logs in, creates account and
 * asset subfolders and stores the file. uploadTaskWithPermissions dumps the log to a file on
 * external storage and uploads that file instead. cancelUpload aborts whichever FTPClient is held
 * in the shared con field.
 */
package com.quabevel.modules;

import android.os.Environment;

import com.quabevel.classes.MyApplication;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class LogDebugModule {

    /**
     * Connection settings shared by both upload paths; the base path ends with a slash so folder
     * names can be appended directly.
     */
    private final String FTP_SERVER		 		= "ftp.logs.example";
    private final String FTP_USERNAME	 		= "uploader@mail.example";
    private final String FTP_PASSWORD	 		= "FTP_PASSWORD_PLACEHOLDER";
    private final String FTP_FILE_PATH	 		= "/upload/LINX/android-logs/";

    /**
     * May be null; every call site checks it first, and it is always called on the upload thread,
     * not the caller's.
     */
    private LogUpdateCallBack	callBack;
    /**
     * Shared between the upload thread and cancelUpload; each upload replaces it with a new
     * client.
     */
    private FTPClient			con = null;
    private String				LOG_TAG = LogDebugModule.class.getName();

    public interface	LogUpdateCallBack {
        public void onFailed(FailReason reason, String details);
        public void onUploadFinished();
    }

    public static enum FailReason {
        UPLOAD, 			// Failure due to failure when trying to upload the log file
        LOGCAT_ERROR		// Failure due to failure when trying to create the log file
    }

    /**
     * Returns before any network work starts, so the outcome is known only through the callback.
     */
    public LogDebugModule(final long loggedAssetId, final String assetName, final long account_id, final String accountName, final String fileName, LogUpdateCallBack callBack) {
        this.callBack = callBack;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                uploadTask(loggedAssetId, assetName, account_id, accountName, fileName);
            }
        });
        thread.start();
    }

    /**
     * Builds the whole payload in memory before connecting, so a failure to gather device details
     * aborts before any FTP traffic. A failed login leaves result false and is reported as an
     * UPLOAD failure with the server's last reply. Any exception, including a null name reaching
     * sanitizeFilename, is caught and reported the same way.
     */
    private void uploadTask(long loggedAssetId, String assetName, long account_id, String accountName, String fileName) {

        SDebug.Error(LOG_TAG,"Starting uploading Debug file to server: "+loggedAssetId);
        try {
            StringBuilder sb = new StringBuilder();

            // Holding the list's monitor keeps writers that lock the same list from changing it in
            // the middle of the loop.
            synchronized (SDebug.logs) {
                for (String str : SDebug.logs) {
                    sb.append(str);
                }
            }

            Date date = Calendar.getInstance().getTime();

            sb.append("\n==========================================================\n");
            sb.append("PhoneDetails: " + SMisc.getPhoneDetails(MyApplication.getAppContext()) + "\n");
            sb.append("AppVersion: " + SMisc.getAppVersion(MyApplication.getAppContext()) + "\n");
            sb.append("IP Address: " + SMisc.getIPAddress(MyApplication.getAppContext()) + "\n");
            sb.append("==========================================================\n");

            // The text is encoded once as UTF-8 and sent in binary mode, so the server stores the
            // bytes unchanged with no line-ending translation.
            InputStream in = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
            boolean result = false;
            con = new FTPClient();
            con.connect(FTP_SERVER);
            if (con.login(FTP_USERNAME, FTP_PASSWORD)) {
                // In passive mode the client opens the data connection itself, which works when
                // the device cannot accept inbound connections.
                con.enterLocalPassiveMode(); // important!
                con.setFileType(FTP.BINARY_FILE_TYPE);

                //change to acount folder:
                String accountFolder = sanitizeFilename(accountName);
                String assetName_sanitize = sanitizeFilename(assetName);

                String path = FTP_FILE_PATH + accountFolder;
                // The result is ignored because the folder may already exist from an earlier
                // upload; storeFile is what decides success.
                con.makeDirectory(path);

                String path2 = path + "/" + assetName_sanitize;
                con.makeDirectory(path2);

                // For account "Acme Co", asset "Truck 1", file "dump" and id 42, this gives the
                // base path + "Acme_Co/Truck_1/LOG_dump_asset-id_42_" + the Date's toString text +
                // ".txt".
                String path3 = path2 + "/" + "LOG_" + sanitizeFilename(fileName) + "_asset-id_" + loggedAssetId +"_" + date + ".txt";
                result = con.storeFile(path3, in);
                in.close();
                if (result) {
                    SDebug.Error(LOG_TAG,"succeeded");
                }
                con.logout();
                con.disconnect();
            }

            if (callBack != null) {
                if (result) {
                    callBack.onUploadFinished();
                } else {
                    callBack.onFailed(FailReason.UPLOAD, "Upload failed: " + con.getReplyString());
                }
            }
        }catch(Exception e){
            SDebug.Error(LOG_TAG, "Error uploading: " + e.toString());
            e.printStackTrace();
            if(callBack != null){
                callBack.onFailed(FailReason.UPLOAD, e.toString());
            }
        }
    }

    /**
     * Writes the log to a file on external storage and uploads it into the base folder, with no
     * account or asset subfolders. If the dump fails, LOGCAT_ERROR is reported but the upload is
     * still attempted.
     */
    private void uploadTaskWithPermissions(long loggedAssetId, String assetName) {

        SDebug.Error(LOG_TAG,"Starting uploading Debug file to server: "+loggedAssetId);
        String outputFile = Environment.getExternalStorageDirectory() + "/log_txt.txt";
        //dump logs
        try {
            File log = new File(outputFile);

            // remove any previous dump
            if(log.exists()){
                log.delete();
            }

            FileWriter fstream = new FileWriter(outputFile,false); //overwrite file

            ArrayList<String> copy = new ArrayList<String>();
            // The copy is taken under the lock so the slower file writing happens after the lock
            // is released.
            synchronized (SDebug.logs) {
                copy.addAll(SDebug.logs);
            }
            for(String st : copy){
                fstream.write(st);
            }
            fstream.close();

        } catch (IOException e) {
            SDebug.Error(LOG_TAG, "Error dumping logs: " + e.toString());
            e.printStackTrace();
            if(callBack != null){
                callBack.onFailed(FailReason.LOGCAT_ERROR, e.toString());
            }
        }


        Date date = Calendar.getInstance().getTime();
        try {

            File log = new File(outputFile);
            con = new FTPClient();
            con.connect(FTP_SERVER);
            if (con.login(FTP_USERNAME, FTP_PASSWORD)) {
                con.enterLocalPassiveMode(); // important!
                con.setFileType(FTP.BINARY_FILE_TYPE);

                String data = log.getAbsolutePath();
                InputStream stream = new FileInputStream(new File(data));
                boolean result2 = con.storeFile(FTP_FILE_PATH + "LOG_"+ sanitizeFilename(assetName) + "_asset-id_" + loggedAssetId +"_" + date + ".txt", stream);
                stream.close();

                if (result2) {
                    SDebug.Error(LOG_TAG,"succeeded");
                }
                con.logout();
                con.disconnect();
            }

            // Whether onUploadFinished is called depends only on reaching this line without an
            // exception, not on result2 or the login outcome.
            if (callBack!=null) {
                callBack.onUploadFinished();
            }
        }catch(Exception e){
            SDebug.Error(LOG_TAG, "Error uploading: " + e.toString());
            e.printStackTrace();
            if(callBack != null){
                callBack.onFailed(FailReason.UPLOAD,e.toString());
            }
        }
    }

    /**
     * Replaces every character outside the allowed class with an underscore, so "Acme Co/1"
     * becomes "Acme_Co_1" and a name cannot add extra path levels. A null input throws
     * NullPointerException.
     */
    public String sanitizeFilename(String inputName) {
        return inputName.replaceAll("[^a-zA-Z0-9-_\\.]", "_");
    }

    /**
     * Calls abort on its own thread so the caller is not blocked by network I/O, then drops the
     * client reference. Exceptions from starting the thread are ignored.
     */
    public void cancelUpload() {
        try {
            if (con != null) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            con.abort();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        con = null;
                    }
                });
                thread.start();
            }
        }catch(Exception e){
        }
    }
}
