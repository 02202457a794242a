/*
 * Pairs a success flag with the details of a task item update.
 */
package com.quabevel.models

data class TaskItemUpdateResponse(
        val success: Boolean,
        val data:TaskItemsUpdateDataResponse
)
