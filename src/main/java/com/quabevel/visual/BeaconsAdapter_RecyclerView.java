/*
 * Lists detected beacons with name and id, identifier, major and minor values, distance, signal
 * strength, battery level and time since detection, ordered by name or by detection time. The
 * constructor keeps the caller's list by reference and sorts it by name at once, so that list is
 * reordered. sort changes the order in place and redraws all rows, and getSortType returns the key
 * last passed to sort.
 */
package com.quabevel.visual;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.quabevel.classes.BeaconInfo;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.linx.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class BeaconsAdapter_RecyclerView extends RecyclerSwipeAdapter<BeaconsAdapter_RecyclerView.BeaconsViewHolder> {

    // region Attributes
    private ArrayList<BeaconInfo> mDataset;
    private Context mContext;                       // For resources, metrics, etc.

    /**
     * These key values match the alert definitions adapter's keys, 0 through 3.
     */
    public static final int SORT_BY_OWNER = 0;
    public static final int SORT_BY_TYPE = 1;
    public static final int SORT_BY_NAME = 2;
    public static final int SORT_BY_DATE = 3;
    private int sortType = SORT_BY_NAME;
    // endregion

    // region Constructor
    public BeaconsAdapter_RecyclerView(Context context, ArrayList<BeaconInfo> dataset) {
        mContext = context;
        mDataset = dataset;
        // Beacons are sorted with comparators over BeaconInfo fields.
        sort(SORT_BY_NAME);
    }
    // endregion

    // region BeaconsViewHolder
    public static class BeaconsViewHolder extends RecyclerView.ViewHolder {

        TextView dbId, uuid, major, minor, distance, rssi, timeAgo, majorTitle, minorTitle, battery;

        public BeaconsViewHolder(View itemView) {
            super(itemView);
            dbId = itemView.findViewById(R.id.dbId);
            uuid = itemView.findViewById(R.id.uuid);
            majorTitle = itemView.findViewById(R.id.card_two);
            major = itemView.findViewById(R.id.major);
            minorTitle = itemView.findViewById(R.id.card_three);
            minor = itemView.findViewById(R.id.minor);
            rssi = itemView.findViewById(R.id.rssi);
            distance = itemView.findViewById(R.id.distance);
            timeAgo = itemView.findViewById(R.id.timeAgo);
            battery = itemView.findViewById(R.id.battery);
        }
    }
    // endregion

    // region onCreateViewHolder
    @Override
    public BeaconsAdapter_RecyclerView.BeaconsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView;
        rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_beacon, parent, false);
        BeaconsViewHolder vh = new BeaconsViewHolder(rowView);
        return vh;
    }
    // endregion

    // region onBindViewHolder
    @Override
    public void onBindViewHolder(BeaconsViewHolder holder, int position) {

        BeaconInfo beaconInfo = mDataset.get(position);
        // Exceptions during binding are logged, and the row keeps whatever was set before the
        // failure.
        try {

            // Name and database id, e.g. name "Door" with id 12 shows "Door [12]".
            holder.dbId.setText(beaconInfo.name + " [" + beaconInfo.id + "]");
            holder.uuid.setText(beaconInfo.identifier);

            // Distance and signal strength are shown as raw numbers with fixed unit suffixes.
            holder.distance.setText(beaconInfo.distanceINcm + " cm");
            holder.rssi.setText(beaconInfo.rssi + " DB");
            holder.major.setText(beaconInfo.major != null ? beaconInfo.major : "");
            holder.minor.setText(beaconInfo.minor != null ? beaconInfo.minor : "");
            // A battery level of -1 shows the text "null"; any other value, including 0, is shown
            // as its number.
            holder.battery.setText(beaconInfo.batteryLevel != -1 ? "" + beaconInfo.batteryLevel : "null");
            // detectionTime is read as milliseconds since the epoch, the unit Date(long) expects.
            holder.timeAgo.setText(AppParams.getTextTimeAgo(new Date(beaconInfo.detectionTime), true));

            // A value is shown only when it is non-null and non-empty; an empty string hides the
            // field even though its text was set above.
            boolean isMajorVisible = beaconInfo.major != null && beaconInfo.major.length() > 0;
            boolean isMinorVisible = beaconInfo.minor != null && beaconInfo.minor.length() > 0;
            holder.major.setVisibility(isMajorVisible ? View.VISIBLE : View.GONE);
            // Each title copies its value's visibility, so a hidden value never leaves a label
            // standing alone.
            holder.majorTitle.setVisibility(holder.major.getVisibility());
            holder.minor.setVisibility(isMinorVisible ? View.VISIBLE : View.GONE);
            holder.minorTitle.setVisibility(holder.minor.getVisibility());
        } catch (Exception ex) {
            SDebug.Error("AlertDefinitonAdapter", "onBindViewHolder: " + ex.toString());
        }
    }
    // endregion

    // region getItemCount
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
    // endregion

    // region sort
    public void sort(int sortBy) {
        sortType = sortBy;
        // Any sortBy value other than SORT_BY_DATE sorts by name but is still stored as sortType.
        Comparator<BeaconInfo> comparator = beaconNameComparator;
        if (sortType == SORT_BY_DATE) comparator = beaconDateComparator;
        // Sorts the caller's list in place, then redraws all rows.
        Collections.sort(mDataset, comparator);
        notifyDataSetChanged();
    }
    // endregion

    private static final Comparator<BeaconInfo> beaconNameComparator = new Comparator<BeaconInfo>() {
        @Override
        public int compare(BeaconInfo a, BeaconInfo b) {
            // String.valueOf turns a null name into the text "null", so a nameless beacon sorts as
            // that word instead of throwing; e.g. it falls after "nas" and before "nut".
            return String.valueOf(a.name).compareTo(String.valueOf(b.name));
        }
    };

    private static final Comparator<BeaconInfo> beaconDateComparator = new Comparator<BeaconInfo>() {
        @Override
        public int compare(BeaconInfo a, BeaconInfo b) {
            // Ascending, so the oldest detection comes first; Long.compare avoids the overflow
            // that subtracting and casting to int could cause.
            return Long.compare(a.detectionTime, b.detectionTime);
        }
    };

    // region getSortType
    public int getSortType() {
        return sortType;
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
