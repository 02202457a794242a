/*
 * Binds the fragment_debug layout, rooted at a ConstraintLayout, to two Buttons, two EditTexts and
 * three TextViews. The single-argument inflate delegates to the three-argument one, which inflates
 * fragment_debug and passes the root to bind. bind checks the seven IDs in order and only then
 * calls the private constructor. A lookup that returns null stops the sequence, and the exception
 * message carries that ID's resource name.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentDebugBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btKick;

  @NonNull
  public final Button btSend;

  @NonNull
  public final EditText etAssetId;

  @NonNull
  public final EditText etLogFileName;

  @NonNull
  public final TextView tvKickMumbleUser;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvLastLogTime;

  /**
   * Private, so callers get instances only from bind after every view has been found.
   */
  private FragmentDebugBinding(@NonNull ConstraintLayout rootView, @NonNull Button btKick,
      @NonNull Button btSend, @NonNull EditText etAssetId, @NonNull EditText etLogFileName,
      @NonNull TextView tvKickMumbleUser, @NonNull TextView tvLabel,
      @NonNull TextView tvLastLogTime) {
    this.rootView = rootView;
    this.btKick = btKick;
    this.btSend = btSend;
    this.etAssetId = etAssetId;
    this.etLogFileName = etLogFileName;
    this.tvKickMumbleUser = tvKickMumbleUser;
    this.tvLabel = tvLabel;
    this.tvLastLogTime = tvLastLogTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false. Attaching to parent is a separate step, and it
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDebugBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // These IDs are written in camelCase, so each field has exactly its ID's name, for example
      // btKick read from R.id.btKick.
      id = R.id.btKick;
      Button btKick = rootView.findViewById(id);
      if (btKick == null) {
        break missingId;
      }

      id = R.id.btSend;
      Button btSend = rootView.findViewById(id);
      if (btSend == null) {
        break missingId;
      }

      id = R.id.etAssetId;
      EditText etAssetId = rootView.findViewById(id);
      if (etAssetId == null) {
        break missingId;
      }

      id = R.id.etLogFileName;
      EditText etLogFileName = rootView.findViewById(id);
      if (etLogFileName == null) {
        break missingId;
      }

      id = R.id.tvKickMumbleUser;
      TextView tvKickMumbleUser = rootView.findViewById(id);
      if (tvKickMumbleUser == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = rootView.findViewById(id);
      if (tvLabel == null) {
        break missingId;
      }

      // Last check in the sequence. If tvLastLogTime is the only missing view, all six earlier
      // lookups have run and id ends as R.id.tvLastLogTime.
      id = R.id.tvLastLogTime;
      TextView tvLastLogTime = rootView.findViewById(id);
      if (tvLastLogTime == null) {
        break missingId;
      }

      // A layout whose root is not a ConstraintLayout fails at this cast with ClassCastException.
      return new FragmentDebugBinding((ConstraintLayout) rootView, btKick, btSend, etAssetId,
          etLogFileName, tvKickMumbleUser, tvLabel, tvLastLogTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
