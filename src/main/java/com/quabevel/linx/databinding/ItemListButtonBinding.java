/*
 * Binds the R.layout.item_list_button tree to typed references: the root itself plus five required
 * children looked up by id. Either inflate overload builds the tree and hands it to bind, which
 * checks the children in order and builds the instance only when all are present. Otherwise it
 * throws NullPointerException carrying the missing child's resource name.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class ItemListButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not a separate child: bind fills it with the root view itself, so buttonLayout and getRoot()
   * return the same object.
   */
  @NonNull
  public final ConstraintLayout buttonLayout;

  @NonNull
  public final TextView buttonName;

  @NonNull
  public final TextView buttonTrigger;

  @NonNull
  public final ImageView icForward;

  @NonNull
  public final ImageView personIv;

  @NonNull
  public final ImageView separator;

  private ItemListButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout buttonLayout, @NonNull TextView buttonName,
      @NonNull TextView buttonTrigger, @NonNull ImageView icForward, @NonNull ImageView personIv,
      @NonNull ImageView separator) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.buttonName = buttonName;
    this.buttonTrigger = buttonTrigger;
    this.icForward = icForward;
    this.personIv = personIv;
    this.separator = separator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the return value is the layout's root; attaching to a non-null parent
    // is done below on request.
    View root = inflater.inflate(R.layout.item_list_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListButtonBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The root is cast before any lookup and has no id check, so a root that is not a
      // ConstraintLayout throws ClassCastException right away, before any missing child could be
      // reported.
      ConstraintLayout buttonLayout = (ConstraintLayout) rootView;

      id = R.id.button_name;
      TextView buttonName = rootView.findViewById(id);
      if (buttonName == null) {
        break missingId;
      }

      id = R.id.button_trigger;
      TextView buttonTrigger = rootView.findViewById(id);
      if (buttonTrigger == null) {
        break missingId;
      }

      id = R.id.ic_forward;
      ImageView icForward = rootView.findViewById(id);
      if (icForward == null) {
        break missingId;
      }

      id = R.id.person_iv;
      ImageView personIv = rootView.findViewById(id);
      if (personIv == null) {
        break missingId;
      }

      // Last check; reaching the return below means all five children were found.
      id = R.id.separator;
      ImageView separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      return new ItemListButtonBinding((ConstraintLayout) rootView, buttonLayout, buttonName,
          buttonTrigger, icForward, personIv, separator);
    }
    // Turns the id of the first missing child into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
