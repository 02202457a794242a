/*
 * Shows a contact picker dialog with All and Favorites tabs over a RecyclerView, fed from either
 * every contact or only the call-capable ones, depending on the "voice" argument. Callers register
 * DialogListener objects and then get either onContactSelected with the tapped Asset or
 * onContactCancel. Both tabs share one RecyclerView, and each tab click swaps in a new adapter, so
 * the item-click handler always reads from whichever list is showing.
 */
package com.quabevel.visual;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.classes.Asset;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DialogContactsSelect extends DialogFragment {

    private RecyclerView recyclerView;
    private SelectContactsAdapter_RecyclerView contactsAdapter;

    private Button btAllContacts;
    private Button btFavorites;
    private SearchView searchContact;
    /**
     * Holds the same Asset objects as allContacts, filtered down to those marked favorite.
     */
    private ArrayList<Asset>  favoriteContacts;
    private ArrayList<Asset>  allContacts;
    /**
     * Picks which list the dialog first shows; while false, it opens on all contacts.
     */
    private boolean isFavorite = false;


    /**
     * Every registered listener is told of each selection or cancel, in the order they were added.
     */
    private List<DialogListener> listeners = new ArrayList<DialogListener>();

    public void addListener(DialogListener toAdd) {
        listeners.add(toAdd);
    }

    public void removeListener(DialogListener toRemove){
        listeners.remove(toRemove);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;

        // The fragment must be given arguments, and a missing "voice" key reads as false, which
        // means all contacts.
        final boolean voice = getArguments().getBoolean("voice");

        builder = new AlertDialog.Builder(getActivity(), R.style.SettingsTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.layout_dialog_contacts, null);

        searchContact = (SearchView)view.findViewById(R.id.searchContact);

        favoriteContacts = new ArrayList<>();
        allContacts = new ArrayList<>();
        // With voice true, only contacts from GetCallCapableContacts are offered, for example when
        // the pick starts a call.
        ArrayList<Asset> cl = voice ? AppParams.GetCallCapableContacts() : AppParams.contacts;

        // Fills both lists in one pass over cl, so the favorites keep the same relative order they
        // have in the full list.
        for (Asset asset : cl) {
            allContacts.add(asset);
            if (asset.isFavorite) {
                favoriteContacts.add(asset);
            }
        }

        btAllContacts = (Button) view.findViewById(R.id.btAllContacts);
        btAllContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh adapter on every click rather than reusing one; contactsAdapter
                // must be updated too, because the item click reads from it.
                contactsAdapter = new SelectContactsAdapter_RecyclerView(getContext(), allContacts);
                recyclerView.setAdapter(contactsAdapter);
            }
        });

        btFavorites = (Button) view.findViewById(R.id.btFavorites);
        btFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactsAdapter = new SelectContactsAdapter_RecyclerView(getContext(), favoriteContacts);
                recyclerView.setAdapter(contactsAdapter);
            }
        });


        recyclerView = (RecyclerView) view.findViewById(R.id.listContacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        if (isFavorite) {
            contactsAdapter = new SelectContactsAdapter_RecyclerView(getContext(), favoriteContacts);
        }
        else {
            contactsAdapter = new SelectContactsAdapter_RecyclerView(getContext(), allContacts);
        }
        recyclerView.setAdapter(contactsAdapter);


        // Positions are resolved against the current contactsAdapter, so on the Favorites tab
        // position 0 is the first favorite, not the first contact.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps that yield no item do nothing and leave the dialog open.
                if (contactsAdapter.getItem(position) != null) {
                    for (DialogListener listener : listeners) {
                        listener.onContactSelected(DialogContactsSelect.this, contactsAdapter.getItem(position));
                    }
                    // dismiss() ends the dialog without calling onContactCancel, so listeners see
                    // exactly one of the two callbacks.
                    getDialog().dismiss();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));


        builder.setView(view)

                // Add action buttons
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Tapping the Cancel button closes the dialog by dismissing it, not
                        // cancelling it, so listeners are told here and onCancel does not fire
                        // again.
                        for (Iterator<DialogListener> i = listeners.iterator(); i.hasNext(); ) {
                            DialogListener listener = i.next();
                            listener.onContactCancel(DialogContactsSelect.this);
                        }
                    }
                });

        builder.setTitle(SMisc.getString(R.string.selectContact));


        return builder.create();
    }

    /**
     * Handles cancels by back press or by touching outside the dialog, which pass through neither
     * the item handler nor the Cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        for (DialogListener listener : listeners) {
            listener.onContactCancel(DialogContactsSelect.this);
        }
    }

    private void finishDialog() {
    }

    /**
     * Listeners are told through exactly one of these per closing path: a selection, the Cancel
     * button, or a back or outside cancel.
     */
    public interface DialogListener {
        public void onContactSelected(DialogContactsSelect dialog, Asset asset);
        public void onContactCancel(DialogContactsSelect dialog);

    }

}
