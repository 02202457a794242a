/*
 * Binds the views of the notification_call layout to typed fields so callers reach them without
 * looking each one up. Either inflate overload builds the view tree and hands its root to bind.
 * bind can also be called on a tree inflated elsewhere. It finds nine child views by resource id
 * and only then constructs the holder, whose fields are final. A missing id stops construction
 * with an exception naming it, so a built instance never holds a null view.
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
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class NotificationCallBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, whose return type narrows the ViewBinding contract
   * from View to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonAnswer;

  @NonNull
  public final Button buttonDismiss;

  @NonNull
  public final ImageView contactIcon;

  @NonNull
  public final ImageView messageStatus;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final RelativeLayout relativeLayout2;

  @NonNull
  public final RelativeLayout rlIcon;

  @NonNull
  public final TextView tvCallState;

  @NonNull
  public final TextView tvCallerName;

  /**
   * Private, so instances come only from bind, which has already found every argument.
   */
  private NotificationCallBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonAnswer,
      @NonNull Button buttonDismiss, @NonNull ImageView contactIcon,
      @NonNull ImageView messageStatus, @NonNull RelativeLayout relativeLayout,
      @NonNull RelativeLayout relativeLayout2, @NonNull RelativeLayout rlIcon,
      @NonNull TextView tvCallState, @NonNull TextView tvCallerName) {
    this.rootView = rootView;
    this.buttonAnswer = buttonAnswer;
    this.buttonDismiss = buttonDismiss;
    this.contactIcon = contactIcon;
    this.messageStatus = messageStatus;
    this.relativeLayout = relativeLayout;
    this.relativeLayout2 = relativeLayout2;
    this.rlIcon = rlIcon;
    this.tvCallState = tvCallState;
    this.tvCallerName = tvCallerName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationCallBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to create layout parameters from, so the
    // root's layout attributes from the XML take effect only once the caller adds the view to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed so the inflater returns the layout's own root rather than the parent,
    // which is what bind needs. Attaching is then done by hand, and with attachToParent true a
    // null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.notification_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationCallBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the id of the first view that was
    // not found.
    int id;
    // Any null lookup breaks out of this labeled block and skips the constructor call. For
    // example, if buttonAnswer is found but buttonDismiss is not, id is R.id.buttonDismiss and the
    // remaining seven lookups never run.
    missingId: {
      id = R.id.buttonAnswer;
      Button buttonAnswer = rootView.findViewById(id);
      if (buttonAnswer == null) {
        break missingId;
      }

      id = R.id.buttonDismiss;
      Button buttonDismiss = rootView.findViewById(id);
      if (buttonDismiss == null) {
        break missingId;
      }

      id = R.id.contactIcon;
      ImageView contactIcon = rootView.findViewById(id);
      if (contactIcon == null) {
        break missingId;
      }

      id = R.id.messageStatus;
      ImageView messageStatus = rootView.findViewById(id);
      if (messageStatus == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = rootView.findViewById(id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.relativeLayout2;
      RelativeLayout relativeLayout2 = rootView.findViewById(id);
      if (relativeLayout2 == null) {
        break missingId;
      }

      id = R.id.rlIcon;
      RelativeLayout rlIcon = rootView.findViewById(id);
      if (rlIcon == null) {
        break missingId;
      }

      id = R.id.tvCallState;
      TextView tvCallState = rootView.findViewById(id);
      if (tvCallState == null) {
        break missingId;
      }

      id = R.id.tvCallerName;
      TextView tvCallerName = rootView.findViewById(id);
      if (tvCallerName == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a RelativeLayout.
      return new NotificationCallBinding((RelativeLayout) rootView, buttonAnswer, buttonDismiss,
          contactIcon, messageStatus, relativeLayout, relativeLayout2, rlIcon, tvCallState,
          tvCallerName);
    }
    // Converts the numeric id into its resource name so the message reads as the id from the
    // layout rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
