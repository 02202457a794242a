/*
 * Gives typed access to the three views of the activity_cyrntracking layout: a cancel button, a
 * timer progress bar and a message text. Callers either call inflate, which builds the tree and
 * hands its root to bind, or call bind on a tree they already hold. bind resolves each view once
 * and fails fast if one is absent.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class ActivityCyrntrackingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ProgressBar timerProgress;

  @NonNull
  public final TextView trackingMsg;

  private ActivityCyrntrackingBinding(@NonNull RelativeLayout rootView,
      @NonNull Button cancelButton, @NonNull ProgressBar timerProgress,
      @NonNull TextView trackingMsg) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.timerProgress = timerProgress;
    this.trackingMsg = trackingMsg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCyrntrackingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCyrntrackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the layout's own root, which bind
    // needs, while parent still supplies layout parameters; attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_cyrntracking, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCyrntrackingBinding bind(@NonNull View rootView) {
    // Records the ID of the first missing view for the error message.
    int id;
    // Lookups run in field order inside this labeled block, and the first null breaks out with its
    // ID. If cancel_button and timer_progress are found but tracking_msg is not, id becomes
    // R.id.tracking_msg and the constructor is skipped.
    missingId: {
      Button cancelButton = rootView.findViewById(R.id.cancel_button);
      if (cancelButton == null) {
        id = R.id.cancel_button;
        break missingId;
      }

      ProgressBar timerProgress = rootView.findViewById(R.id.timer_progress);
      if (timerProgress == null) {
        id = R.id.timer_progress;
        break missingId;
      }

      TextView trackingMsg = rootView.findViewById(R.id.tracking_msg);
      if (trackingMsg == null) {
        id = R.id.tracking_msg;
        break missingId;
      }

      return new ActivityCyrntrackingBinding((RelativeLayout) rootView, cancelButton, timerProgress,
          trackingMsg);
    }
    // getResourceName turns the numeric ID into its package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
