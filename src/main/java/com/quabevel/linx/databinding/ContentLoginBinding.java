/*
 * Wraps the content_login tree, whose RelativeLayout root is the only view the binding keeps,
 * since no child is referenced by id.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class ContentLoginBinding implements ViewBinding {
    @NonNull private final RelativeLayout rootView;

    private ContentLoginBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False keeps the return value as the new root rather than the parent.
        View root = inflater.inflate(R.layout.content_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentLoginBinding bind(@NonNull View rootView) {
        // This explicit check matters because there are no child lookups that would dereference
        // rootView; without it a null root would pass the cast and be stored.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of another type fails here with ClassCastException.
        return new ContentLoginBinding((RelativeLayout) rootView);
    }
}
