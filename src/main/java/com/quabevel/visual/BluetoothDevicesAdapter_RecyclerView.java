/*
 * Lists Bluetooth devices by name and address and highlights the one whose address equals
 * selectedDeviceAddress with an enabled icon and an accent background. The caller's list is held
 * by reference and shown unsorted. selectedDeviceAddress is public and only read during binding,
 * so after changing it the caller must notify the adapter for the highlight to move.
 */
package com.quabevel.visual;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.util.ArrayList;

public class BluetoothDevicesAdapter_RecyclerView extends RecyclerSwipeAdapter<BluetoothDevicesAdapter_RecyclerView.BluetoothDeviceViewHolder> {

    // region Attributes
    private ArrayList<BluetoothDevice> mDataset;
    private Context mContext;                       // For resources, metrics, etc.
    /**
     * Compared with each device's address string using equals; every row that does not match gets
     * the disabled icon and the theme background.
     */
    public String selectedDeviceAddress = "";
    // endregion

    // region Constructor
    public BluetoothDevicesAdapter_RecyclerView(Context context, ArrayList<BluetoothDevice> dataset) {
        mContext = context;
        mDataset = dataset;
    }
    // endregion

    // region BluetoothDeviceViewHolder
    public static class BluetoothDeviceViewHolder extends RecyclerView.ViewHolder {

        TextView tvBluetoothDeviceName, tvBluetoothDeviceAddress;
        ConstraintLayout clBackground;
        ImageView ivBluetooth;

        public BluetoothDeviceViewHolder(View itemView) {
            super(itemView);

            tvBluetoothDeviceName = itemView.findViewById(R.id.tvBluetoothDeviceName);
            ivBluetooth = itemView.findViewById(R.id.ivBluetooth);
            clBackground = itemView.findViewById(R.id.clBackground);
            tvBluetoothDeviceAddress = itemView.findViewById(R.id.tvBluetoothDeviceAddress);
        }
    }
    // endregion

    // region onCreateViewHolder
    @Override
    public BluetoothDevicesAdapter_RecyclerView.BluetoothDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView;
        rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bluetooth_device_item, parent, false);
        BluetoothDeviceViewHolder vh = new BluetoothDeviceViewHolder(rowView);
        return vh;
    }
    // endregion

    // region onBindViewHolder
    @Override
    public void onBindViewHolder(BluetoothDeviceViewHolder holder, int position) {

        BluetoothDevice bluetoothDevice = mDataset.get(position);

        // A null device is tolerated: its row shows no address and the name "None".
        String address = bluetoothDevice != null ? bluetoothDevice.getAddress() : "";
        // BluetoothDevice.getName can return null when the device's name is not known.
        String name = bluetoothDevice != null ? bluetoothDevice.getName() : "None";

        holder.tvBluetoothDeviceAddress.setText(address);
        holder.tvBluetoothDeviceName.setText(name);
        // The icon and the background use the same address test, so they always switch together.
        holder.ivBluetooth.setImageDrawable(SMisc.getDrawable(mContext, address.equals(selectedDeviceAddress) ? R.drawable.bt_enabled : R.drawable.bt_disabled));
        holder.clBackground.setBackgroundColor(SMisc.getColor(mContext, address.equals(selectedDeviceAddress) ? R.color.colorAccent : R.color.nav_drawer_bg_theme_1));
    }
    // endregion

    // region getItemCount
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
    // endregion

    // region getItemAt
    public BluetoothDevice getItemAt(int position) {
        // Positions at or past the end return null; a negative position still throws.
        if (mDataset.size() <= position)
            return null;
        return mDataset.get(position);
    }
    // endregion

    // region getSwipeLayoutResourceId
    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Returns -1 for every position rather than a layout resource id.
        return -1;
    }
    // endregion
}
