/*
 * Binds the settings dialog layout and exposes its text input wrapper, image, switches, labels and
 * server address field as typed fields. inflate inflates R.layout.layout_dialog_settings without
 * attaching it, adds the root to parent only when asked, and then calls bind. bind looks up nine
 * views by id in a fixed order and stops at the first one missing, naming it in a
 * NullPointerException. Otherwise it builds a binding whose fields are all non-null.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.quabevel.linx.R;

public final class LayoutDialogSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field holds the TextInputLayout wrapper, not an EditText; its inner field comes from
   * getEditText().
   */
  @NonNull
  public final TextInputLayout editText;

  @NonNull
  public final ImageView imageView2;

  /**
   * The only switch typed as SwitchCompat; the other three are platform Switch widgets, so code
   * that handles all four together can treat them only as CompoundButton.
   */
  @NonNull
  public final SwitchCompat imeiSwitch;

  @NonNull
  public final Switch switchUpdatesMobile;

  @NonNull
  public final Switch switchUpdatesWiFi;

  @NonNull
  public final Switch switchVocalNotification;

  @NonNull
  public final TextView tvAutoUpdates;

  @NonNull
  public final TextView vocalNotifications;

  /**
   * A plain EditText found directly by id, separate from the editText wrapper.
   */
  @NonNull
  public final EditText webServerIP;

  private LayoutDialogSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputLayout editText, @NonNull ImageView imageView2,
      @NonNull SwitchCompat imeiSwitch, @NonNull Switch switchUpdatesMobile,
      @NonNull Switch switchUpdatesWiFi, @NonNull Switch switchVocalNotification,
      @NonNull TextView tvAutoUpdates, @NonNull TextView vocalNotifications,
      @NonNull EditText webServerIP) {
    this.rootView = rootView;
    this.editText = editText;
    this.imageView2 = imageView2;
    this.imeiSwitch = imeiSwitch;
    this.switchUpdatesMobile = switchUpdatesMobile;
    this.switchUpdatesWiFi = switchUpdatesWiFi;
    this.switchVocalNotification = switchVocalNotification;
    this.tvAutoUpdates = tvAutoUpdates;
    this.vocalNotifications = vocalNotifications;
    this.webServerIP = webServerIP;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false builds the root's layout parameters for that parent and still
    // returns the ConstraintLayout itself for bind to cast.
    View root = inflater.inflate(R.layout.layout_dialog_settings, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.editText;
      TextInputLayout editText = rootView.findViewById(id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = rootView.findViewById(id);
      if (imageView2 == null) {
        break missingId;
      }

      // Resource ids with underscores feed camel-case fields: imei_switch fills imeiSwitch, and
      // vocal_notifications fills vocalNotifications.
      id = R.id.imei_switch;
      SwitchCompat imeiSwitch = rootView.findViewById(id);
      if (imeiSwitch == null) {
        break missingId;
      }

      id = R.id.switchUpdatesMobile;
      Switch switchUpdatesMobile = rootView.findViewById(id);
      if (switchUpdatesMobile == null) {
        break missingId;
      }

      id = R.id.switchUpdatesWiFi;
      Switch switchUpdatesWiFi = rootView.findViewById(id);
      if (switchUpdatesWiFi == null) {
        break missingId;
      }

      id = R.id.switchVocalNotification;
      Switch switchVocalNotification = rootView.findViewById(id);
      if (switchVocalNotification == null) {
        break missingId;
      }

      id = R.id.tvAutoUpdates;
      TextView tvAutoUpdates = rootView.findViewById(id);
      if (tvAutoUpdates == null) {
        break missingId;
      }

      id = R.id.vocal_notifications;
      TextView vocalNotifications = rootView.findViewById(id);
      if (vocalNotifications == null) {
        break missingId;
      }

      id = R.id.webServerIP;
      EditText webServerIP = rootView.findViewById(id);
      if (webServerIP == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every lookup succeeds, so a missing child
      // is reported before a wrong root type could raise ClassCastException.
      return new LayoutDialogSettingsBinding((ConstraintLayout) rootView, editText, imageView2,
          imeiSwitch, switchUpdatesMobile, switchUpdatesWiFi, switchVocalNotification,
          tvAutoUpdates, vocalNotifications, webServerIP);
    }
    // Example: if switchUpdatesWiFi is absent, id still holds R.id.switchUpdatesWiFi at the break,
    // so the exception names that view and not a later one such as webServerIP.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
