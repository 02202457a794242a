/*
 * Moves files between the device and a server for TextMessage objects, and reports progress and
 * results through app-wide broadcasts. Initialize sets the shared API base URL and registers one
 * receiver for the download and upload actions. Each download broadcast starts a DownloadFileTask,
 * tracked by file name. Each upload broadcast sends the message held in
 * AppParams.tm_temp_for_upload as a multipart Retrofit request. Progress arrives through
 * ProgressRequestBody callbacks for uploads and AsyncTask progress updates for downloads, and each
 * transfer ends in a completion or failure broadcast or a call to the FileTransferEventsListener.
 * destroy unregisters the receiver and cancels the tracked downloads.
 */
package com.quabevel.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.quabevel.classes.ProgressRequestBody;
import com.quabevel.classes.TextMessage;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.services.FileUploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FileTransferModule implements ProgressRequestBody.UploadCallbacks {


    private static final String LOG_TAG = FileTransferModule.class.getCanonicalName();


    /**
     * 25 × 1000⁴ bytes, that is 25,000,000,000,000; the multiplication starts from a long literal,
     * so every step stays in long arithmetic.
     */
    public static long fileSizelimitBytes = 25L * 1000 * 1000 * 1000 *1000; // 25TB total
    /**
     * Both action strings act as the IntentFilter actions. For downloads, the download string is
     * also the extra key under which the request Bundle is stored.
     */
    public static String DWN_FILE = "DOWNLOAD";
    public static String UP_FILE = "UPLOAD";
    /**
     * Static, so every instance shares the last value set by Initialize. It is used as the
     * Retrofit base URL and as the Origin header on uploads and downloads.
     */
    private static String API_URL_BASE = "";

    public boolean isInitialized = false;
    /**
     * Maps file name to its running download so destroy can cancel it. A second request with the
     * same file name replaces the entry.
     */
    private HashMap<String, AsyncTask<String, Integer, String>> currentDownloadingTasks = new HashMap<>();
    Context context;
    private FileTransferEventsListener eventsListener;

    public interface ImageDownloadListener {
        void onImageDownloaded(Drawable d);

        void onFailed(String msg);
    }

    public interface FileTransferEventsListener {
        void onMessageFailDelivered(String msg);
    }

    /**
     * The context must implement FileTransferEventsListener, or this cast throws
     * ClassCastException. The instance stays uninitialized until Initialize runs.
     */
    public FileTransferModule(Context parent) {
        context = parent;
        eventsListener = (FileTransferEventsListener) parent;
        isInitialized = false;
    }

    /**
     * Wraps the host in the https scheme and a trailing "/api/". Retrofit requires a base URL that
     * ends in a slash.
     */
    public void Initialize(String apiServer) {
        API_URL_BASE = "https://" + apiServer + "/api/";
        registerBroadcastIntents();
        isInitialized = true;
    }

    public void destroy()
    {
        // A single unregister is enough, because Android removes every filter registered for this
        // receiver, including both actions added in registerBroadcastIntents.
        unregisterReceivers(FileTransferReceived);

        for(AsyncTask<String, Integer, String> task : currentDownloadingTasks.values())
        {
            try
            {
                // Passing true interrupts a running doInBackground. The map is not cleared here;
                // finished tasks remove their own entries.
                task.cancel(true);
            }
            catch (Exception e)
            {
                SDebug.Error(LOG_TAG, "Unable to cancel downloading task: " + e.toString());
            }
        }
    }

    public void unregisterReceivers(BroadcastReceiver rcv){
        try{
            // Android throws IllegalArgumentException for a receiver that is not registered, for
            // example when destroy runs before Initialize or runs twice. That case is swallowed.
            this.context.unregisterReceiver(rcv);
        }catch(IllegalArgumentException e){}
    }

    /**
     * Fetches the image on a background thread and caches it in shared preferences under "logo_"
     * plus the company. The delegate is then called on the main thread with the drawable, or told
     * it failed when an IOException left the result null.
     */
    public static void downloadLogoDrawable(String companyLogoUrl, Context context, String company, final ImageDownloadListener delegate) {
        new AsyncTask<String, Integer, Drawable>() {

            @Override
            protected Drawable doInBackground(String... params) {
                try {
                    URL url = new URL(companyLogoUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                    connection.connect();
                    InputStream input = connection.getInputStream();

                    Bitmap image = BitmapFactory.decodeStream(input);
                    SMisc.saveBitmapToSharedPreferences(context, image, "logo_" + company);

                    return new BitmapDrawable(image);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                if (null != drawable && null != delegate) {

                    delegate.onImageDownloaded(drawable);


                } else if (null != delegate) {
                    delegate.onFailed("unable to download logo");
                }
            }
        }.execute();
    }

    //Registers the receiver for download and upload requests
    private void registerBroadcastIntents()
    {
        IntentFilter localFilterDownload = new IntentFilter(DWN_FILE);
        // The same receiver is registered once per action, so one onReceive handles both downloads
        // and uploads.
        context.registerReceiver(FileTransferReceived, localFilterDownload);

        IntentFilter localFilterUpload = new IntentFilter(UP_FILE);
        context.registerReceiver(FileTransferReceived, localFilterUpload);
    }

    //Receives file download and upload requests
    public final BroadcastReceiver FileTransferReceived = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(action != null)
            {
                SDebug.Error(LOG_TAG,"FileTransferReceived onReceive : " + action);

                if(action.equals(DWN_FILE)) {
                    // The sender puts the request Bundle under an extra whose key is the action
                    // name itself. The keys read below must match what the sender used.
                    Bundle b = intent.getBundleExtra(action);
                    String http_server_file = b.getString("http_server_file");
                    String filename = b.getString("fileName");
                    String id = b.getString("id");
                    String isThumb = b.getString("isThumb");

                    // A request without the flag is treated as a full download, not a thumbnail.
                    if(isThumb == null)
                        isThumb = "false";

                    // Call Download
                    currentDownloadingTasks.put(filename,
                            new DownloadFileTask(context).execute(
                                    http_server_file,
                                    filename,
                                    id,
                                    isThumb
                            )
                    );
                }else if(action.equals(UP_FILE)){

                    // The intent carries no upload data. The sender must store the message in
                    // AppParams.tm_temp_for_upload before broadcasting.
                    uploadFile_retrofit2(AppParams.tm_temp_for_upload);
                }
            }
            else
                SDebug.Error(LOG_TAG,"Action is null");
        }
    };

    /**
     * Uploads the message's local file to the server using Retrofit2
     */
    private void uploadFile_retrofit2(final TextMessage tm)
    {
        // Returns silently, with no broadcast or listener call, when the message has no local path
        // or the file no longer exists.
        if(tm.file_local_path == null || tm.file_local_path.isEmpty())
            return;

        File file = new File(tm.file_local_path);

        if(!file.exists())
            return;

        // A new Retrofit instance and HTTP client are built for each upload, using whatever base
        // URL Initialize last set.
        Retrofit retrofit = new Retrofit.Builder()
                .client(getUnsafeOkHttpClient())
                .baseUrl(API_URL_BASE)
                .build();

        SDebug.Error(LOG_TAG,"Uploading: " + tm.file_local_path);

        FileUploadService service = retrofit.create(FileUploadService.class);

        // Passing this as the callback routes byte-level progress to onUploadProgressUpdate,
        // tagged with the message sequence.
        ProgressRequestBody fileBody = new ProgressRequestBody(tm.sequence,file, this);
        MultipartBody.Part filePart = null;
        try {
            // The file name is URL-encoded as UTF-8 so non-ASCII names survive the multipart
            // header.
            filePart = MultipartBody.Part.createFormData("file", URLEncoder.encode(file.getName(),"utf-8"), fileBody);

        } catch (UnsupportedEncodingException e) {
            SDebug.Error(LOG_TAG, "createFormDataError : " + e.toString());
        }

        // The second part carries only the logged-in account id as text.
        RequestBody descriptionPart = RequestBody.create(
                MediaType.parse("multipart/form-data"), String.valueOf(AppParams.loggedUser.accountId));

        Call<ResponseBody> call = service.upload(filePart,descriptionPart);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    SDebug.Error(LOG_TAG, "Upload Response: " + response.body().toString());

                    // Success first broadcasts 100% for the message, so listeners see completion
                    // even if reading the body fails.
                    if (response.isSuccessful()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("percentage", 100);
                        bundle.putString("message_id", tm.sequence);
                        SMisc.notifyBroadcast(context, "UPLOAD_PERCENTAGE", bundle);
                        Toast.makeText(context, "File uploaded successfully", Toast.LENGTH_SHORT).show();

                        //-- READ THE BODY STRING
                        String bodyString = "";
                        try {
                            BufferedSource source = response.body().source();
                            source.request(Long.MAX_VALUE); // Buffer the entire body.
                            Buffer buffer = source.buffer();
                            Charset charset = Charset.forName("UTF-8");
                            // Reading from a clone leaves the buffered body unconsumed. An
                            // IOException leaves bodyString empty.
                            bodyString = buffer.clone().readString(charset);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        SDebug.Error(LOG_TAG, "BodyString: " + bodyString);
                        //{"file":"UHFgZPNOhA3mjF7.jpg"}
                        String filePath = "file:" + bodyString.substring(bodyString.indexOf("\"file\":") + 8, bodyString.indexOf("\"", bodyString.indexOf("\"file\":") + 8));
                        SDebug.Error(LOG_TAG, "FilePath: " + filePath);

                        tm.message = filePath;
                        tm.file_server_path = filePath;

                        // The updated message goes back into AppParams. Resetting lastPercentage
                        // lets the next upload's progress steps start from zero again.
                        AppParams.tm_temp_for_upload = tm;
                        AppParams.lastPercentage = 0;

                        // This broadcast has no extras; the server path is reachable only through
                        // AppParams.tm_temp_for_upload.
                        SMisc.notifyBroadcast(context, "FILE_UPLOADED");

                    } else {
                        // A non-2xx response is only logged. Neither the failure broadcast nor the
                        // events listener is triggered on this path.
                        Log.e("Error Code", String.valueOf(response.code()));
                        Log.e("Error Body", response.errorBody().toString());
                    }
                }catch(Exception ex){
                    // Any exception while handling the response, including a null body, ends up
                    // here. It is announced as FILE_UPLOADED_FAILED with the file name and
                    // sequence.
                    SDebug.Error(LOG_TAG, "Exception on response : " + ex.toString());
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                    Bundle b = new Bundle();
                    b.putString("fileName", tm.file_name);
                    b.putString("sequenceId", tm.sequence);
                    SMisc.notifyBroadcast(context, "FILE_UPLOADED_FAILED", b);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                SDebug.Error(LOG_TAG, (t != null) ? t.getMessage() : " unknown");
                // The connection toast appears only when the message contains "failed to connect",
                // compared case-insensitively. The listener is notified in every failure case.
                if(t != null && t.getMessage() != null && t.getMessage().toLowerCase().contains("failed to connect"))
                    Toast.makeText(context, "Failed to connect to server", Toast.LENGTH_SHORT).show();

                eventsListener = (FileTransferEventsListener) context;
                eventsListener.onMessageFailDelivered(tm.sequence);
            }
        });
    }

    private static OkHttpClient getUnsafeOkHttpClient() {
        try {
            // Null key and trust managers make init fall back to the platform defaults, so only
            // the protocol and random source are set here.
            SSLContext sslContext = SSLContext.getInstance("TLSv1");
            sslContext.init(null, null, new SecureRandom());

            // Create an ssl socket factory with the default trust managers
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    // Every request keeps its method and body and gains an Origin header equal to
                    // API_URL_BASE.
                    Request original = chain.request();
                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Origin", API_URL_BASE)
                            .method(original.method(), original.body());

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });
            builder.sslSocketFactory(sslSocketFactory);
            builder.hostnameVerifier(new SMisc.RelaxedHostNameVerifier());

            return builder.build();
        } catch (Exception e) {
            // Any setup failure is rethrown unchecked, so it escapes uploadFile_retrofit2 rather
            // than being reported as a failed upload.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUploadProgressUpdate(int percentage, String sequence)
    {
        //-- report only every 10 percent
        if(AppParams.lastPercentage != percentage)
            return;

        AppParams.lastPercentage += 10;

        Bundle bundle = new Bundle();
        bundle.putInt("percentage", percentage);
        bundle.putString("message_id", sequence);
        SMisc.notifyBroadcast(this.context, "UPLOAD_PERCENTAGE", bundle);
    }

    @Override
    public void onError() {}

    @Override
    public void onFinish() {
    }

    /**
     * Parameters are, in order: URL, destination file name, message id, and the thumbnail flag
     * string. Fields are filled during doInBackground so the callbacks on the main thread can
     * report them.
     */
    private class DownloadFileTask extends AsyncTask<String, Integer, String> {
        private String phonePath;
        private Context context;
        private String fileName;
        private boolean isThumbnail = false;
        private String id_;
        private String stringUrl;

        public DownloadFileTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            // Files go to a Linx folder under the public Downloads directory. mkdir creates only
            // that last level.
            String extDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/Linx/";
            File myNewFolder = new File(extDir);
            if (!myNewFolder.exists()) {
                myNewFolder.mkdir();
            }

            try
            {
                SDebug.Error(LOG_TAG, "Downloading file: " + sUrl[0]);

                URL url = new URL(sUrl[0]);

                connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(true);

                connection.setRequestProperty("Origin", API_URL_BASE);

                connection.connect();
                SDebug.Error(LOG_TAG, "Downloading starting...[" + url.toString() + "]");

                // This is -1 when the server gives no length, so the size check passes and
                // percentage updates are skipped below.
                int fileLength = connection.getContentLength();

                if (fileLength > fileSizelimitBytes) {
                    Toast.makeText(context, "File over limit ", Toast.LENGTH_SHORT).show();
                    connection.disconnect();
                    currentDownloadingTasks.remove(sUrl[1]);
                }
                else{
                    fileName = sUrl[1];
                    stringUrl = url.toString();
                    id_ = sUrl[2];
                    // Only the exact string "true" marks a thumbnail; any other value keeps the
                    // default of false.
                    if(sUrl.length > 3 && sUrl[3].equals("true"))
                        isThumbnail = true;

                    // download the file

                    input = connection.getInputStream();


                    //-- Get the extension
                    String extension = stringUrl.substring(stringUrl.lastIndexOf('.')+1).toLowerCase();

                    //--gets the destination filename
                    phonePath = extDir + new File(fileName).getName()+"."+new File(extension).getName();

                    output = new FileOutputStream(phonePath);

                    //-- If it's a thumb... just get the bitmap
                    if (stringUrl.contains("thumb_")) {
                        Bitmap bmp = BitmapFactory.decodeStream(input);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    } else {

                        //-- If it's a file

                        byte data[] = new byte[1024*1024]; //1 MB buffer
                        long total = 0;
                        int count;
                        while ((count = input.read(data)) > 0) {
                            total += count;
                            // publishing the progress....
                            if (fileLength > 0) // only if total length is known
                                publishProgress((int) (total * 100 / fileLength));
                            output.write(data, 0, count);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                SDebug.Error(LOG_TAG, "Exception downloading file: " + e.toString());
                // Returning the exception text makes onPostExecute treat the download as failed.
                return e.toString();
            }
            finally
            {
                try
                {
                    if (output != null)
                    {
                        output.flush();
                        output.close();
                    }
                    if (input != null)
                        input.close();
                }
                catch (IOException ignored)
                {
                }

                if (connection != null)
                    connection.disconnect();

                // The entry is removed on every exit path, including exceptions. It is keyed by
                // the requested name, since fileName may still be unset if the failure came early.
                currentDownloadingTasks.remove(sUrl[1]);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The "Downloading..." toast is one-shot: it shows only when the setting reads "yes",
            // and the setting is cleared right after.
            if (PreferenceHelper.getSettingValue("download_on_tap", "").equals("yes")) {
                Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT).show();
                PreferenceHelper.clearSettingValue("download_on_tap");
            }
        }

        @Override
        protected void onProgressUpdate (Integer... values) {
            int percentage = values[0];
            Bundle bundle;
            bundle = new Bundle();
            bundle.putInt("percentage", percentage);
            // Progress is tagged with the message id, not the file name.
            bundle.putString("message_id", id_);

            SDebug.Error(LOG_TAG, "DownloadPercentage " + percentage + " [" + stringUrl + "]");
            SMisc.notifyBroadcast(context, "DOWNLOAD_PERCENTAGE", bundle);
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null)
            {
                SDebug.Error(LOG_TAG,"DOWNLOAD failed " + fileName + " | " + (isThumbnail ? "thumbnail" : ""));
                // Failed thumbnail downloads are only logged; the user sees a toast only for full
                // files.
                if (!isThumbnail)
                    Toast.makeText(context, "Downloading FAILED, try again", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Success hands the saved path, the file name and the thumbnail flag to listeners
                // of FILE_DOWNLOADED.
                Bundle b = new Bundle();
                b.putString("phonePath", phonePath);
                b.putString("fileName", fileName);
                b.putString("isThumb", isThumbnail ? "true" : "false");

                SDebug.Error(LOG_TAG,"DownloadFinished [" + fileName + "]");

                SMisc.notifyBroadcast(context, "FILE_DOWNLOADED", b);

            }

            currentDownloadingTasks.remove(fileName);
        }
    }

    private Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the connectivity service is unavailable or there is no active
        // network. A network that is still connecting counts as available.
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public Boolean isOnline() {
        try {
            // Sends one ping to a public host and blocks the calling thread until it exits. Only
            // exit code 0 counts as online, and any exception returns false.
            Process p1 = Runtime.getRuntime().exec("ping -c 1 www.google.com");
            int returnVal = p1.waitFor();
            return (returnVal==0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
