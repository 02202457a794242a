/*
 * Holds typed references to the five child views of the fragment_cyrnmanage_device_connected
 * layout and to its FrameLayout root. Inflation always goes through bind. bind looks the children
 * up by id in order and either returns a fully filled instance or throws on the first absent one.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentCyrnmanageDeviceConnectedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final ImageView remove;

  @NonNull
  public final TextView status;

  @NonNull
  public final ScrollView svButtonData;

  @NonNull
  public final TextView tvButtonData;

  /**
   * Fields are set once here and are final, so they never change afterwards.
   */
  private FragmentCyrnmanageDeviceConnectedBinding(@NonNull FrameLayout rootView,
      @NonNull TextView deviceName, @NonNull ImageView remove, @NonNull TextView status,
      @NonNull ScrollView svButtonData, @NonNull TextView tvButtonData) {
    this.rootView = rootView;
    this.deviceName = deviceName;
    this.remove = remove;
    this.status = status;
    this.svButtonData = svButtonData;
    this.tvButtonData = tvButtonData;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCyrnmanageDeviceConnectedBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the addView branch is never taken.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCyrnmanageDeviceConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root itself, which
    // is what bind must search and cast.
    View root = inflater.inflate(R.layout.fragment_cyrnmanage_device_connected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCyrnmanageDeviceConnectedBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // The lookups run from device_name to tvButtonData. If status is absent, id is left as
    // R.id.status, the break skips the constructor call, and the code below names status in the
    // exception.
    missingId: {
      id = R.id.device_name;
      TextView deviceName = rootView.findViewById(id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.remove;
      ImageView remove = rootView.findViewById(id);
      if (remove == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = rootView.findViewById(id);
      if (status == null) {
        break missingId;
      }

      id = R.id.svButtonData;
      ScrollView svButtonData = rootView.findViewById(id);
      if (svButtonData == null) {
        break missingId;
      }

      id = R.id.tvButtonData;
      TextView tvButtonData = rootView.findViewById(id);
      if (tvButtonData == null) {
        break missingId;
      }

      return new FragmentCyrnmanageDeviceConnectedBinding((FrameLayout) rootView, deviceName,
          remove, status, svButtonData, tvButtonData);
    }
    // getResourceName converts the int id into its package:type/entry form so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
