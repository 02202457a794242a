/*
 * Caches a category row: a title and a nested RecyclerView that is given a new TasksAdapter on
 * every bind.
 */
package com.quabevel.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quabevel.linx.R

class ListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val title: TextView = itemView.findViewById(R.id.tv_title)
    val recyclerView: RecyclerView = itemView.findViewById(R.id.rv_task_list)
}
