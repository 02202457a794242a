/*
 * Shows the phone's paired Bluetooth devices as a two-column grid inside an alert dialog, with an
 * extra empty entry at the top, and reports the tapped device to a listener before closing. A
 * device address passed in the constructor's bundle under "address" is marked as selected in the
 * adapter. Key presses on the dialog view are passed on to the hosting activity. A tap triggers a
 * callback only if setListener was called beforehand; otherwise it just records the address and
 * dismisses.
 */
package com.quabevel.visual.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.libs.SDebug;
import com.quabevel.linx.MainActivity;
import com.quabevel.linx.R;
import com.quabevel.linx.accessories.utils.Utils;
import com.quabevel.visual.BluetoothDevicesAdapter_RecyclerView;
import com.quabevel.visual.RecyclerItemClickListener;

import java.util.ArrayList;

public class DialogBluetooth extends DialogFragment implements View.OnKeyListener {

    private static final String LOG_TAG = DialogBluetooth.class.getName();
    private DialogListener mListener;
    private BluetoothDevicesAdapter_RecyclerView adapter;
    /**
     * Starts as an empty bundle, so the no-argument constructor gives no preselection; the bundle
     * constructor may store null, which onCreateDialog checks before reading "address".
     */
    private Bundle bundle = new Bundle();
    private RecyclerView rvBluetooth;
    private Context context;
    private ArrayList<BluetoothDevice> devices;
    private Activity activity;


    /**
     * Called once per tap, just before dismissal; it receives null when the leading empty entry is
     * tapped.
     */
    public interface DialogListener {
        void onDeviceSelected(BluetoothDevice selectedDevice);
    }

    public DialogBluetooth() { }

    public DialogBluetooth(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setListener(DialogListener listener) { this.mListener = listener; }

    /**
     * Adds the fragment in a transaction it commits itself. An IllegalStateException, such as a
     * commit after the host saved its state, is logged instead of thrown, so the dialog simply
     * does not appear.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction mFragTransaction = fragmentManager.beginTransaction(); // Begin Fragment transaction
            mFragTransaction.add(this, tag); // Adding the fragment
            mFragTransaction.commit(); // Commit changes
        } catch (IllegalStateException e){
            SDebug.Error(LOG_TAG, "Error Showing Dialog Tabbed : " + e.toString());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        // The activity field stays null when the context is not an Activity; onKey casts it and
        // relies on it being set.
        if (context instanceof Activity) {
            activity = (AppCompatActivity) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle_on_create) {
        super.onCreateDialog(bundle_on_create);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SettingsTheme);

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_bluetooth, null);
        v.setOnKeyListener(this);

        rvBluetooth = v.findViewById(R.id.rvBluetooth);
        GridLayoutManager mLayoutManagerClients = new GridLayoutManager(context, 2);
        rvBluetooth.setLayoutManager(mLayoutManagerClients);

        // The paired list is taken fresh each time the dialog is built.
        devices = Utils.getPairedBTDevices();
        // Index 0 holds null, so real devices start at position 1; for example, two paired devices
        // A and B give the list null, A, B.
        devices.add(0, null);
        adapter = new BluetoothDevicesAdapter_RecyclerView(context, devices);
        // Preselects the previously chosen device only when a non-null address was supplied.
        if (bundle != null && bundle.getString("address") != null) {
            adapter.selectedDeviceAddress = bundle.getString("address");
        }

        rvBluetooth.setAdapter(adapter);

        rvBluetooth.addOnItemTouchListener(new RecyclerItemClickListener(context, rvBluetooth ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                BluetoothDevice mDevice = adapter.getItemAt(position);
                // The null entry maps to an empty address, so tapping it clears the adapter's
                // selection.
                String mDeviceMAC = mDevice != null ? mDevice.getAddress() : "";
                adapter.selectedDeviceAddress = mDeviceMAC;

                if (mListener != null) {
                    mListener.onDeviceSelected(mDevice);
                }

                // Dismissal comes after the callback, so the listener runs while the fragment is
                // still attached.
                dismiss();
            }
            @Override public void onItemLongClick(View view, int position) { }})
        );


        builder.setView(v);
        return builder.create();
    }

    /**
     * This method will give back key events to MainActivity
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Get access to main activity
        MainActivity mainActivity = (MainActivity) activity;
        // Every key is forwarded to the activity's onKeyDown and the method returns true, so the
        // view consumes all keys even when the activity ignores them; the host must be a
        // MainActivity for this cast.
        mainActivity.onKeyDown(keyCode, keyEvent);
        Log.i("TAG", "TEST GROUP PTT");
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog_interface) {
        super.onDismiss(dialog_interface);
    }

}
