/*
 * Pairs a category name with an id that may be null.
 */
package com.quabevel.models

data class TaskCategory(var id: Long?, var name: String)
