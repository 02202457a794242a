/*
 * Binds the fragment_recording_list layout: a ConstraintLayout root that holds a RecyclerView, a
 * ShimmerFrameLayout, a RelativeLayout, an ImageView and three TextViews. inflate creates the
 * tree, attaches it to the parent only on request, and hands the root to bind. bind checks the
 * seven IDs in a fixed order, constructs the binding when all are found, and otherwise throws a
 * NullPointerException naming the first ID it could not find.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.quabevel.linx.R;

public final class FragmentRecordingListBinding implements ViewBinding {
  /**
   * Returned by getRoot, typed as the ConstraintLayout that bind casts the root to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivNoHistory;

  @NonNull
  public final RecyclerView listRecordings;

  @NonNull
  public final RelativeLayout rlNoHistory;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvNoHistory;

  @NonNull
  public final TextView tvRefreshTime;

  /**
   * Private, so every instance comes from bind after all seven children have been checked for
   * null.
   */
  private FragmentRecordingListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivNoHistory, @NonNull RecyclerView listRecordings,
      @NonNull RelativeLayout rlNoHistory, @NonNull ShimmerFrameLayout shimmerViewContainer,
      @NonNull TextView tvHint, @NonNull TextView tvNoHistory, @NonNull TextView tvRefreshTime) {
    this.rootView = rootView;
    this.ivNoHistory = ivNoHistory;
    this.listRecordings = listRecordings;
    this.rlNoHistory = rlNoHistory;
    this.shimmerViewContainer = shimmerViewContainer;
    this.tvHint = tvHint;
    this.tvNoHistory = tvNoHistory;
    this.tvRefreshTime = tvRefreshTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecordingListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here and attaching is done by addView below. This keeps the returned view
    // the layout root, which bind needs to cast to ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_recording_list, parent, false);
    // Passing true with a null parent fails here, so attaching requires a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordingListBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID of the current lookup, so a break sends the failing ID to the message
    // after the block.
    missingId: {
      id = R.id.ivNoHistory;
      ImageView ivNoHistory = (ImageView) rootView.findViewById(id);
      if (ivNoHistory == null) {
        break missingId;
      }

      id = R.id.listRecordings;
      RecyclerView listRecordings = (RecyclerView) rootView.findViewById(id);
      if (listRecordings == null) {
        break missingId;
      }

      id = R.id.rlNoHistory;
      RelativeLayout rlNoHistory = (RelativeLayout) rootView.findViewById(id);
      if (rlNoHistory == null) {
        break missingId;
      }

      // The ID shimmer_view_container maps to the field shimmerViewContainer. The cast requires
      // the view to be a ShimmerFrameLayout.
      id = R.id.shimmer_view_container;
      ShimmerFrameLayout shimmerViewContainer = (ShimmerFrameLayout) rootView.findViewById(id);
      if (shimmerViewContainer == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = (TextView) rootView.findViewById(id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvNoHistory;
      TextView tvNoHistory = (TextView) rootView.findViewById(id);
      if (tvNoHistory == null) {
        break missingId;
      }

      id = R.id.tvRefreshTime;
      TextView tvRefreshTime = (TextView) rootView.findViewById(id);
      if (tvRefreshTime == null) {
        break missingId;
      }

      // The root cast happens last, so a root of another type throws ClassCastException only after
      // all children have been found.
      return new FragmentRecordingListBinding((ConstraintLayout) rootView, ivNoHistory, listRecordings,
          rlNoHistory, shimmerViewContainer, tvHint, tvNoHistory, tvRefreshTime);
    }
    // Resolves the numeric ID to its resource name, for example one ending in "id/tvRefreshTime"
    // when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
