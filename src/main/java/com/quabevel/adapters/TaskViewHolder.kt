/*
 * Caches the views of one task card so each is looked up only once per holder. It holds the card
 * itself, text views for title, category, priority and description, and two progress views: a
 * PieChart from the MPAndroidChart library and an ImageView.
 */
package com.quabevel.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.quabevel.linx.R

class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val item: CardView = itemView.findViewById(R.id.cv_item)
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val category: TextView = itemView.findViewById(R.id.tv_category)
        val priority: TextView = itemView.findViewById(R.id.tv_priority)
        val progress: PieChart = itemView.findViewById(R.id.pc_progress)
        val progressIv: ImageView = itemView.findViewById(R.id.iv_progress)
        val description: TextView = itemView.findViewById(R.id.tv_description)
}
