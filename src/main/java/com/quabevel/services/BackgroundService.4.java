package com.quabevel.services;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import com.quabevel.interfaces.IRest;
import com.quabevel.interfaces.IVOIP;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.modules.BeaconsModule;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.LocationModule;
import com.quabevel.modules.MumbleModule;
import com.quabevel.modules.SIPModule;
import com.quabevel.modules.SocketIoModule;
import com.quabevel.modules.VocalNotificationsModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.visual.dialogs.DialogTabbed;

public class BackgroundService extends Service implements PhoneCallReceiver.PhoneCallStateListener, IRest.AudioEnterGroupResponseListener, DialogTabbed.DialogListener, FileTransferModule.FileTransferEventsListener {

    private final String LOG_TAG = BackgroundService.class.getName();

    private BeaconsModule beaconsModule;
    private RESTService restService;
    public SIPModule sipModule;
    public MumbleModule mumbleModule;
    private LocationModule locationModule;
    private VocalNotificationsModule vocalNotificationsModule;
    private SocketIoModule socketIoModule;
    public final BroadcastReceiver mReceiver;

    private Context context;
    public static boolean usesMumble = true;

    public SIPModule getSIPModule() {
        return sipModule;
    }

    public MumbleModule getMumbleModule() {
        return mumbleModule;
    }

    public boolean isVoIPModuleInitiated() {
        return usesMumble ? (mumbleModule != null) : (sipModule != null);
    }

    public IVOIP getVoIPModule() {
        return usesMumble ? mumbleModule : null;
    }

    public VocalNotificationsModule getVocalNotificationModule() {
        return vocalNotificationsModule;
    }

    public SocketIoModule getSocketIoPModule() {
        return socketIoModule;
    }

    public LocationModule getLocationModule() {
        return locationModule;
    }

    public BeaconsModule getBeaconModule() {
        return beaconsModule;
    }

    public RESTService getRestService() {
        if (restService == null) {
            restService = RESTService.getInstance(getBaseContext());
            restService.SetRestServerAddress(AppParams.EXTERNAL_WEB_SERVER_ADDRESS);
        }

        return restService;
    }

    //this method will register for intents we need
    private void registerBroadcastIntents() {
        SDebug.Error(LOG_TAG, "registerBroadcastIntents");

        IntentFilter f0 = new IntentFilter("CONNECTED");
        registerReceiver(this.mReceiver, f0);

        IntentFilter f1 = new IntentFilter("CONNECTION_FAILED");
        registerReceiver(this.mReceiver, f1);

        IntentFilter f2 = new IntentFilter("CONNECTION_SUSPENDED");
        registerReceiver(this.mReceiver, f2);

        IntentFilter filter2 = new IntentFilter("LOCATION_CHANGED");
        filter2.addAction("INTERMEDIAR_POSITION");
        filter2.addAction("REVERSE_GEOCODING");
        registerReceiver(mReceiver, filter2);

        //on detected activity changed
        IntentFilter filter3 = new IntentFilter("DETECTED_ACTIVITY_CHANGED");
        registerReceiver(mReceiver, filter3);

        IntentFilter filter4 = new IntentFilter("LOGIN_RESPONSE");
        filter4.addAction("USER_FEATURES");
        registerReceiver(mReceiver, filter4);

        IntentFilter filter5 = new IntentFilter("ASSIGNED_RESPONSE");
        filter5.addAction("LAST_STATUS");
        registerReceiver(mReceiver, filter5);

        IntentFilter filter6 = new IntentFilter("SERVER_TIME_RESPONSE");
        filter6.addAction("ALERT_DEFINITIONS_RESPONSE");
        registerReceiver(mReceiver, filter6);

        IntentFilter filter7 = new IntentFilter("reconnect");
        registerReceiver(mReceiver, filter7);

        IntentFilter filter8 = new IntentFilter("reload");
        filter8.addAction("ptt-groups-status");
        filter8.addAction("ALERTS_REQ");
        filter8.addAction("PTT_START_REQUEST");
        filter8.addAction("PTT_STOP_REQUEST");
        filter8.addAction("DYNAMIC_LANDMARK_REQUEST");
        filter8.addAction("ptt-accept");
        filter8.addAction("ptt-deny");
        filter8.addAction("ad-hoc-group");
        filter8.addAction("ad-hoc-force-join");
        filter8.addAction("delete-ad-hoc-group");
        filter8.addAction("alert-action");
        filter8.addAction("duplicate-session-termination");
        registerReceiver(mReceiver, filter8);

        IntentFilter filter9 = new IntentFilter(AppParams.GET_ONLY_LAST_MESSAGES);
        registerReceiver(mReceiver, filter9);

        IntentFilter filter10 = new IntentFilter(AppParams.GET_SELECTED_CONVERSATION_MESSAGES);
        registerReceiver(mReceiver, filter10);

        IntentFilter filter11 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter11);

        IntentFilter filter12 = new IntentFilter("DEFAULT_GROUP_CHANGE_REQUEST");
        filter12.addAction("CONTACT_CHANGED");
        filter12.addAction("MAP_LOCATION_REQUEST");
        registerReceiver(mReceiver, filter12);

        IntentFilter filter13 = new IntentFilter("SONIM_EMERG_BT_DOWN");
        registerReceiver(mReceiver, filter13);

        filter13 = new IntentFilter("SONIM_EMERG_BT_UP");
        registerReceiver(mReceiver, filter13);

        filter13 = new IntentFilter("SONIM_PTT_BT_DOWN");
        registerReceiver(mReceiver, filter13);

        filter13 = new IntentFilter("SONIM_PTT_BT_UP");
        filter13.addAction("SONIM_YELLOW_BT_UP");
        filter13.addAction("SONIM_YELLOW_BT_DOWN");
        filter13.addAction("SERVICE_STOPPED");
        filter13.addAction("permission_allowed");
        registerReceiver(mReceiver, filter13);


        IntentFilter bluetoothFilters = new IntentFilter("BLE_CONNECT_REQ");
        bluetoothFilters.addAction("BLE_DISCONNECT_REQ");
        bluetoothFilters.addAction("intent_battery_state_changed");
        bluetoothFilters.addAction("INTENT_EMERGENCY_ACK");
        bluetoothFilters.addAction("INTENT_EMERGENCY_ON");
        bluetoothFilters.addAction("INTENT_PTT_PRESS");
        bluetoothFilters.addAction("INTENT_PTT_RELEASE");
        bluetoothFilters.addAction("INTENT_KEY_NOT_DEFINED");
        bluetoothFilters.addAction("INTENT_KEY_DOWN");
        bluetoothFilters.addAction("INTENT_KEY_UP");
        bluetoothFilters.addAction("INTENT_VOLUME_DOWN");
        bluetoothFilters.addAction("INTENT_VOLUME_UP");
        bluetoothFilters.addAction("INTENT_BUTTON_DEFINED");
        bluetoothFilters.addAction("INTENT_BLUETOOTH_SELECTED");
        bluetoothFilters.addAction ("INTENT_MEDIA_ACTION_RELEASE");
        bluetoothFilters.addAction ("INTENT_MEDIA_ACTION_PRESS");
        registerReceiver(mReceiver, bluetoothFilters);


        IntentFilter filter16 = new IntentFilter("notification_message_clicked_intent");
        filter16.addAction("notification_alert_lone_worker_acknowleged_intent");
        filter16.addAction("notification_alert_lone_worker_clicked_intent");
        filter16.addAction("notification_alert_mandown_acknowleged_intent");
        filter16.addAction("notification_alert_mandown_clicked_intent");
        filter16.addAction("notification_alert_phonedropped_acknowleged_intent");
        filter16.addAction("notification_alert_phonedropped_clicked_intent");
        filter16.addAction("notification_call_intent");
        filter16.addAction("notification_call_answer_intent");
        filter16.addAction("notification_call_decline_intent");
        context.registerReceiver(mReceiver, filter16);


        IntentFilter filter17 = new IntentFilter("GROUP_UP_REQUEST");
        filter17.addAction("GROUP_DOWN_REQUEST");
        filter17.addAction("ACTIVITY_DETECTION_INTERVAL_CHANGED");
        filter17.addAction("GPS_REQUEST_INTERVAL_CHANGED");
        filter17.addAction("IS_MPH_SETTING_CHANGED");
        context.registerReceiver(mReceiver, filter17);

        // for special devices
        IntentFilter filters = new IntentFilter ("com.android.extKey.voice.down");
        filters.addAction ("com.android.extKey.voice.up");
        filters.addAction ("com.android.extKey.one.down");
        filters.addAction ("com.android.extKey.one.up");
        filters.addAction ("com.android.extKey.two.down");
        filters.addAction ("com.android.extKey.two.up");
        filters.addAction ("com.android.extKey.three.down");
        filters.addAction ("com.android.extKey.three.up");
        filters.addAction ("com.dfl.knob");
        filters.addAction ("com.dfl.a9.camdown");
        filters.addAction ("com.dfl.a9.camup");
        filters.addAction ("android.intent.action.knob.left");
        filters.addAction ("android.intent.action.knob.right");
        filters.addAction ("com.android.extKey.voice.down");
        filters.addAction ("com.android.extKey.voice.up");
        filters.addAction ("com.android.knob.sub");
        filters.addAction ("com.android.knob.add");
        filters.addAction ("com.android.extKey.two.down");
        filters.addAction ("com.android.extKey.two.up");
        filters.addAction ("com.dfl.a9.camdown");
        filters.addAction ("com.dfl.a9.camup");
        filters.addAction ("com.dfl.knob");
        filters.addAction ("android.intent.action.PTT.down");
        filters.addAction ("android.intent.action.PTT.up");
        filters.addAction ("android.intent.action.ok.down");
        filters.addAction ("android.intent.action.ok.longpress");
        filters.addAction ("com.android.extKey.one.down");
        filters.addAction ("com.android.extKey.one.up");
        filters.addAction ("com.android.extKey.two.down");
        filters.addAction ("com.android.extKey.two.up");
        filters.addAction ("com.android.extKey.two.shortpress");
        filters.addAction ("com.android.extKey.two.longpress");
        filters.addAction ("android.intent.action.ptt.down");
        filters.addAction ("android.intent.action.ptt.up");
        filters.addAction ("android.intent.action.p1.down");
        filters.addAction ("android.intent.action.p1.up");
        filters.addAction ("android.intent.action.p2.down");
        filters.addAction ("android.intent.action.p2.up");
        filters.addAction ("android.intent.action.center.dpad.down");
        filters.addAction ("android.intent.action.center.dpad.up");
        filters.addAction ("android.intent.action.up.dpad.down");
        filters.addAction ("android.intent.action.up.dpad.up");
        filters.addAction ("android.intent.action.down.dpad.down");
        filters.addAction ("android.intent.action.down.dpad.up");
        filters.addAction ("android.intent.action.back.down");
        filters.addAction ("android.intent.action.back.up");
        filters.addAction ("unipro.hotkey.ptt.down");
        filters.addAction ("unipro.hotkey.ptt.up");
        filters.addAction ("android.intent.action.SOS.longpress");
        filters.addAction ("android.intent.action.SOS.down");
        filters.addAction ("unipro.hotkey.p3.longpress");
        filters.addAction ("unipro.hotkey.p3.shortpress");
        filters.addAction ("unipro.hotkey.p2.longpress");
        filters.addAction ("unipro.hotkey.p2.shortpress");
        filters.addAction ("unipro.hotkey.menu.up");
        filters.addAction ("unipro.hotkey.menu.down");
        filters.addAction ("android.intent.action.SOS.down");
        filters.addAction ("android.intent.action.SOS.up");
        filters.addAction ("android.intent.action.sos.down");
        filters.addAction ("android.intent.action.sos.up");
        filters.addAction ("android.intent.action.p3.down");
        filters.addAction ("android.intent.action.p3.up");
        filters.addAction ("android.intent.action.p4.down");
        filters.addAction ("android.intent.action.p4.up");
        filters.addAction ("android.intent.action.MAP.down");
        filters.addAction ("android.intent.action.MAP.up");
        filters.addAction ("android.intent.action.CHANNELDOWN");
        filters.addAction ("android.intent.action.CHANNELUP");
        filters.addAction ("com.talkpod.sos.down");
        filters.addAction ("com.talkpod.sos.up");
        filters.addAction ("com.talkpod.channel.right");
        filters.addAction ("com.talkpod.channel.left");
        filters.addAction ("com.talkpod.sos.long");
        filters.addAction ("com.talkpod.ptt.down");
        filters.addAction ("com.talkpod.ptt.up");
        filters.addAction ("com.talkpod.b1.down");
        filters.addAction ("com.talkpod.b1.up");
        filters.addAction ("com.talkpod.b1.long");
        filters.addAction ("com.talkpod.b2.down");
        filters.addAction ("com.talkpod.b2.up");
        filters.addAction ("com.talkpod.b2.long");
        filters.addAction ("android.intent.action.FUNCTION_KEY_DOWN_PRESSED");
        filters.addAction ("android.intent.action.FUNCTION_KEY_RELEASED");
        filters.addAction ("android.intent.action.FUNCTION_KEY1_LONG_PRESSED");
        filters.addAction ("android.intent.action.FUNCTION_KEY1_SHORT_PRESSED");
        filters.addAction ("com.samsung.android.knox.intent.action.HARD_KEY_REPORT");
        filters.addAction ("android.intent.action.FUNC.down");
        filters.addAction ("android.intent.action.FUNC_LONG_PRESS");
        filters.addAction ("com.android.action.KEYCODE_FORWARD_NEW");
        filters.addAction ("com.android.action.KEYCODE_BACKWARD");
        filters.addAction ("com.android.action.KEYCODE_SURE");
        filters.addAction ("key.intent.action.onkeyevent");
        filters.addAction ("key.intent.action.smartkey.shortdefine");
        filters.addAction ("key.intent.action.smartkey.longdefine");
        filters.addAction ("com.meigsmart.meigkeyaccessibility.onkeyevent");
        filters.addAction ("android.intent.action.SOS");
        filters.addAction ("cyrus.intent.action.SOS");
        filters.addAction ("com.cyrus.intent.action.PTT_BUTTON");
        filters.addAction ("com.cyrus.intent.action.FPB_Button");
        filters.addAction ("com.cyrus.intent.action.FPB_Button_2");
        context.registerReceiver(mReceiver, filters);

        IntentFilter filters6 = new IntentFilter ("android.intent.action.PTT.down");
        filters6.addAction ("android.intent.action.PTT.up");
        filters6.addAction ("android.intent.action.SOS.down");
        filters6.addAction ("android.intent.action.SOS.up");
        filters6.addAction ("com.android.action.KEYCODE_BACKWARD");
        filters6.addAction ("com.android.action.KEYCODE_FORWARD_NEW");
        filters6.addAction ("android.intent.action.CHANNELDOWN.up");
        filters6.addAction ("android.intent.action.CHANNELUP.up");
        filters6.addAction ("android.intent.action.SPK.down");
        filters6.addAction ("android.intent.action.CHANNELDOWN");
        filters6.addAction ("android.intent.action.CHANNELUP");
        filters6.addAction ("android.intent.action.FUN.down");
        filters6.addAction ("android.intent.action.FUN.up");
        filters6.addAction ("android.intent.action.FUN.longpress");
        filters6.addAction ("android.intent.action.FUN1.down");
        filters6.addAction ("android.intent.action.FUN1.up");
        filters6.addAction ("android.intent.action.FUN1.longpress");
        filters6.addAction ("android.intent.action.FUNC.down");
        filters6.addAction ("android.intent.action.FUNC.up");
        filters6.addAction ("android.intent.action.FUNC.longpress");
        filters6.addAction ("com.dfl.knob");
        filters6.addAction ("android.intent.action.EXT_PTT.down");
        filters6.addAction ("android.intent.action.EXT_PTT.up");
        context.registerReceiver(mReceiver, filters6);

        IntentFilter filters8 = new IntentFilter (Intent.ACTION_SCREEN_ON);
        filters8.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(mReceiver, filters8);

        IntentFilter filters9 = new IntentFilter ("android.intent.action.PTT.down");
        filters9.addAction ("android.intent.action.PTT.up");
        filters9.addAction ("android.intent.action.right.down");
        filters9.addAction ("android.intent.action.right.up");
        filters9.addAction ("android.intent.action.left.down");
        filters9.addAction ("android.intent.action.SOS.longpress");
        filters9.addAction ("android.intent.action.SOS.down");
        filters9.addAction ("com.dfl.a9.camdown");
        filters9.addAction ("com.dfl.a9.camup");
        filters9.addAction ("com.android.extKey.voice.down");
        filters9.addAction ("com.android.extKey.voice.up");
        filters9.addAction ("com.android.extKey.one.down");
        filters9.addAction ("com.android.extKey.one.up");
        filters9.addAction ("com.android.extKey.two.down");
        filters9.addAction ("com.android.extKey.two.up");
        filters9.addAction ("android.intent.action.SOS.longpress");
        filters9.addAction ("android.intent.action.SOS.down");
        filters9.addAction ("android.intent.action.PTT.down");
        filters9.addAction ("android.intent.action.PTT.up");
        filters9.addAction ("android.intent.action.SOS.longpress");
        filters9.addAction ("android.intent.action.SOS.down");
        filters9.addAction ("unipro.hotkey.ptt.down");
        filters9.addAction ("unipro.hotkey.ptt.up");
        filters9.addAction ("unipro.hotkey.sos.down");
        filters9.addAction ("unipro.hotkey.sos.up");
        filters9.addAction ("unipro.hotkey.vb.down");
        filters9.addAction ("unipro.hotkey.vb.up");
        filters9.addAction ("unipro.hotkey.right.dpad.down");
        filters9.addAction ("unipro.hotkey.left.dpad.down");
        context.registerReceiver(mReceiver, filters9);

        IntentFilter filters10 = new IntentFilter ("android.intent.action.PTT.down");
        filters10.addAction("android.intent.action.PTT.up");
        filters10.addAction("android.intent.action.P1.down");
        filters10.addAction("android.intent.action.P1.up");
        filters10.addAction("android.intent.action.P2.down");
        filters10.addAction("android.intent.action.P2.up");
        filters10.addAction("android.intent.action.P3.down");
        filters10.addAction("android.intent.action.P3.up");
        filters10.addAction("android.intent.action.P4.down");
        filters10.addAction("android.intent.action.P4.up");
        filters10.addAction("unipro.hotkey.ptt.down");
        filters10.addAction("unipro.hotkey.ptt.up");
        filters10.addAction("unipro.hotkey.back.long");
        filters10.addAction("unipro.hotkey.back.down");
        filters10.addAction("unipro.hotkey.up.dpad.long");
        filters10.addAction("unipro.hotkey.up.dpad.down");
        filters10.addAction("unipro.hotkey.up.dpad.up");
        filters10.addAction("unipro.hotkey.down.dpad.long");
        filters10.addAction("unipro.hotkey.down.dpad.down");
        filters10.addAction("unipro.hotkey.down.dpad.up");
        filters10.addAction("quabevel.ptt.down");
        filters10.addAction("quabevel.ptt.up");
        filters10.addAction("quabevel.sos.down");
        filters10.addAction("quabevel.sos.up");
        filters10.addAction("quabevel.selector.down");
        filters10.addAction("quabevel.selector.up");
        filters10.addAction("quabevel.groupchanging.down");
        filters10.addAction("quabevel.groupchanging.up");
        context.registerReceiver(mReceiver, filters10);
    }

}
