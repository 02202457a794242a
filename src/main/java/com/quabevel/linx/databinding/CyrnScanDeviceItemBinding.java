/*
 * Binds the cyrn_scan_device_item layout, a LinearLayout row with an add icon and a device-name
 * label. inflate creates the row and calls bind, which requires both children and throws, naming
 * the absent one, if either is missing.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class CyrnScanDeviceItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull

  public final ImageView add;

  @NonNull

  public final TextView deviceName;

  private CyrnScanDeviceItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView add,
      @NonNull TextView deviceName) {
    this.rootView = rootView;
    this.add = add;
    this.deviceName = deviceName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CyrnScanDeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CyrnScanDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. The row is added to it below when attachToParent is
    // true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.cyrn_scan_device_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CyrnScanDeviceItemBinding bind(@NonNull View rootView) {
    int id;
    // Only two lookups guard this block. If add is missing, device_name is never searched, and the
    // error names add.
    missingId: {
      id = R.id.add;
      ImageView add = rootView.findViewById(id);
      if (add == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = rootView.findViewById(id);
      if (deviceName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, after the children are found, so a wrong root type
      // surfaces as ClassCastException rather than the missing-view error.
      return new CyrnScanDeviceItemBinding((LinearLayout) rootView, add, deviceName);
    }
    // Resolves the id of the failed lookup to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
