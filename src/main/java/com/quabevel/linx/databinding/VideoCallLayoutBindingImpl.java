/*
 * Binds the video call layout: the constructor resolves the layout's views into a slot array,
 * hands them to VideoCallLayoutBinding, then schedules a full rebind. Each setter records its
 * change as a bit in mDirtyFlags under the object's lock and requests a rebind. executeBindings
 * later takes and clears those bits and pushes only the affected values, here the name into
 * callerName.
 */
package com.quabevel.linx.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quabevel.linx.R;

public class VideoCallLayoutBindingImpl extends VideoCallLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps view ids to their slots in the array that mapBindings fills. callerName (slot 1)
        // and the root (slot 0) are not listed here and are located through their binding tags
        // instead.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_burger, 2);
        sViewsWithIds.put(R.id.svr_video_render, 3);
        sViewsWithIds.put(R.id.profile_picture, 4);
        sViewsWithIds.put(R.id.chronometer, 5);
        sViewsWithIds.put(R.id.end_call, 6);
        sViewsWithIds.put(R.id.iv_switch_camera, 7);
        sViewsWithIds.put(R.id.iv_send_video, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public VideoCallLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots cover the indices 0 through 8 that the private constructor casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private VideoCallLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.Chronometer) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[4]
            , (org.webrtc.SurfaceViewRenderer) bindings[3]
            );
        // The tag only served to locate the view during mapBindings, so it is cleared once the
        // view is held in a field.
        this.callerName.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones starting value with the single bit 0x4, which executeBindings
        // reads as a full rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the full-rebind bit, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 3 and 1 select name and context. Any other id changes nothing and returns false, and
        // a value of the wrong type fails the cast with ClassCastException.
        if (3 == variableId) {
            setName((java.lang.String) variable);
        }
        else if (1 == variableId) {
            setContext((com.quabevel.linx.video_call.VideoCallFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setName(@Nullable java.lang.String Name) {
        this.mName = Name;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * Stores the fragment without setting a dirty bit or requesting a rebind, since
     * executeBindings reads nothing from it.
     */
    public void setContext(@Nullable com.quabevel.linx.video_call.VideoCallFragment Context) {
        this.mContext = Context;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the bits under one lock means a setter that runs meanwhile sets its
        // bit again and causes a later pass, instead of the change being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String name = mName;

        // 0x5 combines the name bit 0x1 with the full-rebind bit 0x4. For example, after
        // setName("caller") the bits are 0x1, the test passes and callerName shows "caller".
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.callerName, name);
        }
    }
    // dirty flag: 0x1L name, 0x4L rebind everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
