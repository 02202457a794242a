/*
 * Holds the views of the video_call_popup layout and four bindable values: a name, a countdown
 * text, a LiveData flag and the VideoCallPopup that receives clicks. The getters return the stored
 * fields, while the abstract setters are left to the implementing class, which also turns them
 * into view updates. The static inflate and bind methods create the binding through
 * ViewDataBinding and are all tied to R.layout.video_call_popup; the overloads without a component
 * pass DataBindingUtil's default component.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.quabevel.linx.R;

public abstract class VideoCallPopupBinding extends ViewDataBinding {
    @NonNull
    public final ImageView accept;
    @NonNull
    public final TextView callerName;
    @NonNull
    public final ImageView decline;
    @NonNull
    public final ImageView profilePicture;
    @NonNull
    public final TextView timeout;
    @Bindable
    protected String mName;
    @Bindable
    protected com.quabevel.linx.video_call.VideoCallPopup mContext;
    @Bindable
    protected String mSecondsLeft;
    @Bindable
    protected MutableLiveData<java.lang.Boolean> mInVideoCall;

    /**
     * _localFieldCount is the number of observable slots the subclass registers;
     * VideoCallPopupBindingImpl passes 1 for its LiveData.
     */
    protected VideoCallPopupBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView accept
        , TextView callerName
        , ImageView decline
        , ImageView profilePicture
        , TextView timeout
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.accept = accept;
        this.callerName = callerName;
        this.decline = decline;
        this.profilePicture = profilePicture;
        this.timeout = timeout;
    }

    //getters
    @Nullable
    public String getName() {
        return mName;
    }
    @Nullable
    public com.quabevel.linx.video_call.VideoCallPopup getContext() {
        return mContext;
    }
    @Nullable
    public String getSecondsLeft() {
        return mSecondsLeft;
    }
    @Nullable
    public MutableLiveData<java.lang.Boolean> getInVideoCall() {
        return mInVideoCall;
    }
    //setters
    public abstract void setName(@Nullable String Name);
    public abstract void setContext(@Nullable com.quabevel.linx.video_call.VideoCallPopup Context);
    public abstract void setSecondsLeft(@Nullable String SecondsLeft);
    public abstract void setInVideoCall(@Nullable MutableLiveData<java.lang.Boolean> InVideoCall);
    @NonNull
    public static VideoCallPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
        @Deprecated
        @NonNull
    public static VideoCallPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout with the given parent and attach flag and returns
        // the binding attached to it. The parent supplies layout parameters even when attachToRoot
        // is false.
        return ViewDataBinding.<VideoCallPopupBinding>inflateInternal(inflater, R.layout.video_call_popup, root, attachToRoot, component);
    }
    @NonNull
    public static VideoCallPopupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static VideoCallPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the inflated root gets no layout parameters from a container and is not
        // attached anywhere.
        return ViewDataBinding.<VideoCallPopupBinding>inflateInternal(inflater, R.layout.video_call_popup, null, false, component);
    }
    @NonNull
    public static VideoCallPopupBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static VideoCallPopupBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes view is the root of a video_call_popup layout; the lookup is made by
        // that layout id.
        return (VideoCallPopupBinding)bind(component, view, R.layout.video_call_popup);
    }
}
