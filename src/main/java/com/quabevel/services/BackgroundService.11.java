package com.quabevel.services;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quabevel.classes.ARS;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Call;
import com.quabevel.classes.Group;
import com.quabevel.classes.User;
import com.quabevel.enums.AssetType;
import com.quabevel.enums.VoiceStatus;
import com.quabevel.helpers.LocationHelper;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.MainActivity;
import com.quabevel.linx.NestedMessagesFragment;
import com.quabevel.linx.R;
import com.quabevel.linx.accessories.models.ExternalButton;
import com.quabevel.modules.AudioModule;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.LocationModule;
import com.quabevel.modules.PTTModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.visual.dialogs.DialogTabbed;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BackgroundService extends Service implements PhoneCallReceiver.PhoneCallStateListener,
        IRest.AudioEnterGroupResponseListener,DialogTabbed.DialogListener,FileTransferModule.FileTransferEventsListener {



    public static User loggedUser = null;

    private final String LOG_TAG = BackgroundService.class.getName();

    public MainActivity mainActivity;


    private Intent deepLinkIntent = null;


    private PTTModule pttModule;


    private NotificationManager myNotificationManager;
    private int NOTIFICATION_ID;

    private Context context;


    // call type 1 is group, 2 is private, 0 follows the selected tab
    private boolean isGroupCallType(ExternalButton externalButton){
        if(externalButton == null)
            return false;

        return externalButton.getCallType() == 1 || externalButton.getCallType() == 0 && AppParams.selectedTab == "GROUP";
    }

    private boolean isPrivateCallType(ExternalButton externalButton){
        if(externalButton == null)
            return false;

        return externalButton.getCallType() == 2 || externalButton.getCallType() == 0 && AppParams.selectedTab == "PRIVATE";
    }



    private void onExternalPTTDownHandler(ExternalButton externalButton){
        String TAG = LOG_TAG;
        SDebug.Error(TAG, "onExternalPTTDownHandler");

        if(externalButton == null)
            SDebug.Error(TAG, "onExternalPTTDownHandler null external button");

        if(AppParams.loggedUser == null){
            SDebug.Error(TAG, "There is no need to handle ptt down because thereis no logged user");
            return;
        }

        if(!isConnectedToVoiceAndHub()){
            AudioModule.onNoInternetConnection(context);
            return;
        }

        if(AppParams.isDnd()){
            SDebug.Error(TAG, "Unable to initiate ptt due to DND mode on");
            return;
        }

        if( isGroupCallType(externalButton))
            PTTStartGroupCall();
        else if(isPrivateCallType(externalButton))
            PTTStartPrivateCall();
    }



    public void onDeepLinkCalled(Intent intent){


        if(intent == null || intent.getAction() == null) {
            SDebug.Error(LOG_TAG, "onDeepLinkCalled called with null action");
            return;
        }

        if(!intent.getAction().equals(Intent.ACTION_VIEW)) {
            SDebug.Error(LOG_TAG, "onDeepLinkCalled not called with ACTION_VIEW action");
            return;
        }


        deepLinkIntent = intent;

        Uri selectedEntityUeri = intent.getData();

        if(selectedEntityUeri == null && AppParams.selectedGroup != null) {
            pttModule.OnPTTStartRequestHandler(AppParams.selectedGroup.sipId);
            return;
        }

        if(selectedEntityUeri != null){

            String format = selectedEntityUeri.getQueryParameter("callFormat");
            String name = selectedEntityUeri.getQueryParameter("name");

            if(format != null && format.toLowerCase().equals(SMisc.getString(R.string.group_call_entity))){
                if (name == null && AppParams.selectedGroup != null) {
                    pttModule.OnPTTStartRequestHandler(AppParams.selectedGroup.sipId);
                    return;
                }
                //not null
                else if (name != null) {
                    //set selected group
                    Group selectedGroup = AppParams.FindGroupFromName(name);
                    if (selectedGroup != null) {
                        SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGE_REQUEST", selectedGroup);
                        return;
                    }

                    if (name.toLowerCase().equals(SMisc.getString(R.string.assitant_terminate_call).toLowerCase()) && AppParams.selectedGroup != null) {
                        pttModule.OnPTTStopRequestHandler(AppParams.selectedGroup.sipId);
                        return;
                    }
                }
            }
            else if(format != null && format.toLowerCase().equals(SMisc.getString(R.string.private_call_entity))){

                if(name != null) {
                    Asset privateAsset = AppParams.FindAssetFromName(name);
                    if (privateAsset != null) {
                        AppParams.selectedVoiceAsset = privateAsset;
                    }
                    else {
                        if (name.toLowerCase().equals(SMisc.getString(R.string.assitant_terminate_call).toLowerCase()) && AppParams.selectedVoiceAsset != null) {
                            pttModule.OnPTTStopRequestHandler(AppParams.selectedVoiceAsset.sipId);
                            return;
                        }
                    }
                }

                if(AppParams.selectedVoiceAsset != null) {
                    pttModule.OnPTTStartRequestHandler(AppParams.selectedVoiceAsset.sipId);
                    return;
                }
            }
        }
    }



    private void PTTStartPrivateCall() {
        if (AppParams.selectedVoiceAsset == null) {

            Asset firstContact = AppParams.getFirstOnlineContact();
            if(firstContact == null) {
                AudioModule.playNewSound(context, R.raw.no_default_contact);
                return;
            }else{
                AppParams.selectedVoiceAsset = firstContact;
                if(mainActivity != null && mainActivity.getCallsFragment() != null)
                    mainActivity.getCallsFragment().updatePrivateContact(firstContact);
            }
        }

        if(AppParams.selectedVoiceAsset != null && AppParams.selectedVoiceAsset != null) {
            pttModule.OnPTTStartRequestHandler(AppParams.selectedVoiceAsset.sipId);
        }
    }

    private void PTTStartGroupCall() {
        if(AppParams.selectedGroup == null) {
            Group firstTalkGroup = AppParams.getFirstTalkGroup();

            if (firstTalkGroup != null){
                AppParams.selectedGroup = firstTalkGroup;

                if(mainActivity != null && mainActivity.getCallsFragment() != null)
                    mainActivity.getCallsFragment().updateSelectedGroup(AppParams.selectedGroup);
            }
        }

        if(AppParams.currentGroupCall != null && AppParams.selectedGroup != null){
            pttModule.OnPTTStartRequestHandler( AppParams.selectedGroup.sipId);
        }
    }



    private void onExternalPTTUpHandler(ExternalButton externalButton){
        String TAG = LOG_TAG + "_onExternalPTTUpHandler";
        SDebug.Error(TAG, "inside function onExternalPTTUpHandler");

        if(externalButton == null) {
            SDebug.Error(TAG, "onExternalPTTUpHandler null external button");
            return;
        }

        if(AppParams.loggedUser == null){
            SDebug.Error(TAG, "There is no need to handle ptt up because thereis no logged user");
            return;
        }

        if(isGroupCallType(externalButton)) {
            if (isGroupInCall() || pttModule.isAcceptDenyRunning())
                pttModule.OnPTTStopRequestHandler(AppParams.selectedGroup.sipId);
            else
                SDebug.Error(TAG, "cannot end group call");
        }
        else if(isPrivateCallType(externalButton)) {
            if(isPrivateInCall())
                pttModule.OnPTTStopRequestHandler(AppParams.selectedVoiceAsset.sipId);
            else
                SDebug.Error(TAG, "cannot end private call ");
        }
    }


    private void OnMessageNotificationClickedHandler(Long userId,boolean isGroup) {

        Asset user = null;
        Group group = null;

        if (isGroup){
            group = AppParams.FindGroupFromAssetId(userId);
        }
        else{
            user = AppParams.FindAssetFromAssetId(userId);
        }


        Type listType = new TypeToken<HashMap<Long,String>>() {}.getType();
        String json = com.quabevel.helpers.PreferenceHelper.getSettingValue("user_json", "");
        Gson gson = new Gson();
        final HashMap<Long, String> pres = gson.fromJson(json, listType);

        if(isGroup  ){
            if(group == null) {
                group = new Group();
                group.id = userId;
                group.name = "Radio id " + userId;
            }
            NestedMessagesFragment.selectedGroup = group;
        }
        else if (pres.size()==1){

            if(user == null) {
                user = new Asset(userId);
                user.id = userId;
                user.name = "Radio id " + userId;
            }
            NestedMessagesFragment.selectedContact = user;
        }


        com.quabevel.helpers.PreferenceHelper.clearSettingValue("unread_message_notif");
        com.quabevel.helpers.PreferenceHelper.clearSettingValue("user_json");
        com.quabevel.helpers.PreferenceHelper.clearSettingValue("notification_users_ids");
        com.quabevel.helpers.PreferenceHelper.clearSettingValue("unread_message_notif_count");



        myNotificationManager.cancel(NOTIFICATION_ID);

        final Group gt = group;
        final Asset ct = user;

        new CountDownTimer(200, 200) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                // notify chat window on conversation select

                if(isGroup){
                    String type = AppParams.GROUP;
                    Bundle extras = new Bundle();
                    extras.putLong("assetId", gt.id);
                    extras.putString("type", type);
                    SMisc.notifyBroadcast(context, AppParams.GET_SELECTED_CONVERSATION_MESSAGES,extras);
                    AppParams.selectedTextGroup = gt;

                    AppParams.selectedTextAsset =null;
                    AppParams.selectedTextAsset =null;

                    onConversationSelected(gt);

                    for(int i=0;i<AppParams.lastMessagesDictionary.size();i++)
                        if(AppParams.lastMessagesDictionary.get(i).isGroup)
                            if(AppParams.lastMessagesDictionary.get(i).groupId == gt.id)
                                AppParams.lastMessagesDictionary.get(i).unreadMessagesCount = 0;
                }
                else if (pres.size()>1){
                    NestedMessagesFragment.newInstance(0);
                }
                else{
                    String type = AppParams.PRIVATE;
                    Bundle extras = new Bundle();
                    extras.putLong("assetId", ct.id);
                    extras.putString("type", type);
                    SMisc.notifyBroadcast(context, AppParams.GET_SELECTED_CONVERSATION_MESSAGES, extras);
                    AppParams.selectedTextAsset = ct;

                    AppParams.selectedTextGroup =null;

                    onConversationSelected(ct);

                    for(int i=0;i<AppParams.lastMessagesDictionary.size();i++)
                        if(AppParams.lastMessagesDictionary.get(i).sender_asset_id == ct.id)
                             AppParams.lastMessagesDictionary.get(i).unreadMessagesCount = 0;
                }
            }
        }.start();
    }

    private void onConversationSelected(Asset asset)
    {
        // IF CONVERSION IS FOR AN ASSET THEN REMOVE NOTIFICATION SETTINGS FOR IT

        // deserialize
        String  json = com.quabevel.helpers.PreferenceHelper.getSettingValue("user_json", "");
        if (!json.equals("")) {
            Type listType = new TypeToken<HashMap<Long, String>>() {}.getType();
            Gson gson = new Gson();
            HashMap<Long, String> pres = gson.fromJson(json, listType);

            for (Long userId : pres.keySet()) {

                if(userId.equals(asset.id)) {
                    com.quabevel.helpers.PreferenceHelper.clearSettingValue("unread_message_notif");
                    com.quabevel.helpers.PreferenceHelper.clearSettingValue("user_json");
                    com.quabevel.helpers.PreferenceHelper.clearSettingValue("notification_users_ids");
                    com.quabevel.helpers.PreferenceHelper.clearSettingValue("unread_message_notif_count");
                }
            }
        }

        myNotificationManager.cancel(NOTIFICATION_ID);
    }

    private void onConversationSelected(Group group){

        String   json = com.quabevel.helpers.PreferenceHelper.getSettingValue("user_json", "");
        if(!json.equals("")) {
            Type listType = new TypeToken<HashMap<Long, String>>() {}.getType();
            Gson gson = new Gson();
            HashMap<Long,String> pres = gson.fromJson(json, listType);

            for(Long userId: pres.keySet()){


                if (userId.equals(group.id)) {
                    com.quabevel.helpers.PreferenceHelper.clearSettingValue("unread_message_notif");
                    com.quabevel.helpers.PreferenceHelper.clearSettingValue("user_json");
                    com.quabevel.helpers.PreferenceHelper.clearSettingValue("notification_users_ids");
                    com.quabevel.helpers.PreferenceHelper.clearSettingValue("unread_message_notif_count");
                }
            }
        }

        myNotificationManager.cancel(NOTIFICATION_ID);
    }


    private void  OnSocketIOCallRequestHandler(Call callValue){
        if(callValue == null){
            SDebug.Error(LOG_TAG, "\n\n !!!!!!!!!!!!!!! CALL REQUEST IS NULL !!!!!!!!!!!!!!! \n\n");
            return;
        }
        Long callFromSipId = callValue.getFromSipId();
        if(callFromSipId.longValue() != AppParams.loggedUser.asset.sipId){

            if(!AppParams.extraCallContact.containsKey(callFromSipId))
                AppParams.extraCallContact.remove(callFromSipId);

            AppParams.extraCallContact.put(callFromSipId,callValue);

        }
    }








    private void OnARSReceivedHandler(ARS ars){

        SDebug.Error(LOG_TAG, "OnARSReceivedHandler " + ars.toString());
        Asset tmpUser = AppParams.FindAssetFromId(ars.getUserId());

        if(tmpUser == null || tmpUser.lastStatus == null)
            return;

        SDebug.NewError("OnARSReceivedHandler :" + tmpUser.name + " is " + (ars.getOn() ? " ONLINE" : "OFFLINE"));

        if(!ars.getOn()) {
            if (tmpUser.assetType == AssetType.Contact && tmpUser.lastStatus != null)
                tmpUser.lastStatus.position.positionTime = new Date();
        }

        tmpUser.lastStatus.isOn = ars.getOn();

        //notify the interface about the change
        SMisc.notifyBroadcast(context, "ASSET_ARS", tmpUser);
        SMisc.notifyBroadcast(context, "REFRESH_GROUPS");
    }

    private void onGPSReceivedHandler(Location currentLocation) {

        boolean isOnline = false;

        android.location.Location myLocation = LocationModule.sentLocation; // my last location

        if (AppParams.contacts == null)
            return;

        long from_user_id;

        try {
            from_user_id = currentLocation.getExtras().getLong("from_user_id");
        }
        catch (Exception e) {
            SDebug.Error(LOG_TAG, "OnGPSReceivedHandler EXCEPTION " + e.toString());
            return;
        }

        // Set new location for contact, which sent me location
        for (Asset c : AppParams.contacts) {
            if(c.assetType != AssetType.Contact || c.id !=  from_user_id){
                continue;
            }

            if(c.lastStatus == null){
                continue;
            }
            if(c.lastStatus.position == null) {
                continue;
            }
                //set his location
            if(currentLocation.getLatitude() != 0 || currentLocation.getLongitude() != 0){

                c.lastStatus.position.latitude = currentLocation.getLatitude();
                c.lastStatus.position.longitude = currentLocation.getLongitude();
                c.lastStatus.position.speed = currentLocation.getSpeed();
                c.lastStatus.position.positionTime = new Date(currentLocation.getTime());
                c.lastStatus.position.address = ""; // will be reset on get the new address
                isOnline = c.lastStatus.isOn;
            }
            break;
        }

        ArrayList<AlertDefinition> alerts =getDynamicLandmark();

        if(alerts == null)
            return;


        for (AlertDefinition alert:alerts) {

            if(alert == null) //no saved alert exit
                return;

            if (from_user_id != loggedUser.assetId && !alert.assetIds.contains(from_user_id)) //asset is not in alert
                return;



            if(!isOnline) //don't check out of range if contact is offline
                return;


            if(!areAssetsInsideLandmarkRadius(myLocation,currentLocation,alert.landmarkRangeInMiles))
            {
                //dynamic alert
                onAssetOutOfRange(from_user_id);
            }
        }
    }

    private boolean areAssetsInsideLandmarkRadius(android.location.Location myLocation, android.location.Location currentLocation,double radius) {
        double d = LocationHelper.distanceInMeters(myLocation,currentLocation) ;
        double r = (1.609344 * radius) * 1000.0; //meters

        return !(d > r);
    }

    private void onAssetOutOfRange(long from_user_id){

        Asset asset = AppParams.FindAssetFromId(from_user_id);
        if(getVocalNotificationModule() != null)
            getVocalNotificationModule().playText(String.format("%s has fallen behind",asset != null ? asset.name : "" + from_user_id));
    }


    private ArrayList<AlertDefinition> getDynamicLandmark() {
        if(loggedUser == null)
            return null;

        ArrayList<AlertDefinition> tempAlert = new ArrayList<>();
        for (AlertDefinition alert : loggedUser.alertDefinitions){
            if(!alert.isDeactivated && alert.isRunningOnDevice)
                if(alert.alertType.name.equals("dynamic_landmark")){
                    tempAlert.add(alert);
                }
        }
        return tempAlert.size() > 0 ? tempAlert : null;
    }

    private void OnVARSReceivedHandler(ARS ars){
        Asset tmpUser = AppParams.FindAssetFromId(ars.getUserId());
        if (tmpUser != null) {
            SDebug.Error(LOG_TAG, "OnVARSReceivedHandler :" + tmpUser.name + " is " + (ars.getOn() ? " ONLINE" : "OFFLINE"));
            tmpUser.voiceStatus = ars.getOn() ? VoiceStatus.ONLINE : VoiceStatus.OFFLINE;

            if(AppParams.selectedVoiceAsset != null && AppParams.selectedVoiceAsset.id == tmpUser.id)
                AppParams.selectedVoiceAsset.voiceStatus = tmpUser.voiceStatus;

            if(AppParams.selectedTextAsset != null && AppParams.selectedTextAsset.id == tmpUser.id)
                AppParams.selectedTextAsset.voiceStatus = tmpUser.voiceStatus;

            if(getVoIPModule() != null)
                getVoIPModule().updateAssetArs(tmpUser.id,tmpUser.sipId,ars.getOn());

            //notify the interface about the change
            SMisc.notifyBroadcast(context, "ASSET_ARS", tmpUser);
            SMisc.notifyBroadcast(context, "REFRESH_GROUPS");
        }
    }

}
