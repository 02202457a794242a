/*
 * Maps each task status to its numeric code and to the string and color resources used to label it
 * and to confirm moving a task out of it.
 */
package com.quabevel.models

import com.quabevel.linx.R

/**
 * The status codes run from 1 to 6 in declaration order.
 */
enum class TaskStatus(val status: Int, val text: Int, val color: Int, val moveTaskTitle: Int, val moveTaskMessage: Int) {
    UNASSIGNED(1, R.string.task_unassigned, R.color.custom_gray, R.string.assign_task, R.string.assign_message),
    ASSIGNED(2, R.string.assigned, R.color.custom_blue, R.string.acknowledge_task, R.string.acknowledge_task_message),
    ACKNOWLEDGED(3, R.string.acknowledged, R.color.custom_orange, R.string.start_task, R.string.currently_acknowledge),
    /**
     * IN_PROGRESS has 0 for both move resources, so it carries no move title or message.
     */
    IN_PROGRESS(4, R.string.inProgress, R.color.custom_yellow, 0, 0),
    BLOCKED(5, R.string.blocked, R.color.custom_red, R.string.unblock_task, R.string.currently_blocked_message),
    COMPLETED(6, R.string.completed, R.color.custom_green, R.string.uncomplete_task, R.string.currently_completed_message);
}
