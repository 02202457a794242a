/*
 * Models one task and maps its numeric status and priority to display colors, labels and
 * visibility flags. Status checks compare task_status_id with TaskStatus codes, whose color and
 * text resource ids are resolved through the given Context. Priority uses fixed codes 0 to 3.
 * getStatusForUpdate gives the status code to send when a task is moved forward.
 */
package com.quabevel.models

import android.content.Context
import androidx.core.content.ContextCompat
import com.quabevel.linx.R
import java.util.Date

/**
 * Equality, hashCode and copy cover every constructor field, including the two var fields, so
 * changing them changes the hash of a Task already stored in a hash-based collection.
 */
data class Task(
    val id: Long,
    val task_category_id: Long,
    val priority: Int,
    val name: String,
    val description: String,
    val latitude: Float,
    val longitude: Float,
    var assigned_user_id:Long,
    val owner_id: Long,
    val date_scheduled: Date,
    val date_created: Date,
    var task_status_id: Int,
    val owner_asset_name: String,
    val items_count: ArrayList<ItemsCount>?
) {


    /**
     * True for acknowledged, in-progress and completed tasks. False for unassigned, assigned,
     * blocked or any unknown code.
     */
    fun shouldDisplayProgressPercent(): Boolean {
        return  ((task_status_id == TaskStatus.ACKNOWLEDGED.status) ||
                (task_status_id == TaskStatus.COMPLETED.status) ||
                (task_status_id == TaskStatus.IN_PROGRESS.status))
    }

    /**
     * True only for the assigned code. Every other status, including unknown ones, gives false.
     */
    fun shouldDisplayImage(): Boolean {
        return (task_status_id == TaskStatus.ASSIGNED.status )
    }

    /**
     * Unassigned is not tested here, so it shares the fallback branch with unrecognised codes, and
     * both get the unassigned color.
     */
    fun getStatusColor(context: Context): Int {
        return if (this.task_status_id == TaskStatus.ASSIGNED.status) {
            ContextCompat.getColor(context, TaskStatus.ASSIGNED.color)
        }
        else if (this.task_status_id == TaskStatus.ACKNOWLEDGED.status) {
            ContextCompat.getColor(context, TaskStatus.ACKNOWLEDGED.color)
        }
        else if (this.task_status_id == TaskStatus.IN_PROGRESS.status) {
            ContextCompat.getColor(context, TaskStatus.IN_PROGRESS.color)
        }
        else if (this.task_status_id == TaskStatus.BLOCKED.status) {
            ContextCompat.getColor(context, TaskStatus.BLOCKED.color)
        }
        else if (this.task_status_id == TaskStatus.COMPLETED.status) {
            ContextCompat.getColor(context, TaskStatus.COMPLETED.color)
        }
        else {
            ContextCompat.getColor(context, TaskStatus.UNASSIGNED.color)
        }
    }

    /**
     * Unlike getStatusColor, unassigned is matched explicitly here, and an unrecognised code
     * returns an empty label instead of the unassigned text.
     */
    fun getStatusText(context: Context): String {
        return if (this.task_status_id == TaskStatus.UNASSIGNED.status) {
            context.resources.getString(TaskStatus.UNASSIGNED.text)
        }
        else if (this.task_status_id == TaskStatus.ASSIGNED.status) {
            context.resources.getString(TaskStatus.ASSIGNED.text)
        }
        else if (this.task_status_id == TaskStatus.ACKNOWLEDGED.status) {
            context.resources.getString(TaskStatus.ACKNOWLEDGED.text)
        }
        else if (this.task_status_id == TaskStatus.IN_PROGRESS.status) {
            context.resources.getString(TaskStatus.IN_PROGRESS.text)
        }
        else if (this.task_status_id == TaskStatus.BLOCKED.status) {
            context.resources.getString(TaskStatus.BLOCKED.text)
        }
        else if (this.task_status_id == TaskStatus.COMPLETED.status) {
            context.resources.getString(TaskStatus.COMPLETED.text)
        }
        else {
            ""
        }
    }

    /**
     * Lower numbers mean higher priority: 0 is highest and 3 is low. Any other value, such as -1
     * or 4, uses custom_gray.
     */
    fun getPriorityColor(context: Context): Int {
        return when(this.priority) {
            0 -> {
                ContextCompat.getColor(context, R.color.priorityHighest)
            }
            1 -> {
                ContextCompat.getColor(context, R.color.priorityHigh)
            }
            2 -> {
                ContextCompat.getColor(context, R.color.priorityMedium)
            }
            3 -> {
                ContextCompat.getColor(context, R.color.priorityLow)
            }
            else -> {
                ContextCompat.getColor(context, R.color.custom_gray)
            }
        }
    }

    /**
     * Uses the same 0 to 3 scale as getPriorityColor, and out-of-range values get the none label,
     * so each color stays paired with its text.
     */
    fun getPriorityText(context: Context): String {
        return when(this.priority) {
            0 -> {
                context.resources.getString(R.string.highest)
            }
            1 -> {
                context.resources.getString(R.string.high)
            }
            2 -> {
                context.resources.getString(R.string.medium)
            }
            3 -> {
                context.resources.getString(R.string.low)
            }
            else -> {
                context.resources.getString(R.string.none)
            }
        }
    }

    // Status to request when the task is moved forward from its current status
    fun getStatusForUpdate(): Int {
        // UNASSIGNED gives ASSIGNED, ASSIGNED gives ACKNOWLEDGED, and ACKNOWLEDGED gives
        // IN_PROGRESS. COMPLETED, IN_PROGRESS, BLOCKED and unknown codes all give IN_PROGRESS.
        return when (task_status_id) {
            TaskStatus.UNASSIGNED.status -> {
                TaskStatus.ASSIGNED.status
            }
            TaskStatus.ASSIGNED.status -> {
                TaskStatus.ACKNOWLEDGED.status
            }
            TaskStatus.ACKNOWLEDGED.status -> {
                TaskStatus.IN_PROGRESS.status
            }
            TaskStatus.COMPLETED.status -> {
                TaskStatus.IN_PROGRESS.status
            }
            else -> {
                TaskStatus.IN_PROGRESS.status
            }
        }
    }
}
