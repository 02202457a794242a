/*
 * Caches the views of one comment card so CommentsAdapter looks each one up only once per holder.
 * itemsView is the container that CommentsAdapter clears and refills with item name rows on every
 * bind, and parentView's elevation and background are reset there as well.
 */
package com.quabevel.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.quabevel.linx.R

class CommentsHolder(commentsView: View) : RecyclerView.ViewHolder(commentsView) {

    val parentView: CardView = commentsView.findViewById(R.id.cv_parent)
    val profilePicture: ImageView = commentsView.findViewById(R.id.iv_profile_picture)
    val name: TextView  = commentsView.findViewById(R.id.tv_name)
    val timeAgo: TextView = commentsView.findViewById(R.id.tv_time_ago)
    val comment: TextView = commentsView.findViewById(R.id.tv_comment)
    val media: ImageView = commentsView.findViewById(R.id.iv_media)
    val itemsView: LinearLayoutCompat = commentsView.findViewById(R.id.llc_items)

}
