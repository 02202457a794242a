package com.quabevel.services;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quabevel.classes.BeaconInfo;
import com.quabevel.classes.CallHistory;
import com.quabevel.classes.Maintenance;
import com.quabevel.classes.TLSSocketFactory;
import com.quabevel.classes.TextMessage;
import com.quabevel.classes.User;
import com.quabevel.http.GetResponse;
import com.quabevel.http.JsonRequest;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RESTService implements IRest {

    public static final String LOG_TAG;

    //SAVE NOTIFY ACTION FOR BROADCASTS
    public static final String BEACONS_INFO = "BEACONS_INFO";
    public static final String CALL_HISTORY = "CALL_HISTORY";

    private static RESTService instance = null;
    private Context context;

    private RequestQueue mRequestQueue;

    private final Integer SOCKET_TIMEOUT_MS;

    public enum REST_EVENT {
        LOGIN, AUDIO_REGISTER, AUDIO_UNREGISTER, AUDIO_ENTER_GROUP, USER_FEATURES, LAST_STATUS, ASSETS, SETTINGS,
        ASSIGNED, CONTACTS, MESSAGES, GROUPS, LOCATION_POST, ARS_POST, CALL_HISTORY, ALERT_DEFINITIONS, ALERTS_HISTORY,
        BEACONS_INFO, REVERSE_GEOCODING, ASSETS_FEATURES
    }

    public void GetCallHistory(User loggedUser, long startDate, long endDate, int maxRecords) {
        if(loggedUser != null && loggedUser.asset != null) {

            String url = GetSecureRestServer() + "asset/" + loggedUser.assetId + "/call-history/null/" +
                    maxRecords;

            // Reset the cache
            mRequestQueue.getCache().remove(url);
            SDebug.Error(LOG_TAG, "CALL HISTORY: " + url);

            JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    SDebug.Error(LOG_TAG, "OnCallHistoryResponse");

                    try {
                        if (!response.getBoolean("success")) {
                            SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.CALL_HISTORY.toString());
                            return;
                        }

                        final JSONArray data = response.getJSONArray("data");

                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                                    ArrayList<CallHistory> callHistoryArray = new ArrayList<CallHistory>();

                                    for (int i = 0; i < data.length(); i++) {

                                        JSONObject jSONObj = (JSONObject) data.get(i);
                                        CallHistory sh = new CallHistory();

                                        sh.id = jSONObj.getLong("id");
                                        sh.assetId = jSONObj.getLong("asset_id");
                                        sh.isEmergency = jSONObj.getBoolean("is_emergency");
                                        sh.isGroup = jSONObj.getBoolean("is_group_call");
                                        sh.sourceAssetName = jSONObj.getString("sourceAsset");

                                        if (sh.sourceAssetName.startsWith("deleted")) {
                                            sh.isDeleted = true;
                                            try {
                                                sh.sourceAssetName = sh.sourceAssetName.substring(34);
                                            } catch (Exception ex) {
                                                SDebug.Error(LOG_TAG, "GetCallHistory exception: " + ex.toString());
                                            }
                                        }

                                        if (sh.isGroup) {
                                            sh.destinationId = jSONObj.getLong("destination_group_id");
                                            sh.entityName = jSONObj.getString("groupName");
                                            try {
                                                if (sh.entityName.startsWith("deleted")) {
                                                    sh.isDeleted = true;
                                                    sh.entityName = sh.entityName.substring(34);
                                                }
                                            } catch (Exception ex) {
                                                SDebug.Error(LOG_TAG, "GetCallHistory exception: " + ex.toString());
                                            }
                                        } else {
                                            sh.destinationId = jSONObj.getLong("destination_asset_id");
                                            sh.entityName = jSONObj.getString("destinationAsset");
                                            try {
                                                if (sh.entityName.startsWith("deleted")) {
                                                    sh.isDeleted = true;
                                                    sh.entityName = sh.entityName.substring(34);
                                                }
                                            } catch (Exception ex) {
                                                SDebug.Error(LOG_TAG, "GetCallHistory exception: " + ex.toString());
                                            }
                                        }

                                        sh.isOutgoing = jSONObj.getBoolean("is_initiator");
                                        sh.callStatus = jSONObj.getString("call_status");
                                        if (jSONObj.has("duration")) {
                                            sh.duration = jSONObj.getString("duration");
                                        }

                                        if (sh.duration != null) {
                                            sh.duration = sh.duration.replace("s", "");
                                        } else {
                                            sh.duration = "0";
                                        }

                                        try {
                                            if (!jSONObj.isNull("date_created")) {
                                                sh.date = formatter.parse(jSONObj.getString("date_created"));
                                            }
                                        } catch (ParseException ex) {
                                            SDebug.Error(LOG_TAG, "Call History Exception : " + ex.toString());
                                        }

                                        sh.fileAddress = loggedUser.configuration.apiAddress + (loggedUser.configuration.apiAddress.endsWith("/") ? "" : "/") +
                                                "secure/records/" + loggedUser.accountId + "_" + sh.assetId + "_" + sh.date.getTime() + (sh.isGroup ? "_" : "_private_") + sh.destinationId + ".mp3";

                                        sh.isOnServer = jSONObj.has("has_recording_file") ? jSONObj.getBoolean("has_recording_file") : fileExistsOnServer(sh.fileAddress);

                                        callHistoryArray.add(sh);
                                    }

                                    SDebug.Error(LOG_TAG, "CALL HISTORY RECEIVED ");
                                    SMisc.notifyBroadcastCalls(context, CALL_HISTORY, callHistoryArray);

                                } catch (JSONException e) {
                                    SDebug.Error(LOG_TAG, "CallHistory JSON Error: " + e.toString());
                                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.CALL_HISTORY.toString());
                                }
                            }
                        }).start();
                    } catch (JSONException e) {
                        SDebug.Error(LOG_TAG, "CallHistory JSON Error: " + e.toString());
                        SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.CALL_HISTORY.toString());
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    SDebug.Error(LOG_TAG, "Call History VolleyError " + error.toString());
                    SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
                }
            });

    // Retry once on timeout
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        add(jsObjRequest);
        }
        else {
            SDebug.Error(LOG_TAG, "Could not get GetCallHistory because of null user");
        }
    }

    public static void checkFileExistsOnServer(final String url, final RecordingExistsResponse delegate) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                String urlQuery = url + "?auth=" + JsonRequest.token.key;
                boolean result = fileExistsOnServer(urlQuery);
                if (delegate != null) {
                    delegate.onResult(result);
                }
            }
        });
        thread.start();
    }

    private static boolean fileExistsOnServer(String requestUrl) {
        // the query may carry the auth token, keep it out of the log
        String logUrl = requestUrl != null && requestUrl.indexOf('?') >= 0
                ? requestUrl.substring(0, requestUrl.indexOf('?')) : requestUrl;
        SDebug.Error(LOG_TAG, "fileExistsOnServer " + logUrl);
        boolean result = false;
        try {
            HttpURLConnection.setFollowRedirects(false);

            SSLContext sslcontext = SSLContext.getInstance("TLSv1");
            sslcontext.init(null, null, new java.security.SecureRandom());

            HttpURLConnection con = (HttpURLConnection) new URL(requestUrl).openConnection();
            if (con instanceof HttpsURLConnection) {
                ((HttpsURLConnection) con).setSSLSocketFactory(new TLSSocketFactory(sslcontext));
            }
            con.setRequestMethod("HEAD");
            result = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
            con.disconnect();

        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "EXCEPTION in fileExistsOnServer : " + e.toString());
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void getGoogleReverseGeocoding(double latitude, double longitude, String apiKey, ReverseGeocodingResponse delegate) {

        getReverseGeocodingPrivate(latitude, longitude, apiKey, delegate, "google");
    }

    @Override
    public void getOsmReverseGeocoding(double latitude, double longitude, String apiKey, ReverseGeocodingResponse delegate) {

        getReverseGeocodingPrivate(latitude, longitude, apiKey, delegate, "osm");
    }

    private void getReverseGeocodingPrivate(double lat, double lng, String apiKey, final ReverseGeocodingResponse delegate, final String provider) {
        // Google is the default provider
        String url = String.format(Locale.ENGLISH, "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&key=%3$s&sensor=true&language=" + Locale.getDefault().getCountry(), lat, lng, apiKey);

        if (provider.toLowerCase().equals("osm")) {
            url = String.format(Locale.ENGLISH, "https://nominatim.openstreetmap.org/reverse?lat=%1$f&lon=%2$f&zoom=18&format=jsonv2&limit=1", lat, lng);
        }

        SDebug.Error(LOG_TAG, "GET REVERSE GEOCODING" + url);

        // Reset the cache
        mRequestQueue.getCache().remove(url);

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    GetResponse<ArrayList<String>> result = parseReverseGeocodingJson(response.toString(), provider);
                    if (!result.isSuccess) {
                        if (delegate != null) {
                            delegate.onFailed("REST_ERROR | success = false");
                        } else {
                            SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ALERT_DEFINITIONS.toString());
                        }
                        return;
                    }

                    SDebug.Error(LOG_TAG, "RECEIVED " + ((ArrayList<String>) result.data).size() + " ADDRESSES");
                    if (delegate != null) {
                        delegate.onSuccess((ArrayList<String>) result.data);
                    }

                } catch (Exception e) {
                    SDebug.Error(LOG_TAG, "REVERSE GEOCODING ERROR : " + e.toString());
                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.REVERSE_GEOCODING.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "REVERSE GEOCODING ERROR " + error.toString());
                if (delegate != null) {
                    delegate.onFailed("REST_SERVER_DOWN | " + error.toString());
                }
            }
        });

        // Retry once on timeout
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        add(jsObjRequest);
    }

    public static GetResponse<ArrayList<String>> parseReverseGeocodingJson(String response, String provider) {
        GetResponse<ArrayList<String>> result = new GetResponse<ArrayList<String>>();
        String vendor = provider.toLowerCase();

        try {
            JSONObject jSONObj = new JSONObject(response);

            if (vendor.equals("google")) {
                if (!jSONObj.getString("status").equals("OK")) {
                    result.isSuccess = false;
                    result.errorCode = jSONObj.getString("status");
                    result.errorMessage = jSONObj.getString("error_message");
                    return result;
                }
                JSONArray array = jSONObj.getJSONArray("results");
                ArrayList<String> idArray = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String formatted_address = jsonObject.getString("formatted_address");
                    idArray.add(formatted_address);
                }

                result.isSuccess = true;
                result.data = idArray;

            } else


            if (vendor.equals("osm")) {
                if (jSONObj.has("error")) {
                    result.isSuccess = false;
                    result.errorMessage = jSONObj.getString("error");
                    result.errorMessage = jSONObj.getString("error");
                    return result;
                }

                ArrayList<String> idArray = new ArrayList<String>();
                idArray.add(jSONObj.getString("display_name"));
                result.isSuccess = true;
                result.data = idArray;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.isSuccess = false;
            result.errorMessage = e.toString();
            return result;
        } catch (Exception e) {
            result.isSuccess = false;
            result.errorMessage = e.toString();
            return result;
        }
        return result;
    }

    @Override
    public void getBeacons(ArrayList<String> macAddresses, BeaconsResponse delegate) {
        getBeaconsPrivateV2(delegate);
    }

    /**
     * <strong>v2</strong>
     * get Beacons Info for current user
     *
     * @param delegate callback that receives the beacons or the failure
     */
    private void getBeaconsPrivateV2(final BeaconsResponse delegate) {
        String url = GetSecureRestServer()
                + "v2"
                + "/beacons/"
                + AppParams.loggedUser.accountId;
        // Reset the cache
        mRequestQueue.getCache().remove(url);

        SDebug.Error(LOG_TAG, "[BeaconsInfo] BEACONS: " + url);

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    GetResponse<ArrayList<BeaconInfo>> result = parseBeaconsJson(response.toString());
                    if (!result.isSuccess) {
                        SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.BEACONS_INFO.toString());
                        return;
                    }
                    if (delegate != null) {
                        delegate.onSuccess(result.data);
                    }

                } catch (Exception ex) {
                    SDebug.Error(LOG_TAG, "[BeaconsInfo] BeaconsInfo JSON Error: " + ex.toString());
                    if (delegate != null) {
                        delegate.onFailed(ex.toString());
                    } else {
                        SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.BEACONS_INFO.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "[BeaconsInfo] VolleyError " + error.toString());
                handleRestErrorMessage(error, "[BeaconsInfo] ");
                if (delegate != null) delegate.onFailed(error.toString());
            }
        });

        // Retry once on timeout
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        add(jsObjRequest);
    }

    private void handleRestErrorMessage(VolleyError error, String messagePrefix) {
        if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
            new Maintenance();
            String maintenanceBody = new String(error.networkResponse.data);
            SDebug.Error(LOG_TAG, messagePrefix + "handleRestErrorMessage error.networkResponse.data: " + new String(error.networkResponse.data));
            try {
                JSONObject maintenanceMessage = new JSONObject(maintenanceBody);
                SDebug.Error(LOG_TAG, messagePrefix + "handleRestErrorMessage | " + maintenanceMessage.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                SDebug.Error(LOG_TAG, messagePrefix + "handleRestErrorMessage | " + e.toString());
            }
        } else if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                String errorBody = new String(error.networkResponse.data);
                SDebug.Error(LOG_TAG, "handleRestErrorMessage | success:false " + new String(error.networkResponse.data));
                try {
                    JSONObject errorMessage = new JSONObject(errorBody);
                    SDebug.Error(LOG_TAG, messagePrefix + "handleRestErrorMessage | " + errorMessage.toString());
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, messagePrefix + "handleRestErrorMessage | " + e.toString());
                }
            } catch (Exception e) {
                SDebug.Error(LOG_TAG, messagePrefix + "Error handling handleRestErrorMessage VolleyError: " + e.toString());
            }
        }
    }

    public static GetResponse<ArrayList<BeaconInfo>> parseBeaconsJson(String response) {
        GetResponse<ArrayList<BeaconInfo>> result = new GetResponse<>();

        try {
            JSONObject json = new JSONObject(response);

            if (!json.getBoolean("success")) {
                // the caller reports the failure
                result.isSuccess = false;
                return result;
            }
            ArrayList<BeaconInfo> beaconInfoArray = new ArrayList<BeaconInfo>();
            JSONArray data = json.getJSONArray("data");

            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = (JSONObject) data.get(i);
                BeaconInfo beaconInfo = new BeaconInfo(jsonObject.toString());
                beaconInfoArray.add(beaconInfo);
            }
            result.isSuccess = true;
            result.data = beaconInfoArray;

        } catch (JSONException e) {
            e.printStackTrace();
            result.isSuccess = false;
            result.errorMessage = e.toString();
            return result;
        } catch (Exception e) {
            result.isSuccess = false;
            result.errorMessage = e.toString();
            return result;
        }

        return result;
    }

    public void GetMessages(long myId, long friendId) {

        String url = GetSecureRestServer()
                + "messages/" + myId + "/" + friendId;

        SDebug.Error(LOG_TAG, "GetMessages: " + url);

        // Reset the cache
        mRequestQueue.getCache().remove(url);

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                JSONArray data;
                try {
                    if (!response.getBoolean("success")) {
                        SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.MESSAGES.toString());
                        return;
                    }
                    data = response.getJSONArray("data");

                } catch (Exception e) {
                    SDebug.Error(LOG_TAG, "MESSAGES ERROR : " + e.toString());
                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.MESSAGES.toString());
                    return;
                }

                ArrayList<TextMessage> messages = new ArrayList<>();

                try {
                    for (int i = 0; i < data.length(); i++) {

                        JSONObject jSONObj = data.getJSONObject(i);
                        TextMessage tm = new TextMessage();

                        tm.messageId = jSONObj.getLong("idx");
                        tm.sender_asset_id = jSONObj.getLong("sc_id_sour");
                        tm.target_asset_id = jSONObj.getLong("sc_id_dest");
                        tm.is_alert = jSONObj.getBoolean("is_alert");
                        tm.is_ack_required = jSONObj.getBoolean("is_ack_required");
                        if (jSONObj.has("time_ack")) {
                            tm.time_ack = jSONObj.getString("time_ack");
                        } else {
                            tm.time_ack = "null";
                        }

                        if (!jSONObj.isNull("user_id")) {
                            if (tm.sender_asset_id == 0) {
                                tm.sender_asset_id = jSONObj.getLong("user_id");
                            } else if (tm.target_asset_id == 0) {
                                tm.target_asset_id = jSONObj.getLong("user_id");
                            }
                        }

                        tm.setTimeGMT(jSONObj.getLong("timegmt") * 1000);
                        tm.setScheduledTimeGMT(jSONObj.getLong("sched_timegmt") * 1000);

                        int status = jSONObj.getInt("status");
                        if (status == 0 || status == 6) {
                            tm.status = TextMessage.Status.SENDING;
                        } else
                        if (status == 5 || status == 7) {
                            tm.status = TextMessage.Status.EMAIL;
                        } else
                        if (status == 2 || status == 4) {
                            tm.status = TextMessage.Status.READ;
                        } else
                        if (status == 1 || status == 5) {
                            tm.status = TextMessage.Status.UNREAD;
                        } else {
                            tm.status = TextMessage.Status.SENT;
                        }

                        tm.status = TextMessage.getStatusFromInt(status);
                        tm.message = jSONObj.getString("mess");
                        tm.sequence = jSONObj.getString("seq_id");
                        tm.latitude = jSONObj.getDouble("lat");
                        tm.longitude = jSONObj.getDouble("lng");
                        tm.isDeleted = jSONObj.getInt("deleted") == 0 ? false : true;

                        messages.add(tm);
                    }

                    SDebug.Error(LOG_TAG, "RECEIVED " + messages.size() + " MESSAGES");
                    SMisc.notifyBroadcastMessages(context, "MESSAGES_RESPONSE", messages);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, "Messages Error: " + e.toString());
                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.MESSAGES.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "Messages VolleyError " + error.toString());
                SMisc.notifyBroadcast(context, "REST_SERVER_DOWN", "MESSAGES_RESPONSE");
            }
        });

        // Retry once on timeout
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        add(jsObjRequest);
    }
}
