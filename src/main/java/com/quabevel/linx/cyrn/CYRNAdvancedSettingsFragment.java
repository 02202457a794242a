/*
 * Restores each saved CYRN preference into its checkbox, switch, text or bar before attaching the
 * listener that saves changes to it through PreferenceHelper. The device silent box also writes
 * the stealth characteristic through the BLE service bound by the host MainCYRNSettingsActivity.
 * The tone is chosen in the system ringtone picker, and the result saves its URI and title. One
 * MediaPlayer field is shared by play, pause, the volume bar, the picker result and onStop;
 * stopTone releases it and sets it to null, so the next play builds a new player from the saved
 * URI.
 */
package com.quabevel.linx.cyrn;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.quabevel.classes.Defaults;
import com.quabevel.enums.PreferenceKey;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.SDebug;
import com.quabevel.linx.cyrn.ble.CYRNBluetoothLeService;
import com.quabevel.linx.cyrn.ble.CYRNConstants;
import com.quabevel.linx.databinding.FragmentCyrnadvancedSettingsBinding;

/**
 * Advanced settings, each saved as soon as it changes:
 * - when the alert sound stops by itself: after 10 seconds, on an alert action, on the emergency
 *   acknowledge;
 * - silent mode of the device (written to the device at once when it is connected) and of the
 *   phone app;
 * - a custom alert sound: a tone from the system picker, its volume, and play/pause to try it.
 */
public class CYRNAdvancedSettingsFragment extends Fragment {
    private static final String LOG_TAG = "CYRNAdvancedSettings";
    /**
     * Lets onActivityResult tell the picker's result apart from any other result this fragment
     * receives.
     */
    private static final int REQUEST_PICK_TONE = 4001;
    /** Saved under CYRN_AUTO_SILENT_AFTER_SECONDS when the "after 10 seconds" box is ticked. */
    private static final int AUTO_SILENT_SECONDS = 10;
    /**
     * Range of the volume bar; progress divided by it gives MediaPlayer's 0.0 to 1.0 volume, and
     * it is also the saved volume's default, so full volume applies until one is saved.
     */
    private static final int MAX_VOLUME = 100;

    /**
     * Set in onCreateView and cleared in onDestroyView, so code that can run after the view is
     * gone must check it for null.
     */
    private FragmentCyrnadvancedSettingsBinding binding;
    private Context context;
    /**
     * Null while no tone is loaded; otherwise it holds a prepared tone that is playing or paused.
     */
    private MediaPlayer mediaPlayer;

    public CYRNAdvancedSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentCyrnadvancedSettingsBinding.inflate(inflater, container, false);
        // Kept for the ringtone lookup and MediaPlayer.create, which need a Context after
        // onCreateView returns.
        context = binding.getRoot().getContext();

        // Every value is restored before its listener is attached, so restoring saves nothing.

        // Stop the alert sound automatically
        binding.cbAfter10Seconds.setChecked(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_AUTO_SILENT_AFTER_SECONDS, 0) > 0);
        binding.cbAlertAction.setChecked(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_AUTO_SILENT_ALERT_ACTION, Defaults.CYRN_AUTO_SILENT_ALERT));
        binding.cbEmergAck.setChecked(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_AUTO_SILENT_EMERG_ACK, false));

        // This box saves seconds, not a boolean: ticked saves 10 and unticked saves 0, and
        // restoring ticks it for any value above 0.
        binding.cbAfter10Seconds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.saveLoggerUserSetting(PreferenceKey.CYRN_AUTO_SILENT_AFTER_SECONDS, isChecked ? AUTO_SILENT_SECONDS : 0);
            }
        });
        binding.cbAlertAction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.saveLoggerUserSetting(PreferenceKey.CYRN_AUTO_SILENT_ALERT_ACTION, isChecked);
            }
        });
        binding.cbEmergAck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.saveLoggerUserSetting(PreferenceKey.CYRN_AUTO_SILENT_EMERG_ACK, isChecked);
            }
        });

        // Silent mode
        binding.deviceName.setText(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_DEVICE_NAME, ""));
        binding.device.setChecked(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_SILENT_DEVICE, false));
        binding.phoneApp.setChecked(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_SILENT_APP, false));

        binding.device.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved before the device write, so the choice is kept even when writeSilentMode
                // returns early because nothing is connected.
                PreferenceHelper.saveLoggerUserSetting(PreferenceKey.CYRN_SILENT_DEVICE, isChecked);
                // While CYRN is turned off the device stays silent (CYRNMainFragment), so normal
                // mode is written only while it is on.
                if (isChecked || PreferenceHelper.getSettingValue(PreferenceKey.CYRN_SERVICE_ON, true)) {
                    writeSilentMode(isChecked);
                }
            }
        });
        binding.phoneApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.saveLoggerUserSetting(PreferenceKey.CYRN_SILENT_APP, isChecked);
            }
        });

        // Custom sound
        binding.customSoundSwitch.setChecked(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_PANIC_SOUND, false));
        binding.toneName.setText(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_TONE, ""));
        binding.sbVolume.setMax(MAX_VOLUME);
        // Sets the bar without a touch, so onStopTrackingTouch does not run and nothing is saved
        // here.
        binding.sbVolume.setProgress(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_VOLUME, MAX_VOLUME));
        // Called before the switch gets its listener, so the picker, volume and play/pause rows
        // start hidden when the custom sound is off.
        showCustomSound(binding.customSoundSwitch.isChecked());

        binding.customSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.saveLoggerUserSetting(PreferenceKey.CYRN_PANIC_SOUND, isChecked);
                // Switching off stops and releases the tone, which would otherwise keep playing
                // with its controls hidden.
                if (!isChecked) {
                    stopTone();
                }
                showCustomSound(isChecked);
            }
        });

        binding.ringtoneSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTone();
            }
        });

        binding.sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The tone being tried follows the bar as it moves.
                if (mediaPlayer != null) {
                    // For example, progress 25 sets 0.25 on both channels; with no player loaded,
                    // playTone reads the bar's value when it creates one.
                    float volume = (float) progress / MAX_VOLUME;
                    mediaPlayer.setVolume(volume, volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved once when the drag ends rather than at every step of the bar.
                PreferenceHelper.saveLoggerUserSetting(PreferenceKey.CYRN_VOLUME, seekBar.getProgress());
            }
        });

        binding.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playTone();
            }
        });
        binding.pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Pause keeps the player, so the play button resumes from the same point
                    // instead of reloading the tone.
                    mediaPlayer.pause();
                }
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onStop() {
        // Releases the player when the screen is no longer visible, so a tone being tried does not
        // go on playing.
        stopTone();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void showCustomSound(boolean isShown) {
        // GONE rather than INVISIBLE, so the hidden rows also take no space in the layout.
        int visibility = isShown ? View.VISIBLE : View.GONE;
        binding.ringtoneSelection.setVisibility(visibility);
        binding.rlVolume.setVisibility(visibility);
        binding.play.setVisibility(visibility);
        binding.pause.setVisibility(visibility);
    }

    /**
     * Writes the stealth characteristic, as CYRNMainFragment does; nothing happens unless the
     * device is connected.
     */
    private void writeSilentMode(boolean isSilent) {
        Activity activity = getActivity();
        // The BLE service is reached only through this host activity; under any other activity
        // nothing is written.
        if (!(activity instanceof MainCYRNSettingsActivity)) {
            return;
        }
        CYRNBluetoothLeService service = ((MainCYRNSettingsActivity) activity).mCYRNBluetoothLeService;
        if (service == null) {
            return;
        }
        BluetoothGatt gatt = service.getGatt();
        // Without a connection the write is skipped; the saved preference still holds the choice.
        if (!service.checkConnectionState(gatt)) {
            return;
        }
        // The stealth characteristic is looked up on this service, which is missing until the
        // device's services have been discovered.
        BluetoothGattService gattService = gatt.getService(CYRNConstants.SERVICE_VSN_SIMPLE_SERVICE);
        if (gattService == null) {
            SDebug.Error(LOG_TAG, "Unable to set silent mode: the device service is not discovered");
            return;
        }
        service.writeSettingsToBLE(gatt, gattService.getCharacteristic(CYRNConstants.STEALTH_MODE_CHARACTERISTIC),
                isSilent ? CYRNConstants.STEALTH_SILENT_MODE : CYRNConstants.STEALTH_NORMAL_MODE);
    }

    private void pickTone() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // Lists every tone type, hides the picker's silent entry and shows its default entry.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        String toneUri = PreferenceHelper.getSettingValue(PreferenceKey.CYRN_TONE_URI, "");
        // Preselects the saved tone; an empty saved URI means none has been chosen yet.
        if (!toneUri.equals("")) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(toneUri));
        }
        try {
            startActivityForResult(intent, REQUEST_PICK_TONE);
        } catch (ActivityNotFoundException e) {
            // With no picker installed the saved tone is left as it is.
            SDebug.Error(LOG_TAG, "No ringtone picker available");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled picker and a result without data.
        if (requestCode != REQUEST_PICK_TONE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // A result without a picked URI leaves the saved tone unchanged.
        if (uri == null) {
            return;
        }
        // Falls back to the URI text as the title when no Ringtone can be made for it.
        String title = uri.toString();
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            title = ringtone.getTitle(context);
        }
        // Releases the old tone first, because playTone resumes a loaded player and would
        // otherwise keep playing the previous choice.
        stopTone();
        PreferenceHelper.saveLoggerUserSetting(PreferenceKey.CYRN_TONE_URI, uri.toString());
        PreferenceHelper.saveLoggerUserSetting(PreferenceKey.CYRN_TONE, title);
        // The result can arrive after the view has been destroyed.
        if (binding != null) {
            binding.toneName.setText(title);
        }
    }

    /**
     * Plays the chosen tone at the chosen volume, or resumes it after pause.
     */
    private void playTone() {
        // A loaded player is resumed, or left as it is while playing, instead of being recreated.
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            return;
        }
        String toneUri = PreferenceHelper.getSettingValue(PreferenceKey.CYRN_TONE_URI, "");
        // Nothing plays until a tone has been picked and saved.
        if (toneUri.equals("")) {
            return;
        }
        // MediaPlayer.create prepares the player at once and returns null when the URI cannot be
        // played.
        mediaPlayer = MediaPlayer.create(context, Uri.parse(toneUri));
        if (mediaPlayer == null) {
            SDebug.Error(LOG_TAG, "Unable to play " + toneUri);
            return;
        }
        // Uses the bar's current position, which may differ from the saved volume while it is
        // being dragged.
        float volume = (float) binding.sbVolume.getProgress() / MAX_VOLUME;
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing on completion means the next play starts the tone again from the
                // beginning.
                stopTone();
            }
        });
        mediaPlayer.start();
    }

    private void stopTone() {
        if (mediaPlayer != null) {
            try {
                // Stop can throw on a player in a state where stopping is not allowed; the player
                // is released either way.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started
            }
            mediaPlayer.release();
            // Null marks that no tone is loaded, which playTone and the volume bar check.
            mediaPlayer = null;
        }
    }
}
