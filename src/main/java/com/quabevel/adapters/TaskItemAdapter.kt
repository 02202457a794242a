/*
 * Lists a task's items in one of two modes. In normal mode a tap reports that single item through
 * onItemClick, and in multiselection mode taps toggle items in selectedItems. setMultiselection
 * switches the mode, clears the selection when entering it, and redraws. setData replaces the
 * items. Items with a QR code show a QR marker and are never added to the selection.
 */
package com.quabevel.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quabevel.interfaces.ITaskItemAdapter
import com.quabevel.linx.R
import com.quabevel.models.TaskItem
import java.util.ArrayList

class TaskItemAdapter(
        private var mItems: ArrayList<TaskItem>,
        private val iTaskItemAdapter: ITaskItemAdapter
) : RecyclerView.Adapter<ItemDescriptionViewHolder>() {

    /**
     * Set only through setMultiselection. It is read on every bind and again at each tap.
     */
    private var isLongClick: Boolean = false
    /**
     * Public so callers can read the selection. contains and remove rely on TaskItem equality. It
     * is cleared only when multiselection is turned on, so it still holds the last selection after
     * it is turned off.
     */
    var selectedItems: ArrayList<TaskItem> = arrayListOf()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemDescriptionViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_description_layout, parent, false)

        return ItemDescriptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemDescriptionViewHolder, position: Int) {
        populateList(holder, position)
        val taskItem: TaskItem = mItems[position]

        if (isLongClick) {
            holder.image.visibility = View.GONE
            // For an item with a QR code the status image is hidden and no selection mark is set.
            if (taskItem.qr_code == null) {
                holder.multiselectImage.visibility = View.VISIBLE
                holder.multiselectImage.setImageResource(if (selectedItems.contains(taskItem)) R.drawable.ok_icon else R.drawable.open_icon)
            }
        } else {
            holder.image.visibility = View.VISIBLE
            holder.multiselectImage.visibility = View.GONE
        }

        // The listener captures taskItem from this bind. In multiselection mode it updates the
        // icon directly instead of asking for a rebind.
        holder.parent.setOnClickListener {
            if (!isLongClick) {
                iTaskItemAdapter.onItemClick(arrayListOf(taskItem), false)
            } else {
                if (selectedItems.contains(taskItem)) {
                    selectedItems.remove(taskItem)
                    holder.multiselectImage.setImageResource(R.drawable.open_icon)
                } else {
                    // The QR check means QR-coded items are never added. The branch above can
                    // still remove an item that is already selected.
                    if (taskItem.qr_code == null) {
                        selectedItems.add(taskItem)
                        holder.multiselectImage.setImageResource(R.drawable.ok_icon)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    fun setData(items: ArrayList<TaskItem>) {
        mItems = items
        notifyDataSetChanged()
    }

    fun setMultiselection(isMultiselection: Boolean) {
        isLongClick = isMultiselection
        // Clearing only when entering the mode starts each multiselection session empty.
        if (isMultiselection) {
            selectedItems.clear()
        }
        notifyDataSetChanged()
    }

    private fun populateList(holder: ItemDescriptionViewHolder, position: Int) {
        holder.title.text = mItems[position].name
        holder.description.text = mItems[position].details

        if (isLongClick) {
            holder.image.visibility = View.GONE

            if (mItems[position].qr_code == null) {
                holder.multiselectImage.visibility = View.VISIBLE
            }
        } else {
            holder.image.setImageResource(mItems[position].getStatusImage())
        }

        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
        // between items with and without a QR code.
        if (mItems[position].qr_code != null) {
            holder.qrCode.visibility = View.VISIBLE
        } else {
            holder.qrCode.visibility = View.INVISIBLE
        }
    }

}
