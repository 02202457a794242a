/*
 * Provides typed access to the views of the layout_row_section_group layout, whose top view is a
 * RelativeLayout. inflate produces the row and bind collects the references; bind also accepts a
 * row built elsewhere. A missing child stops bind with a NullPointerException that names its id.
 * layoutContact and the value from getRoot are the same view.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class LayoutRowSectionGroupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView callTypeIcon;

  @NonNull
  public final TextView contactName;

  /**
   * Like every child here, it must exist in the layout; a row without it cannot be bound at all.
   */
  @NonNull
  public final ImageView ivInCall;

  @NonNull
  public final RelativeLayout layoutContact;

  @NonNull
  public final RelativeLayout rlTop;

  /**
   * Fed from the underscored id toggle_button_section, so search the layout under that name.
   */
  @NonNull
  public final ToggleButton toggleButtonSection;

  private LayoutRowSectionGroupBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView callTypeIcon, @NonNull TextView contactName, @NonNull ImageView ivInCall,
      @NonNull RelativeLayout layoutContact, @NonNull RelativeLayout rlTop,
      @NonNull ToggleButton toggleButtonSection) {
    this.rootView = rootView;
    this.callTypeIcon = callTypeIcon;
    this.contactName = contactName;
    this.ivInCall = ivInCall;
    this.layoutContact = layoutContact;
    this.rlTop = rlTop;
    this.toggleButtonSection = toggleButtonSection;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRowSectionGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates a detached row with no parent, leaving attaching to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRowSectionGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the parent out of the hierarchy and only borrows its
    // layout parameters. Passing attachToParent true without a parent fails at addView.
    View root = inflater.inflate(R.layout.layout_row_section_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRowSectionGroupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Children are checked in the order callTypeIcon, contactName, ivInCall, rlTop,
    // toggle_button_section. The first null breaks out with id set to that child's id.
    missingId: {
      id = R.id.callTypeIcon;
      ImageView callTypeIcon = rootView.findViewById(id);
      if (callTypeIcon == null) {
        break missingId;
      }

      id = R.id.contactName;
      TextView contactName = rootView.findViewById(id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.ivInCall;
      ImageView ivInCall = rootView.findViewById(id);
      if (ivInCall == null) {
        break missingId;
      }

      // The top view doubles as layoutContact without any lookup. It must therefore be a
      // RelativeLayout, or this cast throws a ClassCastException.
      RelativeLayout layoutContact = (RelativeLayout) rootView;

      id = R.id.rlTop;
      RelativeLayout rlTop = rootView.findViewById(id);
      if (rlTop == null) {
        break missingId;
      }

      id = R.id.toggle_button_section;
      ToggleButton toggleButtonSection = rootView.findViewById(id);
      if (toggleButtonSection == null) {
        break missingId;
      }

      return new LayoutRowSectionGroupBinding((RelativeLayout) rootView, callTypeIcon, contactName,
          ivInCall, layoutContact, rlTop, toggleButtonSection);
    }
    // Only reached after a break; the message names the resource of the first child that was
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
