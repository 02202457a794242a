/*
 * Binds the dialog_remove_buttton layout, a LinearLayout holding two TextViews used as no and yes
 * choices. inflate builds it and calls bind, which needs both children present before constructing
 * the binding.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class DialogRemoveButttonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull

  public final TextView removeNo;

  @NonNull

  public final TextView removeYes;

  private DialogRemoveButttonBinding(@NonNull LinearLayout rootView, @NonNull TextView removeNo,
      @NonNull TextView removeYes) {
    this.rootView = rootView;
    this.removeNo = removeNo;
    this.removeYes = removeYes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRemoveButttonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRemoveButttonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView below, so bind always receives this layout's root, not the
    // parent.
    View root = inflater.inflate(R.layout.dialog_remove_buttton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRemoveButttonBinding bind(@NonNull View rootView) {
    int id;
    // remove_no is looked up first. If it is missing, remove_yes is never checked, and the message
    // names remove_no.
    missingId: {
      id = R.id.remove_no;
      TextView removeNo = rootView.findViewById(id);
      if (removeNo == null) {
        break missingId;
      }

      id = R.id.remove_yes;
      TextView removeYes = rootView.findViewById(id);
      if (removeYes == null) {
        break missingId;
      }

      // Both choices are plain TextViews. The root is cast to LinearLayout without a check.
      return new DialogRemoveButttonBinding((LinearLayout) rootView, removeNo, removeYes);
    }
    // Builds the exception text from the id that failed, for example a name ending in
    // id/remove_yes when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
