package com.quabevel.linx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.classes.CallHistory;
import com.quabevel.enums.Intents;
import com.quabevel.libs.SMisc;
import com.quabevel.modules.RecordingsPlayerModule;
import com.quabevel.services.RESTService;
import com.quabevel.visual.CallsHistoryAdapter_RecyclerView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment listing the user's past calls; a row plays or stops its recording.
 */
public class CallHistoryFragment extends Fragment implements CallsHistoryAdapter_RecyclerView.Events, RecordingsPlayerModule.Events {

    private final ArrayList<CallHistory> calls = new ArrayList<>();
    private CallsHistoryAdapter_RecyclerView adapter;
    private View rlNoHistory;
    private TextView tvRefreshTime;
    /** The row whose recording is buffering or playing, if any. */
    private CallHistory playing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_calls_history, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh)
            SMisc.notifyBroadcast(getContext(), Intents.RECORDINGS_REQ);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recording_list, container, false);
        rlNoHistory = rootView.findViewById(R.id.rlNoHistory);
        tvRefreshTime = rootView.findViewById(R.id.tvRefreshTime);
        adapter = new CallsHistoryAdapter_RecyclerView(rootView.getContext(), calls);
        adapter.addListener(this);
        ((RecyclerView) rootView.findViewById(R.id.listRecordings)).setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ContextCompat.registerReceiver(getContext(), mReceiver, new IntentFilter(RESTService.CALL_HISTORY), ContextCompat.RECEIVER_NOT_EXPORTED);
        RecordingsPlayerModule.addListener(this);
        // the reply comes back as CALL_HISTORY
        SMisc.notifyBroadcast(getContext(), Intents.RECORDINGS_REQ);
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(mReceiver);
        RecordingsPlayerModule.removeListener(this);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            calls.clear();
            calls.addAll(intent.<CallHistory>getParcelableArrayListExtra(RESTService.CALL_HISTORY));
            playing = null;
            adapter.notifyDataSetChanged();
            rlNoHistory.setVisibility(calls.isEmpty() ? View.VISIBLE : View.GONE);
            tvRefreshTime.setText(String.format(getString(R.string.lastSyncAt), new Date()));
        }
    };

    @Override
    public void onRecordingPlay(CallHistory call) {
        // stops and clears the row played before
        onRecordingStop(playing);
        setPlaying(call, CallHistory.RecordingState.IS_BUFFERING);
        RecordingsPlayerModule.playRecording(getContext(), call.fileAddress);
    }

    @Override
    public void onRecordingStop(CallHistory call) {
        RecordingsPlayerModule.stopRecording();
        setPlaying(null, null);
    }

    /** Marks the row being played (none for null) and redraws the list. */
    private void setPlaying(CallHistory call, CallHistory.RecordingState state) {
        if (playing != null)
            playing.state = CallHistory.RecordingState.IS_IDLE;
        playing = call;
        if (call != null)
            call.state = state;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRecordingStartedBuffering(String filename) {
    }

    @Override
    public void onRecordingEndedBuffering(String filename) {
    }

    @Override
    public void onRecordingStartedPlaying(String filename) {
        setPlaying(playing, CallHistory.RecordingState.IS_PLAYING);
    }

    @Override
    public void onRecordingFinishedPlayed(String filename) {
        setPlaying(null, null);
    }

    @Override
    public void onRecordingFailedToDownload(String filename) {
        setPlaying(null, null);
    }
}
