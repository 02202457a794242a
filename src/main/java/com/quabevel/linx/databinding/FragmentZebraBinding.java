/*
 * Gives typed access to the ten child views of the fragment_zebra layout, whose root is a
 * LinearLayout. The children are two TextViews, a ConstraintLayout, a SeekBar and six more
 * TextViews. inflate creates the tree, attaches it when asked, and passes it to bind. bind looks
 * up each ID in the order the fields are declared and builds the binding when all are found;
 * otherwise it throws a NullPointerException naming the first ID it could not find.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentZebraBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the root view that bind casts to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView activityDetectionSummary;

    @NonNull
    public final TextView activityDetectionTitle;

    @NonNull
    public final ConstraintLayout clActivityDetection;

    /**
     * Holds only the reference. No range, progress or listener is set on the SeekBar in this
     * class.
     */
    @NonNull
    public final SeekBar seekBarActivityDetectionInterval;

    /**
     * tv10 through tv60 are six separate required fields, and bind fails if any one of them is
     * missing.
     */
    @NonNull
    public final TextView tv10;

    @NonNull
    public final TextView tv20;

    @NonNull
    public final TextView tv30;

    @NonNull
    public final TextView tv40;

    @NonNull
    public final TextView tv50;

    @NonNull
    public final TextView tv60;

    /**
     * Private, so instances come only from bind once it has checked all ten children for null.
     */
    private FragmentZebraBinding(@NonNull LinearLayout rootView,
            @NonNull TextView activityDetectionSummary, @NonNull TextView activityDetectionTitle,
            @NonNull ConstraintLayout clActivityDetection,
            @NonNull SeekBar seekBarActivityDetectionInterval, @NonNull TextView tv10,
            @NonNull TextView tv20, @NonNull TextView tv30, @NonNull TextView tv40,
            @NonNull TextView tv50, @NonNull TextView tv60) {
        this.rootView = rootView;
        this.activityDetectionSummary = activityDetectionSummary;
        this.activityDetectionTitle = activityDetectionTitle;
        this.clActivityDetection = clActivityDetection;
        this.seekBarActivityDetectionInterval = seekBarActivityDetectionInterval;
        this.tv10 = tv10;
        this.tv20 = tv20;
        this.tv30 = tv30;
        this.tv40 = tv40;
        this.tv50 = tv50;
        this.tv60 = tv60;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentZebraBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with a null parent and false, so the root is left
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentZebraBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false and addView below handles attaching, so bind receives the layout root
        // and not the parent.
        View root = inflater.inflate(R.layout.fragment_zebra, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentZebraBinding bind(@NonNull View rootView) {
        int id;
        // Any failed lookup breaks out to the throw, while id keeps the ID that was not found.
        missingId: {
            id = R.id.activityDetectionSummary;
            TextView activityDetectionSummary = (TextView) rootView.findViewById(id);
            if (activityDetectionSummary == null) {
                break missingId;
            }

            id = R.id.activityDetectionTitle;
            TextView activityDetectionTitle = (TextView) rootView.findViewById(id);
            if (activityDetectionTitle == null) {
                break missingId;
            }

            id = R.id.clActivityDetection;
            ConstraintLayout clActivityDetection = (ConstraintLayout) rootView.findViewById(id);
            if (clActivityDetection == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the view with this ID is not a SeekBar. That
            // is a different failure from the missing-ID case.
            id = R.id.seekBarActivityDetectionInterval;
            SeekBar seekBarActivityDetectionInterval = (SeekBar) rootView.findViewById(id);
            if (seekBarActivityDetectionInterval == null) {
                break missingId;
            }

            // The six numbered TextViews are checked in ascending order, so if tv20 and tv40 are
            // both absent, only tv20 is reported.
            id = R.id.tv10;
            TextView tv10 = (TextView) rootView.findViewById(id);
            if (tv10 == null) {
                break missingId;
            }

            id = R.id.tv20;
            TextView tv20 = (TextView) rootView.findViewById(id);
            if (tv20 == null) {
                break missingId;
            }

            id = R.id.tv30;
            TextView tv30 = (TextView) rootView.findViewById(id);
            if (tv30 == null) {
                break missingId;
            }

            id = R.id.tv40;
            TextView tv40 = (TextView) rootView.findViewById(id);
            if (tv40 == null) {
                break missingId;
            }

            id = R.id.tv50;
            TextView tv50 = (TextView) rootView.findViewById(id);
            if (tv50 == null) {
                break missingId;
            }

            id = R.id.tv60;
            TextView tv60 = (TextView) rootView.findViewById(id);
            if (tv60 == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all ten children have been found.
            return new FragmentZebraBinding((LinearLayout) rootView, activityDetectionSummary,
                    activityDetectionTitle, clActivityDetection, seekBarActivityDetectionInterval,
                    tv10, tv20, tv30, tv40, tv50, tv60);
        }
        // Turns the int ID into its resource name for the message, for example one ending in
        // "id/tv60".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
