/*
 * Gives typed, final references to the views of the activity_ptt_advanced_settings layout, so
 * callers need no findViewById calls or casts of their own. Both inflate overloads turn the layout
 * into a view tree and pass its root to bind. bind looks up seven child views by id in a fixed
 * order, casts the root to ConstraintLayout and hands everything to the private constructor. bind
 * also works on a tree inflated elsewhere, as long as every id is present. A binding is only
 * created once all seven views have been found, so none of its fields is ever null.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class ActivityPttAdvancedSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView activityMainPttSettingsBack;

  @NonNull
  public final TextView activityMainPttSettingsTitle;

  @NonNull
  public final LinearLayout activityMainPttSettingsToolbar;

  @NonNull
  public final FrameLayout activityPttSettingsFragmentAdhoc;

  @NonNull
  public final FrameLayout activityPttSettingsFragmentGroup;

  @NonNull
  public final FrameLayout activityPttSettingsFragmentHangtime;

  @NonNull
  public final FrameLayout activityPttSettingsFragmentPrivate;

  /**
   * Private, so bind is the only way to create a binding; the constructor stores the references as
   * given and checks nothing, relying on bind to have found every view first.
   */
  private ActivityPttAdvancedSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView activityMainPttSettingsBack,
      @NonNull TextView activityMainPttSettingsTitle,
      @NonNull LinearLayout activityMainPttSettingsToolbar,
      @NonNull FrameLayout activityPttSettingsFragmentAdhoc,
      @NonNull FrameLayout activityPttSettingsFragmentGroup,
      @NonNull FrameLayout activityPttSettingsFragmentHangtime,
      @NonNull FrameLayout activityPttSettingsFragmentPrivate) {
    this.rootView = rootView;
    this.activityMainPttSettingsBack = activityMainPttSettingsBack;
    this.activityMainPttSettingsTitle = activityMainPttSettingsTitle;
    this.activityMainPttSettingsToolbar = activityMainPttSettingsToolbar;
    this.activityPttSettingsFragmentAdhoc = activityPttSettingsFragmentAdhoc;
    this.activityPttSettingsFragmentGroup = activityPttSettingsFragmentGroup;
    this.activityPttSettingsFragmentHangtime = activityPttSettingsFragmentHangtime;
    this.activityPttSettingsFragmentPrivate = activityPttSettingsFragmentPrivate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPttAdvancedSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and no container supplies layout parameters for the
    // root; the caller must add getRoot() to the screen itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPttAdvancedSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false while still passing parent, so the parent can build
    // matching LayoutParams for the root. Attaching happens separately below, so bind receives the
    // layout's own root and not the parent, which inflate would return if attachToRoot were true.
    View root = inflater.inflate(R.layout.activity_ptt_advanced_settings, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; parent must then be non-null, or this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPttAdvancedSettingsBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id for the error message.
    int id;
    missingId: {
      // The order of these lookups decides which id gets reported. For example, if both the title
      // and the toolbar are absent, bind leaves at the title, and only its name appears in the
      // message.
      id = R.id.activity_main_ptt_settings_back;
      ImageView activityMainPttSettingsBack = rootView.findViewById(id);
      if (activityMainPttSettingsBack == null) {
        break missingId;
      }

      id = R.id.activity_main_ptt_settings_title;
      TextView activityMainPttSettingsTitle = rootView.findViewById(id);
      if (activityMainPttSettingsTitle == null) {
        break missingId;
      }

      id = R.id.activity_main_ptt_settings_toolbar;
      LinearLayout activityMainPttSettingsToolbar = rootView.findViewById(id);
      if (activityMainPttSettingsToolbar == null) {
        break missingId;
      }

      id = R.id.activity_ptt_settings_fragment_adhoc;
      FrameLayout activityPttSettingsFragmentAdhoc = rootView.findViewById(id);
      if (activityPttSettingsFragmentAdhoc == null) {
        break missingId;
      }

      id = R.id.activity_ptt_settings_fragment_group;
      FrameLayout activityPttSettingsFragmentGroup = rootView.findViewById(id);
      if (activityPttSettingsFragmentGroup == null) {
        break missingId;
      }

      id = R.id.activity_ptt_settings_fragment_hangtime;
      FrameLayout activityPttSettingsFragmentHangtime = rootView.findViewById(id);
      if (activityPttSettingsFragmentHangtime == null) {
        break missingId;
      }

      id = R.id.activity_ptt_settings_fragment_private;
      FrameLayout activityPttSettingsFragmentPrivate = rootView.findViewById(id);
      if (activityPttSettingsFragmentPrivate == null) {
        break missingId;
      }

      // The root is cast here, after every child lookup has passed. If the root is not a
      // ConstraintLayout, this throws ClassCastException and not the missing-view error.
      return new ActivityPttAdvancedSettingsBinding((ConstraintLayout) rootView,
          activityMainPttSettingsBack, activityMainPttSettingsTitle, activityMainPttSettingsToolbar,
          activityPttSettingsFragmentAdhoc, activityPttSettingsFragmentGroup,
          activityPttSettingsFragmentHangtime, activityPttSettingsFragmentPrivate);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the exception
    // names the missing view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
