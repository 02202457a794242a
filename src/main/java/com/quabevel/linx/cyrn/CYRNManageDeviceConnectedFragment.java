/*
 * Shows the saved CYRN device, its live connection state and a running log of button events, and
 * lets the user forget the device. onCreateView reads the stored address and name and borrows the
 * Bluetooth LE service held by MainCYRNSettingsActivity. If that service reports no connection, it
 * asks it to connect, then registers a receiver for three broadcast actions. The receiver keeps
 * the status text and the event log current as the service reports changes. Removing the device
 * unregisters the receiver, disconnects, clears the stored address and swaps the scan screen into
 * the same container.
 */
package com.quabevel.linx.cyrn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.linx.R;
import com.quabevel.linx.cyrn.ble.CYRNBluetoothLeService;

public class CYRNManageDeviceConnectedFragment extends Fragment {

    /**
     * Borrowed from the host activity rather than created here; onDestroy nulls it so the fragment
     * drops its reference.
     */
    CYRNBluetoothLeService service;
    private String mDeviceAddress;
    private String mDeviceName;
    private boolean mConnected = false;
    boolean isLaunching = false;

    TextView deviceName;
    ImageView removeDevice;
    TextView status;
    TextView tvButtonData;
    ScrollView svButtonData;

    // Handles events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_DATA_RESPONSE: a button event was received.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("ACTION_GATT_CONNECTED".equals(action)) {
                mConnected = true;
                status.setText(R.string.cyrn_connected);
            } else if ("ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnected = false;
                status.setText(R.string.cyrn_not_connected);
            } else if ("ACTION_DATA_RESPONSE".equals(action)) {
                // A hidden log means no event has arrived yet, so the first event clears any
                // layout text and shows the log with no leading newline. Later events begin with a
                // newline, so three events give three lines.
                if (tvButtonData.getVisibility() == View.GONE) {
                    tvButtonData.setText("");
                    tvButtonData.setVisibility(View.VISIBLE);
                    tvButtonData.append(getString(R.string.cyrn_button_event_received));
                } else {
                    tvButtonData.append("\n" + getString(R.string.cyrn_button_event_received));
                }
                // Scrolling to the bottom keeps the newest event in view as the log grows.
                svButtonData.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }
    };

    public CYRNManageDeviceConnectedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cyrnmanage_device_connected, container, false);
        deviceName = (TextView) view.findViewById(R.id.device_name);
        status = (TextView) view.findViewById(R.id.status);
        removeDevice = (ImageView) view.findViewById(R.id.remove);
        tvButtonData = (TextView) view.findViewById(R.id.tvButtonData);
        svButtonData = (ScrollView) view.findViewById(R.id.svButtonData);

        // Both keys fall back to an empty string when nothing is saved; the add button on the scan
        // screen writes them before opening this fragment.
        mDeviceAddress = PreferenceHelper.getSettingValue("cyrn_device_address", "");
        mDeviceName = PreferenceHelper.getSettingValue("cyrn_device_name", "");
        deviceName.setText(mDeviceName);

        // The cast requires the host to be MainCYRNSettingsActivity; any other host throws
        // ClassCastException here.
        service = ((MainCYRNSettingsActivity)getActivity()).mCYRNBluetoothLeService;

        removeDevice.setOnClickListener(
            new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                    .setTitle(R.string.cyrn_remove)
                    .setMessage(R.string.cyrn_remove_device_q)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Failures are swallowed so that a receiver that is already
                                // unregistered does not stop the removal.
                                getActivity().unregisterReceiver(mGattUpdateReceiver);
                            } catch (Exception e) {
                            }
                            if (service != null) service.disconnect();
                            PreferenceHelper.saveLoggerUserSetting("cyrn_device_address", "");
                            CYRNManageDeviceFragment fragment = new CYRNManageDeviceFragment();
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_cyrn_settings_fragment_container, fragment).commit();
                        }

                    })
                    .setNegativeButton(R.string.cancel, null).show();
                }

            });

        // connect(false) is requested only when the service reports no connection. The status then
        // shows Bluetooth-down or disconnected until a broadcast replaces it.
        if (service != null && service.checkConnectionState() == false) {
            service.connect(false);
            if (service.isBluetoothOff()) {
                status.setText(R.string.cyrn_bt_down);
            } else {
                status.setText(R.string.cyrn_disconnected);
            }
        } else {
            status.setText(R.string.cyrn_connected);
        }

        // Registered after the initial status is set, so later broadcasts overwrite it;
        // unregistered by the remove button or in onDestroy.
        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        return view;
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        // These action strings must match the ones the service broadcasts, or the receiver never
        // fires.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GATT_CONNECTED");
        intentFilter.addAction("ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("ACTION_DATA_RESPONSE");
        return intentFilter;
    }

    @Override
    public void onDestroy() {
        // The null check covers a detached activity, and the catch absorbs the
        // IllegalArgumentException Android throws when the remove button already unregistered the
        // receiver.
        try {
            Activity activity = getActivity();
            if (activity != null) {
                activity.unregisterReceiver(mGattUpdateReceiver);
            }
            service = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

}
