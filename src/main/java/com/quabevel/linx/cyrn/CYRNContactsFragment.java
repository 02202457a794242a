/*
 * Lets the user fill three contact slots from the device contacts, each with a name, a phone
 * number and message and call toggles, and saves them through PreferenceHelper under the
 * cyrn_contactN_name, _phone and _message keys. A tap on a slot's add button runs
 * addOrRemoveContact, which checks the contacts permission and then either clears the slot or
 * opens the contacts picker with a request code for that slot. The picker's result returns through
 * onActivityResult to selectContact, which reads the contact's phone rows, lets the user choose
 * among several numbers, and hands one number to setContact for editing before
 * proceedWithAddingContact saves it. The per-slot Boolean flags hold the in-memory state that
 * onClick and buttonToggle read and flip, and onCreateView rebuilds them from the saved
 * preferences. A broadcast receiver, live between onStart and onStop, resumes a pending add once
 * the contacts permission is granted.
 */
package com.quabevel.linx.cyrn;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.SDebug;
import com.quabevel.linx.R;
import com.quabevel.modules.PermissionsModule;

import java.util.HashMap;
import java.util.Map;

public class CYRNContactsFragment extends Fragment implements View.OnClickListener {

    private final static String LOG_TAG = CYRNContactsFragment.class.toString();
    /**
     * Static, and set from the inflated view's context in onCreateView only when that context is
     * an Activity. addOrRemoveContact passes it to PermissionsModule, and the blocked-permission
     * dialog reads its package name, so both expect onCreateView to have run first.
     */
    private static Activity activity = null;

    /**
     * Each slot has an add/remove button, a message toggle and a call toggle. onClick tells them
     * apart by view id, not by these fields.
     */
    ImageView add1;
    ImageView msg1;
    ImageView call1;
    ImageView add2;
    ImageView msg2;
    ImageView call2;
    ImageView add3;
    ImageView msg3;
    ImageView call3;

    /**
     * Request codes for the contacts picker; onActivityResult maps 99, 98 and 97 back to slots 1,
     * 2 and 3.
     */
    private final int REQUEST_CODE1 = 99;
    private final int REQUEST_CODE2 = 98;
    private final int REQUEST_CODE3 = 97;
    /**
     * Captured in onCreateView; used to register the receiver, build dialogs and open the settings
     * screen.
     */
    private Context context = null;

    /**
     * canAddNFlag is true while slot N is empty, and then taps on that slot's message and call
     * toggles are ignored. msgNFlag and callNFlag are true when the toggle is on, which is drawn
     * in black.
     */
    Boolean canAdd1Flag = true, msg1Flag = false, call1Flag = false;
    Boolean canAdd2Flag = true, msg2Flag = false, call2Flag = false;
    Boolean canAdd3Flag = true, msg3Flag = false, call3Flag = false;

    TextView name1;
    TextView name2;
    TextView name3;

    public CYRNContactsFragment(){}

    /**
     * Finishes an add that was stopped because the contacts permission was DENIED. It acts only on
     * the permission_allowed action carrying the READ_CONTACTS name.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if(action==null)
                return;

            if(action.equals("permission_allowed"))
            {
                // The granted permission name arrives as a string extra whose key is the action
                // string itself.
                String action_data = intent.getStringExtra(action);
                if(action_data.equals(Manifest.permission.READ_CONTACTS)) {
                    // Only a DENIED add leaves a pending button, and it is replayed as an add. The
                    // pending fields are cleared afterwards, so a later broadcast does not open
                    // the picker again.
                    if(shouldOpenDialogForView != null) {
                        addOrRemoveContact(shouldOpenDialogForView, true, shouldOpenDialogForTextView);
                        shouldOpenDialogForView = null;
                        shouldOpenDialogForTextView = null;
                    }
                }
            }
        }
    };

    /**
     * Flips one toggle and returns its new state: flag true draws it gray and returns false, flag
     * false draws it black and returns true. For example, tapping an off message toggle passes
     * false and gets back true. Callers pass the opposite of the wanted state to force a value, as
     * the restore and remove paths do.
     */
    private Boolean buttonToggle(View v, Boolean flag, Boolean save) {
        ImageView button = (ImageView)v;
        Boolean output = false;

        if(flag) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button.setColorFilter(getResources().getColor(R.color.dark_gray, null));

            } else {
                button.setColorFilter(getResources().getColor(R.color.dark_gray));
            }

            output = false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button.setColorFilter(getResources().getColor(R.color.colorBlack, null));
            } else {
                button.setColorFilter(getResources().getColor(R.color.colorBlack));
            }

            output = true;
        }

        // Only the three message buttons persist their state. A call button id matches no case, so
        // its new state lives only in the returned flag.
        if(save) {
            switch (button.getId()) {
                case R.id.msg1:
                    PreferenceHelper.saveLoggerUserSetting("cyrn_contact1_message", output);
                    break;
                case R.id.msg2:
                    PreferenceHelper.saveLoggerUserSetting("cyrn_contact2_message", output);
                    break;
                case R.id.msg3:
                    PreferenceHelper.saveLoggerUserSetting("cyrn_contact3_message", output);
                    break;
            }
        }

        return output;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cyrncontacts, container, false);

        Context c = view.getContext();
        context = c;
        if(c instanceof Activity)
        {
            activity = (Activity)c;
        }

        // Every slot view must exist in fragment_cyrncontacts, or the setOnClickListener calls
        // below fail on null.
        add1 = (ImageView) view.findViewById(R.id.add1);
        msg1 = (ImageView) view.findViewById(R.id.msg1);
        call1 = (ImageView) view.findViewById(R.id.call1);
        add2 = (ImageView) view.findViewById(R.id.add2);
        msg2 = (ImageView) view.findViewById(R.id.msg2);
        call2 = (ImageView) view.findViewById(R.id.call2);
        add3 = (ImageView) view.findViewById(R.id.add3);
        msg3 = (ImageView) view.findViewById(R.id.msg3);
        call3 = (ImageView) view.findViewById(R.id.call3);
        name1 = (TextView) view.findViewById(R.id.contact_name1);
        name2 = (TextView) view.findViewById(R.id.contact_name2);
        name3 = (TextView) view.findViewById(R.id.contact_name3);

        add1.setOnClickListener(this);
        msg1.setOnClickListener(this);
        call1.setOnClickListener(this);
        add2.setOnClickListener(this);
        msg2.setOnClickListener(this);
        call2.setOnClickListener(this);
        add3.setOnClickListener(this);
        msg3.setOnClickListener(this);
        call3.setOnClickListener(this);

        // An empty saved name means the slot is empty. A non-empty name redraws the slot as
        // filled, with the remove icon, and marks it as not addable so the next add tap removes
        // it.
        String savedName1 = PreferenceHelper.getSettingValue("cyrn_contact1_name", "");
        if (!savedName1.equals("")) {
            add1.setImageResource(R.drawable.cyrn_remove);
            name1.setText(savedName1);
            name1.setTextColor(getResources().getColor(R.color.colorBlack));
            canAdd1Flag = false;

            // Passing flag false turns the message toggle on without saving it again. The call
            // toggles are not restored here and keep their false default.
            if (PreferenceHelper.getSettingValue("cyrn_contact1_message", false))
                msg1Flag = buttonToggle(msg1, false, false);
        }

        String savedName2 = PreferenceHelper.getSettingValue("cyrn_contact2_name", "");
        if(!savedName2.equals("")) {
            add2.setImageResource(R.drawable.cyrn_remove);
            name2.setText(savedName2);
            name2.setTextColor(getResources().getColor(R.color.colorBlack));
            canAdd2Flag = false;

            if (PreferenceHelper.getSettingValue("cyrn_contact2_message", false))
                msg2Flag = buttonToggle(msg2, false, false);
        }
        String savedName3 = PreferenceHelper.getSettingValue("cyrn_contact3_name", "");
        if(!savedName3.equals("")) {
            add3.setImageResource(R.drawable.cyrn_remove);
            name3.setText(savedName3);
            name3.setTextColor(getResources().getColor(R.color.colorBlack));
            canAdd3Flag = false;

            if (PreferenceHelper.getSettingValue("cyrn_contact3_message", false))
                msg3Flag = buttonToggle(msg3, false, false);
        }

        // The receiver is registered in onStart and unregistered in onStop;
        // unregisterReceivers swallows the error when it was never registered.
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBroadcastIntents();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceivers(mReceiver);
    }

    private void registerBroadcastIntents() {
        // Set up our BroadcastReceiver for the permission result
        IntentFilter intentFilter = new IntentFilter("permission_allowed");

        // Finally register our receivers
        (context).registerReceiver(mReceiver, intentFilter);
    }
    // Helper to unregister Receivers easily and avoid IllegalArgumentException crashes
    public void unregisterReceivers(BroadcastReceiver mReceiver) {
        try {
            getContext().unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // not a registered receiver, move on
        }
    }

    @Override
    public void onClick(View v) {
        // Add buttons go to addOrRemoveContact with the slot's canAdd flag, so the same button
        // adds when the slot is empty and removes when it is filled. Message and call taps on an
        // empty slot return early and change nothing.
        switch (v.getId()){
            case R.id.add1:
                addOrRemoveContact(v, canAdd1Flag, name1);
                break;
            case R.id.msg1:
                if(canAdd1Flag)
                    return;
                msg1Flag = buttonToggle(v, msg1Flag, true);
                break;
            case R.id.call1:
                if(canAdd1Flag)
                    return;
                call1Flag = buttonToggle(v, call1Flag, true);
                break;
            case R.id.add2:
                addOrRemoveContact(v, canAdd2Flag, name2);
                break;
            case R.id.msg2:
                if(canAdd2Flag)
                    return;
                msg2Flag = buttonToggle(v, msg2Flag, true);
                break;
            case R.id.call2:
                if(canAdd2Flag)
                    return;
                call2Flag = buttonToggle(v, call2Flag, true);
                break;
            case R.id.add3:
                addOrRemoveContact(v, canAdd3Flag, name3);
                break;
            case R.id.msg3:
                if(canAdd3Flag)
                    return;
                msg3Flag = buttonToggle(v, msg3Flag, true);
                break;
            case R.id.call3:
                if(canAdd3Flag)
                    return;
                call3Flag = buttonToggle(v, call3Flag, true);
                break;
        }
    }

    /**
     * Shown when the contacts permission is BLOCKED. Yes opens this app's page in the system
     * settings, built from the static activity's package name, where the user can grant the
     * permission by hand; No only closes the dialog.
     */
    private void CreatePermissionBlockedRequestDialog(){
        // Create dialog to open application settings
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Do nothing
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);

        if(Build.VERSION.SDK_INT >= 17) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }

        // The permission name is passed as a format argument of the permissionBlocked string.
        String message = getString(R.string.permissionBlocked, Manifest.permission.READ_CONTACTS);

        builder.setMessage(message)
                .setPositiveButton(getString(R.string.yes), listener)
                .setNegativeButton(getString(R.string.no), listener)
                .show();
    }

    /**
     * Pending add target recorded when the permission is DENIED, so mReceiver can resume the same
     * slot after the grant.
     */
    private ImageView shouldOpenDialogForView = null;
    private TextView shouldOpenDialogForTextView = null;
    /**
     * Adds when isAdding is true and removes otherwise, but only after the permission check lets
     * it through. DENIED requests the permission and parks the button for mReceiver; BLOCKED shows
     * the settings dialog; any other result goes on.
     */
    private void addOrRemoveContact(final View addOrRemoveBtn, Boolean isAdding, TextView contactName) {

        ImageView btn = (ImageView)addOrRemoveBtn;

        // isContactsAllowed is called a second time for the BLOCKED branch rather than reusing the
        // first result.
        if (PermissionsModule.isContactsAllowed(activity) == PermissionsModule.PermissionResult.DENIED) {
            shouldOpenDialogForView = btn;
            shouldOpenDialogForTextView = contactName;
            PermissionsModule.requestContactsPermission(activity);
            SDebug.Error(LOG_TAG, "PERMISSION IS NOT GRANTED!!!!!!!!!!");
            return;
        } else if (PermissionsModule.isContactsAllowed(activity) == PermissionsModule.PermissionResult.BLOCKED) {
            SDebug.Error(LOG_TAG, "PERMISSION IS BLOCKED!!!!!!!!!!");
            CreatePermissionBlockedRequestDialog();
            return;
        }

        // The picker returns a contact URI whose last path segment selectContact uses as the
        // contact id.
        final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        if(isAdding) {
            // The notice dialog cannot be cancelled, so the picker opens only through its OK
            // button. The button's id selects the request code, so the result comes back to the
            // right slot.
            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                    .setMessage(getString(R.string.international_no_request))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try
                            {
                                switch (btn.getId()) {
                                    case R.id.add1:
                                        startActivityForResult(intent, REQUEST_CODE1);
                                        break;
                                    case R.id.add2:
                                        startActivityForResult(intent, REQUEST_CODE2);
                                        break;
                                    case R.id.add3:
                                        startActivityForResult(intent, REQUEST_CODE3);
                                        break;
                                }
                            } catch (Exception e){
                                // If starting the picker throws, for example when no app handles
                                // ACTION_PICK, the error is logged and a message dialog is shown
                                // in its place.
                                SDebug.Error(LOG_TAG, "Unable to open Contacts Activity: "+e.toString());
                                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                                String msg = getString(R.string.no_contacts_activity_available);
                                builder.setMessage(msg).setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok), null);
                                builder.show();
                            }
                        }
                    })
                    .show();
        } else {
            // Removing resets the slot's UI and clears its saved name and phone. Passing flag true
            // to buttonToggle draws both toggles gray and returns false, and the message key is
            // saved as false again.
            btn.setImageResource(R.drawable.cyrn_add);
            contactName.setText(R.string.add_contact);
            contactName.setTextColor(getResources().getColor(R.color.dark_gray));

            switch (btn.getId()) {
                case R.id.add1:
                    PreferenceHelper.saveLoggerUserSetting("cyrn_contact1_name", "");
                    PreferenceHelper.saveLoggerUserSetting("cyrn_contact1_phone", "");
                    PreferenceHelper.saveLoggerUserSetting("cyrn_contact1_message", false);

                    canAdd1Flag = true;
                    msg1Flag = buttonToggle(msg1, true, true);
                    call1Flag = buttonToggle(call1, true, true);
                    break;
                case R.id.add2:
                    PreferenceHelper.saveLoggerUserSetting("cyrn_contact2_name", "");
                    PreferenceHelper.saveLoggerUserSetting("cyrn_contact2_phone", "");
                    PreferenceHelper.saveLoggerUserSetting("cyrn_contact2_message", false);

                    canAdd2Flag = true;
                    msg2Flag = buttonToggle(msg2, true, true);
                    call2Flag = buttonToggle(call2, true, true);
                    break;
                case R.id.add3:
                    PreferenceHelper.saveLoggerUserSetting("cyrn_contact3_name", "");
                    PreferenceHelper.saveLoggerUserSetting("cyrn_contact3_phone", "");
                    PreferenceHelper.saveLoggerUserSetting("cyrn_contact3_message", false);

                    canAdd3Flag = true;
                    msg3Flag = buttonToggle(msg3, true, true);
                    call3Flag = buttonToggle(call3, true, true);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(final int reqCode, final int resultCode, final Intent data) {
        // Cancelled picks are ignored, and so is any request code other than 97, 98 or 99.
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case REQUEST_CODE1:
                    selectContact(1, add1, name1, data);
                    break;
                case REQUEST_CODE2:
                    selectContact(2, add2, name2, data);
                    break;
                case REQUEST_CODE3:
                    selectContact(3, add3, name3, data);
                    break;
            }
        }
    }

    /**
     * Reads every phone row of the picked contact and either shows a chooser of its distinct
     * numbers or passes its single number straight on. The last step runs in finally, so it also
     * runs after a failed read, with whatever was collected by then.
     */
    private void selectContact(final int contactOrder, final ImageView addOrRemoveBtn, final TextView contactName, final Intent data) {
        String number = "";
        String contactName2 = "";
        Cursor cursor = null;
        Map<String, String> contacts = new HashMap<>();
        try {
            final Uri result_uri = data.getData();
            final String contact_id = result_uri.getLastPathSegment();
            // Phone rows are filtered by the picked contact's id. A contact with no phone rows
            // gives an empty cursor, and moveToFirst then skips the loop.
            cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { contact_id }, null);

            final int contactNumberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            final int contactNameColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            // if data exists, retrieve it
            if (cursor.moveToFirst()) {
                // Get the field values
                while (!cursor.isAfterLast()) {
                    number = cursor.getString(contactNumberColumnIndex);
                    contactName2 = cursor.getString(contactNameColumnIndex);
                    // Numbers are the map keys, so the same number stored twice counts once; the
                    // value is never read. The name and number variables keep those of the last
                    // row read.
                    contacts.put(number, "name");
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // whatever was read before the failure is still used below
        } finally {
            if (cursor != null)
                cursor.close();

            // Example: rows 555-1234 and 555-9876 give two keys and a chooser dialog. Two rows
            // that are both 555-1234 give one key and go straight to setContact. With no rows,
            // number stays empty and setContact receives an empty string.
            if(contacts.keySet().size() > 1) {
                // The chooser lists numbers in HashMap key order, which need not match the row
                // order.
                final CharSequence[] items = contacts.keySet().toArray(new String[contacts.keySet().size()]);
                final String finalContactName = contactName2;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getResources().getString(R.string.choose_number));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        setContact(addOrRemoveBtn, contactName, finalContactName, contactOrder, items[item].toString());
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                setContact(addOrRemoveBtn, contactName, contactName2, contactOrder, number.toString());
            }
        }
    }

    /**
     * Shows an editable copy of the number with dashes, parentheses and spaces removed. For
     * example "(555) 123-4567" becomes "5551234567", and "+1 555 0100" becomes "+15550100", since
     * the plus sign is kept. contactId here is the slot number 1 to 3.
     */
    private void setContact(final ImageView addOrRemoveBtn, final TextView contactName, final String name, final int contactId, final String number) {
        LayoutInflater inflater;
        AlertDialog.Builder myDialog = new AlertDialog.Builder(getActivity());
        inflater = getLayoutInflater();
        View editNumberItemView = inflater.inflate(R.layout.cyrn_edit_number_item, null);
        final EditText contact = (EditText) editNumberItemView.findViewById(R.id.contact);
        String edited_number = number.replace("-", "");
        edited_number = edited_number.replace("(", "");
        edited_number = edited_number.replace(" ", "");
        edited_number = edited_number.replace(")", "");
        contact.setText(edited_number);

        final Button editButton = (Button) editNumberItemView.findViewById(R.id.btn_edit);

        myDialog.setView(editNumberItemView);
        final AlertDialog dialog = myDialog.create();
        // Closing this dialog without pressing the edit button saves nothing and leaves the slot
        // unchanged.
        dialog.setCancelable(true);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedPhone = contact.getText().toString();

                // A number without a leading + gets a warning. Proceed saves it anyway and closes
                // both the warning and the edit dialog, while Go back closes only the warning so
                // the number can be edited again.
                if (!selectedPhone.startsWith("+")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                    builder.setTitle(R.string.warning);
                    builder.setMessage(getString(R.string.international_no_request2));

                    builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog_, int which) {
                            proceedWithAddingContact(addOrRemoveBtn, contactName, name, contactId, selectedPhone);
                            dialog.dismiss();
                            dialog_.dismiss();
                        };
                    });
                    builder.setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog_, int which) {
                            dialog_.dismiss();
                        };
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // A number starting with + is saved at once and the edit dialog closes.
                    proceedWithAddingContact(addOrRemoveBtn, contactName, name, contactId, selectedPhone);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Marks the slot as filled and saves its name, its phone and a true message setting. Passing
     * flag false to buttonToggle turns both toggles on in black, and the message key is saved as
     * true once more. For example, slot 2 writes the cyrn_contact2 keys and sets canAdd2Flag to
     * false, so the next tap on add2 removes the contact. A contactId other than 1, 2 or 3 updates
     * only the UI.
     */
    private void proceedWithAddingContact(final ImageView addOrRemoveBtn, final TextView contactName, final String name, final int contactId, final String selectedPhone) {
        addOrRemoveBtn.setImageResource(R.drawable.cyrn_remove);
        contactName.setText(name);
        contactName.setTextColor(getResources().getColor(R.color.colorBlack));

        switch (contactId) {
            case 1:
                PreferenceHelper.saveLoggerUserSetting("cyrn_contact1_name", name);
                PreferenceHelper.saveLoggerUserSetting("cyrn_contact1_phone", selectedPhone);
                PreferenceHelper.saveLoggerUserSetting("cyrn_contact1_message", true);

                canAdd1Flag = false;
                msg1Flag = buttonToggle(msg1, false, true);
                call1Flag = buttonToggle(call1, false, true);
                break;
            case 2:
                PreferenceHelper.saveLoggerUserSetting("cyrn_contact2_name", name);
                PreferenceHelper.saveLoggerUserSetting("cyrn_contact2_phone", selectedPhone);
                PreferenceHelper.saveLoggerUserSetting("cyrn_contact2_message", true);

                canAdd2Flag = false;
                msg2Flag = buttonToggle(msg2, false, true);
                call2Flag = buttonToggle(call2, false, true);
                break;
            case 3:
                PreferenceHelper.saveLoggerUserSetting("cyrn_contact3_name", name);
                PreferenceHelper.saveLoggerUserSetting("cyrn_contact3_phone", selectedPhone);
                PreferenceHelper.saveLoggerUserSetting("cyrn_contact3_message", true);

                canAdd3Flag = false;
                msg3Flag = buttonToggle(msg3, false, true);
                call3Flag = buttonToggle(call3, false, true);
                break;
        }
    }
}
