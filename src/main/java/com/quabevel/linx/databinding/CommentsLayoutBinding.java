/*
 * Gives typed access to the comments_layout tree: an EditText, four ImageViews, a RecyclerView and
 * seven TextViews under a ConstraintLayout root. inflate builds the tree from the layout resource
 * and passes the root to bind. bind resolves the thirteen children by id and either returns a
 * binding with all of them set or throws, naming the first one it could not find. The root's type
 * is checked only by the cast when the binding is constructed.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class CommentsLayoutBinding implements ViewBinding {
    /**
     * Held privately and returned by getRoot; it is the view passed to bind itself, not a child
     * found by id.
     */
    @NonNull private final ConstraintLayout rootView;

    @NonNull public final EditText etWriteComment;

    /**
     * Declared and looked up as a TextView, so the view with id guideline in the layout must be a
     * TextView or a subclass, or the assignment in bind fails with ClassCastException.
     */
    @NonNull public final TextView guideline;

    @NonNull public final ImageView ivAddFile;

    @NonNull public final ImageView ivBack;

    @NonNull public final ImageView ivRemoveImage;

    @NonNull public final ImageView ivSend;

    @NonNull public final RecyclerView rvComments;

    @NonNull public final TextView tvCommentSeparator;

    @NonNull public final TextView tvEmpty;

    @NonNull public final TextView tvImagePath;

    @NonNull public final TextView tvSeparatorLine;

    @NonNull public final TextView tvSubtitle;

    @NonNull public final TextView tvTitle;

    private CommentsLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull EditText etWriteComment, @NonNull TextView guideline,
            @NonNull ImageView ivAddFile, @NonNull ImageView ivBack,
            @NonNull ImageView ivRemoveImage, @NonNull ImageView ivSend,
            @NonNull RecyclerView rvComments, @NonNull TextView tvCommentSeparator,
            @NonNull TextView tvEmpty, @NonNull TextView tvImagePath,
            @NonNull TextView tvSeparatorLine, @NonNull TextView tvSubtitle,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.etWriteComment = etWriteComment;
        this.guideline = guideline;
        this.ivAddFile = ivAddFile;
        this.ivBack = ivBack;
        this.ivRemoveImage = ivRemoveImage;
        this.ivSend = ivSend;
        this.rvComments = rvComments;
        this.tvCommentSeparator = tvCommentSeparator;
        this.tvEmpty = tvEmpty;
        this.tvImagePath = tvImagePath;
        this.tvSeparatorLine = tvSeparatorLine;
        this.tvSubtitle = tvSubtitle;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommentsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attach, so the root gets no container layout
        // parameters and is left detached for the caller to place.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommentsLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False is passed so the call returns the new root rather than the parent, which bind
        // needs; a non-null parent still supplies the root's layout parameters.
        View root = inflater.inflate(R.layout.comments_layout, parent, false);
        // Only valid with a non-null parent; if attachToParent is true and parent is null, addView
        // throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommentsLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // The labeled block is the single exit for failures: every null check breaks out of it to
        // the throw below, and the only normal way out is the return, so code after the block runs
        // only on a miss.
        missingId: {
            // Lookups follow field order and each records its id before searching. findViewById
            // checks the root and all its descendants, so a matching id anywhere below the root
            // satisfies the check.
            id = R.id.et_write_comment;
            EditText etWriteComment = rootView.findViewById(id);
            if (etWriteComment == null) {
                break missingId;
            }

            id = R.id.guideline;
            TextView guideline = rootView.findViewById(id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.iv_add_file;
            ImageView ivAddFile = rootView.findViewById(id);
            if (ivAddFile == null) {
                break missingId;
            }

            id = R.id.iv_back;
            ImageView ivBack = rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.iv_remove_image;
            ImageView ivRemoveImage = rootView.findViewById(id);
            if (ivRemoveImage == null) {
                break missingId;
            }

            id = R.id.iv_send;
            ImageView ivSend = rootView.findViewById(id);
            if (ivSend == null) {
                break missingId;
            }

            id = R.id.rv_comments;
            RecyclerView rvComments = rootView.findViewById(id);
            if (rvComments == null) {
                break missingId;
            }

            id = R.id.tv_comment_separator;
            TextView tvCommentSeparator = rootView.findViewById(id);
            if (tvCommentSeparator == null) {
                break missingId;
            }

            id = R.id.tv_empty;
            TextView tvEmpty = rootView.findViewById(id);
            if (tvEmpty == null) {
                break missingId;
            }

            id = R.id.tv_image_path;
            TextView tvImagePath = rootView.findViewById(id);
            if (tvImagePath == null) {
                break missingId;
            }

            id = R.id.tv_separator_line;
            TextView tvSeparatorLine = rootView.findViewById(id);
            if (tvSeparatorLine == null) {
                break missingId;
            }

            id = R.id.tv_subtitle;
            TextView tvSubtitle = rootView.findViewById(id);
            if (tvSubtitle == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast runs only after all thirteen children were found, so a root of the wrong
            // type fails with ClassCastException instead of the missing-view message.
            return new CommentsLayoutBinding((ConstraintLayout) rootView, etWriteComment, guideline,
                    ivAddFile, ivBack, ivRemoveImage, ivSend, rvComments, tvCommentSeparator,
                    tvEmpty, tvImagePath, tvSeparatorLine, tvSubtitle, tvTitle);
        }
        // The id left by the failing check is converted to its resource name for the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
