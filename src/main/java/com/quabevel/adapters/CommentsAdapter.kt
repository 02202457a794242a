/*
 * Shows a list of comments as cards, each with the author's name and picture, a relative time, the
 * text, an optional image loaded with Glide and a row naming the task items the comment refers to.
 * setCommentsItemsAndTask supplies the comments and the task's items together and redraws, because
 * the items are needed to turn each comment's item ids into names. Authors are matched against the
 * contact list from AppParams. Holders are recycled, so each bind resets visibility, the picture,
 * the items row and the card style before filling them.
 */
package com.quabevel.adapters

import android.content.Context
import android.graphics.Color
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quabevel.libs.AppParams
import com.quabevel.linx.R
import com.quabevel.models.CommentModel
import com.quabevel.models.ItemStatus
import com.quabevel.models.Task
import com.quabevel.models.TaskItem
import com.quabevel.models.TaskStatus
import com.quabevel.network.RetrofitBuilder
import com.quabevel.services.RESTService
import java.text.ParseException
import java.util.ArrayList

class CommentsAdapter(private val context: Context) : RecyclerView.Adapter<CommentsHolder>()  {

    /**
     * Replaced as a whole by setCommentsItemsAndTask; it is empty until then, so getItemCount
     * returns 0.
     */
    private var mComments: ArrayList<CommentModel> = arrayListOf()
    /**
     * Read once, when the adapter is created.
     */
    private val mContacts = AppParams.contacts
    private var task: Task? = null
    /**
     * Used only by computeItemName, to turn the item ids on a comment into names.
     */
    private var taskItems: ArrayList<TaskItem> = arrayListOf()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentsHolder {
        val view: View =  LayoutInflater.from(parent.context).inflate(R.layout.comment_item_layout, parent, false)

        return CommentsHolder(view)
    }

    override fun onBindViewHolder(holder: CommentsHolder, position: Int) {

        var path = ""
        // Only the first media entry is shown. The GONE branch keeps a recycled holder from
        // showing the previous comment's image.
        if (mComments[position].media.size > 0) {
            path = mComments[position].media[0].path
            // For a path "a.jpg" this gives the base URL, then "secure/files/a.jpg?auth=", then
            // the current token.
            val fullPath = RetrofitBuilder.baseUrl + "secure/files/" + path + "?auth=" + RESTService.tokenKey
            holder.media.visibility = View.VISIBLE
            Glide.with(context).load(fullPath).into(holder.media)
        } else {
            holder.media.visibility = View.GONE
        }
        computeItemName(holder, position)
        holder.comment.text = mComments[position].text
        holder.timeAgo.text = getTimeAgo(mComments[position])

        // Matches the author by name, not id; with no matching contact the comment's author name
        // is shown with no picture.
        holder.name.text = mComments[position].asset_name
        // Cleared first so that a recycled holder does not keep the previous author's picture when
        // no contact matches.
        holder.profilePicture.setImageDrawable(null)
        // The loop does not stop at the first match, so if several contacts share the name, the
        // last one sets the name and picture.
        for (contact in mContacts) {
            if (contact.name == mComments[position].asset_name) {
                holder.name.text = contact.name
                // The contact's own bitmap is preferred, and a drawable chosen by contact id is
                // used only when it is null.
                val iconname = contact.getIconBitmap(context)
                if (iconname != null) {
                    holder.profilePicture.setImageBitmap(iconname)
                } else {
                    holder.profilePicture.setImageDrawable(
                        AppParams.GetDrawableForAssetId(
                            this.context,
                            contact.id
                        )
                    )
                }
            }
        }
    }

    /**
     * Picks one of three layouts for the items row: named item rows, a single "blocked" row on a
     * tinted card, or no row. It resets the row, elevation and white background first because the
     * holder may still carry the previous comment's state.
     */
    private fun computeItemName(holder: CommentsHolder, position: Int) {

        holder.itemsView.removeAllViews()
        holder.parentView.cardElevation = 6.0f
        holder.parentView.setCardBackgroundColor(Color.WHITE)

        // Both fields must be non-null, but only itemIds drives the rows. item_id only gates this
        // branch.
        if (mComments[position].item_id != null && mComments[position].itemIds != null) {
            holder.itemsView.visibility = View.VISIBLE
            val itemIds = mComments[position].itemIds!!
            for (item_id: Long in itemIds) {
                val id = item_id

                val mViewList = LayoutInflater.from(context).inflate(R.layout.item_names_view, null)
                val greenCircleImageView: ImageView = mViewList.findViewById(R.id.iv_green_circle)
                val itemNameTextView: TextView = mViewList.findViewById(R.id.tv_item_name)

                // An id with no match in taskItems keeps the empty name and adds no row. If an id
                // matches several items, the last match's name wins.
                var itemName = ""
                for (taskItem: TaskItem in taskItems) {
                    if (id == taskItem.id) {
                        itemName = taskItem.name
                    }
                }

                if (itemName != "") {
                    // is_incident is compared as a string. "0" gives the OK icon, and any other
                    // value gives the NOK icon.
                    if (mComments[position].is_incident == "0") {
                        greenCircleImageView.setImageResource(ItemStatus.OK.statusImage)
                    } else {
                        greenCircleImageView.setImageResource(ItemStatus.NOK.statusImage)
                    }
                    itemNameTextView.text = itemName
                    holder.itemsView.addView(mViewList)
                }

            }
        } else if (mComments[position].is_incident == "1") {
            holder.parentView.cardElevation = 0.0f
            val color = ContextCompat.getColor(context, TaskStatus.BLOCKED.color)
            // blocked status color with a low alpha as card background
            val colorWithAlpha =  Color.argb(30,color shr 16 and 0xff , color shr 8 and 0xff, color and 0xff)
            holder.parentView.setCardBackgroundColor(colorWithAlpha)
            val mViewList = LayoutInflater.from(context).inflate(R.layout.item_names_view, null)
            val greenCircleImageView: ImageView = mViewList.findViewById(R.id.iv_green_circle)
            val itemNameTextView: TextView = mViewList.findViewById(R.id.tv_item_name)
            greenCircleImageView.setImageResource(ItemStatus.NOK.statusImage)
            itemNameTextView.text = context.resources.getString(R.string.task_marked_as_blocked)
            holder.itemsView.addView(mViewList)
            holder.itemsView.visibility = View.VISIBLE
        } else {
            holder.itemsView.visibility = View.GONE
        }
    }

    /**
     * Formats the creation time relative to now at minute granularity, so a comment made three
     * minutes ago reads like "3 minutes ago". It returns an empty string if a ParseException is
     * caught.
     */
    private fun getTimeAgo(comment: CommentModel): String {
        var relative: CharSequence = ""
        try {
            relative = DateUtils.getRelativeTimeSpanString(comment.date_created.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return relative.toString()

    }

    override fun getItemCount(): Int {
        return mComments.size
    }

    /**
     * Keeps the passed lists themselves rather than copies, and redraws every row with
     * notifyDataSetChanged.
     */
    fun setCommentsItemsAndTask(comments: ArrayList<CommentModel>, items: ArrayList<TaskItem>, task: Task) {
        this.task = task
        mComments = comments
        taskItems = items
        notifyDataSetChanged()
    }

    fun getContext(): Context {
        return context
    }


}
