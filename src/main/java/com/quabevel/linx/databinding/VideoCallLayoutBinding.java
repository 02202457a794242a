/*
 * Declares the data-binding class for the video_call_layout, with eight typed view fields and two
 * bindable variables: a caller name and a VideoCallFragment. The setters are abstract, and the
 * getters only return the stored value. Inflating or binding goes through ViewDataBinding, which
 * builds the concrete subclass for the layout. The one-argument overloads fill in
 * DataBindingUtil's default component and delegate to the versions that take a component, which
 * are marked deprecated.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quabevel.linx.R;
import com.quabevel.linx.video_call.VideoCallFragment;

import org.webrtc.SurfaceViewRenderer;

public abstract class VideoCallLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView callerName;

  @NonNull
  public final Chronometer chronometer;

  @NonNull
  public final ImageView endCall;

  @NonNull
  public final ImageView ivBurger;

  @NonNull
  public final ImageView ivSendVideo;

  @NonNull
  public final ImageView ivSwitchCamera;

  @NonNull
  public final ImageView profilePicture;

  @NonNull
  public final SurfaceViewRenderer svrVideoRender;

  /**
   * This is set only through setName in a subclass, and getName returns it unchanged, including
   * null.
   */
  @Bindable
  protected String mName;

  /**
   * This holds the fragment passed to setContext; its name does not refer to an Android Context.
   */
  @Bindable
  protected VideoCallFragment mContext;

  /**
   * _localFieldCount and _bindingComponent go to ViewDataBinding; the view arguments are stored as
   * given, without null checks here.
   */
  protected VideoCallLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView callerName, Chronometer chronometer, ImageView endCall, ImageView ivBurger,
      ImageView ivSendVideo, ImageView ivSwitchCamera, ImageView profilePicture,
      SurfaceViewRenderer svrVideoRender) {
    super(_bindingComponent, _root, _localFieldCount);
    this.callerName = callerName;
    this.chronometer = chronometer;
    this.endCall = endCall;
    this.ivBurger = ivBurger;
    this.ivSendVideo = ivSendVideo;
    this.ivSwitchCamera = ivSwitchCamera;
    this.profilePicture = profilePicture;
    this.svrVideoRender = svrVideoRender;
  }

  /**
   * This is implemented by the concrete subclass, which stores mName; the getter below reads it
   * back.
   */
  public abstract void setName(@Nullable String name);

  @Nullable
  public String getName() {
    return mName;
  }

  public abstract void setContext(@Nullable VideoCallFragment context);

  @Nullable
  public VideoCallFragment getContext() {
    return mContext;
  }

  @NonNull
  public static VideoCallLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This supplies DataBindingUtil's default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VideoCallLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates video_call_layout under root, attaching only when attachToRoot is
    // true, and returns the binding cast to this type.
    return ViewDataBinding.<VideoCallLayoutBinding>inflateInternal(inflater, R.layout.video_call_layout, root, attachToRoot, component);
  }

  @NonNull
  public static VideoCallLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VideoCallLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with false leaves the inflated layout detached, so the caller must attach
    // getRoot itself.
    return ViewDataBinding.<VideoCallLayoutBinding>inflateInternal(inflater, R.layout.video_call_layout, null, false, component);
  }

  public static VideoCallLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VideoCallLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The three-argument bind from ViewDataBinding returns a general binding for this layout id,
    // which is cast here; a view from another layout would not yield this type.
    return (VideoCallLayoutBinding)bind(component, view, R.layout.video_call_layout);
  }
}
