/*
 * Binds the fragment_cyrntracker layout, whose root is a ScrollView, to two Switch fields and one
 * TextView. Either inflate method creates the view tree and passes it to bind. bind looks up
 * loud_tone, tracker_help and vibrate in that order and throws a NullPointerException naming the
 * first ID it does not find.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentCyrntrackerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Switch loudTone;

  @NonNull
  public final TextView trackerHelp;

  @NonNull
  public final Switch vibrate;

  private FragmentCyrntrackerBinding(@NonNull ScrollView rootView, @NonNull Switch loudTone,
      @NonNull TextView trackerHelp, @NonNull Switch vibrate) {
    this.rootView = rootView;
    this.loudTone = loudTone;
    this.trackerHelp = trackerHelp;
    this.vibrate = vibrate;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCyrntrackerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCyrntrackerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false even when a parent is given, so the parent only supplies
    // layout parameters. Attaching happens below only if attachToParent is true, and in that case
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_cyrntracker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCyrntrackerBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the last ID tried, which is the missing one when a break leaves this block.
    missingId: {
      id = R.id.loud_tone;
      Switch loudTone = rootView.findViewById(id);
      if (loudTone == null) {
        break missingId;
      }

      id = R.id.tracker_help;
      TextView trackerHelp = rootView.findViewById(id);
      if (trackerHelp == null) {
        break missingId;
      }

      id = R.id.vibrate;
      Switch vibrate = rootView.findViewById(id);
      if (vibrate == null) {
        break missingId;
      }

      // The root must be a ScrollView, or this cast throws ClassCastException.
      return new FragmentCyrntrackerBinding((ScrollView) rootView, loudTone, trackerHelp, vibrate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
