/*
 * Binds the fragment_cyrnmessage layout, whose root is a ScrollView, to five typed child fields.
 * inflate produces the root. bind then resolves every child by id before constructing the object
 * and throws on the first one it cannot find.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentCyrnmessageBinding implements ViewBinding {
  /**
   * Unlike the FrameLayout roots of the neighbouring bindings, this root is a ScrollView, and
   * getRoot returns that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText alertMessage;

  @NonNull
  public final Switch sendAsSms;

  @NonNull
  public final ImageView sim1;

  @NonNull
  public final ImageView sim2;

  @NonNull
  public final TextView tvNumberOfCharactersLeft;

  private FragmentCyrnmessageBinding(@NonNull ScrollView rootView, @NonNull EditText alertMessage,
      @NonNull Switch sendAsSms, @NonNull ImageView sim1, @NonNull ImageView sim2,
      @NonNull TextView tvNumberOfCharactersLeft) {
    this.rootView = rootView;
    this.alertMessage = alertMessage;
    this.sendAsSms = sendAsSms;
    this.sim1 = sim1;
    this.sim2 = sim2;
    this.tvNumberOfCharactersLeft = tvNumberOfCharactersLeft;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCyrnmessageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the returned root has no layout parameters until a caller
    // adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCyrnmessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below because inflating with attachToRoot true would return the
    // parent, not this layout's root.
    View root = inflater.inflate(R.layout.fragment_cyrnmessage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCyrnmessageBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // A break from any null check jumps past the return. Because id is set just before each
    // lookup, a missing sim2 leaves id as R.id.sim2 for the message.
    missingId: {
      id = R.id.alert_message;
      EditText alertMessage = rootView.findViewById(id);
      if (alertMessage == null) {
        break missingId;
      }

      id = R.id.send_as_sms;
      Switch sendAsSms = rootView.findViewById(id);
      if (sendAsSms == null) {
        break missingId;
      }

      id = R.id.sim1;
      ImageView sim1 = rootView.findViewById(id);
      if (sim1 == null) {
        break missingId;
      }

      id = R.id.sim2;
      ImageView sim2 = rootView.findViewById(id);
      if (sim2 == null) {
        break missingId;
      }

      id = R.id.tvNumberOfCharactersLeft;
      TextView tvNumberOfCharactersLeft = rootView.findViewById(id);
      if (tvNumberOfCharactersLeft == null) {
        break missingId;
      }

      // A root that is not a ScrollView fails this cast with ClassCastException, but only after
      // all five children are found.
      return new FragmentCyrnmessageBinding((ScrollView) rootView, alertMessage, sendAsSms, sim1,
          sim2, tvNumberOfCharactersLeft);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
