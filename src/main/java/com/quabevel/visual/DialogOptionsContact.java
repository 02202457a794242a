/*
 * Shows a full-screen, nearly opaque options overlay for one contact Asset passed in the "contact"
 * argument, offering a favorite toggle, a center-and-zoom action and a short text message. The
 * host activity must implement DialogOptionsContactsListener, since onAttach casts it and every
 * action reports through that listener before the overlay closes. The favorite and center rows are
 * hidden for contacts that are not call-capable, and the Send button sends only when the text is
 * not blank.
 */
package com.quabevel.visual;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.quabevel.classes.Asset;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

public class DialogOptionsContact extends DialogFragment {
    /**
     * Set in onAttach from the host activity, so it is non-null by the time any click handler
     * runs.
     */
    DialogOptionsContactsListener mListener;

    private AppCompatButton buttonSend;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // A host that is not a listener fails here at attach time rather than later at the
            // first click.
            mListener = (DialogOptionsContactsListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        final Bundle args = getArguments();
        // The arguments must hold a Parcelable Asset under "contact", or the name lookup on the
        // next lines throws.
        final Asset asset = args.getParcelable("contact");


        // A plain Dialog with a translucent, title-less theme is used so the custom background and
        // content view below fill the window.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.layout_dialog_contact_options, null);

        TextView tvOptionsFor = (TextView)view.findViewById(R.id.tvOptionsFor);
        tvOptionsFor.setText(SMisc.getString(R.string.optionsUnit, asset.name));

        final ImageView favIcon = (ImageView)view.findViewById(R.id.ivFavIcon);
        favIcon.setImageDrawable(SMisc.getDrawable(getContext(), asset.isFavorite ? R.drawable.l_fav : R.drawable.l_fav_d));

        TextView tvFaroriteVal = (TextView)view.findViewById(R.id.tvFavoriteVal);
        tvFaroriteVal.setText(SMisc.getString(asset.isFavorite ? R.string.fav : R.string.noFav));

        favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the inverted flag without changing asset itself: a favorite contact
                // reports false, and a non-favorite reports true.
                mListener.onFavoriteDialogOptions(asset, !asset.isFavorite);
                SMisc.hideKeyboard(getActivity());
                getDialog().onBackPressed();
                getDialog().dismiss();
            }
        });

        ImageView ivCenterZoom = (ImageView) view.findViewById(R.id.ivCenterZoom);
        ivCenterZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets onMap on the Asset read back from the arguments, while the listener still
                // gets the asset captured at creation.
                Asset theAsset = args.getParcelable("contact");
                theAsset.onMap = true;
                mListener.onCenterZoomDialogOptions(asset);
                SMisc.hideKeyboard(getActivity());
                getDialog().onBackPressed();
                getDialog().dismiss();
            }
        });

        // Both the favorite row and the center-zoom row depend on the contact being call-capable,
        // so they are hidden together.
        if (!asset.isCallCapable()) {
            view.findViewById(R.id.llFavorite).setVisibility(View.GONE);
            view.findViewById(R.id.llCenter).setVisibility(View.GONE);
        }

        final EditText textMessage = (EditText) view.findViewById(R.id.textMessage);
        textMessage.clearFocus();

        buttonSend = (AppCompatButton) view.findViewById(R.id.buttonSend);

        textMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The Send background reflects whether the trimmed text is non-empty: typing "  "
                // keeps the disabled look r_text_d.
                if (s.toString().trim().length() > 0) {
                    buttonSend.setBackgroundResource(R.drawable.r_text);
                }
                else {
                    buttonSend.setBackgroundResource(R.drawable.r_text_d);
                }



            }
        });


        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the blank check uses the trimmed text; the listener still gets the message
                // exactly as typed, spaces included.
                if (textMessage.getText().toString().trim().length() > 0) {
                    mListener.onMessageRequestDialogOptions(asset, textMessage.getText().toString());
                    // The soft keyboard is hidden through the EditText's window token before
                    // dismissing, so it does not stay open over the host activity.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textMessage.getWindowToken(), 0);
                    getDialog().dismiss();
                }
            }
        });

        Drawable colorDrawable = new ColorDrawable(SMisc.getColor(getContext(), R.color.nav_drawer_bg_theme_1));
        // An alpha of 240 out of 255 lets a little of the screen behind show through the
        // background color.
        colorDrawable.setAlpha(240);

        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setContentView(view);

        // set the layout params
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;

        // Touching outside the content closes the overlay without any listener call.
        dialog.setCanceledOnTouchOutside(true);


        return dialog;
    }


    /* The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks. */
    public interface DialogOptionsContactsListener {
        public void onMessageRequestDialogOptions(Asset asset, String message);
        public void onFavoriteDialogOptions(Asset asset, Boolean isFavorite);
        public void onCenterZoomDialogOptions(Asset asset);
    }
}
