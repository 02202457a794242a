/*
 * Binds the activity_login layout to fourteen public view fields: the login button, keep-signed
 * checkbox, two floating action buttons, username and password inputs with their TextInputLayout
 * wrappers, and several text and image views. inflate turns the layout resource into a view tree
 * and passes its root to bind. bind looks up every view by ID in a fixed order and builds the
 * instance only when all are present. Otherwise it throws a NullPointerException carrying the
 * resource name of the first absent view. The fields are final and never reassigned after
 * construction.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quabevel.linx.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final CheckBox cbKeepSigned;

  @NonNull
  public final FloatingActionButton fabSettings;

  @NonNull
  public final TextView forgotPassword;

  /**
   * Holds the same object as rootView, because bind assigns it from the root itself rather than
   * from a lookup.
   */
  @NonNull
  public final ConstraintLayout layoutRoot;

  @NonNull
  public final TextView linkQrcode;

  @NonNull
  public final AppCompatImageView linxLogo;

  @NonNull
  public final FloatingActionButton menuTalkpod;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final TextInputLayout tilUsername;

  @NonNull
  public final TextView tvPoweredByLinx;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final EditText username;

  /**
   * Private, so instances come only from bind, which checks each argument for null first; argument
   * order must match the parameter list exactly because several share a type.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnLogin,
      @NonNull CheckBox cbKeepSigned, @NonNull FloatingActionButton fabSettings,
      @NonNull TextView forgotPassword, @NonNull ConstraintLayout layoutRoot,
      @NonNull TextView linkQrcode, @NonNull AppCompatImageView linxLogo,
      @NonNull FloatingActionButton menuTalkpod, @NonNull TextInputEditText password,
      @NonNull TextInputLayout tilPassword, @NonNull TextInputLayout tilUsername,
      @NonNull TextView tvPoweredByLinx, @NonNull TextView tvVersion, @NonNull EditText username) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.cbKeepSigned = cbKeepSigned;
    this.fabSettings = fabSettings;
    this.forgotPassword = forgotPassword;
    this.layoutRoot = layoutRoot;
    this.linkQrcode = linkQrcode;
    this.linxLogo = linxLogo;
    this.menuTalkpod = menuTalkpod;
    this.password = password;
    this.tilPassword = tilPassword;
    this.tilUsername = tilUsername;
    this.tvPoweredByLinx = tvPoweredByLinx;
    this.tvVersion = tvVersion;
    this.username = username;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here; returning the layout's own root keeps
    // bind working whether or not the view is attached afterwards.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Records the ID of the first missing view for the error message.
    int id;
    // Each findViewById searches rootView and its descendants. The first null sets id and leaves
    // the block. For example, if btnLogin, cbKeepSigned and fabSettings exist but forgotPassword
    // does not, id is R.id.forgotPassword and the remaining ten lookups are skipped.
    missingId: {
      Button btnLogin = rootView.findViewById(R.id.btnLogin);
      if (btnLogin == null) {
        id = R.id.btnLogin;
        break missingId;
      }

      CheckBox cbKeepSigned = rootView.findViewById(R.id.cbKeepSigned);
      if (cbKeepSigned == null) {
        id = R.id.cbKeepSigned;
        break missingId;
      }

      FloatingActionButton fabSettings = rootView.findViewById(R.id.fabSettings);
      if (fabSettings == null) {
        id = R.id.fabSettings;
        break missingId;
      }

      TextView forgotPassword = rootView.findViewById(R.id.forgotPassword);
      if (forgotPassword == null) {
        id = R.id.forgotPassword;
        break missingId;
      }

      // No lookup or null check is needed, since the root is the view itself; a
      // non-ConstraintLayout root throws ClassCastException here.
      ConstraintLayout layoutRoot = (ConstraintLayout) rootView;

      TextView linkQrcode = rootView.findViewById(R.id.link_qrcode);
      if (linkQrcode == null) {
        id = R.id.link_qrcode;
        break missingId;
      }

      AppCompatImageView linxLogo = rootView.findViewById(R.id.linx_logo);
      if (linxLogo == null) {
        id = R.id.linx_logo;
        break missingId;
      }

      FloatingActionButton menuTalkpod = rootView.findViewById(R.id.menuTalkpod);
      if (menuTalkpod == null) {
        id = R.id.menuTalkpod;
        break missingId;
      }

      TextInputEditText password = rootView.findViewById(R.id.password);
      if (password == null) {
        id = R.id.password;
        break missingId;
      }

      TextInputLayout tilPassword = rootView.findViewById(R.id.tilPassword);
      if (tilPassword == null) {
        id = R.id.tilPassword;
        break missingId;
      }

      TextInputLayout tilUsername = rootView.findViewById(R.id.tilUsername);
      if (tilUsername == null) {
        id = R.id.tilUsername;
        break missingId;
      }

      TextView tvPoweredByLinx = rootView.findViewById(R.id.tvPowered_by_linx);
      if (tvPoweredByLinx == null) {
        id = R.id.tvPowered_by_linx;
        break missingId;
      }

      TextView tvVersion = rootView.findViewById(R.id.tvVersion);
      if (tvVersion == null) {
        id = R.id.tvVersion;
        break missingId;
      }

      EditText username = rootView.findViewById(R.id.username);
      if (username == null) {
        id = R.id.username;
        break missingId;
      }

      // rootView appears twice in effect, once as the root and once through layoutRoot, so
      // getRoot() and layoutRoot return one object.
      return new ActivityLoginBinding((ConstraintLayout) rootView, btnLogin, cbKeepSigned,
          fabSettings, forgotPassword, layoutRoot, linkQrcode, linxLogo, menuTalkpod, password,
          tilPassword, tilUsername, tvPoweredByLinx, tvVersion, username);
    }
    // The message ends with the full resource name, so a missing view can be traced to its entry
    // in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
