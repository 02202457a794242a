/*
 * Gives typed access to the seven child views of the fragment_ptt_advanced_settings layout, whose
 * root is a ScrollView. inflate creates the tree, attaches it only when asked, and passes it to
 * bind. bind looks up two RelativeLayout rows and five TextViews in order, and builds the binding
 * only when all of them are present. The first missing ID ends binding with a NullPointerException
 * that names it, and getRoot returns the root cast to ScrollView.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentPttAdvancedSettingsBinding implements ViewBinding {
    /**
     * Not exposed as a public field. Callers reach it through getRoot, which is typed as
     * ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final RelativeLayout ringtoneStartTone;

    @NonNull
    public final RelativeLayout ringtoneStopTone;

    @NonNull
    public final TextView selectPttStartTone;

    @NonNull
    public final TextView selectPttStopTone;

    @NonNull
    public final TextView selectedPttStartTone;

    @NonNull
    public final TextView selectedPttStopTone;

    @NonNull
    public final TextView title;

    /**
     * Private, so bind is the only way in, and it checks each child argument for null before
     * calling.
     */
    private FragmentPttAdvancedSettingsBinding(@NonNull ScrollView rootView,
            @NonNull RelativeLayout ringtoneStartTone, @NonNull RelativeLayout ringtoneStopTone,
            @NonNull TextView selectPttStartTone, @NonNull TextView selectPttStopTone,
            @NonNull TextView selectedPttStartTone, @NonNull TextView selectedPttStopTone,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.ringtoneStartTone = ringtoneStartTone;
        this.ringtoneStopTone = ringtoneStopTone;
        this.selectPttStartTone = selectPttStartTone;
        this.selectPttStopTone = selectPttStopTone;
        this.selectedPttStartTone = selectedPttStartTone;
        this.selectedPttStopTone = selectedPttStopTone;
        this.title = title;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPttAdvancedSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to the three-argument form with a null parent and false, which leaves the
        // root detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPttAdvancedSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false and addView below does the attaching, so the root bind receives is the
        // layout root rather than the parent.
        View root = inflater.inflate(R.layout.fragment_ptt_advanced_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPttAdvancedSettingsBinding bind(@NonNull View rootView) {
        int id;
        // A break anywhere in this block skips the return and reaches the throw, with id still
        // holding the lookup that failed.
        missingId: {
            // Each field name is the camel-case form of its layout ID. For example,
            // ringtone_start_tone becomes ringtoneStartTone.
            id = R.id.ringtone_start_tone;
            RelativeLayout ringtoneStartTone = (RelativeLayout) rootView.findViewById(id);
            if (ringtoneStartTone == null) {
                break missingId;
            }

            id = R.id.ringtone_stop_tone;
            RelativeLayout ringtoneStopTone = (RelativeLayout) rootView.findViewById(id);
            if (ringtoneStopTone == null) {
                break missingId;
            }

            id = R.id.select_ptt_start_tone;
            TextView selectPttStartTone = (TextView) rootView.findViewById(id);
            if (selectPttStartTone == null) {
                break missingId;
            }

            id = R.id.select_ptt_stop_tone;
            TextView selectPttStopTone = (TextView) rootView.findViewById(id);
            if (selectPttStopTone == null) {
                break missingId;
            }

            id = R.id.selected_ptt_start_tone;
            TextView selectedPttStartTone = (TextView) rootView.findViewById(id);
            if (selectedPttStartTone == null) {
                break missingId;
            }

            id = R.id.selected_ptt_stop_tone;
            TextView selectedPttStopTone = (TextView) rootView.findViewById(id);
            if (selectedPttStopTone == null) {
                break missingId;
            }

            id = R.id.title;
            // If several descendants share the ID title, findViewById returns the first one its
            // search reaches.
            TextView title = (TextView) rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // The root is cast to ScrollView only after all seven lookups succeed. If the root has
            // the wrong type and a child is also missing, the missing-ID error comes first.
            return new FragmentPttAdvancedSettingsBinding((ScrollView) rootView, ringtoneStartTone,
                    ringtoneStopTone, selectPttStartTone, selectPttStopTone, selectedPttStartTone,
                    selectedPttStopTone, title);
        }
        // The resource name makes the message readable. For example, a missing title view produces
        // a message ending in "id/title".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
