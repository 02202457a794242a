/*
 * Wraps the views of the custom_linx_notification_small layout so callers reach them through typed
 * fields. Callers either inflate the layout, which passes the new root on to bind, or hand an
 * existing root straight to bind. bind looks up each required child by id and throws on the first
 * one that is absent, so a returned binding has every field set. The root must be a
 * RelativeLayout.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class CustomLinxNotificationSmallBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageApp;

  @NonNull
  public final ImageView imagePic;

  @NonNull
  public final ImageView ivBackground;

  /**
   * Holds the root view itself rather than a looked-up child, so it is the same object getRoot
   * returns.
   */
  @NonNull

  public final RelativeLayout layout;

  @NonNull
  public final RelativeLayout relLyt;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  private CustomLinxNotificationSmallBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageApp, @NonNull ImageView imagePic, @NonNull ImageView ivBackground,
      @NonNull RelativeLayout layout, @NonNull RelativeLayout relLyt, @NonNull TextView text,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.imageApp = imageApp;
    this.imagePic = imagePic;
    this.ivBackground = ivBackground;
    this.layout = layout;
    this.relLyt = relLyt;
    this.text = text;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomLinxNotificationSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomLinxNotificationSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it. Attaching is left
    // false here and done by addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_linx_notification_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomLinxNotificationSmallBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before checking the result, so breaking out of this labeled block
    // leaves id naming the first view not found. For example, a missing text view stops the checks
    // there, and title is never looked up.
    missingId: {
      id = R.id.image_app;
      ImageView imageApp = rootView.findViewById(id);
      if (imageApp == null) {
        break missingId;
      }

      id = R.id.image_pic;
      ImageView imagePic = rootView.findViewById(id);
      if (imagePic == null) {
        break missingId;
      }

      id = R.id.ivBackground;
      ImageView ivBackground = rootView.findViewById(id);
      if (ivBackground == null) {
        break missingId;
      }

      // No lookup here: the root doubles as the layout field, and this cast throws
      // ClassCastException if the root is not a RelativeLayout.
      RelativeLayout layout = (RelativeLayout) rootView;

      id = R.id.rel_lyt;
      RelativeLayout relLyt = rootView.findViewById(id);
      if (relLyt == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new CustomLinxNotificationSmallBinding((RelativeLayout) rootView, imageApp, imagePic,
          ivBackground, layout, relLyt, text, title);
    }
    // getResourceName returns the full package:type/entry form, so a missing title view gives a
    // message ending in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
