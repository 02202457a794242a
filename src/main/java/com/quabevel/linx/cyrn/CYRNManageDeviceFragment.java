/*
 * Walks the user through turning Bluetooth on and granting location permission, then scans for
 * nearby Bluetooth LE devices and lists each named one with an add button.
 * updateStepVisibilityFromPermissionState recomputes which cards show from the adapter state and
 * permission results. BTandLocCheck gates scanning on scan permission, location permission and an
 * enabled adapter. It runs at creation, on resume, after permission results and on a repeating
 * five-second timer. Scan results are posted to the UI thread, deduplicated by address and
 * rendered; picking one saves its name and address and replaces this fragment with the
 * connected-device screen.
 */
package com.quabevel.linx.cyrn;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.SDebug;
import com.quabevel.linx.R;
import com.quabevel.modules.PermissionsModule;

import java.util.ArrayList;

public class CYRNManageDeviceFragment extends Fragment {
    private final static String LOG_TAG = CYRNManageDeviceFragment.class.getName();
    /**
     * Matched in onActivityResult; a cancelled result with this code pops the back stack.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Static, so it outlives this instance: the launch-time permission prompt in onResume happens
     * at most once per process.
     */
    private static boolean hasRequestedPermission = false;
    private LinearLayout cvStep1;
    private LinearLayout cvStep2;
    private TextView tvNoBluetoothLEadapter;
    private LinearLayout cvLocationPermission;
    private LinearLayout cvBluetooth;
    ProgressBar scanProgress;
    LinearLayout deviceListLinear;
    LayoutInflater layoutInflater;
    CountDownTimer countDownTimer;
    private String logTag = CYRNManageDeviceFragment.class.getName();

    private BluetoothAdapter mBluetoothAdapter;
    private boolean isScanning = false;
    private BluetoothLeScanner mBluetoothLeScanner;
    boolean isLaunching = false;
    /**
     * Makes the first onResume only ask for the overlay permission and return; onDestroy clears
     * it.
     */
    private boolean hasRequestedAppearOnTopPermission = false;
    /**
     * Cleared when the device lacks the BLE feature or has no adapter; once false, the view shows
     * only the unsupported message.
     */
    private boolean isBLSupported = true;
    /**
     * Also the lock for deduplication in deviceFound. It only grows while the fragment lives, and
     * a non-empty list stops the timer from restarting the scan.
     */
    final ArrayList<BluetoothDevice> deviceList = new ArrayList<>();
    /**
     * Created lazily once and reused, so stopLeScan receives the same instance startLeScan
     * registered.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = null;

    public CYRNManageDeviceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cyrnmanage_device, container, false);
        layoutInflater = LayoutInflater.from(getActivity());
        scanProgress = (ProgressBar) view.findViewById(R.id.scan_progress);
        cvStep1 = (LinearLayout) view.findViewById(R.id.cvStep1);
        cvStep2 = (LinearLayout) view.findViewById(R.id.cvStep2);
        deviceListLinear = (LinearLayout) view.findViewById(R.id.deviceListLinearView);
        cvLocationPermission = (LinearLayout) view.findViewById(R.id.cvLocationPermission);
        tvNoBluetoothLEadapter = (TextView)  view.findViewById(R.id.tvNoBluetoothLEadapter);
        cvBluetooth = (LinearLayout) view.findViewById(R.id.cvBluetooth);


        // Use this check to determine whether BLE is supported on the device. Then
        // you can selectively disable BLE-related features.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getActivity(), R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            isBLSupported = false;
            updateStepVisibilityFromPermissionState();
        }

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if(mBluetoothAdapter!= null) {
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
        }
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null && isBLSupported) {
            Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            isBLSupported = false;
            updateStepVisibilityFromPermissionState();
        }

        cvLocationPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An INPROGRESS result is reset to NONE in stored settings before
                // checkAndRequestPermission reads the permission state again.
                if(PermissionsModule.isLocationAllowed(getActivity())== PermissionsModule.PermissionResult.INPROGRESS)
                {

                    PermissionsModule.saveSetting(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, PermissionsModule.PermissionResult.NONE.name());


                }
                checkAndRequestPermission();
            }
        });

        cvBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enabling is asynchronous, but isBluetoothOn also counts STATE_TURNING_ON, so the
                // refresh right after enable() can already hide the Bluetooth card.
                if(mBluetoothAdapter!=null && !mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                    updateStepVisibilityFromPermissionState();
                }
            }
        });
        // Runs once at creation so a device with everything granted starts scanning without
        // waiting for the timer.
        BTandLocCheck();
        return view;
    }




    /**
     * Counting STATE_TURNING_ON as on treats an adapter still starting up as ready; a null adapter
     * is off.
     */
    private boolean isBluetoothOn() {
        if(mBluetoothAdapter==null)
            return false;
       else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON || mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON)
            return true;
        else return false;

    }

    private void updateStepVisibilityFromPermissionState() {
        if(!isBLSupported)
        {
            tvNoBluetoothLEadapter.setVisibility(View.VISIBLE);
            cvLocationPermission.setVisibility(View.GONE);
            cvBluetooth.setVisibility(View.GONE);
            cvStep1.setVisibility(View.GONE);
            cvStep2.setVisibility(View.GONE);
            return;
        }
        // Step cards need both conditions, while each prompt card depends on one. Example:
        // Bluetooth on, location denied → Bluetooth card hidden, both steps hidden, location card
        // shown.
        boolean isBluetoothOn = isBluetoothOn();
        boolean isLocationAllowed = PermissionsModule.isLocationAllowed(getActivity())== PermissionsModule.PermissionResult.ALLOWED;
        cvBluetooth.setVisibility(isBluetoothOn ? View.GONE : View.VISIBLE);
        tvNoBluetoothLEadapter.setVisibility(View.GONE);
        cvStep1.setVisibility(isBluetoothOn && isLocationAllowed ? View.VISIBLE : View.GONE);
        cvStep2.setVisibility(isBluetoothOn && isLocationAllowed ? View.VISIBLE : View.GONE);
        cvLocationPermission.setVisibility(isLocationAllowed ? View.GONE : View.VISIBLE);

    }

    private void resetCountDownTimer() {
        // With the interval equal to the total, each timer ticks at start and then finishes after
        // five seconds. onFinish starts a fresh timer, so the tick repeats about every five
        // seconds until onPause or onDestroy cancels it.
        countDownTimer = new CountDownTimer(5000, 5000) {
            public void onTick(long millisUntilFinished) {
                // While nothing has been found, the scan is stopped so that BTandLocCheck below
                // starts it afresh. Once a device is listed, the running scan is left alone
                // because the isScanning guard makes the restart request a no-op.
                if (deviceList.size() == 0) {
                    scanLeDevice(false);
                    scanLeDevice(false);
                }
                BTandLocCheck();
            }

            public void onFinish() {
                resetCountDownTimer();
            }
        }.start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        resetCountDownTimer();
        // The first resume only asks for the overlay permission when it is not allowed, then
        // returns, skipping the visibility refresh and scan check; later resumes reach them.
        if(!hasRequestedAppearOnTopPermission)
        {
            hasRequestedAppearOnTopPermission = true;
            if(PermissionsModule.isSystemAlertWindowAllowed(getContext())!= PermissionsModule.PermissionResult.ALLOWED)
            {
                PermissionsModule.requestSystemAlertWindownPermission(getActivity());
            }
            return;
        }
        // The location prompt path runs only when isLaunching is set and the static flag has not
        // yet been used in this process.
        if (isLaunching && !hasRequestedPermission) {
            hasRequestedPermission = true;
            checkAndRequestPermission();
        }
        else
        {
            updateStepVisibilityFromPermissionState();
            BTandLocCheck();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops onFinish from scheduling another timer, and the scan is stopped so it
        // does not run while the fragment is off screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        scanLeDevice(false);

    }

    private void checkAndRequestPermission() {
        // DENIED asks again in-app, BLOCKED opens this app's system settings page, ALLOWED
        // refreshes the cards; any other result does nothing here. The permission state is read
        // again for each branch.
        if(PermissionsModule.isLocationAllowed(getActivity())== PermissionsModule.PermissionResult.DENIED) {
            PermissionsModule.requestLocationPermission(getActivity());
        }else if (PermissionsModule.isLocationAllowed(getActivity()) == PermissionsModule.PermissionResult.BLOCKED) {

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            if (getContext() != null) {
                getContext().startActivity(intent);
            }
        }
        else if (PermissionsModule.isLocationAllowed(getActivity()) == PermissionsModule.PermissionResult.ALLOWED)
        {
            updateStepVisibilityFromPermissionState();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults){
        // Request codes and grant results are ignored; BTandLocCheck reads the current permission
        // state itself.
        Log.e(logTag, "onRequestPermissionsResult");
        BTandLocCheck();
    }

    void BTandLocCheck()
    {
        // requireActivity throws IllegalStateException if the fragment is detached, so callers
        // must run while attached. The visibility refresh happens only when scan permission is
        // allowed.
        if (PermissionsModule.isBluetoothScanAllowed(requireActivity()) == PermissionsModule.PermissionResult.ALLOWED) {
            updateStepVisibilityFromPermissionState();
            if(PermissionsModule.isLocationAllowed(getActivity())!= PermissionsModule.PermissionResult.ALLOWED)
            {
                Log.e(logTag,"Permissions not allowed");
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && PermissionsModule.isLocationAllowed(getActivity())== PermissionsModule.PermissionResult.ALLOWED)
            {
                // scanLeDevice ignores a start request while a scan is already running, so
                // repeated checks start only one scan.
                scanLeDevice(true);
            }
        }
        else {
            Log.v(LOG_TAG, "No BLUETOOTH_SCAN permissions.");
            Toast.makeText(requireContext(), "No BLUETOOTH_SCAN permissions." , Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isLocationEnabled(Context context) {
        // Reports only whether ACCESS_FINE_LOCATION is granted to this package; it does not read
        // the system location setting.
        return context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused Bluetooth enable or a REQUEST_LOCATION result that left fine location ungranted
        // pops the back stack and does not scan.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            getActivity().getFragmentManager().popBackStack();
            return;
        }
        if (requestCode == PermissionsModule.REQUEST_LOCATION && !isLocationEnabled(getActivity())) {
            getActivity().getFragmentManager().popBackStack();
            return;
        }
        if (requestCode == PermissionsModule.REQUEST_LOCATION) {
            Log.e(logTag, "onActivityResult " + resultCode);
        }
        // Any other result, including an unrelated request code, starts a scan once location is
        // allowed.
        if(PermissionsModule.isLocationAllowed(this.getActivity())== PermissionsModule.PermissionResult.ALLOWED){
            scanLeDevice(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The timer is cancelled before the final stop so no tick can restart the scan afterward.
        scanLeDevice(false);
        hasRequestedAppearOnTopPermission = false;
    }

    private void deviceFound(final BluetoothDevice device, int rssi) {
        // Devices with a null or empty name are skipped and never listed.
        if (device.getName() != null && !device.getName().equals("")) {
            Log.e(logTag, "deviceFoound: " + device.getName() + " | " + device.getAddress());
            synchronized (deviceList) {
                Boolean found = false;
                // Matching is by address, so a device seen again in later scan results adds no
                // second row.
                for (int i = 0; i < deviceList.size(); i++) {
                    if (device.getAddress().equals(deviceList.get(i).getAddress())) {
                        found = true;
                        break;
                    }
                }
                if (found == false) {
                    deviceList.add(device);
                    View view = layoutInflater.inflate(R.layout.cyrn_scan_device_item, null);
                    // The displayed and saved name swaps that prefix, e.g. "V.ALRT 12" becomes
                    // "CYRN 12"; the address is saved unchanged.
                    final String deviceName = device.getName().replace("V.ALRT", "CYRN");
                    ((TextView) view.findViewById(R.id.device_name)).setText(deviceName);
                    view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            PreferenceHelper.saveLoggerUserSetting("cyrn_device_name", deviceName);
                            PreferenceHelper.saveLoggerUserSetting("cyrn_device_address", device.getAddress());
                            CYRNManageDeviceConnectedFragment fragment = new CYRNManageDeviceConnectedFragment();
                            // Replaces this fragment in the shared container; its onDestroy then
                            // cancels the timer and stops the scan.
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_cyrn_settings_fragment_container, fragment).commit();
                        }

                    });
                    deviceListLinear.setVisibility(View.VISIBLE);
                    deviceListLinear.addView(view);
                }
            }
        }
    }
    /**
     * Starts or stops the Bluetooth scanning, depending on the start parameter passed in.
     */
    private void scanLeDevice(final boolean start) {
        // Both start and stop requests log at error level together with the current scanning flag.
        SDebug.Error(LOG_TAG, "scanLeDevice : " + ((start == true) ? "start" : "stop"));
        SDebug.Error(LOG_TAG, "scanLeDevice : " + ((isScanning == true) ? "scanning" : "notScanning"));
        // Either start a new scan or stop the scan.


        if (start && !isScanning) {
            isScanning = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (this.mLeScanCallback == null) {
                    this.mLeScanCallback = getCallBack();
                }
                if (this.mBluetoothAdapter != null) {
                    this.mBluetoothAdapter.startLeScan(this.mLeScanCallback);
                }
            }
        } else if (!start) {
            // Stopping runs whatever the flag says, so calling it when idle only passes the saved
            // callback to stopLeScan.
            isScanning = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (this.mBluetoothAdapter != null) {
                    this.mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }
        }
    }

    private BluetoothAdapter.LeScanCallback getCallBack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    SDebug.Error(LOG_TAG, "onLeScan device found");
                    try {
                    if (getActivity() != null) {
                        // Scan results are posted to the UI thread because deviceFound touches
                        // views; once the fragment is detached, getActivity is null and the result
                        // is dropped.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceFound(device, rssi);
                            }
                        });
                    }
                    } catch (Exception e){

                    }
                }
            };
        } else {
            return null;
        }
    }
}
