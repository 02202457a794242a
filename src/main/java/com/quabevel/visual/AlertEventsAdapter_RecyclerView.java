/*
 * Shows fired alert events as rows with the definition's name and icon, a details text, and how
 * long ago each event was created. The caller's list is held by reference and shown in its given
 * order, with no sorting. Rows are inflated from one layout in onCreateViewHolder and filled in
 * onBindViewHolder, which passes AppParams.loggedUser to build the details text.
 */
package com.quabevel.visual;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.quabevel.classes.AlertEvent;
import com.quabevel.classes.Asset;
import com.quabevel.libs.AppParams;
import com.quabevel.linx.R;

import java.util.ArrayList;
import java.util.List;

public class AlertEventsAdapter_RecyclerView extends RecyclerSwipeAdapter<AlertEventsAdapter_RecyclerView.AlertEventViewHolder> {

    // region Attributes
    private List<Events> listeners = new ArrayList<>();
    private ArrayList<AlertEvent> mDataset;
    private Context mContext;                       // For resources, metrics, etc.
    // endregion

    // region Interfaces
    public interface Events {

        void onAlertDoubleClick(Asset alertOwner, Asset zoneAsset, Asset zoneLandmark);
    }

    public void addListener(Events listener) {
        listeners.add(listener);
    }

    public void removeListener(Events listener) {
        listeners.remove(listener);
    }
    // endregion

    // region Constructor
    public AlertEventsAdapter_RecyclerView(Context context, ArrayList<AlertEvent> dataset) {
        mContext = context;
        // The list is held as passed, so after changing it the caller must notify the adapter for
        // the rows to match.
        mDataset = dataset;
    }
    // endregion

    // region AlertEventViewHolder
    public static class AlertEventViewHolder extends RecyclerView.ViewHolder {

        TextView alertName, alertTypeDescription, alertTime;
        ImageView alertIcon;

        public AlertEventViewHolder(View itemView) {
            super(itemView);
            alertName = itemView.findViewById(R.id.alertName);
            alertIcon = itemView.findViewById(R.id.alertIcon);
            alertTypeDescription = itemView.findViewById(R.id.alertTypeDescription);
            alertTime = itemView.findViewById(R.id.alertTime);
        }
    }
    // endregion

    // region onCreateViewHolder
    @Override
    public AlertEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView;
        rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_alerts, parent, false);
        AlertEventViewHolder vh = new AlertEventViewHolder(rowView);
        return vh;
    }
    // endregion

    // region onBindViewHolder
    @Override
    public void onBindViewHolder(AlertEventViewHolder holder, int position) {

        // Unlike the definitions adapter, binding has no exception guard, so each event needs a
        // non-null alertDefinition with a non-null alertType or binding throws.
        final AlertEvent alertEvent = mDataset.get(position);

        holder.alertTypeDescription.setText(AlertEvent.getDetailsForAlert(mContext, alertEvent, AppParams.loggedUser));
        holder.alertTime.setText(AppParams.getTimeAgo(alertEvent.dateCreated));
        // The icon is chosen from the alert type's name together with the event's details.
        holder.alertIcon.setImageDrawable(AlertEvent.getDrawableForAlert(mContext, alertEvent.alertDefinition.alertType.name, alertEvent.details));
        holder.alertName.setText(alertEvent.alertDefinition.name);
    }
    // endregion

    // region getItemCount
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
    // endregion

    // region getSwipeLayoutResourceId
    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Returns -1 for every position rather than a layout resource id.
        return -1;
    }
    // endregion
}
