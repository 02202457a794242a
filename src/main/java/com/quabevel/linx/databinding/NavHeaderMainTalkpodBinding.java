/*
 * Binds the nav_header_main_talkpod layout: a RelativeLayout root with nine children, all
 * required, including the separator. inflate builds the view tree and passes its root to bind.
 * bind looks up each id in turn and builds the binding only when every lookup succeeds; the first
 * failed lookup ends the search and raises a NullPointerException naming that id. The fields
 * mirror those of NavHeaderMainBinding, but here separator is non-null and the root must be a
 * RelativeLayout.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class NavHeaderMainTalkpodBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView gpsStatus;

  @NonNull
  public final ImageView ivEmergency;

  /**
   * Typed as a plain View, so any view type carrying the separator id is accepted, but binding
   * fails when it is absent.
   */
  @NonNull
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

  private NavHeaderMainTalkpodBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView gpsStatus, @NonNull ImageView ivEmergency, @NonNull View separator,
      @NonNull TextView sipStatus, @NonNull Switch switchDnd, @NonNull TextView tvGPSStatus,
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
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainTalkpodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainTalkpodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so the inflater returns the layout root rather than parent. If
    // attachToParent is true, parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.nav_header_main_talkpod, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainTalkpodBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each break exits with id set to the failed lookup. For example, if gpsStatus and ivEmergency
    // exist but separator does not, the exception names separator, and sipStatus onward are never
    // searched.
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

      id = R.id.separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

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

      // The root passed to bind must be a RelativeLayout; any other type fails this cast with
      // ClassCastException.
      return new NavHeaderMainTalkpodBinding((RelativeLayout) rootView, gpsStatus, ivEmergency,
          separator, sipStatus, switchDnd, tvGPSStatus, tvSipStatusHeader, tvUserDetails,
          tvUsername);
    }
    // Converts the failing numeric id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
