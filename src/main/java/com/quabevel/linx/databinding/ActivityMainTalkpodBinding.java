/*
 * Binds the activity_main_talkpod layout with the same view IDs and field types as
 * ActivityMainBinding, but reads a different layout resource. inflate builds the tree and passes
 * its root to bind, which looks up five views by ID and takes the root itself as rlParent. A
 * missing view makes bind throw with that view's resource name instead of returning a partial
 * binding.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;
import com.quabevel.linx.R;

public final class ActivityMainTalkpodBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FragmentContainerView fcvVideoCall;

  @NonNull
  public final ImageView ivVideoCall;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final NavigationView navViewRight;

  /**
   * Aliases rootView; getRoot() and rlParent yield the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rlParent;

  private ActivityMainTalkpodBinding(@NonNull ConstraintLayout rootView,
      @NonNull DrawerLayout drawerLayout, @NonNull FragmentContainerView fcvVideoCall,
      @NonNull ImageView ivVideoCall, @NonNull NavigationView navView,
      @NonNull NavigationView navViewRight, @NonNull ConstraintLayout rlParent) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.fcvVideoCall = fcvVideoCall;
    this.ivVideoCall = ivVideoCall;
    this.navView = navView;
    this.navViewRight = navViewRight;
    this.rlParent = rlParent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainTalkpodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainTalkpodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only the layout resource differs from ActivityMainBinding; attachToRoot is false so the
    // layout's root reaches bind.
    View root = inflater.inflate(R.layout.activity_main_talkpod, parent, false);
    if (attachToParent) {
      // Requires a non-null parent, as this path calls addView on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainTalkpodBinding bind(@NonNull View rootView) {
    // Records the ID of the first missing view for the error message.
    int id;
    // The order of checks fixes which ID is reported: if both drawer_layout and iv_video_call are
    // missing, only drawer_layout is named, because it is checked first.
    missingId: {
      DrawerLayout drawerLayout = rootView.findViewById(R.id.drawer_layout);
      if (drawerLayout == null) {
        id = R.id.drawer_layout;
        break missingId;
      }

      FragmentContainerView fcvVideoCall = rootView.findViewById(R.id.fcv_video_call);
      if (fcvVideoCall == null) {
        id = R.id.fcv_video_call;
        break missingId;
      }

      ImageView ivVideoCall = rootView.findViewById(R.id.iv_video_call);
      if (ivVideoCall == null) {
        id = R.id.iv_video_call;
        break missingId;
      }

      NavigationView navView = rootView.findViewById(R.id.nav_view);
      if (navView == null) {
        id = R.id.nav_view;
        break missingId;
      }

      NavigationView navViewRight = rootView.findViewById(R.id.nav_view_right);
      if (navViewRight == null) {
        id = R.id.nav_view_right;
        break missingId;
      }

      // Cast without a null check, since the root is the argument itself; a root that is not a
      // ConstraintLayout fails here.
      ConstraintLayout rlParent = (ConstraintLayout) rootView;

      return new ActivityMainTalkpodBinding((ConstraintLayout) rootView, drawerLayout, fcvVideoCall,
          ivVideoCall, navView, navViewRight, rlParent);
    }
    // The ID is set by whichever check broke out of the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
