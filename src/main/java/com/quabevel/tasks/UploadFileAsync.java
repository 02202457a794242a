/*
 * Uploads a single file to a URI fixed at construction and returns the server's reply text.
 * doInBackground writes one multipart part by hand, streams the file in chunks of up to 1 MiB,
 * then reads the reply from the input or error stream. When the reply has an HTML body, only the
 * body text is kept. handleServerResponse counts only code 200 as success. The errorMessage field
 * carries the failure reason from doInBackground to onPostExecute, which reports to the listener.
 */
package com.quabevel.tasks;

import android.os.AsyncTask;

import com.quabevel.libs.SDebug;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Posts one file as multipart/form-data and logs the server reply. When set, the listener hears
 * onSuccess with the reply or onFailed with the reason.
 */
public class UploadFileAsync extends AsyncTask<String, Void, String> {

    /**
     * Used only as the tag for SDebug logging.
     */
    private String LOG_TAG = UploadFileAsync.class.getName();
    public UploadFileListener responseDelegate = null;
    private String uploadServerURI = "";
    /**
     * Holds the last failure reason. It is written in doInBackground and read in onPostExecute,
     * and stays empty when no reason was recorded.
     */
    private String errorMessage = "";

    public interface UploadFileListener {
        void onSuccess(String response);

        void onFailed(String errMsg);
    }


    public void setResponseListener(final UploadFileListener response) {
        responseDelegate = response;
    }

    /**
     * This function only handles upload, will not handle downloads
     */
    public UploadFileAsync(String uploadServerUri) {
        // The target URI is fixed for the task's life; doInBackground reads it unchanged.
        this.uploadServerURI = uploadServerUri;
    }


    @Override
    protected void onPreExecute() {
    }

    /**
     * Uploads the file in a background thread.
     * Expects the file path and the account id.
     */
    @Override
    protected String doInBackground(String... f_url) {
        try {

            String serverURL = uploadServerURI;
            // params[0] is the file path and params[1] is the account id, which is sent as a
            // request header. Fewer than two params throws, and the outer catch records the
            // failure. A path that is not a regular file sends nothing and fails.
            String filepath = f_url[0];
            String account_id = f_url[1];

            File file = new File(filepath);

            // Directories and missing paths fail here without opening a connection.
            if(file.isFile()){
                try {

                    FileInputStream fileInputStream = new FileInputStream(file);
                    URL url = new URL(serverURL);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Multipart framing: each part starts with "--" plus the boundary, and the
                    // body ends with "--" plus the boundary plus "--". Here the opening line is
                    // "--*****\r\n" and the closing line is "--*****--\r\n".
                    final String boundary = "*****";
                    final String lineEnd = "\r\n";
                    final String twoHyphens = "--";

                    int serverResponseCode = 0;
                    String serverResponseMessage = "";
                    String responseLine = "";

                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);

                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Origin", serverURL);
                    connection.setRequestProperty("method", "POST");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                    connection.setRequestProperty("Content-Type", "multipart/form-data;charset=utf-8;boundary=" + boundary);
                    // The account id travels as a request header, not as a form field.
                    connection.setRequestProperty("account_id", account_id);

                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data;name=\"file\";filename=\"" + file.getName() + "\"" + lineEnd);
                    // The blank line ends the part headers; the file bytes follow directly.
                    outputStream.writeBytes(lineEnd);

                    // 1024 * 1024 = 1,048,576 bytes, the largest chunk read or written at once.
                    int MAX_BUFFER_COUNT = 1024 * 1024;

                    // Chunk sizes follow available(). A 2,500,000-byte file is read as 1,048,576,
                    // 1,048,576 and 402,848 bytes. Then available() returns 0, the zero-length
                    // read returns 0, and the loop ends. An empty file skips the loop and sends an
                    // empty part.
                    int bytesAvailable = fileInputStream.available();
                    int bufferSize = Math.min(bytesAvailable, MAX_BUFFER_COUNT);
                    byte[] buffer = new byte[bufferSize];

                    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                    while (bytesRead > 0) {

                        outputStream.write(buffer, 0, bufferSize);
                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, MAX_BUFFER_COUNT);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }

                    // The CRLF ends the file content before the closing delimiter.
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                    // Reading the response code sends the request and waits for the status line.
                    serverResponseCode = connection.getResponseCode();
                    serverResponseMessage = connection.getResponseMessage();

                    InputStream responseStream;

                    // Any 2xx code reads the normal stream. Other codes read the error stream and
                    // fall back to the input stream when it is null.
                    if (200 <= connection.getResponseCode() && connection.getResponseCode() <= 299) {
                        responseStream = connection.getInputStream();
                    } else {
                        responseStream = connection.getErrorStream();
                        if(responseStream == null) {
                            responseStream = connection.getInputStream();
                        }
                    }

                    if(responseStream != null) {

                        BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));

                        serverResponseMessage = "";
                        // Lines are joined without separators, so the line breaks of a multi-line
                        // reply are lost.
                        while ((responseLine = responseStreamReader.readLine()) != null) {
                            serverResponseMessage += responseLine;
                        }

                        String serverResponse = new String(serverResponseMessage);
                        // Handle reponse if it's found in serverReponse (String msg) in a correct string format
                        try {
                            // Keeps only the first body's inner text:
                            // "<html><body>OK</body></html>" becomes "OK". If "<body>" has no
                            // closing tag, find fails, group throws, and the catch keeps the whole
                            // reply.
                            if (serverResponse.contains("<body>")) {
                                String regex = "<body>(.+?)</body>";
                                Pattern p = Pattern.compile(regex, Pattern.DOTALL);
                                Matcher m = p.matcher(serverResponse);
                                m.find();
                                serverResponseMessage = m.group(1);
                            }
                        } catch (Exception ex) {
                            SDebug.Error(LOG_TAG, "ErrorParsingServerResponseBody: " + ex.toString());
                        }
                    }
                    fileInputStream.close();

                    outputStream.flush();
                    outputStream.close();

                    // The reply is returned only on success; every failure returns null and
                    // keeps its reason in errorMessage.
                    if (handleServerResponse(serverResponseCode, serverResponseMessage)) {
                        return serverResponseMessage;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SDebug.Error(LOG_TAG, "ErrorUploadingFile: " + e.toString());
                    errorMessage = e.toString();
                }
            } else {
                errorMessage = "Not a file: " + filepath;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.toString();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... progress) {

    }

    /**
     * After completing background task: a null result is a failure.
     **/
    @Override
    protected void onPostExecute(String file_url) {
        // With no listener set, the result is dropped.
        if (responseDelegate != null) {
            if (file_url != null)
                responseDelegate.onSuccess(file_url);
            else
                responseDelegate.onFailed(errorMessage);
        }
    }

    /**
     * Only exactly 200 succeeds, so 201 or 204 are failures even though they read the normal
     * stream. A 404 with message "Not Found" sets errorMessage to "FileUploadResponse Code: 404 |
     * >Message<: Not Found".
     */
    private boolean handleServerResponse(int serverResponseCode, String serverResponseMessage) {
        String response = "FileUploadResponse Code: " + serverResponseCode + " | >Message<: " + serverResponseMessage;
        SDebug.Error(LOG_TAG, response);

        if (serverResponseCode == 200) {
            SDebug.Error(LOG_TAG, "SUCCESSSSSS" );
            return true;
        } else {
            // handle an error response from the server
            SDebug.Error(LOG_TAG, "FAILED");
            errorMessage = response;
            return false;
        }
    }
}
