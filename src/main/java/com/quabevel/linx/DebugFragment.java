/*
 * Debug screen with two jobs: it uploads a named log file, and it kicks a VoIP asset by id. Send
 * checks the file name, shows a progress dialog and builds a LogDebugModule from the logged-in
 * user's fields. The module then reports back through onUploadFinished or onFailed, and both post
 * to the UI handler, close the dialog and show a toast. The last file name and the last upload
 * time are static fields, so they outlive the fragment instance. A broadcast receiver is
 * registered in onCreateView and unregistered in onDestroyView.
 */
package com.quabevel.linx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.modules.LogDebugModule;
import com.quabevel.services.BackgroundService;

import java.util.Date;

public class DebugFragment extends Fragment implements LogDebugModule.LogUpdateCallBack {
    private static final String LOG_TAG = DebugFragment.class.getCanonicalName();

    /**
     * Static fields are shared by every instance in the process, so a recreated fragment can
     * restore the name and the time shown.
     */
    private static String lastLogFileName;
    private static Date lastLogTime;
    private EditText etLogFileName;
    private TextView tvLastLogTime;

    //region Handlers
    private Activity activity;
    private Context context;
    private Handler uiHandler;
    //endregion

    //region Listeners etc.
    public static EventsListener eventsListener;
    //endregion

    private LogDebugModule debugModule;

    private ProgressDialog progressDialog;
    private Button btSend;

    public DebugFragment() {}

    public static DebugFragment newInstance(int sectionNumber) {
        return new DebugFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_debug, container, false);

        // The no-argument Handler binds to the looper of the thread running onCreateView, which is
        // the main thread for fragment lifecycle calls, so later posts reach the views.
        uiHandler = new Handler();
        context = fragmentView.getContext();
        activity = getActivity();

        // This is paired with the unregister in onDestroyView, so each created view registers the
        // receiver once.
        registerBroadcastIntents();


        btSend = (Button) fragmentView.findViewById(R.id.btSend);
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field is assigned further down in this method, which happens before any
                // click can arrive. A name such as "ab" (length 2) is refused with an inline error
                // and no upload.
                if (etLogFileName.length() < 3) {
                    etLogFileName.setError("Please provide a name fot the log file that has at least 3 characters");
                    return;
                }
                showUploadingDialog();
                // The module holds the user's asset, login and account data plus the typed file
                // name. This fragment is the callback, and the field is kept so the dialog
                // listeners can cancel it.
                debugModule= new LogDebugModule(
                        AppParams.loggedUser.assetId,
                        AppParams.loggedUser.login,
                        AppParams.loggedUser.accountId,
                        AppParams.loggedUser.account.name,
                        etLogFileName.getText().toString(),
                        DebugFragment.this
                        );
            }
        });

        final EditText etAssetId = (EditText) fragmentView.findViewById(R.id.etAssetId);
        Button btKick = (Button) fragmentView.findViewById(R.id.btKick);
        btKick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the background service instance exists.
                BackgroundService bs = BackgroundService.getInstance();
                if (bs != null) {
                    // A parse failure leaves 0 here, so text such as "abc" (0) or "-5" both fail
                    // the check below and nothing is kicked.
                    long assetId = 0;
                    try {
                        assetId = Long.parseLong(etAssetId.getText().toString());
                    } catch (Exception e) {

                    }

                    if (assetId > 0) {
                        bs.getVoIPModule().kickAsset(assetId, false);
                        etAssetId.setText("");
                    }
                }
            }
        });

        etLogFileName = (EditText) fragmentView.findViewById(R.id.etLogFileName);
        etLogFileName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit copies the full text into the static field, so the name survives a
                // recreated view.
                lastLogFileName = etLogFileName.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // setText fires the watcher above, which writes back the same value.
        if (lastLogFileName != null) {
            etLogFileName.setText(lastLogFileName);
        }

        tvLastLogTime = (TextView) fragmentView.findViewById(R.id.tvLastLogTime);
        if (lastLogTime != null) {
            // Shows the time of the last successful upload, as long as one happened earlier in
            // this process.
            tvLastLogTime.setText("last uploaded log @ " + lastLogTime.toString());
        }

            return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Uses the same receiver object that registerBroadcastIntents registered.
        unregisterReceivers(mReceiver);
    }

    private void registerBroadcastIntents() {
        SDebug.Error(LOG_TAG, "registerBroadcastIntents");
        IntentFilter filter = new IntentFilter();
        filter.addAction("permission_allowed");
        getContext().registerReceiver(mReceiver, filter);
    }

	/*-------------- *
	 * BROADCAST RECEIVER
	 * -------------- */


    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null) {
                return;
            }

            action.equals("permission_allowed");
        }
    };

    public void unregisterReceivers(BroadcastReceiver mReceiver) {
        SDebug.Error(LOG_TAG, "unregisterReceivers");
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so a second call is silently ignored.
            getContext().unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    private void showUploadingDialog() {
        // Any earlier dialog is closed first, so only one dialog is ever kept in the field.
        hideUploadingDialog();

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.uploading));
        progressDialog.show();

        // Both the cancel and dismiss listeners call cancelUpload on the current module, if one
        // has been set.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (debugModule != null) {
                    debugModule.cancelUpload();
                }
            }
        });

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (debugModule != null) {
                    debugModule.cancelUpload();
                }
            }
        });
    }

    private void hideUploadingDialog() {
        try {
            if (progressDialog != null)
            {
                // Dialog.cancel() runs the cancel listener and then dismisses, so the listeners
                // above also run when the dialog is closed this way.
                progressDialog.cancel();
                progressDialog.hide();
                progressDialog = null;
            }
        } catch (Exception ex){

        }
    }

    @Override
    public void onUploadFinished() {
        // Posting runs the dialog and view updates on the handler's thread, whatever thread the
        // module calls back on.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                hideUploadingDialog();

                Toast.makeText(context.getApplicationContext(), "Upload successful!", Toast.LENGTH_SHORT).show();

                // The static time is updated, so a later view of this fragment shows it at
                // startup.
                lastLogTime = new Date();
                tvLastLogTime.setText("last uploaded log @" + String.valueOf(lastLogTime));
            }
        });
    }

    @Override
    public void onFailed(final LogDebugModule.FailReason failReason, final String text) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                hideUploadingDialog();

                // The toast includes both the failure reason and the module's text.
                Toast.makeText(context.getApplicationContext(), "Failed to upload the debug file [" + failReason + "] [" + text + "]", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public interface EventsListener {
        void onReadStoragePermissionRequest(boolean fromLatLog);
    }
}
