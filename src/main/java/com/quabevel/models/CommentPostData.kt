/*
 * Carries one comment record with its date as a Long and an optional media path and media id.
 */
package com.quabevel.models

data class CommentPostData(
    val user_id: Long,
    val text: String,
    val task_id: Long,
    val is_incident: Boolean,
    val date_created: Long,
    val media_path: String?,
    val id: Long,
    val comment_id: Long,
    val media_id: Long?
)
