/*
 * Fills call-history rows from a list of CallHistory records. Each row shows who the call was
 * with, an icon for its direction and whether it was a group call, an emergency highlight, the
 * call's duration, how long ago it happened, and a play/stop control for recordings held on the
 * server. onBindViewHolder reads each record's fields and looks up group and asset names through
 * AppParams, falling back to names stored on the record when a lookup returns null. Play and stop
 * clicks are not carried out here: they go to every registered Events listener, and the record's
 * RecordingState decides which callback runs.
 */
package com.quabevel.visual;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.classes.Asset;
import com.quabevel.classes.CallHistory;
import com.quabevel.classes.Group;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CallsHistoryAdapter_RecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Resource id of the theme's selectableItemBackground, resolved once in the constructor.
     * Holders are recycled, so non-emergency rows set it again to replace the red background an
     * emergency row may have left.
     */
    private int rippleBackground;

    /**
     * Each click loops over this list in the order listeners were added. A listener added twice is
     * called twice, and removeListener drops only its first occurrence.
     */
    private List<Events> listeners = new ArrayList<Events>();

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout bgLayout;
        TextView contactName;
        TextView tvCallTime;
        TextView callType;
        ImageView unitIcon;
        ImageView ivAlarm;
        ImageView play_stop;
        ProgressBar progressBar;

        public SimpleViewHolder(View view ) {
            super(view);

            bgLayout       = (ConstraintLayout) view.findViewById(R.id.layoutRecording);
            contactName    = (TextView) view.findViewById(R.id.contactName);
            tvCallTime     = (TextView) view.findViewById(R.id.tvCallTime);
            callType       = (TextView) view.findViewById(R.id.callType);
            unitIcon       = (ImageView) view.findViewById(R.id.unitIcon);
            ivAlarm        = (ImageView) view.findViewById(R.id.ivAlarm);
            play_stop      = (ImageView) view.findViewById(R.id.play_stop_button);
            progressBar    = (ProgressBar) view.findViewById(R.id.playLoading);

            // A no-op handler on the whole item view; the real row click is attached to bgLayout
            // in onBindViewHolder.
            view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }

            );
        }
    }

    /**
     * The caller's list is kept by reference, not copied, so changes made by the owner appear once
     * the adapter is notified.
     */
    private ArrayList<CallHistory> mDataset;

    public CallsHistoryAdapter_RecyclerView(Context c, ArrayList<CallHistory> _dataset) {
        mContext = c;
        mDataset = _dataset;

        TypedValue value = new TypedValue();
        // Passing true resolves references, so value.resourceId holds the drawable id rather than
        // an attribute reference.
        mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        rippleBackground = value.resourceId;
    }

    public void addListener(Events eventListener){
        listeners.add(eventListener);
    }

    public void removeListener(Events eventListener){
        listeners.remove(eventListener);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_row_call_history, parent, false);

        return new SimpleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, int position) {

        final CallHistory item = mDataset.get(position);
        // The cast holds because onCreateViewHolder is the only place holders are created and it
        // always builds a SimpleViewHolder.
        final SimpleViewHolder viewHolder = (SimpleViewHolder)viewholder;

        viewHolder.ivAlarm.setVisibility(item.isEmergency ? View.VISIBLE : View.GONE);

        if (item.isEmergency) {
            viewHolder.bgLayout.setBackgroundColor(SMisc.getColor(mContext, R.color.layout_red));
        } else  {
            viewHolder.bgLayout.setBackgroundResource(rippleBackground);
        }

        String entityName = "";

        // For a group call, the row name is the group's current name, or item.entityName when the
        // group is not found. A bracketed suffix naming the caller and the group icon are added
        // only when a logged-in user with an asset is known; otherwise the name has no suffix and
        // the icon is left as it was.
        if (item.isGroup == true){
            Group group = AppParams.FindGroupFromId(item.destinationId);
            entityName = group != null ? group.name : item.entityName;

            if (AppParams.loggedUser != null && AppParams.loggedUser.asset != null) {
                // For example, group "Alpha" called by the user's own asset "Car 3" gives "Alpha
                // [Car 3]".
                if (item.assetId == AppParams.loggedUser.asset.id) { /* I am the user who initiated this GROUP CALL */
                    // call was placed in the group
                    entityName = entityName + " [" + AppParams.loggedUser.asset.name + "]";
                    viewHolder.unitIcon.setImageDrawable(SMisc.getDrawable(mContext, R.drawable.r_call_made_group));
                }
                else {  // I am part of the group call
                    // call was received from the group
                    Asset a = AppParams.FindAssetFromId(item.assetId);
                    viewHolder.unitIcon.setImageDrawable(SMisc.getDrawable(mContext, R.drawable.r_call_received_group));
                    entityName = entityName + " [" + ((a != null) ? a.name : item.sourceAssetName) + "]";
                }
            }
        } else { /* private call */
            viewHolder.unitIcon.setImageDrawable(SMisc.getDrawable(mContext,
                                                    item.isOutgoing ? R.drawable.r_call_made_private : R.drawable.r_call_received_private));

            // In a private call the other party is destinationId for outgoing calls and assetId
            // for incoming ones. The stored sourceAssetName is the fallback in both cases.
            Asset a = AppParams.FindAssetFromId(item.isOutgoing ? item.destinationId : item.assetId);
            entityName = (a != null) ? a.name : item.sourceAssetName;
        }

        SpannableString spanString = new SpannableString(entityName);

        // The last "[" and the last "]" mark the suffix to shrink to 70% and grey. For "Alpha [Car
        // 3]", j is 6 and a is 12, so the spans cover indexes 6 to 12. Any name without both
        // brackets is shown plain.
        int j = entityName.lastIndexOf("[");
        int a = entityName.lastIndexOf("]");
        if (a > -1 && j > -1) {
            spanString.setSpan(new RelativeSizeSpan(0.7f), j, a + 1, 0);
            spanString.setSpan(new ForegroundColorSpan(Color.GRAY), j, a + 1, 0);

            viewHolder.contactName.setText(spanString);
        }
        else
            viewHolder.contactName.setText(entityName);

        // Defaults of 0 min and 1 s are kept when duration is null or cannot be parsed. Such a row
        // then still counts as playable if the recording is on the server.
        int minDur  = 0;
        int secsDur = 1;
        try {
            if (item.duration != null){
                // NumberFormat uses the default locale and reads the leading number, and intValue
                // truncates any fraction. For example, "125" gives 2 min 5 s through
                // durationWithMin, "59" gives 59 s through durationOnlySeconds, and "0" gives 0
                // and 0, which makes the row not playable.
                int totalSeconds = NumberFormat.getInstance().parse(item.duration).intValue();

                minDur  = totalSeconds / 60;
                secsDur = totalSeconds - (minDur * 60);

                if (minDur > 0){
                    viewHolder.tvCallTime.setText(SMisc.getString(R.string.durationWithMin, minDur, secsDur));
                } else {
                    viewHolder.tvCallTime.setText(SMisc.getString(R.string.durationOnlySeconds, secsDur));
                }
            } else {
                viewHolder.tvCallTime.setText("");
            }
        } catch (ParseException e) {
            viewHolder.tvCallTime.setText("");
        }

        // If getTextTimeAgo throws, the exception is swallowed and callType keeps whatever text
        // the recycled holder last had.
        try {
            viewHolder.callType.setText(AppParams.getTextTimeAgo(item.date));
        } catch (Exception e) {
        }

        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // between playable and non-playable rows.
        final boolean isPlayable = (item.isOnServer && (minDur > 0 || secsDur > 0));
        viewHolder.play_stop.setVisibility(isPlayable ? View.VISIBLE : View.INVISIBLE);
        viewHolder.play_stop.setImageResource( (item.state == CallHistory.RecordingState.IS_PLAYING
                                                 || item.state == CallHistory.RecordingState.IS_BUFFERING) ? R.drawable.stop_b : R.drawable.play_b);


        viewHolder.progressBar.setIndeterminate(true);
        // The spinner shows only while the recording is buffering. Tapping it sends a stop to the
        // listeners when the state is playing or buffering, and does nothing otherwise.
        viewHolder.progressBar.setVisibility(item.state == CallHistory.RecordingState.IS_BUFFERING ? View.VISIBLE : View.GONE);
        viewHolder.progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Events listener : listeners){
                    if(item.state == CallHistory.RecordingState.IS_PLAYING
                            || item.state == CallHistory.RecordingState.IS_BUFFERING){
                        listener.onRecordingStop(item);
                    }
                }
            }
        });

        // On play icon or layout click => PLAY/STOP this recording
        if (isPlayable == true) {
            // The listener is set only for playable rows and cleared for the others, so a recycled
            // holder never keeps an earlier row's listener that clicks a hidden button.
            viewHolder.bgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This runs the play_stop listener set further down in this bind, so tapping
                    // the row toggles playback exactly as the button does.
                    viewHolder.play_stop.callOnClick();
                }
            });

        } else {
            viewHolder.bgLayout.setOnClickListener(null);
        }

        viewHolder.play_stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item.state is read again for each listener, so a listener that changes the
                    // state during its callback affects which branch later listeners get.
                    for (Events listener : listeners){
                        if(item.state != CallHistory.RecordingState.IS_PLAYING
                              && item.state != CallHistory.RecordingState.IS_BUFFERING){
                            listener.onRecordingPlay(item);
                        } else {
                            listener.onRecordingStop(item);
                        }
                    }
                }
            }
        );
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Callbacks for a row's recording. The adapter passes the record and leaves starting, stopping
     * and changing state to the listener.
     */
    public interface Events{
        public abstract void onRecordingPlay(CallHistory call);
        public abstract void onRecordingStop(CallHistory call);
    }
}
