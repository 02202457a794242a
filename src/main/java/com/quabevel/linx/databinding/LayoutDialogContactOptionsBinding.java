/*
 * Binds the R.layout.layout_dialog_contact_options tree, rooted at a ScrollView, to typed
 * references for fourteen required children: an AppCompatButton, two EditText fields, two
 * ImageViews, five LinearLayout containers and four TextViews. Either inflate overload creates the
 * tree and hands it to bind, and bind may also wrap a tree built elsewhere. bind resolves all
 * fourteen ids in a fixed order before calling the private constructor, so every public field is
 * non-null once an instance exists. It throws on the first id it cannot find.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class LayoutDialogContactOptionsBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot typed as ScrollView; it is the view bind was given.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatButton buttonSend;

  @NonNull
  public final EditText callerId;

  @NonNull
  public final ImageView ivCenterZoom;

  @NonNull
  public final ImageView ivFavIcon;

  @NonNull
  public final LinearLayout layoutBottom;

  @NonNull
  public final LinearLayout llCenter;

  @NonNull
  public final LinearLayout llFavorite;

  @NonNull
  public final LinearLayout llMessage;

  @NonNull
  public final LinearLayout llOptionsTop;

  @NonNull
  public final EditText textMessage;

  @NonNull
  public final TextView tvCenter;

  @NonNull
  public final TextView tvFavorite;

  @NonNull
  public final TextView tvFavoriteVal;

  @NonNull
  public final TextView tvOptionsFor;

  /**
   * Private, so instances come only from bind, which has already checked all fourteen arguments.
   */
  private LayoutDialogContactOptionsBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatButton buttonSend, @NonNull EditText callerId,
      @NonNull ImageView ivCenterZoom, @NonNull ImageView ivFavIcon,
      @NonNull LinearLayout layoutBottom, @NonNull LinearLayout llCenter,
      @NonNull LinearLayout llFavorite, @NonNull LinearLayout llMessage,
      @NonNull LinearLayout llOptionsTop, @NonNull EditText textMessage, @NonNull TextView tvCenter,
      @NonNull TextView tvFavorite, @NonNull TextView tvFavoriteVal, @NonNull TextView tvOptionsFor) {
    this.rootView = rootView;
    this.buttonSend = buttonSend;
    this.callerId = callerId;
    this.ivCenterZoom = ivCenterZoom;
    this.ivFavIcon = ivFavIcon;
    this.layoutBottom = layoutBottom;
    this.llCenter = llCenter;
    this.llFavorite = llFavorite;
    this.llMessage = llMessage;
    this.llOptionsTop = llOptionsTop;
    this.textMessage = textMessage;
    this.tvCenter = tvCenter;
    this.tvFavorite = tvFavorite;
    this.tvFavoriteVal = tvFavoriteVal;
    this.tvOptionsFor = tvOptionsFor;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogContactOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent layout parameters and the caller attaches
    // getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogContactOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so inflate returns the layout's root instead of the parent; the
    // parent, if any, only supplies layout parameters.
    View root = inflater.inflate(R.layout.layout_dialog_contact_options, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogContactOptionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so a break leaves it naming the first missing child. Example:
    // with buttonSend, callerId and ivCenterZoom found but ivFavIcon absent, the fourth check
    // breaks, the message names R.id.ivFavIcon and the ten later ids are never tried.
    missingId: {
      id = R.id.buttonSend;
      AppCompatButton buttonSend = rootView.findViewById(id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.callerId;
      EditText callerId = rootView.findViewById(id);
      if (callerId == null) {
        break missingId;
      }

      id = R.id.ivCenterZoom;
      ImageView ivCenterZoom = rootView.findViewById(id);
      if (ivCenterZoom == null) {
        break missingId;
      }

      id = R.id.ivFavIcon;
      ImageView ivFavIcon = rootView.findViewById(id);
      if (ivFavIcon == null) {
        break missingId;
      }

      id = R.id.layoutBottom;
      LinearLayout layoutBottom = rootView.findViewById(id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.llCenter;
      LinearLayout llCenter = rootView.findViewById(id);
      if (llCenter == null) {
        break missingId;
      }

      id = R.id.llFavorite;
      LinearLayout llFavorite = rootView.findViewById(id);
      if (llFavorite == null) {
        break missingId;
      }

      id = R.id.llMessage;
      LinearLayout llMessage = rootView.findViewById(id);
      if (llMessage == null) {
        break missingId;
      }

      id = R.id.llOptionsTop;
      LinearLayout llOptionsTop = rootView.findViewById(id);
      if (llOptionsTop == null) {
        break missingId;
      }

      id = R.id.textMessage;
      EditText textMessage = rootView.findViewById(id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.tvCenter;
      TextView tvCenter = rootView.findViewById(id);
      if (tvCenter == null) {
        break missingId;
      }

      id = R.id.tvFavorite;
      TextView tvFavorite = rootView.findViewById(id);
      if (tvFavorite == null) {
        break missingId;
      }

      id = R.id.tvFavoriteVal;
      TextView tvFavoriteVal = rootView.findViewById(id);
      if (tvFavoriteVal == null) {
        break missingId;
      }

      // Last of the fourteen checks; passing it means every field will be non-null.
      id = R.id.tvOptionsFor;
      TextView tvOptionsFor = rootView.findViewById(id);
      if (tvOptionsFor == null) {
        break missingId;
      }

      // The ScrollView cast happens only after all lookups, so a wrong root type throws
      // ClassCastException even though every child was found.
      return new LayoutDialogContactOptionsBinding((ScrollView) rootView, buttonSend, callerId,
          ivCenterZoom, ivFavIcon, layoutBottom, llCenter, llFavorite, llMessage, llOptionsTop,
          textMessage, tvCenter, tvFavorite, tvFavoriteVal, tvOptionsFor);
    }
    // Converts the numeric id into its resource name so the exception message identifies which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
