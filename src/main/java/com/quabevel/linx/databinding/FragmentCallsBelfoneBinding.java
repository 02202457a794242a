/*
 * Binds the belfone calls layout, exposing twenty-one typed view references plus the root.
 * Compared with the layout bound by FragmentCallsBinding, it adds sound-option, GPS, group-asset
 * and voice-status views and a LinearLayout named rlTabs, and it has no tab items. inflate builds
 * the tree and delegates to bind, which checks twenty views one by one in a fixed order and throws
 * a NullPointerException naming the first missing ID. relativeLayoutContainer is not looked up at
 * all: it is the root cast to ConstraintLayout, so it and getRoot refer to the same view object.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;
import com.quabevel.linx.R;

public final class FragmentCallsBelfoneBinding implements ViewBinding {
  /**
   * Same object as relativeLayoutContainer once bind has run; getRoot returns it.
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
   * Not a separate child: bind assigns the root itself here, so anything done through this field
   * affects the whole layout root.
   */
  @NonNull
  public final ConstraintLayout relativeLayoutContainer;

  @NonNull
  public final RelativeLayout rlSoundOptions;

  /**
   * The view found under R.id.rlTabs must be a LinearLayout; findViewById's result is cast to this
   * type on assignment, so any other type makes bind throw ClassCastException.
   */
  @NonNull
  public final LinearLayout rlTabs;

  @NonNull
  public final ImageView selectedContactIcon;

  @NonNull
  public final TextView statsTextView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tvCallHint;

  @NonNull
  public final TextView tvCallStatus;

  @NonNull
  public final TextView tvGPSStatus;

  @NonNull
  public final TextView tvGroupAssetName;

  @NonNull
  public final TextView tvSelectedName;

  @NonNull
  public final TextView tvSoundOp1;

  @NonNull
  public final TextView tvSoundOp2;

  @NonNull
  public final TextView tvVoiceStatus;

  /**
   * Private; its only caller is bind, which passes the root twice, as rootView and as
   * relativeLayoutContainer.
   */
  private FragmentCallsBelfoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView arrowDown, @NonNull Button buttonPTT, @NonNull ImageView ivMessageShortcut,
      @NonNull ImageView ivPTTAnimation, @NonNull ImageView ivSoundOp, @NonNull ImageView ivSoundOp2,
      @NonNull RelativeLayout layoutTopContainer,
      @NonNull ConstraintLayout relativeLayoutContainer, @NonNull RelativeLayout rlSoundOptions,
      @NonNull LinearLayout rlTabs, @NonNull ImageView selectedContactIcon,
      @NonNull TextView statsTextView, @NonNull TabLayout tabLayout, @NonNull TextView tvCallHint,
      @NonNull TextView tvCallStatus, @NonNull TextView tvGPSStatus,
      @NonNull TextView tvGroupAssetName, @NonNull TextView tvSelectedName,
      @NonNull TextView tvSoundOp1, @NonNull TextView tvSoundOp2, @NonNull TextView tvVoiceStatus) {
    this.rootView = rootView;
    this.arrowDown = arrowDown;
    this.buttonPTT = buttonPTT;
    this.ivMessageShortcut = ivMessageShortcut;
    this.ivPTTAnimation = ivPTTAnimation;
    this.ivSoundOp = ivSoundOp;
    this.ivSoundOp2 = ivSoundOp2;
    this.layoutTopContainer = layoutTopContainer;
    this.relativeLayoutContainer = relativeLayoutContainer;
    this.rlSoundOptions = rlSoundOptions;
    this.rlTabs = rlTabs;
    this.selectedContactIcon = selectedContactIcon;
    this.statsTextView = statsTextView;
    this.tabLayout = tabLayout;
    this.tvCallHint = tvCallHint;
    this.tvCallStatus = tvCallStatus;
    this.tvGPSStatus = tvGPSStatus;
    this.tvGroupAssetName = tvGroupAssetName;
    this.tvSelectedName = tvSelectedName;
    this.tvSoundOp1 = tvSoundOp1;
    this.tvSoundOp2 = tvSoundOp2;
    this.tvVoiceStatus = tvVoiceStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallsBelfoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached view tree with no parent to take layout parameters from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCallsBelfoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only shapes layout parameters here; the view is added to it below only
    // when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_calls_belfone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallsBelfoneBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the first missing view. For example,
    // if tvGPSStatus is missing, the fourteen lookups before it succeed, id equals
    // R.id.tvGPSStatus when the break happens, and tvGroupAssetName and the views after it are
    // never searched.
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

      // The root assignment above leaves id untouched and cannot fail the null check, so a break
      // from here on still reports the view that is actually missing.
      id = R.id.rlSoundOptions;
      RelativeLayout rlSoundOptions = rootView.findViewById(id);
      if (rlSoundOptions == null) {
        break missingId;
      }

      id = R.id.rlTabs;
      // Only the type differs from the RelativeLayout lookups around it; a view of another type
      // under this ID fails the cast rather than the null check.
      LinearLayout rlTabs = rootView.findViewById(id);
      if (rlTabs == null) {
        break missingId;
      }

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

      id = R.id.tvGPSStatus;
      TextView tvGPSStatus = rootView.findViewById(id);
      if (tvGPSStatus == null) {
        break missingId;
      }

      id = R.id.tvGroupAssetName;
      TextView tvGroupAssetName = rootView.findViewById(id);
      if (tvGroupAssetName == null) {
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

      id = R.id.tvVoiceStatus;
      TextView tvVoiceStatus = rootView.findViewById(id);
      if (tvVoiceStatus == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument; both casts yield the same object, so the
      // binding holds two references to one view.
      return new FragmentCallsBelfoneBinding((ConstraintLayout) rootView, arrowDown, buttonPTT,
          ivMessageShortcut, ivPTTAnimation, ivSoundOp, ivSoundOp2, layoutTopContainer,
          relativeLayoutContainer, rlSoundOptions, rlTabs, selectedContactIcon, statsTextView,
          tabLayout, tvCallHint, tvCallStatus, tvGPSStatus, tvGroupAssetName, tvSelectedName,
          tvSoundOp1, tvSoundOp2, tvVoiceStatus);
    }
    // Turns the numeric ID into its resource name, for example
    // "com.quabevel.linx:id/tvVoiceStatus", for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
