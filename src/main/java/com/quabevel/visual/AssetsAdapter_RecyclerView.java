/*
 * Lists contacts (assets) with name, online label, status-coloured icon and call, message and map
 * buttons, and forwards taps to listeners set on the adapter. The caller's list is held by
 * reference; refreshList refills it sorted and redraws every row. The isVoice flag switches the
 * name colour and icon to their voice variants, and the logged user's own row gets its icon
 * altered by MarkerHelper.toMyself. updateDND and updateEMG change status flags on matching assets
 * without redrawing.
 */
package com.quabevel.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.classes.Asset;
import com.quabevel.classes.MyApplication;
import com.quabevel.helpers.MarkerHelper;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;
import com.quabevel.visual.viewholders.ContactViewHolder;

import java.util.ArrayList;
import java.util.Collections;

public class AssetsAdapter_RecyclerView extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {

    // region Attributes
    private Context mContext;                       // For resources, metrics, etc.
    private ArrayList<Asset> mDataset;
    /**
     * Copy of the list's contents taken once in the constructor; refreshList and the update
     * methods leave it unchanged.
     */
    private ArrayList<Asset> mDatasetCopy = new ArrayList<>();

    /**
     * Public and read at bind time, so rows reflect a change only after they are rebound.
     */
    public boolean isVoice = false;
    // endregion

    // region Listener Attributes
    private static OnContactClickListener mClickListener;
    private static OnContactMapClickListener mMapListener;
    private static OnContactCallClickListener mCallListener;
    private static OnContactMessageClickListener mMessageListener;
    // endregion

    // region Constructor
    public AssetsAdapter_RecyclerView(Context context, ArrayList<Asset> dataset) {
        mContext = context;
        mDataset = dataset;
        mDatasetCopy.addAll(mDataset);
    }
    // endregion

    // region Listeners
    public void setOnContactCallClickListener(final OnContactCallClickListener listener) {
        this.mCallListener = listener;
    }

    public void setOnContactClickListener(final OnContactClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnContactMessageClickListener(final OnContactMessageClickListener listener) {
        this.mMessageListener = listener;
    }

    public interface OnContactMapClickListener {
        void onItemMapClicked(Asset selectedAsset);
    }

    public interface OnContactClickListener {
        void onItemClicked(Asset selectedAsset);
    }

    public interface OnContactCallClickListener {
        void onItemCallClicked(Asset selectedAsset);
    }

    public interface OnContactMessageClickListener {
        void onItemMessageClicked(Asset selectedAsset);
    }
    // endregion

    public void refreshList(ArrayList<Asset> newList) {
        // Clearing first means newList must be a different list object from the one held here, or
        // it is emptied before being copied back.
        mDataset.clear();
        // Sorts the caller's newList in place by Asset's natural order before copying it in.
        Collections.sort(newList);
        mDataset.addAll(newList);
        notifyDataSetChanged();
    }

    // region onCreateViewHolder
    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View rowView;
        rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewholder_contact, viewGroup, false);
        ContactViewHolder vh = new ContactViewHolder(rowView);
        return vh;

    }
    // endregion

    // region onBindViewHolder

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {

        // Returns early when the list is empty instead of binding.
        if (mDataset.size() == 0) {
            return;
        }

        final Asset asset = mDataset.get(i);
        final ContactViewHolder holder = (ContactViewHolder) viewHolder;

        // An empty listener still marks the row clickable, so taps landing on rlRow itself are
        // consumed with no action.
        holder.rlRow.setOnClickListener(view -> {
        });

        holder.contactName.setText(asset.name);
        // With that device flag set the name is drawn larger, at 20sp.
        if (AppParams.isTalkPodN56N57)
            holder.contactName.setTextSize(20f);
        // The id field shows an online label only when the asset's voice is on, and is left empty
        // otherwise.
        holder.contactId.setText(asset.isVoiceOn() ? SMisc.getString(R.string.online_f) : "");
        holder.contactId.setFocusable(false);
        // Both colour variants take the logged user's asset id, so AppParams.loggedUser and its
        // asset must be set before any row binds.
        holder.contactName.setTextColor(isVoice ? asset.getVoiceTextColor(mContext, AppParams.loggedUser.asset.id) : asset.getTextColor(mContext, AppParams.loggedUser.asset.id));

        Bitmap icon = isVoice ? asset.getVoiceIconBitmap(mContext) : asset.getIconBitmap(mContext);
        // Only the row for the logged user's own asset gets the altered icon.
        icon = asset.id == AppParams.loggedUser.asset.id ? MarkerHelper.toMyself(icon) : icon;
        holder.contactIcon.setImageBitmap(icon);

        // Each tap handler checks its listener for null, so an unset listener just makes that tap
        // do nothing.
        holder.contactIcon.setOnClickListener(view -> {
            if (mClickListener != null)
                mClickListener.onItemClicked(asset);
        });

        //Single click to call
        holder.iconPTT.setOnClickListener(view -> {
            if (mCallListener != null)
                mCallListener.onItemCallClicked(asset);
        });

        holder.iconMessage.setOnClickListener(view -> {
            if (mMessageListener != null)
                mMessageListener.onItemMessageClicked(asset);
        });


        holder.iconMap.setOnClickListener(view -> {
            if (mMapListener != null)
                mMapListener.onItemMapClicked(asset);
        });

        // Tapping the name, the id text or the whole row notifies the click listener and also
        // paints the row background with the selected colour.
        holder.contactName.setOnClickListener(view -> {
            if (mClickListener != null)
                mClickListener.onItemClicked(asset);
            holder.rlRow.setBackgroundColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.selectedGroup));
        });

        holder.contactId.setOnClickListener(view -> {
            if (mClickListener != null)
                mClickListener.onItemClicked(asset);
            holder.rlRow.setBackgroundColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.selectedGroup));
        });

        holder.itemView.setOnClickListener(view -> {
            if (mClickListener != null)
                mClickListener.onItemClicked(asset);
            holder.rlRow.setBackgroundColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.selectedGroup));
        });

        // These devices get a focus highlight: the row turns green while it has focus and
        // transparent once focus leaves.
        if (AppParams.isTalkPodN56N57 || Build.MODEL.contains("T710A")) {
            holder.rlRow.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    v.setBackgroundColor(SMisc.getColor(mContext, R.color.color_green));
                } else {
                    v.setBackgroundColor(SMisc.getColor(mContext, R.color.colorTransparent));
                }
            });
        }
    }

    // endregion

    // region getItemCount
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
    // endregion

    @Override
    public int getItemViewType(int position) {
        // One row type for every position.
        return 0;
    }

    /**
     * Positions at or past the end return null; a negative position still throws.
     */
    public Asset getItem(int position) {
        if (position >= mDataset.size())
            return null;
        return mDataset.get(position);
    }

    /**
     * Every asset with the matching id is updated, not only the first; no notify call follows, so
     * rows show the new state only after the caller refreshes the adapter.
     */
    public void updateDND(long assetId, boolean isDND) {
        for (com.quabevel.classes.Asset asset : mDataset) {
            if (asset.id == assetId) {
                asset.lastStatus.isDnd = isDND;
            }
        }
    }

    /**
     * Same loop as updateDND but for the emergency flag; lastStatus must be non-null on every
     * matching asset.
     */
    public void updateEMG(Long assetId, boolean isEmergency) {
        for (com.quabevel.classes.Asset asset : mDataset) {
            if (asset.id == assetId) {
                asset.lastStatus.isEmergency = isEmergency;
            }
        }
    }
}
