package com.quabevel.linx.cyrn;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quabevel.classes.Defaults;
import com.quabevel.enums.EmergencyType;
import com.quabevel.enums.PreferenceKey;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.SDebug;
import com.quabevel.linx.R;
import com.quabevel.linx.databinding.CyrnSendingMessageItemBinding;
import com.quabevel.modules.PermissionsModule;
import com.quabevel.services.BackgroundService;

import java.util.ArrayList;
import java.util.Locale;

/**
 * SOS screen, started by a long press on the main CYRN on/off button with the last location in the
 * "location" extra (a Location with an empty provider, or null, when none is known).
 * It raises the CYRN emergency, then, when "send as SMS" is on, texts the alert message to each
 * emergency contact whose message flag is on, using the chosen SIM. The screen shows how many
 * messages the phone has sent, with a spinner until every result is in and a done icon after.
 */
public class CYRNAlertActivity extends AppCompatActivity {
    private static final String LOG_TAG = "CYRNAlertActivity";
    /**
     * Used for both the PendingIntent and the receiver filter; the two must match.
     */
    private static final String ACTION_SMS_SENT = "CYRN_ALERT_SMS_SENT";

    private CyrnSendingMessageItemBinding binding;
    /**
     * messagesDone counts every result plus every send that threw. messagesSent counts only
     * RESULT_OK, so sent can be lower than done.
     */
    private int messagesToSend = 0;
    private int messagesDone = 0;
    private int messagesSent = 0;
    private boolean isReceiverRegistered = false;

    /**
     * One result per contact: RESULT_OK when the phone sent the SMS, an SmsManager error otherwise.
     */
    private final BroadcastReceiver mSmsSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each contact's last part carries the only PendingIntent, so each contact counts once
            // here.
            if (getResultCode() == Activity.RESULT_OK) {
                messagesSent++;
            } else {
                SDebug.Error(LOG_TAG, "Alert SMS not sent, result " + getResultCode());
            }
            messagesDone++;
            updateProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = CyrnSendingMessageItemBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // A recreated screen (e.g. after rotation) must not send the alert again.
        if (savedInstanceState != null) {
            showDone();
            return;
        }

        BackgroundService backgroundService = BackgroundService.getInstance();
        if (backgroundService != null) {
            // Raised before any SMS step, so it happens even with no recipients or no SMS
            // permission.
            backgroundService.onEmergencyRequest(EmergencyType.CYRN);
        } else {
            SDebug.Error(LOG_TAG, "No background service: the emergency was not sent");
        }

        ArrayList<String> phones = getSmsRecipients();
        if (phones.isEmpty()) {
            showDone();
            return;
        }

        if (PermissionsModule.isSMSAllowed(this) != PermissionsModule.PermissionResult.ALLOWED) {
            Toast.makeText(this, getString(R.string.permissionBlocked, Manifest.permission.SEND_SMS), Toast.LENGTH_LONG).show();
            showDone();
            return;
        }

        // The extra can be null or hold 0,0; buildMessage then leaves the location out.
        sendSms(phones, buildMessage((Location) getIntent().getParcelableExtra("location")));
    }

    @Override
    protected void onDestroy() {
        // Tracked because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (isReceiverRegistered) {
            try {
                unregisterReceiver(mSmsSentReceiver);
            } catch (IllegalArgumentException e) {
                // receiver not registered
            }
            isReceiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * The phones of the contacts (slots 1 to 3) that have a name, a phone and the message flag on;
     * none when "send as SMS" is off.
     */
    private ArrayList<String> getSmsRecipients() {
        ArrayList<String> phones = new ArrayList<>();
        if (!PreferenceHelper.getSettingValue(PreferenceKey.CYRN_SEND_AS_SMS, Defaults.CYRN_SEND_AS_SMS)) {
            return phones;
        }
        String[][] contacts = {
                {PreferenceKey.CYRN_CONTACT1_NAME, PreferenceKey.CYRN_CONTACT1_PHONE, PreferenceKey.CYRN_CONTACT1_MESSAGE},
                {PreferenceKey.CYRN_CONTACT2_NAME, PreferenceKey.CYRN_CONTACT2_PHONE, PreferenceKey.CYRN_CONTACT2_MESSAGE},
                {PreferenceKey.CYRN_CONTACT3_NAME, PreferenceKey.CYRN_CONTACT3_PHONE, PreferenceKey.CYRN_CONTACT3_MESSAGE}};
        for (String[] contact : contacts) {
            String name = PreferenceHelper.getSettingValue(contact[0], "");
            String phone = PreferenceHelper.getSettingValue(contact[1], "");
            // A slot missing a name or phone is skipped even with its flag on. The same phone in
            // two slots is texted twice.
            if (!name.equals("") && !phone.equals("") && PreferenceHelper.getSettingValue(contact[2], false)) {
                phones.add(phone);
            }
        }
        return phones;
    }

    /**
     * The parts CYRNMessageFragment budgets the message length for, e.g. "CYRN Alert from Ann
     * +15550100: Help me My last known location: https://maps.google.com/?q=51.500000,-0.120000".
     * A location of exactly 0,0 counts as unknown and is left out.
     */
    private String buildMessage(Location location) {
        StringBuilder message = new StringBuilder(getString(R.string.cyrn_app_name))
                .append(' ').append(getString(R.string.sms_notification_from));
        String name = PreferenceHelper.getSettingValue(PreferenceKey.CYRN_NAME, "");
        String phone = PreferenceHelper.getSettingValue(PreferenceKey.CYRN_PHONE, "");
        if (!name.equals("")) {
            message.append(' ').append(name);
        }
        if (!phone.equals("")) {
            message.append(' ').append(phone);
        }
        message.append(": ").append(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_MESSAGE, ""));

        if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
            // Locale.ENGLISH keeps a dot as the decimal separator.
            message.append(' ').append(getString(R.string.my_last_known_location))
                    .append(' ').append(String.format(Locale.ENGLISH, "https://maps.google.com/?q=%f,%f", location.getLatitude(), location.getLongitude()));
        }
        return message.toString();
    }

    private void sendSms(ArrayList<String> phones, String message) {
        Intent sentIntent = new Intent(ACTION_SMS_SENT);
        // Limits the broadcast to this app, matching the not-exported receiver.
        sentIntent.setPackage(getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered before any send, so no result can arrive unheard.
            registerReceiver(mSmsSentReceiver, new IntentFilter(ACTION_SMS_SENT), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mSmsSentReceiver, new IntentFilter(ACTION_SMS_SENT));
        }
        isReceiverRegistered = true;

        messagesToSend = phones.size();
        // Shows "0 of N" with the spinner before the first send.
        updateProgress();

        SmsManager smsManager = getSmsManager();
        for (int i = 0; i < phones.size(); i++) {
            // Only the last part reports back, so each contact gives one result.
            PendingIntent sent = PendingIntent.getBroadcast(this, i, sentIntent, PendingIntent.FLAG_IMMUTABLE);
            ArrayList<PendingIntent> sentIntents = new ArrayList<>();
            try {
                // A phone without SMS throws here already.
                ArrayList<String> parts = smsManager.divideMessage(message);
                for (int part = 0; part < parts.size(); part++) {
                    sentIntents.add(part == parts.size() - 1 ? sent : null);
                }
                smsManager.sendMultipartTextMessage(phones.get(i), null, parts, sentIntents, null);
            } catch (RuntimeException e) {
                SDebug.Error(LOG_TAG, "sendSms: " + e.toString());
                // A send that threw gets no broadcast, so it is counted as done here to let the
                // spinner end.
                messagesDone++;
            }
        }
        // Needed when every send threw: no broadcast will come to call updateProgress.
        updateProgress();
    }

    /**
     * The SIM chosen in CYRNMessageFragment ("selected_sim_slot"), else the default one.
     */
    private SmsManager getSmsManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SubscriptionManager subscriptionManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                SubscriptionInfo info = subscriptionManager == null ? null
                        : subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(PreferenceHelper.getSettingValue(PreferenceKey.SELECTED_SIM_SLOT, 0));
                // No active SIM in that slot: the default SmsManager is used.
                if (info != null) {
                    return SmsManager.getSmsManagerForSubscriptionId(info.getSubscriptionId());
                }
            } catch (SecurityException e) {
                // no phone permission: use the default SIM
                SDebug.Error(LOG_TAG, "getSmsManager: " + e.toString());
            }
        }
        return SmsManager.getDefault();
    }

    private void updateProgress() {
        binding.messageNumberOf.setVisibility(View.VISIBLE);
        binding.messageNumberOf.setText(getString(R.string.cyrn_messages_sent_of, messagesSent, messagesToSend));
        // Done once every contact has a result or a failed send. With nothing to send, done shows
        // at once.
        if (messagesDone >= messagesToSend) {
            showDone();
        } else {
            binding.messagingText.setText(R.string.cyrn_sending_alert);
            binding.timerProgress.setVisibility(View.VISIBLE);
            binding.messageDoneIcon.setVisibility(View.GONE);
        }
    }

    private void showDone() {
        binding.messagingText.setText(R.string.emergencySent);
        binding.timerProgress.setVisibility(View.GONE);
        binding.messageDoneIcon.setVisibility(View.VISIBLE);
        // The "sent of" count stays visible once sending started, and is hidden when nothing was
        // to be sent.
        if (messagesToSend == 0) {
            binding.messageNumberOf.setVisibility(View.GONE);
        }
    }
}
