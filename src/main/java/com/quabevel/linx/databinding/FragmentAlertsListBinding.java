/*
 * Wraps the inflated alerts-list layout and holds typed references to its ten named child views,
 * so callers reach them as fields instead of repeated lookups. Either inflate overload creates the
 * view tree and hands it to bind. bind looks up every required view under the root and stops with
 * a NullPointerException naming the first one it cannot find. bind also casts the root to
 * ConstraintLayout for getRoot, so the layout root must be of that type. All fields are final and
 * set once in the private constructor, so an instance reflects exactly one view tree.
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
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.quabevel.linx.R;

public final class FragmentAlertsListBinding implements ViewBinding {
  /**
   * The top of the view tree; getRoot returns this same object, and every public field was found
   * by searching from it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivNoAlertEvents;

  @NonNull
  public final RecyclerView listAlerts;

  @NonNull
  public final RelativeLayout rlNoAlertEvents;

  @NonNull
  public final RelativeLayout rlTabs;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  @NonNull
  public final TabItem tab1;

  @NonNull
  public final TabItem tab2;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tvNoAlertEvents;

  @NonNull
  public final TextView tvRefreshTime;

  /**
   * Private so that instances only come from bind, which has already checked that none of these
   * arguments is null.
   */
  private FragmentAlertsListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivNoAlertEvents, @NonNull RecyclerView listAlerts,
      @NonNull RelativeLayout rlNoAlertEvents, @NonNull RelativeLayout rlTabs,
      @NonNull ShimmerFrameLayout shimmerViewContainer, @NonNull TabItem tab1,
      @NonNull TabItem tab2, @NonNull TabLayout tabLayout, @NonNull TextView tvNoAlertEvents,
      @NonNull TextView tvRefreshTime) {
    this.rootView = rootView;
    this.ivNoAlertEvents = ivNoAlertEvents;
    this.listAlerts = listAlerts;
    this.rlNoAlertEvents = rlNoAlertEvents;
    this.rlTabs = rlTabs;
    this.shimmerViewContainer = shimmerViewContainer;
    this.tab1 = tab1;
    this.tab2 = tab2;
    this.tabLayout = tabLayout;
    this.tvNoAlertEvents = tvNoAlertEvents;
    this.tvRefreshTime = tvRefreshTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlertsListBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false means the root's layout parameters are not resolved against any
    // container and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlertsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent only supplies layout parameters. Attachment happens
    // afterwards when attachToParent is true, so parent must be non-null in that case or the
    // addView call throws.
    View root = inflater.inflate(R.layout.fragment_alerts_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlertsListBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so breaking out of this labeled block leaves
    // id holding the first view that was not found; views after it are never looked up.
    missingId: {
      id = R.id.ivNoAlertEvents;
      ImageView ivNoAlertEvents = rootView.findViewById(id);
      if (ivNoAlertEvents == null) {
        break missingId;
      }

      id = R.id.listAlerts;
      RecyclerView listAlerts = rootView.findViewById(id);
      if (listAlerts == null) {
        break missingId;
      }

      id = R.id.rlNoAlertEvents;
      RelativeLayout rlNoAlertEvents = rootView.findViewById(id);
      if (rlNoAlertEvents == null) {
        break missingId;
      }

      id = R.id.rlTabs;
      RelativeLayout rlTabs = rootView.findViewById(id);
      if (rlTabs == null) {
        break missingId;
      }

      id = R.id.shimmer_view_container;
      ShimmerFrameLayout shimmerViewContainer = rootView.findViewById(id);
      if (shimmerViewContainer == null) {
        break missingId;
      }

      id = R.id.tab1;
      TabItem tab1 = rootView.findViewById(id);
      if (tab1 == null) {
        break missingId;
      }

      id = R.id.tab2;
      TabItem tab2 = rootView.findViewById(id);
      if (tab2 == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvNoAlertEvents;
      TextView tvNoAlertEvents = rootView.findViewById(id);
      if (tvNoAlertEvents == null) {
        break missingId;
      }

      id = R.id.tvRefreshTime;
      TextView tvRefreshTime = rootView.findViewById(id);
      if (tvRefreshTime == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new FragmentAlertsListBinding((ConstraintLayout) rootView, ivNoAlertEvents, listAlerts,
          rlNoAlertEvents, rlTabs, shimmerViewContainer, tab1, tab2, tabLayout, tvNoAlertEvents,
          tvRefreshTime);
    }
    // The resource name, for example "com.quabevel.linx:id/tabLayout", makes the error point at
    // the exact missing view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if only listAlerts is absent, the ivNoAlertEvents check passes, the second
    // check breaks, and the message ends with the name of R.id.listAlerts. No partial binding is
    // ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
