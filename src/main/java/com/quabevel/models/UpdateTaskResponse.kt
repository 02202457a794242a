/*
 * Holds a success flag and the single Task one response carries.
 */
package com.quabevel.models

data class UpdateTaskResponse(val success: Boolean, val data: Task)
