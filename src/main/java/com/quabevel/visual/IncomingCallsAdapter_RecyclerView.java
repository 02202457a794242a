package com.quabevel.visual;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.classes.Asset;
import com.quabevel.classes.Call;
import com.quabevel.classes.Group;
import com.quabevel.classes.PTTSignaling;
import com.quabevel.enums.PTTState;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.util.ArrayList;

/**
 * Lists active calls with an icon, a name and a colored PTT state dot.
 */
public class IncomingCallsAdapter_RecyclerView extends RecyclerView.Adapter<IncomingCallsAdapter_RecyclerView.SimpleViewHolder> {
	private ArrayList<Call> mDataset;
	private Context mContext;
	private long loggedUserSipId;

	// Provide a suitable constructor (depends on the kind of dataset)
	public IncomingCallsAdapter_RecyclerView(Context context, ArrayList<Call> myDataset, long loggedUserSipId) {
		mContext = context;
		mDataset = myDataset;
		this.loggedUserSipId = loggedUserSipId;
	}

	// Create new views (invoked by the layout manager)
	@Override
	public SimpleViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final View v = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.layout_row_incoming_asset, parent, false);
		return new SimpleViewHolder(v);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(SimpleViewHolder holder, int position) {

        /*
        IF SIG. DESTINATION IS THE GROUP, THEN GET THE ASSET
        HOWEVER, IF SIG. DESTINATION IS NOT THE GROUP THEN
        THE DESTINATION OR SOURCE MIGHT BE NULL INSTEAD OF US
        SO CONFIRM
         */

		final Call call = mDataset.get(position);
		PTTSignaling sig = call.pttSignaling;

		// A call without signaling is bound with a default PTTSignaling so the checks below can
		// run.
		if (sig == null) {
			sig = new PTTSignaling();
		}

		// Stays 0 for a private call that involves neither the logged-in user as source nor as
		// destination; the name then shows as "0".
		long sipId = 0;

		if (sig.isGroup) {
			sipId = sig.destinationSipId;
		} else {
			// For a private call, show the other party: the source when we are the destination,
			// otherwise the destination.
			if (sig.destinationSipId == AppParams.loggedUser.asset.sipId || sig.assetSipId == AppParams.loggedUser.asset.sipId) {
				if(sig.destinationSipId == AppParams.loggedUser.asset.sipId) {
					sipId = sig.assetSipId;
				} else {
					sipId = sig.destinationSipId;
				}
			}
		}

		Group group = AppParams.FindGroupFromSIPId(call.toGroupSipId);
		Asset asset = AppParams.FindAssetFromSIPId(sipId);

		Drawable d;

		if (asset != null) {
			d = SMisc.getDrawable(mContext, R.drawable.i_private_tab);
		} else {
			if (group != null && group.isAdHoc) {
				d = SMisc.getDrawable(mContext, R.drawable.i_group_adhoc);
			} else {
				d = SMisc.getDrawable(mContext, R.drawable.i_group_tab);
			}
		}

		//Calls with an alert action show the alert icon instead
		if (call.alertAction != null) {
			d = SMisc.getDrawable(mContext, R.drawable.alert_triangle);
		}

		holder.ivEntityIcon.setImageDrawable(d);
		// Group name wins over asset name; the raw SIP id is the last fallback.
		holder.tvEntityName.setText(
		    group != null
				? group.name
				: asset != null
					? asset.name
					: sipId + ""
        );

		PTTState status = call.pttState;

		//When receiving from someone else, pick the state by call priority
		if (AppParams.loggedUser != null) {
			if(AppParams.loggedUser.asset != null) {
				if(AppParams.loggedUser.asset.id != 0) {
					// Only calls from others are recolored, and never during HANGTIME. A call
					// whose priority is higher than our callPriority shows as an override.
					if(sig.assetId != AppParams.loggedUser.asset.id && status != PTTState.HANGTIME) {
						if(AppParams.loggedUser.asset.callPriority < call.priority) {
							status = PTTState.RECEIVING_OVERRIDE;
						} else {
							status = PTTState.RECEIVING;
						}
					}
				}
			}
		}

		int colorRes = status.getColor();
		int color = ContextCompat.getColor(mContext, colorRes);

		SDebug.Error("INCOMING", status.toString() + " | " + color);

		Drawable background = holder.ivPTTState.getBackground();

		// The row background may be any of these drawable types, so each is tinted in its own way;
		// any other type keeps its color.
		if (background instanceof ShapeDrawable) {
			((ShapeDrawable) background).getPaint().setColor(color);
		} else if (background instanceof GradientDrawable) {
			((GradientDrawable) background).setColor(color);
		} else if (background instanceof ColorDrawable) {
			((ColorDrawable) background).setColor(color);
		}
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	// inner class to hold a reference to each item of RecyclerView 
	public static class SimpleViewHolder extends RecyclerView.ViewHolder {

		ImageView ivEntityIcon, ivPTTState;
		TextView tvEntityName;

		public SimpleViewHolder(View view) {
			super(view);
			tvEntityName = (TextView) view.findViewById(R.id.tvEntityName);
			ivEntityIcon = (ImageView) view.findViewById(R.id.ivEntityIcon);
			ivPTTState = (ImageView) view.findViewById(R.id.ivPTTState);
		}
	}
}
