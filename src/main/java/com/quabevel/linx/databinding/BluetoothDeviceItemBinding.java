/*
 * Binds the bluetooth_device_item layout: a ConstraintLayout root, a nested ConstraintLayout, an
 * ImageView and two TextViews. Both inflate overloads build the tree and forward its root to bind.
 * bind checks the four child ids in turn and only then creates the binding, so callers can use
 * every field without null checks. Any absent id ends bind with an exception that names it.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class BluetoothDeviceItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by its own id, unlike rootView, which bind gets by casting the view it was given.
   */
  @NonNull
  public final ConstraintLayout clBackground;

  @NonNull
  public final ImageView ivBluetooth;

  @NonNull
  public final TextView tvBluetoothDeviceAddress;

  @NonNull
  public final TextView tvBluetoothDeviceName;

  private BluetoothDeviceItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBackground, @NonNull ImageView ivBluetooth,
      @NonNull TextView tvBluetoothDeviceAddress, @NonNull TextView tvBluetoothDeviceName) {
    this.rootView = rootView;
    this.clBackground = clBackground;
    this.ivBluetooth = ivBluetooth;
    this.tvBluetoothDeviceAddress = tvBluetoothDeviceAddress;
    this.tvBluetoothDeviceName = tvBluetoothDeviceName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BluetoothDeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BluetoothDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent size the root without adding it. The
    // view returned is then the item's own root, which bind expects.
    View root = inflater.inflate(R.layout.bluetooth_device_item, parent, false);
    if (attachToParent) {
      // Adds the item to parent only on request; parent must be non-null in that case, or this
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BluetoothDeviceItemBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id for the error message.
    int id;
    missingId: {
      // First of four ordered checks. For example, with ivBluetooth and tvBluetoothDeviceName both
      // absent, the exception names ivBluetooth, because it is checked first.
      id = R.id.clBackground;
      ConstraintLayout clBackground = rootView.findViewById(id);
      if (clBackground == null) {
        break missingId;
      }

      id = R.id.ivBluetooth;
      ImageView ivBluetooth = rootView.findViewById(id);
      if (ivBluetooth == null) {
        break missingId;
      }

      id = R.id.tvBluetoothDeviceAddress;
      TextView tvBluetoothDeviceAddress = rootView.findViewById(id);
      if (tvBluetoothDeviceAddress == null) {
        break missingId;
      }

      id = R.id.tvBluetoothDeviceName;
      TextView tvBluetoothDeviceName = rootView.findViewById(id);
      if (tvBluetoothDeviceName == null) {
        break missingId;
      }

      // The cast happens after all lookups have succeeded; a root that is not a ConstraintLayout
      // throws ClassCastException at this point.
      return new BluetoothDeviceItemBinding((ConstraintLayout) rootView, clBackground, ivBluetooth,
          tvBluetoothDeviceAddress, tvBluetoothDeviceName);
    }
    // Builds the message from the resource name of whichever id was last assigned before leaving
    // the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
