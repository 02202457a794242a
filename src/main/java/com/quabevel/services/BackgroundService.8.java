package com.quabevel.services;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Call;
import com.quabevel.classes.Group;
import com.quabevel.classes.GroupMonitoring;
import com.quabevel.classes.PTTSignaling;
import com.quabevel.classes.TextMessage;
import com.quabevel.classes.User;
import com.quabevel.enums.AssetType;
import com.quabevel.enums.PTTState;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.interfaces.IRest;
import com.quabevel.interfaces.IVOIP;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.MainActivity;
import com.quabevel.linx.accessories.models.ExternalButton;
import com.quabevel.modules.BatteryModule;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.MumbleModule;
import com.quabevel.modules.NotificationModule;
import com.quabevel.modules.PTTModule;
import com.quabevel.modules.SocketIoModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.tasks.LoginTask;
import com.quabevel.visual.dialogs.DialogTabbed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class BackgroundService
        extends Service
        implements PhoneCallReceiver.PhoneCallStateListener,
        IRest.AudioEnterGroupResponseListener,
        DialogTabbed.DialogListener,
        FileTransferModule.FileTransferEventsListener

{

    public static User loggedUser;
    public static boolean usesMumble = true;
    public static Boolean BOOT_UP = BackgroundService.APP_WAS_KILLED = false;
    public MumbleModule mumbleModule;
    public MainActivity mainActivity;
    public boolean isWaitingForEnterGroupResponse;
    private final Handler mHandler;
    private final String LOG_TAG = BackgroundService.class.getName();
    private boolean shouldReconnectToMumbleAfterKick;
    private NotificationManager myNotificationManager;

    private SocketIoModule socketIoModule;

    private PTTModule pttModule;
    private RESTService restService;
    private long toChangeGroupSipId;
    private LoginTask loginTask;
    private Context context;
    private boolean pushed;
    private Intent deepLinkIntent;

    private void stopCurrentCall(ExternalButton externalButton) {

        String LOG_TAG = this.LOG_TAG + "_stopCurrentCall";

        if (externalButton == null) return;

        boolean isPrivateInCall = isPrivateInCall();
        boolean isGroupInCall = isGroupInCall();

        SDebug.Error(LOG_TAG, " isPrivateInCall : " + isPrivateInCall + "  |  isGroupInCall: " + isGroupInCall);

        if (!isPrivateInCall && !isGroupInCall) {
            SDebug.Error(LOG_TAG, "There is no call in progress");
        } else {
            SDebug.Error(LOG_TAG, " stop call in progress - pushed : " + pushed);

            // Call type 2 marks a private call and 1 a group call; a private call takes precedence
            // when both are active.
            externalButton.setCallType(isPrivateInCall ? 2 : 1);
            onExternalPTTUpHandler(externalButton);
            // The pushed flag is cleared only after the PTT-up handler has run with the external
            // button.
            pushed = false;
            instantRefresh();
        }
    }

    private void onDefaultGroupChangeRequestHandler(Group group) {
        String LOG_TAG = this.LOG_TAG + "_onDefaultGroupChangeRequestHandler ";
        SDebug.Error(LOG_TAG, "input group =" + (group == null ? "null" : group.toString()));

        if (group == null) {
            SDebug.Error(LOG_TAG, "null default group");
            return;
        }

        // A request coming from the dialog dismisses notification 13333 before any permission or
        // login check, so it is cancelled even when the change is then rejected.
        if (group.isFromDialog) {
            if (myNotificationManager != null) {
                myNotificationManager.cancel(13333);
            }
        }
        if(!checkAudioPermission()){
            SDebug.Error(LOG_TAG, "audio permission not granted");
            return;
        }
        if (AppParams.loggedUser == null || AppParams.loggedUser.asset == null) {
            SDebug.Error(LOG_TAG, "empty logged user");
            return;
        }

        Call groupInCallCall = null;
        if(getVoIPModule() != null){
            if(AppParams.selectedGroup != null){
                groupInCallCall =getVoIPModule().getCall(AppParams.selectedGroup.sipId);
            }
        }
        // Any group PTT in progress is stopped first. A change is refused while the logged asset
        // is part of the alert action on the current group.
        if (groupInCallCall != null) {

            if (AppParams.selectedGroup != null && isGroupInCall()) {
                pttModule.OnPTTStopFinish(AppParams.selectedGroup.sipId);
                ResetExternalAccessoryFlag();
            }

            if (groupInCallCall.alertAction != null && groupInCallCall.alertAction.assetIds.contains(AppParams.loggedUser.assetId)) {
                SDebug.Error(LOG_TAG, "Current group in alert action by myself, prevent chaning");
                SMisc.notifyBroadcast(context, "FAILED_DEFAULT_GROUP_CHANGE_REQUEST", group);

                return;
            }
        }

        /// in mumble still connected
        if (usesMumble && AppParams.voipRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL && !isWaitingForEnterGroupResponse && getVoIPModule() != null) {
            // This is set before the REST call and cleared in both onAudioEnterGroupSuccess and
            // onAudioEnterGroupFailed.
            isWaitingForEnterGroupResponse = true;
            toChangeGroupSipId = group.sipId;

            // The current group call is released only if the logged asset's sipId and callPriority
            // allow ending it.
            if (AppParams.currentGroupCall != null && AppParams.currentGroupCall.isInCall() && AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority)) {

                // put the current group call back to idle
                SDebug.Error(LOG_TAG, "currentGroupCall " + AppParams.currentGroupCall.toString());

                if (getVoIPModule() != null) {

                    getVoIPModule().updateMicAndSpeakerForCall(AppParams.currentGroupCall.toGroupSipId);
                    getVoIPModule().updateCallState(AppParams.currentGroupCall.toGroupSipId, PTTState.IDLE);
                }

                // stop PTT
                if (getSocketIoPModule() != null) {

                    getSocketIoPModule().sendPttRelease(
                            AppParams.currentGroupCall.pttSignaling,
                            pttModule.getUnmutedTime(),
                            pttModule.getMutedTime(),
                            pttModule.getPTTAcceptReceivedTime()
                    );
                }
            }

            if (getVoIPModule() != null) {
                getVoIPModule().updateMicAndSpeakerForCall(toChangeGroupSipId);
            }

            if (getRestService() != null) {
                getRestService().audioEnterGroup(AppParams.loggedUser.asset.id, group, this);
            }
        } else if (!usesMumble) {

            onAudioEnterGroupSuccess(AppParams.loggedUser.asset.id, group);
        }

        // The selection is applied right away when the calls screen is not showing, regardless of
        // the REST outcome.
        if (AppParams.IS_APP_IN_BACKGROUND || !isCallsFragmentVisible()) {
            SetSelectedGroup(group);
        }
    }

    @Override
    public void onAudioEnterGroupSuccess(long assetId, Group selectedGroup) {
        isWaitingForEnterGroupResponse = false;

        SDebug.Error(LOG_TAG, "onAudioEnterGroupSuccess " + assetId + "  |   " + selectedGroup.toString());

        if (AppParams.loggedUser == null) return;

        // The previous audio group is unmonitored only when the group actually changes, matched by
        // id.
        if (getVoIPModule() != null
                && AppParams.selectedGroup != null
                && AppParams.selectedGroup.id != selectedGroup.id) {

            // unmonitor group for current audio group
            getVoIPModule().unmonitorGroup(AppParams.selectedGroup.sipId);
        }

        AppParams.selectedGroup = selectedGroup;
        AppParams.defaultContactSipId = selectedGroup.sipId;
        PreferenceHelper.setMonitoredGroup(selectedGroup.sipId);

        GroupMonitoring groupMonitoring = new GroupMonitoring();
        groupMonitoring.assetId = AppParams.loggedUser.asset.id;
        groupMonitoring.assetSipId = AppParams.loggedUser.asset.sipId;

        groupMonitoring.groupId = selectedGroup.id;
        groupMonitoring.groupSipId = selectedGroup.sipId;

        groupMonitoring.assetName = AppParams.loggedUser.asset.name;
        groupMonitoring.groupName = selectedGroup.name;

        AppParams.selectedGroupMonitoring = groupMonitoring;
        // announce hub of group monitoring change
        getSocketIoPModule().sendGroupMonitoringChanged(groupMonitoring);


        // In do-not-disturb mode the new group is stored and announced but not monitored for
        // audio.
        if (!AppParams.isDnd() && getVoIPModule() != null) {
            getVoIPModule().updateMicAndSpeakerForCall(selectedGroup.sipId);
            getVoIPModule().monitorGroup(selectedGroup.sipId);
        }

        SDebug.Error(LOG_TAG, "onAudioEnterGroupSuccess : new default group " + selectedGroup.toString());
        onVoIPStatusChangedHandler(RegistrationStatus.REGISTRATION_SUCCESSFUL);

        NotificationModule.broadcast(context, "DEFAULT_GROUP_CHANGED", selectedGroup);

        // A pending deep link is consumed once, whether or not it matches. PTT starts only when
        // its "name" query parameter equals the new group name, ignoring case. getQueryParameter
        // returns null when the parameter is absent.
        if (deepLinkIntent != null) {
            if (deepLinkIntent.getData() != null &&
                    deepLinkIntent.getData().getQueryParameter("name").toLowerCase().equals(selectedGroup.name.toLowerCase())) {

                pttModule.OnPTTStartRequestHandler(selectedGroup.sipId);
            }
            deepLinkIntent = null;
        }
    }

    @Override
    public void onAudioEnterGroupFailed(long assetId, Group group, String reason) {
        SDebug.Error(LOG_TAG, "onAudioEnterGroupFailed: reason = " + reason);
        isWaitingForEnterGroupResponse = false;
        // A "not in murmur" failure triggers a certificate reset and re-registration instead of a
        // failure broadcast.
        if (reason.contains("not in murmur")) {
            onUserNotInMurmurHandler();
        } else {
            SMisc.notifyBroadcast(context, "FAILED_DEFAULT_GROUP_CHANGE_REQUEST", group);
        }
    }

    private void onUserNotInMurmurHandler() {
        SDebug.Error(LOG_TAG, "onUserNotInMurmurHandler");
        if (mumbleModule != null) {
            // The certificate is removed before the service stops, so the next registration starts
            // without it.
            mumbleModule.removeCertificate();
            try {
                mumbleModule.stopMumbleService();
            } catch (Exception e) {
                SDebug.Error("BackgroundService", "onUserNotInMurmurHandlerErxception: " + e.toString());
            }
        }
        // Re-registration runs on a separate thread after a 1.5 s delay. It is skipped when no
        // user is logged in, checked both before and after the sleep.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(loggedUser == null)
                                return;
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (loggedUser != null) {
                            startVoIPReregister();
                        }
                    }
                }
        ).start();
    }

    private void onConnectivityChangedHandler() {

        // The previous status is kept so the broadcast and reconnect below fire only on a real
        // transition.
        AppParams.InternetStatus prev = AppParams.internetStatus;
        AppParams.internetStatus = SMisc.getInternetStatus(context);

        SDebug.Error(LOG_TAG, "onConnectivityChangedHandler : " + AppParams.internetStatus + " | prev : " + prev);

        if (AppParams.internetStatus == AppParams.InternetStatus.NO_INTERNET) {

            updateLocationQueueData(AppParams.loggedUser, null);
            // Losing internet marks VoIP as unregistered at once, without waiting for the module
            // to report it.
            AppParams.voipRegistrationStatus = RegistrationStatus.REGISTRATION_UNSUCCESSFUL;

            if (loginTask != null && BOOT_UP) {
                stopLoginAtBootTimer();
            }

        } else {

            if (loginTask != null && BOOT_UP) {

                startLinxConnectingTask(AppParams.USERNAME, AppParams.PASSWORD);
            }
        }


        if (prev != AppParams.internetStatus && mainActivity != null) {

            SMisc.notifyBroadcast(context, "internet_status_changed");

            // With internet back and the hub down, the hub reconnects and VoIP re-registers if
            // needed. Otherwise the current group call is forced to idle.
            if (AppParams.internetStatus != AppParams.InternetStatus.NO_INTERNET && socketIoModule != null &&
                            socketIoModule.status != RegistrationStatus.REGISTRATION_SUCCESSFUL) {

                socketIoModule.connect();

                if(getVoIPModule() != null && getVoIPModule().getRegistrationStatus() != RegistrationStatus.REGISTRATION_SUCCESSFUL){

                    startVoIPReregister();

                }
            } else {
                if (AppParams.currentGroupCall == null) return;

                Long toGroupSipId = AppParams.currentGroupCall.getToGroupSipId();
                IVOIP module = getVoIPModule();
                if (module != null && AppParams.currentGroupCall != null && toGroupSipId != null) {

                    resetCurrentCallToIdle();
                    module.updateMicAndSpeakerForCall(toGroupSipId.longValue());
                }
            }
        }
    }

    private void onHubStatusChanged(RegistrationStatus reg) {
        SDebug.Error(LOG_TAG, "[HUB] onHubStatusChanged: " + reg);
        AppParams.hubRegistrationStatus = reg;
        // Whenever the hub is lost, any pending enter-group request is cancelled, calls are set
        // offline and voice stops. The voice module is restarted on reconnect only when
        // shouldReconnectToMumbleAfterKick is set.
        if (reg != RegistrationStatus.REGISTRATION_SUCCESSFUL && AppParams.loggedUser != null) {
            if (restService != null) restService.cancelAudioEnterGroupRequest();
            startHubReregister();
            resetCurrentCallToIdle();

            if(AppParams.loggedUser != null && AppParams.loggedUser.features != null && AppParams.loggedUser.features.hasBatteryMonitoring) {
                // Battery monitoring is started and stopped through mHandler rather than on the
                // calling thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BatteryModule.getInstance(context).stopMonitoring();
                    }
                });
            }
            stopVoiceModule();
        } else {
            stopHubReregister();
            reIdentifyLinxOnHub(ReIdentifyReason.HUB);
            if (AppParams.loggedUser != null &&  AppParams.loggedUser.features != null && AppParams.loggedUser.features.hasBatteryMonitoring) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BatteryModule.getInstance(context).startMonitoring();
                    }
                });
            }
            if (loggedUser != null) {
                updateLocationQueueData(AppParams.loggedUser, socketIoModule);
            }

            if(loggedUser != null && loggedUser.features != null && loggedUser.features.hasVoice && shouldReconnectToMumbleAfterKick) {

                startVoiceModule(AppParams.loggedUser);

            }
        }

        CreateLinxNotification(AppParams.loggedUser);

        checkIfVoIPAndHubAreConnected();
    }

    private void resetCurrentCallToIdle() {

        if (AppParams.currentGroupCall != null && getVoIPModule() != null) {
            try {

                AppParams.currentGroupCall.alertAction = null;
                AppParams.currentGroupCall.pttState = PTTState.OFFLINE;
                AppParams.currentGroupCall.pttSignaling = new PTTSignaling();
                // Both mic and speaker are turned off for the group, unlike the two-argument
                // overload used elsewhere.
                getVoIPModule().updateMicAndSpeakerForCall(AppParams.currentGroupCall.getToGroupSipId() , false , false);

                broadcastCallStateTo3rdParty(AppParams.currentGroupCall);

            } catch (Exception e) {
                SDebug.Error(LOG_TAG, "resetCurrentCallToIdle : " + e.toString());
            }
        }
        // The selected private call is reset too, but its mic and speaker are left untouched.
        if (AppParams.selectedVoiceAsset != null && getVoIPModule() != null) {
            Call call = getVoIPModule().getCall(AppParams.selectedVoiceAsset.sipId);
            if (call != null) {
                call.alertAction = null;
                call.pttState = PTTState.OFFLINE;
                call.pttSignaling = new PTTSignaling();

                broadcastCallStateTo3rdParty(call);
            }
        }
    }

    public boolean isConnectedToVoiceAndHub() {
        // This reads the cached AppParams statuses, while isConnectedToHub and isConnectedToVoIP
        // ask the modules directly. The two can disagree.
        boolean isConnectedToMumble = AppParams.voipRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL;
        boolean isConnectedToHub = AppParams.hubRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL;
        return isConnectedToMumble && isConnectedToHub;
    }
    public boolean isConnectedToHub() {
        return getSocketIoPModule() != null && getSocketIoPModule().status == RegistrationStatus.REGISTRATION_SUCCESSFUL;
    }
    public boolean isConnectedToVoIP(){
        return getVoIPModule() != null && getVoIPModule().getRegistrationStatus() == RegistrationStatus.REGISTRATION_SUCCESSFUL;
    }

    private void OnGroupCompositionHandler(GroupMonitoring groupMonitoring) {
        if (groupMonitoring == null) {
            SDebug.Error(LOG_TAG, "OnGroupCompositionHandler with null");
            return;
        }

        synchronized (AppParams.groups) {
            for (Group g : AppParams.groups) {
                // This compares the group id with groupMonitoring.assetId, so for composition
                // events the assetId field carries the id of the group being recomposed.
                if (g.id == groupMonitoring.assetId) {

                    // Snapshot of the previous members, taken before clearing. Whatever is not
                    // among the new scan ids stays here and is reported as orphaned.
                    ArrayList<Long> mAssets = new ArrayList<Long>(g.monitoringAssetsIds);

                    g.monitoringAssetsIds.clear();

                    for (long scanId : groupMonitoring.scanGroupsIds) {
                        mAssets.remove(Long.valueOf(scanId));

                        Asset a = AppParams.FindAssetFromAssetId(scanId);
                        if (a != null) {

                            // Each scanned asset is detached from all groups it previously
                            // monitored before being attached to g. It ends up appended to its
                            // monitoredGroupIds list.
                            for (long mGroupId : a.monitoredGroupIds) {
                                Group mGroup = AppParams.FindGroupFromId(Long.valueOf(mGroupId));
                                if (mGroup != null) {
                                    mGroup.monitoringAssetsIds.remove(Long.valueOf(scanId));
                                }
                            }

                            a.monitoredGroupIds.add(Long.valueOf(g.id));
                            g.monitoringAssetsIds.add(Long.valueOf(scanId));
                        }
                    }

                    if (mAssets.size() > 0)
                        SDebug.Error(LOG_TAG, "We have " + mAssets.size() + " assets orphans now");

                    SMisc.notifyBroadcast(context, "ASSET_CHANGED_GROUP");
                }
            }
        }
    }

    private void OnGroupMonitoringHandler(GroupMonitoring groupMonitoring) {
        if (groupMonitoring == null) {
            SDebug.Error(LOG_TAG, "OnGroupMonitoringHandler with null");
            return;
        }

        Asset asset = AppParams.FindAssetFromSIPId(groupMonitoring.assetSipId);

        // an unknown asset is only handled when it is the logged user's own one
        if (asset == null && groupMonitoring.assetSipId != AppParams.loggedUser.asset.sipId) {
            return;
        } else if (asset == null) {
            asset = AppParams.loggedUser.asset;
        }

        if (asset.lastStatus != null) {
            asset.lastStatus.isOn = true;
        }

        boolean isPrimaryGroup = false;
        // The first entry of monitoredGroupIds is treated as the primary group, and 0 stands for
        // "none" when the list is empty. The rebuild at the end keeps that order by adding groupId
        // before the scan groups.
        long oldGroupId = asset.monitoredGroupIds.size() > 0 ? asset.monitoredGroupIds.get(0) : 0;

        synchronized (AppParams.groups) {
            // Re-entering the same primary group is a no-op for non-dispatcher assets. For
            // dispatchers it is a no-op only when the sorted group set is unchanged, so a change
            // in scan groups alone still goes through.
            if (oldGroupId == groupMonitoring.groupId) {
                isPrimaryGroup = true;

                if (asset.assetType != AssetType.Dispatcher) {
                    SDebug.Error(LOG_TAG, "stop broadcasting OnGroupMonitoringHandler because already");
                    return;
                } else {
                    ArrayList<Long> mAssets = new ArrayList<>();

                    mAssets.addAll(asset.monitoredGroupIds);

                    ArrayList<Long> newAssets = new ArrayList<>();
                    newAssets.addAll(groupMonitoring.scanGroupsIds);
                    // The primary group is appended so newAssets can be compared with
                    // monitoredGroupIds, which also holds the primary id. For example, primary 5
                    // with scans [7, 3] gives [3, 5, 7] on both sides when nothing changed.
                    if (!newAssets.contains(groupMonitoring.groupId)) {
                        newAssets.add(groupMonitoring.groupId);
                    }

                    Collections.sort(mAssets);
                    Collections.sort(newAssets);
                    if (Arrays.equals(mAssets.toArray(), newAssets.toArray())) {

                        SDebug.Error(LOG_TAG, "stop broadcasting OnGroupMonitoringHandler because nothing changed on dispatcher");
                        return;
                    }
                }
            }

            for (Group g : AppParams.groups) {

                // On a primary-group change, the asset is only moved out of the old group and into
                // the new one. The old group is kept when it is still listed among the scan
                // groups.
                if (!isPrimaryGroup) {
                    if (g.id == oldGroupId && !groupMonitoring.scanGroupsIds.contains(g.id)) {
                        g.monitoringAssetsIds.remove(Long.valueOf(asset.id));
                    }

                    if (g.id == groupMonitoring.groupId && !g.monitoringAssetsIds.contains(asset.id)) {
                        g.monitoringAssetsIds.add(asset.id);
                    }
                } else {
                    g.monitoringAssetsIds.remove(Long.valueOf(asset.id));

                    if ((groupMonitoring.scanGroupsIds.contains(g.id) || groupMonitoring.groupId == g.id)) {
                        g.monitoringAssetsIds.add(asset.id);
                    }
                }
            }
        }

        asset.monitoredGroupIds.clear();
        asset.monitoredGroupIds.add(groupMonitoring.groupId);
        for (long id : groupMonitoring.scanGroupsIds) {
            if (!asset.monitoredGroupIds.contains(id))
                asset.monitoredGroupIds.add(id);
        }

        SMisc.notifyBroadcast(context, "ASSET_CHANGED_GROUP");
    }

    private void OnPollRequestReceivedHandler(String pollId) {
        getSocketIoPModule().sendPollResponse(AppParams.loggedUser.asset, getLocationModule().getLastLocation(), pollId);
    }

    private void OnFileReceivedHandler(com.quabevel.classes.File file) {
        // Files the logged asset sent itself are ignored. The notification uses the fixed text
        // "Image" with an empty file path.
        if(file.getFromSipId() == AppParams.loggedUser.asset.sipId) return;
        Long senderSipId = file.getFromSipId();
        AppParams.FindAssetFromSIPId(senderSipId);
        TextMessage textMessage = new TextMessage();
        textMessage.message = "Image";
        textMessage.setTimeGMT(new Date().getTime());
        textMessage.status = TextMessage.Status.UNREAD;
        textMessage.fileExtension = file.getExtension();
        textMessage.filePath = "";
        SMisc.notifyBroadcast(context, "TEXT_MESSAGE_RECEIVED", textMessage);
        DisplayTextNotification(textMessage);
        store_Count_nrQuestion(textMessage);
        acknowledgeTextMessage(senderSipId.longValue(), "file");
    }

    private enum ReIdentifyReason {
        VOIP,
        HUB,
        ALL
    }
}
