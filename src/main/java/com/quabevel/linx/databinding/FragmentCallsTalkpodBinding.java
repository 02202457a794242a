/*
 * Gives typed access to the views of the fragment_calls_talkpod layout, so callers need not look
 * them up by id each time. Both inflate methods end in bind, and a caller can also call bind on a
 * view it inflated itself. bind looks up each required id under the root and hands the results to
 * the private constructor. If an id is not found, bind throws instead of returning a partly filled
 * object. The root is a ConstraintLayout and doubles as relativeLayoutContainer.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.quabevel.linx.R;

public final class FragmentCallsTalkpodBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; when built by bind it is the same object as
   * relativeLayoutContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowDown;

  @NonNull
  public final Button buttonPTT;

  @NonNull
  public final ImageView ivMessageShortcut;

  @NonNull
  public final ImageView ivPTTAnimation;

  @NonNull
  public final ImageView ivSoundOp;

  @NonNull
  public final ImageView ivSoundOp2;

  @NonNull
  public final RelativeLayout layoutTopContainer;

  /**
   * Filled with the root view itself rather than by an id lookup, so it and getRoot refer to one
   * object.
   */
  @NonNull
  public final ConstraintLayout relativeLayoutContainer;

  @NonNull
  public final ImageView selectedContactIcon;

  @NonNull
  public final TextView statsTextView;

  @NonNull
  public final TabItem tab1;

  @NonNull
  public final TabItem tab2;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tvCallHint;

  @NonNull
  public final TextView tvCallStatus;

  @NonNull
  public final TextView tvSelectedName;

  @NonNull
  public final TextView tvSoundOp1;

  @NonNull
  public final TextView tvSoundOp2;

  @NonNull
  public final TextView usernameCalls;

  /**
   * Private, so instances come only from bind; it stores the references as given and relies on
   * bind having rejected any null.
   */
  private FragmentCallsTalkpodBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrowDown,
      @NonNull Button buttonPTT, @NonNull ImageView ivMessageShortcut,
      @NonNull ImageView ivPTTAnimation, @NonNull ImageView ivSoundOp,
      @NonNull ImageView ivSoundOp2, @NonNull RelativeLayout layoutTopContainer,
      @NonNull ConstraintLayout relativeLayoutContainer, @NonNull ImageView selectedContactIcon,
      @NonNull TextView statsTextView, @NonNull TabItem tab1, @NonNull TabItem tab2,
      @NonNull TabLayout tabLayout, @NonNull TextView tvCallHint, @NonNull TextView tvCallStatus,
      @NonNull TextView tvSelectedName, @NonNull TextView tvSoundOp1, @NonNull TextView tvSoundOp2,
      @NonNull TextView usernameCalls) {
    this.rootView = rootView;
    this.arrowDown = arrowDown;
    this.buttonPTT = buttonPTT;
    this.ivMessageShortcut = ivMessageShortcut;
    this.ivPTTAnimation = ivPTTAnimation;
    this.ivSoundOp = ivSoundOp;
    this.ivSoundOp2 = ivSoundOp2;
    this.layoutTopContainer = layoutTopContainer;
    this.relativeLayoutContainer = relativeLayoutContainer;
    this.selectedContactIcon = selectedContactIcon;
    this.statsTextView = statsTextView;
    this.tab1 = tab1;
    this.tab2 = tab2;
    this.tabLayout = tabLayout;
    this.tvCallHint = tvCallHint;
    this.tvCallStatus = tvCallStatus;
    this.tvSelectedName = tvSelectedName;
    this.tvSoundOp1 = tvSoundOp1;
    this.tvSoundOp2 = tvSoundOp2;
    this.usernameCalls = usernameCalls;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallsTalkpodBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, so the root's
    // layout_ attributes are ignored until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCallsTalkpodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build matching layout params, but attaching is left
    // to addView below; inflating with attach true would return the parent instead of this
    // layout's root.
    View root = inflater.inflate(R.layout.fragment_calls_talkpod, parent, false);
    // Passing true with a null parent throws a NullPointerException at addView, so a parent is
    // required whenever attaching is asked for.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallsTalkpodBinding bind(@NonNull View rootView) {
    // id is set before every lookup, so when a break leaves the block it still holds the id that
    // was not found; the first missing view ends the search and later ids are not checked.
    int id;
    missingId: {
      id = R.id.arrowDown;
      // findViewById searches rootView and its descendants and returns null when no view has the
      // id; a view of another class under this id throws ClassCastException rather than the
      // missing-view error.
      ImageView arrowDown = rootView.findViewById(id);
      if (arrowDown == null) {
        break missingId;
      }

      id = R.id.buttonPTT;
      Button buttonPTT = rootView.findViewById(id);
      if (buttonPTT == null) {
        break missingId;
      }

      id = R.id.ivMessageShortcut;
      ImageView ivMessageShortcut = rootView.findViewById(id);
      if (ivMessageShortcut == null) {
        break missingId;
      }

      id = R.id.ivPTTAnimation;
      ImageView ivPTTAnimation = rootView.findViewById(id);
      if (ivPTTAnimation == null) {
        break missingId;
      }

      id = R.id.ivSoundOp;
      ImageView ivSoundOp = rootView.findViewById(id);
      if (ivSoundOp == null) {
        break missingId;
      }

      id = R.id.ivSoundOp2;
      ImageView ivSoundOp2 = rootView.findViewById(id);
      if (ivSoundOp2 == null) {
        break missingId;
      }

      id = R.id.layoutTopContainer;
      RelativeLayout layoutTopContainer = rootView.findViewById(id);
      if (layoutTopContainer == null) {
        break missingId;
      }

      // The root is cast here, partway through the lookups, so a root that is not a
      // ConstraintLayout throws ClassCastException before the remaining ids are checked; id is not
      // updated because nothing can be missing.
      ConstraintLayout relativeLayoutContainer = (ConstraintLayout) rootView;

      id = R.id.selectedContactIcon;
      ImageView selectedContactIcon = rootView.findViewById(id);
      if (selectedContactIcon == null) {
        break missingId;
      }

      id = R.id.statsTextView;
      TextView statsTextView = rootView.findViewById(id);
      if (statsTextView == null) {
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

      id = R.id.tvCallHint;
      TextView tvCallHint = rootView.findViewById(id);
      if (tvCallHint == null) {
        break missingId;
      }

      id = R.id.tvCallStatus;
      TextView tvCallStatus = rootView.findViewById(id);
      if (tvCallStatus == null) {
        break missingId;
      }

      id = R.id.tvSelectedName;
      TextView tvSelectedName = rootView.findViewById(id);
      if (tvSelectedName == null) {
        break missingId;
      }

      id = R.id.tvSoundOp1;
      TextView tvSoundOp1 = rootView.findViewById(id);
      if (tvSoundOp1 == null) {
        break missingId;
      }

      id = R.id.tvSoundOp2;
      TextView tvSoundOp2 = rootView.findViewById(id);
      if (tvSoundOp2 == null) {
        break missingId;
      }

      // The layout id is username_calls, so that resource name, not the field name, is what
      // appears in the error.
      id = R.id.username_calls;
      TextView usernameCalls = rootView.findViewById(id);
      if (usernameCalls == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; rootView is cast again, so the first and ninth
      // arguments are the same object.
      return new FragmentCallsTalkpodBinding((ConstraintLayout) rootView, arrowDown, buttonPTT,
          ivMessageShortcut, ivPTTAnimation, ivSoundOp, ivSoundOp2, layoutTopContainer,
          relativeLayoutContainer, selectedContactIcon, statsTextView, tab1, tab2, tabLayout,
          tvCallHint, tvCallStatus, tvSelectedName, tvSoundOp1, tvSoundOp2, usernameCalls);
    }
    // getResourceName turns the numeric id into its package:type/name form so the message names
    // the view, for example "com.quabevel.linx:id/tvCallHint".
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is raised without any dereference, so code that handles a missing
    // view has to catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
