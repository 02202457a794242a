/*
 * Binds the cyrn_sending_message_item layout, a ConstraintLayout holding a done icon, two text
 * views and a progress bar. inflate creates the layout and passes its root to bind. bind finds the
 * four children in a fixed order and builds the binding only when all four exist. If any is
 * absent, it throws a NullPointerException naming that child's resource id.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class CyrnSendingMessageItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView messageDoneIcon;

  @NonNull

  public final TextView messageNumberOf;

  @NonNull

  public final TextView messagingText;

  @NonNull

  public final ProgressBar timerProgress;

  private CyrnSendingMessageItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView messageDoneIcon, @NonNull TextView messageNumberOf,
      @NonNull TextView messagingText, @NonNull ProgressBar timerProgress) {
    this.rootView = rootView;
    this.messageDoneIcon = messageDoneIcon;
    this.messageNumberOf = messageNumberOf;
    this.messagingText = messagingText;
    this.timerProgress = timerProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CyrnSendingMessageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CyrnSendingMessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout params but never attaches. The optional addView
    // afterwards means attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.cyrn_sending_message_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CyrnSendingMessageItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run message_done_icon, message_number_of, messaging_text, timer_progress. id keeps
    // the last id tried, so the error always reports the earliest missing child in that order.
    missingId: {
      id = R.id.message_done_icon;
      ImageView messageDoneIcon = rootView.findViewById(id);
      if (messageDoneIcon == null) {
        break missingId;
      }

      id = R.id.message_number_of;
      TextView messageNumberOf = rootView.findViewById(id);
      if (messageNumberOf == null) {
        break missingId;
      }

      id = R.id.messaging_text;
      TextView messagingText = rootView.findViewById(id);
      if (messagingText == null) {
        break missingId;
      }

      // ProgressBar is resolved through the generic findViewById. A view with this id but a
      // different class would throw ClassCastException here instead of being reported as missing.
      id = R.id.timer_progress;
      ProgressBar timerProgress = rootView.findViewById(id);
      if (timerProgress == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; the cast is unchecked.
      return new CyrnSendingMessageItemBinding((ConstraintLayout) rootView, messageDoneIcon,
          messageNumberOf, messagingText, timerProgress);
    }
    // For example, if messaging_text is absent, the lookups stop there, and the message ends in
    // id/messaging_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
