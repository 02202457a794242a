/*
 * Pairs an optional PostMedia with comment text, task id, item ids and an incident flag.
 */
package com.quabevel.models

data class CustomPostMedia(
    val mediaResponse: PostMedia?,
    val text: String,
    val task_id: Long,
    val item_ids: ArrayList<Long>,
    val is_incident : Boolean
)
