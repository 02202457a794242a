package com.quabevel.services;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.AlertEvent;
import com.quabevel.classes.AlertType;
import com.quabevel.classes.Geofence;
import com.quabevel.classes.Landmark;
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
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RESTService implements IRest {
    public static final String LOG_TAG;

    public final static String ALERTS_HISTORY = "ALERTS_HISTORY";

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

    private final Integer SOCKET_TIMEOUT_MS;

    private RequestQueue mRequestQueue;
    private Context context;

    private void getAlertsDefinitionsPrivate(long assetId, final IRest.AlertDefinitionResponse delegate) {

        String url = GetSecureRestServer() + "v2/asset/" + assetId + "/alert/definitions";
        SDebug.Error(LOG_TAG, "GET ALERT DEFINITIONS " + url);

        // The cached entry for this URL is removed so that each call reaches the server instead of
        // returning an earlier response.
        mRequestQueue.getCache().remove(url);

        JsonRequest jsObjRequest = new JsonRequest (Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            GetResponse rep = parseAlertsDefinitionsJson(response.toString());
                            // The sort runs on the raw list before the typed cast. The parser
                            // always stores an ArrayList here when isSuccess is true.
                            if (rep.isSuccess) {
                                // Sort alert definitions by date
                                Collections.sort((List)rep.data, AlertDefinition.alertDateComparator);

                                ArrayList<AlertDefinition> alertsDefinitions = (ArrayList<AlertDefinition>) rep.data;

                                SDebug.Error(LOG_TAG, "RECEIVED " + alertsDefinitions.size() + " ALERT DEFINITIONS");

                                // A non-null delegate receives the result directly. Without one,
                                // the result goes out as a broadcast.
                                if (delegate != null)
                                    delegate.onSuccess(alertsDefinitions);
                                else
                                    SMisc.notifyBroadcastAlertDefinitions(context, "ALERT_DEFINITIONS_RESPONSE", alertsDefinitions);
                            } else {
                                if (delegate != null)
                                    delegate.onFailed("REST_ERROR" + " | " + "success = false");
                                else
                                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ALERT_DEFINITIONS.toString());
                            }
                        } catch (Exception e) {
                            // Exceptions raised here, including ones thrown by the delegate, are
                            // reported only by broadcast, even when a delegate was given.
                            SDebug.Error(LOG_TAG, "ALERT DEFINITIONS ERROR : " + e.toString());
                            SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ALERT_DEFINITIONS.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SDebug.Error(LOG_TAG, "ALERT DEFINITIONS ERROR " + error.toString());
                        if (delegate != null)
                            delegate.onFailed("REST_SERVER_DOWN" + " | " + error.toString());
                        else SMisc.notifyBroadcast(context, "REST_SERVER_DOWN", "ALERT_DEFINITIONS_RESPONSE");
                    }
                });

        // This uses twice the base socket timeout with a backoff multiplier of 1, so every retry
        // waits the same doubled timeout rather than growing. With a base of 10000 ms, each
        // attempt waits 20000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS*2, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));

        add(jsObjRequest);
    }

    /**
     * Parses a definitions response body into a GetResponse. Any missing required field in any
     * item makes the whole result fail, with the exception text in errorMessage; partial lists are
     * never returned.
     */
    public static GetResponse<ArrayList<AlertDefinition>> parseAlertsDefinitionsJson(String json) {
        GetResponse rep = new GetResponse <ArrayList<AlertDefinition>>();

        try {
            JSONObject jsonObj;
            jsonObj = new JSONObject(json);

            if (jsonObj.getBoolean("success")) {
                JSONArray dataArray = jsonObj.getJSONArray("data");
                ArrayList<AlertDefinition> alertsDefinitions = new ArrayList<AlertDefinition> ();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);

                    AlertDefinition alertDefinition = new AlertDefinition();
                    alertDefinition.id = item.getLong("id");
                    alertDefinition.version = item.getLong("version");

                    // The timestamp pattern treats the trailing Z as a literal and forces the UTC
                    // zone, so "2000-01-01T12:00:00.000Z" parses as 12:00 UTC whatever the device
                    // zone is.
                    final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));

                    try {
                        // A null or unparsable date leaves dateCreated unset instead of failing
                        // the item. Sorting by date elsewhere has to tolerate that.
                        if (!item.isNull("last_updated"))
                            alertDefinition.dateCreated = format.parse( item.getString("last_updated"));
                    } catch (ParseException e) {
                        SDebug.Error(LOG_TAG, "Unable to parse alert definition date: " + e.toString());
                    }

                    alertDefinition.name = item.getString("name");
                    alertDefinition.isRunningOnDevice = item.getBoolean("is_running_on_device");
                    alertDefinition.isMovingIn = item.getBoolean("is_moving_in");
                    alertDefinition.isMovingOut = item.getBoolean("is_moving_out");
                    // -1 marks an absent geofence or landmark id. Numeric settings below use 0
                    // when the value is null.
                    alertDefinition.geofenceId = item.isNull("geofence_id") ? -1 : item.getLong("geofence_id");
                    alertDefinition.landmarkId = item.isNull("landmark_id") ? -1 : item.getLong("landmark_id");
                    alertDefinition.landmarkRangeInMiles = item.isNull("range_in_miles_landmark") ? 0 : item.getDouble("range_in_miles_landmark");
                    alertDefinition.maxSpeedInMiles = item.isNull("max_speed_in_miles") ? 0 : item.getLong("max_speed_in_miles");

                    alertDefinition.isDeactivated = item.getBoolean("is_deactivated");

                    alertDefinition.loneWorkerIntervalSec = item.isNull("lone_worker_interval_sec") ? 0 : item.getInt("lone_worker_interval_sec");
                    alertDefinition.loneWorkerAlertIntervalSec = item.isNull("lone_worker_alert_interval_sec") ? 0 : item.getInt("lone_worker_alert_interval_sec");

                    alertDefinition.manDownAngle = item.isNull("man_down_angle_degrees") ? 0 : (int) item.getInt("man_down_angle_degrees");
                    alertDefinition.manDownDetectionSec = item.isNull("man_down_interval_sec") ? 0 : (int) item.getInt("man_down_interval_sec");
                    alertDefinition.manDownRaiseAlarmAfterSec = item.isNull("man_down_alert_interval_sec") ? 0 : item.getInt("man_down_alert_interval_sec");

                    // The owner is optional; ownerId and ownerName stay at their defaults when the
                    // key is absent.
                    if ( item.has("owner") &&  item.getJSONObject("owner") != null) {
                        JSONObject owner = item.getJSONObject("owner");
                        alertDefinition.ownerId = owner.getLong("id");
                        alertDefinition.ownerName = owner.getString("name");
                    }

                    JSONObject alertTypeJson = item.getJSONObject("alert_type");
                    AlertType alertType = new AlertType();
                    alertType.name = alertTypeJson.getString("name");
                    alertType.description = alertTypeJson.getString("description");
                    alertType.id = alertTypeJson.getLong("id");
                    // The emergency and alert-action flags are read from the alert type object but
                    // stored on the definition.
                    alertDefinition.isEmergency = alertTypeJson.getBoolean("is_emergency");
                    alertDefinition.hasAlertAction = alertTypeJson.getBoolean("has_alert_action");

                    alertDefinition.alertType = alertType;

                    // Parse geofence/landmark
                    if (!item.isNull("zone")){

                        JSONObject zoneJSON = item.getJSONObject("zone");
                        alertDefinition.zoneId = zoneJSON.getLong("id");

                        // Alert type 2 is a landmark alert
                        if (alertDefinition.alertType.id == 2L) {
                            // We have a landmark.
                            Landmark landmark = new Landmark();
                            landmark.id = zoneJSON.getLong("id");
                            landmark.name = zoneJSON.getString("name");
                            // The landmark radius comes from the definition's range rather than
                            // from the zone, and the long cast truncates it. A range of 0.9 miles
                            // becomes a radius of 0, and 2.7 becomes 2.
                            landmark.radius = (long) alertDefinition.landmarkRangeInMiles;
                            landmark.isSharedWithAccount = zoneJSON.getBoolean("is_shared_with_account");

                            if (!zoneJSON.isNull("zone_lat_lng_points")) {
                                JSONArray pointArray = zoneJSON.getJSONArray("zone_lat_lng_points");
                                for (int indx = 0; indx < pointArray.length(); indx++) {
                                    JSONObject pJSON = pointArray.getJSONObject(indx);
                                    pJSON = pJSON.getJSONObject("lat_lng_point");
                                    Position position = new Position();
                                    position.latitude = pJSON.getDouble("latitude");
                                    position.longitude = pJSON.getDouble("longitude");
                                    // Each point overwrites the location, so a landmark zone with
                                    // several points keeps only the last one. An empty or null
                                    // point list leaves location unset.
                                    landmark.location = position;
                                }
                            }
                            alertDefinition.landmark = landmark;
                        } else {
                            // We have a geofence.
                            Geofence geofence = new Geofence();
                            geofence.id = zoneJSON.getLong("id");
                            geofence.name = zoneJSON.getString("name");
                            geofence.fillHexColor = zoneJSON.getString("fill_color");
                            // A "#" prefix is added only when the colour has none anywhere. For
                            // example, "FF0000" becomes "#FF0000", while "#FF0000" is kept as it
                            // is.
                            geofence.fillHexColor = geofence.fillHexColor.contains("#") ? geofence.fillHexColor : "#" + geofence.fillHexColor;
                            geofence.edgeHexColor = zoneJSON.getString("edge_color");
                            geofence.edgeHexColor = geofence.edgeHexColor.contains("#") ? geofence.edgeHexColor : "#" + geofence.edgeHexColor;

                            // A missing or null opacity falls back to 50. In the non-zone geofence
                            // branch below there is no fallback, and a missing opacity throws.
                            geofence.opacity = zoneJSON.has("opacity") && !zoneJSON.isNull("opacity") ? (float) zoneJSON.getDouble("opacity") : (float) 50;

                            if (!zoneJSON.isNull("zone_lat_lng_points")) {
                                JSONArray pointArray = zoneJSON.getJSONArray("zone_lat_lng_points");
                                for (int indx = 0; indx < pointArray.length(); indx++) {
                                    JSONObject pJSON = pointArray.getJSONObject(indx);
                                    pJSON = pJSON.getJSONObject("lat_lng_point");
                                    Position position = new Position();
                                    position.latitude = pJSON.getDouble("latitude");
                                    position.longitude = pJSON.getDouble("longitude");
                                    geofence.points.add(position);
                                }
                            }
                            alertDefinition.geofence = geofence;
                        }
                    } else {
                        // Parse landmark
                        if (!item.isNull("landmark")) {
                            JSONObject landmarkJSON = item.getJSONObject("landmark");
                            Landmark landmark = new Landmark();
                            landmark.id = landmarkJSON.getLong("id");
                            landmark.name = landmarkJSON.getString("name");
                            landmark.radius = landmarkJSON.getLong("radius");
                            landmark.isSharedWithAccount = landmarkJSON.getBoolean("is_shared_with_account");
                            JSONObject pJSON = landmarkJSON.getJSONObject("lat_lng_point");
                            Position position = new Position();
                            position.latitude = pJSON.getDouble("latitude");
                            position.longitude = pJSON.getDouble("longitude");
                            landmark.location = position;
                            alertDefinition.landmark = landmark;
                        }

                        // Parse geofence
                        if (!item.isNull("geofence")) {
                            JSONObject geofenceJSON = item.getJSONObject("geofence");
                            Geofence geofence = new Geofence();
                            geofence.id = geofenceJSON.getLong("id");
                            geofence.name = geofenceJSON.getString("name");
                            geofence.fillHexColor = geofenceJSON.getString("fill_color");
                            geofence.edgeHexColor = geofenceJSON.getString("edge_color");
                            geofence.fillHexColor = geofence.fillHexColor.contains("#") ? geofence.fillHexColor : "#" + geofence.fillHexColor;
                            geofence.edgeHexColor = geofence.edgeHexColor.contains("#") ? geofence.edgeHexColor : "#" + geofence.edgeHexColor;

                            geofence.opacity = (float) geofenceJSON.getDouble("opacity");

                            // Non-zone geofences list their points directly under
                            // "lat_lng_points", without the "lat_lng_point" wrapper used by zone
                            // points. The two formats must not be mixed.
                            if (!geofenceJSON.isNull("lat_lng_points")) {
                                JSONArray pointArray = geofenceJSON.getJSONArray("lat_lng_points");
                                for (int indx = 0; indx < pointArray.length(); indx++) {
                                    JSONObject pJSON = pointArray.getJSONObject(indx);
                                    Position position = new Position();
                                    position.latitude = pJSON.getDouble("latitude");
                                    position.longitude = pJSON.getDouble("longitude");
                                    geofence.points.add(position);
                                }
                            }
                            alertDefinition.geofence = geofence;
                        }
                    }

                    // Only add the active alert definitions that are running on the device
                    if (alertDefinition.isRunningOnDevice && !alertDefinition.isDeactivated) {
                        // Only definitions that are running on the device and not deactivated are
                        // returned. Inactive ones are parsed fully and then dropped, so any
                        // exception they raise still fails the whole response.
                        alertsDefinitions.add(alertDefinition);
                    }
                }
                // Success with an empty list is possible when every definition was filtered out or
                // the data array was empty.
                rep.isSuccess = true;
                rep.data = alertsDefinitions;
            } else {
                // A false "success" flag yields a failed response with no errorMessage and null
                // data.
                rep.isSuccess = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            rep.isSuccess = false;
            rep.errorMessage = e.toString();
        } catch (Exception e) {
            rep.isSuccess = false;
            rep.errorMessage = e.toString();
        }
        return rep;
    }


    /**
     * GETs the alerts history from the server
     * Notifies to the receiver with either
     * ALERTS_HISTORY, REST_ERROR or
     * REST_SERVER_DOWN
     *
     * @param assetId the asset whose alert events are requested
     * @param maxAlerts the maximum number of alert events to request
     */
    public void GetAlertsHistory (long assetId, int maxAlerts) {

        // Unlike the definitions call, this path has no "v2/" segment, and the requested count is
        // part of the path.
        String urlAddress = GetSecureRestServer() + "asset/" + assetId + "/alert-events/max/" + maxAlerts;

        mRequestQueue.getCache().remove(urlAddress);

        SDebug.Error(LOG_TAG, "ALERTS HISTORY : " + urlAddress);

        JsonRequest jsObjRequest = new JsonRequest (Request.Method.GET, urlAddress,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            GetResponse rep = parseAlertsEventsJson(response.toString());
                            if (rep.isSuccess) {
                                // The events are delivered only by broadcast under ALERTS_HISTORY.
                                // This method has no delegate path.
                                SMisc.notifyBroadcastAlertEvents(context, ALERTS_HISTORY, (ArrayList <AlertEvent>) rep.data);
                            } else {
                                SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ALERTS_HISTORY.toString());
                            }
                        } catch (Exception e) {
                            SDebug.Error(LOG_TAG, "AlertsHistory JSON Error: " + e.toString());
                            SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ALERTS_HISTORY.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SDebug.Error(LOG_TAG, "Alerts History VolleyError " +error.toString());
                        // A network failure is broadcast without naming the event, unlike the
                        // REST_ERROR cases above.
                        SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
                    }
                });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        add(jsObjRequest);
    }


    /**
     * Parses an alert-events response. A missing id, alert_definition_id, asset_id or
     * alert_definition in any item fails the whole result.
     */
    public static GetResponse<ArrayList<AlertEvent>> parseAlertsEventsJson (String json) {

        GetResponse rep = new GetResponse <ArrayList<AlertEvent>>();

        try {
            JSONObject obj = new JSONObject(json);
            if (obj.getBoolean("success")) {
                ArrayList <AlertEvent> alertEventList = new ArrayList <>();
                // One formatter is shared across the loop. This is fine because it is local to
                // this call and never reaches other threads.
                final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                JSONArray array = obj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = (JSONObject) array.get(i);

                    // Pick the alert data
                    AlertEvent alertEvent 			= new AlertEvent ();
                    alertEvent.id 					= item.getLong("id");
                    try {
                        if (!item.isNull("date_created"))
                            alertEvent.dateCreated = format.parse( item.getString("date_created"));
                    } catch (ParseException e) {
                        // An unparsable event date is logged and skipped, and the event keeps a
                        // null dateCreated.
                        SDebug.Error(LOG_TAG, "Call History Exception : " + e.toString());
                    }

                    alertEvent.alertDefinitionId 	= item.getLong("alert_definition_id");
                    alertEvent.assetId = item.getLong("asset_id");
                    // Null coordinates become 0 and null texts become empty strings, so consumers
                    // cannot tell a missing value from a real zero.
                    alertEvent.latitude = item.isNull("latitude") ? 0 : item.getDouble("latitude");
                    alertEvent.longitude = item.isNull("longitude") ? 0 : item.getDouble("longitude");
                    alertEvent.speedMph = item.isNull("speed") ? 0 : item.getInt("speed");
                    alertEvent.details = item.isNull("details") ? "" : item.getString("details");
                    alertEvent.address = item.isNull("address") ? "" : item.getString("address");

                    // Pick the alert definition
                    ArrayList <AlertDefinition> alertDefinitionList = (ArrayList <AlertDefinition>)
                            parseAlertsDefinitionsJson(
                            "{ \"success\":true, \"data\": [ " + item.getJSONObject("alert_definition").toString() +"]}"
                            ).data;
                    // The embedded definition must be running on the device and not deactivated.
                    // Otherwise the parser filters it out, get(0) throws, and the generic catch
                    // below marks the whole history response as failed rather than skipping one
                    // event.
                    alertEvent.alertDefinition = alertDefinitionList.get(0);

                    alertEventList.add( alertEvent );
                }
                rep.isSuccess = true;
                rep.data = alertEventList;
            } else rep.isSuccess = false;
        } catch (JSONException e) {
            e.printStackTrace();
            rep.isSuccess = false;
            rep.errorMessage = e.toString();
        } catch (Exception e) {
            rep.isSuccess = false;
            rep.errorMessage = e.toString();
        }
        return rep;
    }


}
