/*
 * Gives typed access to the views of the map_info_bubble_window layout. Each inflate overload
 * builds the view tree and passes its root to bind. bind searches for ten required children in a
 * fixed order and, only if all are present, builds an immutable binding through the private
 * constructor. The first lookup that returns null ends the search and raises a
 * NullPointerException carrying that view's resource name, so callers never receive a partly
 * filled binding.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class MapInfoBubbleWindowBinding implements ViewBinding {
  /**
   * Root of the layout, handed back by getRoot; bind fills it by casting the supplied view to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout containerTop;

  @NonNull
  public final RelativeLayout rlMapInfoBubbleInfo;

  @NonNull
  public final ImageView speed;

  @NonNull
  public final ImageView streetView;

  @NonNull
  public final ImageView time;

  @NonNull
  public final TextView tvGPSLocation;

  @NonNull
  public final TextView tvSpeed;

  @NonNull
  public final TextView tvStreetView;

  @NonNull
  public final TextView tvTimeAgo;

  @NonNull
  public final TextView tvUnitName;

  private MapInfoBubbleWindowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout containerTop, @NonNull RelativeLayout rlMapInfoBubbleInfo,
      @NonNull ImageView speed, @NonNull ImageView streetView, @NonNull ImageView time,
      @NonNull TextView tvGPSLocation, @NonNull TextView tvSpeed, @NonNull TextView tvStreetView,
      @NonNull TextView tvTimeAgo, @NonNull TextView tvUnitName) {
    this.rootView = rootView;
    this.containerTop = containerTop;
    this.rlMapInfoBubbleInfo = rlMapInfoBubbleInfo;
    this.speed = speed;
    this.streetView = streetView;
    this.time = time;
    this.tvGPSLocation = tvGPSLocation;
    this.tvSpeed = tvSpeed;
    this.tvStreetView = tvStreetView;
    this.tvTimeAgo = tvTimeAgo;
    this.tvUnitName = tvUnitName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapInfoBubbleWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container-derived LayoutParams and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapInfoBubbleWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout root rather than parent, and
    // bind receives the right view; parent, when given, only supplies LayoutParams.
    View root = inflater.inflate(R.layout.map_info_bubble_window, parent, false);
    // parent must not be null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapInfoBubbleWindowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this block leaves id on the failed lookup. For example, with the first four
    // views present and time absent, id holds R.id.time and tvGPSLocation onward are never
    // searched.
    missingId: {
      id = R.id.containerTop;
      LinearLayout containerTop = rootView.findViewById(id);
      if (containerTop == null) {
        break missingId;
      }

      id = R.id.rlMapInfoBubbleInfo;
      RelativeLayout rlMapInfoBubbleInfo = rootView.findViewById(id);
      if (rlMapInfoBubbleInfo == null) {
        break missingId;
      }

      id = R.id.speed;
      ImageView speed = rootView.findViewById(id);
      if (speed == null) {
        break missingId;
      }

      id = R.id.streetView;
      ImageView streetView = rootView.findViewById(id);
      if (streetView == null) {
        break missingId;
      }

      id = R.id.time;
      ImageView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      id = R.id.tvGPSLocation;
      TextView tvGPSLocation = rootView.findViewById(id);
      if (tvGPSLocation == null) {
        break missingId;
      }

      id = R.id.tvSpeed;
      TextView tvSpeed = rootView.findViewById(id);
      if (tvSpeed == null) {
        break missingId;
      }

      id = R.id.tvStreetView;
      TextView tvStreetView = rootView.findViewById(id);
      if (tvStreetView == null) {
        break missingId;
      }

      id = R.id.tvTimeAgo;
      TextView tvTimeAgo = rootView.findViewById(id);
      if (tvTimeAgo == null) {
        break missingId;
      }

      id = R.id.tvUnitName;
      TextView tvUnitName = rootView.findViewById(id);
      if (tvUnitName == null) {
        break missingId;
      }

      // Binding succeeds only for a LinearLayout root; any other root type fails this cast with
      // ClassCastException.
      return new MapInfoBubbleWindowBinding((LinearLayout) rootView, containerTop,
          rlMapInfoBubbleInfo, speed, streetView, time, tvGPSLocation, tvSpeed, tvStreetView,
          tvTimeAgo, tvUnitName);
    }
    // Reached only through a break. The numeric id is converted to its package:type/entry resource
    // name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
