/*
 * Wraps a media upload reply: a success flag plus the media details.
 */
package com.quabevel.models

data class PostMedia(
    val success: Boolean,
    val data: MediaResponse
)
