/*
 * Wraps a contacts list layout whose root is the RecyclerView itself, so there are no child
 * lookups. inflate inflates R.layout.layout_dialog_contacts_fragment and passes the root to bind,
 * which only checks it for null and casts it.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class LayoutDialogContactsFragmentBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView listContacts;

  private LayoutDialogContactsFragmentBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView listContacts) {
    this.rootView = rootView;
    this.listContacts = listContacts;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogContactsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogContactsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_dialog_contacts_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogContactsFragmentBinding bind(@NonNull View rootView) {
    // Checked here because a cast lets null through, and the binding would otherwise store a null
    // root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // listContacts and rootView are the same RecyclerView; a root of another type fails this cast
    // with ClassCastException.
    RecyclerView listContacts = (RecyclerView) rootView;

    return new LayoutDialogContactsFragmentBinding((RecyclerView) rootView, listContacts);
  }
}
