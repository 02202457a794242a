/*
 * Binds the layout_valrt_add_device layout, a ConstraintLayout, to one image and four text views.
 * Each inflate overload inflates the layout and passes it to bind, which can also wrap an existing
 * view. bind requires all five children. The first one missing turns into a NullPointerException
 * carrying its resource name; otherwise the holder is built with every reference in final fields.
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

public final class LayoutValrtAddDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView6;

  private LayoutValrtAddDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView4, @NonNull TextView textView, @NonNull TextView textView2,
      @NonNull TextView textView4, @NonNull TextView textView6) {
    this.rootView = rootView;
    this.imageView4 = imageView4;
    this.textView = textView;
    this.textView2 = textView2;
    this.textView4 = textView4;
    this.textView6 = textView6;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutValrtAddDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached view with no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutValrtAddDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters here because attachToRoot is false. The
    // explicit addView below attaches the view and requires a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.layout_valrt_add_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutValrtAddDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so a break leaves it at the one id that returned null. The
    // fixed order also decides which id is reported when several are missing.
    missingId: {
      id = R.id.imageView4;
      ImageView imageView4 = rootView.findViewById(id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = rootView.findViewById(id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = rootView.findViewById(id);
      if (textView6 == null) {
        break missingId;
      }

      // The top view is cast here, after all five lookups. A top view that is not a
      // ConstraintLayout throws a ClassCastException.
      return new LayoutValrtAddDeviceBinding((ConstraintLayout) rootView, imageView4, textView,
          textView2, textView4, textView6);
    }
    // For example, if textView2 is missing but imageView4 and textView are present, id is
    // R.id.textView2 and its resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
