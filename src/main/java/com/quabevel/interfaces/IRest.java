/*
 * Declares the REST client: login, token, maintenance check, audio registration and group entry,
 * and fetches for groups, assets, statuses, alert definitions, features, last messages, beacons
 * and reverse geocoding. Most calls come in pairs, one without a listener and one taking a
 * callback interface declared here; a few exist only with a callback. Every method returns void,
 * so results arrive through those callbacks, and many callbacks pair onSuccess with an onFailed
 * that gets only an error message.
 */
package com.quabevel.interfaces;

import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.Asset;
import com.quabevel.classes.BeaconInfo;
import com.quabevel.classes.Features;
import com.quabevel.classes.Group;
import com.quabevel.classes.LastStatus;
import com.quabevel.classes.Maintenance;
import com.quabevel.classes.TextMessage;
import com.quabevel.classes.User;
import com.quabevel.http.GetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public interface IRest {

    void login(String username, String password, String companyId);

    void login(String username, String password, String companyId, LoginResponseListener listener);

    void getToken();

    void getToken(TokenResponseListener listener);

    void checkMaintenance(MaintenanceResponseListener listener);

    void audioRegister(String username, String password);

    void audioRegister(String username, String password, AudioRegisterResponseListener audioRegisterResponseListener);

    void audioUnRegister(String username);

    void audioUnRegister(String username, AudioUnRegisterResponseListener audioUnRegisterResponseListener);

    /**
     * The group-entry callback receives the userId and Group again on both outcomes, so one
     * listener can tell several calls apart.
     */
    void audioEnterGroup(long userId, Group group);

    void audioEnterGroup(long userId, Group group, AudioEnterGroupResponseListener audioEnterGroupResponseListener);

    void getGroups(long userId);

    void getGroups(long userId, GroupsResponse groupsResponse);

    void getAssets(List<Long> groupIdList);

    void getAssets(List<Long> groupIdList, AssetsResponse assetsResponse);

    /**
     * Like checkMaintenance, getAssetsFeatures, getBeacons and both reverse geocoding calls, this
     * one has no overload without a callback.
     */
    void getAssetsForGroupWithBridges(long userId, AssetsResponse assetsResponse);

    void getLastStatuses(List<Long> assetIds);

    void getLastStatuses(List<Long> assetIds, LastStatusesResponse lastStatusesResponse);

    void getAlertsDefinitions(long userId);

    void getAlertsDefinitions(long userId, AlertDefinitionResponse alertDefinitionResponse);

    /**
     * Takes an ArrayList of ids here, where getAssets and getLastStatuses take a List.
     */
    void getAssetsFeatures(ArrayList<Long> assetIds, AssetsFeaturesResponse assetsFeaturesResponse);

    void getUserFeatures(long userId);

    void getUserFeatures(long userId, UserFeaturesResponse userFeaturesResponse);

    void getLastMessagesFromConversations(long userId);

    void getLastMessagesFromConversations(long userId, LastMessagesResponse lastMessagesResponse);

    void getBeacons(ArrayList<String> beaconMacAddresses, BeaconsResponse beaconsResponse);

    /**
     * Both geocoders share one signature and one callback, which gets the address as a list of
     * string components.
     */
    void getOsmReverseGeocoding(double latitude, double longitude, String language, ReverseGeocodingResponse reverseGeocodingResponse);

    void getGoogleReverseGeocoding(double latitude, double longitude, String language, ReverseGeocodingResponse reverseGeocodingResponse);

    /**
     * Base error callback, typed by the payload of the GetResponse it receives.
     */
    interface GenericResponseListener<T> {

        void onRestError(GetResponse<T> response);
    }

    /**
     * Extends the raw GenericResponseListener, so its onRestError takes an untyped GetResponse
     * alongside the two typed Maintenance callbacks.
     */
    interface MaintenanceResponseListener extends GenericResponseListener {

        void onEverythingWorking();

        void onFailed(GetResponse<Maintenance> response);

        void onMaintenanceInProgress(GetResponse<Maintenance> response);
    }

    interface CompanyResponseListener {

        void onCompanyReceived(String companyRoute, String logoUrl, String companyTitle, String companyMotto);

        void onFailed(String errorMessage);
    }

    interface LoginBannerResponseListener {

        void onLoginBannerReceived(String loginBanner);

        void onFailed(String errorMessage);
    }

    interface VersionResponseListener {

        void onVersionReceived(String version);

        void onFailed(String errorMessage);
    }

    interface TokenResponseListener {

        /**
         * Gets the token as a String; a failure carries only a message.
         */
        void onTokenReceived(String token);

        void onTokenFailed(String errorMessage);
    }

    interface LoginResponseListener {

        void onSuccess(User user);

        void onFailed(String errorMessage);

        /**
         * Two onFailed overloads: one with just a message, one with the whole GetResponse so the
         * listener can read status, error code and token state.
         */
        void onFailed(GetResponse<User> response);
    }

    interface AudioRegisterResponseListener {

        /**
         * Success and failure both report a domain string rather than an error message.
         */
        void onAudioRegisteredSuccessful(String domain);

        void onAudioRegisteredUnsuccessful(String domain);
    }

    interface AudioUnRegisterResponseListener {

        void onSuccess(String domain);

        void onFailed(String errorMessage);
    }

    interface UserFeaturesResponse {

        void onSuccess(Features features);

        void onFailed(String errorMessage);
    }

    interface AudioEnterGroupResponseListener {

        void onAudioEnterGroupSuccess(long userId, Group group);

        void onAudioEnterGroupFailed(long userId, Group group, String errorMessage);
    }

    interface GroupsResponse {

        void onSuccess(ArrayList<Group> groups);

        void onFailed(String errorMessage);
    }

    interface GroupResponse {

        void onSuccess(Group group);

        void onFailed(String errorMessage);
    }

    interface AssetsResponse {

        void onSuccess(ArrayList<Asset> contacts);

        void onFailed(String errorMessage);
    }

    /**
     * This and the next interface have one method each; MobileLastStatusRouteResponse gets a
     * status flag and a raw JSONObject instead of parsed objects.
     */
    interface RecordingExistsResponse {

        void onResult(boolean recordingExists);
    }

    interface MobileLastStatusRouteResponse {

        void onResult(boolean status, JSONObject result);
    }

    interface LastStatusesResponse {

        void onSuccess(ArrayList<LastStatus> statuses);

        void onFailed(String errorMessage);
    }

    interface AlertDefinitionResponse {

        void onSuccess(ArrayList<AlertDefinition> alertDefinitionList);

        void onFailed(String errorMessage);
    }

    interface AssetsFeaturesResponse {

        /**
         * Delivers features as Asset objects, not as Features the way UserFeaturesResponse does.
         */
        void onSuccess(ArrayList<Asset> assetsFeatures);

        void onFailed(String errorMessage);
    }

    interface LastMessagesResponse {

        void onSuccess(ArrayList<TextMessage> lastMessages);

        void onFailed(String errorMessage);
    }

    interface BeaconsResponse {

        void onSuccess(ArrayList<BeaconInfo> beaconsInfo);

        void onFailed(String errorMessage);
    }

    interface ReverseGeocodingResponse {

        void onSuccess(ArrayList<String> addressComponents);

        void onFailed(String errorMessage);
    }
}
