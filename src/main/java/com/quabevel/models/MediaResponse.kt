/*
 * Holds the file, thumbnail and name returned for one uploaded media item.
 */
package com.quabevel.models

data class MediaResponse(
    val file: String,
    val thumb: String,
    val name: String
)
