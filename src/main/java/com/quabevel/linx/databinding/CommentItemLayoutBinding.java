/*
 * Wraps a comment_item_layout view tree in typed references, so callers reach its card, images,
 * text views, barrier and linear layout without repeated lookups. The inflate overloads build the
 * tree from the layout resource and hand the root to bind. bind resolves each child by id and
 * either returns a binding with every field set or throws. The constructor is private, so every
 * instance comes from bind and no field is left null.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class CommentItemLayoutBinding implements ViewBinding {
    /**
     * Same object as cvParent, since bind casts the one root into both; getRoot exposes it through
     * the ViewBinding interface.
     */
    @NonNull private final CardView rootView;

    @NonNull public final CardView cvParent;

    @NonNull public final ImageView ivMedia;

    @NonNull public final ImageView ivProfilePicture;

    @NonNull public final Barrier labelBarrier;

    @NonNull public final LinearLayoutCompat llcItems;

    @NonNull public final TextView tvComment;

    @NonNull public final TextView tvName;

    @NonNull public final TextView tvTimeAgo;

    private CommentItemLayoutBinding(@NonNull CardView rootView, @NonNull CardView cvParent,
            @NonNull ImageView ivMedia, @NonNull ImageView ivProfilePicture,
            @NonNull Barrier labelBarrier, @NonNull LinearLayoutCompat llcItems,
            @NonNull TextView tvComment, @NonNull TextView tvName, @NonNull TextView tvTimeAgo) {
        this.rootView = rootView;
        this.cvParent = cvParent;
        this.ivMedia = ivMedia;
        this.ivProfilePicture = ivProfilePicture;
        this.labelBarrier = labelBarrier;
        this.llcItems = llcItems;
        this.tvComment = tvComment;
        this.tvName = tvName;
        this.tvTimeAgo = tvTimeAgo;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CommentItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the inflated root gets no layout parameters from a container, and the
        // caller must add it to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommentItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is passed as false even when a parent is given, because LayoutInflater returns
        // the parent instead of the new root when attaching; the parent still supplies layout
        // parameters for the root. Attaching is done separately below, so bind always receives the
        // inflated root.
        View root = inflater.inflate(R.layout.comment_item_layout, parent, false);
        // attachToParent true needs a non-null parent; with a null parent addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommentItemLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // The root itself is the card, so it is cast rather than looked up; a root that is not
            // a CardView fails here with ClassCastException before any child lookup.
            CardView cvParent = (CardView) rootView;

            // Each lookup writes its id into id first, so whichever check breaks out leaves that
            // view's id behind. Checks run in this fixed order and stop at the first miss: if both
            // tv_comment and tv_name were absent, only tv_comment is reported.
            id = R.id.iv_media;
            ImageView ivMedia = rootView.findViewById(id);
            if (ivMedia == null) {
                break missingId;
            }

            id = R.id.iv_profile_picture;
            ImageView ivProfilePicture = rootView.findViewById(id);
            if (ivProfilePicture == null) {
                break missingId;
            }

            id = R.id.labelBarrier;
            Barrier labelBarrier = rootView.findViewById(id);
            if (labelBarrier == null) {
                break missingId;
            }

            id = R.id.llc_items;
            LinearLayoutCompat llcItems = rootView.findViewById(id);
            if (llcItems == null) {
                break missingId;
            }

            id = R.id.tv_comment;
            TextView tvComment = rootView.findViewById(id);
            if (tvComment == null) {
                break missingId;
            }

            id = R.id.tv_name;
            TextView tvName = rootView.findViewById(id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tv_time_ago;
            TextView tvTimeAgo = rootView.findViewById(id);
            if (tvTimeAgo == null) {
                break missingId;
            }

            return new CommentItemLayoutBinding((CardView) rootView, cvParent, ivMedia,
                    ivProfilePicture, labelBarrier, llcItems, tvComment, tvName, tvTimeAgo);
        }
        // Reached only through a break. The id is turned into its resource name so the message
        // names the missing view instead of a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
