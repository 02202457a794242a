/*
 * Binds the cyrn_edit_number_item layout, a LinearLayout root holding a button, an editable
 * contact field and a text view. inflate builds the layout and delegates to bind, which checks
 * that all three children exist before building the binding.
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

public final class CyrnEditNumberItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull

  public final Button btnEdit;

  @NonNull

  public final EditText contact;

  @NonNull

  public final TextView textView;

  private CyrnEditNumberItemBinding(@NonNull LinearLayout rootView, @NonNull Button btnEdit,
      @NonNull EditText contact, @NonNull TextView textView) {
    this.rootView = rootView;
    this.btnEdit = btnEdit;
    this.contact = contact;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CyrnEditNumberItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CyrnEditNumberItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflation, so the inflater only uses parent for layout
    // params. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.cyrn_edit_number_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CyrnEditNumberItemBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order btn_edit, contact, textView. The first null result jumps past
    // the return with id still set to that lookup's id.
    missingId: {
      id = R.id.btn_edit;
      Button btnEdit = rootView.findViewById(id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.contact;
      EditText contact = rootView.findViewById(id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a LinearLayout throws
      // ClassCastException even when all three children are present.
      return new CyrnEditNumberItemBinding((LinearLayout) rootView, btnEdit, contact, textView);
    }
    // Turns the numeric id into its resource name so the exception shows which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
