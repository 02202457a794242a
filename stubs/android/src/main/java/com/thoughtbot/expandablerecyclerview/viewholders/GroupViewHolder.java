/* Stand-in for com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder (expandable RecyclerView adapter library; the served 1.0 is built on the old support library and lacks members the app uses): holder of a
 * group row. */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class GroupViewHolder extends RecyclerView.ViewHolder {
    public GroupViewHolder(View itemView) {
        // The library also sets a click listener on itemView here; this stub does not.
        super(itemView);
    }
}
