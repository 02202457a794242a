/*
 * Binds the cyrn_rename_alert layout, whose root LinearLayout holds a rename button, a device text
 * field and a label. Views come from inflate, which defers to bind, or from bind directly on an
 * existing root. bind checks btnRename, device and textView in that order.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class CyrnRenameAlertBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull

  public final Button btnRename;

  @NonNull

  public final EditText device;

  @NonNull

  public final TextView textView;

  private CyrnRenameAlertBinding(@NonNull LinearLayout rootView, @NonNull Button btnRename,
      @NonNull EditText device, @NonNull TextView textView) {
    this.rootView = rootView;
    this.btnRename = btnRename;
    this.device = device;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CyrnRenameAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CyrnRenameAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. Adding the view is done below so that bind
    // always receives the inflated layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.cyrn_rename_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CyrnRenameAlertBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup so that, after a break, it identifies exactly the child
    // that was missing.
    missingId: {
      id = R.id.btnRename;
      Button btnRename = rootView.findViewById(id);
      if (btnRename == null) {
        break missingId;
      }

      id = R.id.device;
      EditText device = rootView.findViewById(id);
      if (device == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded. The root cast assumes the layout's top
      // element is a LinearLayout.
      return new CyrnRenameAlertBinding((LinearLayout) rootView, btnRename, device, textView);
    }
    // Builds the message from the id left by the failed lookup. For example, a missing device
    // field produces a message ending in id/device.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
