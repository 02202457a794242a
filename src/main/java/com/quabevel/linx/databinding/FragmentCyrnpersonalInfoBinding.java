/*
 * Binds the fragment_cyrnpersonal_info layout to two EditText fields, two TextView fields and its
 * FrameLayout root. inflate builds the tree and passes the root to bind. bind resolves the four
 * ids in order and throws on the first missing one, so a returned binding always holds all four
 * views.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentCyrnpersonalInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText inputName;

  @NonNull
  public final EditText inputPhone;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  /**
   * bind is the only caller. inputName and inputPhone share a type, as do textView2 and textView3,
   * so swapped arguments would still compile and bind the wrong views.
   */
  private FragmentCyrnpersonalInfoBinding(@NonNull FrameLayout rootView,
      @NonNull EditText inputName, @NonNull EditText inputPhone, @NonNull TextView textView2,
      @NonNull TextView textView3) {
    this.rootView = rootView;
    this.inputName = inputName;
    this.inputPhone = inputPhone;
    this.textView2 = textView2;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCyrnpersonalInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller must add the returned root to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCyrnpersonalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns this layout's root, which bind can search,
    // rather than the parent.
    View root = inflater.inflate(R.layout.fragment_cyrnpersonal_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCyrnpersonalInfoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // If input_name is found but input_phone is not, id is R.id.input_phone at the break, and the
    // lines after the block name it in the exception.
    missingId: {
      id = R.id.input_name;
      EditText inputName = rootView.findViewById(id);
      if (inputName == null) {
        break missingId;
      }

      id = R.id.input_phone;
      EditText inputPhone = rootView.findViewById(id);
      if (inputPhone == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = rootView.findViewById(id);
      if (textView3 == null) {
        break missingId;
      }

      return new FragmentCyrnpersonalInfoBinding((FrameLayout) rootView, inputName, inputPhone,
          textView2, textView3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
