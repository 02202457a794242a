/*
 * Holds task categories and looks up a name by ID or an ID by name, scanning the list in order so
 * the first match wins.
 */
package com.quabevel.models

import java.util.ArrayList

data class TaskCategoryResponse(
        var taskCategory: ArrayList<TaskCategory>
){
    fun getName(category:Long) : String {
        taskCategory.forEach{
            if ((it.id ?: null ) == category){
                return it.name.toString()
            }
        }
        // Returns an empty string when no category has this ID.
        return ""
    }

    fun getID(name:String) : Long?{
        taskCategory.forEach {
            if(it.name.equals(name)){
                return it.id
            }
        }
        return null
    }
}
