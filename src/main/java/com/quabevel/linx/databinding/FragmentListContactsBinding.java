/*
 * Holds typed references to the required views of the fragment_list_contacts layout, so callers
 * use fields instead of repeated id lookups. Either inflate overload builds the view tree from
 * that layout resource and passes its root to bind. bind finds each child by id, stops at the
 * first one that is absent and throws NullPointerException naming it; otherwise it hands every
 * reference to the private constructor. The root must be a RelativeLayout, and the
 * fragmListContactRL field is that same root object. An instance only holds final references and
 * does no work after it is built.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quabevel.linx.R;

public final class FragmentListContactsBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; it is the same object as fragmListContactRL.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btCallAction;

  @NonNull
  public final Button buttonPTT;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Taken from the root by cast rather than by findViewById, so bind never checks which id the
   * layout gives this view.
   */
  @NonNull
  public final RelativeLayout fragmListContactRL;

  @NonNull
  public final ImageView ivDismissCardView;

  @NonNull
  public final ImageView ivFav;

  @NonNull
  public final ImageView ivMap;

  @NonNull
  public final ImageView ivMapClickLive;

  @NonNull
  public final ImageView ivMapSettings;

  @NonNull
  public final ImageView ivNoCont;

  @NonNull
  public final ImageView ivOnline;

  @NonNull
  public final ImageView ivPTTAnimation;

  @NonNull
  public final RecyclerView listContacts;

  @NonNull
  public final LinearLayout rlDisplayOptions;

  @NonNull
  public final RelativeLayout rlFavorites;

  @NonNull
  public final RelativeLayout rlMap;

  @NonNull
  public final RelativeLayout rlNoContacts;

  @NonNull
  public final RelativeLayout rlOnline;

  @NonNull
  public final RelativeLayout rlOutgoing;

  @NonNull
  public final RelativeLayout rlPTTOption;

  @NonNull
  public final TextView tvCallHint;

  @NonNull
  public final TextView tvFavBox;

  @NonNull
  public final TextView tvFavNumber;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvMapBox;

  @NonNull
  public final TextView tvMapNumber;

  @NonNull
  public final TextView tvNoContacts;

  @NonNull
  public final TextView tvOnlineBox;

  @NonNull
  public final TextView tvOnlineNumber;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor stores references and checks nothing itself.
   */
  private FragmentListContactsBinding(@NonNull RelativeLayout rootView, @NonNull Button btCallAction,
      @NonNull Button buttonPTT, @NonNull TextView contactName, @NonNull FloatingActionButton fab,
      @NonNull RelativeLayout fragmListContactRL, @NonNull ImageView ivDismissCardView,
      @NonNull ImageView ivFav, @NonNull ImageView ivMap, @NonNull ImageView ivMapClickLive,
      @NonNull ImageView ivMapSettings, @NonNull ImageView ivNoCont, @NonNull ImageView ivOnline,
      @NonNull ImageView ivPTTAnimation, @NonNull RecyclerView listContacts,
      @NonNull LinearLayout rlDisplayOptions, @NonNull RelativeLayout rlFavorites,
      @NonNull RelativeLayout rlMap, @NonNull RelativeLayout rlNoContacts,
      @NonNull RelativeLayout rlOnline, @NonNull RelativeLayout rlOutgoing,
      @NonNull RelativeLayout rlPTTOption, @NonNull TextView tvCallHint, @NonNull TextView tvFavBox,
      @NonNull TextView tvFavNumber, @NonNull TextView tvHint, @NonNull TextView tvMapBox,
      @NonNull TextView tvMapNumber, @NonNull TextView tvNoContacts, @NonNull TextView tvOnlineBox,
      @NonNull TextView tvOnlineNumber) {
    this.rootView = rootView;
    this.btCallAction = btCallAction;
    this.buttonPTT = buttonPTT;
    this.contactName = contactName;
    this.fab = fab;
    this.fragmListContactRL = fragmListContactRL;
    this.ivDismissCardView = ivDismissCardView;
    this.ivFav = ivFav;
    this.ivMap = ivMap;
    this.ivMapClickLive = ivMapClickLive;
    this.ivMapSettings = ivMapSettings;
    this.ivNoCont = ivNoCont;
    this.ivOnline = ivOnline;
    this.ivPTTAnimation = ivPTTAnimation;
    this.listContacts = listContacts;
    this.rlDisplayOptions = rlDisplayOptions;
    this.rlFavorites = rlFavorites;
    this.rlMap = rlMap;
    this.rlNoContacts = rlNoContacts;
    this.rlOnline = rlOnline;
    this.rlOutgoing = rlOutgoing;
    this.rlPTTOption = rlPTTOption;
    this.tvCallHint = tvCallHint;
    this.tvFavBox = tvFavBox;
    this.tvFavNumber = tvFavNumber;
    this.tvHint = tvHint;
    this.tvMapBox = tvMapBox;
    this.tvMapNumber = tvMapNumber;
    this.tvNoContacts = tvNoContacts;
    this.tvOnlineBox = tvOnlineBox;
    this.tvOnlineNumber = tvOnlineNumber;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout, so callers can use layout-specific
   * methods without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no parent to build layout params for the root, and the root
   * is left detached for the caller to place.
   */
  @NonNull
  public static FragmentListContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than parent, which bind
    // needs; parent, when given, still supplies the root's layout params.
    View root = inflater.inflate(R.layout.fragment_list_contacts, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly; the
    // root is added before bind runs, so if bind throws, the root is already inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListContactsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The labeled block lets each failed lookup jump straight to the throw; only the return inside
    // it ends the method normally, so reaching the code after the block means a lookup returned
    // null.
    missingId: {
      // id is set before each lookup so that, on break, it holds the id just searched: if
      // btCallAction is found but buttonPTT is not, id is R.id.buttonPTT and the message names
      // buttonPTT.
      id = R.id.btCallAction;
      // findViewById searches rootView and all its descendants and is generic, so its result is
      // cast to the local's type; a view of another class under this id throws ClassCastException
      // rather than the missing-view exception.
      Button btCallAction = rootView.findViewById(id);
      if (btCallAction == null) {
        break missingId;
      }

      id = R.id.buttonPTT;
      Button buttonPTT = rootView.findViewById(id);
      if (buttonPTT == null) {
        break missingId;
      }

      id = R.id.contactName;
      TextView contactName = rootView.findViewById(id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      // id is not updated here because nothing is looked up; a root that is not a RelativeLayout
      // throws ClassCastException at this cast, which is reached only after btCallAction,
      // buttonPTT, contactName and fab were all found.
      RelativeLayout fragmListContactRL = (RelativeLayout) rootView;

      id = R.id.ivDismissCardView;
      ImageView ivDismissCardView = rootView.findViewById(id);
      if (ivDismissCardView == null) {
        break missingId;
      }

      id = R.id.ivFav;
      ImageView ivFav = rootView.findViewById(id);
      if (ivFav == null) {
        break missingId;
      }

      id = R.id.ivMap;
      ImageView ivMap = rootView.findViewById(id);
      if (ivMap == null) {
        break missingId;
      }

      id = R.id.ivMapClickLive;
      ImageView ivMapClickLive = rootView.findViewById(id);
      if (ivMapClickLive == null) {
        break missingId;
      }

      id = R.id.ivMapSettings;
      ImageView ivMapSettings = rootView.findViewById(id);
      if (ivMapSettings == null) {
        break missingId;
      }

      id = R.id.ivNoCont;
      ImageView ivNoCont = rootView.findViewById(id);
      if (ivNoCont == null) {
        break missingId;
      }

      id = R.id.ivOnline;
      ImageView ivOnline = rootView.findViewById(id);
      if (ivOnline == null) {
        break missingId;
      }

      id = R.id.ivPTTAnimation;
      ImageView ivPTTAnimation = rootView.findViewById(id);
      if (ivPTTAnimation == null) {
        break missingId;
      }

      id = R.id.listContacts;
      RecyclerView listContacts = rootView.findViewById(id);
      if (listContacts == null) {
        break missingId;
      }

      // Declared as LinearLayout, so the view carrying this id must be a LinearLayout, or the
      // assignment's cast fails.
      id = R.id.rlDisplayOptions;
      LinearLayout rlDisplayOptions = rootView.findViewById(id);
      if (rlDisplayOptions == null) {
        break missingId;
      }

      id = R.id.rlFavorites;
      RelativeLayout rlFavorites = rootView.findViewById(id);
      if (rlFavorites == null) {
        break missingId;
      }

      id = R.id.rlMap;
      RelativeLayout rlMap = rootView.findViewById(id);
      if (rlMap == null) {
        break missingId;
      }

      id = R.id.rlNoContacts;
      RelativeLayout rlNoContacts = rootView.findViewById(id);
      if (rlNoContacts == null) {
        break missingId;
      }

      id = R.id.rlOnline;
      RelativeLayout rlOnline = rootView.findViewById(id);
      if (rlOnline == null) {
        break missingId;
      }

      id = R.id.rlOutgoing;
      RelativeLayout rlOutgoing = rootView.findViewById(id);
      if (rlOutgoing == null) {
        break missingId;
      }

      id = R.id.rlPTTOption;
      RelativeLayout rlPTTOption = rootView.findViewById(id);
      if (rlPTTOption == null) {
        break missingId;
      }

      id = R.id.tvCallHint;
      TextView tvCallHint = rootView.findViewById(id);
      if (tvCallHint == null) {
        break missingId;
      }

      id = R.id.tvFavBox;
      TextView tvFavBox = rootView.findViewById(id);
      if (tvFavBox == null) {
        break missingId;
      }

      id = R.id.tvFavNumber;
      TextView tvFavNumber = rootView.findViewById(id);
      if (tvFavNumber == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = rootView.findViewById(id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvMapBox;
      TextView tvMapBox = rootView.findViewById(id);
      if (tvMapBox == null) {
        break missingId;
      }

      id = R.id.tvMapNumber;
      TextView tvMapNumber = rootView.findViewById(id);
      if (tvMapNumber == null) {
        break missingId;
      }

      id = R.id.tvNoContacts;
      TextView tvNoContacts = rootView.findViewById(id);
      if (tvNoContacts == null) {
        break missingId;
      }

      id = R.id.tvOnlineBox;
      TextView tvOnlineBox = rootView.findViewById(id);
      if (tvOnlineBox == null) {
        break missingId;
      }

      id = R.id.tvOnlineNumber;
      TextView tvOnlineNumber = rootView.findViewById(id);
      if (tvOnlineNumber == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; rootView is cast again for the root field and is
      // the same object as fragmListContactRL.
      return new FragmentListContactsBinding((RelativeLayout) rootView, btCallAction, buttonPTT,
          contactName, fab, fragmListContactRL, ivDismissCardView, ivFav, ivMap, ivMapClickLive,
          ivMapSettings, ivNoCont, ivOnline, ivPTTAnimation, listContacts, rlDisplayOptions,
          rlFavorites, rlMap, rlNoContacts, rlOnline, rlOutgoing, rlPTTOption, tvCallHint, tvFavBox,
          tvFavNumber, tvHint, tvMapBox, tvMapNumber, tvNoContacts, tvOnlineBox, tvOnlineNumber);
    }
    // id still holds the id whose lookup returned null; its resource name, such as
    // "com.quabevel.linx:id/fab", makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means bind and both inflate overloads either fail or
    // return a binding with every field set.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
