/*
 * Builds a settings dialog from fragment arguments (server address, vocal notifications,
 * auto-update flags, IMEI availability), checks the address and returns the edited values to the
 * host activity as a map. The host activity must implement NoticeDialogListener, which onAttach
 * enforces. Real Save and Cancel handlers are attached in onStart, once the dialog exists,
 * replacing the builder's empty ones so that Save can keep the dialog open when validation fails.
 * The IMEI switch bypasses this flow and writes its preference as soon as it changes.
 */
package com.quabevel.visual.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.util.HashMap;

public class DialogSettings extends DialogFragment {

    private EditText etWebServerIP;
	private Switch switchVocalNotification;
    private Switch switchUpdatesMobile;
    private Switch switchUpdatesWiFi;
    /**
     * Recomputed in onCreateDialog; it decides both whether the vocal notification switch is
     * visible and whether its value goes into the saved map.
     */
    private boolean hasScreen = true;
    private SwitchCompat imeiSwitch;
    
    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface NoticeDialogListener {
    	void onDialogCancelClick(DialogSettings dialog);
        void onDialogSaveClick(DialogSettings dialog, HashMap<String, Object> settings);
    }
    
    // Use this instance of the interface to deliver action events
    NoticeDialogListener mListener;
    
    // Override the Fragment.onAttach() method to instantiate the NoticeDialogListener
    @SuppressWarnings("deprecation")
	@Override
    public void onAttach(Activity activity) {
        // The button handlers call mListener without a null check and depend on this cast having
        // succeeded.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface -- cast it to the Activity instance
        try { mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
        	// The activity doesn't implement the interface..
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle_on_create) {
        super.onCreateDialog(bundle_on_create);
        setStyle(STYLE_NORMAL, R.style.DialogTheme);

		hasScreen = ! SMisc.isWithoutDisplay();

        // Arguments must have been set before showing; a missing boolean reads as false and a
        // missing address leaves the field empty.
        Bundle bundle = getArguments();
		boolean hasImei = bundle.getBoolean("hasImei", false);
		String external_web_server_ip_current = bundle.getString("external_web_server_ip");
		boolean vocal_notifications_wrong_version_current = bundle.getBoolean("vocal_notifications_wrong_version");
        // Only controls whether the update switches are visible; the saved "auto_updates" value is
        // recomputed on Save.
        boolean auto_updates = bundle.getBoolean("auto_updates");
        boolean autoUpdatesWifi = bundle.getBoolean("auto_updates_wifi");
        boolean autoUpdatesMobile = bundle.getBoolean("auto_updates_mobile");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SettingsTheme);
        View v = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_settings, null);

        //setting up the server field
        etWebServerIP = v.findViewById(R.id.webServerIP);
        etWebServerIP.setText(external_web_server_ip_current);

        imeiSwitch = v.findViewById(R.id.imei_switch);

        if (hasImei) {
            imeiSwitch.setVisibility(View.VISIBLE);

            // Brings the switch in line with the stored preference; the listener is attached only
            // afterwards, so this programmatic toggle does not write the preference back.
            boolean isToUpdateImeiSwitch = imeiSwitch.isChecked() != PreferenceHelper.getAppSetting("imei_authentication", false);

            if (isToUpdateImeiSwitch) {
                imeiSwitch.performClick();
            }

            // Each toggle is stored at once, so Cancel does not undo it.
            imeiSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceHelper.saveAppSetting("imei_authentication", isChecked));
        }

        // vocal notifications, shown only without a screen
		TextView tvVocalNotifications = v.findViewById(R.id.vocal_notifications);
        switchVocalNotification = v.findViewById(R.id.switchVocalNotification);
        // Vocal notifications are offered only on devices without a display.
        switchVocalNotification.setVisibility(hasScreen ? View.GONE : View.VISIBLE);
        // The label copies the switch's visibility so both appear or hide together.
        tvVocalNotifications.setVisibility(switchVocalNotification.getVisibility());
        switchVocalNotification.setChecked(vocal_notifications_wrong_version_current);

        //auto_updates stuffs
		TextView tvAutoUpdates = v.findViewById(R.id.tvAutoUpdates);
        switchUpdatesWiFi = v.findViewById(R.id.switchUpdatesWiFi);
        switchUpdatesWiFi.setChecked(autoUpdatesWifi);
        switchUpdatesMobile = v.findViewById(R.id.switchUpdatesMobile);
        switchUpdatesMobile.setChecked(autoUpdatesMobile);

        // Auto update options are shown only when auto updates are enabled
		tvAutoUpdates.setVisibility(auto_updates ? View.VISIBLE : View.GONE);
        switchUpdatesWiFi.setVisibility(auto_updates ? View.VISIBLE : View.GONE);
        switchUpdatesMobile.setVisibility(auto_updates ? View.VISIBLE : View.GONE);

        // The empty click listeners only make the builder create the two buttons; onStart replaces
        // them with handlers that decide when to dismiss.
        builder.setView(v)
        	.setTitle(SMisc.getString(R.string.dialogSettings))
               .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                   }
               })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                   }
               });      
        return builder.create();
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	
        //Overriding onClick on the save BUTTON
    	final AlertDialog dialog = (AlertDialog)getDialog();
        
        if(dialog != null) {
	        Button saveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
	        saveButton.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	// On failure validate has already set an error on the field, and returning
	                	// without dismiss keeps the dialog open for correction.
	                	if (DialogSettings.this.validate() == false) return;

	                	HashMap<String, Object> settings = new HashMap<String, Object>();
	                	settings.put("external_web_server_ip", etWebServerIP.getText().toString().trim());

                        // The key is present only on display-less devices, so the listener must
                        // cope with its absence.
                        if (!hasScreen) settings.put("vocal_notifications_wrong_version", switchVocalNotification.isChecked());
                        // Not taken from any widget: it is true only if the phone has the updater
                        // and the stored preference, which defaults to true, is enabled.
                        settings.put("auto_updates", SMisc.isPhoneWithUpdater(getContext()) && PreferenceHelper.getAppSetting("auto_updates", true));
						settings.put("auto_updates_wifi", switchUpdatesWiFi.isChecked());
                        settings.put("auto_updates_mobile", switchUpdatesMobile.isChecked());

	                    // Hide Soft Keyboard
                        SMisc.hideKeyboard(getActivity());

	                    // The listener is called before dismiss, while the dialog is still
	                    // showing.
	                    mListener.onDialogSaveClick(DialogSettings.this, settings);
	                    dialog.dismiss();
	                }
	            });
            
            
	        Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
	        cancelButton.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	// Hide Soft Keyboard
                        SMisc.hideKeyboard(getActivity());
	                	// Cancel returns no map; changes made in the dialog, apart from the IMEI
	                	// switch, are dropped.
	                	mListener.onDialogCancelClick(DialogSettings.this);
	                    dialog.dismiss();
	                }
	            });

			//setting the layout params
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog_interface) {
        // Hides the keyboard again for any dismissal path, including back presses; any exception
        // from it is ignored.
        super.onDismiss(dialog_interface);

        // Hide Soft Keyboard
        try { if (getActivity() != null) SMisc.hideKeyboard(getActivity().getCurrentFocus()); } catch (Exception e) { }
    }
   
    
    public boolean validate () {
    	String server_ip_address = etWebServerIP.getText().toString().trim();
    	if (server_ip_address.isEmpty()) { etWebServerIP.setError("enter ip address"); return false;}
    	if (server_ip_address.endsWith(":")) {etWebServerIP.setError("invalid ip address"); return false; }
    	
    	// Check if there's port defined too
    	String[] tokens = server_ip_address.split(":");
    	if ( server_ip_address.contains(":") && tokens.length == 2 ) {
    		boolean is_valid_ip = SMisc.isIPAddressValid(tokens[0]);
    		boolean is_valid_port = SMisc.isValidPort(tokens[1]);
    		if (is_valid_ip == false) {etWebServerIP.setError("invalid ip address"); return false;}
    		if (is_valid_port == false) {etWebServerIP.setError("invalid port"); return false;}
    	} else { // No port defined
    		if (server_ip_address.contains(".") == false) {etWebServerIP.setError("invalid ip address"); return false;}
    	}
    	// Everything has passed return true
    	return true;
    }
    
}
