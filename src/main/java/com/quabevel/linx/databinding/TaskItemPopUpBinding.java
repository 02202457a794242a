/*
 * Binds the task_item_pop_up layout, whose root is a CardView containing 15 required views. These
 * include buttons, an EditText, images and text views, plus a ConstraintLayout and a second
 * CardView. inflate builds the tree and passes its root to bind. bind looks up every id in a fixed
 * order, returning a fully populated holder or throwing on the first missing id. Because the
 * fields are final and never null, callers can wire listeners and read or set their contents
 * directly after binding.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class TaskItemPopUpBinding implements ViewBinding {
  /**
   * Typed CardView, matching getRoot's return type; the cast in bind enforces that the inflated
   * root really is one.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnComplete;

  @NonNull
  public final Button btnReport;

  @NonNull
  public final ConstraintLayout clPopupParent;

  /**
   * Also a CardView but a descendant found by id; it is a different field from the root, which
   * getRoot returns.
   */
  @NonNull
  public final CardView cvDescription;

  /**
   * The only editable view in this holder; its text is read and written by callers, not by this
   * class.
   */
  @NonNull
  public final EditText etDescription;

  @NonNull
  public final ImageView ivAttachFile;

  @NonNull
  public final ImageView ivRemoveImage;

  @NonNull
  public final ImageView qrImage;

  @NonNull
  public final TextView requireQrMessage;

  @NonNull
  public final TextView tvAttachFile;

  @NonNull
  public final TextView tvImagePath;

  @NonNull
  public final TextView tvMandatoryMessage;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private and positional: the 15 child arguments follow field order, and several share a type,
   * so a reordering here would compile yet swap views.
   */
  private TaskItemPopUpBinding(@NonNull CardView rootView, @NonNull Button btnCancel,
      @NonNull Button btnComplete, @NonNull Button btnReport,
      @NonNull ConstraintLayout clPopupParent, @NonNull CardView cvDescription,
      @NonNull EditText etDescription, @NonNull ImageView ivAttachFile,
      @NonNull ImageView ivRemoveImage, @NonNull ImageView qrImage,
      @NonNull TextView requireQrMessage, @NonNull TextView tvAttachFile,
      @NonNull TextView tvImagePath, @NonNull TextView tvMandatoryMessage,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnComplete = btnComplete;
    this.btnReport = btnReport;
    this.clPopupParent = clPopupParent;
    this.cvDescription = cvDescription;
    this.etDescription = etDescription;
    this.ivAttachFile = ivAttachFile;
    this.ivRemoveImage = ivRemoveImage;
    this.qrImage = qrImage;
    this.requireQrMessage = requireQrMessage;
    this.tvAttachFile = tvAttachFile;
    this.tvImagePath = tvImagePath;
    this.tvMandatoryMessage = tvMandatoryMessage;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskItemPopUpBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving the caller to place getRoot into a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskItemPopUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout root bind expects.
    // Attaching is done afterwards and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.task_item_pop_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskItemPopUpBinding bind(@NonNull View rootView) {
    // Records the current lookup's id so the exception below can name it.
    int id;
    // A null result breaks out here, skipping the rest. For example, if the first three buttons
    // resolve but cl_popup_parent does not, id is R.id.cl_popup_parent and the remaining eleven
    // lookups never run.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_complete;
      Button btnComplete = rootView.findViewById(id);
      if (btnComplete == null) {
        break missingId;
      }

      id = R.id.btn_report;
      Button btnReport = rootView.findViewById(id);
      if (btnReport == null) {
        break missingId;
      }

      id = R.id.cl_popup_parent;
      ConstraintLayout clPopupParent = rootView.findViewById(id);
      if (clPopupParent == null) {
        break missingId;
      }

      id = R.id.cv_description;
      CardView cvDescription = rootView.findViewById(id);
      if (cvDescription == null) {
        break missingId;
      }

      // A view of another type under this id throws ClassCastException at this assignment, since
      // the lookup's return type is inferred from the variable.
      id = R.id.et_description;
      EditText etDescription = rootView.findViewById(id);
      if (etDescription == null) {
        break missingId;
      }

      id = R.id.iv_attach_file;
      ImageView ivAttachFile = rootView.findViewById(id);
      if (ivAttachFile == null) {
        break missingId;
      }

      id = R.id.iv_remove_image;
      ImageView ivRemoveImage = rootView.findViewById(id);
      if (ivRemoveImage == null) {
        break missingId;
      }

      id = R.id.qr_image;
      ImageView qrImage = rootView.findViewById(id);
      if (qrImage == null) {
        break missingId;
      }

      id = R.id.require_qr_message;
      TextView requireQrMessage = rootView.findViewById(id);
      if (requireQrMessage == null) {
        break missingId;
      }

      id = R.id.tv_attach_file;
      TextView tvAttachFile = rootView.findViewById(id);
      if (tvAttachFile == null) {
        break missingId;
      }

      id = R.id.tv_image_path;
      TextView tvImagePath = rootView.findViewById(id);
      if (tvImagePath == null) {
        break missingId;
      }

      id = R.id.tv_mandatory_message;
      TextView tvMandatoryMessage = rootView.findViewById(id);
      if (tvMandatoryMessage == null) {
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

      // Reached only after all 15 lookups returned views; the cast throws ClassCastException if
      // the root is not a CardView.
      return new TaskItemPopUpBinding((CardView) rootView, btnCancel, btnComplete, btnReport,
          clPopupParent, cvDescription, etDescription, ivAttachFile, ivRemoveImage, qrImage,
          requireQrMessage, tvAttachFile, tvImagePath, tvMandatoryMessage, tvSubtitle, tvTitle);
    }
    // Maps the failing id to its resource name, so the message shows the layout id instead of an
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
