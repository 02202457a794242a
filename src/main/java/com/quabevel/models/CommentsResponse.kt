/*
 * Wraps a success flag together with the list of CommentModel entries returned.
 */
package com.quabevel.models

data class CommentsResponse(val success: Boolean,val data : ArrayList<CommentModel>)
