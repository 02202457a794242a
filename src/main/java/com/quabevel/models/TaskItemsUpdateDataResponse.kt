/*
 * Carries the updated item entries, whether an update happened, and a message.
 */
package com.quabevel.models

import java.util.ArrayList

data class TaskItemsUpdateDataResponse(
    val items: ArrayList<ItemsResponse>,
    val updated: Boolean,
    val message: String
)
