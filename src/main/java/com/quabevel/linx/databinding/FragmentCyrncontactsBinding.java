/*
 * Gives typed access to the twelve views of the fragment_cyrncontacts layout, arranged as add,
 * call, contact name and msg views for indices 1 to 3, under a ScrollView root. Both inflate
 * methods end in bind, which looks up each id and constructs the object only if every one is
 * found. Otherwise it throws, naming the first id that was missing.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentCyrncontactsBinding implements ViewBinding {
  /**
   * Private and returned unchanged by getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView add1;

  @NonNull
  public final ImageView add2;

  @NonNull
  public final ImageView add3;

  @NonNull
  public final ImageView call1;

  @NonNull
  public final ImageView call2;

  @NonNull
  public final ImageView call3;

  @NonNull
  public final TextView contactName1;

  @NonNull
  public final TextView contactName2;

  @NonNull
  public final TextView contactName3;

  @NonNull
  public final ImageView msg1;

  @NonNull
  public final ImageView msg2;

  @NonNull
  public final ImageView msg3;

  /**
   * Private; reached only from bind, after all twelve views have been found.
   */
  private FragmentCyrncontactsBinding(@NonNull ScrollView rootView, @NonNull ImageView add1,
      @NonNull ImageView add2, @NonNull ImageView add3, @NonNull ImageView call1,
      @NonNull ImageView call2, @NonNull ImageView call3, @NonNull TextView contactName1,
      @NonNull TextView contactName2, @NonNull TextView contactName3, @NonNull ImageView msg1,
      @NonNull ImageView msg2, @NonNull ImageView msg3) {
    this.rootView = rootView;
    this.add1 = add1;
    this.add2 = add2;
    this.add3 = add3;
    this.call1 = call1;
    this.call2 = call2;
    this.call3 = call3;
    this.contactName1 = contactName1;
    this.contactName2 = contactName2;
    this.contactName3 = contactName3;
    this.msg1 = msg1;
    this.msg2 = msg2;
    this.msg3 = msg3;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCyrncontactsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout_ attributes on the root are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCyrncontactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false, so the inflated root is returned and attaching is done by addView
    // when the flag asks; a null parent with the flag set throws there.
    View root = inflater.inflate(R.layout.fragment_cyrncontacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCyrncontactsBinding bind(@NonNull View rootView) {
    // Lookups go by kind rather than by index: all add views first, then call, then contact_name,
    // then msg. If add2 and msg1 were both absent, the error would name add2.
    int id;
    missingId: {
      id = R.id.add1;
      ImageView add1 = rootView.findViewById(id);
      if (add1 == null) {
        break missingId;
      }

      id = R.id.add2;
      ImageView add2 = rootView.findViewById(id);
      if (add2 == null) {
        break missingId;
      }

      id = R.id.add3;
      ImageView add3 = rootView.findViewById(id);
      if (add3 == null) {
        break missingId;
      }

      id = R.id.call1;
      ImageView call1 = rootView.findViewById(id);
      if (call1 == null) {
        break missingId;
      }

      id = R.id.call2;
      ImageView call2 = rootView.findViewById(id);
      if (call2 == null) {
        break missingId;
      }

      id = R.id.call3;
      ImageView call3 = rootView.findViewById(id);
      if (call3 == null) {
        break missingId;
      }

      // The layout ids use an underscore (contact_name1), while the fields do not (contactName1).
      id = R.id.contact_name1;
      TextView contactName1 = rootView.findViewById(id);
      if (contactName1 == null) {
        break missingId;
      }

      id = R.id.contact_name2;
      TextView contactName2 = rootView.findViewById(id);
      if (contactName2 == null) {
        break missingId;
      }

      id = R.id.contact_name3;
      TextView contactName3 = rootView.findViewById(id);
      if (contactName3 == null) {
        break missingId;
      }

      id = R.id.msg1;
      ImageView msg1 = rootView.findViewById(id);
      if (msg1 == null) {
        break missingId;
      }

      id = R.id.msg2;
      ImageView msg2 = rootView.findViewById(id);
      if (msg2 == null) {
        break missingId;
      }

      id = R.id.msg3;
      ImageView msg3 = rootView.findViewById(id);
      if (msg3 == null) {
        break missingId;
      }

      // rootView is cast to ScrollView only here, so a root of another type is reported only after
      // all twelve ids have been found.
      return new FragmentCyrncontactsBinding((ScrollView) rootView, add1, add2, add3, call1, call2,
          call3, contactName1, contactName2, contactName3, msg1, msg2, msg3);
    }
    // id still holds the failed lookup's id because every lookup assigns it first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
