/*
 * Binds the nav_header_main layout, holding its root as a plain View plus eight required children
 * and one optional separator. Both inflate overloads lead into bind, which searches each id in a
 * fixed order and throws a NullPointerException naming the first required view it cannot find. The
 * separator lookup is the only one that never aborts binding, so callers must null-check that
 * field before using it. Because the root is not cast, bind accepts any view type at the top of
 * the layout.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView gpsStatus;

  @NonNull
  public final ImageView ivEmergency;

  /**
   * May be null: bind stores whatever the separator lookup returns without checking it.
   */
  @Nullable
  public final View separator;

  @NonNull
  public final TextView sipStatus;

  @NonNull
  public final Switch switchDnd;

  @NonNull
  public final TextView tvGPSStatus;

  @NonNull
  public final TextView tvSipStatusHeader;

  @NonNull
  public final TextView tvUserDetails;

  @NonNull
  public final TextView tvUsername;

  private NavHeaderMainBinding(@NonNull View rootView, @NonNull TextView gpsStatus,
      @NonNull ImageView ivEmergency, @Nullable View separator, @NonNull TextView sipStatus,
      @NonNull Switch switchDnd, @NonNull TextView tvGPSStatus,
      @NonNull TextView tvSipStatusHeader, @NonNull TextView tvUserDetails,
      @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.gpsStatus = gpsStatus;
    this.ivEmergency = ivEmergency;
    this.separator = separator;
    this.sipStatus = sipStatus;
    this.switchDnd = switchDnd;
    this.tvGPSStatus = tvGPSStatus;
    this.tvSipStatusHeader = tvSipStatusHeader;
    this.tvUserDetails = tvUserDetails;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the returned view is the layout root that bind inspects. parent must
    // be non-null when attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.gpsStatus;
      TextView gpsStatus = rootView.findViewById(id);
      if (gpsStatus == null) {
        break missingId;
      }

      id = R.id.ivEmergency;
      ImageView ivEmergency = rootView.findViewById(id);
      if (ivEmergency == null) {
        break missingId;
      }

      // The separator is optional in this layout.
      View separator = rootView.findViewById(R.id.separator);

      // The separator lookup does not assign id, but id is reassigned here before the next
      // possible break, so the exception message can only ever name a required view.
      id = R.id.sipStatus;
      TextView sipStatus = rootView.findViewById(id);
      if (sipStatus == null) {
        break missingId;
      }

      id = R.id.switchDnd;
      Switch switchDnd = rootView.findViewById(id);
      if (switchDnd == null) {
        break missingId;
      }

      id = R.id.tvGPSStatus;
      TextView tvGPSStatus = rootView.findViewById(id);
      if (tvGPSStatus == null) {
        break missingId;
      }

      id = R.id.tvSipStatusHeader;
      TextView tvSipStatusHeader = rootView.findViewById(id);
      if (tvSipStatusHeader == null) {
        break missingId;
      }

      id = R.id.tvUserDetails;
      TextView tvUserDetails = rootView.findViewById(id);
      if (tvUserDetails == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = rootView.findViewById(id);
      if (tvUsername == null) {
        break missingId;
      }

      // rootView is passed uncast, so any View subclass is accepted as the root.
      return new NavHeaderMainBinding(rootView, gpsStatus, ivEmergency, separator, sipStatus,
          switchDnd, tvGPSStatus, tvSipStatusHeader, tvUserDetails, tvUsername);
    }
    // Reached only through a break, when id holds a required view's id; getResourceName formats it
    // as package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
