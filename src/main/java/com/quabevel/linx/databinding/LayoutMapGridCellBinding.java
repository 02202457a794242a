/*
 * Binds one map-type grid cell, a FrameLayout that holds an icon and a title. inflate inflates
 * R.layout.layout_map_grid_cell, adds it to a parent if asked, and passes the root to bind. bind
 * finds both children by id and throws with the resource name of the missing id if either is
 * absent.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class LayoutMapGridCellBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivMapIcon;

  @NonNull
  public final TextView mapTypeTitle;

  private LayoutMapGridCellBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivMapIcon,
      @NonNull TextView mapTypeTitle) {
    this.rootView = rootView;
    this.ivMapIcon = ivMapIcon;
    this.mapTypeTitle = mapTypeTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMapGridCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMapGridCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent without attaching, so the cell gets layout parameters built for
    // parent while the returned view is still the cell root.
    View root = inflater.inflate(R.layout.layout_map_grid_cell, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMapGridCellBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ivMapIcon;
      ImageView ivMapIcon = rootView.findViewById(id);
      if (ivMapIcon == null) {
        break missingId;
      }

      id = R.id.mapTypeTitle;
      TextView mapTypeTitle = rootView.findViewById(id);
      if (mapTypeTitle == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after both lookups succeed; a root of another type throws
      // ClassCastException here.
      return new LayoutMapGridCellBinding((FrameLayout) rootView, ivMapIcon, mapTypeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
