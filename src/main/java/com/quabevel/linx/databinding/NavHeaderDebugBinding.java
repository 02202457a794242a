/*
 * Binds the nav_header_debug layout: inflate produces a ConstraintLayout root, and bind looks up
 * the RecyclerView and the two TextViews it needs by id before building the immutable binding. If
 * any of the three is absent, bind throws a NullPointerException naming the first missing id in
 * lookup order, so no partially filled binding is ever returned.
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

public final class NavHeaderDebugBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvGPSInfo;

  @NonNull
  public final TextView tvDebugTitle;

  @NonNull
  public final TextView tvGpsInfo;

  private NavHeaderDebugBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvGPSInfo, @NonNull TextView tvDebugTitle,
      @NonNull TextView tvGpsInfo) {
    this.rootView = rootView;
    this.rvGPSInfo = rvGPSInfo;
    this.tvDebugTitle = tvDebugTitle;
    this.tvGpsInfo = tvGpsInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the layout root for bind. parent still supplies
    // LayoutParams and must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.nav_header_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderDebugBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out leaves id on the failed lookup. For example, with rvGPSInfo present and
    // tvDebugTitle absent, the message names tvDebugTitle and tvGpsInfo is never searched.
    missingId: {
      id = R.id.rvGPSInfo;
      RecyclerView rvGPSInfo = rootView.findViewById(id);
      if (rvGPSInfo == null) {
        break missingId;
      }

      id = R.id.tvDebugTitle;
      TextView tvDebugTitle = rootView.findViewById(id);
      if (tvDebugTitle == null) {
        break missingId;
      }

      id = R.id.tvGpsInfo;
      TextView tvGpsInfo = rootView.findViewById(id);
      if (tvGpsInfo == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; any other root type fails this cast with
      // ClassCastException.
      return new NavHeaderDebugBinding((ConstraintLayout) rootView, rvGPSInfo, tvDebugTitle,
          tvGpsInfo);
    }
    // getResourceName renders the failing id as package:type/entry for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
