/*
 * Binds the fragment_nested_map_contacts layout, whose root is a ViewPager with no other bound
 * children. bind therefore only casts the root and has no ID lookup that can fail. inflate creates
 * the tree detached, adds it to a parent on request, and then binds it.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.quabevel.linx.R;

import java.util.Objects;

public final class FragmentNestedMapContactsBinding implements ViewBinding {
    @NonNull
    private final ViewPager rootView;

    /**
     * This is the same ViewPager as rootView, because bind passes the one cast view as both
     * constructor arguments.
     */
    @NonNull
    public final ViewPager container;

    private FragmentNestedMapContactsBinding(@NonNull ViewPager rootView,
            @NonNull ViewPager container) {
        this.rootView = rootView;
        this.container = container;
    }

    @Override
    @NonNull
    public ViewPager getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNestedMapContactsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentNestedMapContactsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_nested_map_contacts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentNestedMapContactsBinding bind(@NonNull View rootView) {
        // With no child lookups there is no missing-ID path, so a null root fails here with the
        // message "rootView". A root that is not a ViewPager fails at the cast below.
        Objects.requireNonNull(rootView, "rootView");

        ViewPager container = (ViewPager) rootView;

        return new FragmentNestedMapContactsBinding(container, container);
    }
}
