package com.quabevel.services;

import android.content.Context;
import android.location.Location;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quabevel.classes.Asset;
import com.quabevel.classes.IconType;
import com.quabevel.enums.PTTState;
import com.quabevel.http.JsonRequest;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST client for the dispatch server: every call builds its URL from a server base plus path
 * segments, evicts any cached response for that URL, and queues a Volley request that allows one
 * retry at SOCKET_TIMEOUT_MS with no backoff growth.
 */
public class RESTService implements IRest {

    public static final String LOG_TAG;

    private Context context;

    /**
     * Per-attempt timeout passed to every DefaultRetryPolicy below; with one retry and multiplier
     * 1.0 a failing request can take about twice this value before the error listener runs.
     */
    private final Integer SOCKET_TIMEOUT_MS;

    private RequestQueue mRequestQueue;

    /**
     * Route key matched against each entry's "route" in companies.json by getCompany; while it is
     * empty, only a company whose route is also empty can match.
     */
    public static String COMPANY = "";

    /**
     * Tags sent as the extra of "REST_ERROR" broadcasts so receivers can tell which request
     * failed.
     */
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
        ASSETS_FEATURES
    }

    /**
     * Call kinds placed verbatim into the call-status URL; the string values match the constant
     * names.
     */
    public enum CallType {
        PTT("PTT"),
        FULL("FULL"),
        UNKNOWN("UNKNOWN");

        private String value;

        CallType(String s) {
            value = s;
        }

        /**
         * Maps a server string back to a CallType; any unrecognised value gives UNKNOWN, matching
         * is case-sensitive, and a null argument throws because switch on a String dereferences
         * it.
         */
        public static CallType fromString(String str) {
            switch (str) {
                case "PTT":
                    return PTT;
                case "FULL":
                    return FULL;
                default:
                    return UNKNOWN;
            }
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Function for updating the call status on server
     * @param callType CallType
     * @param state PTTState
     * @param fromId Long
     * @param toId Long
     */
    public void UpdateCallStatus(CallType callType, PTTState state, Long fromId, Long toId) {

        // Uses the enum names directly as path segments, so renaming a CallType or PTTState
        // constant changes the URL the server sees.
        String url = GetSecureRestServer() + "call/" + callType.toString() + "/state/" + state.toString() + "/from/" + fromId + "/to/" + toId;
        SDebug.Error(LOG_TAG, "WEB SERVER : " + url);

        // remove cache
        Cache cache = mRequestQueue.getCache();
        // Evicting the cached entry first keeps Volley from answering this request from a stale
        // cached response for the same URL; the same step is repeated in every method below.
        cache.remove(url);

        StringRequest rs = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SDebug.Error(LOG_TAG, "UPDATE CALL STATUS SUCCESS");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "UPDATE CALL STATUS FAILED: " + error.toString());
            }
        });

        // Add the request to the queue...
        rs.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        add(rs);
    }


    /**
     * Creates an arraylist of the icons that can be used for assets.
     *
     *  The IconType object is constructed using the following parameters from left to right:
     * - the id of the icon according to service icon classification
     * - the icon name used by the service
     * - the resource name of the icon
     * - the name of the icon displayed on the IconChooser list
     * - the drawable of the icon
     */

    public ArrayList<IconType> GetIconTypes() {

        // The first argument is the numeric id the service uses and equals the list index, so an
        // icon can be found by id as result.get(id); new icons must keep that order with no gaps.
        ArrayList<IconType> result = new ArrayList<>();
        result.add(new IconType(0, "default", "default", "Default", R.drawable.pin_default));
        result.add(new IconType(1, "linx_01", "linx_01", "Linx 1", R.drawable.pin_linx_01));
        result.add(new IconType(2, "linx_02", "linx_02", "Linx 2", R.drawable.pin_linx_02));
        result.add(new IconType(3, "bigcar2", "car_03", "Car 3", R.drawable.pin_car_03));
        result.add(new IconType(4, "army", "army_01", "Army", R.drawable.pin_army_01));
        result.add(new IconType(5, "car0", "car_04", "Car 4", R.drawable.pin_car_04));
        result.add(new IconType(6, "dodge", "dodge_01", "Dodge", R.drawable.pin_dodge_01));
        result.add(new IconType(7, "Police1", "police_02", "Police 2", R.drawable.pin_police_02));
        result.add(new IconType(8, "peoplepurple", "people_05", "People 5", R.drawable.pin_people_05));
        result.add(new IconType(9, "peoplegreen", "people_02", "People 2", R.drawable.pin_people_02));

        result.add(new IconType(10, "Jeep", "jeep_01", "Jeep", R.drawable.pin_jeep_01));
        result.add(new IconType(11, "firetruck2", "firetruck_04", "Fire Truck 4", R.drawable.pin_firetruck_04));
        result.add(new IconType(12, "Minicar2", "minicar_02", "MiniCar 2", R.drawable.pin_minicar_02));
        result.add(new IconType(13, "truck5", "truck_06", "Truck 6", R.drawable.pin_truck_06));
        result.add(new IconType(14, "Minicar", "minicar_01", "MiniCar 1", R.drawable.pin_minicar_01));
        result.add(new IconType(15, "classycar", "classic_car_02", "Classic Car 2", R.drawable.pin_classic_car_02));
        result.add(new IconType(16, "bus2", "bus_02", "Bus 2", R.drawable.pin_bus_02));
        result.add(new IconType(17, "Longhaul", "longhaul_01", "Long Haul", R.drawable.pin_longhaul_01));
        result.add(new IconType(18, "Classic-Car-66", "classic_car_01", "Classic Car 1", R.drawable.pin_classic_car_01));
        result.add(new IconType(19, "bigcar1", "car_02", "Car 2", R.drawable.pin_car_02));

        result.add(new IconType(20, "bigcar0", "car_01", "Car 1", R.drawable.pin_car_01));
        result.add(new IconType(21, "LorryGreen", "lorry_01", "Lorry", R.drawable.pin_lorry_01));
        result.add(new IconType(22, "peopleblue", "people_01", "People 1", R.drawable.pin_people_01));
        result.add(new IconType(23, "firetruck1", "firetruck_03", "Fire Truck 3", R.drawable.pin_firetruck_03));
        result.add(new IconType(24, "truck2", "truck_03", "Truck 3", R.drawable.pin_truck_03));
        result.add(new IconType(25, "truck3", "truck_04", "Truck 4", R.drawable.pin_truck_04));
        result.add(new IconType(26, "TowTruckYellow", "tow_truck_01", "Tow Truck", R.drawable.pin_tow_truck_01));
        result.add(new IconType(27, "TractorUnitBlack", "tractor_unit", "Tractor Unit", R.drawable.pin_tractor_unit));
        result.add(new IconType(28, "CabrioletRed", "cabriolet_01", "Carbriolet", R.drawable.pin_cabriolet_01));
        result.add(new IconType(29, "TruckYellow", "truck_08", "Truck 8", R.drawable.pin_truck_08));

        result.add(new IconType(30, "taxi", "taxi_01", "Taxi 1", R.drawable.pin_taxi_01));
        result.add(new IconType(31, "car1", "car_05", "Car 5", R.drawable.pin_car_05));
        result.add(new IconType(32, "peoplepink", "people_04", "People 4", R.drawable.pin_people_04));
        result.add(new IconType(33, "firefighters2", "firetruck_02", "Fire Truck 2", R.drawable.pin_firetruck_02));
        result.add(new IconType(34, "CarGrey", "car_08", "Car 8", R.drawable.pin_car_08));
        result.add(new IconType(35, "minibus", "minibus_01", "Van 1", R.drawable.pin_minibus_01));
        result.add(new IconType(36, "schoolbus2", "school_bus_02", "School Bus 2", R.drawable.pin_school_bus_02));
        result.add(new IconType(37, "truck4", "truck_05", "Truck 5", R.drawable.pin_truck_05));
        result.add(new IconType(38, "peoplegrey", "people_03", "People 3", R.drawable.pin_people_03));
        result.add(new IconType(39, "ambulance_01", "ambulance_01", "Ambulance 1", R.drawable.pin_ambulance_01));

        result.add(new IconType(40, "truck0", "truck_01", "Truck 1", R.drawable.pin_truck_01));
        result.add(new IconType(41, "wagon", "wagon_01", "Wagon", R.drawable.pin_wagon_01));
        result.add(new IconType(42, "truck6", "truck_07", "Truck 7", R.drawable.pin_truck_07));
        result.add(new IconType(43, "car3", "car_07", "Car 7", R.drawable.pin_car_07));
        result.add(new IconType(44, "bus", "tour_bus_01", "Tour Bus 1", R.drawable.pin_tour_bus_01));
        result.add(new IconType(45, "FireEscape", "firetruck_01", "FireTruck 1", R.drawable.pin_firetruck_01));
        result.add(new IconType(46, "police", "police_01", "Police 1", R.drawable.pin_police_01));
        result.add(new IconType(47, "schoolbus", "school_bus_01", "School Bus 1", R.drawable.pin_school_bus_01));
        result.add(new IconType(48, "truck1", "truck_02", "Truck 2", R.drawable.pin_truck_02));

        return result;

    }

    /**
     * Sends the ARS flag for an asset; the trailing "/0" fills the minimum-speed segment of
     * gateway/asset/$ASSETID/ars/$ARS/$MINSPEED.
     */
    public void sendARS(long assetId, final boolean ars) {

        // gateway/asset/$ASSETID/ars/$ARS/$MINSPEED

        String url = GetSecureRestServer() + "gateway/asset/" + assetId + "/ars/" + ars + "/0";

        // remove cache
        Cache cache = mRequestQueue.getCache();
        cache.remove(url);

        SDebug.Error(LOG_TAG, "WEB SERVER : " + url);

        JsonRequest rs = new JsonRequest(Request.Method.POST, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    // A missing "success" key throws JSONException and is reported through the
                    // same REST_ERROR broadcast as an explicit false.
                    boolean success = response.getBoolean("success");
                    if (!success) {
                        //error object returned, send REST_ERROR notification
                        SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ARS_POST.toString());
                        return;
                    }
                    JSONObject data = response.getJSONObject("data");
                    // The returned values are discarded; these reads only check that the reply
                    // carries data.id and data.ars_time, and a missing field falls through to the
                    // catch and its REST_ERROR broadcast.
                    data.getInt("id");
                    data.getString("ars_time");
                } catch (JSONException ex) {
                    // parse exception, send REST_ERROR notification
                    SDebug.Error(LOG_TAG, "ARS Error: " + ex.toString());
                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ARS_POST.toString());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "ARS VolleyError " + error.toString());
                // Transport failures are reported as REST_SERVER_DOWN, separately from the
                // REST_ERROR sent for a bad reply.
                SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
            }
        });

        // Add the request to the queue...
        rs.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        this.add(rs);
    }

    public void updateAssetMPHSetting(final boolean mphSetting) {
        // Requires a logged-in user; a null AppParams.loggedUser throws here before any request is
        // built.
        long userId = AppParams.loggedUser.id;
        // /user/$ASSETID/settings/$SETTINGSJSONSTRING
        // %7B%22is_mph%22%3A%20false%7D  --> {"is_mph": false}
        String url = GetSecureRestServer() + "user/" + userId + "/settings/" + "%7B%22is_mph%22%3A%20" + mphSetting + "%7D";
        // remove cache
        Cache cache = mRequestQueue.getCache();
        cache.remove(url);

        SDebug.Error(LOG_TAG, "WEB SERVER : " + url);

        JsonRequest rs = new JsonRequest(Request.Method.PUT, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean success = response.getBoolean("success");
                    // A false success is only logged and no broadcast is sent; only a reply that
                    // cannot be parsed sends REST_ERROR.
                    if (!success) {
                        SDebug.Error(LOG_TAG, "success");
                        return;
                    }
                } catch (JSONException ex) {
                    // parse exception, send REST_ERROR notification
                    SDebug.Error(LOG_TAG, "PUT_IS_MPH Error: " + ex.toString());
                    SMisc.notifyBroadcast(context, "REST_ERROR");
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
            }
        });

        // Add the request to the queue...
        rs.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        this.add(rs);
    }

    //POST Message
    public void sendMessagePOST(JSONObject msg, Long fromAssetId, long destinationGroup, Long destAssetId) {

        // Message endpoint uses getRestServerMessage(), a separate base from the gateway calls.
        String url = getRestServerMessage() + "asset/" + fromAssetId + "/message/" + "dest-group/" + destinationGroup + "/dest-asset/" + destAssetId;

        // Group id 0 stands for "no group" and is sent as the literal segment "null" in its place.
        if (destinationGroup == 0) url = getRestServerMessage() + "asset/" + fromAssetId + "/message/" + "dest-group/null/dest-asset/" + destAssetId;

        // remove cache
        Cache cache = mRequestQueue.getCache();
        cache.remove(url);

        JsonRequest rs = new JsonRequest(Request.Method.POST, url,
                msg, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Reply content is not acted on; this call only makes a missing "success" key
                    // show up in the log.
                    response.getBoolean("success");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    SDebug.Error(LOG_TAG, "SendMsg Error: " + ex.toString());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Message failures are logged only; no broadcast is sent, unlike the other POSTs.
                SDebug.Error(LOG_TAG, "VolleyError " + error.toString());
            }
        });

        // Add the request to the queue...
        rs.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        this.add(rs);

    }

    public void sendLocation(long assetId, Location location) {

        // Speed is truncated to whole units by the int cast, for example 12.9 becomes 12, and the
        // fix time is sent as the raw millisecond value from Location.getTime().
        String url = GetSecureRestServer() + "gateway/asset/" + assetId + "/position/" + location.getLatitude() + "/" + location.getLongitude() + "/" + (int) location.getSpeed() + "/" + location.getTime();
        // remove cache
        Cache cache = mRequestQueue.getCache();
        cache.remove(url);

        JsonRequest rs = new JsonRequest(Request.Method.POST, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean success = response.getBoolean("success");
                    if (!success) {
                        //error object returned, send REST_ERROR notification
                        SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.LOCATION_POST.toString());
                        return;
                    }
                    JSONObject data = response.getJSONObject("data");
                    // Only checks that the reply holds data.id; the value is not used.
                    data.getInt("id");
                } catch (JSONException ex) {
                    // parse exception, send REST_ERROR notification
                    SDebug.Error(LOG_TAG, "LocationPost Error: " + ex.toString());
                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.LOCATION_POST.toString());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
            }
        });

        // Add the request to the queue...
        rs.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        this.add(rs);
    }

    public void getVersion(final IRest.VersionResponseListener delegate) {
        String url = GetUnsecureRestServer();
        // Static resources sit beside the API root, so "/api" is removed from the base before
        // appending the resource path; the check looks for "api" anywhere but only "/api" is
        // replaced.
        if (url.contains("api")) url = url.replace("/api", "");
        url += "dispatcher/resources/config.json";

        // remove cache
        Cache cache = mRequestQueue.getCache();
        cache.remove(url);

        SDebug.Error(LOG_TAG, "WEB SERVER : " + url);

        JsonRequest rs = new JsonRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String version = "";
                try {
                    JSONObject data = response;
                    // Uses get(...).toString() so a numeric version is accepted as well as a
                    // string.
                    version = data.get("version").toString();
                    if (delegate != null) delegate.onVersionReceived(version);
                } catch (JSONException ex) {
                    // parse exception
                    SDebug.Error(LOG_TAG, "GetVersion Error: " + ex.toString());
                    if (delegate != null) delegate.onFailed(ex.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                SDebug.Error(LOG_TAG, "GetVersion ErrorListener(): " + error.toString());
                if (delegate != null) delegate.onFailed(error.toString());
                // A failed request notifies the delegate and also broadcasts REST_SERVER_DOWN.
                SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
            }
        });

        // Add the request to the queue...
        rs.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        this.add(rs);
    }

    /**
     * Reads the same config.json as getVersion, but only for the optional loginBanner field.
     */
    public void getLoginBanner(final IRest.LoginBannerResponseListener delegate){
        String url = GetUnsecureRestServer();
        if (url.contains("api")) url = url.replace("/api", "");
        url += "dispatcher/resources/config.json";

        // remove cache
        Cache cache = mRequestQueue.getCache();
        cache.remove(url);

        SDebug.Error(LOG_TAG, "WEB SERVER : " + url);

        JsonRequest rs = new JsonRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String banner = "";
                try {
                    JSONObject data = response;
                    // An absent or null banner returns quietly: neither onLoginBannerReceived nor
                    // onFailed is called, so the delegate hears nothing.
                    if(!data.has("loginBanner") || data.isNull("loginBanner"))
                        return;
                    banner = data.get("loginBanner").toString();
                    if (delegate != null) delegate.onLoginBannerReceived(banner);
                } catch (JSONException ex) {
                    // parse exception
                    SDebug.Error(LOG_TAG, "GetBanner Error: " + ex.toString());
                    if (delegate != null) delegate.onFailed(ex.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                SDebug.Error(LOG_TAG, "GetBanner ErrorListener(): " + error.toString());
                if (delegate != null) delegate.onFailed(error.toString());
                SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
            }
        });

        // Add the request to the queue...
        rs.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        this.add(rs);
    }

    public void getCompany(final IRest.CompanyResponseListener listener) {

        String server = GetUnsecureRestServer();
        if (server.contains("api")) server = server.replace("/api", "");
        String url = server;
        url += "dispatcher/resources/companies.json";

        // remove cache
        Cache cache = mRequestQueue.getCache();
        cache.remove(url);

        SDebug.Error(LOG_TAG, "WEB SERVER : " + url);

        // Base without "/api", kept so logo paths can be resolved under "dispatcher/" on the same
        // host.
        final String finalUrl = server;
        JsonRequest rs = new JsonRequest(Request.Method.GET, url, null, response -> {

            String companyURL = "";
            String companyName = "";
            String companyMotto = "";
            String scale = "";

            JSONArray data;
            try {
                // A reply without a "data" array is treated as a failure and reported to the
                // listener.
                data = response.getJSONArray("data");
            } catch (JSONException e) {
                SDebug.Error(LOG_TAG, "GetCompany Error: " + e.toString());
                if (listener != null) listener.onFailed(e.toString());
                return;
            }

            try {
                for(int i=0;i<data.length();i++){ // theoretically when finding the first match it can stop
                    JSONObject company = data.getJSONObject(i);
                    String temp = company.get("route").toString();
                    // Every entry is scanned; if several share the route, the last match
                    // overwrites the earlier values.
                    if(!temp.equals(COMPANY))
                        continue;

                    companyURL = finalUrl + "dispatcher/" + company.getString("logo");
                    companyName = company.getString("title");
                    companyMotto = company.getString("motto");

                    if(!company.isNull("mobileImages")){
                        JSONArray logos = company.getJSONArray("mobileImages");
                        // Picks the Android density bucket using the standard dpi limits, for
                        // example 420 dpi falls in xxhdpi (above 320, up to 480).
                        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;

                        if (densityDpi <= 120) {
                            scale = "ldpi";
                        } else if (densityDpi <= 160) {
                            scale = "mdpi";
                        } else if (densityDpi <= 240) {
                            scale = "hdpi";
                        } else if (densityDpi <= 320) {
                            scale = "xhdpi";
                        } else if (densityDpi <= 480) {
                            scale = "xxhdpi";
                        } else {
                            scale = "xxxhdpi";
                        }

                        for(int j=0;j<logos.length();j++) {
                            JSONObject image = logos.getJSONObject(j);
                            // A mobile image matching the device density replaces the default logo
                            // URL; without a match the "logo" field stays in use.
                            if(image.get("scale").toString().equals(scale)){
                                companyURL = finalUrl + "dispatcher/" + image.getString("logo");
                            }
                        }
                    }
                }
                // Called even when no company matched; the listener then gets empty URL, name and
                // motto strings.
                if (listener != null) listener.onCompanyReceived(COMPANY, companyURL, companyName, companyMotto);
            } catch (JSONException e1) {
                // A malformed company entry is only logged; the listener gets neither a result nor
                // onFailed.
                SDebug.Error(LOG_TAG, "Company Error: " + e1.toString());
            }
        }, error -> {

            SDebug.Error(LOG_TAG, "GetCompany ErrorListener(): " + error.toString());
            if (listener != null) listener.onFailed(error.toString());
            SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
        });

        // Add the request to the queue...
        rs.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        this.add(rs);
    }

    /**
     * Orders assets by name with String.compareTo, which is case-sensitive, so "Zed" sorts before
     * "alpha"; a null name throws.
     */
    public class ContactsComparator implements Comparator<Asset> {

        @Override
        public int compare(Asset lhs, Asset rhs) {

            int result = (lhs.name.compareTo(rhs.name));
            return result;
        }
    }

}
