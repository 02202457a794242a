/*
 * Task card clicks: in-progress tasks go to onProgressItemClick, all others to moveTask.
 */
package com.quabevel.interfaces

import com.quabevel.models.Task

interface ITaskAdapterItem {
    fun moveTask(task: Task)
    fun onProgressItemClick(task: Task)
}
