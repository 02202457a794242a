package com.quabevel.services;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Group;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.MainActivity;
import com.quabevel.linx.accessories.models.ExternalButton;
import com.quabevel.linx.accessories.utils.PreferenceHelper;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.visual.dialogs.DialogTabbed;
import java.util.ArrayList;
import java.util.Date;

public class BackgroundService extends Service implements PhoneCallReceiver.PhoneCallStateListener, IRest.AudioEnterGroupResponseListener, DialogTabbed.DialogListener, FileTransferModule.FileTransferEventsListener{

    private final String LOG_TAG = BackgroundService.class.getName();
    private PreferenceHelper prefs;
    private boolean pushed;
    private boolean emergencyOn;
    private Context context;
    private  long pressTimeSelector;
    private  long releaseTimeSelector;
    private  long pressTimeEmergency;
    private  long releaseTimeEmergency;
    private ArrayList<KeyEvent> upEvents;
    private boolean refreshing;
    public MainActivity mainActivity;
    private String receivedAction ;
    private Date receivedActionTime ;
    private  long previousDownKeyCode;
    private  long previousDownKeyMsTime;
    private  long previousUpKeyCode;
    private  long previousUpKeyMsTime;
    public final BroadcastReceiver mReceiver;



    private void registerBroadcastIntentsFromMain(){

        SDebug.Error(LOG_TAG, "registerBroadcastIntentsFromMain");
        SDebug.Debug(LOG_TAG, "registerBroadcastIntentsFromMain =>");

        IntentFilter filter = new IntentFilter("LOCATION_CHANGED");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter("TO_SEND_LOCATION");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter("LOCATION_PROVIDER_CHANGED");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter("LOGIN_RESPONSE");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter("task-event");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter("video_call_notification");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter("REGISTRATION_STATUS_RECEIVED ");
        filter.addAction("CALL_STATE_RECEIVED ");
        filter.addAction("GROUP_NOT_CONNECTED");
        filter.addAction("RECORDINGS_REQ");
        filter.addAction("ALERTS_REQ");
        filter.addAction("LOGOUT_REQUEST");
        filter.addAction("FEATURES_CHANGED");
        filter.addAction("EMERGENCY_STATE_CHANGED");
        filter.addAction("ptt-press");
        filter.addAction("ptt-release");
        filter.addAction("dnd");
        filter.addAction("asset-enabled");
        filter.addAction("asset-stolen");
        filter.addAction("notification_message_clicked_intent");
        registerReceiver(mReceiver, filter);

        filter.addAction("QUALITY_OF_SERVICE_CHANGED");

        filter = new IntentFilter("com.quabevel.linx.zebra.L1Key");
        filter.addAction("com.quabevel.linx.zebra.L2Key");
        filter.addAction("com.quabevel.linx.zebra.R1Key");
        filter.addAction("com.quabevel.linx.zebra.R2Key");
        filter.addAction("com.quabevel.linx.zebra.RearKey");
        filter.addAction("com.quabevel.linx.zebra.ScanKey");
        filter.addCategory("zebra");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter("SONIM_EMERG_BT_DOWN");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("SONIM_EMERG_BT_UP");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("SONIM_PTT_BT_DOWN");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("SONIM_PTT_BT_UP");
        context.registerReceiver(mReceiver, filter);


        filter = new IntentFilter("PTT_ON_PRESSED");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("PTT_OFF_PRESSED");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("RUGGEAR_PTT_BT_DOWN");
        filter.addAction("RUGGEAR_PTT_BT_UP");
        filter.addAction("RUGGEAR_BLACK_BT_DOWN");
        filter.addAction("RUGGEAR_BLACK_BT_UP");
        filter.addAction("RUGGEAR_SOS_BT_DOWN");
        filter.addAction("RUGGEAR_SOS_BT_UP");
        filter.addAction("RUGGEAR_YELLOW_BT_DOWN");
        filter.addAction("RUGGEAR_YELLOW_BT_UP");
        filter.addAction("RUGGEAR_PINK_BT_DOWN");
        filter.addAction("RUGGEAR_PINK_BT_UP");
        filter.addAction("RUGGEAR_SELECTOR_BT_DOWN");
        filter.addAction("RUGGEAR_SELECTOR_BT_UP");

        filter.addAction("RUGGEAR_SELECTOR_SHORT_PRESS_IN_FOREGROUND");
        filter.addAction("RUGGEAR_SELECTOR_LONG_PRESS_IN_FOREGROUND");

        filter.addAction("RUGGEAR_SOS_SHORT_PRESS");
        filter.addAction("RUGGEAR_SOS_LONG_PRESS");

        filter.addAction("RUGGEAR_SELECTOR_SHORT_PRESS_IN_BACKGROUND");
        filter.addAction("RUGGEAR_SELECTOR_LONG_PRESS_IN_BACKGROUND");

        filter.addAction("RUGGEAR_GROUP_CHANGING_BT_DOWN");
        filter.addAction("RUGGEAR_GROUP_CHANGING_BT_UP");
        filter.addAction("RUGGEAR_GREEN_BT_DOWN");
        filter.addAction("RUGGEAR_GREEN_BT_UP");

        filter.addAction("BLACKVIEW_PTT_DOWN");
        filter.addAction("BLACKVIEW_PTT_UP");

        context.registerReceiver(mReceiver, filter);


        filter = new IntentFilter("private-call-request");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("group-call-request");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("ars");
        filter.addAction("gps");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("vars");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("sms");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("sms-ack");
        filter.addAction("sms-bulk-ack");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("call-status");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("emergency-ack");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("emergency");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("poll-request");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("file-transfer");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("group-monitoring");
        filter.addAction("group-composition");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("FILE_UPLOADED");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("FILE_DOWNLOADED");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("internet_status_changed");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(mReceiver, filter);

        //Audio Jack
        filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("TEXT_GROUP_SELECTED");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("TEXT_CONTACT_SELECTED");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("log_req");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("action_bluetooth_pressed");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("FILE_AVAILABLE");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("DEFAULT_GROUP_CHANGED");
        filter.addAction("SMS_STATUS_IDS_ACK");
        context.registerReceiver(mReceiver, filter);

    }


    public void unregisterReceivers(final BroadcastReceiver receiver){
        SDebug.Error(LOG_TAG, "unregisterReceivers");

        try {
            unregisterReceiver(receiver);
        } catch(IllegalArgumentException e) {
            SDebug.Error(LOG_TAG, "Background Service: IllegalArgumentException " + e.toString());
        }

    }

    private void onEventReceived(KeyEvent event, String action, Boolean pressed) {
        final String TAG = LOG_TAG + "_onEventReceived ";

        ExternalButton externalButton = prefs.getButton(action);

        if (externalButton == null) {
            SDebug.Error(TAG, "externalButton is NULL | action : " + action);
            SMisc.notifyBroadcast(context, "INTENT_KEY_NOT_DEFINED");
            return;
        }  else {
            SDebug.Error(TAG, action + " | " + ( pressed ? "pressed" : "released") + " | " +  externalButton.getCategory() + "  |  pushed : " + pushed + "  |   upEvents size" + upEvents.size());
        }

        if (receivedAction.equals("RUGGEAR_PTT_BT_UP") &&  pressed == true) {
            Date now = new Date();
            long diff = now.getTime() - receivedActionTime.getTime();
            if ( diff < 400) {
                SDebug.Error(TAG, "Received a button down after the Intent for Release, ignoring it");
                return;
            }
        }

        if (externalButton.getCategory().equals("Selector")) {
            if (refreshing) return;
            handleSelectorButton(pressed, externalButton);

        } else if (externalButton.getCategory().equals("Group Changing")) {
            if (refreshing) return;
            onGroupUpRequestHandler();

        } else if (externalButton.getCategory().equals("Audio") && externalButton.getTriggerType().equals("Push to talk")) {
            if (refreshing) return;
            handlePushToTalk(pressed, externalButton);

        } else if (externalButton.getCategory().equals("Audio") && externalButton.getTriggerType().equals("Toggle")) {
            if (refreshing) return;
            if (!pressed) handleToggle(pressed, externalButton);

        } else if (externalButton.getCategory().equals("Emergency")) {
            if (refreshing) return;
            SDebug.Error(TAG, externalButton.toString());
            handleEmergency(pressed, externalButton);
        }
    }

    private void onReceiverEventReceived(Boolean pressed, String action) {
        final String TAG = LOG_TAG + "_onReceiverEventReceived ";
        String keyCode = "";

        receivedAction = action;
        receivedActionTime= new Date();


        ExternalButton externalButton = prefs.getButton(action);
        if (externalButton == null) {
            SDebug.Error(TAG, "externalButton is null | action: " + action);
            SMisc.notifyBroadcast(context, "INTENT_KEY_NOT_DEFINED");

            refreshingState();
            return;
        } else {
            SDebug.Error(TAG, action + " | " + ( pressed ? "pressed" : "released") + " | " +  externalButton.getCategory() + "  |  pushed : " + pushed + "  |   upEvents size" + upEvents.size());
            keyCode = externalButton.getKeyCode();
        }

        // skip an intent that arrives shortly after the same key was already handled by key code
        if (keyCode.equals(
                (pressed?previousDownKeyCode:previousUpKeyCode) + "") &&
                ( action.length() > 6) &&
                (System.currentTimeMillis() - (pressed?previousDownKeyMsTime:previousUpKeyMsTime) < 500)) {

            SDebug.Error(TAG, "onReceiverEventReceived STOP HANDLING DUE TO INTENT RECEIVED AFTER KEY CODE");

            upEvents.clear();
            SDebug.Error(TAG, "clear upEvents :" + upEvents.size());
            return;
        }



        if (externalButton.getCategory().equals("Audio") && !pressed) {
            upEvents.add(null);
            SDebug.Error(TAG, "Increase upEvents : " + upEvents.size());
        }


        if (externalButton.getCategory().equals("Selector")) {

            boolean isCallsFragmentVisible = isCallsFragmentVisible();
            SDebug.Error(TAG, "is background : " + AppParams.IS_APP_IN_BACKGROUND + " |  isCallsFragmentVisible: " + isCallsFragmentVisible );

            if (!refreshing && (AppParams.IS_APP_IN_BACKGROUND ||  (!isCallsFragmentVisible))) {
                handleSelectorButton(pressed, externalButton);
                // avoid double press/release handling
                upEvents.clear();
                SDebug.Error(TAG, "clear upEvents :" + upEvents.size());
            }

        } else if (externalButton.getCategory().equals("Audio") & externalButton.getTriggerType().equals("Push to talk")){
            if (refreshing) return;
            handlePushToTalk(pressed, externalButton);
        }  else if (externalButton.getCategory().equals("Audio") && externalButton.getTriggerType().equals("Toggle")) {
            if (refreshing) return;
            if (!pressed) handleToggle(pressed, externalButton);
        }
        else if (externalButton.getCategory().equals("Emergency")) {
            if (refreshing) return;
            SDebug.Error(TAG, externalButton.toString());
            handleEmergency(pressed, externalButton);
        }

    }

    private void refreshingState(){
        SDebug.Error(LOG_TAG, "refreshingState");
        releaseTimeSelector = 0;
        pressTimeSelector = 0;
        releaseTimeEmergency = 0;
        pressTimeEmergency = 0 ;
        refreshing = false;
        upEvents.clear();
        SDebug.Error(LOG_TAG, "_refreshingState clear upEvents");

    }

    private void instantRefresh(){
        SDebug.Error(LOG_TAG, "instantRefresh");
        releaseTimeSelector = 0;
        pressTimeSelector = 0 ;
        releaseTimeEmergency = 0;
        pressTimeEmergency = 0 ;
        upEvents.clear();
        refreshing = false;
        SDebug.Error(LOG_TAG, "_instantRefresh clear upEvents");
    }

    private boolean isCallsFragmentVisible(){

        if (mainActivity == null) {
            SDebug.Error(LOG_TAG,  " result isCallsFragmentVisible : " + false);
            return false;
        }

        boolean result = mainActivity.isCallsFragmentVisible() && !mainActivity.isDialogVisible();

        SDebug.Error(LOG_TAG,  "result isCallsFragmentVisible : " + result + "  |  callsFragmentVisible : " + mainActivity.isCallsFragmentVisible() + " | selectionDialogVisible : " + mainActivity.isDialogVisible());
        return result;
    }


    private  Asset GetOnlineContact(){
        Asset contactToReturn = AppParams.selectedVoiceAsset;

        if(AppParams.selectedTab == "GROUP"){
            if ( contactToReturn == null  ||
                    ( (contactToReturn != null) && ( !contactToReturn.isVoiceOn() ) ) ){
                contactToReturn = AppParams.getFirstOnlineContact();

            }
        }else{
            contactToReturn = AppParams.getNextOnlineContact();

        }
        return contactToReturn;
    }


    private void handleSelector_moveToPrivate(Asset contactToMoveTo, ExternalButton button, boolean vocalWarning) {
        final String TAG = LOG_TAG + "_handleSelector_moveToPrivate";

        stopCurrentCall(button);

        if (AppParams.IS_APP_IN_BACKGROUND || !isCallsFragmentVisible()) {
            SDebug.Error(TAG, " in background selectedVoiceAsset :" + contactToMoveTo.name);
            SetSelectedVoiceAsset(contactToMoveTo);
            if (vocalWarning && getVocalNotificationModule() != null) {
                SDebug.Error(TAG, " vocal warning ");
                getVocalNotificationModule().onContactChanged(contactToMoveTo);
            }
        } else if ( !AppParams.IS_APP_IN_BACKGROUND && isCallsFragmentVisible() ){

            String intentToSend = "MOVE_TO_PRIVATE";
            if (!vocalWarning) intentToSend+= "_NO_VOCAL_WARNING";
            SDebug.Error(TAG, "in foreground => " + intentToSend + ":" + contactToMoveTo.name );
            SMisc.notifyBroadcast(context, intentToSend, contactToMoveTo);
        }
    }

    private void SetSelectedVoiceAsset(Asset asset) {
        AppParams.selectedVoiceAsset = asset;
        AppParams.selectedTab = "PRIVATE";
    }

    private void SetSelectedGroup(Group g) {
        AppParams.selectedGroup = g;
        AppParams.selectedTab = "GROUP";
    }


    private void handleSelector_moveToGroup(Group groupToMoveTo, ExternalButton button ) {
        final String TAG = LOG_TAG + "_handleSelector_moveToGroup";

        stopCurrentCall(button);


        if (AppParams.IS_APP_IN_BACKGROUND  || !isCallsFragmentVisible()) {
            SDebug.Error(TAG, "  in background or not in callFragment ");
            SetSelectedGroup(groupToMoveTo);
            if (getVocalNotificationModule() != null) {
                SDebug.Error(TAG, " vocal warning ");
                getVocalNotificationModule().onGroupChanged(groupToMoveTo);
            }
        } else if ( !AppParams.IS_APP_IN_BACKGROUND && isCallsFragmentVisible() ){
            SDebug.Error(TAG, "in foreground =>  MOVE_TO_GROUP :" + groupToMoveTo.name);
            SMisc.notifyBroadcast(context,"MOVE_TO_GROUP", groupToMoveTo);
        }

    }

    private void handleEmergencyButton(String keyAction, boolean shortPress) {
        final String TAG = LOG_TAG + "_handleEmergencyButton";

        SDebug.Error(TAG, "action: " + keyAction + " shortPress: " + shortPress);

        ExternalButton externalButton = prefs.getButton("RUGGEAR_SOS_BT_DOWN");
        if ( externalButton == null ) {
            externalButton = prefs.getButton("RUGGEAR_PINK_BT_DOWN");
            if ( externalButton == null ) {
                SDebug.Error(TAG, "externalButton is null | action: " + keyAction);
                SMisc.notifyBroadcast(context, "INTENT_KEY_NOT_DEFINED");
                return;
            }
        }

        if (shortPress) {
            handleEmergency_shortPress(externalButton);
        } else {
            handleEmergency_longPress(externalButton);
        }
    }



    private void handleEmergency_shortPress(ExternalButton externalButton) {
        boolean previousEmergencyOn = emergencyOn;

        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ACK", externalButton);
        emergencyOn = false;
    }

    private void handleEmergency_longPress(ExternalButton externalButton) {
        boolean previousEmergencyOn = emergencyOn;

        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ON", externalButton);
        emergencyOn = true;
    }


    private void handleSelector_shortPress(ExternalButton externalButton){
        final String TAG = LOG_TAG + "_handleSelector_shortPress";

        Asset contactToTrigger = GetOnlineContact();

        if ( contactToTrigger == null) {
            SDebug.Error(TAG, " none contact found to move to " );
            if (getVocalNotificationModule() != null) {
                getVocalNotificationModule().noContactAvailable();
            }
        }else{
            handleSelector_moveToPrivate(contactToTrigger, externalButton, true);
        }

    }

    private void handleSelector_longPress(ExternalButton externalButton){
        final String TAG = LOG_TAG + "_handleSelector_longPress";

        Group groupToTrigger = AppParams.selectedGroup;
        if (groupToTrigger == null) {
            groupToTrigger =  AppParams.getFirstTalkGroup();
        }
        if ( groupToTrigger == null) {
            SDebug.Error(TAG, " none group found to move to ");
            if (getVocalNotificationModule() != null) {
                getVocalNotificationModule().noContactAvailable();
            }
        }else{
            handleSelector_moveToGroup(groupToTrigger, externalButton);
        }
    }

}
