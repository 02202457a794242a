/*
 * Callbacks for opening the task filter and applying a chosen TaskFilter.
 */
package com.quabevel.interfaces

import com.quabevel.models.TaskFilter

interface ITaskList {
    fun onFilterClick()
    fun onFilterApplyClick(taskFilter: TaskFilter)
}
