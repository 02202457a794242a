/*
 * Replaces the standard list-preference dialog with a custom layout holding a title and a
 * single-choice list, and applies a choice as soon as an item is tapped, with no OK button.
 * onPrepareDialogBuilder records the current value's index and leaves only Cancel,
 * onCreateDialogView builds the list with the current value checked, and onItemClick stores the
 * tapped position and reports a positive click. onDialogClosed then writes the entry value at that
 * position if the change listener accepts it.
 */
package com.quabevel.visual.extension;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

public class ThemedListPreference extends ListPreference implements AdapterView.OnItemClickListener {
    public static final String TAG = "ThemedListPreference";

    private CharSequence mDialogTitle;
    /**
     * Position of the chosen entry; it is -1 when the current value matches no entry, and
     * onDialogClosed then saves nothing.
     */
    private int mClickedDialogEntryIndex;

    public ThemedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedListPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateDialogView() {
        View dialog_view = View.inflate(getContext(),R.layout.themed_list_preference, null);

        mDialogTitle = getDialogTitle();
        // Falls back to the preference title when no dialog title is set.
        if (mDialogTitle == null) mDialogTitle = getTitle();
        ((TextView)dialog_view.findViewById(butterknife.R.id.title)).setText(mDialogTitle);

        ListView listView = dialog_view.findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<CharSequence>(getContext(),
                R.layout.dropdown_list_item, getEntries()));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checks the row of the currently stored value.
        listView.setItemChecked(findIndexOfValue(getValue()), true);

        listView.setOnItemClickListener(this);
        return dialog_view;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Without entries or values, the default list-preference dialog setup is used instead.
        if ((getEntries() == null) || (getEntryValues() == null)) {
            super.onPrepareDialogBuilder(builder);
            return;
        }

        mClickedDialogEntryIndex = findIndexOfValue(getValue());
        // The title is cleared here because the custom view already shows it.
        builder.setTitle(null);

        // Add "Cancel" button
        builder.setNegativeButton(SMisc.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDialog().dismiss();
            }
        });
        // No positive button is shown, since a tap on an item commits immediately.
        builder.setPositiveButton(null, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mClickedDialogEntryIndex = position;
        // Reporting a positive click first means onDialogClosed receives true after the dismiss.
        onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        getDialog().dismiss();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The base class is told false so it saves nothing itself; this method applies the value
        // from mClickedDialogEntryIndex instead.
        super.onDialogClosed(false);
        if (positiveResult && mClickedDialogEntryIndex >= 0 && getEntryValues() != null) {
            String value = getEntryValues()[mClickedDialogEntryIndex].toString();
            // The new value is stored only if the change listener accepts it.
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }
}
