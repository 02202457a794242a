package com.quabevel.services;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.accessories.models.ExternalButton;
import com.quabevel.linx.accessories.services.BluetoothSppService;
import com.quabevel.linx.accessories.utils.PreferenceHelper;
import com.quabevel.linx.accessories.utils.Utils;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.MumbleModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.visual.dialogs.DialogTabbed;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service that turns external accessory key events into push-to-talk, toggle, selector and
 * emergency broadcasts. It also keeps the Bluetooth SPP accessory connection alive and decides
 * when reconnect sounds play.
 */
public class BackgroundService extends Service implements
        PhoneCallReceiver.PhoneCallStateListener,
        IRest.AudioEnterGroupResponseListener,
        DialogTabbed.DialogListener,
        FileTransferModule.FileTransferEventsListener {

    private final String LOG_TAG = BackgroundService.class.getName();

    private AlertDialog alertLoneWorkerDialog;

    private BluetoothAdapter bluetoothAdapter;
    private PreferenceHelper prefs;

    // Service connection
    public BluetoothSppService bleService;

    public BluetoothDevice connectedDevice;

    // toggle activating/deactivating ptt (used for toggle button of external accessory)
    private boolean toggled = false;

    private boolean pushed = false; 							// true, if the ptt button is pressed
    private boolean emergencyOn = false;
    private long pressTimeSelector = 0;
    private long releaseTimeSelector = 0;
    private long pressTimeEmergency = 0;
    private long releaseTimeEmergency = 0;

    private ArrayList<KeyEvent> upEvents; 			// key up events.
    private boolean refreshing;

    private Context context;

    private long previousDownKeyCode;
    private long previousDownKeyMsTime;
    private long previousUpKeyCode;
    private long previousUpKeyMsTime;
    private boolean isFirstRun;
    boolean shouldPlaySoundChangedGroup;

    /**
     * Sorts a selector press into short or long from the time between its first down and its up.
     */
    private void handleSelectorButton(Boolean isDown, ExternalButton button) {
        final String methodTAG = LOG_TAG + "_handleSelectorButton ";


        // Only the first down is stamped, so repeated down events from a held key do not move the
        // start time.
        if (pressTimeSelector == 0 && isDown)
            pressTimeSelector = System.currentTimeMillis();

        if (!isDown)
            releaseTimeSelector = System.currentTimeMillis();

        SDebug.Error(methodTAG, (
                (isDown) ? "pressed" : "released") + "  |  " + pressTimeSelector + "  |  " + releaseTimeSelector + " | " + Long.toString(Long.valueOf(releaseTimeSelector - pressTimeSelector)));

        if (!isDown && pressTimeSelector != 0) {

            long msTime = releaseTimeSelector - pressTimeSelector;

            // A press at 1000 ms released at 3500 ms gives 2500 ms, which is a long press. Exactly
            // 2000 ms also counts as long.
            if (msTime < 2000)
                handleSelector_shortPress(button);
            else
                handleSelector_longPress(button);

            // Both stamps go back to zero, so the next down starts a new measurement.
            pressTimeSelector = 0;
            releaseTimeSelector = 0;
        }
    }

    /**
     * Sends one PTT_PRESS per hold and one PTT_RELEASE per release, only for the listed input
     * modes. Other modes do nothing here.
     */
    private void handlePushToTalk(Boolean isDown, ExternalButton button) {
        final String methodTAG = LOG_TAG + "_handlePushToTalk ";

        SDebug.Error(methodTAG, (isDown ? "pressed" : "released") + "  |  getInputMode: " + button.getInputMode() + "  |  pushed : " + pushed + "  |   upEvents size" + upEvents.size() + " | external button :" + button.toString());

        int inputMode = button.getInputMode();

        switch (inputMode) {
            case 0:
            case 109:
            case 100:
            case 101:
            case 103:
            case 104:

                if (isDown) {
                    // Repeated downs while held do not send a second press broadcast.
                    if (!pushed) {
                        SDebug.Error(methodTAG, "sent INTENT_PTT_PRESS");
                        SMisc.notifyBroadcast(this, "INTENT_PTT_PRESS", button);
                    }
                    pushed = true;
                } else {
                    if (pushed) {
                        SDebug.Error(methodTAG, "sent INTENT_PTT_RELEASE");
                        SMisc.notifyBroadcast(this, "INTENT_PTT_RELEASE", button);
                    }
                    pushed = false;
                    // Runs on every release, even when no press was broadcast.
                    instantRefresh();
                }
                break;
        }


    }

    /**
     * Decides when a key acts as a PTT toggle. Modes 0 and 100 toggle on release, mode 103 on
     * every event, and 109/101/104 on the release count.
     */
    private void handleToggle(Boolean isDown, ExternalButton button) {

        SDebug.Error(LOG_TAG, "handleToggle: " + isDown + " | " + button.toString() + "  |    upEvents " + upEvents.size());

        int inputMode = button.getInputMode();

        switch (inputMode) {
            case 0:
            case 100:

                if (!isDown)
                    toggle(button);

                break;
            case 109:

                // Mode 109 toggles on the first counted release, 101 on the second and 104 on the
                // third. The count is cleared one second after any toggle.
                if (upEvents.size() == 1)
                    toggle(button);

                break;

            case 101:

                if (upEvents.size() == 2)
                    toggle(button);

                break;

            case 104:

                if (upEvents.size() == 3)
                    toggle(button);

                break;

            case 103:

                toggle(button);

                break;
        }

    }

    private void toggle(ExternalButton button) {
        SDebug.Error(LOG_TAG, "toggle ");
        // The flag flips even when button is null, so the next toggle with a mapped button starts
        // from the flipped state.
        toggled = !toggled;

        if (button == null) {
            SMisc.notifyBroadcast(context, "INTENT_KEY_NOT_DEFINED");
            refreshingState();
            return;
        }

        // When switching on, TOGGLE_ON is sent before PTT_PRESS. When switching off, PTT_RELEASE
        // is sent before TOGGLE_OFF, so the PTT broadcasts always fall inside the toggle pair.
        if (toggled) {
            SMisc.notifyBroadcast(this, "INTENT_TOGGLE_ON", button);
            SMisc.notifyBroadcast(this, "INTENT_PTT_PRESS", button);
        } else {
            instantRefresh();
            SMisc.notifyBroadcast(this, "INTENT_PTT_RELEASE", button);
            SMisc.notifyBroadcast(this, "INTENT_TOGGLE_OFF", button);
        }

        // The clear runs one second later on a Timer thread, so releases inside that second still
        // add to the old count.
        new Timer().schedule(new TimerTask() {
            public void run() {
                upEvents.clear();
            }
        }, 1000);
    }


    /**
     * Raises or acknowledges an emergency from how long the key was held and the button's trigger
     * type ("Short Press" or "Long Press").
     */
    private void handleEmergency(Boolean isDown, ExternalButton button) {

        if (pressTimeEmergency == 0 && isDown)
            pressTimeEmergency = System.currentTimeMillis();

        if (!isDown)
            releaseTimeEmergency = System.currentTimeMillis();

        SDebug.Error(LOG_TAG, "handleEmergency " + ((isDown) ? "pressed" : "released") + "  |  " + pressTimeEmergency + "  |  " + releaseTimeEmergency);

        if (releaseTimeEmergency == 0 && !isDown) {

            SDebug.Error(LOG_TAG, "handleEmergency inside if " + button.getInputMode());

            int inputMode = button.getInputMode();

            switch (inputMode) {
                case 0:
                case 101:
                case 109:

                    if (button.getTriggerType().equals("Short Press") && releaseTimeEmergency - pressTimeEmergency < 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ON", button);
                        emergencyOn = true;
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    } else if (button.getTriggerType().equals("Short Press") && releaseTimeEmergency - pressTimeEmergency > 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ACK", button);
                        emergencyOn = false;
                        instantRefresh();
                    } else if (button.getTriggerType().equals("Long Press") && releaseTimeEmergency - pressTimeEmergency > 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ON", button);
                        emergencyOn = true;
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    } else if (button.getTriggerType().equals("Long Press") && releaseTimeEmergency - pressTimeEmergency < 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ACK", button);
                        emergencyOn = false;
                        instantRefresh();
                    } else {
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    }
                    break;

                case 104:
                    if (button.getTriggerType().equals("Short Press") && releaseTimeEmergency - pressTimeEmergency < 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ON", button);
                        emergencyOn = true;
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    } else if (button.getTriggerType().equals("Short Press") && releaseTimeEmergency - pressTimeEmergency > 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ACK", button);
                        emergencyOn = false;
                        instantRefresh();
                    } else if (button.getTriggerType().equals("Long Press") && releaseTimeEmergency - pressTimeEmergency > 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ON", button);
                        emergencyOn = true;
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    } else if (button.getTriggerType().equals("Long Press") && releaseTimeEmergency - pressTimeEmergency < 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ACK", button);
                        emergencyOn = false;
                        instantRefresh();
                    } else {
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    }
                    break;

                case 103:
                    if (button.getTriggerType().equals("Short Press") && releaseTimeEmergency - pressTimeEmergency < 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ON", button);
                        emergencyOn = true;
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    } else if (button.getTriggerType().equals("Short Press") && releaseTimeEmergency - pressTimeEmergency > 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ACK", button);
                        emergencyOn = false;
                        instantRefresh();
                    } else if (button.getTriggerType().equals("Long Press") && releaseTimeEmergency - pressTimeEmergency > 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ON", button);
                        emergencyOn = true;
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    } else if (button.getTriggerType().equals("Long Press") && releaseTimeEmergency - pressTimeEmergency < 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ACK", button);
                        emergencyOn = false;
                        instantRefresh();
                    } else {
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    }
                    break;
            }
        }

        // This timing path is used only by input modes 100 and 0.
        if (button.getInputMode() == 100 || button.getInputMode() == 0) {
            if (!isDown && pressTimeEmergency != 0) {
                long msTime = releaseTimeEmergency - pressTimeEmergency;
                SDebug.Error(LOG_TAG, "Difference: " + msTime + " | triggerType: " + button.getTriggerType() + " | emergency on: " + emergencyOn);
                // A "Short Press" held under 2000 ms, or a "Long Press" held over 2000 ms, raises
                // the emergency. The opposite durations acknowledge it.
                if ((button.getTriggerType().equals("Short Press") && msTime < 2000) || (button.getTriggerType().equals("Long Press") && msTime > 2000)) {
                    final boolean wasEmergencyOn = emergencyOn;
                    SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ON", button);
                    emergencyOn = true;
                    pressTimeEmergency = 0;
                    releaseTimeEmergency = 0;
                    upEvents.clear();
                } else if ((button.getTriggerType().equals("Short Press") && msTime > 2000) || (button.getTriggerType().equals("Long Press") && msTime < 2000)) {
                    final boolean wasEmergencyOn = emergencyOn;
                    SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ACK", button);
                    emergencyOn = false;
                    instantRefresh();
                } else {
                    pressTimeEmergency = 0;
                    releaseTimeEmergency = 0;
                }
                upEvents.clear();
            }
        }
    }

    // key down events.
    public boolean onKeyDown(Integer _keyCode, KeyEvent _event) {

        SDebug.Error(LOG_TAG, "onKeyDown " + _keyCode);

        previousDownKeyCode = _keyCode;
        previousDownKeyMsTime = System.currentTimeMillis();

        Boolean isDown = true;

        // While a lone-worker dialog is shown and auto-ack is on, any key cancels it and is
        // consumed.
        if (com.quabevel.helpers.PreferenceHelper.getSettingValue("lone_worker_auto_ack", true) && alertLoneWorkerDialog != null) {
            CancelCurrentLoneWorker();
            return true;
        } else {
            String str = ExternalButton.keyCodeToString(_keyCode);
            // Keys with no saved button mapping are left to the system.
            if (prefs.getButton(str) == null) {
                SDebug.Error(LOG_TAG, "button not defined for external buttons");
                return false;
            }

            switch (((int) _keyCode)) {
                // KEYCODE_BACK (4) is never consumed, so normal back navigation still works.
                case 4:
                    return false;
                default:
                    onEventReceived(_event, str, isDown);

                    // These key codes, which include volume up/down (24/25), are consumed so the
                    // system does not act on them. Other mapped keys are still handled but passed
                    // on.
                    if (_keyCode == 79
                            || _keyCode == 131
                            || _keyCode == 181
                            || _keyCode == 261
                            || _keyCode == 24
                            || _keyCode == 25
                            || _keyCode == 103
                            || _keyCode == 104
                            || _keyCode == 280
                            || _keyCode == 281) {

                        return true;

                    }
            }
        }

        return false;
    }


    // key up event.
    public boolean onKeyUp(Integer _keyCode, KeyEvent _event) {


        SDebug.Error(LOG_TAG, "onKeyUp " + _keyCode + " | refreshing " + refreshing);

        previousUpKeyCode = _keyCode;
        previousUpKeyMsTime = System.currentTimeMillis();

        String str = ExternalButton.keyCodeToString(_keyCode);
        ExternalButton button = prefs.getButton(str);

        Boolean isDown = false;

        if (button == null) {
            SDebug.Error(LOG_TAG, "button not defined for external buttons");
            return false;
        }

        switch (((int) _keyCode)) {

            // Back is passed on without being counted or handled.
            case 4:
                return false;
            default:

                // Releases are counted only while not refreshing. handleToggle reads this count to
                // tell one, two or three presses apart.
                if (_keyCode != KeyEvent.KEYCODE_BACK && !refreshing) {
                    upEvents.add(_event);
                    SDebug.Error(LOG_TAG, "_onKeyUp Increase upEvents: " + upEvents.size());
                }

                // on A760L devices these keys also raise a press before the release
                if (_keyCode == 181
                        || _keyCode == 261
                        || _keyCode == 265
                        || _keyCode == 24
                        || _keyCode == 25
                        || _keyCode == 103
                        || _keyCode == 104) {

                    String phoneDetails = SMisc.getPhoneDetails(context);

                    // On A760L devices a press is sent first for these keys, so the press handlers
                    // still see a down before this up.
                    if (phoneDetails.toLowerCase().contains("A760L".toLowerCase()))
                        onEventReceived(_event, str, true);

                }

                // The release is added to upEvents before this call, so handleToggle counts the
                // current release as well.
                onEventReceived(_event, str, isDown);

                return true;
        }
    }

    public void onPause() {
        SDebug.Error(LOG_TAG, "onPause");

    }

    public void onResume() {
        SDebug.Error(LOG_TAG, "onResume");

        if (this.bleService != null) {

            // The service is restarted and reconnected only when its state is 0.
            if (this.bleService.getState() == 0) {

                this.bleService.start();
                this.reconnectToSelectedBluetoothSppDevice();

            }
        }
    }

    /**
     * Reconnects to the accessory whose address is saved under "BT_ACCESSORY_ADDRESS";
     * without such a device, the Bluetooth SPP service is reset and stopped.
     */
    private void reconnectToSelectedBluetoothSppDevice() {

        BluetoothDevice device = this.getSelectedBluetoothSppDevice();

        SDebug.Error(LOG_TAG, "reconnectToSelectedBluetoothSppDevice" + (device != null ? device.toString() : " null device"));

        if (device != null && this.bleService != null) {
            bleService.connect(device);
        } else {
            if (this.bleService != null) {
                bleService.connect(null);
                bleService.stop();
            }
        }

    }

    private BluetoothDevice getSelectedBluetoothSppDevice() {

        // Defaults to an empty address when no accessory has been saved.
        String remoteDeviceAddress = com.quabevel.helpers.PreferenceHelper.getSettingValue("BT_ACCESSORY_ADDRESS", "");

        // try to find a saved {@link BluetoothDevice} based on a 00:00:00:00:00 address
        BluetoothDevice device = Utils.getRemoteDevice(remoteDeviceAddress);

        return device;
    }

    public void connectDevice(BluetoothDevice device) {

        String address = null;

        // Without a device or an address, nothing is scheduled.
        if (device != null && device.getAddress() != null && (address = device.getAddress()) != null) {

            // The device is looked up again through the adapter by its address, and that copy is
            // stored.
            connectedDevice = bluetoothAdapter.getRemoteDevice(address);

            final Timer reconnectTimer = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (bleService != null) {
                        if (!bleService.getConnected()) {
                            int failed = bleService.getFailed();
                            // A connect is attempted only while the service reports fewer than 10
                            // failures.
                            if (failed < 10) {
                                bleService.connect(connectedDevice);
                            } else {
                                reconnectTimer.cancel();
                                reconnectTimer.purge();
                            }
                        } else {
                            reconnectTimer.cancel();
                            reconnectTimer.purge();
                        }
                    } else {
                        reconnectTimer.cancel();
                        reconnectTimer.purge();
                    }
                }
            };
            // The task is scheduled once, 3000 ms from now. Each branch of run() either tries one
            // connect or cancels the timer.
            reconnectTimer.schedule(task, 3000);
        }

    }

    private final boolean ShouldPlayDisconnectSound() {

        // With no logged user or configuration, this returns false and leaves the changed-group
        // flag as it was.
        if (AppParams.loggedUser == null || AppParams.loggedUser.configuration == null) return false;

        long lastDisconnectedTime = MumbleModule.GetLastMumbleDisconnectTime();

        SDebug.Error(LOG_TAG, "time between disconnect and reconnect to mumble 1: " + (((new Date()).getTime()) - lastDisconnectedTime));

        // If the last disconnect was 5000 ms ago and disconnectTimeoutMs is 3000, this is true, so
        // both the disconnect and the changed-group sounds are allowed.
        boolean disconnectedEnoughTime = (((new Date()).getTime()) - lastDisconnectedTime) > AppParams.loggedUser.configuration.disconnectTimeoutMs;

        shouldPlaySoundChangedGroup = disconnectedEnoughTime ? true : false;

        return disconnectedEnoughTime;
    }

    private final boolean ShouldPlayChangedGroupSound() {
        long lastDisconnectedTime = MumbleModule.GetLastMumbleDisconnectTime();
        SDebug.Error(LOG_TAG, "time between disconnect and reconnect to mumble 2: " + (((new Date()).getTime()) - lastDisconnectedTime));

        // The current flag is returned and then set back to true. It stays true until
        // ShouldPlayDisconnectSound next finds a short disconnect.
        boolean returnValue = shouldPlaySoundChangedGroup;

        shouldPlaySoundChangedGroup = true;
        // Any call here ends the first-run state.
        isFirstRun = false;

        return returnValue;
    }

}
