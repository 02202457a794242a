/*
 * Runs an Android login as a chain of asynchronous REST calls and reports the outcome through a
 * LoginListener. doInBackground may fetch the server version first, then logs in. A login that
 * passes the asset-state and role checks starts requests for features, groups, alert definitions
 * and last messages; groups lead to assets, and assets lead to last statuses and, when available,
 * asset features. Each successful reply sets one of eight success flags, and
 * onRestEventAnsweredHandler calls onLoginDone only once all eight are true. Failures reach the
 * listener through handleError or triggerLoginFailed, and hadFinished records that the task has
 * stopped waiting for replies.
 */
package com.quabevel.tasks;

import android.os.AsyncTask;

import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Features;
import com.quabevel.classes.Group;
import com.quabevel.classes.LastStatus;
import com.quabevel.classes.MyApplication;
import com.quabevel.classes.TextMessage;
import com.quabevel.classes.User;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.http.GetResponse;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.services.RESTService;

import java.util.ArrayList;

/**
 * The String parameters are username, password and an optional third value passed to login as
 * imei. The result type is Void because every outcome is delivered through the listener, not
 * through onPostExecute.
 */
public class LoginTask extends AsyncTask<String, Integer, Void> {
    private static final String LOG_TAG = LoginTask.class.getName();

    /**
     * Codes passed to LoginListener.onFailed. They are instance constants rather than static, so
     * callers compare against them through a task instance.
     */
    public final int EMPTY_ASSET = 1;
    public final int STOLEN = 2;
    public final int DEACTIVATED = 3;
    public final int DISABLED = 4;
    public final int DELETED = 5;
    public final int VALIDATION = 6;
    public final int FEATURES = 7;
    public final int LAST_STATUSES = 8;
    public final int INVALID_CREDENTIALS = 9;
    public final int ASSETS_FEATURES = 10;

    public final int SESSION_EXPIRED = 96;
    public final int INVALID_VERSION = 97;
    public final int INTERNAL_ERROR  = 98;
    public final int SERVER_DOWN  = 99;

    public final int NO_INTERNET  = 11;

    private RESTService restService;
    private LoginListener listener;

    /**
     * These are filled in by REST callbacks and handed to onLoginDone. Before that call they can
     * be null or only partly populated.
     */
    public User user;
    public ArrayList<Asset> allAssets;
    public ArrayList<Group> allGroups;

    /**
     * Set on every terminal outcome (success, any failure, a screened-out user) and by
     * stopEverything. It means the task is done waiting, not that login succeeded.
     */
    private boolean hadFinished = false;
    public boolean isLoginFinished(){
        return hadFinished;
    }

    /**
     * There is one flag per request. Each is reset to false when its request is sent and set to
     * true in its success callback. onRestEventAnsweredHandler requires all eight.
     */
    private boolean isUserSuccessful = false;
    private boolean isUserFeaturesSuccessful = false;
    private boolean isLastStatusSuccessful = false;
    private boolean isAssetsFeaturesSuccessful = false;
    private boolean isAssetsSuccessful = false;
    private boolean isGroupsSuccessful = false;
    private boolean isAlertDefinitionsSuccessful = false;
    private boolean isLastMessagesSuccessful = false;

    /**
     * Static, so it applies to every LoginTask instance. When it is false, or on the device type
     * flagged in AppParams, login starts without the version request.
     */
    public static boolean checkForVersion = true;

    /**
     * The Login listener.
     * Listener to pass login outcome.
     */
    public interface LoginListener {
        /**
         * At login success.
         *
         * @param user      the user
         * @param allGroups the groups
         * @param allAssets the assets
         */
        void onLoginDone(User user,
                         ArrayList<Group> allGroups,
                         ArrayList<Asset> allAssets);

        /**
         * On failed.
         *
         * @param errorCode the error code
         */
        void onFailed(int errorCode);

        /**
         * On credentials changed.
         */
        void onCredentialsChanged();

        /**
         * On user deleted.
         */
        void onUserDeleted();

        /**
         * On user deactivated.
         */
        void onUserDeactivated();

        /**
         * On user disabled.
         */
        void onUserDisabled();

        /**
         * On user stolen.
         */
        void onUserStolen();

        /**
         * On session expired.
         */
        void onSessionExpired();

        /**
         * On invalid asset type.
         */
        void onInvalidAssetType();

        /**
         * On invalid credentials.
         */
        void onInvalidCredentials();

        /**
         * On voice enabled to the user.
         */
        void onVoiceEnabled(User user);

        void onWrongServerVersion(String output);

    }

    /**
     * Sets on login listener. This listener will get results about LoginTask.
     *
     * @param listener the listener
     */
    public void setOnLoginListener(LoginListener listener) {
        // Callbacks read this field when replies arrive. With a null listener, every outcome only
        // sets hadFinished, so set it before executing the task.
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Runs on the AsyncTask worker thread. The REST calls below are asynchronous, so this
        // method returns null at once and the real work happens in their callbacks.
        restService  = RESTService.getInstance(MyApplication.getAppContext());

        // The first two parameters are required; calling execute with fewer makes these lookups
        // throw ArrayIndexOutOfBoundsException. The third is optional and becomes null.
        final String username = params[0];
        final String password = params[1];
        final String imei    = params.length > 2 ? params[2] : null;

        if (checkForVersion
            && !AppParams.isTalkPodN56N57)
        {
            // Login waits for the version reply, so the server version is stored before any login
            // data arrives.
            restService.getVersion(new IRest.VersionResponseListener() {
                @Override
                public void onVersionReceived(String serverVersion) {
                    SDebug.Error(LOG_TAG, "onVersionReceived: " + serverVersion);
                    // Save the server version in the app
                    SDebug.Error(LOG_TAG ,"ServerVersion is: " + serverVersion);
                    PreferenceHelper.saveAppSetting("server_version", serverVersion);

                    login(username, password, imei);
                }

                @Override
                public void onFailed(String errorCode) {
                    // A failed version request ends the task with SERVER_DOWN, and login is never
                    // attempted.
                    hadFinished = true;

                    if (listener != null)
                        listener.onFailed(SERVER_DOWN);
                }
            });
        }
        else
        {
            login(username, password, imei);
        }

        return null;
    }

    private void login(String username, String password, String imei){

        restService.login(
            username, password, imei
            , new IRest.LoginResponseListener() {
                @Override
                public void onSuccess(User _user) {
                    // The order of the checks below decides which outcome wins. For example, an
                    // asset that is both disabled and stolen reports onUserDisabled, because the
                    // disabled check comes first.
                    isUserSuccessful = false;
                    if (listener == null){
                        hadFinished = true;
                        return;
                    }

                    // This is checked before any _user.asset field is read; a user without an
                    // asset fails with EMPTY_ASSET.
                    if (_user.asset == null) {
                        hadFinished = true;
                        listener.onFailed(EMPTY_ASSET);
                        return;
                    }

                    if (_user.asset.isDeleted) {
                        hadFinished = true;
                        listener.onUserDeleted();
                    } else if (_user.asset.isDeactivated) {
                        hadFinished = true;
                        listener.onUserDeactivated();
                    } else if (_user.asset.lastStatus != null && !_user.asset.lastStatus.isEnabled) {
                        hadFinished = true;
                        listener.onUserDisabled();
                    } else if (_user.asset.lastStatus != null && _user.asset.lastStatus.isStolen) {
                        hadFinished = true;
                        listener.onUserStolen();
                    } else if (_user.role.trim().toLowerCase().equals("linx")) {
                        // The user field must be assigned before the requests start.
                        // getAlertDefinitions reads user.asset.id from the field, and the features
                        // and alert callbacks write into it.
                        user = _user;
                        isUserSuccessful = true;

                        // The four requests run concurrently and their replies can arrive in any
                        // order. getGroups continues into the asset, status and asset-feature
                        // requests.
                        getUserFeatures(_user);
                        getGroups(_user);
                        getAlertDefinitions(_user);
                        getLastMessagesFromConversations(_user);

                    } else {
                        hadFinished = true;
                        listener.onInvalidAssetType();
                    }
                }

                @Override
                public void onFailed(String errorCode) {
                    SDebug.Error(LOG_TAG, "login failed: " + errorCode);
                    hadFinished = true;
                    handleError(errorCode);
                }

                // An overload for failures that carry a parsed response. Both failure routes end
                // in handleError with an error-code string.
                @Override
                public void onFailed(GetResponse<User> response) {
                    SDebug.Error(LOG_TAG, "login failed: " + response.errorCode);
                    hadFinished = true;
                    handleError(response.errorCode);
                }
            });
    }

    private void handleError(String errorCode) {
        hadFinished = true;
        if (listener == null) return;

        // Volley failures arrive as text that contains the exception class name, so they are
        // matched by substring. ServerError maps to SERVER_DOWN and NoConnectionError maps to
        // NO_INTERNET.
        if(errorCode.contains("com.android.volley.ServerError")) {
            triggerLoginFailed(SERVER_DOWN);
        }
        else if(errorCode.contains("com.android.volley.NoConnectionError")) {
            triggerLoginFailed(NO_INTERNET);
        }
        else {
            // Keeps only the text after the last '|'. For example, "401|stolen-error" becomes
            // "stolen-error". Because the test is n > 0, a '|' at index 0 is not stripped, so
            // "|stolen-error" stays whole and falls through to SERVER_DOWN.
            int n = errorCode.lastIndexOf("|");
            if (n > 0) {
                errorCode = errorCode.substring(n + 1);
            }

            if (errorCode.equals("stolen-error")) {
                listener.onUserStolen();
            } else if (errorCode.equals("deactivated-error")) {
                listener.onUserDeactivated();
            } else if (errorCode.equals("disabled-error")) {
                listener.onUserDisabled();
            } else if (errorCode.equals("validation-error")) {
                listener.onInvalidCredentials();
            } else if (errorCode.equals("server-down")) {
                triggerLoginFailed(SERVER_DOWN);
            } else if (errorCode.equals("not-found")) {
                listener.onInvalidCredentials();
            } else if (errorCode.equals("key-validation-error")) {
                listener.onSessionExpired();
            } else {
                triggerLoginFailed(SERVER_DOWN);
            }
        }
    }

    /**
     * Gets user features.
     *
     * @param _user the user
     */
    private void getUserFeatures(final User _user)
    {
        isUserFeaturesSuccessful = false;

        // The REST calls need the service instance set in doInBackground; without it, login aborts
        // with INTERNAL_ERROR.
        if (restService == null) {
            triggerLoginFailed(INTERNAL_ERROR);
            hadFinished = true;
            return;
        }

        restService.getUserFeatures(_user.id, new IRest.UserFeaturesResponse() {

            @Override
            public void onSuccess(Features features) {
                SDebug.Error(LOG_TAG, "getUserFeatures SUCCESS");

                // A null Features reply ends the login with a FEATURES failure.
                if (features == null) {
                    SDebug.Error(LOG_TAG, "Error handling null Features from LoginTask");
                    triggerLoginFailed(FEATURES);
                    return;
                }

                // Features are written onto the shared user field, which login set to this same
                // _user before starting the request.
                user.features = features;
                isUserFeaturesSuccessful = true;

                // onVoiceEnabled is called as soon as features arrive, before login completes and
                // possibly before the other replies.
                if (features.hasVoice) {
                    if (listener != null)
                        listener.onVoiceEnabled(user);
                }
                onRestEventAnsweredHandler();
            }

            @Override
            public void onFailed(String errorCode) {
                SDebug.Error(LOG_TAG, "getUserFeatures failed: " + errorCode);
                // This failure bypasses handleError, so it is always reported as FEATURES whatever
                // the cause.
                triggerLoginFailed(FEATURES);
            }
        });
    }

    private void getGroups(User _user) {
        SDebug.Error(LOG_TAG, "getGroups " + _user.assetId);

        isGroupsSuccessful = false;

        if (restService == null) {
            triggerLoginFailed(INTERNAL_ERROR);
            return;
        }

        restService.getGroups(_user.asset.id, new IRest.GroupsResponse() {
            @Override
            public void onSuccess(ArrayList<Group> _allGroups) {
                SDebug.Error(LOG_TAG, "getGroups SUCCESS");

                allGroups = _allGroups;
                isGroupsSuccessful = true;

                // Builds the distinct asset ids across all groups. A group's embedded assets are
                // used when it has any; otherwise its assetIds list is used. For example, group A
                // with assets 1 and 2 and group B with assetIds 2 and 3 give ids [1, 2, 3]. The
                // full asset records are then requested for these ids.
                ArrayList<Long> ids = new ArrayList<Long>();
                ArrayList<Asset> tempAllAssets = new ArrayList<Asset>();
                boolean alreadyHasAssets = false;

                for (Group g : _allGroups) {
                    if (g.assets.size() > 0) {
                        for (Asset a : g.assets) {
                            // One asset can belong to several groups, so an id is added only the
                            // first time it is seen.
                            if (ids.contains(a.id))
                                continue;

                            ids.add(a.id);
                            tempAllAssets.add(a);
                        }
                        alreadyHasAssets = true;
                    } else {
                        for (Long id : g.assetIds) {
                            if (ids.contains(id)) continue;

                            ids.add(id);
                        }
                    }
                }

                if (alreadyHasAssets) {
                    getAssets(ids);
                } else {
                    getAssets(ids);
                }
            }

            @Override
            public void onFailed(String errorCode) {
                SDebug.Error(LOG_TAG, "getGroups failed: " + errorCode);
                handleError(errorCode);
            }
        });
    }

    private void getAssets(final ArrayList<Long> assetIds) {
        isAssetsSuccessful = false;

        if (restService == null) {
            triggerLoginFailed(INTERNAL_ERROR);
            return;
        }

        restService.getAssets(assetIds, new IRest.AssetsResponse() {
            @Override
            public void onSuccess(ArrayList<Asset> assets) {
                SDebug.Error(LOG_TAG, "getAssets SUCCESS");

                // allAssets must be set before getLastStatuses runs, because the status callback
                // looks up assets in this list.
                allAssets = assets;
                isAssetsSuccessful = true;

                // Last statuses and asset features are requested together for the same ids, and
                // their replies can arrive in either order.
                getLastStatuses(assetIds);

                if (SMisc.hasAssetsFeaturesAvailable()) {
                    getAssetsFeatures(assetIds);
                } else {
                    // When asset features are not available, this flag is set here so that the
                    // completion check does not wait for a request that is never sent.
                    isAssetsFeaturesSuccessful = true;
                }
            }

            @Override
            public void onFailed(String errorCode) {
                SDebug.Error(LOG_TAG, "getAssets failed: " + errorCode);
                handleError(errorCode);
            }
        });
    }

    private void getLastStatuses(ArrayList<Long> assetIds) {
        isLastStatusSuccessful = false;

        if (restService == null) {
            triggerLoginFailed(INTERNAL_ERROR);
            return;
        }

        restService.getLastStatuses(assetIds, new IRest.LastStatusesResponse() {
            @Override
            public void onSuccess(ArrayList<LastStatus> lastStatuses) {
                SDebug.Error(LOG_TAG, "getLastStatuses SUCCESS");

                // Each status is cloned onto every asset with a matching id. Statuses for ids not
                // in allAssets are ignored.
                for (LastStatus ls : lastStatuses) {

                    for (Asset a : allAssets) {
                        if (ls.assetId != a.id) continue;

                        a.lastStatus = ls.clone();
                    }
                }

                // The group and asset requests never call onRestEventAnsweredHandler themselves;
                // completion is checked here and in the asset-features reply.
                isLastStatusSuccessful = true;

                onRestEventAnsweredHandler();
            }

            @Override
            public void onFailed(String errorCode) {
                SDebug.Error(LOG_TAG, "getLastStatuses failed: " + errorCode);
                triggerLoginFailed(LAST_STATUSES);
            }
        });
    }

    private void getAssetsFeatures(ArrayList<Long> assetIds) {
        isAssetsFeaturesSuccessful = false;

        if (restService == null) {
            triggerLoginFailed(INTERNAL_ERROR);
            return;
        }

        restService.getAssetsFeatures(assetIds, new IRest.AssetsFeaturesResponse() {
            @Override
            public void onSuccess(ArrayList<Asset> assetsWithFeatures) {
                SDebug.Error(LOG_TAG, "getAssetsFeatures SUCCESS");

                for (Asset assetWithFeatures : assetsWithFeatures) {
                    for (Asset asset : allAssets) {
                        if (assetWithFeatures.id == asset.id) {
                            // Features are assigned by reference here, while last statuses are
                            // cloned.
                            asset.features = assetWithFeatures.features;
                        }
                    }
                }

                isAssetsFeaturesSuccessful = true;

                onRestEventAnsweredHandler();
            }

            @Override
            public void onFailed(String errorCode) {
                SDebug.Error(LOG_TAG, "getAssetsFeatures failed: " + errorCode);

                triggerLoginFailed(ASSETS_FEATURES);
            }
        });
    }


    private void getLastMessagesFromConversations(User _user) {
        isLastMessagesSuccessful = false;

        if ( restService == null )
        {
            triggerLoginFailed(INTERNAL_ERROR);
            return;
        }

        // Clearing the list before the request means a pending or failed request leaves it null
        // rather than holding an earlier login's messages.
        AppParams.lastMessagesDictionary = null;
        restService.getLastMessagesFromConversations(_user.asset.id, new IRest.LastMessagesResponse() {
            @Override
            public void onSuccess(ArrayList<TextMessage> lastMsgs) {
                SDebug.Error(LOG_TAG, "getLastMessagesFromConversations SUCCESS");

                AppParams.lastMessagesDictionary = lastMsgs;
                isLastMessagesSuccessful = true;
                onRestEventAnsweredHandler();
            }

            @Override
            public void onFailed(String errorCode) {
                SDebug.Error(LOG_TAG, "getLastMessagesFromConversations failed: " + errorCode);
                handleError(errorCode);
            }
        });
    }

    /**
     * Gets alert definitions.
     *
     * @param _user the user
     */
    private void getAlertDefinitions(User _user) {
        isAlertDefinitionsSuccessful = false;

        if (restService == null) {
            triggerLoginFailed(INTERNAL_ERROR);
            return;
        }

        // Uses the user field rather than _user; login assigns the same object to both before
        // calling this method.
        restService.getAlertsDefinitions( user.asset.id,new IRest.AlertDefinitionResponse() {
            @Override
            public void onSuccess(ArrayList<AlertDefinition> alertDefinitions) {
                SDebug.Error(LOG_TAG, "getAlertsDefinitions SUCCESS");

                user.alertDefinitions = alertDefinitions;
                isAlertDefinitionsSuccessful = true;

                onRestEventAnsweredHandler();
            }

            @Override
            public void onFailed(String errorCode) {
                SDebug.Error(LOG_TAG, "getAlertDefinitions failed: " + errorCode);
                handleError(errorCode);
            }
        });
    }

    /**
     * Shared failure path: it marks the task finished even when no listener is set, then reports
     * the code.
     */
    private void triggerLoginFailed(int errorType) {
        SDebug.Error(LOG_TAG, "triggerLoginFailed: " + errorType);

        hadFinished = true;
        if (listener == null) {
            return;
        }

        listener.onFailed(errorType);
    }

    /**
     * Called after each leaf reply: features, alert definitions, last messages, last statuses and
     * asset features. Only a call that finds all eight flags true continues past the check below.
     */
    private void onRestEventAnsweredHandler() {

        SDebug.Error(LOG_TAG, "onRestEventAnsweredHandler | User: " + isUserSuccessful + " | Features: " + isUserFeaturesSuccessful +
                " | Alerts: " + isAlertDefinitionsSuccessful + " | \nGroups: " + isGroupsSuccessful + " | AssetsFeatures: " +
                isAssetsFeaturesSuccessful + " | LastStatuses: " + isLastStatusSuccessful +
                " | LastMessages: " + isLastMessagesSuccessful
        );

        if (isUserSuccessful
                && isUserFeaturesSuccessful
                && isAlertDefinitionsSuccessful
                && isAssetsSuccessful
                && isGroupsSuccessful
                && isLastStatusSuccessful
                && isAssetsFeaturesSuccessful
                && isLastMessagesSuccessful )
        {
            hadFinished = true;
            if (listener == null) {
                return;
            }

            // Keep only the messages whose group or peer asset is known
            ArrayList<TextMessage> finalMessages = new ArrayList<>();

            // A group message is kept only if its groupId is among allGroups. A direct message is
            // kept only if the other party's asset is in allAssets. For example, with user.assetId
            // 5, a message from 5 to 9 looks up asset 9, and a message from 9 to 5 also looks up
            // 9.
            for (TextMessage tm : AppParams.lastMessagesDictionary) {
                if (tm.isGroup) {
                    Group g = AppParams.FindGroupFromId(Long.valueOf(tm.groupId), allGroups);
                    if (g == null)
                        continue;

                    finalMessages.add(tm);
                } else {
                    long assetId = tm.sender_asset_id != user.assetId ? tm.sender_asset_id : tm.target_asset_id;

                    Asset a = AppParams.FindAssetFromId(Long.valueOf(assetId), allAssets);

                    if (a == null)
                        continue;

                    finalMessages.add(tm);
                }
            }

            // The filtered list replaces the shared list before onLoginDone, so listeners see only
            // messages they can resolve.
            AppParams. lastMessagesDictionary = finalMessages;

            listener.onLoginDone(user, allGroups, allAssets);
        }
    }

    /**
     * Marks the task finished, cancels the pending REST requests, and cancels the AsyncTask,
     * interrupting its thread if it is still running.
     */
    public void stopEverything() {
        hadFinished = true;

        if (restService != null)
            restService.cancelAllRequests();

        this.cancel(true);
    }
}
