/*
 * Binds the layout_row_message_right layout, a RelativeLayout row, to eleven typed child views
 * plus the top view. inflate creates the row and passes it to bind; bind alone is used when the
 * row was inflated by other code. bind checks the children in a fixed order and breaks out at the
 * first id that is not found, turning it into a NullPointerException. When every child is present,
 * the references are set once by the private constructor and never change afterwards.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class LayoutRowMessageRightBinding implements ViewBinding {
  /**
   * The top view of the row. No public field points to it; getRoot is the only way to reach it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView downloadIcon;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final ImageView ivMessage;

  @NonNull
  public final ImageView messageStatus;

  @NonNull
  public final RelativeLayout relativeLayout3;

  @NonNull
  public final TextView textDownloadProgress;

  /**
   * The upload pair, textUploadProgress and uploadProgress, has no counterpart in
   * LayoutRowMessageLeftBinding. Both are still required, so this layout must declare both ids.
   */
  @NonNull
  public final TextView textUploadProgress;

  @NonNull
  public final ImageView thumbBlur;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvMessageTime;

  @NonNull
  public final ProgressBar uploadProgress;

  private LayoutRowMessageRightBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView downloadIcon, @NonNull ProgressBar downloadProgress,
      @NonNull ImageView ivMessage, @NonNull ImageView messageStatus,
      @NonNull RelativeLayout relativeLayout3, @NonNull TextView textDownloadProgress,
      @NonNull TextView textUploadProgress, @NonNull ImageView thumbBlur,
      @NonNull TextView tvMessage, @NonNull TextView tvMessageTime,
      @NonNull ProgressBar uploadProgress) {
    this.rootView = rootView;
    this.downloadIcon = downloadIcon;
    this.downloadProgress = downloadProgress;
    this.ivMessage = ivMessage;
    this.messageStatus = messageStatus;
    this.relativeLayout3 = relativeLayout3;
    this.textDownloadProgress = textDownloadProgress;
    this.textUploadProgress = textUploadProgress;
    this.thumbBlur = thumbBlur;
    this.tvMessage = tvMessage;
    this.tvMessageTime = tvMessageTime;
    this.uploadProgress = uploadProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRowMessageRightBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, returning a row that no container
    // owns yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRowMessageRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed for attachToRoot whatever the caller asks, so the parent only contributes
    // layout parameters. When attachToParent is true, the row is added by hand just below, which
    // fails if parent is null.
    View root = inflater.inflate(R.layout.layout_row_message_right, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRowMessageRightBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run top to bottom and update id first. When one returns null, the break carries
    // that id out of the block, and later lookups are skipped.
    missingId: {
      id = R.id.download_icon;
      ImageView downloadIcon = rootView.findViewById(id);
      if (downloadIcon == null) {
        break missingId;
      }

      id = R.id.downloadProgress;
      ProgressBar downloadProgress = rootView.findViewById(id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.ivMessage;
      ImageView ivMessage = rootView.findViewById(id);
      if (ivMessage == null) {
        break missingId;
      }

      id = R.id.messageStatus;
      ImageView messageStatus = rootView.findViewById(id);
      if (messageStatus == null) {
        break missingId;
      }

      id = R.id.relativeLayout3;
      RelativeLayout relativeLayout3 = rootView.findViewById(id);
      if (relativeLayout3 == null) {
        break missingId;
      }

      // Looked up by the underscored id text_downloadProgress; text_uploadProgress further down
      // follows the same pattern with its camel-case field.
      id = R.id.text_downloadProgress;
      TextView textDownloadProgress = rootView.findViewById(id);
      if (textDownloadProgress == null) {
        break missingId;
      }

      id = R.id.text_uploadProgress;
      TextView textUploadProgress = rootView.findViewById(id);
      if (textUploadProgress == null) {
        break missingId;
      }

      id = R.id.thumbBlur;
      ImageView thumbBlur = rootView.findViewById(id);
      if (thumbBlur == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = rootView.findViewById(id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvMessageTime;
      TextView tvMessageTime = rootView.findViewById(id);
      if (tvMessageTime == null) {
        break missingId;
      }

      id = R.id.uploadProgress;
      ProgressBar uploadProgress = rootView.findViewById(id);
      if (uploadProgress == null) {
        break missingId;
      }

      // This is the only return path. The top view is cast to RelativeLayout here, so a different
      // type fails with a ClassCastException once every child has been found.
      return new LayoutRowMessageRightBinding((RelativeLayout) rootView, downloadIcon,
          downloadProgress, ivMessage, messageStatus, relativeLayout3, textDownloadProgress,
          textUploadProgress, thumbBlur, tvMessage, tvMessageTime, uploadProgress);
    }
    // Converts the failing numeric id into a readable resource name for the exception text. With
    // everything present except uploadProgress, for example, the last lookup breaks and that name
    // is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
