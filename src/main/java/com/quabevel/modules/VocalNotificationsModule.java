/*
 * Speaks short notices aloud through Android's TextToSpeech for app events: group and contact
 * changes, incoming text messages, and geofence, landmark, speed, man-down, lone-worker and
 * emergency alerts. Each event method builds a localized sentence with SMisc.getString, checks the
 * event's own setting in PreferenceHelper where it has one, and then checks AppParams.isDnd()
 * before calling playText. playText needs the engine built by initialize or initialized to have
 * reported success and a usable language. When isPolite is set, it also needs audio focus to be
 * granted already. The listener installed in onInit gives audio focus back through AudioModule
 * when the latest utterance finishes or fails.
 */
package com.quabevel.modules;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Geofence;
import com.quabevel.classes.Group;
import com.quabevel.classes.Landmark;
import com.quabevel.classes.TextMessage;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.util.HashMap;
import java.util.Locale;

public class VocalNotificationsModule implements TextToSpeech.OnInitListener{
    private final String LOG_TAG = VocalNotificationsModule.class.getName();
    /**
     * When true, playText drops the text unless AudioModule reports audio focus as granted;
     * nothing is queued for later.
     */
    public boolean isPolite = true; // wait the end of PTT & others TTS sound broadcast
    private TextToSpeech tts;

    /**
     * Set only by the engine's init callback, so it turns true some time after initialized
     * returns, not during the call.
     */
    private boolean isInitialized = false;
    /**
     * True only when the engine accepted the requested language or the US English fallback;
     * playText speaks nothing while it is false.
     */
    private boolean canPlay = false;

    private final Context context;

    private String language = "en";

    public VocalNotificationsModule(Context context) {
        this.context = context;
    }

    public void initialize() {
        initialized(language);
    }

    /**
     * Shuts down any previous engine and builds a new one for the given language code, which the
     * callback turns into a Locale such as new Locale("en"). The engine reports its status to the
     * lambda after construction.
     */
    public void initialized(String language) {
        this.language = language;
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(context, status -> {
            SDebug.Error(LOG_TAG, "Status: " + (status == TextToSpeech.SUCCESS ? "success" : "false"));
            if (status == TextToSpeech.SUCCESS) {
                isInitialized = true;
                // Registers the utterance listener before any speech, so that focus taken for
                // speaking can be released when speaking ends.
                onInit(status);
                // Reset first, so that a failed language choice on a re-created engine leaves
                // speech disabled instead of keeping the earlier value.
                canPlay = false;
                int result = tts.setLanguage(new Locale(this.language));
                int defaultResult;

                // Example: a language code with no installed voice returns LANG_MISSING_DATA, so
                // the engine switches to Locale.US, and canPlay stays false only if that also
                // fails.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    SDebug.Error(LOG_TAG, "This Language is not supported");
                    // fall back to US English
                    defaultResult = tts.setLanguage(Locale.US);
                    if (defaultResult == TextToSpeech.LANG_MISSING_DATA || defaultResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                        SDebug.Error(LOG_TAG, "This Language is not supported");
                    } else {
                        canPlay = true;
                    }
                } else {
                    canPlay = true;
                }
            } else {
                SDebug.Error(LOG_TAG, "Initialization Failed!");
            }
        });
    }

    /**
     * Stops any current speech and then releases the engine. After this, only initialize or
     * initialized builds a new engine.
     */
    public void stop() {
        if (this.tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    public void keyIsNotDefined() {
        String TAG = LOG_TAG + "_keyIsNotDefined";
        String ttsText = SMisc.getString(R.string.key_not_defined);
        if (!AppParams.isDnd()) playText(ttsText);
        else {
            SDebug.Error(TAG, "logged user has 'do not disturb' enabled");
        }
    }

    public void noContactAvailable() {
        String TAG = LOG_TAG + "_onGroupOrContactPlayText";
        String ttsText = SMisc.getString(R.string.no_private_available);
        if (!AppParams.isDnd()) playText(ttsText);
        else {
            SDebug.Error(TAG, "logged user has 'do not disturb' enabled");
        }
    }

    public void onGroupChanged(Group group) {
        if (group == null) {
            SDebug.Error(LOG_TAG, "Null group provided to play");
            return;
        }

        String ttsText = SMisc.getString(R.string.listeningOnGroup, group.name);
        onGroupOrContactPlayText(ttsText);
    }

    /**
     * Shared gate for group and contact notices. The single vocal_notifications_group_change
     * setting, which defaults to on, covers group changes, contact changes and offline contacts
     * alike.
     */
    public void onGroupOrContactPlayText(String ttsText) {
        String TAG = LOG_TAG + "_onGroupOrContactPlayText";
        if (!PreferenceHelper.getSettingValue("vocal_notifications_group_change", true)) {
            SDebug.Error(TAG, "Vocal notification for GROUP CHANGE is not enabled");
            return;
        }
        if (!AppParams.isDnd()) playText(ttsText);
        else {
            SDebug.Error(TAG, "logged user has 'do not disturb' enabled");
        }
    }

    public void onContactIsOffline(Asset contact) {
        if (contact == null) {
            SDebug.Error(LOG_TAG, "Null contact provided to play");
            return;
        }

        String ttsText = SMisc.getString(R.string.contact_offline, contact.name);
        onGroupOrContactPlayText(ttsText);
    }

    public void onContactChanged(Asset contact) {
        if (contact == null) {
            SDebug.Error(LOG_TAG, "Null contact provided to play");
            return;
        }

        String ttsText = SMisc.getString(R.string.listeningOnAsset, contact.name);
        onGroupOrContactPlayText(ttsText);
    }

    public void onTextReceived(TextMessage textMessage) {
        String TAG = LOG_TAG + "_onTextReceived";
        if (textMessage == null) {
            SDebug.Error(TAG, "Null textMessage provided to play");
            return;
        }

        if (!PreferenceHelper.getSettingValue("vocal_notification_text_message", true)) {
            SDebug.Error(TAG, "Vocal notification for TEXT MESSAGE is not enabled");
            return;
        }

        boolean isFile = textMessage.isFileMessage();

        String ttsText;

        // Both lookups use ids carried by the message. A missing group only blanks the group name
        // in the sentence, but a missing sender ends the method below without speaking or logging.
        Asset textAsset = AppParams.FindAssetFromAssetId(textMessage.sender_asset_id);
        Group textGroup = AppParams.FindGroupFromId(textMessage.groupId);

        if (textAsset == null) {
            return;
        }

        // The branch order sets priority: acknowledgement required wins over alert, alert wins
        // over file, and a plain text message is the last case. Group and direct messages use
        // separate string resources.
        if (textMessage.isGroup) {
            if (textMessage.is_ack_required) {
                ttsText = SMisc.getString(R.string.t2s_group_alert_message_from_ack_needed, textGroup != null ? textGroup.name : "", textAsset.name, textMessage.message);
            }
            else {
                if (textMessage.is_alert) {
                    ttsText = SMisc.getString(R.string.t2s_group_alert_message_from_no_ack_needed, textGroup != null ? textGroup.name : "", textAsset.name, textMessage.message);
                }
                else if (isFile) {
                    // This template takes the sender first and then the group, the reverse order
                    // of the other group templates.
                    ttsText = SMisc.getString(R.string.t2s_groups_file, textAsset.name, textGroup != null ? textGroup.name : "");
                } else {
                    ttsText = SMisc.getString(R.string.t2s_group_message_from, textGroup != null ? textGroup.name : "", textAsset.name, textMessage.message);
                }
            }
        }
        else {
            if (textMessage.is_ack_required) {
                ttsText = SMisc.getString(R.string.t2s_alert_message_from_ack_needed, textAsset.name, textMessage.message);
            }
            else if (textMessage.is_alert) {
                ttsText = SMisc.getString(R.string.t2s_alert_message_from_no_ack_needed, textAsset.name, textMessage.message);
            }
            else if (isFile) {
                ttsText = SMisc.getString(R.string.t2s_file_message_from, textAsset.name);
            } else {
                ttsText = SMisc.getString(R.string.t2s_text_message_from, textAsset.name, textMessage.message);
            }
        }

        if (!AppParams.isDnd()) playText(ttsText);
        else {
            SDebug.Error(TAG, "logged user has 'do not disturb' enabled");
        }
    }

    /**
     * The spoken name comes from alert.geofence, falling back to the unknown_geofence string; the
     * geofence argument is only checked for null.
     */
    public void onGeofenceAlert(AlertDefinition alert, Geofence geofence, boolean entered) {
        String TAG = LOG_TAG + "_onGeofenceAlert";
        if (alert == null || geofence == null) {
            SDebug.Error(TAG, "[Geofence] Null alert provided to play");
            return;
        }

        if(!PreferenceHelper.getSettingValue("vocal_notification_alert_events_geofence", true)) {
            SDebug.Error(TAG, "Vocal notification for ALERT EVENTS is not enabled");
            return;
        }

        String val = entered ? SMisc.getString(R.string.alert_geofence_entered) : SMisc.getString(R.string.alert_geofence_exited);
        String ttsText = String.format(val, alert.geofence != null ? alert.geofence.name : SMisc.getString(R.string.unknown_geofence));

        if (!AppParams.isDnd()) playText(ttsText);
        else {
            SDebug.Error(TAG, "logged user has 'do not disturb' enabled");
        }
    }

    public void onLandmarkAlert(AlertDefinition alert, Landmark landmark, boolean near) {
        String TAG = LOG_TAG + "_onLandmarkAlert";
        if (alert == null || landmark == null) {
            SDebug.Error(TAG, "[Landmark] Null alert/landmark provided to play");
            return;
        }

        if(!PreferenceHelper.getSettingValue("vocal_notification_alert_events_landmark", true)) {
            SDebug.Error(TAG, "Vocal notification for ALERT EVENTS is not enabled");
            return;
        }

        String val = near ? SMisc.getString(R.string.alert_landmark_near) : SMisc.getString(R.string.alert_landmark_away);
        // A second, empty argument is passed so that a template with a second placeholder still
        // formats; otherwise String.format ignores the extra argument.
        String ttsText = String.format(val, alert.landmark != null ? alert.landmark.name : SMisc.getString(R.string.unknown_landmark), "");

        if (!AppParams.isDnd()) playText(ttsText);
        else {
            SDebug.Error(TAG, "logged user has 'do not disturb' enabled");
        }
    }

    /**
     * Treats currSpeed as km/h and alert.maxSpeedInMiles as mph, and converts whichever value is
     * not already in the display unit, truncating toward zero.
     */
    public void onSpeedingAlert(AlertDefinition alert, int currSpeed, boolean isUSEnv) {
        String TAG = LOG_TAG + "_onSpeedingAlert";
        if (alert == null) {
            SDebug.Error(TAG, "[Speed] Null alert provided to play");
            return;
        }

        if(!PreferenceHelper.getSettingValue("vocal_notification_alert_events_speed", true)) {
            SDebug.Error(TAG, "Vocal notification for ALERT EVENTS is not enabled");
            return;
        }

        String speedUnit = isUSEnv ? SMisc.getString(R.string.speedMph) : SMisc.getString(R.string.speedKph);
        // Example with isUSEnv true: currSpeed 100 becomes (int)(0.621371 * 100) = 62, while
        // maxSpeedInMiles 50 stays 50. With isUSEnv false, currSpeed 100 stays 100 and
        // maxSpeedInMiles 50 becomes (int)(1.60934 * 50) = 80.
        currSpeed = isUSEnv ? (int)(0.621371 * currSpeed) : currSpeed; //speed should be sent in mph
        long maxSpeed = isUSEnv ? alert.maxSpeedInMiles : (int)(1.60934 * alert.maxSpeedInMiles); //maxSpeed should be sent in km/h

        // speedUnit is itself a format string, so each number is wrapped in the unit text before
        // both are put into the alert_speeding sentence.
        String speedingStr = String.format(speedUnit, currSpeed);
        String maxSpeedStr = String.format(speedUnit, maxSpeed);
        String ttsText = SMisc.getString(R.string.alert_speeding, speedingStr, maxSpeedStr);

        if (!AppParams.isDnd()) playText(ttsText);
        else {
            SDebug.Error(TAG, "logged user has 'do not disturb' enabled");
        }
    }

    public void onManDownAlert() {
        String TAG = LOG_TAG + "_onManDownAlert";
        if(!PreferenceHelper.getSettingValue("vocal_notification_alert_events_mandown", true)) {
            SDebug.Error(TAG, "Vocal notification for MANDOWN EVENTS is not enabled");
            return;
        }

        String ttsText = SMisc.getString(R.string.t2s_mandown);
        if (!AppParams.isDnd()) playText(ttsText);
        else {
            SDebug.Error(TAG, "logged user has 'do not disturb' enabled");
        }
    }

    public void onLoneWorkerAlert() {
        String TAG = LOG_TAG + "_onLoneWorkerAlert";
        if(!PreferenceHelper.getSettingValue("vocal_notification_alert_events_loneworker", true)) {
            SDebug.Error(TAG, "Vocal notification for LONEWORKER EVENTS is not enabled");
            return;
        }

        String ttsText = SMisc.getString(R.string.t2s_loneworker);
        if (!AppParams.isDnd()) playText(ttsText);
        else {
            SDebug.Error(TAG, "logged user has 'do not disturb' enabled");
        }
    }

    public void onReceivedEmergency(String ttsText) {
        String TAG = LOG_TAG + "_onReceivedEmergency";

        if (!PreferenceHelper.getSettingValue("vocal_notification_alert_events_received_emergency", true)) {
            SDebug.Error(TAG, "Vocal notification for RECEIVED_EMERGENCY ALERTS is not enabled");
            return;
        }

        if (!AppParams.isDnd()) playText(ttsText);
        else {
            SDebug.Error(TAG, "logged user has 'do not disturb' enabled");
        }
    }

    /**
     * All spoken output goes through here. The checks run in this order: initialization, then
     * language, then audio focus. Any failed check returns without queuing the text.
     */
    public void playText(final String textToBeSpoken) {
        SDebug.Error(LOG_TAG, "Text2Speech playText - inside function");

        if (!isInitialized) {
            SDebug.Error(LOG_TAG, "Text2Speech is not initialized");
            // initialize reuses the last language and starts a new engine, but isInitialized only
            // turns true in the engine's callback. So this call normally returns without speaking,
            // and the text is not kept.
            this.initialize();
            if (!isInitialized)
                return;
        }

        if (!canPlay) {
            SDebug.Error(LOG_TAG, "Text2Speech is not able to play on the specific language or US");
            return;
        }

        if (isPolite) {
            if (!AudioModule.isAudioFocusGranted()) {
                return;
            }
        }

        tts.setSpeechRate(0.9f);

        // application_volume is stored as 0 to 100, while the engine expects 0.0 to 1.0. The
        // default 50 gives 0.5, which is passed as the string "0.5".
        float volume = PreferenceHelper.getSettingValue("application_volume", 50) / 100f;
        // The text doubles as the utterance id. Remembering it here lets onDone tell whether the
        // utterance that finished is the latest one.
        lastPlayUtterance = textToBeSpoken;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SDebug.Error(LOG_TAG, "Text2Speech version sdk (>= LolliPop) :" + Build.VERSION.SDK_INT);
            Bundle params = new Bundle();
            params.putString(TextToSpeech.Engine.KEY_PARAM_VOLUME, ""+volume);
            // QUEUE_FLUSH drops anything still queued or speaking, so a newer notice replaces an
            // older one instead of waiting behind it.
            tts.speak(textToBeSpoken, TextToSpeech.QUEUE_FLUSH, params, textToBeSpoken);
        } else {
            SDebug.Error(LOG_TAG, "Text2Speech version sdk (< LolliPop) :" + Build.VERSION.SDK_INT);
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "" + volume);
        	params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, textToBeSpoken);
            tts.speak(textToBeSpoken, TextToSpeech.QUEUE_FLUSH, params);
        }
    }

    /**
     * Stops current speech but, unlike stop, keeps the engine, so playText can still be used
     * afterwards.
     */
    public void cancelSpeak() {
        if (tts != null) {
            tts.stop();
        }
    }

    /**
     * This listener is not the one passed to the TextToSpeech constructor; that callback calls it
     * after a successful init, so audio focus is released on completion.
     */
    @Override
    public void onInit(int i) {
        if (i == TextToSpeech.SUCCESS) {
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    // Releases focus only for the latest utterance, or when none is recorded.
                    // Example: after playText("X"), onDone("X") releases focus, but if
                    // playText("Y") ran before "X" finished, onDone("X") keeps focus. Either way
                    // the field is cleared.
                    if (lastPlayUtterance.equals("") || utteranceId.equals(lastPlayUtterance)){
                        AudioModule.abandonAudioFocus();
                    }
                    lastPlayUtterance = "";
                }

                @Override
                public void onError(String utteranceId) {
                    // Any error gives focus back, without checking which utterance failed.
                    AudioModule.abandonAudioFocus();
                }
            });
        }
    }

    /**
     * Shared between playText and the listener's callbacks; an empty value means no utterance is
     * being tracked.
     */
    private String lastPlayUtterance = "";
}
