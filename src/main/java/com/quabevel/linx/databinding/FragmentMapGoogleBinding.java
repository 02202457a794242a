/*
 * Holds typed references to the required views of the fragment_map_google layout, whose root must
 * be a ScrollView. The inflate overloads build the tree from that resource and pass its root to
 * bind. bind looks up each view by id, throws NullPointerException naming the first one absent,
 * and otherwise builds the binding through the private constructor. mainScrollview is the root
 * itself, and two fields differ in spelling from their layout ids: mapLayout comes from map_layout
 * and transparentImage from transparent_image.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentMapGoogleBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView ivMapClick;

  @NonNull
  public final ImageView ivMenuSlider;

  @NonNull
  public final ImageView ivMyPosition;

  @NonNull
  public final RelativeLayout loadingLayout;

  @NonNull
  public final ScrollView mainScrollview;

  @NonNull
  public final RelativeLayout mapLayout;

  @NonNull
  public final RelativeLayout rlDisplayedGroup;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final ImageView transparentImage;

  @NonNull
  public final TextView tvGroupName;

  @NonNull
  public final TextView tvRawGPS;

  private FragmentMapGoogleBinding(@NonNull ScrollView rootView, @NonNull ImageView imageView3,
      @NonNull ImageView ivMapClick, @NonNull ImageView ivMenuSlider,
      @NonNull ImageView ivMyPosition, @NonNull RelativeLayout loadingLayout,
      @NonNull ScrollView mainScrollview, @NonNull RelativeLayout mapLayout,
      @NonNull RelativeLayout rlDisplayedGroup, @NonNull TextView textView3,
      @NonNull ImageView transparentImage, @NonNull TextView tvGroupName,
      @NonNull TextView tvRawGPS) {
    this.rootView = rootView;
    this.imageView3 = imageView3;
    this.ivMapClick = ivMapClick;
    this.ivMenuSlider = ivMenuSlider;
    this.ivMyPosition = ivMyPosition;
    this.loadingLayout = loadingLayout;
    this.mainScrollview = mainScrollview;
    this.mapLayout = mapLayout;
    this.rlDisplayedGroup = rlDisplayedGroup;
    this.textView3 = textView3;
    this.transparentImage = transparentImage;
    this.tvGroupName = tvGroupName;
    this.tvRawGPS = tvRawGPS;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapGoogleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapGoogleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's root, which bind needs; attaching
    // happens through addView only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_map_google, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapGoogleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is assigned before each lookup, so after a break it still holds the id that failed,
      // which the code after the block turns into the exception message.
      id = R.id.imageView3;
      ImageView imageView3 = rootView.findViewById(id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.ivMapClick;
      ImageView ivMapClick = rootView.findViewById(id);
      if (ivMapClick == null) {
        break missingId;
      }

      id = R.id.ivMenuSlider;
      ImageView ivMenuSlider = rootView.findViewById(id);
      if (ivMenuSlider == null) {
        break missingId;
      }

      id = R.id.ivMyPosition;
      ImageView ivMyPosition = rootView.findViewById(id);
      if (ivMyPosition == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      RelativeLayout loadingLayout = rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      // The root itself, cast rather than looked up, so mainScrollview and rootView are the same
      // object; this cast runs only after the first five lookups succeed, and a root that is not a
      // ScrollView throws ClassCastException here.
      ScrollView mainScrollview = (ScrollView) rootView;

      // The layout id map_layout is spelled differently from the field mapLayout, so searching the
      // layout for the field name will not find this view.
      id = R.id.map_layout;
      RelativeLayout mapLayout = rootView.findViewById(id);
      if (mapLayout == null) {
        break missingId;
      }

      id = R.id.rlDisplayedGroup;
      RelativeLayout rlDisplayedGroup = rootView.findViewById(id);
      if (rlDisplayedGroup == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = rootView.findViewById(id);
      if (textView3 == null) {
        break missingId;
      }

      // Here too the id transparent_image differs in spelling from the field transparentImage it
      // fills.
      id = R.id.transparent_image;
      // Declared as ImageView, so the view with this id must be an ImageView, or the assignment's
      // implicit cast throws ClassCastException.
      ImageView transparentImage = rootView.findViewById(id);
      if (transparentImage == null) {
        break missingId;
      }

      id = R.id.tvGroupName;
      TextView tvGroupName = rootView.findViewById(id);
      if (tvGroupName == null) {
        break missingId;
      }

      id = R.id.tvRawGPS;
      TextView tvRawGPS = rootView.findViewById(id);
      if (tvRawGPS == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; rootView is cast once more for the root
      // field and is the same object as mainScrollview.
      return new FragmentMapGoogleBinding((ScrollView) rootView, imageView3, ivMapClick,
          ivMenuSlider, ivMyPosition, loadingLayout, mainScrollview, mapLayout, rlDisplayedGroup,
          textView3, transparentImage, tvGroupName, tvRawGPS);
    }
    // Names the id of the first missing view, for example "com.quabevel.linx:id/tvRawGPS".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
