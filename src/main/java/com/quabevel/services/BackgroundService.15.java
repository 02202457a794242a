package com.quabevel.services;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.widget.Toast;
import com.quabevel.classes.ARS;
import com.quabevel.classes.Asset;
import com.quabevel.classes.User;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.enums.SoundOutput;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;
import com.quabevel.linx.accessories.services.BluetoothSppService;
import com.quabevel.modules.AudioModule;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.MumbleModule;
import com.quabevel.modules.NotificationModule;
import com.quabevel.modules.PTTModule;
import com.quabevel.modules.SocketIoModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.visual.dialogs.DialogTabbed;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the voice connection (Mumble), the hub socket and the reload and re-registration timers
 * together, and merges the voice and hub states into one registration status that it broadcasts.
 */
public class BackgroundService extends Service implements PhoneCallReceiver.PhoneCallStateListener, IRest.AudioEnterGroupResponseListener, DialogTabbed.DialogListener, FileTransferModule.FileTransferEventsListener {
    private final String LOG_TAG = BackgroundService.class.getName();
    public static User loggedUser;
    private boolean shouldReconnectToMumbleAfterKick;
    private CountDownTimer reloadTimer;
    private Context context;

    public MumbleModule mumbleModule;
    private SocketIoModule socketIoModule;
    private RESTService restService;
    private PTTModule pttModule;
    public BluetoothSppService bleService;

    private Date lastArsOnTime;
    private Date lastReloadCheck;
    private boolean isFirstRun;

    private RegistrationStatus registrationStatus;

    private CountDownTimer countDownRetryRegistration;

    public static boolean usesMumble = true;
    private MediaBrowserCompat mediaBrowserCompat;

    private final Handler timerHandler;
    private final Runnable timerRunnable;
    private final Handler mHandler;
    private Timer voipReregisterTimer;
    private Timer noInternetSoundTimer;
    private long pttPressGroupReceivedTime, pttPressPrivateReceivedTime;
    private Date voipReregisterTime;
    private MediaBrowserCompat.ConnectionCallback connectionCallback;
    private AudioModule.AudioOutputListener audioOutputListener;
    private AudioModule.FocusStateListener audioFocusStateListener;

    private enum ReIdentifyReason{
        VOIP, HUB, ALL
    }

    /**
     * The browser is created once. Because it is non-null afterwards, the second block runs on
     * every call: it disconnects, reconnects and binds the audio service again.
     */
    private void configureMediaSessionBrowser(){
        if (mediaBrowserCompat == null) {
            mediaBrowserCompat = new MediaBrowserCompat(context,
                    new ComponentName(context, BackgroundAudioService.class), connectionCallback, null);
            mediaBrowserCompat.connect();
        }

        if (mediaBrowserCompat != null){
            mediaBrowserCompat.disconnect();
            mediaBrowserCompat.connect();
            bindBackgroundAudioService(null);
        }
    }

    public void startVoiceModule(User user) {
        SDebug.Error(LOG_TAG, "startVoiceModule ");

        if (user == null)
            return;

        // The static flag is overwritten from each user's configuration, so it always reflects the
        // last user passed in here.
        usesMumble = user.configuration.isMumble;
        String address;

        if (usesMumble) {
            address = user.configuration.mumbleAddress;
        } else {
            address = user.configuration.sipAddress;
        }

        // Only the Mumble path uses the configured RTP port. Otherwise the port is always 8080.
        String port = (usesMumble ? user.configuration.rtpPort + "" : "8080");

        try {
            address = address.replace("http://", "");
            address = address.replace("https://", "");
            address = address.replace("wss://", "");
            address = address.contains(":") ? address.split(":")[0] : address.split("/")[0];
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "Unable to get SIP Address from " + user.configuration.sipAddress + "  : " + e.toString());
        }

        AudioModule.addFocusStateListener(audioFocusStateListener);
        AudioModule.initializeAudioManager(context);
        AudioModule.addSoundOutputListener(audioOutputListener);
        // A connected headset forces the earpiece route. Without a headset, AUTO_SPEAKER chooses
        // between speaker and earpiece.
        AudioModule.setSoundOutputDevice(AudioModule.IS_HEADSET_ON ? SoundOutput.EARPIECE :  (AppParams.AUTO_SPEAKER ? SoundOutput.SPEAKER : SoundOutput.EARPIECE));

        AudioModule.usesMumble = usesMumble;

        if (usesMumble) {
            // Listeners and server info are set up only when a new module is created. If a module
            // already exists, this method changes nothing on the voice side.
            if (mumbleModule == null) {
                    mumbleModule = new MumbleModule(getBaseContext());

                mumbleModule.setConnectionListener(new MumbleModule.MumbleListener() {
                    @Override
                    public void onConnecting() {
                        SDebug.Error(LOG_TAG, "Mumble onConnecting");
                    }

                    @Override
                    public void onConnected() {
                        SDebug.Error(LOG_TAG, "Mumble onConnected");
                        AppParams.ResetAccessPtt();
                         stopVoipReregisterTimer();
                        checkIfVoIPAndHubAreConnected();
                        if (mumbleModule != null) {
                            if (bleService != null && bleService.isBluetoothHeadsetConnected())
                                mumbleModule.setBluetoothSco(true);

                            boolean isOn = ((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn();
                            mumbleModule.setMicrophoneBlock(!isOn);
                        }
                        // A successful connection cancels any pending delayed re-enable posted
                        // after a kick.
                        if (timerHandler != null)
                            timerHandler.removeCallbacks(timerRunnable);
                    }

                    @Override
                    public void onDisconnected() {
                        SDebug.Error(LOG_TAG, "Mumble onDisconnected");
                        MumbleModule.SetLastMumbleDisconnectTimeToCurrent();
                    }

                    @Override
                    public void onConnectionDropped(String error) {
                        SDebug.Error(LOG_TAG, "Mumble onConnectionDropped: " + error);

                        // After a kick, re-registration is turned off and timerRunnable is
                        // scheduled 20 s later. While the flag stays false, startVoIPReregister
                        // returns without doing anything.
                        if ((error.contains("Kicked:"))){
                            SDebug.Error("BackgroundService", "Stopping registration for 20 sec due to KICK");
                            shouldReconnectToMumbleAfterKick = false;
                            timerHandler.postDelayed(timerRunnable, 20000);
                        }

                        MumbleModule.SetLastMumbleDisconnectTimeToCurrent();
                    }

                    @Override
                    public void onWrongCertificate() {
                        SDebug.Error(LOG_TAG, "Mumble onWrongCertificate");
                        MumbleModule.SetLastMumbleDisconnectTimeToCurrent();

                        if (user != null)
                            restService.audioUnRegister(user.asset.id + "");
                    }

                    @Override
                    public void onCertificateGenerated(long sessionId) {
                        SDebug.Error(LOG_TAG, "Mumble onCertificateGenerated");
                    }

                    @Override
                    public void onRegistrationStatusChanged(RegistrationStatus status) {
                        if (status == RegistrationStatus.REGISTRATION_UNSUCCESSFUL) {
                            // The re-register timer starts only when the "main_result" setting is
                            // not 10001. Any other status stops that timer.
                            if (com.quabevel.helpers.PreferenceHelper.getAppSetting("main_result", 10002) != 10001) {
                                startVoIPReregister();
                                onVoIPStatusChangedHandler(status);
                            }
                        } else {
                             stopVoipReregisterTimer();
                        }
                    }

                    @Override
                    public void onNoServerConfigurationProvided() {
                        if (mumbleModule == null)
                            return;

                        if (user != null &&  user.asset != null && user.configuration != null && user.configuration.mumblePassword == null) {
                            mumbleModule.updateServerInfo(user.asset.id + "", user.configuration.mumblePassword);
                        }
                    }

                    @Override
                    public void onAssetConnected(long assetId) {
                        ARS ars = new ARS();
                        ars.setUserId(assetId);
                        ars.setOn(true);
                        OnVARSReceivedHandler(ars);
                    }

                    @Override
                    public void onAssetDisconnected(long assetId) {
                        // Losing our own asset tears the voice module down and schedules a
                        // re-register. Every asset change is also passed on as an ARS on/off
                        // event.
                        if (AppParams.loggedUser != null && assetId == AppParams.loggedUser.assetId) {
                            stopVoiceModule();
                            startVoIPReregister();
                        }

                        ARS ars = new ARS();
                        ars.setUserId(assetId);
                        ars.setOn(false);
                        OnVARSReceivedHandler(ars);
                    }

                    @Override
                    public void onPTTEstablished(long to_asset_id) {
                        // If the established PTT belongs to the active group call from that asset,
                        // it is reported as a group PTT with the group press time. Otherwise it is
                        // reported as private, and only if a VoIP call exists for that asset's SIP
                        // id.
                        if(socketIoModule != null && AppParams.loggedUser != null && AppParams.currentGroupCall != null &&
                                AppParams.currentGroupCall.isInCall()&& AppParams.currentGroupCall.getFromAssetId() == to_asset_id){
                            socketIoModule.sendPTTEstablished(AppParams.loggedUser.asset, AppParams.currentGroupCall.fromUserId, AppParams.selectedGroup,
                                    new Date().getTime(), pttPressGroupReceivedTime, pttModule.getOpenSpeakerTime());
                        }else {
                            Asset targetAsset = AppParams.FindAssetFromAssetId(to_asset_id);
                            if (targetAsset != null) {
                                long assetSipId = targetAsset.sipId;
                                if ((getVoIPModule() != null ? getVoIPModule().getCall(assetSipId) : null) != null) {
                                    socketIoModule.sendPTTEstablished(AppParams.loggedUser.asset, to_asset_id, null,
                                            new Date().getTime(), pttPressPrivateReceivedTime,pttModule.getOpenSpeakerTime());
                                }
                            }
                        }
                    }

                    @Override
                    public void onRecordingException(final String exception) {
                        SDebug.Error(LOG_TAG, "onRecordingException: " + exception);

                        // The toast is posted through mHandler, so it runs on that handler's
                        // thread rather than on the thread that raised the callback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, SMisc.getString(R.string.microphone_unavailable), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

                mumbleModule.SetServerIPandPort(address, port);
                mumbleModule.setForceTCP(com.quabevel.helpers.PreferenceHelper.getSettingValue("force_mumble_tcp", false));
                mumbleModule.updateServerInfo(user.asset.id + "", user.configuration.mumblePassword);

                SDebug.Error("BackgroundService", "is mumbleModule null = " + (mumbleModule == null) + "\n" +
                        "loggedUser null? =" + (user == null) + "\n" +
                        "configuration null? =" + (user.configuration == null) + "\n" +
                        "asset null? =" + (user.asset == null) + "\n" +
                        "mumble password empty? =" + user.configuration.mumblePassword.isEmpty());

                // Mumble is initialised only when audio permission is granted and the password is
                // non-empty. An exception from initialisation is logged and does not stop the
                // service.
                if (mumbleModule != null && checkAudioPermission() &&
                        (user != null && user.configuration != null && user.asset != null &&
                        !user.configuration.mumblePassword.isEmpty())) {
                    try {
                        mumbleModule.initializeMumble(user.asset.id + "", user.configuration.mumblePassword);
                    } catch (Exception e) {
                        SDebug.Error("BackgroundService", "startVoiceModuleException: " + e.toString());
                    }
                }
            }
        }
    }

    public void stopVoiceModule() {
        if (usesMumble && mumbleModule != null) {
            cancelCurrentAudioEnterGroup();
            try {
                mumbleModule.stopMumbleService();
            } catch (Exception e) {
                SDebug.Error("BackgroundService", "stopVoiceModuleException: " + e.toString());
            }

            // On the first run the disconnect time is not recorded.
            if (!isFirstRun)
                MumbleModule.SetLastMumbleDisconnectTimeToCurrent();

            // Setting the module to null makes the next startVoiceModule build a new module and
            // listener.
            mumbleModule = null;
        }

    }

    private void startVoIPReregister() {
        if (!shouldReconnectToMumbleAfterKick) return;
        if (!isVoIPModuleInitiated()) return;
        // The timer starts only when the module is missing or not registered, and only while
        // re-registration after a kick is allowed.
        if (mumbleModule == null || (mumbleModule != null && mumbleModule.getRegistrationStatus() != RegistrationStatus.REGISTRATION_SUCCESSFUL))
            startVoipReregisterTimer();
    }

    private void startVoipReregisterTimer() {
        // At most one timer runs at a time. The first run is after 500 ms, then every 14 s.
        if (voipReregisterTimer == null) {
            voipReregisterTimer = new Timer();
            voipReregisterTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    SDebug.Error(LOG_TAG, "voipReregisterTimer Timer run %%%%%%%");
                    if (usesMumble && checkAudioPermission()) {
                        // An existing, unregistered module is restarted only if its last
                        // initialise was more than 7 s ago. This gives a connection attempt that
                        // is still in progress time to finish.
                        if ((mumbleModule == null) || (mumbleModule != null && mumbleModule.getRegistrationStatus() != RegistrationStatus.REGISTRATION_SUCCESSFUL && new Date().getTime() - mumbleModule.lastInitializeTime > 7000)) {
                            SDebug.Error(LOG_TAG, "%%%%%%% FORCE MUMBLE REREGISTER %%%%%%%");
                            stopVoiceModule();

                            // wait a short while, as long as the user stays logged in
                            for (int i = 0; i < 5; i++) {
                                try {
                                    if (AppParams.loggedUser != null) Thread.sleep(100);
                                    else break;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }

                            // The conditions are checked again after the wait, because logout, a
                            // hub disconnect or a kick may have happened during it.
                            if (AppParams.loggedUser != null && isConnectedToHub() &&
                                    (mumbleModule == null || (mumbleModule != null && mumbleModule.getRegistrationStatus() != RegistrationStatus.REGISTRATION_SUCCESSFUL))
                                    && shouldReconnectToMumbleAfterKick) {
                                startVoiceModule(AppParams.loggedUser);
                            }

                            voipReregisterTime = new Date();
                        }
                    }
                }
            }, 500, 14000);
        }
    }

    private void stopVoipReregisterTimer() {
        if (voipReregisterTimer != null) voipReregisterTimer.cancel();
        // The field is cleared so that startVoipReregisterTimer creates a new timer. A cancelled
        // Timer cannot be scheduled again.
        voipReregisterTimer = null;
    }

    private void stopReloadTimer() {
        if (reloadTimer != null) {
            reloadTimer.cancel();
            reloadTimer = null;
        }
    }

    private void startReloadTimer(final boolean isFromAudioRegister) {
        stopReloadTimer();

        SDebug.Error(LOG_TAG, "startReloadTimer " + (isFromAudioRegister ? "audioRegister" : "reloadReceived"));

        // The delay is 3 s after an audio register and 100 ms after a reload message.
        long totalTime = isFromAudioRegister ? 3 * 1000 : 100;

        // A reload message that arrives within 1 s of the last ARS ON reloads at once, without a
        // timer.
        int millis = (int)(new Date().getTime() - lastArsOnTime.getTime());
        if(!isFromAudioRegister && millis < 1000) {
            SDebug.Error(LOG_TAG, "Force Reload due to ARS ON message");
            OnReloadDataReceivedHandler();
            return;
        }

        reloadTimer = new CountDownTimer(totalTime, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                int millisFromLastReload = (int)(new Date().getTime() - lastReloadCheck.getTime());
                if (AppParams.loggedUser != null) {
                    // A reload triggered by audio register is skipped if the last reload check was
                    // between 3 s and 1 h ago. Outside that window, the reload goes ahead.
                    if(millisFromLastReload > 3000 && millisFromLastReload < 3600000 && isFromAudioRegister) {
                        SDebug.Error(LOG_TAG, "Prevent reload due to the fact that nothing changed" +
                                "on the server side and no Reload was received ");
                        return;
                    }
                    OnReloadDataReceivedHandler();
                }
            }
        };
        reloadTimer.start();
    }

    private void stopCountDownRetryRegistration() {
        if (countDownRetryRegistration != null) {
            countDownRetryRegistration.cancel();
            countDownRetryRegistration = null;
        }
    }

    private void onVoIPStatusChangedHandler(RegistrationStatus status) {
        // The previous status is recorded only on a real change, so repeating the same status
        // keeps prevVoipRegistrationStatus as it was. The notification and the combined check
        // still run every time.
        if (AppParams.voipRegistrationStatus != status) {
            AppParams.prevVoipRegistrationStatus = AppParams.voipRegistrationStatus;
            AppParams.voipRegistrationStatus = status;
            stopCountDownRetryRegistration();
        }

        CreateLinxNotification(AppParams.loggedUser);

        checkIfVoIPAndHubAreConnected();
    }

    private void checkIfVoIPAndHubAreConnected() {
        SDebug.Error(LOG_TAG, "checkIfVoIPAndHubAreConnected");
        if (socketIoModule != null)
            SDebug.Error(LOG_TAG, "socketIOStatus: " + socketIoModule.status.toString());
        if (getVoIPModule() != null)
            SDebug.Error(LOG_TAG, "voipStatus: " + getVoIPModule().getRegistrationStatus().toString());
        SDebug.Error(LOG_TAG, "AppParams VoipRegistrationStatus: " + AppParams.voipRegistrationStatus.toString());

        RegistrationStatus newRegistrationStatus = RegistrationStatus.REGISTRATION_UNSUCCESSFUL;

        // If the hub socket is missing while a user is logged in, setting the logged user again is
        // meant to rebuild it before the checks below.
        if (socketIoModule == null && AppParams.loggedUser != null) {
            SDebug.Error(LOG_TAG, "checkIfVoIPAndHubAreConnected with empty socketIO");
            setLoggedUser(AppParams.loggedUser);
        }

        // A user without the voice feature counts as registered once the hub is registered.
        // Otherwise both hub and VoIP must be registered.
        if (socketIoModule != null && socketIoModule.status == RegistrationStatus.REGISTRATION_SUCCESSFUL && (AppParams.loggedUser!= null && !AppParams.loggedUser.features.hasVoice)) {
            newRegistrationStatus = RegistrationStatus.REGISTRATION_SUCCESSFUL;
        } else {
            if (socketIoModule != null && AppParams.voipRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL && socketIoModule.status == RegistrationStatus.REGISTRATION_SUCCESSFUL)
                newRegistrationStatus = RegistrationStatus.REGISTRATION_SUCCESSFUL;
            else if (socketIoModule != null && socketIoModule.status == RegistrationStatus.REGISTRATION_SUCCESSFUL && AppParams.voipRegistrationStatus != RegistrationStatus.REGISTRATION_SUCCESSFUL) {
                // When the hub is registered, the global VoIP status is not, but Mumble itself is
                // registered, the app identifies itself on the hub again for VOIP. The combined
                // status stays unsuccessful for this pass.
                if (mumbleModule != null && mumbleModule.getRegistrationStatus() == RegistrationStatus.REGISTRATION_SUCCESSFUL)
                    reIdentifyLinxOnHub(ReIdentifyReason.VOIP);
            }
        }

        SDebug.Error(LOG_TAG, "checkIfVoIPAndHubAreConnected [HUB] " + (socketIoModule != null ? socketIoModule.status : RegistrationStatus.UNKNOWN) + " [VOIP] " + AppParams.voipRegistrationStatus);

        registrationStatus = newRegistrationStatus;

        NotificationModule.broadcast(context, "REGISTRATION_STATUS_RECEIVED ", Integer.valueOf(RegistrationStatus.getValue(newRegistrationStatus)));

        // If a group call is active, the mic and speaker are updated for it, and the
        // group-confirmed sound plays unless DND is on or PTT call notifications are off.
        if (AppParams.currentGroupCall != null && AppParams.currentGroupCall.isInCall()) {
            if (mumbleModule != null) {
                mumbleModule.updateMicAndSpeakerForCall(AppParams.currentGroupCall.getToGroupSipId(), false, false, 500L);
                if (!AppParams.isDnd() && AppParams.NOTIFICATION_PTT_CALLS) {

                    AudioModule.onCallDisconnected(context, AppParams.AUTO_SPEAKER,  R.raw.call_confirmed_group);
                }
            }
        }

        // Success stops the no-internet sound. Any other status hands it to the no-internet
        // handler.
        if (newRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL)
            stopNoInternetSoundTimer();
        else
            noInternetSoundHandler(newRegistrationStatus);
    }

    private void stopNoInternetSoundTimer() {
        if(noInternetSoundTimer != null)
            noInternetSoundTimer.cancel();

        noInternetSoundTimer = null;
    }
}
