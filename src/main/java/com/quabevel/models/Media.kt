/*
 * Holds a media path, its creation date and the comment_id it belongs to; CommentModel keeps a
 * list of these.
 */
package com.quabevel.models

import java.util.Date

data class Media(
    val path: String,
    val date_created: Date,
    val comment_id: Long
)
