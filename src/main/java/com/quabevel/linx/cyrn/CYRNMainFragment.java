/*
 * Drives the CYRN home screen: the device and help entries, a large on/off control for the CYRN
 * service, and a GPS status label. The on/off state lives in the "cyrn_service_on" preference and
 * the ONOFFFlag field. Toggling it updates the icons and blur overlay, writes the stealth setting
 * to the connected BLE device, and tells the Bluetooth service through MainActivity's background
 * service. Each onResume registers a broadcast receiver for location and permission events and
 * binds CYRNBluetoothLeService. Once bound, the stored state is applied and the GPS label is
 * refreshed, and onStop undoes both the registration and the binding.
 */
package com.quabevel.linx.cyrn;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quabevel.enums.GPSLocationMode;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.SDebug;
import com.quabevel.linx.MainActivity;
import com.quabevel.linx.R;
import com.quabevel.linx.cyrn.ble.CYRNBluetoothLeService;
import com.quabevel.linx.cyrn.ble.CYRNConstants;
import com.quabevel.modules.LocationModule;
import com.quabevel.modules.PermissionsModule;
import com.quabevel.services.BackgroundService;

import java.util.Locale;

public class CYRNMainFragment extends Fragment {
    private static final String LOG_TAG = "CYRNMainFragment";

    /**
     * Set in onAttach and replaced in onCreateView with the inflated view's context. It is used
     * for dialogs, starting activities, registering the receiver and unbinding.
     */
    private Context context;

    // Main page buttons
    private LinearLayout btnMyDevice;
    private LinearLayout btnHelp;
    RelativeLayout on_off_Button;
    View fragmentView;
    /**
     * Mirrors the "cyrn_service_on" preference, which onCreateView reads with a default of true;
     * onOffApp flips it.
     */
    Boolean ONOFFFlag = true;

    /**
     * Recreated on each onResume and kept so that onResume, onStop and onDestroy can unbind the
     * same object.
     */
    private ServiceConnection mServiceConnection;
    /**
     * Set only while bound: it is null before onServiceConnected and after onServiceDisconnected,
     * so the setup and permission handlers check it for null.
     */
    public CYRNBluetoothLeService mCYRNBluetoothLeService;
    private TextView tvGPSStatus;

    private String logTag = CYRNMainFragment.class.getName();


    public static CYRNMainFragment newInstance(int sectionNumber) {
        CYRNMainFragment fragment = new CYRNMainFragment();

        Bundle args = new Bundle();
        // Stores the section number under "id" in the fragment's arguments.
        args.putInt("id", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Get CYRN layout fragment
        fragmentView = inflater.inflate(R.layout.fragment_cyrnmain, container, false);
        context = fragmentView.getContext();

        btnMyDevice = (LinearLayout) fragmentView.findViewById(R.id.my_device_btn);
        btnMyDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored device address means no device is known, so a dialog is shown
                // instead of opening the device screen.
                if (PreferenceHelper.getSettingValue("cyrn_device_address", "").equals(""))
                {
                    // create layout, set title and message, then show
                    new AlertDialog.Builder(
                            new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                            .setTitle(getString(R.string.no_device))
                            .setMessage(getString(R.string.no_connected_device_found))
                            .setPositiveButton(getString(R.string.ok),null)
                            .show();

                }
                else {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                    // The action bar is hidden before leaving; CYRNHelpFragment's back button
                    // shows it again.
                    CYRNMyDeviceFragment cyrnMyDeviceFragment = new CYRNMyDeviceFragment();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, cyrnMyDeviceFragment, getString(R.string.title_activity_cyrn)).commit();
                }
            }
        });
        btnHelp = (LinearLayout) fragmentView.findViewById((R.id.help_btn));
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                CYRNHelpFragment cyrnHelpFragment = new CYRNHelpFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, cyrnHelpFragment, getString(R.string.title_activity_cyrn)).commit();

            }
        });

        on_off_Button = (RelativeLayout) fragmentView.findViewById(R.id.on_off_button);

        // NOTE: change next setting to CYRN Constant
        ONOFFFlag = PreferenceHelper.getSettingValue("cyrn_service_on", true);
        on_off_Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent alertsIntent = new Intent(context, CYRNAlertActivity.class);
                // An empty Location, with latitude and longitude 0, is sent when the background
                // service or its location module is not running.
                Location location = new Location("");

                if ((BackgroundService.getInstance() != null) && (BackgroundService.getInstance().getLocationModule() != null)) {
                    location = BackgroundService.getInstance().getLocationModule().getLastLocation();
                }
                alertsIntent.putExtra("location",location);
                startActivity(alertsIntent);
                return true;
            }
        });

        // set button with CYRN service
        on_off_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceHelper.getSettingValue("cyrn_device_address", "").equals(""))
                {
                    //Simple protection against click while no device is connected
                    return;
                }
                // retrieve value of service state and change icon depending on its state
                onOffApp();
            }
        });
        tvGPSStatus = fragmentView.findViewById(R.id.tvGPSStatus);
        tvGPSStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order. A denied permission is requested, and a blocked one
                // sends the user to this app's settings page. If location is switched off, the
                // system location settings open. Only when none of these apply is the last fix
                // shown in a map app.
                if (PermissionsModule.isLocationAllowed(getActivity()) == PermissionsModule.PermissionResult.DENIED) {
                    //Ask for the location permission first
                    PermissionsModule.requestLocationPermission(getActivity());
                } else if (PermissionsModule.isLocationAllowed(getActivity()) == PermissionsModule.PermissionResult.BLOCKED) {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    context.startActivity(i);
                } else if (LocationModule.getLocationMode(context) == GPSLocationMode.OFF) {
                    //Ask the user to turn location on
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } else {
                    Location location = null;
                    if ((BackgroundService.getInstance() != null) && (BackgroundService.getInstance().getLocationModule() != null)) {
                        location = BackgroundService.getInstance().getLocationModule().getLastLocation();
                    }

                    // A fix at exactly 0,0 counts as no location, matching
                    // onLocationChangedHandler. Locale.ENGLISH keeps a dot as the decimal
                    // separator, so latitude 48.85 and longitude 2.35 give
                    // "geo:48.850000,2.350000" even on a device set to a comma locale.
                    if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
                        try {
                            String position = String.format(Locale.ENGLISH, "geo:%f,%f", location.getLatitude(), location.getLongitude());
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(position));
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            SDebug.Error(LOG_TAG, "No activity available to open GPS");
                            Toast.makeText(context, "No app able to show coordinates", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), getString(R.string.cyrn_no_valid_address), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // check if there is connecteed device
        if (PreferenceHelper.getSettingValue("cyrn_device_address", "").equals(""))
            // hide app on/off button if device is not connected
        {
            // Without a device, the on/off label and icon are hidden; the click handler above also
            // ignores taps in that case.
            fragmentView.findViewById(R.id.on_off_text).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.on_button).setVisibility(View.GONE);
        }
        else
            fragmentView.findViewById(R.id.on_off_text).setVisibility(View.VISIBLE);

        return fragmentView;
    }

    /**
     * Switching off asks for confirmation first, while switching on happens at once. Both paths
     * keep the preference, ONOFFFlag, the icons and the blur layer in step. Both reach the
     * Bluetooth service through MainActivity's backgroundService rather than through the bound
     * field.
     */
    void onOffApp ()
    {
        if (ONOFFFlag) {
            // if service is on show confirm dialog to turn it off.
            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                    .setTitle(R.string.cyrn_turn_off)
                    .setMessage(R.string.cyrn_turn_off_warning)
                    .setPositiveButton(R.string.cyrn_turn_off,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Turn off cyrn service
                            PreferenceHelper.saveLoggerUserSetting("cyrn_service_on", false);
                            // Puts the device into stealth silent mode while CYRN is off.
                            silentModeBLE(true);
                            on_off_Button.findViewById(R.id.on_button).setVisibility(View.INVISIBLE);
                            on_off_Button.findViewById(R.id.off_button).setVisibility(View.VISIBLE);
                            fragmentView.findViewById(R.id.blur_layer).setVisibility(View.VISIBLE);
                            ONOFFFlag =false;
                            //TODO REFACTOR
                            ((MainActivity)getActivity()).backgroundService.mCYRNBluetoothLeService.notifyUser(getResources().getString(R.string.cyrn_app_off_msg), true);
                            ((MainActivity)getActivity()).backgroundService.mCYRNBluetoothLeService.appTurnedOff();
                            SDebug.Error(LOG_TAG, "Turned off app");
                        }
                    })
                    .setNegativeButton(R.string.cancel,null)
                    .show();
        } else {
            // turn on CYRN service
            if (!(PreferenceHelper.getSettingValue("cyrn_silent_device", false)))
            {
                // Normal mode is restored only if "cyrn_silent_device" is not set; otherwise the
                // device stays silent after CYRN is turned on.
                silentModeBLE(false);
            }
            PreferenceHelper.saveLoggerUserSetting("cyrn_service_on", true);
            on_off_Button.findViewById(R.id.on_button).setVisibility(View.VISIBLE);
            on_off_Button.findViewById(R.id.off_button).setVisibility(View.INVISIBLE);
            fragmentView.findViewById(R.id.blur_layer).setVisibility(View.GONE);
            ONOFFFlag =true;
            //TODO REFACTOR
            ((MainActivity)getActivity()).backgroundService.mCYRNBluetoothLeService.notifyUser(getResources().getString(R.string.cyrn_app_on_msg), true);
            ((MainActivity)getActivity()).backgroundService.mCYRNBluetoothLeService.appTurnedOn();
            SDebug.Error(LOG_TAG, "Turned on app");
        }
    }

    /**
     * Runs from onServiceConnected to apply the stored state to the views and the newly bound
     * service, with no dialog or user notification. In the off branch the preference is written
     * again and silent mode is resent, so the device matches the app after each rebind.
     */
    void onOffAppInitialSetUp ()
    {
        if (ONOFFFlag) {
            // Warn with permissions in case. This could eventually block CYRN initialization
            PermissionsModule.isLocationAllowed(getActivity());
            on_off_Button.findViewById(R.id.on_button).setVisibility(View.VISIBLE);
            on_off_Button.findViewById(R.id.off_button).setVisibility(View.INVISIBLE);
            fragmentView.findViewById(R.id.blur_layer).setVisibility(View.GONE);
            if (mCYRNBluetoothLeService != null) {
                mCYRNBluetoothLeService.appTurnedOn();
            }
        }
        else
        {
            // turn off CYRN service
            PreferenceHelper.saveLoggerUserSetting("cyrn_service_on", false);
            silentModeBLE(true);
            on_off_Button.findViewById(R.id.on_button).setVisibility(View.INVISIBLE);
            on_off_Button.findViewById(R.id.off_button).setVisibility(View.VISIBLE);
            fragmentView.findViewById(R.id.blur_layer).setVisibility(View.VISIBLE);

            if (mCYRNBluetoothLeService != null) {
                mCYRNBluetoothLeService.appTurnedOff();
            }
        }
    }

    /**
     * A status of true writes STEALTH_SILENT_MODE to the stealth characteristic, and false writes
     * STEALTH_NORMAL_MODE. The write happens only if the service reports the GATT link as
     * connected. Any exception is swallowed, for example when getService returns null because the
     * device lacks that service, so a failed write leaves the device unchanged without notice.
     */
    void silentModeBLE(boolean status)
    {
        // BluetoothGatt requires API 18, JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            SDebug.Error(LOG_TAG, "Unable to silentModeBLE due to android version");
            return;
        }

        try {
            BluetoothGatt mGatt = ((MainActivity) getActivity()).backgroundService.mCYRNBluetoothLeService.getGatt();
            if (((MainActivity) getActivity()).backgroundService.mCYRNBluetoothLeService.checkConnectionState(mGatt)) {
                if (status) {
                    ((MainActivity) getActivity()).backgroundService.mCYRNBluetoothLeService.writeSettingsToBLE(mGatt, mGatt.getService(CYRNConstants.SERVICE_VSN_SIMPLE_SERVICE).getCharacteristic(CYRNConstants.STEALTH_MODE_CHARACTERISTIC), CYRNConstants.STEALTH_SILENT_MODE);
                } else {
                    ((MainActivity) getActivity()).backgroundService.mCYRNBluetoothLeService.writeSettingsToBLE(mGatt, mGatt.getService(CYRNConstants.SERVICE_VSN_SIMPLE_SERVICE).getCharacteristic(CYRNConstants.STEALTH_MODE_CHARACTERISTIC), CYRNConstants.STEALTH_NORMAL_MODE);
                }
            }
        } catch (Exception e) {
            // Shouldn't occur because it only trigger when device is connected
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onStop, so location and permission broadcasts update
        // the label only while the screen is started.
        registerBroadcastIntents();
        //Binding a service here to ensure that MainFragment can now control BLE status
        Intent bindIntent = new Intent(getContext(), CYRNBluetoothLeService.class);
        // A new connection object is made on every resume; any earlier one still bound is unbound
        // first, and onStop unbinds the current one.
        try {
            if (mServiceConnection != null){
                context.unbindService(mServiceConnection);
            }
        } catch (Exception e) {
            // continue
        }
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Casts to the service's LocalBinder to get the service object directly; the cast
                // holds for a bind within the same process.
                mCYRNBluetoothLeService = ((CYRNBluetoothLeService.LocalBinder) service).getService();

                // Setup CYRN service depending of toggle state. (On or off)
                onOffAppInitialSetUp();
                // Runs after the setup, so the permission handler sees the now non-null service
                // and can show the last valid location.
                onLocationPermissionHandler();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With no service and the permission granted, the permission handler falls back to
                // the off colour on the label.
                mCYRNBluetoothLeService = null;
                onLocationPermissionHandler();
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not already running.
        getContext().bindService(bindIntent, mServiceConnection, getContext().BIND_AUTO_CREATE);


        //Immediately refresh the location
        if ((BackgroundService.getInstance() != null) && (BackgroundService.getInstance().getLocationModule() != null)) {
            //Checking for permissions.
            if (PermissionsModule.isLocationAllowed(getActivity()) == PermissionsModule.PermissionResult.ALLOWED) {
                //We have permissions
                onLocationChangedHandler(BackgroundService.getInstance().getLocationModule().getLastLocation());
            } else {
                //Location permissions missing
                onLocationPermissionHandler();
            }
        }
    }

    @Override
    public void onStop() {
        // The receiver is removed before super.onStop; unregisterReceivers absorbs the error if it
        // was never registered.
        unregisterReceivers(mReceiver);

        super.onStop();

        // unregister service
        try {
            // Unbinding a connection that is no longer bound throws IllegalArgumentException. That
            // is ignored here and in onDestroy, which tries to unbind the connection that onStop
            // already released.
            if (mServiceConnection != null){
                context.unbindService(mServiceConnection);
            }
        } catch (Exception e) {
            // continue
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (mServiceConnection != null){
                context.unbindService(mServiceConnection);
            }
        } catch (Exception e) {
            // continue
        }

        super.onDestroy();
    }

    /*****************************************************
     *
     * Events
     *
     * ***************************************************/

    private void registerBroadcastIntents() {
        // For both location actions, the receiver reads the Location extra under a key equal to
        // the action name.
        IntentFilter intentC = new IntentFilter("LOCATION_CHANGED");
        intentC.addAction("INTERMEDIAR_POSITION");
        intentC.addAction("permission_allowed");
        context.registerReceiver(mReceiver, intentC);
    }

    /**
     * Broadcast receiver :: receive action and pass values to the location and permission handlers
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) { return; }

            if (action.equals("INTERMEDIAR_POSITION") || action.equals("LOCATION_CHANGED")){
                // For example, an "INTERMEDIAR_POSITION" intent carries its Location under the
                // extra key "INTERMEDIAR_POSITION". A missing extra yields null, which the handler
                // treats as no fix.
                Location location = intent.getParcelableExtra(action);
                onLocationChangedHandler(location);
            } else if (action.equals("permission_allowed")) {
                onLocationPermissionHandler();
            }
        }
    };

    /**
     * Called from onStop. Catching IllegalArgumentException lets it run when the receiver was
     * never registered or has already been removed.
     */
    public void unregisterReceivers(BroadcastReceiver receiver) {
        try {
            getContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // receiver not registered
        }
    }

    private void onLocationChangedHandler(Location location) {
        // A null location or one at exactly 0,0 counts as no fix. For example, (0.0, 0.0) gives
        // false, while (0.0, 12.5) gives true, because only one coordinate needs to be non-zero.
        boolean isGpsOn = (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0));

        onGpsStatusHandler(isGpsOn);
    }

    private void onGpsStatusHandler(boolean isGpsOn) {
        // Location switched off in system settings overrides any fix: the label shows the
        // turned-off text and the off colour even when isGpsOn arrived as true.
        if (LocationModule.getLocationMode(context) == GPSLocationMode.OFF) {
            tvGPSStatus.setText(getString(R.string.gpsTurnedOff));
            isGpsOn = false;
        } else {
            tvGPSStatus.setText("GPS");
        }

        tvGPSStatus.setTextColor(ContextCompat.getColor(getContext(), (isGpsOn ? R.color.gpsOn : R.color.gpsOff)));
    }

    /**
     * Sets the label from the permission state. A denied permission is requested again each time
     * this runs, including on resume and on every service connect. When the permission is granted,
     * the bound service acts as a gate: while it is unbound, the label shows the off colour
     * instead of the last valid location.
     */
    private void onLocationPermissionHandler() {

        Log.e(logTag, "onLocationPermissionHandler");
        if (PermissionsModule.isLocationAllowed(getActivity()) == PermissionsModule.PermissionResult.DENIED) {
            PermissionsModule.requestLocationPermission(getActivity());
            tvGPSStatus.setText("GPS Permission required");
            tvGPSStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.gpsOff));
        } else if (PermissionsModule.isLocationAllowed(getActivity()) == PermissionsModule.PermissionResult.BLOCKED) {
            tvGPSStatus.setText("GPS Permission denied");
            tvGPSStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.gpsOff));
        } else {
            if (mCYRNBluetoothLeService != null) {
                // Reads LocationModule.lastValidLocation, not the background service's last
                // location used elsewhere in this class.
                onLocationChangedHandler(LocationModule.lastValidLocation);
            } else {
                onGpsStatusHandler(false);
            }
        }
    }
}
