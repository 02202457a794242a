/*
 * Holds one comment with its author, date, incident marker, attached Media list and asset labels;
 * itemIds starts as an empty list unless set.
 */
package com.quabevel.models

import java.util.Date

data class CommentModel(
    var text: String,
    var user_id: Long,
    var date_created: Date,
    var item_id: Long?,
    var is_incident: String,
    var media: ArrayList<Media>,
    val asset_name: String,
    val asset_icon: String,
    var itemIds : ArrayList<Long>? = arrayListOf()
)
