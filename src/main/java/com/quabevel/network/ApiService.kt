/*
 * Declares the Retrofit endpoints the repositories call for tasks, task items, comments, media
 * upload and settings constants. Every method is a suspend function that takes the Authorization
 * header value and a complete request URL through @Url, so the repositories build each address
 * from RetrofitBuilder.baseUrl. The response body is converted into the declared model type.
 */
package com.quabevel.network

import com.google.gson.JsonObject
import com.quabevel.models.CommentsResponse
import com.quabevel.models.PostCommentsResponse
import com.quabevel.models.PostMedia
import com.quabevel.models.SettingsConstantsModel
import com.quabevel.models.TaskItemResponse
import com.quabevel.models.TaskItemUpdateResponse
import com.quabevel.models.TaskResponse
import com.quabevel.models.UpdateTaskResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
    //Basic Tasks methods
    // PUT
    @PUT
    suspend fun updateTaskItemStatus(@Header("Authorization") token:String,@Url url:String, @Body bodyParams : JsonObject) : TaskItemUpdateResponse
    @PUT
    suspend fun updateTaskStatus(@Header("Authorization") token:String,@Url url:String, @Body bodyParams : JsonObject) : UpdateTaskResponse
    //GET
    @GET
    suspend fun getTasks(@Header("Authorization") token:String,@Url url:String, @Query("dateStart") date_start: Long, @Query("dateEnd") date_end: Long,
                                @Query("priority") priority: Int?, @Query("task_category_id") task_category_id: Long? , @Query("sortBy") sort_by : String,
                                @Query("orderBy") order : String, @Query("returnUnassigned") returnUnassigned: Boolean) : TaskResponse

    @GET
    suspend fun getTaskItem(@Header("Authorization") token:String,@Url url:String): TaskItemResponse
    //Task Comments
    @GET
    suspend fun getTaskComments(@Header("Authorization") token:String,@Url url:String): CommentsResponse
    @POST
    suspend fun postTaskComments(@Header("Authorization") token:String,@Url url:String, @Body bodyParams: JsonObject): PostCommentsResponse
    //Media File Send
    @Multipart
    @POST
    suspend fun postMedia(@Header("Authorization") token:String,@Url url:String,  @Part file : MultipartBody.Part): PostMedia
    //Settings Constants Listing
    @GET
    suspend fun getSettingsConstants(@Header("Authorization") token:String,@Url url:String): SettingsConstantsModel

}
