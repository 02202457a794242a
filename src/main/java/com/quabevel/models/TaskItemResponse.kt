/*
 * Wraps a success flag and the returned list of task items.
 */
package com.quabevel.models

import java.util.ArrayList

data class TaskItemResponse(
    val success: Boolean,
    val  data:ArrayList<TaskItem>
)
