/*
 * Binds the activity_main_cyrnsettings layout: a back image, a frame layout used as a fragment
 * container, a title text and a toolbar linear layout. inflate builds the view tree and delegates
 * to bind, which resolves the four views by ID and constructs the binding. If any is absent, bind
 * throws a NullPointerException naming the first absent resource. Holding a binding guarantees all
 * four fields refer to views inside the tree returned by getRoot.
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

public final class ActivityMainCyrnsettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView activityMainCyrnSettingsBack;

  /**
   * A plain FrameLayout; any fragment placed in it is managed elsewhere, since this class only
   * stores the reference.
   */
  @NonNull
  public final FrameLayout activityMainCyrnSettingsFragmentContainer;

  @NonNull
  public final TextView activityMainCyrnSettingsTitle;

  @NonNull
  public final LinearLayout activityMainCyrnSettingsToolbar;

  private ActivityMainCyrnsettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView activityMainCyrnSettingsBack,
      @NonNull FrameLayout activityMainCyrnSettingsFragmentContainer,
      @NonNull TextView activityMainCyrnSettingsTitle,
      @NonNull LinearLayout activityMainCyrnSettingsToolbar) {
    this.rootView = rootView;
    this.activityMainCyrnSettingsBack = activityMainCyrnSettingsBack;
    this.activityMainCyrnSettingsFragmentContainer = activityMainCyrnSettingsFragmentContainer;
    this.activityMainCyrnSettingsTitle = activityMainCyrnSettingsTitle;
    this.activityMainCyrnSettingsToolbar = activityMainCyrnSettingsToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainCyrnsettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // A convenience overload with no parent and no attaching, suited to
    // setContentView(binding.getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainCyrnsettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; with attachToRoot false the inflater returns the
    // layout root, which bind casts to ConstraintLayout.
    View root = inflater.inflate(R.layout.activity_main_cyrnsettings, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, since this call dereferences it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainCyrnsettingsBinding bind(@NonNull View rootView) {
    // Records the ID of the first missing view for the error message.
    int id;
    // Lookups follow the field order back, fragment container, title, toolbar. If back and
    // fragment container are found but the title is not, id becomes
    // R.id.activity_main_cyrn_settings_title and the toolbar lookup does not run.
    missingId: {
      ImageView activityMainCyrnSettingsBack = rootView.findViewById(R.id.activity_main_cyrn_settings_back);
      if (activityMainCyrnSettingsBack == null) {
        id = R.id.activity_main_cyrn_settings_back;
        break missingId;
      }

      FrameLayout activityMainCyrnSettingsFragmentContainer = rootView.findViewById(R.id.activity_main_cyrn_settings_fragment_container);
      if (activityMainCyrnSettingsFragmentContainer == null) {
        id = R.id.activity_main_cyrn_settings_fragment_container;
        break missingId;
      }

      TextView activityMainCyrnSettingsTitle = rootView.findViewById(R.id.activity_main_cyrn_settings_title);
      if (activityMainCyrnSettingsTitle == null) {
        id = R.id.activity_main_cyrn_settings_title;
        break missingId;
      }

      LinearLayout activityMainCyrnSettingsToolbar = rootView.findViewById(R.id.activity_main_cyrn_settings_toolbar);
      if (activityMainCyrnSettingsToolbar == null) {
        id = R.id.activity_main_cyrn_settings_toolbar;
        break missingId;
      }

      // Reached only when all four lookups returned non-null views; the cast fails if the root is
      // not a ConstraintLayout.
      return new ActivityMainCyrnsettingsBinding((ConstraintLayout) rootView,
          activityMainCyrnSettingsBack, activityMainCyrnSettingsFragmentContainer,
          activityMainCyrnSettingsTitle, activityMainCyrnSettingsToolbar);
    }
    // The thrown message combines the fixed prefix with the resource name of the recorded ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
