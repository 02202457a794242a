/*
 * Binds one alert list row whose ConstraintLayout root holds an icon and three text labels.
 * inflate inflates R.layout.layout_row_alerts and passes the root to bind. bind finds the four
 * children by id and throws with the resource name of the first one missing. The layoutRecording
 * field is not looked up; it is the root itself.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class LayoutRowAlertsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView alertIcon;

  @NonNull
  public final TextView alertName;

  @NonNull
  public final TextView alertTime;

  @NonNull
  public final TextView alertTypeDescription;

  /**
   * The same object that getRoot returns, not a separate child.
   */
  @NonNull
  public final ConstraintLayout layoutRecording;

  private LayoutRowAlertsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView alertIcon, @NonNull TextView alertName, @NonNull TextView alertTime,
      @NonNull TextView alertTypeDescription, @NonNull ConstraintLayout layoutRecording) {
    this.rootView = rootView;
    this.alertIcon = alertIcon;
    this.alertName = alertName;
    this.alertTime = alertTime;
    this.alertTypeDescription = alertTypeDescription;
    this.layoutRecording = layoutRecording;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRowAlertsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRowAlertsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned row root, not parent, is what goes to bind.
    View root = inflater.inflate(R.layout.layout_row_alerts, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRowAlertsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.alertIcon;
      ImageView alertIcon = rootView.findViewById(id);
      if (alertIcon == null) {
        break missingId;
      }

      id = R.id.alertName;
      TextView alertName = rootView.findViewById(id);
      if (alertName == null) {
        break missingId;
      }

      id = R.id.alertTime;
      TextView alertTime = rootView.findViewById(id);
      if (alertTime == null) {
        break missingId;
      }

      id = R.id.alertTypeDescription;
      TextView alertTypeDescription = rootView.findViewById(id);
      if (alertTypeDescription == null) {
        break missingId;
      }

      // Taken from a cast of the root rather than from findViewById, so a root that is not a
      // ConstraintLayout throws ClassCastException, but only after all four lookups have passed.
      ConstraintLayout layoutRecording = (ConstraintLayout) rootView;

      return new LayoutRowAlertsBinding((ConstraintLayout) rootView, alertIcon, alertName,
          alertTime, alertTypeDescription, layoutRecording);
    }
    // Example: a row missing alertTime leaves id at R.id.alertTime, so alertTypeDescription is not
    // looked up and the message names the resource for alertTime.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
