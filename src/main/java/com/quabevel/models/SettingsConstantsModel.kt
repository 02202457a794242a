/*
 * Wraps a settings reply whose payload is task category data.
 */
package com.quabevel.models

data class SettingsConstantsModel(
    val success: Boolean,
    val data: TaskCategoryResponse
)
