/*
 * Holds a success flag and a list of Task values from one response.
 */
package com.quabevel.models

data class TaskResponse(val success: Boolean, val data: ArrayList<Task>)
