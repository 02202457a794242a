/*
 * Checks a web server for a newer build of this app and downloads it into the downloading
 * directory. existsNewerVersion fetches config.json over HTTPS and picks the APK link for the
 * installed flavour. It compares the major.minor.patch parsed from that link's file name with the
 * installed versionName, and stores the link in apkPath. startDownload reuses that apkPath, or
 * fetches it if empty, then opens one connection kept in the connection field and caches its
 * stream in currentInputStream. It streams the body to a file named after the link's last path
 * segment and shows throttled toast progress. Most failures are logged and yield "", 0 or false,
 * while startDownload rethrows them as RuntimeException.
 */
package com.quabevel.libs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quabevel.classes.TLSSocketFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class LatestApkVersion {
    private static final String LOG_TAG = LatestApkVersion.class.getName();

    /**
     * Link to the APK, set by the constructor, overwritten by existsNewerVersion and filled lazily
     * by startDownload when empty; getOutputStream and getURLConnection read it, so it must be set
     * before they run.
     */
    private String apkPath;

    public LatestApkVersion(String apkPath) {
        this.apkPath = apkPath;
    }

    /**
     * Drops everything from the last '#' onward, so "a.b#c" gives "a.b"; a value without '#', or
     * null, is returned unchanged.
     */
    private static String getServerAddress() {
        String serverAddress = AppParams.EXTERNAL_WEB_SERVER_ADDRESS;

        if (AppParams.EXTERNAL_WEB_SERVER_ADDRESS != null && AppParams.EXTERNAL_WEB_SERVER_ADDRESS.contains("#")) {
            return AppParams.EXTERNAL_WEB_SERVER_ADDRESS.substring(0, AppParams.EXTERNAL_WEB_SERVER_ADDRESS.lastIndexOf("#"));
        }

        return serverAddress;
    }


    public LatestApkVersion() {
    }

    public String getApkPath() {
        return apkPath;
    }

    /**
     * Any failure, including a null connection, yields "", which getApkPathFromConfigFile treats
     * as an unreachable server.
     */
    private String getConfigFile(String URL) {
        String result = "";
        String TAG = LOG_TAG + "_getConfigFile";
        try {
            URLConnection conn = getConnection(URL);
            if (conn == null) {
                return "";
            }
            conn.connect();
            Log.e(TAG, "connected to  : " + URL);
            InputStream is = new BufferedInputStream(conn.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String inputLine = "";
            while ((inputLine = br.readLine()) != null) {
                // Lines are joined with no separator, so JSON spread over several lines still
                // parses; only lines starting with a tab followed by "//" are dropped, not comment
                // lines indented with spaces.
                if (!inputLine.startsWith("\t//"))
                    sb.append(inputLine);
            }
            br.close();
            return sb.toString();
        } catch (Exception ex) {
            // error fetching web page file.
            Log.e(TAG, ex.getMessage());
        }
        return result;
    }

    /**
     * Strips the directory, lowercases, removes "linx_v." and the last {...} block, cuts at the
     * first '-', drops ".apk", then parses up to three dotted parts, with missing or non-numeric
     * parts becoming 0. Example: ".../Linx_V.3.4.1{x}-beta.apk" becomes "3.4.1{x}-beta.apk", then
     * "3.4.1-beta.apk", then "3.4.1", giving 3, 4, 1. An empty name splits into one empty part and
     * gives 0.0.0.
     */
    public ApkVersion getApkVersionFromFileName(String filename) {
        filename = filename.substring(filename.lastIndexOf("/") + 1);
        filename = filename.toLowerCase().replace("linx_v.", "");
        if (filename.contains("{")) {
            filename = filename.replace(filename.substring(filename.lastIndexOf("{"), filename.lastIndexOf("}") + 1), "");
        }
        String version = filename;
        int idx = filename.indexOf("-");
        if (idx > 0) {
            version = filename.substring(0, idx);
        }
        version = version.replace(".apk", "");
        String parts[] = version.split("\\.");
        int major = 0, minor = 0, build = 0;

        if (parts.length > 0)
            major = TryParseInt(parts[0]);

        if (parts.length > 1)
            minor = TryParseInt(parts[1]);

        if (parts.length > 2)
            build = TryParseInt(parts[2]);

        return new ApkVersion(major, minor, build);
    }

    /**
     * Turns '-' into '.' so a suffix becomes an extra part: "3.3.0-HomeApp" splits into 3, 3, 0,
     * HomeApp and yields 3.3.0. Major and minor are only read when there are at least two parts,
     * so a lone "7" yields 0.0.0.
     */
    private ApkVersion getCurrentApkVersion(String version) {
        version = version.replace(".apk", "");
        version = version.replace("-", ".");
        String parts[] = version.split("\\.");
        int major = 0, minor = 0, build = 0;
        if (parts.length > 1) {
            major = TryParseInt(parts[0]);
            minor = TryParseInt(parts[1]);
        }
        if (parts.length > 2) {
            build = TryParseInt(parts[2]);
        }
        return new ApkVersion(major, minor, build);
    }


    /**
     * Compares major, then minor, then patch, so installed 3.4.0 against offered 3.3.9 is not
     * newer, while 3.4.0 against 3.4.1 is. If the config cannot be read, apkPath becomes "" and
     * parses as 0.0.0, which is never greater, so the result is false; any exception also gives
     * false.
     */
    public boolean existsNewerVersion(Context context) {
        boolean newerVersionUploaded = false;
        String TAG = LOG_TAG + "_existNewerVersion";
        try {
            // read the apk link from the config file and compare its version
            // (major.minor.patch) with the installed one
            apkPath = getApkPathFromConfigFile(context);
            Log.e(TAG, "apkPath : " + apkPath);

            ApkVersion newVersion = getApkVersionFromFileName(apkPath);
            String currVersionName = SMisc.getAppVersion(context);
            ApkVersion currVersion = getCurrentApkVersion(currVersionName);
            Log.e(TAG, "existing Major.Minor.Patch : " + currVersion.major + "." + currVersion.minor + "." + currVersion.patch);
            Log.e(TAG, "new      Major.Minor.Patch : " + newVersion.major + "." + newVersion.minor + "." + newVersion.patch);
            if ((currVersion.major < newVersion.major) ||
                    (currVersion.major == newVersion.major && currVersion.minor < newVersion.minor) ||
                    (currVersion.major == newVersion.major && currVersion.minor == newVersion.minor && currVersion.patch < newVersion.patch)
            ) {
                newerVersionUploaded = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return newerVersionUploaded;
    }

    /**
     * Returns 0 for null, empty or any value with a non-digit character such as "1a" or "-1";
     * digit strings too large for int make parseInt throw, which is caught and also gives 0.
     */
    private static Integer TryParseInt(String value) {
        try {
            if (TextUtils.isEmpty(value) || TextUtils.isDigitsOnly(value) == false)
                return 0;
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            Log.v("NumberFormatException", nfe.getMessage());
        }
        return 0;
    }

    /**
     * A "-HomeApp" marker in the installed versionName selects the apkLinkHome key instead of
     * apkLink, and a failed package lookup falls back to apkLink. An unreachable server, malformed
     * JSON or a missing key is logged and yields "".
     */
    private String getApkPathFromConfigFile(Context context) {
        String TAG = LOG_TAG + "_getApkPath";
        boolean isHomeApp = false;
        try {
            String currVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // 3.3.0-HomeApp
            isHomeApp = currVersionName.contains("-HomeApp");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            String CONFIG_FILE_URL = "https://" + getServerAddress() + "/dispatcher/resources/config.json";
            String configFile = getConfigFile(CONFIG_FILE_URL);

            if (configFile.equals(""))
                throw new Exception("cannot connect to " + CONFIG_FILE_URL);

            JSONObject j = new JSONObject(configFile);

            if (isHomeApp) {
                return j.getString("apkLinkHome");
            } else {
                return j.getString("apkLink");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return "";
    }

    private static boolean isNullOrEmpty(String val) {
        return val == null || val.trim().isEmpty();
    }

    private InputStream currentInputStream;

    // return the apk file name .
    public String startDownload(Context context) {
        // Steps run in order: resolve the link, prepare the file, connect, check status and
        // length, then copy. Any failure, including a non-2xx status, an unknown length or a write
        // error, is rethrown as a RuntimeException carrying only the message, after the finally
        // block has closed the file and disconnected.
        String TAG = LOG_TAG + "_startDownload";

        String fileName = "";
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            if (isNullOrEmpty(apkPath)) {
                apkPath = getApkPathFromConfigFile(context);
            }

            if (isNullOrEmpty(apkPath)) {
                throw new Exception("cannot get apk file !");
            }

            Log.e(TAG, "Downloading: " + apkPath);

            int read = 0;
            int totSize = 0, totCount = 0;
            int lastPercent = 0, currPercent = 0;

            byte[] buffer = new byte[8196];

            fileName = apkPath.substring(apkPath.lastIndexOf("/") + 1);

            File file = new File(AppParams.getDownloadingDirectory(), fileName);
            // getOutputStream repeats this delete before recreating the file, so an earlier
            // download never survives into the new one.
            if (file.exists())
                file.delete();

            outputStream = getOutputStream();

            // Obtaining the stream is what opens and connects the connection, so the response code
            // and length below are read from it.
            inputStream = getInputStream();
            int responseCode = getHttpURLConnection().getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                throw new Exception("HTTP " + responseCode + " for " + fileName);
            }
            totSize = getHttpURLConnection().getContentLength();
            // getContentLength gives -1 when the server sends no length; that and 0 both count as
            // a missing file, and the toast may be skipped if another one appeared in the last
            // three seconds.
            if (totSize <= 0) {
                String message = "Missing file : " + fileName;
                displayDownloadingProgress(context, message);
                throw new Exception(message);
            }
            // bytes per percent; files under 100 bytes report no progress
            int percentStep = totSize / 100;
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
                totCount += read;
                if (percentStep != 0) {
                    // Example: with totSize 50,000 the step is 500, so after 1,700 bytes
                    // currPercent is 3; a log line and toast request fire only when the whole
                    // percent rises.
                    currPercent = totCount / percentStep;
                    if (lastPercent < currPercent) {
                        String message = "Downloading " + fileName + " - downloadedSize: " + totCount + " - " + currPercent + "%";
                        Log.e(TAG, message);

                        displayDownloadingProgress(context, "Downloading " + currPercent + " %");
                        lastPercent = currPercent;
                    }
                }

            }
            Log.e(TAG, "downloaded the new version");
        } catch (Exception ex) {
            Log.e(TAG, "downloading error : " + ex.toString());
            throw new RuntimeException(ex.getMessage());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                // A non-null stream means getInputStream returned, which only happens after
                // connection was set, so there is a connection to disconnect.
                if (inputStream != null) {
                    getHttpURLConnection().disconnect();
                }
            } catch (Exception ex) {
                Log.e(TAG, "downloading error :" + ex.toString());
            }
        }
        return fileName;
    }

    /**
     * Opened by getURLConnection for apkPath; startDownload reads its status and length and
     * disconnects it through getHttpURLConnection.
     */
    private URLConnection connection;

    /**
     * The "Connection: close" header asks the server to close the socket after the response
     * instead of keeping it alive.
     */
    private URLConnection getURLConnection() throws IOException {
        connection = getConnection(apkPath);
        connection.setDefaultUseCaches(true);
        connection.setRequestProperty("Connection", "close");
        connection.connect();
        return connection;
    }

    /**
     * Returns null before the first getURLConnection call; afterwards it casts the stored
     * connection, which for https links is an HttpsURLConnection.
     */
    public HttpURLConnection getHttpURLConnection() {
        if (connection == null)
            return null;
        return (HttpURLConnection) connection;
    }

    /**
     * Creates an empty file in the downloading directory named after the last segment of apkPath;
     * a failed createNewFile is only logged, leaving FileOutputStream to create the file or throw
     * on its own.
     */
    private FileOutputStream getOutputStream() throws IOException {
        String TAG = LOG_TAG + "_getOutputStream";
        File fLinx = AppParams.getDownloadingDirectory();
        String fileName = apkPath.substring(apkPath.lastIndexOf("/") + 1);

        File file = new File(fLinx, fileName);
        if (file.exists())
            file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "...." + e.toString());
        }
        return new FileOutputStream(file);
    }


    /**
     * Synchronized so concurrent callers share one connection and stream. For HTTP connections the
     * error body from getErrorStream can be returned instead, so callers must check the response
     * code themselves, as startDownload does.
     */
    private synchronized InputStream getInputStream() throws IOException {

        // The InputStream is obtained from the URLConnection only once and
        // then reused.
        if (currentInputStream == null) {
            URLConnection uc = getURLConnection();
            try {
                currentInputStream = uc.getInputStream();

                // If the InputStream we get from the URLConnection is
                // null, then it is possible that the URLConnection was
                // a HttpURLConnection. If that is the case, set the
                // InputStream to the
                // HttpURLConnection.getErrorStream(). If that InputStream
                // is still null, simply give up
                if (currentInputStream == null && uc instanceof HttpURLConnection) {
                    currentInputStream = ((HttpURLConnection) uc).getErrorStream();
                }
            } catch (IOException e) {
                // If we got an IOException while trying to get the
                // InputStream from the URLConnection, and if it was a
                // HttpURLConnection, then set the InputStream to the
                // HttpURLConnection.getErrorStream(). If that is not the
                // case then just rethrow the same IOException to whoever
                // calls this method
                if (uc instanceof HttpURLConnection) {
                    currentInputStream = ((HttpURLConnection) uc).getErrorStream();
                } else {
                    throw e;
                }
            }
        }
        if (currentInputStream == null) {
            throw new IOException("Unable to get input stream for connection " + apkPath);
        }
        return currentInputStream;

    }

    /**
     * Time of the last toast in milliseconds; it is static, so the three-second limit is shared by
     * every instance.
     */
    static long lastPercentageTime = 0;

    /**
     * Shows at most one toast per 3000 ms and drops messages that arrive sooner, so a fast
     * download shows only some percentages. The toast is posted to the main looper, so this can be
     * called from a worker thread.
     */
    public static void displayDownloadingProgress(Context context, String message) {
        long currTime = new Date().getTime();
        if (currTime - lastPercentageTime > 3000) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            });

            lastPercentageTime = new Date().getTime();
        }
    }

    /**
     * Holds the three parsed numbers; as an inner class it needs a LatestApkVersion instance,
     * which the parsing methods supply.
     */
    public class ApkVersion {
        public int major, minor, patch;

        public ApkVersion(int major, int minor, int patch) {
            super();
            this.major = major;
            this.minor = minor;
            this.patch = patch;
        }
    }

    /**
     * Opens but does not connect to URL, returning null on a malformed URL or when TLSv1.2 is
     * unavailable. Each call first replaces the process-wide default HttpsURLConnection socket
     * factory with a TLSSocketFactory over a TLSv1.2 context built with the default key and trust
     * managers, which affects every HTTPS connection opened afterwards.
     */
    private static URLConnection getConnection(String URL) {
        String TAG = LOG_TAG + "_getConnection";
        try {
            URL url;
            url = new URL(URL);

            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory(sslContext));

            URLConnection con = url.openConnection();

            return con;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }
}
