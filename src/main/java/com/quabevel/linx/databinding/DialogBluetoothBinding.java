/*
 * Binds the dialog_bluetooth layout, a ConstraintLayout holding a RecyclerView list and a header
 * TextView. inflate produces the root and calls bind, which requires both children and throws a
 * NullPointerException naming the first one missing.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class DialogBluetoothBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvBluetooth;

  @NonNull

  public final TextView tvBTHeader;

  private DialogBluetoothBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvBluetooth, @NonNull TextView tvBTHeader) {
    this.rootView = rootView;
    this.rvBluetooth = rvBluetooth;
    this.tvBTHeader = tvBTHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBluetoothBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only layout params come from the parent here. The optional attachment happens in the next
    // step with addView.
    View root = inflater.inflate(R.layout.dialog_bluetooth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBluetoothBinding bind(@NonNull View rootView) {
    int id;
    // rvBluetooth is checked before tvBTHeader. A break leaves id at the failed lookup, which the
    // code after the block reads.
    missingId: {
      id = R.id.rvBluetooth;
      RecyclerView rvBluetooth = rootView.findViewById(id);
      if (rvBluetooth == null) {
        break missingId;
      }

      id = R.id.tvBTHeader;
      TextView tvBTHeader = rootView.findViewById(id);
      if (tvBTHeader == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout is unchecked and throws ClassCastException for any other
      // root type.
      return new DialogBluetoothBinding((ConstraintLayout) rootView, rvBluetooth, tvBTHeader);
    }
    // Converts the failed id to its package:type/entry name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
