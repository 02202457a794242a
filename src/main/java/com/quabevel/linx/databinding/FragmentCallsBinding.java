/*
 * Binds the calls layout, exposing eighteen typed view references plus the root, including two tab
 * items under a tab layout. inflate builds the tree and hands it to bind, which searches for
 * seventeen views by ID in a fixed order and throws a NullPointerException naming the first one
 * missing. relativeLayoutContainer is the root itself cast to ConstraintLayout, not a looked-up
 * child, so it and getRoot return the same object. Every field is final and non-null once bind
 * returns.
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

public final class FragmentCallsBinding implements ViewBinding {
  /**
   * Returned by getRoot; identical to relativeLayoutContainer after bind.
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
   * Holds the layout root rather than a nested container, so layout changes made through it apply
   * to the whole fragment view.
   */
  @NonNull
  public final ConstraintLayout relativeLayoutContainer;

  @NonNull
  public final ImageView selectedContactIcon;

  @NonNull
  public final TextView statsTextView;

  /**
   * Looked up like any other view; bind throws if no view with R.id.tab1 is found under the root.
   */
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

  /**
   * Private; reached only through bind, which passes the root twice, as rootView and
   * relativeLayoutContainer.
   */
  private FragmentCallsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrowDown,
      @NonNull Button buttonPTT, @NonNull ImageView ivMessageShortcut,
      @NonNull ImageView ivPTTAnimation, @NonNull ImageView ivSoundOp, @NonNull ImageView ivSoundOp2,
      @NonNull RelativeLayout layoutTopContainer,
      @NonNull ConstraintLayout relativeLayoutContainer,
      @NonNull ImageView selectedContactIcon, @NonNull TextView statsTextView,
      @NonNull TabItem tab1, @NonNull TabItem tab2, @NonNull TabLayout tabLayout,
      @NonNull TextView tvCallHint, @NonNull TextView tvCallStatus,
      @NonNull TextView tvSelectedName, @NonNull TextView tvSoundOp1, @NonNull TextView tvSoundOp2) {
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
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to resolve layout parameters against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCallsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater; when attachToParent is true the view is added
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_calls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallsBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its ID to id first, so a break leaves the missing view's ID behind. For
    // example, if tab1 is missing, the nine lookups before it succeed, id equals R.id.tab1, and
    // tab2, tabLayout and the text views after them are never searched.
    missingId: {
      id = R.id.arrowDown;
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

      // The container is the root view itself
      ConstraintLayout relativeLayoutContainer = (ConstraintLayout) rootView;

      // The root assignment above does not change id, so the next reported ID still comes from a
      // real lookup.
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

      // All seventeen lookups passed; the root is cast again for rootView, so this and
      // relativeLayoutContainer are one object, and a non-ConstraintLayout root fails with
      // ClassCastException.
      return new FragmentCallsBinding((ConstraintLayout) rootView, arrowDown, buttonPTT,
          ivMessageShortcut, ivPTTAnimation, ivSoundOp, ivSoundOp2, layoutTopContainer,
          relativeLayoutContainer, selectedContactIcon, statsTextView, tab1, tab2, tabLayout,
          tvCallHint, tvCallStatus, tvSelectedName, tvSoundOp1, tvSoundOp2);
    }
    // Resolves the ID to a name like "com.quabevel.linx:id/tab2" for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is returned; callers see either a fully populated object or this
    // exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
