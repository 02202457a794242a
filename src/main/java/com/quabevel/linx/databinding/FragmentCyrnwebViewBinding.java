/*
 * Binds the fragment_cyrnweb_view layout, rooted at a RelativeLayout, to eight typed fields,
 * including a CheckBox, an ImageView, a ProgressBar and a WebView. inflate creates the view tree
 * and delegates to bind. bind resolves each ID in declaration order and builds the object only
 * when all eight are found; otherwise it throws a NullPointerException naming the first missing
 * ID. The fields are final, so a binding always refers to the views of the single tree it was
 * built from.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentCyrnwebViewBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final ImageView cyrnSubhelpBack;

  @NonNull
  public final TextView subhelpTitle;

  @NonNull
  public final RelativeLayout termsConditions;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final TextView webviewerNointernetTextview;

  @NonNull
  public final ProgressBar webviewerProgressbar;

  /**
   * Looked up by ID like the other fields, so it is the WebView declared in the layout, not a new
   * instance. Nothing here loads content into it or configures it.
   */
  @NonNull
  public final WebView webviewerWebview;

  private FragmentCyrnwebViewBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox checkbox, @NonNull ImageView cyrnSubhelpBack,
      @NonNull TextView subhelpTitle, @NonNull RelativeLayout termsConditions,
      @NonNull LinearLayout toolbar, @NonNull TextView webviewerNointernetTextview,
      @NonNull ProgressBar webviewerProgressbar, @NonNull WebView webviewerWebview) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.cyrnSubhelpBack = cyrnSubhelpBack;
    this.subhelpTitle = subhelpTitle;
    this.termsConditions = termsConditions;
    this.toolbar = toolbar;
    this.webviewerNointernetTextview = webviewerNointernetTextview;
    this.webviewerProgressbar = webviewerProgressbar;
    this.webviewerWebview = webviewerWebview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent and no attachment. The caller places getRoot() in a
   * container itself.
   */
  @NonNull
  public static FragmentCyrnwebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCyrnwebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root. parent, if
    // given, only shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_cyrnweb_view, parent, false);
    // If attachToParent is true and parent is null, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCyrnwebViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.cyrn_subhelp_back;
      ImageView cyrnSubhelpBack = rootView.findViewById(id);
      if (cyrnSubhelpBack == null) {
        break missingId;
      }

      id = R.id.subhelp_title;
      TextView subhelpTitle = rootView.findViewById(id);
      if (subhelpTitle == null) {
        break missingId;
      }

      id = R.id.terms_conditions;
      RelativeLayout termsConditions = rootView.findViewById(id);
      if (termsConditions == null) {
        break missingId;
      }

      // Each lookup is scoped to this rootView and its descendants, so it finds only this layout's
      // toolbar and subhelp_title, whatever other layouts use the same IDs.
      id = R.id.toolbar;
      LinearLayout toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webviewer_nointernet_textview;
      TextView webviewerNointernetTextview = rootView.findViewById(id);
      if (webviewerNointernetTextview == null) {
        break missingId;
      }

      id = R.id.webviewer_progressbar;
      ProgressBar webviewerProgressbar = rootView.findViewById(id);
      if (webviewerProgressbar == null) {
        break missingId;
      }

      id = R.id.webviewer_webview;
      WebView webviewerWebview = rootView.findViewById(id);
      if (webviewerWebview == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout, or it throws ClassCastException.
      return new FragmentCyrnwebViewBinding((RelativeLayout) rootView, checkbox, cyrnSubhelpBack,
          subhelpTitle, termsConditions, toolbar, webviewerNointernetTextview, webviewerProgressbar,
          webviewerWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
