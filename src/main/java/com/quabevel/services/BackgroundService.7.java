package com.quabevel.services;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import com.quabevel.classes.Call;
import com.quabevel.classes.Group;
import com.quabevel.classes.MyApplication;
import com.quabevel.classes.TextMessage;
import com.quabevel.classes.User;
import com.quabevel.enums.EmergencyType;
import com.quabevel.enums.GPSProviders;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.MainActivity;
import com.quabevel.linx.R;
import com.quabevel.linx.accessories.models.ExternalButton;
import com.quabevel.linx.accessories.utils.PreferenceHelper;
import com.quabevel.linx.cyrn.ble.CYRNBluetoothLeService;
import com.quabevel.modules.BatteryModule;
import com.quabevel.modules.EmergencyModule;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.LocationModule;
import com.quabevel.modules.PTTModule;
import com.quabevel.modules.SocketIoModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.visual.dialogs.DialogTabbed;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class BackgroundService extends Service  implements PhoneCallReceiver.PhoneCallStateListener, IRest.AudioEnterGroupResponseListener, DialogTabbed.DialogListener, FileTransferModule.FileTransferEventsListener {
    private final String LOG_TAG = BackgroundService.class.getName();
    private Context context;
    private ActivityRecognitionLocationProvider activityRecognition;
    public static User loggedUser = null;
    public static EventsListener eventsListener;
    private LocationModule locationModule;
    private SocketIoModule socketIoModule;
    private PTTModule pttModule;
    private EmergencyModule emergencyModule;
    private PreferenceHelper prefs;
    private boolean isFirstARSOn = false;
    private Date lastArsOnTime;
    private IRest.AudioRegisterResponseListener audioRegisterResponseListener;
    public MainActivity mainActivity;
    public static boolean usesMumble = true;
    public CYRNBluetoothLeService mCYRNBluetoothLeService;
    public ServiceConnection mCYRNServiceConnection;
    public static Boolean APP_WAS_KILLED;
    private Boolean isCYRNServiceBound;
    public interface EventsListener {
        void onTextMessageRequest(TextMessage message);
    }

    @Override
    public void onMessageFailDelivered(String textMessageServerId) {
        // Only entries still waiting for an acknowledgement are handled. An entry that is not a
        // TextMessage stays in toAckMessages untouched. A TextMessage entry is broadcast as failed
        // and then removed, so a repeated failure for the same id does nothing.
        if (AppParams.toAckMessages.containsKey(textMessageServerId)) {
            Object objectMessage = AppParams.toAckMessages.get(textMessageServerId);

            if (objectMessage instanceof TextMessage) {

                TextMessage textMessage = (TextMessage) objectMessage;
                SMisc.notifyBroadcast(context, "TEXT_MESSAGE_FAILED", textMessage);
                AppParams.toAckMessages.remove(textMessageServerId);
            }
        }
    }

    private enum ReIdentifyReason {
        VOIP, HUB, ALL
    }

    /**
     * The list repeats many actions, for example "android.intent.action.PTT.down" several times.
     * Copying it into a HashSet drops the duplicates, so each action appears once however often it
     * is listed.
     */
    private HashSet getImplicitiIntents (){
        List<String> HundredFourtyKeys = Arrays.asList("com.android.extKey.voice.down","com.android.extKey.voice.up","com.android.extKey.one.down",
                "com.android.extKey.one.up","com.android.extKey.two.down","com.android.extKey.two.up","com.android.extKey.three.down",
                "com.android.extKey.three.up","com.dfl.knob","com.dfl.a9.camdown","com.dfl.a9.camup","android.intent.action.knob.left",
                "android.intent.action.knob.right","com.android.extKey.voice.down","com.android.extKey.voice.up","android.intent.action.PTT.down",
                "android.intent.action.PTT.up","android.intent.action.SOS.longpress","android.intent.action.SOS.down","android.intent.zrk.button1.down",
                "android.intent.zrk.button1.up","android.intent.zrk.button2.down","android.intent.zrk.button2.up","android.intent.action.PTT.down",
                "android.intent.action.PTT.up","android.intent.zrk.encoder.p","android.intent.zrk.encoder.n","android.intent.action.SOS.longpress",
                "android.intent.action.SOS.down","com.android.knob.sub","com.android.knob.add","com.android.extKey.two.down","com.android.extKey.two.up",
                "com.dfl.a9.camdown","com.dfl.a9.camup","com.dfl.knob","android.intent.action.PTT.down","android.intent.action.PTT.up","android.intent.action.ok.down",
                "android.intent.action.ok.longpress","com.android.extKey.one.down","com.android.extKey.one.up","com.android.extKey.two.down",
                "com.android.extKey.two.up","com.android.extKey.two.shortpress","com.android.extKey.two.longpress","unipro.hotkey.ptt.down",
                "unipro.hotkey.ptt.up","android.intent.action.SOS.longpress","android.intent.action.SOS.down","unipro.hotkey.p3.longpress",
                "unipro.hotkey.p3.shortpress","unipro.hotkey.p2.longpress","unipro.hotkey.p2.shortpress","unipro.hotkey.menu.up",
                "unipro.hotkey.menu.down","android.intent.action.SOS.up","android.intent.action.SOS.down","android.intent.action.sos.up",
                "android.intent.action.sos.down","android.intent.action.ptt.down","android.intent.action.ptt.up","android.intent.action.p1.down",
                "android.intent.action.p1.up","android.intent.action.p2.down","android.intent.action.p2.up","android.intent.action.center.dpad.down",
                "android.intent.action.center.dpad.up","android.intent.action.up.dpad.down","android.intent.action.up.dpad.up","android.intent.action.down.dpad.down",
                "android.intent.action.down.dpad.up","android.intent.action.back.down","android.intent.action.back.up","com.talkpod.sos.down","com.talkpod.sos.up",
                "com.talkpod.channel.right","com.talkpod.channel.left","com.talkpod.sos.long","com.talkpod.ptt.down","com.talkpod.ptt.up","com.talkpod.b1.down",
                "com.talkpod.b1.up","com.talkpod.b2.down","com.talkpod.b2.up","com.talkpod.b1.long","com.talkpod.b2.long","unipro.hotkey.ptt.down",
                "unipro.hotkey.ptt.up","unipro.hotkey.sos.down","unipro.hotkey.sos.up","unipro.hotkey.vb.down","unipro.hotkey.vb.up","unipro.hotkey.right.dpad.down",
                "unipro.hotkey.left.dpad.down","android.intent.action.FUNCTION_KEY_DOWN_PRESSED","android.intent.action.FUNCTION_KEY_RELEASED",
                "android.intent.action.FUNCTION_KEY1_LONG_PRESSED","android.intent.action.FUNCTION_KEY1_SHORT_PRESSED",
                "com.samsung.android.knox.intent.action.HARD_KEY_REPORT","android.intent.action.FUNC.down","android.intent.action.FUNC_LONG_PRESS",
                "com.android.action.KEYCODE_FORWARD_NEW","com.android.action.KEYCODE_BACKWARD","com.android.action.KEYCODE_SURE",
                "com.android.action.KEYCODE_BACK","key.intent.action.smartkey.shortdefine","key.intent.action.smartkey.longdefine",
                "com.meigsmart.meigkeyaccessibility.onkeyevent","key.intent.action.onkeyevent","android.intent.action.SOS","cyrus.intent.action.SOS",
                "com.cyrus.intent.action.PTT_BUTTON","com.cyrus.intent.action.FPB_Button","com.cyrus.intent.action.FPB_Button_2","android.intent.action.PTT.down",
                "android.intent.action.PTT.up","android.intent.action.SOS.down","android.intent.action.SOS.up","com.android.action.KEYCODE_BACKWARD",
                "com.android.action.KEYCODE_FORWARD_NEW","android.intent.action.CHANNELDOWN.up","android.intent.action.CHANNELUP.up","android.intent.action.SPK.down",
                "android.intent.action.CHANNELDOWN","android.intent.action.CHANNELUP","android.intent.action.FUN.down","android.intent.action.FUN.up",
                "android.intent.action.FUN.longpress","android.intent.action.FUN1.down","android.intent.action.FUN1.up","android.intent.action.FUN1.longpress",
                "android.intent.action.FUNC.down","android.intent.action.FUNC.up","android.intent.action.FUNC.longpress","com.dfl.knob","android.intent.action.EXT_PTT.down",
                "android.intent.action.EXT_PTT.up","android.intent.action.PTT.down","android.intent.action.PTT.up","android.intent.action.P1.down","android.intent.action.P1.up",
                "android.intent.action.P2.down","android.intent.action.P2.up","android.intent.action.P3.down","android.intent.action.P3.up","android.intent.action.P4.down",
                "android.intent.action.P4.up","android.intent.action.PTT.down","android.intent.action.PTT.up","android.intent.action.right.down",
                "android.intent.action.right.up","android.intent.action.left.down","android.intent.action.SOS.longpress","android.intent.action.SOS.down",
                "com.dfl.a9.camdown","com.dfl.a9.camup","com.android.extKey.voice.down","com.android.extKey.voice.up",
                "com.android.extKey.one.down","com.android.extKey.one.up","com.android.extKey.two.down","com.android.extKey.two.up",
                "android.intent.action.SOS.longpress","android.intent.action.SOS.down", "android.intent.action.PTT.down",
                "android.intent.action.PTT.up","android.intent.action.SOS.longpress","android.intent.action.SOS.down", "unipro.hotkey.ptt.down",
                "unipro.hotkey.ptt.up","unipro.hotkey.back.long", "unipro.hotkey.back.down","unipro.hotkey.up.dpad.long", "unipro.hotkey.up.dpad.down",
                "unipro.hotkey.up.dpad.up", "unipro.hotkey.down.dpad.long", "unipro.hotkey.down.dpad.down", "unipro.hotkey.down.dpad.up","quabevel.ptt.down",
                "quabevel.ptt.up","quabevel.sos.down","quabevel.sos.up","quabevel.selector.down",
                "quabevel.selector.up","quabevel.groupchanging.down", "quabevel.groupchanging.up",
                "android.intent.action.p3.down", "android.intent.action.p3.up", "android.intent.action.p4.down", "android.intent.action.p4.up",
                "android.intent.action.MAP.down", "android.intent.action.MAP.up", "android.intent.action.CHANNELDOWN",
                "android.intent.action.CHANNELUP");

        return new HashSet(HundredFourtyKeys);
    }

    private void BluetoothPress(Intent intent, String action) {
        String LOG_TAG = this.LOG_TAG + "_BluetoothPress";

        // The raw accessory payload is read from the extra whose key is the action string itself.
        String data = intent.getStringExtra(action);

        SDebug.Error(LOG_TAG, "data: " + data);

        // The prefix checks must run before the suffix checks below. "+PTTB1=R" and "+PTTB2=R" end
        // in "R", so without these early returns they would also be reported as a button release.
        if (data.startsWith("C:VP*") || data.startsWith("+PTTB1=R")) {
            SMisc.notifyBroadcast(context, "GROUP_DOWN_REQUEST");
            return;
        } else if (data.startsWith("C:VM*") || data.startsWith("+PTTB2=R")) {
            SMisc.notifyBroadcast(context, "GROUP_UP_REQUEST");
            return;
        } else if (data.equals("C:SOS*")) { //SOS pressed.
            if (emergencyModule != null && emergencyModule.state == 1) {
                onEmergencyAckRequest(EmergencyType.REGULAR);
            } else {
                onEmergencyRequest(EmergencyType.REGULAR);
            }
            return;
        }

        // A trailing "P" is reported as a press and a trailing "R" as a release. A payload ending
        // in anything else is ignored.
        if (data.endsWith("P")) {
            onReceiverEventReceived(true, data);
        } else if (data.endsWith("R")) {
            onReceiverEventReceived(false, data);
        }
    }

    public void setEventsListener(EventsListener eventsListener) {
        // The listener is static, so the last instance to set it replaces it for every instance,
        // and clearing it clears it for all.
        BackgroundService.eventsListener = eventsListener;
    }

    public void clearEventsListener() {
        eventsListener = null;
    }

    public void reIdentifyLinxOnHub(ReIdentifyReason reason) {
        SDebug.Debug(LOG_TAG, "reIdentifyLinxOnHub... ");

        // Nothing is re-identified until both the socket module and a logged user exist.
        if (socketIoModule != null && AppParams.loggedUser != null) {
            // HUB and ALL both resend the ARS. Only the VOIP reason skips it and goes to the audio
            // registration check below.
            if (reason != ReIdentifyReason.VOIP) {
                socketIoModule.sendArs(AppParams.loggedUser.asset, true, SMisc.getPhoneDetails(context),
                        SMisc.getAppVersion(context), SMisc.getIPAddress(context), !isFirstARSOn);

                // A stored emergency status is acknowledged only on the first ARS after start.
                // Later reconnects leave it as it is.
                if (isFirstARSOn && loggedUser.asset.lastStatus.isEmergency) {
                    onEmergencyAckRequest(EmergencyType.REGULAR);
                }

                HashMap<String, Object> assetStatus = new HashMap<>();
                if (loggedUser.features != null && loggedUser.features.hasBatteryMonitoring) {
                    assetStatus.put("battery", BatteryModule.getInstance(context).getBatteryStatus(context));
                }
                // device details are only reported on the first ARS after start
                if (isFirstARSOn) {
                    assetStatus.put("os", SMisc.getPhoneOSDetails(context));
                    assetStatus.put("handset_model", SMisc.getPhoneManufacturerDetails(context));
                    assetStatus.put("app", SMisc.getAppDetails(context));
                }
                // The status is sent only when at least one entry was added. If battery monitoring
                // is off and this is not the first ARS, the map is empty and nothing is sent.
                if (assetStatus.size() > 0 && SMisc.hasAssetStatusFunctionality()) {
                    socketIoModule.sendAssetStatus(AppParams.loggedUser.asset, assetStatus);
                }

                // The flag is cleared only after the first-ARS extras have been collected above.
                // Moving this line earlier would stop the device details and the emergency
                // acknowledgement from ever being sent.
                isFirstARSOn = false;
                lastArsOnTime = new Date();
                SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGE_REQUEST", AppParams.selectedGroup);
                OnReloadDataReceivedHandler();
            }

            // Audio registration is attempted only when Mumble is used, both hub and VoIP
            // connections are up, and registration has not already succeeded. Repeated VOIP calls
            // therefore stop registering once it succeeds.
            if (reason == ReIdentifyReason.VOIP && usesMumble && isConnectedToHub() && isConnectedToVoIP()
                    && AppParams.voipRegistrationStatus != RegistrationStatus.REGISTRATION_SUCCESSFUL) {
                getRestService().audioRegister("" + loggedUser.asset.id, loggedUser.asset.name, audioRegisterResponseListener);
            }
        }
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setAppKilled(boolean appWasKilled) {
        APP_WAS_KILLED = appWasKilled;
    }

    private void onGroupDownRequestHandler() {
        String LOG_TAG = this.LOG_TAG + "_onGroupDownRequestHandler";

        SDebug.Error(LOG_TAG, "inside function");
        // The group-changing button is preferred, with the selector button as the fallback. If
        // neither is configured, the user is told the key is not defined, and no call is stopped
        // and no group is changed.
        ExternalButton externalButton = prefs.getButton("RUGGEAR_GROUP_CHANGING_BT_DOWN");
        if (externalButton == null) {
            externalButton = prefs.getButton("RUGGEAR_SELECTOR_BT_DOWN");
        }
        if (externalButton == null) {
            SDebug.Error(LOG_TAG, "externalButton is null");
            SMisc.notifyBroadcast(context, "INTENT_KEY_NOT_DEFINED");
            return;
        }
        // The running call is stopped before the group change is requested, so the new group does
        // not start while the old call is still open.
        stopCurrentCall(externalButton);

        onGroupKnobChangeRequestHandler(true);
    }

    private void onGroupUpRequestHandler() {
        String LOG_TAG = this.LOG_TAG + "_onGroupUpRequestHandler";

        SDebug.Error(LOG_TAG, "inside function");
        ExternalButton externalButton = prefs.getButton("RUGGEAR_GROUP_CHANGING_BT_DOWN");
        if (externalButton == null) {
            externalButton = prefs.getButton("RUGGEAR_SELECTOR_BT_DOWN");
        }
        if (externalButton == null) {
            SDebug.Error(LOG_TAG, "externalButton is null");
            SMisc.notifyBroadcast(context, "INTENT_KEY_NOT_DEFINED");
            return;
        }
        stopCurrentCall(externalButton);

        onGroupKnobChangeRequestHandler(false);
    }

    // updates the GPS request factor and restarts location updates with the configured provider
    private void onGPSRequestIntervalChangedHandler(int intervalSecFactor) {
        if (activityRecognition != null) {
            activityRecognition.setGPSRequestFactor(intervalSecFactor);
        }

        if (locationModule != null) {
            // An unknown or unparsable stored provider falls back to AGPS, so location updates
            // always restart with a valid provider.
            String gpsSettingSelector = com.quabevel.helpers.PreferenceHelper.getSettingValue("gps_provider_type", GPSProviders.AGPS.name());
            GPSProviders gpsSettingSelectorEnum;
            try {
                gpsSettingSelectorEnum = GPSProviders.fromString(gpsSettingSelector);
            } catch (Exception e) {
                gpsSettingSelectorEnum = GPSProviders.AGPS;
            }
            locationModule.startLocationUpdates(gpsSettingSelectorEnum);
        }
    }

    private void onActivityDetectionIntervalChangedHandler(int intervalSec) {
        if (activityRecognition != null) {
            // Recording is stopped before the interval changes and started again after it, so the
            // new interval actually takes effect.
            activityRecognition.stopRecording();
            activityRecognition.setDetectionIntervalSec(intervalSec);
            activityRecognition.startRecording();
        }
    }

    private void onGroupKnobChangeRequestHandler(boolean down) {
        if (!isConnectedToVoiceAndHub()) {
            return;
        }

        if ((AppParams.loggedUser != null && AppParams.loggedUser.features != null)  &&  AppParams.loggedUser.features.hasVoice) {
            ArrayList<Group> groups;
            // The talk groups are read while holding the lock on AppParams.groups, so the list is
            // not read while another thread is changing it.
            synchronized (AppParams.groups) {
                groups = AppParams.GetTalkGroups();
            }
            if (groups != null) {
                // These defaults are used when the selected group is not in the list: "up" goes to
                // the first group and "down" to the last.
                Group nextGroup = groups.get(0);
                Group previousGroup =  groups.get(groups.size() - 1);

                // The list wraps around. With groups [A, B, C] and C selected, the next group is A
                // and the previous group is B. With A selected, the next group is B and the
                // previous group is C.
                for(int i = 0; i < groups.size(); i++){
                    if(groups.get(i).id == AppParams.selectedGroup.id){
                        // Group UP
                        if(i == groups.size() - 1){
                            nextGroup = groups.get(0);
                        }
                        else{
                            nextGroup = groups.get(i + 1);
                        }
                        // Group Down
                        if(i == 0){
                            previousGroup = groups.get(groups.size() - 1);
                        }
                        else{
                            previousGroup = groups.get(i - 1);
                        }
                        break;
                    }
                }

                if (down && previousGroup != null) { // Group DOWN
                    SDebug.Error(LOG_TAG, "sent DEFAULT_GROUP_CHANGE_REQUEST : "+previousGroup.name);
                    SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGE_REQUEST", previousGroup);
                }
                else if (!down && nextGroup != null) { // Group UP
                    SDebug.Error(LOG_TAG, "sent DEFAULT_GROUP_CHANGE_REQUEST : "+nextGroup.name);
                    SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGE_REQUEST", nextGroup);
                }
            }
        } else {
            SDebug.Error( LOG_TAG , "onGroupKnobChangeRequestHandler not handled because of no voice feature");
        }
    }

    /**
     * A missing current group call counts as not in a call.
     */
    private boolean isGroupInCall() {
        if (AppParams.currentGroupCall == null) return false;
        return AppParams.currentGroupCall.isInCall();
    }

    private boolean isPrivateInCall() {
        if (AppParams.selectedVoiceAsset == null) return false;
        Call voipCall = null;
        // This returns false when there is no selected voice asset, no VoIP module, or no call for
        // that asset's sipId.
        if (getVoIPModule() != null) {
            getVoIPModule().displayCallList();

            voipCall = getVoIPModule().getCall(AppParams.selectedVoiceAsset.sipId);
        }

        if (voipCall == null) return false;

        return voipCall.isInCall();
    }

    private void stopCurrentCall() {
        String LOG_TAG = this.LOG_TAG + "_stopCurrentCall";

        // Without a logged user there is no call to stop, so the method returns before touching
        // any modules.
        if (AppParams.loggedUser == null) {
            SDebug.Error(LOG_TAG, "There is no need to handle ptt up because thereis no logged user");
            return;
        }

        boolean isPrivateInCall = isPrivateInCall();
        boolean isGroupInCall = isGroupInCall();

        SDebug.Error(LOG_TAG, " isPrivateInCall : " + isPrivateInCall + "  |  isGroupInCall: " + isGroupInCall);

        if (pttModule != null) {

            // A private stop and a group stop can both be issued in the same pass.
            if (isPrivateInCall) {
                pttModule.OnPTTStopRequestHandler(AppParams.selectedVoiceAsset.sipId);
            }

            // The group call is also stopped while an accept/deny exchange is still running, even
            // if the group is not yet in a call.
            if (  isGroupInCall || pttModule.isAcceptDenyRunning() ) {
                pttModule.OnPTTStopRequestHandler(AppParams.selectedGroup.sipId);
            }
        }
    }

    private void startCYRNBLEService() {
        SDebug.Error(LOG_TAG, "_____________________________________________________________________");
        SDebug.Error(LOG_TAG, "startCYRNBLEService ");

        Intent gattServiceIntent = new Intent(this, CYRNBluetoothLeService.class);
        // This connection keeps the bound-state flag in step with the BLE service. The flag is set
        // on connect and cleared on disconnect.
        mCYRNServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {

                mCYRNBluetoothLeService = ((CYRNBluetoothLeService.LocalBinder) service).getService();
                isCYRNServiceBound = true;
                // The reminder to turn Bluetooth on is shown only when a device address of at
                // least 6 characters has been stored and Bluetooth is currently off.
                if (!CYRNBluetoothLeService.isBluetoothEnabled(context) && com.quabevel.helpers.PreferenceHelper.getSettingValue("cyrn_device_address", "").length() >= 6) {
                    mCYRNBluetoothLeService.notifyUser(SMisc.getString(R.string.cyrn_turn_on_bt), false);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mCYRNBluetoothLeService = null;
                isCYRNServiceBound = false;
            }
        };
        // BIND_AUTO_CREATE creates the BLE service if it is not already running.
        bindService(gattServiceIntent, mCYRNServiceConnection, BIND_AUTO_CREATE);
    }

    private void bindBackgroundAudioService(String command) {
        SDebug.Error(LOG_TAG, "_____________________________________________________________________");
        SDebug.Error(LOG_TAG, "bindBackgroundAudioService ");
        Intent backgroundAudioService = new Intent(MyApplication.getAppContext(), BackgroundAudioService.class);
        // The command extra is added only when one is given. The button configuration JSON is
        // always attached.
        if (command !=null) backgroundAudioService.putExtra("command",command);
        backgroundAudioService.putExtra("json",PreferenceHelper.getJsonButtons());
        SDebug.Error(LOG_TAG, "bindBackgroundAudioService 2222222");
        // Before Android 8 a plain startService is enough. From Android 8 on, the service must be
        // started with startForegroundService. Any exception thrown there is only logged, so the
        // caller is not told that the audio service failed to start.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(backgroundAudioService);
        } else {
            // Call here only for Android 8 and up.
            try {
                startForegroundService(backgroundAudioService);
            } catch (Exception e) {
                SDebug.Error("BackgroundService", "bindBackgroundAudioService: " + e.toString());
            }
        }
        SDebug.Error(LOG_TAG, "_____________________________________________________________________");
    }
}
