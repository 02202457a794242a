/*
 * Represents one item of a task with a numeric status, maps that status to ItemStatus images,
 * codes and colors, and offers helpers that count or filter lists of items by status.
 */
package com.quabevel.models

import java.util.ArrayList
import java.util.Date

data class TaskItem(
        val id: Long,
        val task_id: Long,
        val date_created: Date,
        val name: String,
        val details: String,
        val is_audit: String,
        var item_status_id: Int,
        var qr_code: String?
) {
    fun getStatusImage() : Int {
        // Status 1 maps to OK, 2 to NOK, and every other value to OPEN.
        return when(item_status_id) {
            1 -> ItemStatus.OK.statusImage
            2 -> ItemStatus.NOK.statusImage
            else -> ItemStatus.OPEN.statusImage
        }
    }

    val openStatus : Int get() {
        return ItemStatus.OPEN.status
    }

    val okStatus : Int get() {
        return ItemStatus.OK.status
    }
    val notOkStatus : Int get() {
        return ItemStatus.NOK.status
    }

    val openColor : Int get() {
        return ItemStatus.OPEN.color
    }

    val okColor : Int get() {
        return ItemStatus.OK.color
    }

    val notOkColor : Int get() {
        return ItemStatus.NOK.color
    }

    /**
     * Uses only its arguments, not this item; for example, statuses 1, 2, 1 with status_id 1 give
     * 2.
     */
    fun getNumberOfItems(items: ArrayList<TaskItem>,status_id: Int) : Int{
        var count = 0
        items.forEach {
            if (it.item_status_id == status_id){
                count++
            }
        }
        return count
    }

    fun filter(items: ArrayList<TaskItem>,status_id: Int) : ArrayList<TaskItem>{
        // A status of -1 means no filtering, and the caller's own list is returned rather than a
        // new one.
        if(status_id == -1){
            return items
        }
        val newItems = ArrayList<TaskItem>()
        items.forEach {
            if(it.item_status_id == status_id){
                newItems.add(it)
            }
        }
        return newItems
    }
}
