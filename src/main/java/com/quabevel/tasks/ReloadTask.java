/*
 * Reloads one user's account data and reports to a ReloadListener how it differs from a snapshot
 * the caller puts in the previous* fields. doInBackground first checks the asset, either through
 * its last status or by logging in again. On a usable asset it starts three requests: groups, user
 * features and alert definitions. The groups reply leads to assets, then to asset features (when
 * available) and last statuses, which are merged into the asset objects. Each completing request
 * calls checkEverythingLoaded, which acts only once every piece is present, then compares new data
 * against previous data and fires the matching callbacks; request failures go to onRequestFailed.
 */
package com.quabevel.tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Features;
import com.quabevel.classes.Group;
import com.quabevel.classes.LastStatus;
import com.quabevel.classes.LinxConfiguration;
import com.quabevel.classes.MyApplication;
import com.quabevel.classes.User;
import com.quabevel.http.GetResponse;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.services.RESTService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The AsyncTask result is always null; outcomes reach the caller only through reloadDelegate.
 * previousUser must be set before execute, because the new-route copy and every comparison in
 * checkEverythingLoaded read it.
 */
public class ReloadTask extends AsyncTask<User, Integer, Void> {

    private final static String LOG_TAG = ReloadTask.class.getName();
    /**
     * Assigned at the start of doInBackground; every later request in the chain goes through this
     * instance.
     */
    private RESTService restService;
    /**
     * The previous lists start empty. With an empty previous list, any non-empty current list
     * counts as changed: previousGroups [] against groups [g1] leaves g1 only in the current set,
     * so hadGroupsChanged returns true.
     */
    public ArrayList<AlertDefinition> previousAlertDefinitions = new ArrayList<>();
    public ArrayList<Group> previousGroups = new ArrayList<>();
    public ArrayList<Asset> previousAssets = new ArrayList<>();
    public ReloadListener reloadDelegate = null;
    public User previousUser;

    /**
     * Current values, null until their request succeeds; checkEverythingLoaded treats null as "not
     * loaded yet".
     */
    public ArrayList<AlertDefinition> alertDefinitions;
    public ArrayList<Group> groups;
    public ArrayList<Asset> assets;
    public User user;

    /**
     * These two flags gate checkEverythingLoaded. When SMisc.hasAssetsFeaturesAvailable() is
     * false, isAssetsFeaturesSuccessful is set true without fetching asset features.
     */
    private boolean isLastStatusSuccessful = false;
    private boolean isAssetsFeaturesSuccessful = false;

    /**
     * One reload can fire several of these callbacks in the order checkEverythingLoaded lists
     * them. onDeleted and onDeactivated replace all change callbacks. onRequestFailed may fire
     * once for each request that fails.
     */
    public interface ReloadListener {
        void onCredentialsChanged();

        void onFeaturesChanged(Features current, Features previous);

        void onConfigurationChanged(LinxConfiguration current, LinxConfiguration previous);

        void onLastStatusChanged(LastStatus lastStatus);

        void onGroupsChanged(ArrayList<Group> groups);

        void onAlertDefinitionsChanged(ArrayList<AlertDefinition> alertDefinitions);

        void onAssetsChanged(ArrayList<Asset> assets);

        void onDeleted();

        void onDeactivated(DeactivatedReason reason);

        void onReportingIntervalSettings(long new_seconds, long old_seconds);

        void onRequestFailed(String errorMessage);
    }

    /**
     * DEACTIVATED is also reported when the new-route status lookup returns no status for the
     * asset.
     */
    public enum DeactivatedReason
    {
        STOLEN,
        DISABLED,
        DEACTIVATED
    }

    public ReloadTask() {

    }

    /**
     * The deletion and deactivation branches in doInBackground call reloadDelegate without a null
     * check, so those paths need a listener set before execute.
     */
    public void setResponseListener(final ReloadListener response) {
        reloadDelegate = response;
    }


    @Override
    protected Void doInBackground(User... params) {

        restService = RESTService.getInstance(MyApplication.getAppContext());
        // On the new route the credentials are not resent. The asset is checked only through its
        // last status, and the new user is built from a copy of previousUser.
        if (RESTService.USE_NEW_LOGIN_ROUTE == true) {
            ArrayList<Long> assets = new ArrayList<>();
            assets.add((long) params[0].assetId);
            // Only params[0]'s asset is queried, so at most the first status in the reply is used.
            restService.getLastStatuses(assets, new IRest.LastStatusesResponse() {

                @Override
                public void onSuccess(ArrayList<LastStatus> lastStatuses) {
                    if (lastStatuses.size() == 0) {   // asset no longer present
                        reloadDelegate.onDeactivated(DeactivatedReason.DEACTIVATED);
                    } else {
                        // Stolen is checked before enabled, so an asset that is both stolen and
                        // disabled reports STOLEN.
                        LastStatus lastStatus = lastStatuses.get(0);

                        if (lastStatus.isStolen) {   // asset is stolen
                            reloadDelegate.onDeactivated(DeactivatedReason.STOLEN);
                        } else if (!lastStatus.isEnabled) {  // asset is disabled
                            reloadDelegate.onDeactivated(DeactivatedReason.DISABLED);
                        } else {  // asset still exists and is ready to be used
                            Gson gson = new Gson();

                            user = new User();
                            // The Gson round trip builds a separate User object graph from JSON.
                            // Setting features and lastStatus on user therefore leaves
                            // previousUser as it was for the later comparisons.
                            user = gson.fromJson(gson.toJson(previousUser), User.class);
                            // Clearing features makes checkEverythingLoaded wait for
                            // getUserFeatures instead of passing on the copied value.
                            user.features = null;
                            // This status, not the ones merged into the assets list, is the one
                            // compared in the last-status step.
                            user.asset.lastStatus = lastStatus;

                            // None of the three calls waits on another. Each chain ends in
                            // checkEverythingLoaded (groups through assets and statuses), so
                            // whichever finishes last triggers the comparison.
                            getGroups(params[0].assetId);
                            getUserFeatures(params[0].id);
                            getAlertDefinitions(params[0].assetId);
                        }
                    }
                }

                @Override
                public void onFailed(String errMsg) {
                    SDebug.Error("ReloadTask: onFailed: " + errMsg);
                    if (reloadDelegate != null) {
                        reloadDelegate.onRequestFailed(errMsg);
                    }
                }
            });
        } else {
            // The old route logs in again with the credentials and IMEI from params[0].
            restService.login(params[0].login, params[0].password, params[0].imei, new IRest.LoginResponseListener() {

                @Override
                public void onSuccess(User _user) {
                    // As on the new route, features are cleared so that completion waits for
                    // getUserFeatures.
                    _user.features = null;
                    user = _user;
                    // The checks run in the order deleted, deactivated, disabled, stolen. An asset
                    // that is both disabled and stolen reports DISABLED here, the reverse of the
                    // new route.
                    if (user.asset.isDeleted == true) {
                        reloadDelegate.onDeleted();
                    } else if (user.asset.isDeactivated == true) {
                        reloadDelegate.onDeactivated(DeactivatedReason.DEACTIVATED);
                    } else if (user.asset.lastStatus != null && user.asset.lastStatus.isEnabled == false) {
                        reloadDelegate.onDeactivated(DeactivatedReason.DISABLED);
                    } else if (user.asset.lastStatus != null && user.asset.lastStatus.isStolen == true) {
                        reloadDelegate.onDeactivated(DeactivatedReason.STOLEN);
                    } else {
                        // The ids here come from the login reply, not from params[0].
                        getGroups(user.assetId);
                        getUserFeatures(_user.id);
                        getAlertDefinitions(_user.assetId);
                    }
                }

                @Override
                public void onFailed(String errMsg) {
                    SDebug.Error("ReloadTask: onFailed: " + errMsg);
                    if (reloadDelegate != null) {
                        reloadDelegate.onRequestFailed(errMsg);
                    }
                }

                // This overload maps server error codes to listener callbacks. A code matching
                // none of the branches, such as "server-error", only logs and produces no
                // callback.
                @Override
                public void onFailed(GetResponse<User> response) {
                    String errorCode = response.errorCode;
                    SDebug.Error("ReloadTask: onFailed: errorCode: " + errorCode);
                    if(reloadDelegate == null) return;

                    if(errorCode.equals("not-found")) {
                        reloadDelegate.onDeleted();
                    } else if(errorCode.equals("stolen-error")) {
                        reloadDelegate.onDeactivated(ReloadTask.DeactivatedReason.STOLEN);
                    } else if(errorCode.equals("deactivated-error")) {
                        reloadDelegate.onDeactivated(ReloadTask.DeactivatedReason.DEACTIVATED);
                    } else if(errorCode.equals("disabled-error")) {
                        reloadDelegate.onDeactivated(ReloadTask.DeactivatedReason.DISABLED);
                    } else if(errorCode.equals("validation-error")) {
                        // A validation message containing 'disabled' with the single quotes maps
                        // to DEACTIVATED. Any other validation message maps to DISABLED.
                        if(response.errorMessage.contains("'disabled'")) {
                            reloadDelegate.onDeactivated(ReloadTask.DeactivatedReason.DEACTIVATED);
                        } else {
                            reloadDelegate.onDeactivated(ReloadTask.DeactivatedReason.DISABLED);
                        }
                    }
                }
            });
        }
        // Returned right after the requests are started; onPostExecute is not overridden, so this
        // value is not used.
        return null;
    }

    private void getGroups(final long assetId) {
        SDebug.Error(LOG_TAG, "getGroups " + assetId);

        restService.getGroups(assetId, new IRest.GroupsResponse() {

            @Override
            public void onSuccess(ArrayList<Group> groupsResponse) {
                groups = groupsResponse;
                // Collects distinct asset ids in first-seen order. A group's embedded assets take
                // precedence, and assetIds is read only when that list is empty. Example: group A
                // with assets [1,2] and group B with no assets but assetIds [2,3] give [1,2,3].
                ArrayList<Long> assetsIdsCount = new ArrayList<>();

                for (Group g : groups) {
                    if (g.assets.size() > 0) {
                        for (Asset asset : g.assets) {
                            if (!assetsIdsCount.contains(asset.id)) {
                                assetsIdsCount.add(asset.id);
                            }
                        }
                    } else {
                        for (Long id : g.assetIds) {
                            if (!assetsIdsCount.contains(id)) {
                                assetsIdsCount.add(id);
                            }
                        }
                    }

                }

                // Runs even when there are no groups, in which case it passes an empty id list.
                getAssets(assetsIdsCount);
            }

            @Override
            public void onFailed(String errMsg) {
                if (reloadDelegate != null) {
                    reloadDelegate.onRequestFailed(errMsg);
                }
            }
        });
    }

    private void getAssets(final ArrayList<Long> assetsIds) {
        SDebug.Error(LOG_TAG + "_getAssets", "inside function getAssets");

        restService.getAssets(assetsIds, new IRest.AssetsResponse() {

            @Override
            public void onSuccess(ArrayList<Asset> _assets) {
                // These Asset objects are later modified in place by the features and status
                // replies, so assets holds the merged result once the gate passes.
                assets = _assets;

                // Features are fetched only when available. Otherwise the features flag is set
                // directly so that completion can still pass.
                if(SMisc.hasAssetsFeaturesAvailable()) {
                    // Both follow-up requests use the same id list that was sent for the assets.
                    getAssetsFeatures(assetsIds);
                } else {
                    isAssetsFeaturesSuccessful = true;
                }

                // Last statuses are requested whether or not features are fetched, so
                // isLastStatusSuccessful always depends on this call.
                getLastStatuses(assetsIds);
            }

            @Override
            public void onFailed(String errMsg) {
                if (reloadDelegate != null) {
                    reloadDelegate.onRequestFailed(errMsg);
                }
            }
        });
    }

    private void getLastStatuses(final ArrayList<Long> assetsIds) {
        SDebug.Error(LOG_TAG + "_getLastStatuses", "inside function getLastStatuses");
        // Reset so that a stale true cannot let the completion gate pass before this reply
        // arrives.
        isLastStatusSuccessful = false;

        if (restService == null) {
            if (reloadDelegate != null) {
                reloadDelegate.onRequestFailed("restServer error");
            }

            return;
        }

        restService.getLastStatuses(assetsIds, new IRest.LastStatusesResponse() {

            @Override
            public void onSuccess(ArrayList<LastStatus> lastStatues) {

                SDebug.Error(LOG_TAG, "getLastStatuses SUCCESS");
                // Matches by assetId and stores a clone on each matching asset. A status with no
                // matching asset is dropped. An asset without a status keeps the lastStatus it
                // arrived with.
                for (LastStatus status : lastStatues) {
                    for (Asset asset : assets) {
                        if (status.assetId == asset.id) {
                            asset.lastStatus = status.clone();
                        }
                    }
                }
                isLastStatusSuccessful = true;
                checkEverythingLoaded();
            }

            @Override
            public void onFailed(String errMsg) {
                SDebug.Error(LOG_TAG, "getLastStatuses failed: " + errMsg);
                if (reloadDelegate != null) {
                    reloadDelegate.onRequestFailed(errMsg);
                }
            }
        });
    }

    private void getAssetsFeatures(final ArrayList<Long> assetsIds) {
        SDebug.Error(LOG_TAG + "_getAssetsFeatures", "inside function getAssetsFeatures");
        // Reset for the same reason as isLastStatusSuccessful.
        isAssetsFeaturesSuccessful = false;

        restService.getAssetsFeatures(assetsIds, new IRest.AssetsFeaturesResponse() {

            @Override
            public void onSuccess(ArrayList<Asset> assetsFeatures) {

                SDebug.Error(LOG_TAG, "getAssetsFeatures SUCCESS");
                // Only the features field is copied, onto each asset with a matching id; assets
                // missing from the reply keep their features.
                for (Asset featuresAsset : assetsFeatures) {
                    for (Asset asset : assets) {
                        if(featuresAsset.id == asset.id) {
                            asset.features = featuresAsset.features;
                        }
                    }
                }
                isAssetsFeaturesSuccessful = true;
                checkEverythingLoaded();
            }

            @Override
            public void onFailed(String errMsg) {
                SDebug.Error(LOG_TAG, "getAssetsFeatures failed: " + errMsg);
                if (reloadDelegate != null) {
                    reloadDelegate.onRequestFailed(errMsg);
                }
            }
        });
    }

    // region User features
    private void getUserFeatures(long userId) {
        SDebug.Error(LOG_TAG + "_getUserFeatures", "inside function getUserFeatures");
        restService.getUserFeatures(userId, new IRest.UserFeaturesResponse() {

            @Override
            public void onSuccess(Features features) {
                // On null it returns without calling checkEverythingLoaded, so user.features stays
                // null and no completion callback follows for this reload.
                if (features == null) {
                    SDebug.Error(LOG_TAG, "Error handling null Features from LoginTask");
                    return;
                }
                // user was assigned before this request started. The configuration is taken from
                // the features reply, so the configuration step sees it only after this point.
                user.features = features;
                user.configuration = features.configuration;

                checkEverythingLoaded();
            }

            @Override
            public void onFailed(String errMsg) {
                if (reloadDelegate != null) {
                    reloadDelegate.onRequestFailed(errMsg);
                }
            }
        });
    }

    // endregion

    // region Alert Definitions

    private void getAlertDefinitions(final long assetId) {
        SDebug.Error(LOG_TAG + "_getAlertDefinitions", "inside function getAlertDefinitions");
        restService.getAlertsDefinitions(assetId, new IRest.AlertDefinitionResponse() {

            @Override
            public void onSuccess(ArrayList<AlertDefinition> alertDefinitionsResponse) {
                alertDefinitions = alertDefinitionsResponse;
                checkEverythingLoaded();
            }

            @Override
            public void onFailed(String errMsg) {
                if (reloadDelegate != null) {
                    reloadDelegate.onRequestFailed(errMsg);
                }
            }
        });
    }

    // endregion

    // region Utils

    private boolean checkEverythingLoaded() {
        String LOG_TAG_LOCAL = LOG_TAG + "_checkEverythingLoaded";

        // All seven conditions must hold, so the order in which the requests finish does not
        // matter. Earlier calls only log and return false.
        if (groups != null &&
                user != null &&
                assets != null &&
                user.features != null &&
                alertDefinitions != null &&
                isAssetsFeaturesSuccessful &&
                isLastStatusSuccessful) {

            // User-level deleted or deactivated flags take precedence and skip every change
            // callback below.
            if (user.isDeleted && reloadDelegate != null) {
                SDebug.Error(LOG_TAG_LOCAL, "user was deleted");
                reloadDelegate.onDeleted();
            } else if (user.isDeactivated && reloadDelegate != null) {
                SDebug.Error(LOG_TAG_LOCAL, "account deactivated");
                reloadDelegate.onDeactivated(DeactivatedReason.DEACTIVATED);
            } else {
                SDebug.Error(LOG_TAG_LOCAL, "Everything reloaded");

                // This requires non-null login and password on both users, plus asset and
                // profileSettings on both users further down.
                boolean isCredentialsChanged = !(user.login.equals(previousUser.login) &&
                        user.password.equals(previousUser.password));
                // The credential, reporting and status checks test reloadDelegate for null, but
                // the groups, assets and alert definition steps call it directly.
                if (isCredentialsChanged && reloadDelegate != null) {
                    SDebug.Error(LOG_TAG_LOCAL, "Credentials changed ");
                    reloadDelegate.onCredentialsChanged();
                }
                boolean isReportingChanged = hadReportingSecondsChanged(user, previousUser);
                if (isReportingChanged && reloadDelegate != null) {
                    SDebug.Error(LOG_TAG_LOCAL, "ReportingSeconds changed ");
                    reloadDelegate.onReportingIntervalSettings(user.asset.profileSettings.reportingSec, previousUser.asset.profileSettings.reportingSec);
                }
                // Compared only when the current status is non-null. A null previous status then
                // counts as a change, provided LastStatus.equals returns false for null.
                boolean statusChanged = user.asset.lastStatus != null && !user.asset.lastStatus.equals(previousUser.asset.lastStatus);
                if (statusChanged && reloadDelegate != null) {
                    SDebug.Error(LOG_TAG_LOCAL, "Last status changed ");
                    reloadDelegate.onLastStatusChanged(user.asset.lastStatus);
                }
                // The gate guarantees that user.features is non-null, so hadFeaturesChanged can
                // call equals on it; previousUser.features may be null.
                boolean featuresChanged = hadFeaturesChanged(user.features, previousUser.features);
                if (featuresChanged && reloadDelegate != null) {
                    SDebug.Error(LOG_TAG_LOCAL, "features changed -  moveToPrivate : " + user.features.hasMoveToPrivate);
                    reloadDelegate.onFeaturesChanged(user.features, previousUser.features);
                }
                // Fires whenever both configurations are present; the two are not compared here.
                if (user.configuration != null && previousUser.configuration != null) {
                    SDebug.Error(LOG_TAG_LOCAL, "Configuration changed ");
                    reloadDelegate.onConfigurationChanged(user.configuration, previousUser.configuration);
                }
                // The current list is passed first and the previous list second to all three list
                // checks.
                boolean groupsChanged = hadGroupsChanged(groups, previousGroups);
                if (groupsChanged) {
                    SDebug.Error(LOG_TAG_LOCAL, "Groups changed ");
                    reloadDelegate.onGroupsChanged(groups);
                }
                boolean assetsChanged = hadAssetsChanged(assets, previousAssets);
                if (assetsChanged) {
                    SDebug.Error(LOG_TAG_LOCAL, "Assets changed ");
                    reloadDelegate.onAssetsChanged(assets);
                }
                boolean alertDefinitionsChanged = hadAlertDefinitionsChanged(alertDefinitions, previousAlertDefinitions);
                if (alertDefinitionsChanged) {
                    SDebug.Error(LOG_TAG_LOCAL, "Alert definitions changed ");
                    reloadDelegate.onAlertDefinitionsChanged(alertDefinitions);
                }
            }
            return true;
        } else {
            SDebug.Error(LOG_TAG_LOCAL, "Not everything loaded");
            return false;
        }
    }

    /**
     * Reads profileSettings on both users' assets, so neither may be null.
     */
    public static boolean hadReportingSecondsChanged(User user, User previousUser) {
        return user.asset.profileSettings.reportingSec != previousUser.asset.profileSettings.reportingSec;
    }

    /**
     * Decided entirely by Features.equals on the first argument.
     */
    public static boolean hadFeaturesChanged(Features first, Features second) {
        return !(first.equals(second));
    }

    /**
     * listA is current and listB is previous. Membership uses Group equals and hashCode. When both
     * sets match, the lists are also compared position by position, so order matters: [g1,g2]
     * against [g2,g1] leaves both difference sets empty, but index 0 differs, so the result is
     * true.
     */
    public static boolean hadGroupsChanged(ArrayList<Group> listA, ArrayList<Group> listB) {
        Set<Group> intersection = new HashSet<>(listA);
        Set<Group> onlyA = new HashSet<>(listA);
        Set<Group> onlyB = new HashSet<>(listB);

        // intersection keeps groups present in both lists; the two removals below leave onlyA as
        // current-only groups and onlyB as previous-only groups.
        intersection.retainAll(onlyB);
        onlyA.removeAll(intersection);
        for (Group group : onlyA) {
            System.out.println(String.format("[O] Group %s not present/changed in current GL", group.name));
        }
        onlyB.removeAll(intersection);
        for (Group group : onlyB) {
            System.out.println(String.format("[N] Group %s not present/changed in new GL", group.name));
        }
        if (onlyA.isEmpty() && onlyB.isEmpty()) {
            for (int i = 0; i < listA.size(); i++) {
                if(!listA.get(i).equals(listB.get(i))) {
                    return true;
                }
            }
        }

        return !onlyA.isEmpty() || !onlyB.isEmpty();
    }

    /**
     * Same membership test as for groups, but order is ignored. On top of membership, the features
     * of assets with the same id are compared when both sides are non-null, so a features change
     * alone returns true.
     */
    public static boolean hadAssetsChanged(ArrayList<Asset> listA, ArrayList<Asset> listB) {
        Set<Asset> intersection = new HashSet<>(listA);
        Set<Asset> onlyA = new HashSet<>(listA);
        Set<Asset> onlyB = new HashSet<>(listB);

        intersection.retainAll(onlyB);
        onlyA.removeAll(intersection);
        for (Asset asset : onlyA) {
            System.out.println(String.format("[O] Asset %s not present/changed in current AL", asset.name));
        }
        onlyB.removeAll(intersection);
        for (Asset asset : onlyB) {
            System.out.println(String.format("[N] Asset %s not present/changed in new AL", asset.name));
        }

        boolean featuresChanged = false;
        for (Asset originalAsset : listB) {
            for (Asset currentAsset : listA) {
                if(originalAsset.id == currentAsset.id) {
                    if(originalAsset.features != null && currentAsset.features != null) {
                        if(!originalAsset.features.equals(currentAsset.features)) {
                            featuresChanged = true;
                            break;
                        }
                    }
                }
            }
            // Stops at the first asset whose features differ.
            if(featuresChanged) break;
        }

        if(featuresChanged) return true;

        return !onlyA.isEmpty() || !onlyB.isEmpty();
    }

    /**
     * Membership only: order is ignored and duplicates collapse in the sets, so [a,a] against [a]
     * returns false.
     */
    public static boolean hadAlertDefinitionsChanged(ArrayList<AlertDefinition> listA, ArrayList<AlertDefinition> listB) {
        Set<AlertDefinition> intersection = new HashSet<>(listA);
        Set<AlertDefinition> onlyA = new HashSet<>(listA);
        Set<AlertDefinition> onlyB = new HashSet<>(listB);

        intersection.retainAll(onlyB);
        onlyA.removeAll(intersection);
        for (AlertDefinition alertDefinition : onlyA) {
            System.out.println(String.format("[O] Alert Definition %s not present/changed in current AD", alertDefinition.name));
        }
        onlyB.removeAll(intersection);
        for (AlertDefinition alertDefinition : onlyB) {
            System.out.println(String.format("[N] Alert Definition %s not present/changed in new AD", alertDefinition.name));
        }

        return !onlyA.isEmpty() || !onlyB.isEmpty();
    }

    // endregion
}
