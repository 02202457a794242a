/*
 * Binds the seven child views of the fragment_cyrnmanage_device layout and its FrameLayout root to
 * fields. The inflate methods inflate that layout and pass its root to bind. bind checks each id
 * in turn and builds the object only when none is missing, so a caller never gets a half-filled
 * binding.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentCyrnmanageDeviceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout cvBluetooth;

  @NonNull
  public final LinearLayout cvLocationPermission;

  @NonNull
  public final LinearLayout cvStep1;

  @NonNull
  public final LinearLayout cvStep2;

  @NonNull
  public final LinearLayout deviceListLinearView;

  @NonNull
  public final ProgressBar scanProgress;

  @NonNull
  public final TextView tvNoBluetoothLEadapter;

  /**
   * Only bind calls this, after every lookup has succeeded, so none of the arguments is null.
   */
  private FragmentCyrnmanageDeviceBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout cvBluetooth, @NonNull LinearLayout cvLocationPermission,
      @NonNull LinearLayout cvStep1, @NonNull LinearLayout cvStep2,
      @NonNull LinearLayout deviceListLinearView, @NonNull ProgressBar scanProgress,
      @NonNull TextView tvNoBluetoothLEadapter) {
    this.rootView = rootView;
    this.cvBluetooth = cvBluetooth;
    this.cvLocationPermission = cvLocationPermission;
    this.cvStep1 = cvStep1;
    this.cvStep2 = cvStep2;
    this.deviceListLinearView = deviceListLinearView;
    this.scanProgress = scanProgress;
    this.tvNoBluetoothLEadapter = tvNoBluetoothLEadapter;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the root that was passed to bind, typed as FrameLayout because bind cast it to that
    // type.
    return rootView;
  }

  @NonNull
  public static FragmentCyrnmanageDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no container and no attaching, so the caller must add the
    // returned root to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCyrnmanageDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because it would then return the parent and bind
    // would search the wrong view. The parent is passed only so the root gets layout parameters
    // from it.
    View root = inflater.inflate(R.layout.fragment_cyrnmanage_device, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCyrnmanageDeviceBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id is assigned before each lookup, so after a break it names the view that was absent. With
    // the first four views found and deviceListLinearView missing, the break leaves id as
    // R.id.deviceListLinearView.
    missingId: {
      id = R.id.cvBluetooth;
      LinearLayout cvBluetooth = rootView.findViewById(id);
      if (cvBluetooth == null) {
        break missingId;
      }

      id = R.id.cvLocationPermission;
      LinearLayout cvLocationPermission = rootView.findViewById(id);
      if (cvLocationPermission == null) {
        break missingId;
      }

      id = R.id.cvStep1;
      LinearLayout cvStep1 = rootView.findViewById(id);
      if (cvStep1 == null) {
        break missingId;
      }

      id = R.id.cvStep2;
      LinearLayout cvStep2 = rootView.findViewById(id);
      if (cvStep2 == null) {
        break missingId;
      }

      id = R.id.deviceListLinearView;
      LinearLayout deviceListLinearView = rootView.findViewById(id);
      if (deviceListLinearView == null) {
        break missingId;
      }

      id = R.id.scan_progress;
      ProgressBar scanProgress = rootView.findViewById(id);
      if (scanProgress == null) {
        break missingId;
      }

      id = R.id.tvNoBluetoothLEadapter;
      TextView tvNoBluetoothLEadapter = rootView.findViewById(id);
      if (tvNoBluetoothLEadapter == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The FrameLayout cast can still fail with
      // ClassCastException if the layout root is another view type.
      return new FragmentCyrnmanageDeviceBinding((FrameLayout) rootView, cvBluetooth,
          cvLocationPermission, cvStep1, cvStep2, deviceListLinearView, scanProgress,
          tvNoBluetoothLEadapter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
