/*
 * Holds typed references to the views of the contacts dialog layout, so callers need not look them
 * up again. Callers get an instance from inflate, which inflates R.layout.layout_dialog_contacts
 * and passes the root to bind, or by calling bind on a view that is already inflated. bind finds
 * each required child by id and throws if one is absent, so a returned binding has every field
 * set. The root RelativeLayout also serves as the container field.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class LayoutDialogContactsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btAllContacts;

  @NonNull
  public final Button btFavorites;

  @NonNull
  public final RelativeLayout container;

  /**
   * Found by id in bind, unlike container, which is the root itself.
   */
  @NonNull
  public final RecyclerView listContacts;

  @NonNull
  public final RelativeLayout rlButtons;

  @NonNull
  public final SearchView searchContact;

  private LayoutDialogContactsBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btAllContacts, @NonNull Button btFavorites,
      @NonNull RelativeLayout container, @NonNull RecyclerView listContacts,
      @NonNull RelativeLayout rlButtons, @NonNull SearchView searchContact) {
    this.rootView = rootView;
    this.btAllContacts = btAllContacts;
    this.btFavorites = btFavorites;
    this.container = container;
    this.listContacts = listContacts;
    this.rlButtons = rlButtons;
    this.searchContact = searchContact;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogContactsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and attaches in the branch below, so inflate returns the
    // layout's own root rather than parent, while parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.layout_dialog_contacts, parent, false);
    // When this flag is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogContactsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btAllContacts;
      Button btAllContacts = rootView.findViewById(id);
      if (btAllContacts == null) {
        break missingId;
      }

      id = R.id.btFavorites;
      Button btFavorites = rootView.findViewById(id);
      if (btFavorites == null) {
        break missingId;
      }

      // Needs no lookup because it is the root view itself, so a root of any other type throws
      // ClassCastException here.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.listContacts;
      RecyclerView listContacts = rootView.findViewById(id);
      if (listContacts == null) {
        break missingId;
      }

      id = R.id.rlButtons;
      RelativeLayout rlButtons = rootView.findViewById(id);
      if (rlButtons == null) {
        break missingId;
      }

      id = R.id.searchContact;
      SearchView searchContact = rootView.findViewById(id);
      if (searchContact == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the root is cast again for rootView, so
      // rootView and container refer to the same object.
      return new LayoutDialogContactsBinding((RelativeLayout) rootView, btAllContacts, btFavorites,
          container, listContacts, rlButtons, searchContact);
    }
    // Example: if btAllContacts is found but btFavorites is not, id still holds R.id.btFavorites
    // when control leaves the block, so the message gives that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
