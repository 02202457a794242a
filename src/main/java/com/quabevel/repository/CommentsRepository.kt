/*
 * Loads, posts and uploads task comments through the shared RetrofitBuilder service, URL and
 * token. getTaskComments sorts the returned list newest first, then collapses entries that share a
 * creation date and text into the first one, collecting their item ids in itemIds.
 * postTaskComments builds the JSON body, leaving out optional fields that are empty or null.
 * postMedia sends a local file as a multipart upload.
 */
package com.quabevel.repository

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.quabevel.models.CommentsResponse
import com.quabevel.models.PostCommentsResponse
import com.quabevel.models.PostMedia
import com.quabevel.network.ApiService
import com.quabevel.network.RetrofitBuilder
import java.io.File
import java.net.URLEncoder
import java.util.Calendar
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CommentsRepository {
    private val retrofitService: ApiService = RetrofitBuilder.apiService

    //Get Task Comments
    suspend fun getTaskComments(taskId: Long): CommentsResponse {
        val url = RetrofitBuilder.baseUrl + "task/" + taskId + "/comments"
        val response = retrofitService.getTaskComments(RetrofitBuilder.token, url)
        //Order by Date
        if(response.success){
            if(response.data.size>1)
            // Sorting first keeps the kept entry of each merged group the one that comes first in
            // the descending order.
            response.data.sortByDescending { it.date_created }
            var x = 0
            var y = 0
            if(response.data.size>1){
                // Merge comments with the same date and text into one, collecting their item ids
                while(x<(response.data.size-1)) {
                    // Example: three entries with the same date and text and item ids 5, 7 and
                    // null become one entry with itemIds [5, 7].
                    y = x + 1
                    // Only entries with an item id get an itemIds list here; a first comment with no
                    // item id gets one below when a matching later entry carries an item id.
                    if (response.data[x].item_id != null && response.data[x].itemIds == null) {
                        response.data[x].itemIds = arrayListOf(response.data[x].item_id!!.toLong())
                    }
                    while (y < response.data.size) {
                        if ((response.data[x].date_created == response.data[y].date_created) && (response.data[x].text == response.data[y].text)) {
                            response.data[y].item_id?.let { id ->
                                if (response.data[x].itemIds == null) response.data[x].itemIds = arrayListOf()
                                response.data[x].itemIds!!.add(id.toLong())
                            }
                            // y is not advanced after a removal, because the next entry shifts
                            // into index y.
                            response.data.remove(response.data[y])
                        } else {
                            y++
                        }
                    }
                    x++
                }

            }
        }
        return response
    }
    //Post Task Comments
    suspend fun postTaskComments(user_id: Long, text: String, task_id: Long, task_item_id: Long?, is_incident: Boolean, media_path: String): PostCommentsResponse {
        val url = RetrofitBuilder.baseUrl + "comment"
        val bodyParams = JsonObject()
            // The creation time is taken on the device at call time, in milliseconds.
            val date = Calendar.getInstance()
        bodyParams.add("user_id", JsonPrimitive(user_id))
        // Empty text and an empty media_path are left out of the body rather than sent as empty
        // strings.
        if(text != ""){
            bodyParams.add("text",JsonPrimitive(text))
        }
        bodyParams.add("task_id", JsonPrimitive(task_id))
        if(task_item_id != null){
            bodyParams.add("item_id", JsonPrimitive(task_item_id))
        }
        bodyParams.add("is_incident", JsonPrimitive(is_incident))
        bodyParams.add("date_created",JsonPrimitive(date.timeInMillis))
        if(media_path.isNotEmpty()) {
            bodyParams.add("media_path", JsonPrimitive(media_path))
        }
        return retrofitService.postTaskComments(RetrofitBuilder.token, url, bodyParams)
    }
    //Post Media
    suspend fun postMedia(path: String): PostMedia{
        val url: String = RetrofitBuilder.baseUrl + "secure/upload2"
        val file = File(path)
        val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
        // The file name is URL-encoded as UTF-8 before it goes into the part's filename, and the
        // form field is named "file".
        val attachment = MultipartBody.Part.createFormData("file", URLEncoder.encode(file.name, "utf-8"), requestBody)
        return retrofitService.postMedia(RetrofitBuilder.token, url, attachment)
    }
}
