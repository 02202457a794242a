/*
 * Binds a list of DebugItem rows to a RecyclerView, with type 0 items drawn as highlighted header
 * rows and type 1 items drawn as data rows that may show an icon and subtitle. onCreateViewHolder
 * inflates one row layout and caches its views in SimpleViewHolder, and onBindViewHolder then
 * restyles every part of that cached row for the item at the given position.
 */
package com.quabevel.visual;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.classes.DebugItem;
import com.quabevel.linx.R;

import java.util.ArrayList;

public class DebugAdapter_RecyclerView extends RecyclerView.Adapter<DebugAdapter_RecyclerView.SimpleViewHolder> {
    private Context mContext;
    private ArrayList<DebugItem> mDataset;
    private long loggedUserSipId;

    /**
     * Keeps the caller's list itself, so items added to it later show up once the adapter is
     * notified.
     */
    public DebugAdapter_RecyclerView(Context context, ArrayList<DebugItem> data) {
        mContext = context;
        mDataset = data;
    }

    @Override public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_debug_item, parent, false);
        return new SimpleViewHolder(v);
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        TextView tvDebugTitle;
        TextView tvDebugSubtitle;
        ImageView ivDebugItemIcon;

        View bgView;

        public SimpleViewHolder(View itemView) {
            super(itemView);

            bgView = itemView.findViewById(R.id.layoutDebug);

            tvDebugTitle = (TextView) itemView.findViewById(R.id.tvDebugTitle);
            tvDebugSubtitle = (TextView) itemView.findViewById(R.id.tvDebugSubtitle);
            ivDebugItemIcon = (ImageView) itemView.findViewById(R.id.ivDebugItemIcon);

        }
    }

    /**
     * Every view property is set on each bind, because holders are recycled and would otherwise
     * keep the styling of the row they showed before.
     */
    @Override public void onBindViewHolder(SimpleViewHolder holder, int position) {

        DebugItem item = mDataset.get(position);

        // type 0 is a header row, type 1 a data row
        holder.bgView.setBackgroundResource(item.type == 0 ? R.color.colorAccent : android.R.color.transparent);

        // The icon shows only for a data row with a positive resource id, so header rows never
        // show one.
        holder.ivDebugItemIcon.setVisibility(item.debugIconResId > 0 && item.type == 1 ? View.VISIBLE : View.GONE);

        holder.tvDebugTitle.setBackgroundResource(R.color.colorTransparent);

        if (item.debugIconResId > 0) {
            holder.ivDebugItemIcon.setImageResource(item.debugIconResId);
        }

        holder.tvDebugTitle.setText(item.debugTitle);
        holder.tvDebugTitle.setTextColor(ContextCompat.getColor(mContext, item.type == 0 ? R.color.colorWhite : R.color.colorAccent));

        // A subtitle of only spaces counts as empty, so "  " hides the view, and debugSubtitle
        // must not be null or trim() throws.
        holder.tvDebugSubtitle.setVisibility(item.debugSubtitle.trim().length() > 0 && item.type == 1 ? View.VISIBLE : View.GONE);
        holder.tvDebugSubtitle.setText(item.debugSubtitle);

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
