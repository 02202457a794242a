/*
 * Binds a list of Asset items to dialog rows that show a type icon, the name, an online-status
 * background and the radio id. RecyclerSwipeAdapter is the base class, and getItem gives callers
 * the Asset at a position without risking an out-of-range error at the end of the list.
 */
package com.quabevel.visual;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.quabevel.classes.Asset;
import com.quabevel.libs.AppParams;
import com.quabevel.linx.R;

import java.util.ArrayList;

public class SelectContactsAdapter_RecyclerView extends RecyclerSwipeAdapter<SelectContactsAdapter_RecyclerView.SimpleViewHolder>{
	private ArrayList<Asset> mDataset;
    private Context mContext;

    // Provide a suitable constructor (depends on the kind of dataset)
    public SelectContactsAdapter_RecyclerView(Context context, ArrayList<Asset> myDataset) {
        mContext = context;
        mDataset = myDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // create a new view
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_row_dialog_contact, parent, false);

        return new SimpleViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {

        final Asset item = mDataset.get(position);

        // The status background is reset to gps_online on each bind, and only Contact assets
        // replace it with their own status resource, so group and dispatcher rows show gps_online.
        holder.onlineStatus.setBackgroundResource(R.drawable.gps_online);
        // The call-type icon comes from AppParams for the asset id, whatever the asset's type.
        holder.callTypeIcon.setImageDrawable(AppParams.GetDrawableForAssetId(mContext, item.id));

        // For any asset type other than these three, the name is not set during this bind.
        switch (item.assetType) {
            case Contact: // CONTACT
            	holder.onlineStatus.setBackgroundResource(item.getOnlineStatusRes());
            holder.contactName.setText(item.name);
         break;
         case Group: // GROUP
        	holder.contactName.setText(item.name);
        break;
         case Dispatcher: // DISPATCHER
        	 holder.contactName.setText(item.name);
         break;
        }

        // The label prefix is fixed English text rather than a string resource, followed by the
        // asset's imei.
        holder.contactId.setText("Radio id: "+ item.imei);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
    
    public Asset getItem(int position){
    	// Positions at or past the end return null; a negative position still throws from
    	// ArrayList.get.
    	if(position<mDataset.size()){
    		return mDataset.get(position);
    	}
    	else{
    		return null;
    	}
    }

    // inner class to hold a reference to each item of RecyclerView 
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        LinearLayout onlineStatus;
        TextView contactName;
        TextView contactId;
        ImageView callTypeIcon;
        ImageView contactStatus;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            onlineStatus = (LinearLayout) itemView.findViewById(R.id.onlineStatus);
            contactName = (TextView) itemView.findViewById(R.id.contactName);
            contactId = (TextView) itemView.findViewById(R.id.contactId);
            callTypeIcon = (ImageView) itemView.findViewById(R.id.callTypeIcon);
            contactStatus = (ImageView) itemView.findViewById(R.id.contactStatus);
        }
    }

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return -1;
	}
}
