/*
 * Binds the fragment_linx layout, whose root is a FrameLayout, and exposes nothing but that root.
 * inflate creates the view and passes it to bind, which has no child IDs to check.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

import java.util.Objects;

public final class FragmentLinxBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentLinxBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLinxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLinxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_linx, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLinxBinding bind(@NonNull View rootView) {
    // With no child lookups, this null check is the only validation. A null rootView throws
    // NullPointerException with the message rootView, and a root that is not a FrameLayout fails
    // at the cast below.
    Objects.requireNonNull(rootView, "rootView");
    return new FragmentLinxBinding((FrameLayout) rootView);
  }
}
