/*
 * Task item callbacks: a click with a QR-scan flag, and completing or reporting with comment text
 * and a media path.
 */
package com.quabevel.interfaces

import com.quabevel.models.TaskItem

interface ITaskItemAdapter {
    fun onItemClick(items: ArrayList<TaskItem>, passedQrScanning: Boolean)
    fun onItemCompleted(items: ArrayList<TaskItem>, comment_text: String, media_path: String)
    fun onItemReported(items: ArrayList<TaskItem>, comment_text: String, media_path: String)
}
