/*
 * Wraps the layout_row_message_left layout, whose top view is a RelativeLayout, and exposes its
 * twelve named children as final public fields. Inflation goes through inflate, which always
 * finishes in bind; bind can also wrap a row that already exists. bind resolves each child by id
 * in a fixed order. The first child that is absent aborts construction with a NullPointerException
 * that carries the resource name of its id. The top view itself is kept privately and handed out
 * only by getRoot.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class LayoutRowMessageLeftBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Its capitalised name comes from the layout id TView_messages_count. Several fields here use a
   * camel-case form of an underscored id, so search the layout by the R.id name shown in bind, not
   * by the field name.
   */
  @NonNull
  public final TextView TViewMessagesCount;

  @NonNull
  public final ImageView contactIcon;

  @NonNull
  public final ImageView downloadIcon;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final ImageView ivMessage;

  @NonNull
  public final LinearLayout layoutNewMsj;

  @NonNull
  public final ImageView messageStatus;

  /**
   * Found by id like the other children, so it is a separate named view and not the field returned
   * by getRoot.
   */
  @NonNull
  public final RelativeLayout relativeLayout3;

  @NonNull
  public final TextView textDownloadProgress;

  @NonNull
  public final ImageView thumbBlur;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvMessageTime;

  private LayoutRowMessageLeftBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView TViewMessagesCount, @NonNull ImageView contactIcon,
      @NonNull ImageView downloadIcon, @NonNull ProgressBar downloadProgress,
      @NonNull ImageView ivMessage, @NonNull LinearLayout layoutNewMsj,
      @NonNull ImageView messageStatus, @NonNull RelativeLayout relativeLayout3,
      @NonNull TextView textDownloadProgress, @NonNull ImageView thumbBlur,
      @NonNull TextView tvMessage, @NonNull TextView tvMessageTime) {
    this.rootView = rootView;
    this.TViewMessagesCount = TViewMessagesCount;
    this.contactIcon = contactIcon;
    this.downloadIcon = downloadIcon;
    this.downloadProgress = downloadProgress;
    this.ivMessage = ivMessage;
    this.layoutNewMsj = layoutNewMsj;
    this.messageStatus = messageStatus;
    this.relativeLayout3 = relativeLayout3;
    this.textDownloadProgress = textDownloadProgress;
    this.thumbBlur = thumbBlur;
    this.tvMessage = tvMessage;
    this.tvMessageTime = tvMessageTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRowMessageLeftBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching. The caller gets a free-standing row to add to a
    // container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRowMessageLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so it only shapes the layout parameters. Adding
    // the row to the parent happens afterwards, and only when attachToParent is true; that case
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_row_message_left, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRowMessageLeftBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id it is about to look up in id before the null check. Leaving the
    // block early therefore keeps the failing id for the message below.
    missingId: {
      // The id names differ from the field names here and at download_icon, layout_newMsj and
      // text_downloadProgress. The field gets a camel-case form of the id.
      id = R.id.TView_messages_count;
      TextView TViewMessagesCount = rootView.findViewById(id);
      if (TViewMessagesCount == null) {
        break missingId;
      }

      id = R.id.contactIcon;
      ImageView contactIcon = rootView.findViewById(id);
      if (contactIcon == null) {
        break missingId;
      }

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

      id = R.id.layout_newMsj;
      LinearLayout layoutNewMsj = rootView.findViewById(id);
      if (layoutNewMsj == null) {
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

      id = R.id.text_downloadProgress;
      TextView textDownloadProgress = rootView.findViewById(id);
      if (textDownloadProgress == null) {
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

      // The single cast of the top view happens here. A top view of another type causes a
      // ClassCastException, raised only after all twelve lookups have succeeded.
      return new LayoutRowMessageLeftBinding((RelativeLayout) rootView, TViewMessagesCount,
          contactIcon, downloadIcon, downloadProgress, ivMessage, layoutNewMsj, messageStatus,
          relativeLayout3, textDownloadProgress, thumbBlur, tvMessage, tvMessageTime);
    }
    // For example, a layout without downloadProgress but with every earlier view leaves id at
    // R.id.downloadProgress, and its resource name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
