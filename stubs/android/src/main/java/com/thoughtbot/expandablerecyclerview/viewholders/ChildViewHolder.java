/* Stand-in for com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder (expandable RecyclerView adapter library; the served 1.0 is built on the old support library and lacks members the app uses): holder of a
 * child row. */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
