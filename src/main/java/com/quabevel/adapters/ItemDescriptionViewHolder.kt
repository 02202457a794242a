/*
 * Caches the views of one task item row for TaskItemAdapter. image shows the item's status and
 * multiselectImage shows the selection mark, and the adapter shows one or the other depending on
 * the mode. qrCode marks items that have a QR code.
 */
package com.quabevel.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.quabevel.linx.R

class ItemDescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
   val parent: ConstraintLayout = itemView.findViewById(R.id.cl_parent)
    val title: TextView = itemView.findViewById(R.id.tv_title)
    val description: TextView = itemView.findViewById(R.id.tv_description)
    val image: ImageView = itemView.findViewById(R.id.iv_checkbox)
    val multiselectImage: ImageView = itemView.findViewById(R.id.iv_selected)
    val qrCode: ImageView = itemView.findViewById(R.id.iv_qr)
}
