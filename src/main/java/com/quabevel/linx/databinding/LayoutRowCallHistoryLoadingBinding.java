/*
 * Gives typed access to the layout_row_call_history_loading layout. Its views match those of
 * LayoutRowCallHistoryBinding without ivAlarm: call type, contact name and call time text, a unit
 * icon, and a play/stop button with a progress bar. inflate builds the tree and hands it to bind,
 * which resolves each id in order and throws at the first missing one, naming it. layoutRecording
 * is again the root itself rather than a looked-up child.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class LayoutRowCallHistoryLoadingBinding implements ViewBinding {
  /**
   * Root of the row; the same object is also stored in layoutRecording.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView callType;

  @NonNull
  public final TextView contactName;

  /**
   * Same object as the root, so anything set on it affects the whole row.
   */
  @NonNull
  public final ConstraintLayout layoutRecording;

  @NonNull
  public final ProgressBar playLoading;

  @NonNull
  public final ImageView playStopButton;

  @NonNull
  public final RelativeLayout rlContent;

  @NonNull
  public final TextView tvCallTime;

  @NonNull
  public final ImageView unitIcon;

  /**
   * Private; reached only from bind after all seven lookups succeed.
   */
  private LayoutRowCallHistoryLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView callType, @NonNull TextView contactName,
      @NonNull ConstraintLayout layoutRecording, @NonNull ProgressBar playLoading,
      @NonNull ImageView playStopButton, @NonNull RelativeLayout rlContent,
      @NonNull TextView tvCallTime, @NonNull ImageView unitIcon) {
    this.rootView = rootView;
    this.callType = callType;
    this.contactName = contactName;
    this.layoutRecording = layoutRecording;
    this.playLoading = playLoading;
    this.playStopButton = playStopButton;
    this.rlContent = rlContent;
    this.tvCallTime = tvCallTime;
    this.unitIcon = unitIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent, so the root's layout_* attributes are not resolved against any container
   * and nothing is attached.
   */
  @NonNull
  public static LayoutRowCallHistoryLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRowCallHistoryLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached even with a parent, so LayoutParams come from the parent's type while
    // the optional add stays under this method's control.
    View root = inflater.inflate(R.layout.layout_row_call_history_loading, parent, false);
    // Requires a non-null parent when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRowCallHistoryLoadingBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Breaking out of this block goes straight to the error path, keeping id at the lookup that
    // returned null.
    missingId: {
      id = R.id.callType;
      TextView callType = rootView.findViewById(id);
      if (callType == null) {
        break missingId;
      }

      id = R.id.contactName;
      TextView contactName = rootView.findViewById(id);
      if (contactName == null) {
        break missingId;
      }

      // Not a lookup, so it cannot break out; the cast fails with ClassCastException if the root
      // is not a ConstraintLayout.
      ConstraintLayout layoutRecording = (ConstraintLayout) rootView;

      id = R.id.playLoading;
      ProgressBar playLoading = rootView.findViewById(id);
      if (playLoading == null) {
        break missingId;
      }

      // A missing view here is reported by its resource entry, play_stop_button.
      id = R.id.play_stop_button;
      ImageView playStopButton = rootView.findViewById(id);
      if (playStopButton == null) {
        break missingId;
      }

      id = R.id.rlContent;
      RelativeLayout rlContent = rootView.findViewById(id);
      if (rlContent == null) {
        break missingId;
      }

      id = R.id.tvCallTime;
      TextView tvCallTime = rootView.findViewById(id);
      if (tvCallTime == null) {
        break missingId;
      }

      id = R.id.unitIcon;
      ImageView unitIcon = rootView.findViewById(id);
      if (unitIcon == null) {
        break missingId;
      }

      // Reached only when callType, contactName, playLoading, playStopButton, rlContent,
      // tvCallTime and unitIcon were all found.
      return new LayoutRowCallHistoryLoadingBinding((ConstraintLayout) rootView, callType,
          contactName, layoutRecording, playLoading, playStopButton, rlContent, tvCallTime,
          unitIcon);
    }
    // The message carries getResourceName's package:type/entry form, e.g. ending in id/unitIcon
    // when the unit icon is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
