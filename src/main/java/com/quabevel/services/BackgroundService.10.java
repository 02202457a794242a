package com.quabevel.services;
import android.app.Service;
import android.content.Context;
import android.widget.Toast;
import com.quabevel.classes.AdHocGroup;
import com.quabevel.classes.AlertAction;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Call;
import com.quabevel.classes.DND;
import com.quabevel.classes.EnableDisable;
import com.quabevel.classes.Group;
import com.quabevel.classes.Stolen;
import com.quabevel.enums.EmergencyType;
import com.quabevel.enums.PTTState;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.MainActivity;
import com.quabevel.linx.R;
import com.quabevel.locationqueue.LocationData;
import com.quabevel.locationqueue.LocationQueue;
import com.quabevel.modules.AlertsModule;
import com.quabevel.modules.AudioModule;
import com.quabevel.modules.EmergencyModule;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.NotificationModule;
import com.quabevel.modules.PTTModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.visual.dialogs.DialogTabbed;

public class BackgroundService extends Service implements PhoneCallReceiver.PhoneCallStateListener,
        IRest.AudioEnterGroupResponseListener, DialogTabbed.DialogListener,
        FileTransferModule.FileTransferEventsListener {
    private final String LOG_TAG = BackgroundService.class.getName();
    private Context context;

    public static int NOTIFICATION_ID_DISABLED = 6789;
    public static int NOTIFICATION_ID_STOLEN = 2345;
    public static  Boolean APP_WAS_KILLED = null;


    private long toChangeGroupSipId;

    public boolean isWaitingForEnterGroupResponse;


    //PTT stuff
    private PTTModule pttModule;



    //UI stuff
    public MainActivity mainActivity;



    //Queue for locations sending
    private LocationQueue locationQueue;

    //Emergency stuff
    private EmergencyModule emergencyModule;

    //Ad Hoc stuff

    private void onAdHocGroupForceJoin(AdHocGroup igd){
        String TAG = LOG_TAG + "_onAdHocGroupForceJoin ";
        SDebug.Error(TAG, "adHoc group: " + igd.toString());

        // A lower priority number on the current call than on the ad hoc group means the current
        // call outranks it, so an active call keeps the user where they are.
        if(AppParams.currentGroupCall!=null &&
                AppParams.currentGroupCall.priority<igd.groupCallPriority &&
                AppParams.currentGroupCall.isInCall()){
            SDebug.Error(TAG, "can't move to the new adhoc due to lower priority ");
            return;
        }

        // check to prevent moving from one ad hoc group to another ad hoc of same group
        if (AppParams.selectedTab == "GROUP" && AppParams.selectedGroup != null && AppParams.selectedGroup.id == igd.id) {
            SDebug.Error(TAG, "Prevent moving to the new adHoc because already there");
            return;
        }

        boolean isCurrentGroupInTwoWayCall = isCurrentGroupInTwoWayCall();

        //Can't change category when emergency
        if (!isCurrentGroupInTwoWayCall) {
            if (AppParams.currentGroupCall != null && AppParams.currentGroupCall.isInCall() &&
                    AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority)) {
                pttModule.OnPTTStopFinish(AppParams.selectedGroup.sipId); //simulate PTT UP
                ResetExternalAccessoryFlag();
            }
        }

        if (isPrivateInCall()) {
            pttModule.OnPTTStopRequestHandler(AppParams.selectedVoiceAsset.sipId);
        }

        //no sipId given, take sipId and name from the matching group
        if (igd.sipId == -1) {
            Group g = AppParams.FindGroupFromId(igd.id);
            igd.sipId = g != null ? g.sipId : -1;
            igd.name = g != null ? g.name : "";
        }

        igd.forceJoin = true;
        igd.isFromDialog = true;

        if (!isCurrentGroupInTwoWayCall) {
            checkIfAdHocGroupIsAvailable(igd);
        }
    }

    private void onAdHocGroupDeleted(AdHocGroup igd){

        // When the logged user is not a member of the deleted ad hoc group, only the member lists
        // of the base group are restored and the group stays in the list.
        if(AppParams.loggedUser!=null && !igd.assetIds.contains(AppParams.loggedUser.assetId)){
            // take the original group name and sipId back into the ad hoc group
            Group aGroup = null;
            for(Group group : AppParams.groups) {
                if(group.id == igd.id){
                    aGroup = group;
                    igd.name = aGroup.name;
                    igd.sipId = aGroup.sipId;
                    break;
                }
            }


            if(aGroup!= null) {
                // Remove the ad hoc assets ids from the original group
                aGroup.assetIds.removeAll(igd.assetIds);
                aGroup.monitoringAssetsIds.removeAll(igd.assetIds);
                SMisc.notifyBroadcast(context, "ASSET_CHANGED_GROUP");
            }
            return;
        }
        if (AppParams.currentGroupCall != null) {
            if (AppParams.currentGroupCall.toGroupId == igd.id && AppParams.currentGroupCall.isInCall() &&
                    AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority)) {

                // If current group is in a two-way call acknowledge the emergency
                if(isCurrentGroupInTwoWayCall()) {
                    if(mainActivity != null) {

                        mainActivity.acknowledgeEmergencyUI();
                    }

                    sendEmergencyAckToHub(EmergencyType.REGULAR);
                }

                pttModule.OnPTTStopRequestHandler(igd.sipId);
                SMisc.notifyBroadcast(context, "PTT_STOP_REQUEST", igd.sipId);
            }
        }

        boolean showChangeDefaultGroupMessage = false;
        // A new default group is only chosen when there is no current call, or the deleted group
        // is the one currently being called.
        showChangeDefaultGroupMessage = AppParams.currentGroupCall != null && AppParams.currentGroupCall.toGroupId != igd.id;
        //Just remove from "AppParams.groups" list

        boolean found = false;
        Group foundedGroup = null;
        Group newDefaultGroup = null;

        // The first voice group other than the deleted one becomes the new default candidate.
        for(Group group : AppParams.groups) {
            if (group.id == igd.id) {
                found = true;
                foundedGroup = group;
                continue;
            } else if(!showChangeDefaultGroupMessage && newDefaultGroup == null && group.isVoiceGroup) {
                newDefaultGroup = group;
            }
        }

        if(found) {
            AppParams.groups.remove(foundedGroup);
            if (foundedGroup.isMessage){
                // Message-capable groups also feed the last-messages list, which has to be rebuilt
                // after removal.
                updateLastMessagesAfterGroupsChanged(AppParams.groups);
            }
        }

        if(newDefaultGroup != null){
            SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGE_REQUEST", newDefaultGroup);
        }

    }

    //Alert Action stuff

    private void onAlertAction(AlertAction alertAction){

        SDebug.Error(LOG_TAG, "onAlertAction : " + alertAction.toString());

        Group group = null;
        if(alertAction.groupIds.size() > 0){
            group =  AppParams.FindGroupFromId(alertAction.groupIds.get(0));
        }

        if(group == null) {
            SDebug.Error(LOG_TAG, "Received alert-action with null group");
            return;
        }

        Call myAlert = null;
        // myAlert stays null when no VoIP module exists; the checks below then skip the per-call
        // rules.
        if(getVoIPModule() != null)
        	 myAlert = getVoIPModule().getCall(AppParams.selectedGroup.sipId);

        // An alert action for a group other than the current one is ignored
        // while the current group is under my emergency, or only removed
        // when it ends while the current group is in a call

        if(group != null && myAlert != null) {

            // While my own emergency is active in the current group, actions from other assets for
            // other groups are ignored so the user is not moved away.
            if (myAlert.alertAction != null && myAlert.alertAction.assetIds.contains(AppParams.loggedUser.assetId) &&
                    alertAction.assetId != AppParams.loggedUser.assetId && group.id != myAlert.toGroupId) {
                SDebug.Error(LOG_TAG, "Alert action received for another group while current one under emergency by me");
                return;
            }

            if(alertAction.isCallEnd() && myAlert.isInCall()) {
                if(group.id != myAlert.toGroupId) {

                    if(getVoIPModule() != null)
                    	getVoIPModule().removeAlertAction(group.id, alertAction);

                    SMisc.notifyBroadcast(context, "REFRESH_GROUPS");

                    SDebug.Error(LOG_TAG, "Received alert action end while current group under call");
                    return;
                }
            }
        }



        // An asset without the voice feature cannot join an emergency call it is listed in.
        if(AppParams.loggedUser != null && !AppParams.loggedUser.features.hasVoice &&
                alertAction.assetIds.contains(AppParams.loggedUser.assetId) &&
                (alertAction.isEmergencyCall() )){

            SDebug.Error(LOG_TAG, "Received alert action for call but this asset doesn't have voice feature!!");
            return;
        }

        // Every later priority check reads AppParams.currentGroupCall without a null test, so an
        // emergency call with no current call must stop here.
        if(AppParams.currentGroupCall == null && (alertAction.isEmergencyCall())){
            SDebug.Error(LOG_TAG, "Received alert action for call but this asset doesn't have voice feature!!");
            return;
        }


        if(alertAction.isEmergencyCall() || alertAction.isCallEnd()){
            // Dont require to change between groups by priority on emergency-call-end event!!
            boolean requireToChange = false;

            // The current call keeps the line only while it is in a call, its priority number is
            // below the action's and the action is not a call end; a smaller number therefore wins
            // here. Every call-end action takes the change path.
            if((AppParams.currentGroupCall.isInCall() && AppParams.currentGroupCall.priority < alertAction.priority&& !alertAction.isCallEnd())){
                requireToChange = false;
            }else {
                requireToChange = true;
            }

            if(!requireToChange){ // means that current call has higher priority
                //Dont change groups
                SDebug.Error(LOG_TAG, "Received alert-action but don't have to change due to priority");

                Toast.makeText(context, "Alert action has lower priority than current group call", Toast.LENGTH_SHORT).show();
                if(group != null && getVoIPModule() != null) {
                    // update it!
                    if(!alertAction.isCallEnd()) {
                        getVoIPModule().addAlertAction(group.id, alertAction);
                    } else {
                        getVoIPModule().removeAlertAction(group.id, alertAction);
                    }

                    if(group.id == AppParams.selectedGroup.id) {
                        SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", myAlert);
                    }

                }
                return;
            }


            if(alertAction.isEmergencyCall() && alertAction.isTwoWayCall() ){
                // State 1 marks the emergency as up, and is set even when another asset raised
                // this two-way emergency.
                if(emergencyModule != null && emergencyModule.state != 1){
                    //User is being redirected to a new two way emergency call-group
                    emergencyModule.setState(1); //Emergency is up even if I was not the one who initiated it
                }
            }


            // Do-not-disturb is turned off so the emergency audio can be heard.
            if(AppParams.isDnd()) onDndChanged(false);

            final boolean groupIsInCall = AppParams.currentGroupCall != null && AppParams.currentGroupCall.fromUserId == AppParams.loggedUser.assetId &&
                    							AppParams.currentGroupCall.isInCall() && AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority);
            
            // The local group call is released in two cases: a new emergency arrives and my asset
            // is not already in the current call's alert action, or my own emergency ends and the
            // action lists no assets left.
            final boolean endGroupCall = groupIsInCall && ((!alertAction.isCallEnd() && (myAlert.alertAction == null || !myAlert.alertAction.assetIds.contains(AppParams.loggedUser.assetId))) ||
                    (alertAction.isCallEnd() && alertAction.assetId == AppParams.loggedUser.assetId && alertAction.assetIds.size() == 0));

            if(endGroupCall){
                if(alertAction.assetId == AppParams.loggedUser.assetId){
                    Toast.makeText(context, "Ending group call due to emergency call", Toast.LENGTH_SHORT).show();
                    if(getVoIPModule() != null)
                    	getVoIPModule().updateCallState(AppParams.currentGroupCall.toGroupSipId, PTTState.IDLE);
                    getSocketIoPModule().sendPttRelease( AppParams.currentGroupCall.pttSignaling, pttModule.getUnmutedTime(), pttModule.getMutedTime(), pttModule.getPTTAcceptReceivedTime());
                }
            }

            if(group != null && getVoIPModule() != null) {
                // update it!
                if(!alertAction.isCallEnd()) {
                    getVoIPModule().addAlertAction(group.id, alertAction);
                } else {
                    getVoIPModule().removeAlertAction(group.id, alertAction);
                }


                Call alertsCall = null;
                if(getVoIPModule() != null)
                	alertsCall = getVoIPModule().getCall(group.sipId);

                if (alertsCall != null) {
                    group.isInEmergency = alertsCall.alertAction != null && alertsCall.alertAction.assetIds.size() > 0;
                    SMisc.notifyBroadcast(context, "REFRESH_GROUPS");
                }

            }


            //Check the individual call is in progress!
            if(AppParams.selectedVoiceAsset != null && !alertAction.isCallEnd()){
                long opponentSipId = AppParams.selectedVoiceAsset.sipId;
                Call call = null;
                if(getVoIPModule() != null)
                	call = getVoIPModule().getCall(opponentSipId);

                // The private call is only ended when this asset may end it and the action's
                // priority number is lower than the call's, so it outranks the call.
                boolean endIndividualCall = (call != null && (call != null && call.isInCall() && call.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority) && alertAction.priority < call.priority));

                if(endIndividualCall){
                    Toast.makeText(context, "Ending call due to emergency call", Toast.LENGTH_SHORT).show();
                    getSocketIoPModule().sendPttRelease( call.pttSignaling, pttModule.getUnmutedTime(), pttModule.getMutedTime(), pttModule.getPTTAcceptReceivedTime());
                   if(getVoIPModule() != null) getVoIPModule().updateCallState(opponentSipId, PTTState.IDLE);
                    call.pttState = PTTState.IDLE;
                    call.pttSignaling.isPressed = false;
                    SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", call);
                }

            }


            if(alertAction.isCallEnd() && group != null){

                // Ending my own emergency releases the group call as if PTT were let go.
                if(endGroupCall && alertAction.assetId == AppParams.loggedUser.assetId){
                    pttModule.OnPTTStopFinish(group.sipId); //simulate fake PTT up
                    ResetExternalAccessoryFlag();
                }else if(myAlert != null && myAlert.isInCall() && myAlert.getFromAssetId()== AppParams.loggedUser.assetId){
                    //If I am initiating a call, do not make the GUI unclickable because of (emergency call end from a different asset)
                    SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", myAlert);
                    return;
                } else if(myAlert != null){

                    myAlert.alertAction = alertAction;

                    SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", myAlert);


                }

            }else if(group != null) {


                //Cancel the pending group change when the alert action overrides it
                if(isWaitingForEnterGroupResponse && (AppParams.selectedGroup.sipId!= toChangeGroupSipId || group.sipId != toChangeGroupSipId)){

                    Call toChange = getVoIPModule().getCall(toChangeGroupSipId);

                    if(toChange  == null || (toChange.alertAction != null && !toChange.alertAction.assetIds.contains(AppParams.loggedUser.assetId)) || alertAction.assetIds.contains(AppParams.loggedUser.assetId)) {
                        cancelCurrentAudioEnterGroup();
                    }
                }

                // The group is changed only when it is not already selected, or a change is still
                // pending.
                if(AppParams.selectedGroup.id == group.id && !isWaitingForEnterGroupResponse) {

                    SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", myAlert);
                } else {
                    onDefaultGroupChangeRequestHandler(group);
                }

                if(getVoIPModule() != null) {
                    // check if we are part on it
                    if (AppParams.loggedUser != null && alertAction.assetIds.contains(AppParams.loggedUser.assetId)) {
                        // Stop the playing notification if the pref setting is set
                        boolean isAlarmAutoStop = com.quabevel.helpers.PreferenceHelper.getSettingValue("cyrn_auto_silent_alert_action", true);
                        if(isAlarmAutoStop) {
                            AudioModule.stopCyrnAlert();
                        }
                        getVoIPModule().updateMicAndSpeakerForCall(group.sipId);
                    } else {
                        // Listeners outside the alert action get different mic and speaker flags
                        // than members.
                        getVoIPModule().updateMicAndSpeakerForCall(group.sipId, false, true);
                    }
                }

            } else {
                SDebug.Error(LOG_TAG, "AlertAction received for a group that's not in my list or empty group list");
            }

        }
    }

    @Override
    public void onDndChanged(boolean dndStatus) {
        onDndHandler(dndStatus);
    }


    private void onDndHandler(boolean dndStatus){

        //Send new dnd status
        if(AppParams.loggedUser != null && AppParams.loggedUser.asset != null) {
            getSocketIoPModule().sendAssetDND(AppParams.loggedUser.asset, dndStatus);
        }



        //Change status of current selected group call!
        AppParams.setDnd(dndStatus);

        if(AppParams.selectedGroup != null && getVoIPModule() != null){
                    if(dndStatus){
                    	// With DND on, mic and speaker are turned off after a 500 ms delay
                    	// argument.
                    	getVoIPModule().updateMicAndSpeakerForCall(AppParams.selectedGroup.sipId, false, false, 500);
                    }else {
						Call call = getVoIPModule().getCall(AppParams.selectedGroup.sipId);
						getVoIPModule().updateMicAndSpeakerForCall(AppParams.selectedGroup.sipId);
                    }
        


        }

        NotificationModule.broadcast(context, "DND_CHANGED", dndStatus ? "true" : "false" );
    }

    private void cancelCurrentAudioEnterGroup(){

        SDebug.Error(LOG_TAG, "cancelCurrentAudioEnterGroup");


        // Clearing both fields first means a late enter-group response no longer matches any
        // pending change.
        isWaitingForEnterGroupResponse = false;
        toChangeGroupSipId = 0;

        if(getRestService() != null) getRestService().cancelAudioEnterGroupRequest();
    }



    private void OnAssetDNDHandler(DND dnd){
        Asset as = AppParams.FindAssetFromId(dnd.assetId) ;
        if(as != null && as.lastStatus != null)
            as.lastStatus.isDnd = dnd.isDND;
    }

    private void OnAssetEnableDisableHandler(EnableDisable enableDisable){
        if(!enableDisable.isEnabled && enableDisable.assetId == AppParams.loggedUser.asset.id){
            // Saving 10006 lets the app report the disabled state on the next start.
            com.quabevel.helpers.PreferenceHelper.saveAppSetting("main_result", 10006);
            // APP_WAS_KILLED is a Boolean that starts as null; unboxing it here throws if it was
            // never assigned.
            if(APP_WAS_KILLED){
                showNotificationUserState(SMisc.getString(R.string.userDisabledTitle), SMisc.getString(R.string.userDisabled), NOTIFICATION_ID_DISABLED);
            }
            

            if(AppParams.loggedUser.asset.lastStatus.isEmergency){
                sendEmergencyAckToHub(EmergencyType.REGULAR);
            }

            //Fire event
            SMisc.notifyBroadcast(context, "LOGOUT_REQUEST");
        }
    }
    
    private void OnAssetStolenHandler(Stolen stolen){
    	if(AppParams.loggedUser == null)
    		return;
    	
    	SDebug.Error(LOG_TAG, "OnAssetStolenHandler ~ BS");
    	SDebug.Error(LOG_TAG, "Stolen: \n asset_id: " + stolen.assetId + "\n is stolen: " + stolen.isStolen);
        if(stolen.isStolen && stolen.assetId == AppParams.loggedUser.asset.id){
        	
        	//When stolen then stop the emergency state of the user if it is in emergency
        	if(AppParams.loggedUser.asset.lastStatus.isEmergency){
        		sendEmergencyAckToHub(EmergencyType.REGULAR);
            }
        	
        	// to send the location that the user is at while being stolen to
        	locationQueue.addLocation(new LocationData(getLocationModule().getLastLocation(), AppParams.detectedActivity, getNearestBeacon()));
        	
            // Saving 10007 lets the app report the stolen state on the next start.
            com.quabevel.helpers.PreferenceHelper.saveAppSetting("main_result", 10007);
            if(APP_WAS_KILLED) {
                showNotificationUserState(SMisc.getString(R.string.userStolenTitle), SMisc.getString(R.string.userStolen), NOTIFICATION_ID_STOLEN);
            }
            //Fire event
            SMisc.notifyBroadcast(context, "LOGOUT_REQUEST");
        }
    }

    private boolean hasAlertAction(){
        // Returns true as soon as any alert definition of the user carries an alert action.
        for(AlertDefinition lAlertDefinition : AppParams.loggedUser.alertDefinitions){
            if(lAlertDefinition.hasAlertAction){ return true; }
        }
        return false;
    }

    public void onEmergencyRequest(EmergencyType type){

        // Sip-button emergency types go straight to the hub; only the in-app types pass through
        // the emergency module.
        if(type != EmergencyType.REGULAR && type != EmergencyType.CYRN){
            //User pressed one of the emergency sip-buttons
            sendEmergencyToHub(type);
        }else{
            //User pressed the emergency button inside the app
            if(emergencyModule != null){
                emergencyModule.sendEmergency(type, hasAlertAction());
            }
        }

    }

    public void onEmergencyAckRequest(EmergencyType type) {
        // Only in-app types are acknowledged here; other types are ignored.
        if(type == EmergencyType.REGULAR || type == EmergencyType.CYRN){
            //User pressed the ACK inside the app
            if(emergencyModule != null)
                emergencyModule.sendEmergencyAck(type, hasAlertAction());
        }
    }

    private void sendEmergencyToHubWithCheck(EmergencyType type) {

        if (!isAllowedToSendEmergencyEvents(type)) {
            return;
        }

        // tell the user that the emergency was sent
        Toast.makeText(context, SMisc.getString(R.string.emergencySent), Toast.LENGTH_SHORT).show();

        sendEmergencyToHub(type);
    }

    private void sendEmergencyAckToHubWithCheck(EmergencyType type) {

        if (!isAllowedToSendEmergencyEvents(type)) {
            return;
        }

        if(mainActivity != null)
            mainActivity.acknowledgeEmergencyUI();

        sendEmergencyAckToHub(type);
    }

    private boolean isAllowedToSendEmergencyEvents(EmergencyType type) {

        if(AppParams.loggedUser == null) {
            SDebug.Error(LOG_TAG, "There is no need to handle emergency up because there" +
                    "is no logged user");
            return false;
        }

        AlertDefinition ad = null;
        if(AppParams.loggedUser != null && AppParams.loggedUser.alertDefinitions != null)
            ad = AlertsModule.getEmergencyAlertDefinition(AppParams.loggedUser.alertDefinitions, false);

        // A regular emergency needs an emergency alert definition; other types may be sent without
        // one.
        if(ad == null && type == EmergencyType.REGULAR){
            Toast.makeText(context, SMisc.getString(R.string.no_regular_emergency), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


}
