/*
 * Hosts a single CYRN settings page inside a fragment container, choosing the page from the
 * EXTRA_TEXT string of the launching intent. The page fragment is installed only from
 * onServiceConnected, so when it is added the activity has bound CYRNBluetoothLeService and
 * mCYRNBluetoothLeService is set. requestBTon asks the user to switch Bluetooth on, using the
 * BluetoothManager fetched in onCreate. Permission results are recorded as ALLOWED, DENIED or
 * BLOCKED through PermissionsModule, and a grant is announced with a broadcast.
 */
package com.quabevel.linx.cyrn;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;
import com.quabevel.linx.cyrn.ble.CYRNBluetoothLeService;
import com.quabevel.modules.PermissionsModule;

/**
 * Implements OnRequestPermissionsResultCallback so permission requests started through
 * ActivityCompat from this activity report back to onRequestPermissionsResult.
 */
public class MainCYRNSettingsActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private TextView mTitle;
    private ImageView mBackButtonView;

    // cyrn
    ServiceConnection mServiceConnection;
    /**
     * Null until binding completes and again after an unexpected disconnect; set from the
     * LocalBinder in onServiceConnected.
     */
    public CYRNBluetoothLeService mCYRNBluetoothLeService;
    /**
     * Assigned only on API 18 and later; requestBTon checks the same version before reading it.
     */
    public BluetoothManager bluetoothManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set layout
        setContentView(R.layout.activity_main_cyrnsettings);

        // SMisc decides whether the display must be flipped; when it must, the activity is locked
        // to landscape.
        if (SMisc.shouldFlipDisplay()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // back
        mBackButtonView = ((ImageView) findViewById(R.id.activity_main_cyrn_settings_back));
        // The on-screen back icon behaves like the system back button.
        mBackButtonView .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent gattServiceIntent = new Intent(this, CYRNBluetoothLeService.class);
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                mCYRNBluetoothLeService = ((CYRNBluetoothLeService.LocalBinder) service).getService();

                // No EXTRA_TEXT, or a value matching no case below, leaves the container empty and
                // the title unchanged.
                Intent intent = getIntent();
                if (intent.hasExtra(Intent.EXTRA_TEXT)){
                    String intentExtra = intent.getStringExtra(Intent.EXTRA_TEXT);

                    mTitle = (TextView) findViewById(R.id.activity_main_cyrn_settings_title);

                    // Each case sets the heading and replaces whatever is in the container, so
                    // only one page is shown; if the service reconnects this runs again and
                    // installs a fresh instance of the page.
                    switch (intentExtra){
                        case "MESSAGE":
                            mTitle.setText(SMisc.getString(R.string.pref_title_cyrn_message));
                            CYRNMessageFragment myMessageFragment = new CYRNMessageFragment();
                            FragmentManager mFragmentManager = getSupportFragmentManager();
                            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                            mFragmentTransaction.replace(R.id.activity_main_cyrn_settings_fragment_container, myMessageFragment);
                            mFragmentTransaction.commit();
                            break;
                        case "CONTACTS":
                            mTitle.setText(SMisc.getString(R.string.pref_title_cyrn_contacts));
                            CYRNContactsFragment myContactsFragment = new CYRNContactsFragment();
                            FragmentManager mFragmentManager2 = getSupportFragmentManager();
                            FragmentTransaction mFragmentTransaction2 = mFragmentManager2.beginTransaction();
                            mFragmentTransaction2.replace(R.id.activity_main_cyrn_settings_fragment_container, myContactsFragment);
                            mFragmentTransaction2.commit();
                            break;
                        case "ADVANCED SETTINGS":
                            mTitle.setText(SMisc.getString(R.string.pref_title_cyrn_advanced_settings));
                            CYRNAdvancedSettingsFragment myAdvancedSettingsFragment = new CYRNAdvancedSettingsFragment();
                            FragmentManager mFragmentManager3 = getSupportFragmentManager();
                            FragmentTransaction mFragmentTransaction3 = mFragmentManager3.beginTransaction();
                            mFragmentTransaction3.replace(R.id.activity_main_cyrn_settings_fragment_container, myAdvancedSettingsFragment);
                            mFragmentTransaction3.commit();
                            break;
                        case "PERSONAL INFO":
                            mTitle.setText(SMisc.getString(R.string.pref_title_cyrn_personal_info));
                            CYRNPersonalInfoFragment myPersonalInfoFragment = new CYRNPersonalInfoFragment();
                            FragmentManager mFragmentManager4 = getSupportFragmentManager();
                            FragmentTransaction mFragmentTransaction4 = mFragmentManager4.beginTransaction();
                            mFragmentTransaction4.replace(R.id.activity_main_cyrn_settings_fragment_container, myPersonalInfoFragment);
                            mFragmentTransaction4.commit();
                            break;
                        case "TRACKER":
                            mTitle.setText(SMisc.getString(R.string.pref_title_cyrn_tracker));
                            CYRNTrackerFragment myTrackerFragment = new CYRNTrackerFragment();
                            FragmentManager mFragmentManager5 = getSupportFragmentManager();
                            FragmentTransaction mFragmentTransaction5 = mFragmentManager5.beginTransaction();
                            mFragmentTransaction5.replace(R.id.activity_main_cyrn_settings_fragment_container, myTrackerFragment);
                            mFragmentTransaction5.commit();
                            break;
                        case "MANAGE DEVICE":
                            mTitle.setText(SMisc.getString(R.string.pref_title_cyrn_manage_device));
                            // An empty stored device address leads to the device setup page; any
                            // stored address shows the connected-device page instead.
                            if (PreferenceHelper.getSettingValue("cyrn_device_address", "").equals("")) {
                                CYRNManageDeviceFragment myManageDeviceFragment = new CYRNManageDeviceFragment();
                                FragmentManager mFragmentManager6 = getSupportFragmentManager();
                                FragmentTransaction mFragmentTransaction6 = mFragmentManager6.beginTransaction();
                                mFragmentTransaction6.replace(R.id.activity_main_cyrn_settings_fragment_container, myManageDeviceFragment);
                                mFragmentTransaction6.commit();
                            } else {
                                CYRNManageDeviceConnectedFragment myManageDeviceConnectedFragment = new CYRNManageDeviceConnectedFragment();
                                FragmentManager mFragmentManager7 = getSupportFragmentManager();
                                FragmentTransaction mFragmentTransaction7 = mFragmentManager7.beginTransaction();
                                mFragmentTransaction7.replace(R.id.activity_main_cyrn_settings_fragment_container, myManageDeviceConnectedFragment);
                                mFragmentTransaction7.commit();
                            }
                            break;
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mCYRNBluetoothLeService = null;
            }
        };

        // BIND_AUTO_CREATE starts the service if it is not running, so the switch above runs once
        // binding succeeds even when no other component had started it.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        // BluetoothManager exists from API 18, so older devices keep bluetoothManager null.
        if (Build.VERSION.SDK_INT >= 18)
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing below API 18, on devices without a Bluetooth adapter, or when Bluetooth is
     * already enabled; otherwise starts the system dialog asking the user to turn it on, with
     * request code 1.
     */
    public void requestBTon() {

        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

            // Ensures Bluetooth is available on the device and it is enabled. If not,
            // displays a dialog requesting user permission to enable Bluetooth.
            if (mBluetoothAdapter != null) {
                {
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mServiceConnection is set in onCreate, so the binding made there is released here.
        if (mServiceConnection != null)
            unbindService(mServiceConnection);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsModule.PermissionResult permissionResult;
        String permission = "";

        // map the request code back to the permission it asked for
        switch (requestCode) {
            case PermissionsModule.REQUEST_SEND_SMS:
                permission = Manifest.permission.SEND_SMS;
                break;
            case PermissionsModule.REQUEST_PHONE:
                permission = Manifest.permission.READ_PHONE_STATE;
                break;
            case PermissionsModule.REQUEST_CONTACTS:
                permission = Manifest.permission.READ_CONTACTS;
                break;
            // SYSTEM_ALERT_WINDOW falls through into default, which only breaks; an unknown
            // request code leaves permission empty, so the settings keys below become "" and "
            // count".
            case PermissionsModule.REQUEST_SYSTEM_ALERT_WINDOW:
                permission = Manifest.permission.SYSTEM_ALERT_WINDOW;
            default:
                break;
        }

        // Only the first result decides the outcome; an empty grantResults array counts as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionResult = PermissionsModule.PermissionResult.ALLOWED;
            // A grant resets the stored count to 0 and records ALLOWED under the permission name.
            PermissionsModule.saveSetting(this, permission + " count", 0);
            PermissionsModule.saveSetting(this, permission, PermissionsModule.PermissionResult.ALLOWED.name());
        } else {
            permissionResult = PermissionsModule.PermissionResult.DENIED;
            // The count is read but not changed here. Example: a stored count of 2 records
            // BLOCKED, while 0 or 1 records DENIED.
            if (PermissionsModule.getSettingValue(this, permission + " count", 0) > 1) {
                PermissionsModule.saveSetting(this, permission, PermissionsModule.PermissionResult.BLOCKED.name());
            } else {
                PermissionsModule.saveSetting(this, permission, PermissionsModule.PermissionResult.DENIED.name());
            }
        }

        // An empty permissions array, which comes with an empty grantResults, has already been
        // saved as a denial above, so returning here only skips the broadcast.
        if (permissions.length == 0) return;

        if (permissionResult == PermissionsModule.PermissionResult.ALLOWED) {
            // Announces the grant through SMisc with the first requested permission as payload.
            SMisc.notifyBroadcast(this, "permission_allowed", permissions[0]);
        }

    }
}
