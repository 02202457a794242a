package com.quabevel.linx.cyrn;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.quabevel.enums.PreferenceKey;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.SDebug;
import com.quabevel.linx.R;
import com.quabevel.linx.cyrn.ble.CYRNBluetoothLeService;
import com.quabevel.linx.databinding.CyrnRenameAlertBinding;
import com.quabevel.linx.databinding.FragmentCyrnmyDeviceBinding;

/**
 * My Device, opened from the main CYRN screen (which hides the action bar first) while a device is
 * paired. It shows the device name and its connection status, and offers:
 * - search: one direct connection attempt, with the pulse animation and the menu hidden until the
 *   device connects or SEARCH_TIMEOUT_MS passes;
 * - rename: the cyrn_rename_alert dialog, saving the name shown in the app;
 * - forget: after confirmation, disconnects and clears the paired address, then goes back.
 * Back restores the action bar and the main CYRN screen.
 */
public class CYRNMyDeviceFragment extends Fragment {
    private static final String LOG_TAG = "CYRNMyDeviceFragment";
    /**
     * 10 seconds of searching before the animation stops.
     */
    private static final long SEARCH_TIMEOUT_MS = 10000;

    private FragmentCyrnmyDeviceBinding binding;
    private Context context;

    CYRNBluetoothLeService mCYRNBluetoothLeService;
    private ServiceConnection mServiceConnection;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stops a second tap from starting another attempt and timeout while one is running.
     */
    private boolean isSearching = false;

    /**
     * Ends only the animation and the hidden menu; the connection attempt itself is not cancelled
     * here.
     */
    private final Runnable searchTimeout = new Runnable() {
        @Override
        public void run() {
            stopSearch();
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (CYRNBluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                // Connecting ends the search early and cancels the pending timeout.
                stopSearch();
            } else if (CYRNBluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // A disconnect only refreshes the status. A search in progress keeps running until
                // its timeout.
                updateStatus();
            }
        }
    };

    public CYRNMyDeviceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentCyrnmyDeviceBinding.inflate(inflater, container, false);
        context = binding.getRoot().getContext();

        // The tracker reports no battery level, so there is nothing to show here.
        binding.batteryIndicator.setVisibility(View.GONE);

        binding.deviceName.setText(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_DEVICE_NAME, ""));
        // Shown before the service is bound, so it reads not connected or Bluetooth off until
        // onServiceConnected refreshes it.
        updateStatus();

        binding.cyrnmydeviceBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToMain();
            }
        });

        binding.search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        binding.renameDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });

        binding.forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgetDialog();
            }
        });

        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mCYRNBluetoothLeService = ((CYRNBluetoothLeService.LocalBinder) service).getService();
                updateStatus();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mCYRNBluetoothLeService = null;
                updateStatus();
            }
        };
        // Bound for the life of the view and unbound in onDestroyView.
        context.bindService(new Intent(context, CYRNBluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CYRNBluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(CYRNBluetoothLeService.ACTION_GATT_DISCONNECTED);
        // The service sends these to this package only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mGattUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mGattUpdateReceiver, intentFilter);
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Removed first, so the timeout cannot run stopSearch after the view is torn down.
        handler.removeCallbacks(searchTimeout);
        try {
            context.unregisterReceiver(mGattUpdateReceiver);
        } catch (IllegalArgumentException e) {
            // receiver not registered
        }
        try {
            if (mServiceConnection != null) {
                // unbindService throws when the connection is not bound; that is ignored here.
                context.unbindService(mServiceConnection);
            }
        } catch (Exception e) {
            // not bound
        }
        mServiceConnection = null;
        mCYRNBluetoothLeService = null;
        binding = null;
        super.onDestroyView();
    }

    /**
     * Status line: connected, Bluetooth off, or not connected (also while the service is not bound
     * yet).
     */
    private void updateStatus() {
        // Service callbacks and GATT broadcasts can arrive after the view is destroyed.
        if (binding == null) {
            return;
        }
        if (mCYRNBluetoothLeService != null && mCYRNBluetoothLeService.checkConnectionState()) {
            binding.deviceStatus.setText(R.string.cyrn_connected);
        } else if (!CYRNBluetoothLeService.isBluetoothEnabled(context)) {
            binding.deviceStatus.setText(R.string.cyrn_bt_down);
        } else {
            binding.deviceStatus.setText(R.string.cyrn_not_connected);
        }
    }

    /**
     * With Bluetooth off the user is asked to turn it on instead; the service reconnects by itself
     * once it is on.
     */
    private void startSearch() {
        if (!CYRNBluetoothLeService.isBluetoothEnabled(context)) {
            updateStatus();
            try {
                startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            } catch (ActivityNotFoundException | SecurityException e) {
                SDebug.Error(LOG_TAG, "Unable to ask for Bluetooth: " + e.toString());
            }
            return;
        }
        // If the service is not bound yet, the device is already connected, or a search is
        // running, the status is only refreshed.
        if (mCYRNBluetoothLeService == null || mCYRNBluetoothLeService.checkConnectionState() || isSearching) {
            updateStatus();
            return;
        }

        isSearching = true;
        binding.menuItemsToHide.setVisibility(View.GONE);
        binding.content.startRippleAnimation();
        mCYRNBluetoothLeService.connect(false);
        handler.postDelayed(searchTimeout, SEARCH_TIMEOUT_MS);
    }

    private void stopSearch() {
        // Can run twice, once on connect and once on timeout; the second call only refreshes the
        // status.
        handler.removeCallbacks(searchTimeout);
        isSearching = false;
        if (binding == null) {
            return;
        }
        binding.content.stopRippleAnimation();
        binding.menuItemsToHide.setVisibility(View.VISIBLE);
        updateStatus();
    }

    private void showRenameDialog() {
        final CyrnRenameAlertBinding renameBinding = CyrnRenameAlertBinding.inflate(LayoutInflater.from(context));
        renameBinding.device.setText(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_DEVICE_NAME, ""));

        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                .setView(renameBinding.getRoot())
                .create();

        renameBinding.btnRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name is not saved, so the device always keeps a name to show.
                String name = renameBinding.device.getText().toString().trim();
                if (!name.equals("")) {
                    PreferenceHelper.saveLoggerUserSetting(PreferenceKey.CYRN_DEVICE_NAME, name);
                    if (binding != null) {
                        binding.deviceName.setText(name);
                    }
                }
                // Closes the dialog even when the empty name was not saved.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showForgetDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                .setTitle(R.string.cyrn_remove)
                .setMessage(R.string.cyrn_remove_device_q)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The service may be unbound. The address is cleared anyway, so the device
                        // is forgotten.
                        if (mCYRNBluetoothLeService != null) {
                            mCYRNBluetoothLeService.disconnect();
                        }
                        // As in CYRNManageDeviceConnectedFragment, only the address is cleared;
                        // an empty address means no device is paired.
                        PreferenceHelper.saveLoggerUserSetting(PreferenceKey.CYRN_DEVICE_ADDRESS, "");
                        goBackToMain();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Same as the help screen's back arrow: the action bar comes back with the CYRN title.
     */
    private void goBackToMain() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_cyrn);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        CYRNMainFragment cyrnMainFragment = new CYRNMainFragment();
        // Replaces this fragment with a new main screen rather than popping a back stack.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, cyrnMainFragment, getString(R.string.title_activity_cyrn)).commit();
    }
}
