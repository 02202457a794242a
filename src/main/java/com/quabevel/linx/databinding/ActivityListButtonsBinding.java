/*
 * Wraps the activity_list_buttons layout, exposing a close image, a linear layout and a
 * RecyclerView as final fields. inflate builds the view tree from the layout resource, optionally
 * adds it to a parent, then passes the root to bind. bind finds each view by ID and either returns
 * a fully populated binding or throws naming the first view it could not find.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class ActivityListButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final LinearLayout linearLayout6;

  @NonNull
  public final RecyclerView recyclerButtons;

  private ActivityListButtonsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonClose, @NonNull LinearLayout linearLayout6,
      @NonNull RecyclerView recyclerButtons) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.linearLayout6 = linearLayout6;
    this.recyclerButtons = recyclerButtons;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the inflated root rather than parent, which is
    // what bind must receive.
    View root = inflater.inflate(R.layout.activity_list_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListButtonsBinding bind(@NonNull View rootView) {
    // Records the ID of the first missing view for the error message.
    int id;
    // Checks run button_close, linearLayout6, recycler_buttons; if the first is missing the other
    // two are never looked up. Only the first failure is reported.
    missingId: {
      ImageView buttonClose = rootView.findViewById(R.id.button_close);
      if (buttonClose == null) {
        id = R.id.button_close;
        break missingId;
      }

      LinearLayout linearLayout6 = rootView.findViewById(R.id.linearLayout6);
      if (linearLayout6 == null) {
        id = R.id.linearLayout6;
        break missingId;
      }

      RecyclerView recyclerButtons = rootView.findViewById(R.id.recycler_buttons);
      if (recyclerButtons == null) {
        id = R.id.recycler_buttons;
        break missingId;
      }

      return new ActivityListButtonsBinding((ConstraintLayout) rootView, buttonClose, linearLayout6,
          recyclerButtons);
    }
    // Reached only by a break from the block above, so id is always assigned here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
