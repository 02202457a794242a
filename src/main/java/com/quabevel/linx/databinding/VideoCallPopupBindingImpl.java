/*
 * Drives the call popup: it keeps a caller name, a countdown text, an in-call LiveData flag and a
 * VideoCallPopup click target, and redraws only the views whose inputs changed. Each setter stores
 * its value, sets its bit in mDirtyFlags under the object's lock and requests a rebind. Changes
 * inside the LiveData reach the same bit through onFieldChange. executeBindings then takes and
 * clears the bits and updates the timeout text, the accept icon, the caller name and, on a full
 * rebind, the two click listeners, whose clicks come back through _internalCallbackOnClick to the
 * popup.
 */
package com.quabevel.linx.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quabevel.linx.R;

public class VideoCallPopupBindingImpl extends VideoCallPopupBinding implements com.quabevel.linx.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only profilePicture is found by id, at slot 5. The other bound views and the root are
        // found by their binding tags.
        sViewsWithIds.put(R.id.profile_picture, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public VideoCallPopupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: 0 root, 1 callerName, 2 timeout, 3 accept, 4 decline, 5 profilePicture,
        // matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private VideoCallPopupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 1 reserves local field slot 0, which setInVideoCall uses for the LiveData.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        this.accept.setTag(null);
        this.callerName.setTag(null);
        this.decline.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.timeout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.quabevel.linx.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.quabevel.linx.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 3, 4, 2 and 1 select name, secondsLeft, inVideoCall and context. Any other id leaves
        // everything unchanged and returns false.
        if (3 == variableId) {
            setName((java.lang.String) variable);
        }
        else if (4 == variableId) {
            setSecondsLeft((java.lang.String) variable);
        }
        else if (2 == variableId) {
            setInVideoCall((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) variable);
        }
        else if (1 == variableId) {
            setContext((com.quabevel.linx.video_call.VideoCallPopup) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setName(@Nullable java.lang.String Name) {
        this.mName = Name;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setSecondsLeft(@Nullable java.lang.String SecondsLeft) {
        this.mSecondsLeft = SecondsLeft;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public void setInVideoCall(@Nullable androidx.lifecycle.MutableLiveData<java.lang.Boolean> InVideoCall) {
        // Moves the observation in slot 0 to this LiveData, so that later changes to its value set
        // bit 0x1 through onFieldChange without another setter call.
        updateLiveDataRegistration(0, InVideoCall);
        this.mInVideoCall = InVideoCall;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setContext(@Nullable com.quabevel.linx.video_call.VideoCallPopup Context) {
        this.mContext = Context;
        // Bit 0x8 requests a pass, but no test in executeBindings includes it. The click handlers
        // read mContext at click time instead.
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeInVideoCall((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeInVideoCall(androidx.lifecycle.MutableLiveData<java.lang.Boolean> InVideoCall, int fieldId) {
        // Only field id 0, the id used for a change of the whole value, sets the in-call bit.
        // Returning true tells the base class that a rebind is needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking the bits under the lock lets setters running meanwhile mark a fresh pass rather
        // than being cleared unseen.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String name = mName;
        java.lang.String timeoutAndroidStringCallTimeoutSecondsLeft = null;
        java.lang.String secondsLeft = mSecondsLeft;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> inVideoCall = mInVideoCall;
        java.lang.Boolean inVideoCallGetValue = null;
        com.quabevel.linx.video_call.VideoCallPopup context = mContext;
        android.graphics.drawable.Drawable acceptInVideoCallCallEndAcceptAcceptContextGetDrawableCallEndAcceptAcceptAnswercall = null;

        // 0x14 is the secondsLeft bit or the full-rebind bit. For example, after
        // setSecondsLeft("15") only 0x4 is set: this block formats the call_timeout string with
        // "15", the later 0x14 block writes it into timeout, and the 0x11, 0x10 and 0x12 blocks
        // are skipped.
        if ((dirtyFlags & 0x14L) != 0) {
            timeoutAndroidStringCallTimeoutSecondsLeft = java.lang.String.format(timeout.getResources().getString(R.string.call_timeout), secondsLeft);
        }
        // 0x11 is the in-call bit or the full-rebind bit. safeUnbox turns a missing LiveData or a
        // null value into false, so those cases show the answercall drawable; only true selects
        // call_end_accept.
        if ((dirtyFlags & 0x11L) != 0) {
                    // read inVideoCall.getValue()
                    inVideoCallGetValue = (inVideoCall != null) ? inVideoCall.getValue() : null;
                    // read androidx.databinding.ViewDataBinding.safeUnbox(inVideoCall.getValue())
                    boolean inVideoCallGetValueJavaLangObjectNull = androidx.databinding.ViewDataBinding.safeUnbox(inVideoCallGetValue);
                if((dirtyFlags & 0x11L) != 0) {
                    if(inVideoCallGetValueJavaLangObjectNull) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }

                // inVideoCall.getValue() ? R.drawable.call_end_accept : R.drawable.answercall
                acceptInVideoCallCallEndAcceptAcceptContextGetDrawableCallEndAcceptAcceptAnswercall = ((inVideoCallGetValueJavaLangObjectNull) ? (androidx.appcompat.content.res.AppCompatResources.getDrawable(accept.getContext(), R.drawable.call_end_accept)) : (androidx.appcompat.content.res.AppCompatResources.getDrawable(accept.getContext(), R.drawable.answercall)));
        }
        if ((dirtyFlags & 0x11L) != 0) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.accept, acceptInVideoCallCallEndAcceptAcceptContextGetDrawableCallEndAcceptAcceptAnswercall);
        }
        // Listeners are attached only on a full rebind, which the constructor's invalidateAll
        // guarantees. Later setters never reattach them.
        if ((dirtyFlags & 0x10L) != 0) {
            this.accept.setOnClickListener(mCallback1);
            this.decline.setOnClickListener(mCallback2);
        }
        // 0x12 is the name bit or the full-rebind bit.
        if ((dirtyFlags & 0x12L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.callerName, name);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timeout, timeoutAndroidStringCallTimeoutSecondsLeft);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // context != null
                boolean contextJavaLangObjectNull = false;
                // context
                com.quabevel.linx.video_call.VideoCallPopup context = mContext;

                contextJavaLangObjectNull = (context) != (null);
                if (contextJavaLangObjectNull) {
                    context.onClick(true);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // context != null
                boolean contextJavaLangObjectNull = false;
                // context
                com.quabevel.linx.video_call.VideoCallPopup context = mContext;

                contextJavaLangObjectNull = (context) != (null);
                if (contextJavaLangObjectNull) {
                    context.onClick(false);
                }
                break;
            }
        }
    }
    // dirty flag: 0x1L inVideoCall, 0x2L name, 0x4L secondsLeft, 0x8L context, 0x10L rebind everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
