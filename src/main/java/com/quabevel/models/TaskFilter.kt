/*
 * Stores task filter settings and converts the numeric sort and order codes into a field name and
 * an ASC or DESC string.
 */
package com.quabevel.models

import java.util.Date

data class TaskFilter(
        var priority: Int,
        var category: Long?,
        var startDate: Date,
        var endDate: Date,
        var sortBy: Int,
        var order: Int,
        var showUnassigned: Boolean
) {

     fun getSortBy(): String {
          // Any code other than 0 or 1 falls back to date_created.
          return when(sortBy){
              0 -> "name"
              1 -> "priority"
              else -> "date_created"
          }
     }

    fun getOrderBy(): String {
        return if(order == 0) "ASC" else "DESC"
    }
}
