/*
 * Wraps a comment post reply: a success flag and an optional payload.
 */
package com.quabevel.models

data class PostCommentsResponse(
    val success: Boolean,
    val data: CommentPostData?
)
