/*
 * Binds one alert-definition row: a CardView holding an icon, five text labels and an action
 * button. Callers get an instance from inflate, which inflates
 * R.layout.layout_row_alert_definition and passes the root to bind, or by calling bind on a row
 * that is already inflated. bind finds seven children by id in order and throws a
 * NullPointerException naming the first one missing, so a binding never holds a null view.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class LayoutRowAlertDefinitionBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView alertCreationTime;

  @NonNull
  public final TextView alertDescription;

  @NonNull
  public final ImageView alertIcon;

  @NonNull
  public final TextView alertName;

  @NonNull
  public final TextView alertOwner;

  @NonNull
  public final TextView alertZoneName;

  @NonNull
  public final Button buttonAlertAction;

  private LayoutRowAlertDefinitionBinding(@NonNull CardView rootView,
      @NonNull TextView alertCreationTime, @NonNull TextView alertDescription,
      @NonNull ImageView alertIcon, @NonNull TextView alertName, @NonNull TextView alertOwner,
      @NonNull TextView alertZoneName, @NonNull Button buttonAlertAction) {
    this.rootView = rootView;
    this.alertCreationTime = alertCreationTime;
    this.alertDescription = alertDescription;
    this.alertIcon = alertIcon;
    this.alertName = alertName;
    this.alertOwner = alertOwner;
    this.alertZoneName = alertZoneName;
    this.buttonAlertAction = buttonAlertAction;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRowAlertDefinitionBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRowAlertDefinitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The card's layout parameters are built for parent when one is given; attaching is left to
    // the branch below, so the returned view stays the card.
    View root = inflater.inflate(R.layout.layout_row_alert_definition, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRowAlertDefinitionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.alertCreationTime;
      TextView alertCreationTime = rootView.findViewById(id);
      if (alertCreationTime == null) {
        break missingId;
      }

      id = R.id.alertDescription;
      TextView alertDescription = rootView.findViewById(id);
      if (alertDescription == null) {
        break missingId;
      }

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

      id = R.id.alertOwner;
      TextView alertOwner = rootView.findViewById(id);
      if (alertOwner == null) {
        break missingId;
      }

      id = R.id.alertZoneName;
      TextView alertZoneName = rootView.findViewById(id);
      if (alertZoneName == null) {
        break missingId;
      }

      id = R.id.buttonAlertAction;
      Button buttonAlertAction = rootView.findViewById(id);
      if (buttonAlertAction == null) {
        break missingId;
      }

      // The root is cast to CardView only after all seven lookups succeed; a root of another type
      // throws ClassCastException here.
      return new LayoutRowAlertDefinitionBinding((CardView) rootView, alertCreationTime,
          alertDescription, alertIcon, alertName, alertOwner, alertZoneName, buttonAlertAction);
    }
    // Example: if alertOwner is absent, the first four lookups succeed, id holds R.id.alertOwner
    // at the break, and alertZoneName and buttonAlertAction are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
