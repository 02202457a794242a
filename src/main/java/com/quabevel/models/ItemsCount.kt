/*
 * Pairs an item_status_id with an integer count.
 */
package com.quabevel.models

data class ItemsCount(
    val item_status_id: Int,
    val count: Int
)
