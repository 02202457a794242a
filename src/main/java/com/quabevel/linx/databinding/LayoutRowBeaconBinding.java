/*
 * Gives typed access to the views of the beacon row layout: a CardView root plus fifteen
 * TextViews. The inflate overloads build the tree from R.layout.layout_row_beacon, attach it to a
 * parent if asked, and pass it to bind. bind looks up each child by id in a fixed order. It either
 * fills the private constructor or throws, naming the first id it could not find. Once built, an
 * instance only holds references, and callers reach the views through its public final fields or
 * through getRoot.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

/**
 * Every field is final and set once in the constructor, so a binding always points at the tree it
 * was bound from.
 */
public final class LayoutRowBeaconBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot already typed as CardView.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Each public field below is a TextView found under the root by its own R.id, and none is null
   * once bind has returned.
   */
  @NonNull
  public final TextView battery;

  @NonNull
  public final TextView cardFive;

  @NonNull
  public final TextView cardFour;

  @NonNull
  public final TextView cardOne;

  @NonNull
  public final TextView cardSix;

  @NonNull
  public final TextView cardThree;

  @NonNull
  public final TextView cardTwo;

  @NonNull
  public final TextView cardZero;

  @NonNull
  public final TextView dbId;

  @NonNull
  public final TextView distance;

  @NonNull
  public final TextView major;

  @NonNull
  public final TextView minor;

  @NonNull
  public final TextView rssi;

  @NonNull
  public final TextView timeAgo;

  @NonNull
  public final TextView uuid;

  /**
   * Private, so instances come only from bind, directly or through inflate, after every argument
   * has been checked for null.
   */
  private LayoutRowBeaconBinding(@NonNull CardView rootView, @NonNull TextView battery,
      @NonNull TextView cardFive, @NonNull TextView cardFour, @NonNull TextView cardOne,
      @NonNull TextView cardSix, @NonNull TextView cardThree, @NonNull TextView cardTwo,
      @NonNull TextView cardZero, @NonNull TextView dbId, @NonNull TextView distance,
      @NonNull TextView major, @NonNull TextView minor, @NonNull TextView rssi,
      @NonNull TextView timeAgo, @NonNull TextView uuid) {
    this.rootView = rootView;
    this.battery = battery;
    this.cardFive = cardFive;
    this.cardFour = cardFour;
    this.cardOne = cardOne;
    this.cardSix = cardSix;
    this.cardThree = cardThree;
    this.cardTwo = cardTwo;
    this.cardZero = cardZero;
    this.dbId = dbId;
    this.distance = distance;
    this.major = major;
    this.minor = minor;
    this.rssi = rssi;
    this.timeAgo = timeAgo;
    this.uuid = uuid;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so LayoutInflater has no container to resolve the root's layout_*
   * attributes against, and the row is left detached.
   */
  @NonNull
  public static LayoutRowBeaconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRowBeaconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given. The parent still lets the
    // inflater build LayoutParams of the right type, and attaching, if wanted, is done just below.
    View root = inflater.inflate(R.layout.layout_row_beacon, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree, however it was made. rootView itself must be a CardView, or the cast in the
   * return throws ClassCastException after all lookups pass.
   */
  @NonNull
  public static LayoutRowBeaconBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A break from this labeled block skips the return and lands on the error path, with id still
    // holding the id of the lookup that failed.
    missingId: {
      // findViewById checks rootView itself and then its descendants, returning the first match,
      // so with duplicate ids the earliest one in the tree is bound.
      id = R.id.battery;
      TextView battery = rootView.findViewById(id);
      if (battery == null) {
        break missingId;
      }

      id = R.id.card_five;
      TextView cardFive = rootView.findViewById(id);
      if (cardFive == null) {
        break missingId;
      }

      id = R.id.card_four;
      TextView cardFour = rootView.findViewById(id);
      if (cardFour == null) {
        break missingId;
      }

      id = R.id.card_one;
      TextView cardOne = rootView.findViewById(id);
      if (cardOne == null) {
        break missingId;
      }

      id = R.id.card_six;
      TextView cardSix = rootView.findViewById(id);
      if (cardSix == null) {
        break missingId;
      }

      id = R.id.card_three;
      TextView cardThree = rootView.findViewById(id);
      if (cardThree == null) {
        break missingId;
      }

      id = R.id.card_two;
      TextView cardTwo = rootView.findViewById(id);
      if (cardTwo == null) {
        break missingId;
      }

      id = R.id.card_zero;
      TextView cardZero = rootView.findViewById(id);
      if (cardZero == null) {
        break missingId;
      }

      id = R.id.dbId;
      TextView dbId = rootView.findViewById(id);
      if (dbId == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = rootView.findViewById(id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.major;
      TextView major = rootView.findViewById(id);
      if (major == null) {
        break missingId;
      }

      id = R.id.minor;
      TextView minor = rootView.findViewById(id);
      if (minor == null) {
        break missingId;
      }

      id = R.id.rssi;
      TextView rssi = rootView.findViewById(id);
      if (rssi == null) {
        break missingId;
      }

      id = R.id.timeAgo;
      TextView timeAgo = rootView.findViewById(id);
      if (timeAgo == null) {
        break missingId;
      }

      id = R.id.uuid;
      TextView uuid = rootView.findViewById(id);
      if (uuid == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null.
      return new LayoutRowBeaconBinding((CardView) rootView, battery, cardFive, cardFour, cardOne,
          cardSix, cardThree, cardTwo, cardZero, dbId, distance, major, minor, rssi, timeAgo,
          uuid);
    }
    // getResourceName gives the package:type/entry form, so a missing battery view yields a
    // message ending in id/battery.
    String missingId = rootView.getResources().getResourceName(id);
    // The lookup order decides the report: if both battery and uuid are absent, only battery is
    // named, because the block exits at the first null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
