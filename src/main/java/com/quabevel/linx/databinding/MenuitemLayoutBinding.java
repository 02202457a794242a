/*
 * Wraps the menuitem_layout layout, whose root is an ImageButton. bind casts the given view once
 * for the root field and once for myButton, so both fields refer to the same button and no child
 * lookup takes place.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class MenuitemLayoutBinding implements ViewBinding {
  @NonNull
  private final ImageButton rootView;

  /**
   * The same object as the root returned by getRoot, not a separate child view.
   */
  @NonNull
  public final ImageButton myButton;

  private MenuitemLayoutBinding(@NonNull ImageButton rootView, @NonNull ImageButton myButton) {
    this.rootView = rootView;
    this.myButton = myButton;
  }

  @Override
  @NonNull
  public ImageButton getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuitemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuitemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.menuitem_layout, parent, false);
    // addView is called on parent directly, so parent must be non-null whenever attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuitemLayoutBinding bind(@NonNull View rootView) {
    // Null is rejected with a NullPointerException whose message is rootView, before either cast
    // runs.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageButton myButton = (ImageButton) rootView;

    return new MenuitemLayoutBinding((ImageButton) rootView, myButton);
  }
}
