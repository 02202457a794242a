/*
 * Shows a list of alert definitions as rows with icon, name, details, owner, creation date, an
 * optional zone name and an optional action button, ordered by a chosen key. The constructor keeps
 * the caller's list by reference and sorts it by name at once, so the caller's own list is
 * reordered. Later calls to sort reorder that same list again and refresh every row. Rows are
 * inflated from one layout in onCreateViewHolder and filled in onBindViewHolder, which looks up
 * each owner in AppParams by id. Listeners registered through addListener are kept in a list of
 * Events.
 */
package com.quabevel.visual;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.Asset;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AlertDefinitionsAdapter_RecyclerView extends RecyclerSwipeAdapter<AlertDefinitionsAdapter_RecyclerView.AlertDefinitionViewHolder> {

    // region Attributes
    private List<Events> listeners = new ArrayList<>();
    private ArrayList<AlertDefinition> mDataset;
    private Context mContext;                       // For resources, metrics, etc.

    private boolean isForDefinitions = false;

    /**
     * Sort keys accepted by sort; the value last passed is kept in sortType and returned by
     * getSortType.
     */
    public static final int SORT_BY_OWNER = 0;
    public static final int SORT_BY_TYPE = 1;
    public static final int SORT_BY_NAME = 2;
    public static final int SORT_BY_DATE = 3;
    private int sortType = SORT_BY_NAME;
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
    public AlertDefinitionsAdapter_RecyclerView(Context context, ArrayList<AlertDefinition> dataset) {
        mContext = context;
        mDataset = dataset;
        // Sorting here means the first bind already sees name order, and the passed list is
        // reordered before the adapter is used.
        sort(SORT_BY_NAME);
    }
    // endregion

    // region AlertDefinitionViewHolder
    public static class AlertDefinitionViewHolder extends RecyclerView.ViewHolder {

        TextView alertName, alertDescription, alertCreationTime, alertOwner, alertZoneName;
        ImageView alertIcon;
        Button buttonAlertAction;

        public AlertDefinitionViewHolder(View itemView) {
            super(itemView);
            alertName = itemView.findViewById(R.id.alertName);
            alertIcon = itemView.findViewById(R.id.alertIcon);
            alertDescription = itemView.findViewById(R.id.alertDescription);
            alertCreationTime = itemView.findViewById(R.id.alertCreationTime);
            alertOwner = itemView.findViewById(R.id.alertOwner);
            alertZoneName = itemView.findViewById(R.id.alertZoneName);
            buttonAlertAction = itemView.findViewById(R.id.buttonAlertAction);
        }
    }
    // endregion

    // region onCreateViewHolder
    @Override
    public AlertDefinitionsAdapter_RecyclerView.AlertDefinitionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView;
        rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_alert_definition, parent, false);
        AlertDefinitionViewHolder vh = new AlertDefinitionViewHolder(rowView);
        return vh;
    }
    // endregion

    // region onBindViewHolder
    @Override
    public void onBindViewHolder(AlertDefinitionViewHolder holder, int position) {

        AlertDefinition alertDefinition = mDataset.get(position);
        // Any exception while binding is caught and logged, so a failing definition leaves the row
        // with the fields set before the failure plus values left over from the holder's previous
        // use, instead of crashing the list.
        try {

            // The zone line is shown when either a geofence or a landmark is attached; its text is
            // set further down.
            holder.alertZoneName.setVisibility(alertDefinition.geofence != null || alertDefinition.landmark != null ? View.VISIBLE : View.GONE);
            Asset alertOwner = AppParams.FindAssetFromAssetId(alertDefinition.ownerId);
            // An owner id that AppParams cannot resolve shows "unknown owner" instead of failing.
            holder.alertOwner.setText(alertOwner != null ? "Owner : " + alertOwner.name : "unknown owner");
            Calendar cal = Calendar.getInstance();
            cal.setTime(alertDefinition.dateCreated);
            DateFormat df;
            String alertCreationTime;
            // Formats as two-digit day, English short month name and four-digit year joined by
            // dots; Locale.ENGLISH keeps the month names the same whatever the device language is.
            df = new SimpleDateFormat("dd.MMM.yyyy", Locale.ENGLISH);
            alertCreationTime = df.format(cal.getTime());
            holder.alertCreationTime.setText(alertCreationTime);

            holder.alertIcon.setImageDrawable(alertDefinition.getDrawableForAlert(mContext));
            holder.alertName.setText(alertDefinition.name);

            holder.alertDescription.setText(alertDefinition.getDetailsForAlert(mContext, AppParams.loggedUser));

            // When both a geofence and a landmark are set, the geofence name is shown.
            if (alertDefinition.geofence != null)
                holder.alertZoneName.setText(SMisc.getString(R.string.alert_definition_zone_name, alertDefinition.geofence.name));
            else if (alertDefinition.landmark != null)
                holder.alertZoneName.setText(SMisc.getString(R.string.alert_definition_zone_name, alertDefinition.landmark.name));

            holder.buttonAlertAction.setVisibility(alertDefinition.hasAlertAction ? View.VISIBLE : View.GONE);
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
        // Type order is the fallback, so a sortBy outside the four constants sorts by type while
        // sortType still stores the unknown value.
        Comparator comparator = AlertDefinition.alertTypeComparator;
        if (sortType == SORT_BY_TYPE) comparator = AlertDefinition.alertTypeComparator;
        else if (sortType == SORT_BY_OWNER) comparator = AlertDefinition.alertOwnerComparator;
        else if (sortType == SORT_BY_NAME) comparator = AlertDefinition.alertNameComparator;
        else if (sortType == SORT_BY_DATE) comparator = AlertDefinition.alertDateComparator;
        // Sorts the shared list in place; notifyDataSetChanged then rebinds all rows because any
        // position may have moved.
        Collections.sort(mDataset, comparator);
        notifyDataSetChanged();
    }
    // endregion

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
