/*
 * Holds one item's id, status id, task id, updating user and update time as a Long.
 */
package com.quabevel.models

data class ItemsResponse(
    val id: Long,
    val item_status_id: Int,
    val task_id: Int,
    val updater_user_id: Long,
    val date_updated: Long
)
