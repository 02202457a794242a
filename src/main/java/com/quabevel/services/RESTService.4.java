package com.quabevel.services;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quabevel.classes.Asset;
import com.quabevel.classes.BridgeRadioPortables;
import com.quabevel.classes.Group;
import com.quabevel.enums.AssetType;
import com.quabevel.http.GetResponse;
import com.quabevel.http.JsonRequest;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RESTService implements IRest
{
    public static final String ASSETS = "ASSETS";
    public static final String LOG_TAG;
    private RequestQueue mRequestQueue;

    private final Integer SOCKET_TIMEOUT_MS;

    private Context context;

    /**
     * Event names used as broadcast payloads to tell receivers which request failed.
     */
    public enum REST_EVENT
    {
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
     * Fetches one group by id and hands the first group of the response to the delegate; an empty
     * result is reported as a failure.
     */
    public void getGroup(final long group_id, final GroupResponse delegate)
    {
        // The id is sent wrapped in square brackets in the path.
        String url = GetSecureRestServer() + "groups/[" + group_id + "]";

        SDebug.Error(LOG_TAG, "GET GROUP " + url);

        // The cached entry for this URL is removed first, so every call goes to the server instead
        // of returning a stale response.
        mRequestQueue.getCache().remove(url);

        final GetResponse<ArrayList<Group>> groupsResponse = new GetResponse<>();

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            // This parse result shadows the outer groupsResponse; only this one is
                            // used by the callback.
                            GetResponse<ArrayList<Group>> groupsResponse = parseGroupsJson(response.toString());

                            if (!groupsResponse.isSuccess)
                            {
                                if (delegate != null)
                                    delegate.onFailed("REST_ERROR | success = false");
                                else
                                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.GROUPS.toString());
                                return;
                            }

                            SDebug.Error(LOG_TAG, "RECEIVED " + groupsResponse.data.size() + " GROUP");

                            // Without a delegate, a successful reply is only logged; only server
                            // failure flags are broadcast.
                            if (delegate != null && groupsResponse.data.size() > 0)
                            {
                                delegate.onSuccess(groupsResponse.data.get(0));
                            }
                            else if (delegate != null)
                            {
                                delegate.onFailed("no group received");
                            }

                        }
                        catch (Exception e)
                        {
                            SDebug.Error(LOG_TAG, "GET GROUP COMPLETE Error: " + e.toString());
                            if (delegate != null)
                                delegate.onFailed("REST_ERROR | " + e.toString());
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                SDebug.Error(LOG_TAG, "GROUP ERROR " + error.toString());
                if (delegate != null)
                    delegate.onFailed("REST_SERVER_DOWN | " + error.toString());

            }
        }
        );

        // The request uses this class's socket timeout with the library's default retry count and
        // backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        add(jsObjRequest);
    }

    //region Groups
    @Override
    public void getGroups(long asset_id)
    {
        getGroupsCompletePrivate(asset_id, null);
    }

    @Override
    public void getGroups(long asset_id, GroupsResponse delegate)
    {
        getGroupsCompletePrivate(asset_id, delegate);
    }

    /**
     * Fetches every group of the asset. With a delegate the result goes to it; without one it is
     * sent as a GROUPS_RESPONSE broadcast, and errors as REST_ERROR or REST_SERVER_DOWN
     * broadcasts.
     */
    private void getGroupsCompletePrivate(long asset_id, final GroupsResponse delegate)
    {
        String url = GetSecureRestServer() + "asset/" + asset_id + "/all-groups";

        SDebug.Error(LOG_TAG, "GET GROUPS COMPLETE " + url);

        // Clearing the cache first makes each call a fresh server request.
        mRequestQueue.getCache().remove(url);

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            GetResponse<ArrayList<Group>> groupsResponse = parseGroupsJson(response.toString());

                            if (!groupsResponse.isSuccess)
                            {
                                if (delegate != null)
                                    delegate.onFailed("REST_ERROR | success = false");
                                else
                                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.GROUPS.toString());
                                return;
                            }

                            SDebug.Error(LOG_TAG, "RECEIVED " + groupsResponse.data.size() + " GROUPS");

                            if (delegate != null)
                                delegate.onSuccess(groupsResponse.data);
                            else
                                SMisc.notifyBroadcastGroups(context,  "GROUPS_RESPONSE", groupsResponse.data);

                        }
                        catch (Exception e)
                        {
                            SDebug.Error(LOG_TAG, "GROUPS COMPLETE Error: " + e.toString());
                            if (delegate != null)
                                delegate.onFailed("REST_ERROR | " + e.toString());
                            else
                                SMisc.notifyBroadcast(context,  "REST_ERROR", REST_EVENT.GROUPS.toString());
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                SDebug.Error(LOG_TAG, "GROUPS ERROR " + error.toString());
                if (delegate != null)
                    delegate.onFailed("REST_SERVER_DOWN | " + error.toString());
                else
                    SMisc.notifyBroadcast(context,  "REST_SERVER_DOWN", "GROUPS_RESPONSE");

            }
        }
        );

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        add(jsObjRequest);
    }


    /**
     * Parses an all-groups response whose "assets" entries are full asset objects, keeping both
     * the Asset objects and their ids. Returns isSuccess false, without data, when the server
     * reports failure or the JSON does not match.
     */
    public static GetResponse<ArrayList<Group>> parseGroupsCompleteJson(String response)
    {
        GetResponse<ArrayList<Group>> groupsResponse = new GetResponse<>();
        try
        {
            JSONObject mainResponse = new JSONObject(response);

            boolean success = mainResponse.getBoolean("success");

            if (!success)
            {
                groupsResponse.isSuccess = false;
                return groupsResponse;
            }

            JSONArray groups = mainResponse.getJSONArray("data");

            ArrayList<Group> groupsList = new ArrayList<>();

            for (int i = 0; i < groups.length(); ++i)
            {
                JSONObject group = groups.getJSONObject(i);

                Group jGroup = new Group();

                jGroup.id = group.getLong("id");

                jGroup.isVoiceGroup = group.getBoolean("is_talk_group");

                jGroup.isAdHoc = group.getBoolean("is_ad_hoc");

                jGroup.isMessage = group.getBoolean("is_message");

                jGroup.isCategoryGroup = group.getBoolean("is_category");

                // A null sip_id is stored as 0.
                jGroup.sipId = group.isNull("sip_id") ? 0 : group.getLong("sip_id");

                jGroup.name = group.getString("name");

                // A group without call_priority gets the value 10.
                jGroup.groupCallPriority = group.has("call_priority") ? group.getInt("call_priority") : 10;

                //Assets
                jGroup.assets = new ArrayList<>();
                ArrayList<Long> assets_ids = new ArrayList<>();
                JSONArray assets = group.getJSONArray("assets");
                for (int j = 0; j < assets.length(); ++j)
                {
                    JSONObject asset = assets.getJSONObject(j);
                    Asset jAsset = new Asset(asset);

                    // Assets with an id of zero or less are left out of both assets and assetIds,
                    // so the two lists stay in step.
                    if (jAsset.id > 0)
                    {
                        assets_ids.add(jAsset.id);
                        jGroup.assets.add(jAsset);
                    }
                }

                jGroup.assetIds = assets_ids;

                //Monitoring
                JSONArray monitoring = group.getJSONArray("monitoring");

                ArrayList<Long> monitoring_ids = new ArrayList<>();

                for (int j = 0; j < monitoring.length(); ++j)
                {
                    monitoring_ids.add(monitoring.getLong(j));
                }

                jGroup.monitoringAssetsIds = monitoring_ids;


                //Scan list: only ids not already monitored are added
                JSONArray scanList = group.getJSONArray("scan_list");

                ArrayList<Long> scanListIds = new ArrayList<>();

                // A scan id equal to a monitoring id is skipped. For example, monitoring [5, 7]
                // and scan_list [7, 9] give monitoringAssetsIds [5, 7, 9].
                for (int j = 0; j < scanList.length(); ++j)
                {
                    boolean isOnScan = false;
                    long assetId = scanList.getLong(j);
                    // The comparison unboxes mon, so it compares values, not Long identities.
                    for (Long mon : jGroup.monitoringAssetsIds)
                    {
                        if (mon == assetId)
                            isOnScan = true;
                    }
                    if (!isOnScan)
                        scanListIds.add(scanList.getLong(j));
                }

                // Scan ids are appended after the monitoring ids, so monitored ids come first in
                // the list.
                jGroup.monitoringAssetsIds.addAll(scanListIds);


                groupsList.add(jGroup);
            }

            // Groups are sorted by their own natural order before delivery, so callers do not get
            // the server order.
            Collections.sort(groupsList);

            groupsResponse.isSuccess = true;
            groupsResponse.data = groupsList;

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            groupsResponse.isSuccess = false;
            groupsResponse.errorMessage = e.toString();
        }
        catch (Exception e)
        {
            groupsResponse.isSuccess = false;
            groupsResponse.errorMessage = e.toString();
        }
        return groupsResponse;
    }

    /**
     * Fetches the groups of the asset and then, for each group, the assets including bridges,
     * before delivering the completed groups.
     */
    private void getGroupsPrivate(long asset_id, final GroupsResponse delegate)
    {
        String url = GetSecureRestServer() + "asset/" + asset_id + "/groups";

        SDebug.Error(LOG_TAG, "GET GROUPS " + url);

        mRequestQueue.getCache().remove(url);

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            final GetResponse<ArrayList<Group>> groupsResponse = parseGroupsJson(response.toString());

                            if (!groupsResponse.isSuccess)
                            {
                                if (delegate != null)
                                    delegate.onFailed("REST_ERROR | success = false");
                                else
                                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.GROUPS.toString());
                                return;
                            }

                            // A failed response returns before this point, so data is set here.
                            if (groupsResponse.data.size() > 0)
                            {
                                // Only element 0 is used, as a completion counter shared by all
                                // per-group callbacks; an array is used so the anonymous classes
                                // can change it while it stays a final local.
                                final int[] groupsWithBridgesRequestDone = new int[groupsResponse.data.size()];

                                groupsWithBridgesRequestDone[0] = 0;

                                for (int i = 0; i < groupsResponse.data.size(); ++i)
                                {
                                    final Group group = groupsResponse.data.get(i);

                                    // One bridge lookup is started per group; the groups are
                                    // delivered only after all of these have called back, so the
                                    // ids added here are already in the groups handed to the
                                    // delegate.
                                    getAssetsForGroupWithBridges(group.id, new AssetsResponse()
                                    {
                                        @Override
                                        public void onSuccess(ArrayList<Asset> assets)
                                        {
                                            SDebug.Error(LOG_TAG, "getAssetsForGroupWithBridges onSuccess " + assets.size());

                                            // Only Tier2 and Tetra assets are merged, into both
                                            // the member ids and the monitored ids, skipping ids
                                            // already present so repeated entries are not
                                            // duplicated.
                                            for (Asset asset : assets)
                                                if (asset.assetType == AssetType.Tier2 || asset.assetType == AssetType.Tetra)
                                                {
                                                    if (!group.assetIds.contains(asset.id))
                                                        group.assetIds.add(asset.id);

                                                    if (!group.monitoringAssetsIds.contains(asset.id))
                                                        group.monitoringAssetsIds.add(asset.id);
                                                }

                                            // Success and failure both count as one finished
                                            // lookup, so the list is delivered once every group
                                            // has answered, whatever the outcome of each lookup.
                                            synchronized (groupsWithBridgesRequestDone)
                                            {
                                                groupsWithBridgesRequestDone[0] += 1;

                                                // The check is done inside the same lock as the
                                                // increment, so only the callback that brings the
                                                // count up to the number of groups delivers the
                                                // result.
                                                if (groupsWithBridgesRequestDone[0] >= groupsResponse.data.size())
                                                {
                                                    SDebug.Error(LOG_TAG, "RECEIVED " + groupsResponse.data.size() + " GROUPS");

                                                    if (delegate != null)
                                                        delegate.onSuccess(groupsResponse.data);
                                                    else
                                                        SMisc.notifyBroadcastGroups(context,  "GROUPS_RESPONSE", groupsResponse.data);
                                                }
                                            }

                                        }

                                        @Override
                                        public void onFailed(String errorMessage)
                                        {
                                            SDebug.Error(LOG_TAG, "getAssetsForGroupWithBridges Failed " + errorMessage);

                                            synchronized (groupsWithBridgesRequestDone)
                                            {
                                                groupsWithBridgesRequestDone[0] += 1;

                                                if (groupsWithBridgesRequestDone[0] >= groupsResponse.data.size())
                                                {
                                                    SDebug.Error(LOG_TAG, "RECEIVED " + groupsResponse.data.size() + " GROUPS");

                                                    if (delegate != null)
                                                        delegate.onSuccess(groupsResponse.data);
                                                    else
                                                        SMisc.notifyBroadcastGroups(context,  "GROUPS_RESPONSE", groupsResponse.data);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                            else
                            {
                                // With no groups there is nothing to wait for, so the empty list
                                // is delivered at once; the counter path would never reach its
                                // total otherwise.
                                SDebug.Error(LOG_TAG, "RECEIVED " + groupsResponse.data.size() + " GROUPS");
                                if (delegate != null)
                                    delegate.onSuccess(groupsResponse.data);
                                else
                                    SMisc.notifyBroadcastGroups(context,  "GROUPS_RESPONSE", groupsResponse.data);
                            }

                        }
                        catch (Exception e)
                        {
                            SDebug.Error(LOG_TAG, "GROUPS Error: " + e.toString());
                            if (delegate != null)
                                delegate.onFailed("REST_ERROR | " + e.toString());
                            else
                                SMisc.notifyBroadcast(context,  "REST_ERROR", REST_EVENT.GROUPS.toString());
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                SDebug.Error(LOG_TAG, "GROUPS ERROR " + error.toString());
                if (delegate != null)
                    delegate.onFailed("REST_SERVER_DOWN | " + error.toString());
                else
                    SMisc.notifyBroadcast(context,  "REST_SERVER_DOWN", "GROUPS_RESPONSE");

            }
        }
        );

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        add(jsObjRequest);
    }

    /**
     * Parses a groups response whose asset entries are plain ids, then folds scan list and
     * portable ids into the monitored ids. Returns isSuccess false, without data, on a server
     * failure flag or bad JSON.
     */
    public static GetResponse<ArrayList<Group>> parseGroupsJson(String response)
    {
        GetResponse<ArrayList<Group>> groupsResponse = new GetResponse<>();
        try
        {
            JSONObject mainResponse = new JSONObject(response);

            boolean success = mainResponse.getBoolean("success");

            if (!success)
            {
                groupsResponse.isSuccess = false;
                return groupsResponse;
            }

            JSONArray groups = mainResponse.getJSONArray("data");

            ArrayList<Group> groupsList = new ArrayList<>();

            for (int i = 0; i < groups.length(); ++i)
            {
                JSONObject group = groups.getJSONObject(i);

                Group jGroup = new Group();

                jGroup.id = group.getLong("id");

                jGroup.isVoiceGroup = group.getBoolean("is_talk_group");

                jGroup.isAdHoc = group.getBoolean("is_ad_hoc");

                jGroup.isMessage = group.getBoolean("is_message");

                jGroup.isCategoryGroup = group.getBoolean("is_category");

                jGroup.sipId = group.isNull("sip_id") ? 0 : group.getLong("sip_id");

                jGroup.name = group.getString("name");

                jGroup.groupCallPriority = group.has("call_priority") ? group.getInt("call_priority") : 10;

                // The member ids are read from "assetIds" when that key exists and from "assets"
                // otherwise; both are read as plain arrays of ids.
                JSONArray assets = group.has("assetIds") ? group.getJSONArray("assetIds") : group.getJSONArray("assets");

                ArrayList<Long> assets_ids = new ArrayList<>();

                for (int j = 0; j < assets.length(); ++j)
                {
                    assets_ids.add(assets.getLong(j));
                }

                jGroup.assetIds = assets_ids;

                //Monitoring
                JSONArray monitoring = group.getJSONArray("monitoring");

                ArrayList<Long> monitoring_ids = new ArrayList<>();

                for (int j = 0; j < monitoring.length(); ++j)
                {
                    monitoring_ids.add(monitoring.getLong(j));
                }

                jGroup.monitoringAssetsIds = monitoring_ids;


                //Scan list: only ids not already monitored are added
                JSONArray scanList = group.getJSONArray("scan_list");

                ArrayList<Long> scanListIds = new ArrayList<>();

                // Same merge as in the complete parser: monitoring [5, 7] with scan_list [7, 9]
                // gives [5, 7, 9].
                for (int j = 0; j < scanList.length(); ++j)
                {
                    boolean isOnScan = false;
                    long assetId = scanList.getLong(j);
                    for (Long mon : jGroup.monitoringAssetsIds)
                    {
                        if (mon == assetId)
                            isOnScan = true;
                    }
                    if (!isOnScan)
                        scanListIds.add(scanList.getLong(j));
                }

                jGroup.monitoringAssetsIds.addAll(scanListIds);

                //Portables
                if (group.has("portables") && !group.isNull("portables"))
                {
                    ArrayList<BridgeRadioPortables> portablesIds = new ArrayList<>();
                    JSONArray portables = group.getJSONArray("portables");

                    for (int j = 0; j < portables.length(); ++j)
                    {
                        JSONObject port = portables.getJSONObject(j);
                        BridgeRadioPortables bridgeRadioPortables = new BridgeRadioPortables(port);

                        portablesIds.add(bridgeRadioPortables);

                        // Every portable asset id becomes both a member and a monitored id of the
                        // group, added only if not already present.
                        for (Long portabletId : bridgeRadioPortables.asset_ids)
                        {
                            if (!jGroup.assetIds.contains(portabletId))
                                jGroup.assetIds.add(portabletId);

                            if (!jGroup.monitoringAssetsIds.contains(portabletId))
                                jGroup.monitoringAssetsIds.add(portabletId);
                        }
                    }
                }

                groupsList.add(jGroup);

            }

            // The sort runs after all ids are merged, so group order does not depend on the
            // portables.
            Collections.sort(groupsList);

            groupsResponse.isSuccess = true;
            groupsResponse.data = groupsList;

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            groupsResponse.isSuccess = false;
            groupsResponse.errorMessage = e.toString();
        }
        catch (Exception e)
        {
            groupsResponse.isSuccess = false;
            groupsResponse.errorMessage = e.toString();
        }
        return groupsResponse;

    }

    /**
     * Fetches the assets of a group including bridges. Without a delegate the result is broadcast
     * as ASSIGNED_RESPONSE.
     */
    @Override
    public void getAssetsForGroupWithBridges(long group_id, final AssetsResponse delegate)
    {
        String url = GetSecureRestServer()
                + "asset/group/"
                + group_id + "/include-bridge";

        SDebug.Error(LOG_TAG, "GET ASSETS FOR GROUP " + url);

        mRequestQueue.getCache().remove(url);

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            // The response is parsed by parseGroupWithBridgesResponseJson; a false
                            // success flag is reported as REST_ERROR for ASSETS.
                            GetResponse<ArrayList<Asset>> assetsResponse = parseGroupWithBridgesResponseJson(response.toString());
                            if (!assetsResponse.isSuccess)
                            {
                                if (delegate != null)
                                    delegate.onFailed("REST_ERROR | success = false");
                                else
                                    SMisc.notifyBroadcast(context,  "REST_ERROR", REST_EVENT.ASSETS.toString());
                                return;
                            }

                            SDebug.Error(LOG_TAG, "RECEIVED " + assetsResponse.data.size() + " GROUPS WITH ASSETS & BRIDGES");

                            if (delegate != null)
                                delegate.onSuccess(assetsResponse.data);
                            else
                                SMisc.notifyBroadcastAssets(context,  "ASSIGNED_RESPONSE", assetsResponse.data);
                        }
                        catch (Exception e)
                        {
                            SDebug.Error(LOG_TAG, "GROUPS WITH ASSETS & BRIDGES Error: " + e.toString());
                            if (delegate != null)
                                delegate.onFailed("REST_ERROR | " + e.toString());
                            else
                                SMisc.notifyBroadcast(context,  "REST_ERROR", REST_EVENT.ASSETS.toString());
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Transport errors are broadcast under GROUPS_RESPONSE, not ASSETS, when there is
                // no delegate.
                SDebug.Error(LOG_TAG, "GROUPS ERROR " + error.toString());
                if (delegate != null)
                    delegate.onFailed("REST_SERVER_DOWN | " + error.toString());
                else
                    SMisc.notifyBroadcast(context,  "REST_SERVER_DOWN", "GROUPS_RESPONSE");
            }
        }
        );

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        add(jsObjRequest);
    }

}
