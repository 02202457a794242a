/*
 * Lets the user edit a CYRN alert message and choose whether it is sent as SMS, saving both
 * through PreferenceHelper. When the view is built, it works out how many characters are free by
 * taking 160 and subtracting the fixed labels, the stored name and phone, and reserved space. It
 * uses that limit to cap typing, to trim the stored message and to drive a countdown label.
 * Turning the SMS switch on checks permissions and SIM presence, then picks a SIM slot or asks the
 * user to choose one. onResume asks for the phone permission on one resume and the SMS permission
 * on the next, and refreshes the SIM icons on later resumes. The shared context and static
 * activity are only set in onCreateView, so every other method depends on it having run first.
 */
package com.quabevel.linx.cyrn;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;
import com.quabevel.modules.PermissionsModule;

public class CYRNMessageFragment extends Fragment {

    /**
     * Taken from the inflated view in onCreateView and used for every dialog and SMisc call, so
     * none of those may run before the view exists.
     */
    private Context context = null;

    EditText alertMessage;
    Switch sendAsSMS;
    ImageView sim1;
    ImageView sim2;

    /**
     * Static, so it is shared by all instances and keeps the last Activity assigned; it stays null
     * if the view's context is not an Activity.
     */
    private static Activity activity;

    /**
     * These flags make onResume ask for only one permission per resume; onDestroy clears them.
     */
    private boolean hasRequestedPhoneStatePermission = false;
    private boolean hasRequestedSmsPermission = false;

    TextView tvNumberOfCharactersLeft;

    public CYRNMessageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStop() {

        // A blank or whitespace-only message is not saved, so clearing the field leaves the
        // previously stored message in place.
        if (!alertMessage.getText().toString().trim().equals("")) {

            PreferenceHelper.saveLoggerUserSetting("cyrn_message", alertMessage.getText().toString().trim());

        }

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cyrnmessage, container, false);

        context = view.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        alertMessage = (EditText) view.findViewById(R.id.alert_message);

        sendAsSMS = (Switch) view.findViewById(R.id.send_as_sms);

        tvNumberOfCharactersLeft = (TextView) view.findViewById(R.id.tvNumberOfCharactersLeft);

        sim1 = view.findViewById(R.id.sim1);
        sim2 = view.findViewById(R.id.sim2);

        //
        // we check the stored cyrn message and trim it to x characters taking into account the 'label's values
        //

        final int maxLength =
                160 -

                        // this is the first part of the message
                        getString(R.string.cyrn_app_name).length() -

                        // where we get sms from
                        getString(R.string.sms_notification_from).length() -

                        // the name of the registered user transmitting SMS
                        PreferenceHelper.getSettingValue("cyrn_name", "").length() -

                        // the registered phone number
                        PreferenceHelper.getSettingValue("cyrn_phone", "").length() -

                        // the location label
                        getString(R.string.my_last_known_location).length() -

                        // reserved space for separators and location values
                        8 -

                        34 -

                        19 -

                        5;

        // The reserved numbers add up to 66; for example, labels of 4, 6 and 20 characters with a
        // 10-character name and a 12-character phone leave 160 - 4 - 6 - 10 - 12 - 20 - 66 = 42
        // characters for the message.
        alertMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        // Only afterTextChanged does any work; the setText call further down also fires it, so the
        // counter is filled as soon as the stored message loads.
        alertMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // For example, with maxLength 42 and 30 characters typed, the label shows 12.
                int remaining = maxLength - s.toString().length();

                tvNumberOfCharactersLeft.setText(getString(R.string.characters_left, "" + remaining));
            }
        });

        String cyrnMessage = PreferenceHelper.getSettingValue("cyrn_message", "");

        // The stored message may have been saved under a larger limit, for instance before the
        // name or phone changed, so it is cut to the first maxLength characters; Math.max keeps
        // the substring end from going below zero.
        if (!cyrnMessage.isEmpty() && cyrnMessage.length() > maxLength) {

            cyrnMessage = cyrnMessage.substring(0, Math.max(0, maxLength));
        }

        alertMessage.setText(cyrnMessage);

        // The switch defaults to on when nothing has been saved; it is restored before the
        // listener is attached, so restoring it neither writes the setting back nor starts
        // permission checks.
        sendAsSMS.setChecked(PreferenceHelper.getSettingValue("cyrn_send_as_sms", true));

        sendAsSMS.setVisibility(View.VISIBLE);

        sendAsSMS.isChecked();

        // The new switch state is saved first, then permissions and SIMs are checked; unchecking
        // the switch from code also lands here and saves false.
        sendAsSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                PreferenceHelper.saveLoggerUserSetting("cyrn_send_as_sms", isChecked);

                if (isChecked) {

                    // Only shows a blocked-permission dialog when needed and does not wait for it,
                    // so the SIM handling below still runs.
                    checkPermissions();

                    if (SMisc.isSimSupport(context)) {

                        // SIM slot selection is only handled on API 22 to 28
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1 && android.os.Build.VERSION.SDK_INT <= 28) {

                            // With both slots present the user chooses through a dialog; with only
                            // one, changeSIM(false) finds and selects that slot itself.
                            if (SMisc.isSlotAvailable(context, 1) && SMisc.isSlotAvailable(context, 0)) {

                                SDebug.Error("SendSms:", "Two SIMs found");
                                displayDialog(true, getString(R.string.dual_sim_title), getString(R.string.dual_sim_detail), true, true);
                            } else if (SMisc.isSlotAvailable(context, 0)) {
                                changeSIM(false);
                            } else if (SMisc.isSlotAvailable(context, 1)) {
                                changeSIM(false);
                            }
                        }
                    } else {

                        // Setting the switch to false calls this listener again with false, which
                        // saves the setting and hides both SIM icons before the dialog appears.
                        sendAsSMS.setChecked(false);
                        displayDialog(false, getString(R.string.no_sim_card_title), getString(R.string.no_sim_card_detail), true, false);
                        sim1.setVisibility(View.GONE);
                        sim2.setVisibility(View.GONE);

                    }
                } else {

                    sim1.setVisibility(View.GONE);
                    sim2.setVisibility(View.GONE);
                }
            }
        });

        return view;
    }

    /**
     * With true, both icons are shown and the stored slot is highlighted, where any stored value
     * other than 0 counts as slot 1. With false, the phone permission is required; then on API 22
     * to 28 slot 1 is chosen if available, otherwise slot 0, and only that icon is shown. On other
     * API levels nothing changes.
     */
    private void changeSIM(boolean isDialogDual) {

        if (isDialogDual) {
            if (PreferenceHelper.getSettingValue("selected_sim_slot", 0) == 0) {
                PreferenceHelper.saveLoggerUserSetting("selected_sim_slot", Integer.valueOf(0));
                sim2.setImageResource(R.drawable.sim2_unselected);
                sim1.setImageResource(R.drawable.sim1_selected);
                sim1.setVisibility(View.VISIBLE);
                sim2.setVisibility(View.VISIBLE);
            } else {
                PreferenceHelper.saveLoggerUserSetting("selected_sim_slot", Integer.valueOf(1));
                sim2.setImageResource(R.drawable.sim2_selected);
                sim1.setImageResource(R.drawable.sim1_unselected);
                sim1.setVisibility(View.VISIBLE);
                sim2.setVisibility(View.VISIBLE);
            }
        } else {

            if (PermissionsModule.isPhoneAllowed(getActivity()) != PermissionsModule.PermissionResult.ALLOWED) {

                displayNoPermissionDialog();
                return;
            }

            try {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1 && android.os.Build.VERSION.SDK_INT <= 28) {
                    if (SMisc.isSlotAvailable(context, 1)) {
                        PreferenceHelper.saveLoggerUserSetting("selected_sim_slot", Integer.valueOf(1));
                        sim2.setImageResource(R.drawable.sim2_selected);
                        sim1.setVisibility(View.GONE);
                        sim2.setVisibility(View.VISIBLE);
                    } else if (SMisc.isSlotAvailable(context, 0)) {
                        PreferenceHelper.saveLoggerUserSetting("selected_sim_slot", Integer.valueOf(0));
                        sim1.setImageResource(R.drawable.sim1_selected);
                        sim1.setVisibility(View.VISIBLE);
                        sim2.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {

                // Exceptions are told apart only by their text; any other exception is swallowed
                // without a message.
                if (e.toString().contains("No phone privilege permission")){

                    displayNoPermissionDialog();
                }
            }
        }
    }

    private void displayNoPermissionDialog() {
        CreatePermissionBlockedRequestDialog(Manifest.permission.READ_PHONE_STATE);
    }

    private void displayDialog(boolean isDialogDual, String title, String message, boolean isDialogPositive, boolean isDialogNegative) {

        // Slot indexes: the negative button always stores slot 0, while the positive button stores
        // slot 1 only in dual mode, so in single mode its OK button just closes the dialog.
        final int SIM1 = 0, SIM2 = 1;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    PreferenceHelper.saveLoggerUserSetting("selected_sim_slot", SIM1);
                    changeSIM(true);
                    break;

                case DialogInterface.BUTTON_POSITIVE:
                    if (isDialogDual) {
                        PreferenceHelper.saveLoggerUserSetting("selected_sim_slot", SIM2);
                        changeSIM(true);
                    }
                    break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SettingsTheme);

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // The SIM 1 button is added only when asked for; the label comes from the sim format
        // string filled with 1 or 2.
        if (isDialogNegative) {
            builder.setNegativeButton(String.format(getString(R.string.sim), "1"), dialogClickListener);
        }
        if (isDialogPositive){
            if (isDialogDual) {
                builder.setPositiveButton(String.format(getString(R.string.sim), "2"), dialogClickListener);
            } else {
                builder.setPositiveButton(getString(R.string.ok), dialogClickListener);
            }
        }
        // An empty or blank title or message is left out, so the dialog may have no title.
        if (title.trim().length() > 0) {
            builder.setTitle(title);
        }
        if (message.trim().length() > 0) {
            builder.setMessage(message);
        }

        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume asks for the phone permission and returns, and the next asks for SMS;
        // the system permission prompt pauses and resumes the host, which moves the sequence
        // forward. Only later resumes reach the SIM refresh below.
        if (!this.hasRequestedPhoneStatePermission){

            // if it's the first time we are prompting for permissions, request phone first
            this.hasRequestedPhoneStatePermission = true;

            if (PermissionsModule.isPhoneAllowed(
                    this.getActivity()
            ) != PermissionsModule.PermissionResult.ALLOWED){

                PermissionsModule.requestPhonePermission(this.getActivity());
            }
            return;
        }

        if (!this.hasRequestedSmsPermission){

            // if it's the first time we are prompting for permissions, request sms second
            this.hasRequestedSmsPermission = true;

            if (PermissionsModule.isSMSAllowed(
                    this.getActivity()
            ) != PermissionsModule.PermissionResult.ALLOWED){

                PermissionsModule.requestSMSPermission(this.getActivity());
            }
            return;
        }

        // On API 29 and above, changeSIM(false) only checks the phone permission, because its slot
        // selection is limited to API 28 and below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

            changeSIM(false);
        } else {

            if (SMisc.isSlotAvailable(context, 1) && SMisc.isSlotAvailable(context, 0)) {

                changeSIM(true);
            } else {

                changeSIM(false);
            }
        }

        // The switch is turned off when SMS permission is missing; the listener then saves false
        // and hides the icons.
        if (sendAsSMS.isChecked()){

            if (PermissionsModule.isSMSAllowed(
                    activity
            ) != PermissionsModule.PermissionResult.ALLOWED){

                sendAsSMS.setChecked(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clearing both flags makes a new instance of the view go through the two-step permission
        // requests again.
        super.onDestroy();

        // reset so the permissions are requested again the next time this fragment is shown
        this.hasRequestedPhoneStatePermission = false;
        this.hasRequestedSmsPermission = false;
    }

    /**
     * serviceName is the permission constant placed into the message. Yes opens this app's page in
     * system settings, using the static activity for the package name, and No turns off the SMS
     * switch.
     */
    private void CreatePermissionBlockedRequestDialog(String serviceName) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", activity.getPackageName(), null));

                        context.startActivity(i);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        sendAsSMS.setChecked(false);
                        break;
                }
            }
        };

        // The dismiss listener below is empty and is only attached on API 17 and above.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.AlertDialogCustom);

        // if the device supports it (jelly bean and above), add an on dismiss listener
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }

        builder.setMessage(getString(R.string.permissionBlocked, serviceName))
            .setPositiveButton(getString(R.string.yes), dialogClickListener)
            .setNegativeButton(getString(R.string.no), dialogClickListener)
            .show();
    }

    /**
     * SMS permission is checked before phone permission, so at most one blocked dialog appears per
     * call, and phone permission is only reported once SMS is allowed.
     */
    public void checkPermissions() {

        if (PermissionsModule.isSMSAllowed(activity) != PermissionsModule.PermissionResult.ALLOWED) { // check for sms permissions

            SDebug.Error("CYRN Message Fragment", "PERMISSION SMS NOT ALLOWED!!!!!!!!!!");
            CreatePermissionBlockedRequestDialog(Manifest.permission.SEND_SMS); // if they are not allowed, create a dialog

        } else if (PermissionsModule.isPhoneAllowed(activity) != PermissionsModule.PermissionResult.ALLOWED) { // check for phone permissions

            SDebug.Error("CYRN Message Fragment", "PERMISSION PHONE NOT ALLOWED!!!!!!!!!!");
            CreatePermissionBlockedRequestDialog(Manifest.permission.READ_PHONE_STATE); // if they are not allowed, create a dialog
        }
    }
}
