/*
 * Shows nearby beacons in two lists: beacons with a negative id go to the unregistered list, all
 * others to the registered list. Lists arrive through an app-internal "BEACONS_AVAILABLE"
 * broadcast, and each onResume asks for one by broadcasting "BEACONS_NEEDED".
 * checkShowEverythingOk runs when the view is created and again on Bluetooth state, feature or
 * location-permission broadcasts. It checks, in order, the indoor-positioning feature, location
 * permission, a Bluetooth adapter and Bluetooth being on. At the first failure it shows a message
 * and empties both lists. The receiver lives from onCreateView to onDestroyView.
 */
package com.quabevel.linx;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.classes.BeaconInfo;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.modules.PermissionsModule;
import com.quabevel.visual.BeaconsAdapter_RecyclerView;

import java.util.ArrayList;

public class BeaconsFragment extends Fragment {
    private static final String LOG_TAG = BeaconsFragment.class.getCanonicalName();

    private Context context = null;
    private Activity activity = null;
    private RecyclerView recyclerViewRegistered = null;
    private RecyclerView recyclerViewUnregistered = null;
    private BeaconsAdapter_RecyclerView unregisteredBeaconsAdapter = null;
    private BeaconsAdapter_RecyclerView registeredBeaconsAdapter = null;


    /**
     * Both lists are shared by reference with their adapters and are only cleared and refilled in
     * place.
     */
    private ArrayList<BeaconInfo> allUnregisteredBeacons = null;
    private ArrayList<BeaconInfo> allRegisteredBeacons = null;

    private Handler uiHandler;
    private TextView knownBeacons;
    private TextView unknowBeacons;
    /**
     * Shows the message for whichever check failed. It is hidden at the start of every check.
     */
    private TextView bluetoothOff;





    public BeaconsFragment() {
    }


    /**
     * Returns a fragment with no arguments set; columnCount does not affect it.
     */
    @SuppressWarnings("unused")
    public static BeaconsFragment newInstance(int columnCount) {
        BeaconsFragment fragment = new BeaconsFragment();


        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_beacons, container, false);


        uiHandler = new Handler();


        // checkShowEverythingOk uses this to get the BluetoothManager, and onResume uses it to
        // broadcast. onCreateView always runs before onResume, so it is set by then.
        this.context = rootView.getContext();
        // Used for the location permission check.
        activity = getActivity();


        knownBeacons = (TextView) rootView.findViewById(R.id.knownBeacons);
        unknowBeacons = (TextView) rootView.findViewById(R.id.unknownBeacons);





        /// table
        allRegisteredBeacons = new ArrayList<>();
        registeredBeaconsAdapter = new BeaconsAdapter_RecyclerView(context, allRegisteredBeacons);
        recyclerViewRegistered = (RecyclerView) rootView.findViewById(R.id.search_recycler);
        recyclerViewRegistered.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewRegistered.setAdapter(registeredBeaconsAdapter);




        /// table
        allUnregisteredBeacons = new ArrayList<>();
        unregisteredBeaconsAdapter = new BeaconsAdapter_RecyclerView(context, allUnregisteredBeacons);
        recyclerViewUnregistered = (RecyclerView) rootView.findViewById(R.id.unknown_recycler);
        recyclerViewUnregistered.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewUnregistered.setAdapter(unregisteredBeaconsAdapter);



        bluetoothOff = (TextView) rootView.findViewById(R.id.bluetoothOff);





        // Runs before the receiver is registered so the first state shows right away. Later
        // changes come in through broadcasts.
        checkShowEverythingOk();


        // Registered here and removed in onDestroyView, so broadcasts are handled for the whole
        // life of the view, including while paused.
        registerBroadcastIntents();

        return rootView;
    }


    private void setNoBluetoothAdapter() {


        bluetoothOff.setVisibility(View.VISIBLE);
        bluetoothOff.setText(com.quabevel.libs.SMisc.getString(R.string.error_bluetooth_not_supported));


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Matches the registration made in onCreateView.
        unregisterReceivers(mReceiver);
    }


    @Override
    public void onResume() {
        super.onResume();

            // Every resume requests a fresh beacon list. The reply lands in mReceiver as
            // "BEACONS_AVAILABLE".
            SMisc.notifyBroadcast(context, "BEACONS_NEEDED");


    }



    private void registerBroadcastIntents() {

        SDebug.Error(LOG_TAG, "registerBroadcastIntents");

        IntentFilter fp = new IntentFilter("BEACONS_AVAILABLE");
        fp.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        fp.addAction("FEATURES_CHANGED");
        fp.addAction("permission_allowed");
        ContextCompat.registerReceiver(getContext(), mReceiver, fp, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Clear the broadcast registration, used from onDestroyView().
     */
    public void unregisterReceivers(BroadcastReceiver receiver) {

        SDebug.Error(LOG_TAG, "unregisterReceivers");

        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // swallowed.
        try {
            getContext().unregisterReceiver(receiver);

        } catch (IllegalArgumentException iae) {
            // do nothing
        }



    }



    /*
		 * Handle Android Broadcasts Notifications
		 */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            String action = intent.getAction();

            // An intent without an action is ignored before any equals() call.
            if (action == null) {
                return;
            }


            if (action.equals("BEACONS_AVAILABLE")) {


                // The extra uses the action name itself as its key.
                ArrayList<BeaconInfo> beacons = intent.getParcelableArrayListExtra(action);


                onBeaconsChangedHandler(beacons);

            } else if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {

                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                // Any Bluetooth state change re-runs every check. The current state is read from
                // the adapter there.
                checkShowEverythingOk();

            } else if (action.equals("FEATURES_CHANGED")) {
                SDebug.Debug(LOG_TAG, "!!! FEATURES_CHANGED !!!");
                checkShowEverythingOk();

            } else if (action.equals("permission_allowed")) {

                // if enabled the permission, then re-init
                String perm_name = intent.getStringExtra(action);
                // Only a granted ACCESS_FINE_LOCATION triggers a re-check; other permission names
                // are ignored.
                if (perm_name.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                    checkShowEverythingOk();
            }

        }

    };

    /**
     * Sorts beacons by the sign of their id. An id of -1 goes to the unregistered list; ids of 0
     * or 5 go to the registered list. An empty input clears both lists, which is how the failed
     * checks blank the screen.
     */
    private void onBeaconsChangedHandler(ArrayList<BeaconInfo> beacons) {


        allRegisteredBeacons.clear();
        allUnregisteredBeacons.clear();

        for (BeaconInfo beaconInfo : beacons) {

            if (beaconInfo.id < 0)
                allUnregisteredBeacons.add(beaconInfo);
            else
                allRegisteredBeacons.add(beaconInfo);
        }


        registeredBeaconsAdapter.notifyDataSetChanged();
        unregisteredBeaconsAdapter.notifyDataSetChanged();

    }

    /**
     * Each failure shows its message, empties both lists and returns, so only the first failing
     * condition is shown. When all checks pass, the message stays hidden and the lists keep their
     * rows until the next broadcast.
     */
    private void checkShowEverythingOk() {


        bluetoothOff.setVisibility(View.GONE);

        BluetoothAdapter bluetoothAdapter = null;
        // From API 18 the adapter comes from BluetoothManager, falling back to the default adapter
        // if the service is missing. Below API 18 it stays null, so the not-supported message
        // shows once the earlier checks pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
//            get the device bluetooth adapter
            final BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            } else {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }


        // The feature check comes first because it does not depend on Bluetooth or permissions.
        if (AppParams.loggedUser == null || AppParams.loggedUser.features == null || !com.quabevel.libs.AppParams.loggedUser.features.hasIndoorPositioning) {
            bluetoothOff.setVisibility(View.VISIBLE);
            bluetoothOff.setText(com.quabevel.libs.SMisc.getString(R.string.indoor_positioning_feature_missing));

            onBeaconsChangedHandler(new ArrayList<BeaconInfo>());
            return;
        }


        // Any permission result other than ALLOWED counts as missing.
        if (PermissionsModule.isLocationAllowed(activity) != PermissionsModule.PermissionResult.ALLOWED) {
            bluetoothOff.setVisibility(View.VISIBLE);
            bluetoothOff.setText(com.quabevel.libs.SMisc.getString(R.string.noLocationPermission));

            onBeaconsChangedHandler(new ArrayList<BeaconInfo>());
            return;
        }

        // check if bt adapter exist
        if (bluetoothAdapter == null) {

            setNoBluetoothAdapter();
            onBeaconsChangedHandler(new ArrayList<BeaconInfo>());
            return;
        }


        // check bluetooth is on
        int bluetoothState = bluetoothAdapter.getState();
        // Every state other than STATE_ON counts as off, including STATE_TURNING_ON. The message
        // stays until the STATE_ON broadcast triggers another check.
        if (bluetoothState != BluetoothAdapter.STATE_ON) {

            bluetoothOff.setVisibility(View.VISIBLE);
            bluetoothOff.setText(com.quabevel.libs.SMisc.getString(R.string.turn_bt_on_for_indoor_positioning));


            onBeaconsChangedHandler(new ArrayList<BeaconInfo>());
            return;
        }


    }

}
