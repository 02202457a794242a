package com.quabevel.services;

import android.content.Context;
import android.os.Parcelable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Features;
import com.quabevel.classes.LastStatus;
import com.quabevel.classes.LinxConfiguration;
import com.quabevel.classes.MyApplication;
import com.quabevel.classes.Position;
import com.quabevel.http.GetResponse;
import com.quabevel.http.JsonRequest;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RESTService implements IRest {

    public static final String LOG_TAG;

    public static final String USER_FEATURES = "USER_FEATURES";
    public static final String ASSETS_FEATURES = "ASSETS_FEATURES";

    public enum REST_EVENT {
        LOGIN,
        AUDIO_REGISTER,
        AUDIO_UNREGISTER,
        AUDIO_ENTER_GROUP,
        USER_FEATURES,
        LAST_STATUS,
        ASSETS,
        SETTINGS,
        ASSIGNED,
        CONTACTS,
        MESSAGES,
        GROUPS,
        LOCATION_POST,
        ARS_POST,
        CALL_HISTORY,
        ALERT_DEFINITIONS,
        ALERTS_HISTORY,
        BEACONS_INFO,
        REVERSE_GEOCODING,
        ASSETS_FEATURES;
    }

    public static boolean USE_NEW_LOGIN_ROUTE = false;

    private final Integer SOCKET_TIMEOUT_MS;

    private Context context;
    private RequestQueue mRequestQueue;

    private boolean hasCheckedForNewLastStatuRoute;
    private boolean hasNewLastStatusRoute;

    private void tokenRequest(final TokenResponseListener delegate) {
        // The route name and the shape of the reply both depend on USE_NEW_LOGIN_ROUTE. The new
        // route returns the key as the "data" string. The old one nests it under data.key.
        String tokenServerRegenerate = GetSecureRestServer() + (USE_NEW_LOGIN_ROUTE ? "regenerate-token" : "generate-key");
        SDebug.Error(LOG_TAG, "WEB SERVER : " + tokenServerRegenerate);
        // Dropping the cached entry makes Volley fetch a fresh response instead of reusing a
        // stored one.
        mRequestQueue.getCache().remove(tokenServerRegenerate); // Remove from the cache

        JsonRequest jsonObjRequest = new JsonRequest(Request.Method.GET, tokenServerRegenerate,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonResp) {
                try {
                    // A false success flag returns silently. The delegate gets neither
                    // onTokenReceived nor onTokenFailed in that case.
                    if (jsonResp.getBoolean("success") == false) return;

                    String key;

                    if (USE_NEW_LOGIN_ROUTE) {
                        key = jsonResp.getString("data");
                    } else {
                        key = jsonResp.getJSONObject("data").getString("key");
                    }

                    // The key is stored on the shared JsonRequest token before the delegate runs,
                    // so requests the delegate starts already carry it.
                    JsonRequest.token.setKey(key);
                    SDebug.Error(LOG_TAG, "WEB SERVER resp: TOKEN received");

                    if (delegate != null) {
                        delegate.onTokenReceived(key);
                    }
                } catch (Exception e) {
                    SDebug.Error(LOG_TAG, "MESSAGES ERROR : " + e.toString());
                    SMisc.notifyBroadcast(context, "REST_ERROR");

                    // When the token can be renewed, the key is cleared and the request is sent
                    // again at once. That retry happens on every parse failure until
                    // shouldRenewToken() says no.
                    if (JsonRequest.token.shouldRenewToken()) {
                        JsonRequest.token.setKey(null);
                        if (delegate != null) {
                            delegate.onTokenFailed(e.toString());
                        }
                        tokenRequest(delegate);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "RegenerateToken VolleyError " + error.toString());
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String str = new String(error.networkResponse.data);
                    SDebug.Error(LOG_TAG, "RegenerateToken Error " + str);
                }
                SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
            }
        });

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        add(jsonObjRequest);
    }

    @Override
    public void getUserFeatures(long userId) {
        getUserFeaturesRequest(userId, null);
    }

    @Override
    public void getUserFeatures(final long userId, UserFeaturesResponse delegate) {
        getUserFeaturesRequest(userId, delegate);
    }

    /**
     * The cache entry for this user URL is removed first, so each call reaches the server.
     */
    private void getUserFeaturesRequest(long userId, final UserFeaturesResponse delegate) {
        String featuresServer = GetSecureRestServer() + "user/" + userId;
        mRequestQueue.getCache().remove(featuresServer); // Remove from the cache
        SDebug.Error(LOG_TAG, "[getUserFeaturesRequest] getUserFeaturesRequest : " + featuresServer);

        JsonRequest jsonObjRequest = new JsonRequest(Request.Method.GET, featuresServer,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonResp) {
                SDebug.Error(LOG_TAG, "[getUserFeaturesRequest] FEATURES RESPONSE ");

                GetResponse<Features> result = parseUserFeaturesJson(jsonResp.toString());
                // With a delegate the outcome goes only to it. Otherwise it is broadcast, so
                // exactly one of the two sees each result.
                if (result.isSuccess == false) {

                    if (delegate != null) {
                        delegate.onFailed("REST_ERROR" + " | " + "success = false");
                    } else {
                        SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.USER_FEATURES.toString());
                    }

                    return;
                }

                SDebug.Error(LOG_TAG, "[getUserFeaturesRequest] FEATURES RECEIVED ");

                if (delegate != null) {
                    delegate.onSuccess(result.data);
                } else {
                    // The broadcast path casts the data to Parcelable. That throws if data is null
                    // on the account/asset branch.
                    SMisc.notifyBroadcast(context, USER_FEATURES, (Parcelable) result.data);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "[getUserFeaturesRequest] User Features VolleyError " + error.toString());
                handleRestErrorMessage(error, "[getUserFeaturesRequest] ");

                if (delegate != null) {
                    delegate.onFailed("REST_SERVER_DOWN" + " | " + error.toString());
                } else {
                    SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
                }
            }
        });

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        add(jsonObjRequest);
    }

    public static GetResponse<Features> parseUserFeaturesJson(String json) {
        GetResponse<Features> result = new GetResponse<>();

        try {
            JSONObject jsonObj = new JSONObject(json);

            if (jsonObj.getBoolean("success") == false) {

                result.isSuccess = false;

            } else {

                JSONObject jsonData = jsonObj.getJSONObject("data");

                Features features = new Features();
                JSONObject jsonFeature;

                // A "feature" object marks the older reply shape. Without it, features come from
                // the asset's feature array plus the account configuration.
                if (jsonData.has("feature")) {
                    jsonFeature = jsonData.getJSONObject("feature");
                    features.id = jsonFeature.getInt("id");
                    features.hasAlerts = jsonFeature.getBoolean("has_alerts");
                    features.hasFileTransfer = jsonFeature.getBoolean("has_file_transfer");
                    features.hasCallHistory = jsonFeature.getBoolean("has_history");
                    features.hasLive = jsonFeature.getBoolean("has_live");
                    // has_gps is optional and defaults to false when absent. The plain getBoolean
                    // reads on either side throw if their key is missing, and that fails the whole
                    // parse.
                    features.hasGPS = jsonFeature.has("has_gps") && jsonFeature.getBoolean("has_gps");
                    // These three flags are always false on this branch and are never read from
                    // the reply.
                    features.hasLoneWorker = false;
                    features.hasManDown = false;
                    features.hasPhoneDropped = false;
                    features.hasEmergency = jsonFeature.getBoolean("has_emergency");
                    features.hasRecordings = jsonFeature.getBoolean("has_recordings");
                    features.hasReports = jsonFeature.getBoolean("has_reports");
                    features.hasTextMessaging = jsonFeature.getBoolean("has_text_messaging");
                    features.hasTicketing = jsonFeature.getBoolean("has_ticketing");
                    features.hasVoice = jsonFeature.getBoolean("has_voice");
                    features.hasZones = jsonFeature.getBoolean("has_zones");
                    // These optional flags count as false when the key is absent or JSON null,
                    // because getBoolean would throw on null.
                    features.hasCYRN = jsonFeature.has("has_cyrn") && !jsonFeature.isNull("has_cyrn") && jsonFeature.getBoolean("has_cyrn");
                    features.hasTaskList = jsonFeature.has("has_tasklist") && !jsonFeature.isNull("has_tasklist") && jsonFeature.getBoolean("has_tasklist");
                    features.hasOSM = jsonFeature.has("has_osm") && !jsonFeature.isNull("has_osm") && jsonFeature.getBoolean("has_osm");
                    features.hasMoveToPrivate = jsonFeature.getBoolean("has_move_to_private");
                    features.hasNotifyReceivedEmergency = jsonFeature.getBoolean("has_notify_received_emergency");
                    features.hasConfigurableGps = jsonFeature.has("has_configurable_gps") && !jsonFeature.isNull("has_configurable_gps") && jsonFeature.getBoolean("has_configurable_gps");
                    features.hasVideo = jsonFeature.has("has_video") && !jsonFeature.isNull("has_video") && jsonFeature.getBoolean("has_video");

                } else {

                    // Reading the server URL here needs the singleton and the application context,
                    // even though this parser is static.
                    LinxConfiguration linxConfiguration = LinxConfiguration.fromJson(
                            jsonData.getJSONObject("account")
                                    .getJSONObject("configuration").toString(),
                            getInstance(MyApplication.getAppContext()).GetUnsecureRestServer());
                    features = Features.fromJson(jsonData.getJSONObject("asset").getJSONArray("features"));
                    // Features.fromJson may return null. The configuration is then dropped and
                    // isSuccess is still set true with null data.
                    if (features != null) features.configuration = linxConfiguration;

                }

                result.isSuccess = true;
                result.data = features;
            }

        } catch (JSONException e) {

            e.printStackTrace();
            result.isSuccess = false;
            result.errorMessage = e.toString();

        } catch (Exception e) {

            result.isSuccess = false;
            result.errorMessage = e.toString();

        }

        return result;
    }

    @Override
    public void getAssetsFeatures(ArrayList<Long> assetIdArray, AssetsFeaturesResponse delegate) {
        getAssetsFeaturesRequest(assetIdArray, delegate);
    }

    private void getAssetsFeaturesRequest(List<Long> assetIdArray, final AssetsFeaturesResponse delegate) {
        // Ids are joined into a bracketed list placed in the path. For [3,5,9] this gives
        // "[3,5,9]", and an empty list gives "[]".
        String assetIds = "[";
        for (int i = 0; i < assetIdArray.size(); i++) {
            assetIds += assetIdArray.get(i) + (i == assetIdArray.size() - 1 ? "" : ",");
        }
        assetIds += "]";

        String featuresServer = GetSecureRestServer() + "asset/" + assetIds + "/feature";
        mRequestQueue.getCache().remove(featuresServer); // Remove from the cache
        SDebug.Error(LOG_TAG, "WEB SERVER : " + featuresServer);

        JsonRequest jsonObjRequest = new JsonRequest(Request.Method.GET, featuresServer,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonResp) {
                GetResponse<ArrayList<Asset>> result = parseAssetsFeaturesJson(jsonResp.toString());
                if (result.isSuccess == false) {

                    if (delegate != null) {
                        delegate.onFailed("REST_ERROR" + " | " + "success = false");
                    } else {
                        SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ASSETS_FEATURES.toString());
                    }

                    return;
                }

                SDebug.Error(LOG_TAG, "ASSETS FEATURES RECEIVED ");

                if (delegate != null) {
                    delegate.onSuccess(result.data);
                } else {
                    SMisc.notifyBroadcastAssetsFeatures(context, ASSETS_FEATURES, result.data);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "AssetsFeatures VolleyError " + error.toString());

                if (delegate != null) {
                    delegate.onFailed("REST_SERVER_DOWN" + " | " + error.toString());
                } else {
                    SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
                }
            }
        });

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        add(jsonObjRequest);
    }

    public static GetResponse<ArrayList<Asset>> parseAssetsFeaturesJson(String json) {
        GetResponse<ArrayList<Asset>> result = new GetResponse<>();

        try {

            JSONObject jsonObj = new JSONObject(json);

            if (jsonObj.getBoolean("success") == false) {

                result.isSuccess = false;

            } else {

                ArrayList<Asset> assetsWithFeatures = new ArrayList<>();

                JSONArray jsonData = jsonObj.getJSONArray("data");

                for (int i = 0; i < jsonData.length(); i++) {
                    // The cast throws ClassCastException for non-object entries. That is caught
                    // below and fails the whole result.
                    JSONObject jsonAsDetails = (JSONObject) jsonData.get(i);
                    Asset asset = new Asset();

                    // A missing or null id leaves the asset's default id in place.
                    if (jsonAsDetails.has("id") && !jsonAsDetails.isNull("id")) {
                        asset.id = jsonAsDetails.getInt("id");
                    }

                    asset.features = Features.fromJson(jsonAsDetails.getJSONArray("features"));

                    assetsWithFeatures.add(asset);
                }

                result.isSuccess = true;
                result.data = assetsWithFeatures;
            }

        } catch (JSONException e) {

            e.printStackTrace();
            result.isSuccess = false;
            result.errorMessage = e.toString();

        } catch (Exception e) {

            result.isSuccess = false;
            result.errorMessage = e.toString();

        }

        return result;
    }

    @Override
    public void getLastStatuses(List<Long> assetIdArray) {
        getLastStatusesRequest(assetIdArray, null);
    }

    @Override
    public void getLastStatuses(List<Long> assetIdArray, LastStatusesResponse delegate) {
        getLastStatusesRequest(assetIdArray, delegate);
    }

    private void isNewLastStatusRoutePresent(final String reqIds, final MobileLastStatusRouteResponse delegate) {
        // Probes the mobile last-status route once; later calls reuse the cached result
        if (hasCheckedForNewLastStatuRoute) {
            // This takes the cached answer with a null body, so the caller sends its own
            // last-status request instead of reusing probe data.
            delegate.onResult(hasNewLastStatusRoute, null);
            return;
        }

        // Each probe builds the URL from the ids of the first call, so its JSON answer only fits a
        // request for that same id list.
        String lastStatusServer = GetSecureRestServer() + "v2/assets/" + reqIds + "/mobile/last-status";
        SDebug.Error(LOG_TAG, "WEB SERVER : " + lastStatusServer);

        JsonRequest jsonObjRequest = new JsonRequest(Request.Method.GET, lastStatusServer,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonResp) {
                SDebug.Error(LOG_TAG, "XXXXXXXXXXX ");

                try {

                    // Any non-null body counts as proof that the mobile route exists. The flag set
                    // here also marks the probe as done, so later calls skip the network.
                    hasCheckedForNewLastStatuRoute = jsonResp != null;

                    if (delegate != null) {
                        delegate.onResult(hasCheckedForNewLastStatuRoute, jsonResp);
                    }

                } catch (Exception e) {

                    SDebug.Error(LOG_TAG, "TTTTTTTTT " + e.toString());
                    // A failed probe leaves the flag false, so the next call probes the route
                    // again rather than caching the failure.
                    hasCheckedForNewLastStatuRoute = false;

                    if (delegate != null) {
                        delegate.onResult(hasCheckedForNewLastStatuRoute, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "ZZZZZZZZZZ " + error.toString());

                // A network error also keeps the route unresolved, so every later call pays for
                // one probe request before the real one.
                hasCheckedForNewLastStatuRoute = false;

                if (delegate != null) {
                    delegate.onResult(hasCheckedForNewLastStatuRoute, null);
                }
            }
        });

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        add(jsonObjRequest);
    }

    private void getLastStatusesRequest(List<Long> assetIdArray, final LastStatusesResponse delegate) {
        String reqIds = "[";
        for (int i = 0; i < assetIdArray.size(); i++) {
            reqIds += assetIdArray.get(i) + (i == assetIdArray.size() - 1 ? "" : ",");
        }
        reqIds += "]";

        final String finalReqIds = reqIds;

        isNewLastStatusRoutePresent(reqIds, new MobileLastStatusRouteResponse() {
            @Override
            public void onResult(boolean isMobileRouteAvailable, JSONObject jsonObject) {

                // The URL is built here but only used when the probe gave no body. For ids [4,7]
                // with the mobile route present it ends in "v2/assets/[4,7]/mobile/last-status".
                String lastStatusServer = GetSecureRestServer() + "v2/assets/" + finalReqIds + (isMobileRouteAvailable ? "/mobile" : "") + "/last-status";

                // A probe body is already the answer for these ids, so it is parsed directly and
                // no second request is sent.
                if (jsonObject != null) {
                    handleLastStatusResponse(jsonObject, delegate);
                    return;
                }

                mRequestQueue.getCache().remove(lastStatusServer); // Remove from the cache
                SDebug.Error(LOG_TAG, "WEB SERVER : " + lastStatusServer);

                JsonRequest jsonObjRequest = new JsonRequest(Request.Method.GET, lastStatusServer,
                        null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonResp) {

                        handleLastStatusResponse(jsonResp, delegate);
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SDebug.Error(LOG_TAG, "LastStatus VolleyError " + error.toString());

                        if (delegate != null) {
                            delegate.onFailed("REST_SERVER_DOWN" + " | " + error.toString());
                        } else {
                            SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
                        }
                    }
                });

                jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                        SOCKET_TIMEOUT_MS,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                add(jsonObjRequest);

            }
        });
    }

    /**
     * This is shared by the probe path and the direct request path, so both report through the
     * same delegate or broadcast rules.
     */
    private void handleLastStatusResponse(JSONObject jsonResp, LastStatusesResponse delegate) {
        GetResponse<ArrayList<LastStatus>> result = parseLastStatusesJson(jsonResp.toString());
        if (result.isSuccess == false) {

            if (delegate != null) {
                delegate.onFailed("REST_ERROR" + " | " + "success = false");
            } else {
                SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.LAST_STATUS.toString());
            }

            return;
        }

        SDebug.Error(LOG_TAG, "LAST STATUSES RECEIVED ");

        if (delegate != null) {
            delegate.onSuccess(result.data);
        } else {
            SMisc.notifyBroadcastLastStatuses(context, "LAST_STATUS", result.data);
        }
    }

    public static GetResponse<ArrayList<LastStatus>> parseLastStatusesJson(String json) {
        GetResponse<ArrayList<LastStatus>> result = new GetResponse<>();

        try {

            JSONObject jsonObj = new JSONObject(json);

            if (jsonObj.getBoolean("success") == false) {

                result.isSuccess = false;

            } else {

                // The pattern treats 'Z' as a literal character, so timestamps are read in the
                // device's default time zone, not UTC.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

                ArrayList<LastStatus> lastStatuses = new ArrayList<>();

                JSONArray jsonData = jsonObj.getJSONArray("data");

                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject jsonLS = (JSONObject) jsonData.get(i);
                    LastStatus lastStatus = new LastStatus();

                    // asset_id is required. If it is absent, the whole list fails.
                    lastStatus.assetId = jsonLS.getLong("asset_id");

                    // A null flag counts as false. A missing key still throws from isNull
                    // returning true... only null values are covered, and an absent key also reads
                    // as null here.
                    lastStatus.isOn = jsonLS.isNull("is_on") ? false : jsonLS.getBoolean("is_on");
                    lastStatus.isDnd = jsonLS.isNull("is_dnd") ? false : jsonLS.getBoolean("is_dnd");
                    lastStatus.isStolen = jsonLS.isNull("is_stolen") ? false : jsonLS.getBoolean("is_stolen");
                    lastStatus.isEnabled = jsonLS.isNull("is_enabled") ? false : jsonLS.getBoolean("is_enabled");
                    lastStatus.isEmergency = jsonLS.isNull("is_emergency") ? false : jsonLS.getBoolean("is_emergency");

                    lastStatus.position = new Position();
                    // A null position field becomes 0. A missing fix therefore shows up as
                    // latitude 0, longitude 0.
                    lastStatus.position.speed = jsonLS.isNull("speed") ? 0 : jsonLS.getDouble("speed");
                    lastStatus.position.latitude = jsonLS.isNull("latitude") ? 0 : jsonLS.getDouble("latitude");
                    lastStatus.position.longitude = jsonLS.isNull("longitude") ? 0 : jsonLS.getDouble("longitude");

                    // A parse error stops the remaining timestamps for this entry, but the status
                    // is still added with whatever was parsed before it.
                    try {
                        if (!jsonLS.isNull("position_time"))
                            lastStatus.position.positionTime = format.parse(jsonLS.getString("position_time"));
                        if (!jsonLS.isNull("ars_time"))
                            lastStatus.arsTime = format.parse(jsonLS.getString("ars_time"));
                        if (!jsonLS.isNull("no_gps_fix_time"))
                            lastStatus.noGPSFixTime = format.parse(jsonLS.getString("no_gps_fix_time"));
                    } catch (ParseException e) {
                        SDebug.Error(LOG_TAG, "LastStatus Exception : " + e.toString());
                    }

                    lastStatuses.add(lastStatus);
                }

                result.isSuccess = true;
                result.data = lastStatuses;
            }

        } catch (JSONException e) {

            e.printStackTrace();
            result.isSuccess = false;
            result.errorMessage = e.toString();

        } catch (Exception e) {

            result.isSuccess = false;
            result.errorMessage = e.toString();

        }

        return result;
    }

}
