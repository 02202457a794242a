/*
 * Holds typed references to the five named views of the beacons layout: three text views and two
 * recycler views. The inflate overloads build the tree and pass it to bind. bind requires all five
 * views to be present and the root to be a ConstraintLayout; otherwise it throws a
 * NullPointerException naming the first missing view.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentBeaconsBinding implements ViewBinding {
  /**
   * Root returned by getRoot; the five view fields are looked up beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bluetoothOff;

  @NonNull
  public final TextView knownBeacons;

  @NonNull
  public final RecyclerView searchRecycler;

  @NonNull
  public final TextView unknownBeacons;

  @NonNull
  public final RecyclerView unknownRecycler;

  private FragmentBeaconsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bluetoothOff, @NonNull TextView knownBeacons,
      @NonNull RecyclerView searchRecycler, @NonNull TextView unknownBeacons,
      @NonNull RecyclerView unknownRecycler) {
    this.rootView = rootView;
    this.bluetoothOff = bluetoothOff;
    this.knownBeacons = knownBeacons;
    this.searchRecycler = searchRecycler;
    this.unknownBeacons = unknownBeacons;
    this.unknownRecycler = unknownRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBeaconsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the result is a detached tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBeaconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled below instead of by the inflater, so the same bind call runs
    // whether or not the view is attached; parent must be non-null when it is true.
    View root = inflater.inflate(R.layout.fragment_beacons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBeaconsBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every findViewById, so on a break it identifies the view that was
    // missing. Checks run in a fixed order: if both recyclers were absent, only search_recycler
    // would be reported, because the break happens before unknown_recycler is searched.
    missingId: {
      id = R.id.bluetoothOff;
      TextView bluetoothOff = rootView.findViewById(id);
      if (bluetoothOff == null) {
        break missingId;
      }

      id = R.id.knownBeacons;
      TextView knownBeacons = rootView.findViewById(id);
      if (knownBeacons == null) {
        break missingId;
      }

      id = R.id.search_recycler;
      RecyclerView searchRecycler = rootView.findViewById(id);
      if (searchRecycler == null) {
        break missingId;
      }

      id = R.id.unknownBeacons;
      TextView unknownBeacons = rootView.findViewById(id);
      if (unknownBeacons == null) {
        break missingId;
      }

      id = R.id.unknown_recycler;
      RecyclerView unknownRecycler = rootView.findViewById(id);
      if (unknownRecycler == null) {
        break missingId;
      }

      return new FragmentBeaconsBinding((ConstraintLayout) rootView, bluetoothOff, knownBeacons,
          searchRecycler, unknownBeacons, unknownRecycler);
    }
    // Builds a readable ID name such as "com.quabevel.linx:id/search_recycler" for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown only after an early exit from the labeled block; the caller gets either a fully
    // populated binding or this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
