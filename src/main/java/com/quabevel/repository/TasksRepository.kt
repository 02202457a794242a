/*
 * Reads and updates tasks and task items through the shared RetrofitBuilder service, URL and
 * token. getTasks turns a TaskFilter into query parameters, and getTaskItems fetches the items of
 * one task. Both return an empty list when the response reports no success, so to a caller a
 * failed call looks the same as an empty result. The update methods build JSON bodies and return
 * the raw response.
 */
package com.quabevel.repository

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.quabevel.models.Task
import com.quabevel.models.TaskFilter
import com.quabevel.models.TaskItem
import com.quabevel.models.TaskItemUpdateResponse
import com.quabevel.models.UpdateTaskResponse
import com.quabevel.network.ApiService
import com.quabevel.network.RetrofitBuilder

class TasksRepository {

    private  val retrofitService: ApiService = RetrofitBuilder.apiService

    //Get Tasks List
    suspend fun getTasks(userId : Long, filter : TaskFilter) : ArrayList<Task>{
        // The order flip below is made on a copy, so the caller's filter keeps its own order
        // value.
        val taskFilter = filter.copy()
        val url: String =  RetrofitBuilder.baseUrl + "tasks/assigned-user/" + userId
        // A priority of -1 becomes null, so the priority query parameter is left out.
        val priority: Int? = if (taskFilter.priority == -1) null else taskFilter.priority
        // When sorting by 1, the order value is flipped between 0 and 1
        if(taskFilter.sortBy == 1){
            if(taskFilter.order == 0){
                taskFilter.order = 1
            }
            else{
                taskFilter.order = 0
            }

        }
        // getSortBy() goes to the orderBy query parameter and getOrderBy() goes to sortBy, in the order
        // the interface declares them.
        val response = retrofitService.getTasks(RetrofitBuilder.token,  url,
                                                taskFilter.startDate.time, taskFilter.endDate.time,
                                                priority, taskFilter.category, taskFilter.getOrderBy(),
                                                taskFilter.getSortBy(), taskFilter.showUnassigned)
        return if (response.success) {
            response.data
        }
        else {
            ArrayList()
        }

    }
    //Get Task Items
    suspend fun getTaskItems(taskId: Long): ArrayList<TaskItem>{
        val url: String =  RetrofitBuilder.baseUrl + "items/taskId/" + taskId
        val response = retrofitService.getTaskItem(RetrofitBuilder.token,url)
        return if (response.success) {
            response.data
        }
        else {
            ArrayList()
        }

    }
    //Update Task Item Status
    suspend fun updateTaskItemStatus(taskId: Long, userId: Long,ids: ArrayList<Long>, item_status_id: Int, comment_text: String, media_comment: String): TaskItemUpdateResponse{
        val url: String =  RetrofitBuilder.baseUrl + "item/status"
        val bodyParams = JsonObject()
        bodyParams.add("task_id", JsonPrimitive(taskId))
        bodyParams.add("updater_user_id", JsonPrimitive(userId))
        val array = JsonArray()
        // Each id becomes its own entry with the same status, text and media; for example, ids [3,
        // 4] with status 2 and empty text and media give [{id:3, item_status_id:2}, {id:4,
        // item_status_id:2}].
        for (id in ids){
            val items = JsonObject()
            items.add("id", JsonPrimitive(id))
            items.add("item_status_id",JsonPrimitive(item_status_id))
            // Empty strings leave the text and media_path fields out of each entry.
            if(comment_text != ""){
                items.add("text",JsonPrimitive(comment_text))
            }
            if(media_comment != ""){
                items.add("media_path",JsonPrimitive(media_comment))
            }
            array.add(items)
        }
        bodyParams.add("items", array)
        return retrofitService.updateTaskItemStatus(RetrofitBuilder.token,url,bodyParams)
    }
    //Update Task Status
    suspend fun updateTaskStatus(taskId: Long, userId: Long,task_status_id: Int): UpdateTaskResponse{
        val url: String =  RetrofitBuilder.baseUrl + "task/" + taskId
        val bodyParams = JsonObject()
        bodyParams.add("updater_user_id", JsonPrimitive(userId))
        bodyParams.add("task_status_id",JsonPrimitive(task_status_id))
        // The updating user is also sent as the assigned user, so a status change assigns the task
        // to whoever made it.
        bodyParams.add("assigned_user_id",JsonPrimitive(userId))
        return retrofitService.updateTaskStatus(RetrofitBuilder.token,url,bodyParams)
    }

}
