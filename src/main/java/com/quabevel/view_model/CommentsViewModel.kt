/*
 * Loads and posts task comments and uploads comment media through CommentsRepository, publishing
 * each outcome through one of three LiveData fields. Each public method launches a coroutine on
 * viewModelScope with the IO dispatcher and calls the repository there. Its result is then set on
 * the LiveData, mostly after switching to the main dispatcher. Caught exceptions become fallback
 * values, so observers still receive something. Repeated calls to one method write to the same
 * LiveData, so its value is whichever call finished last.
 */
package com.quabevel.view_model

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quabevel.libs.AppParams
import com.quabevel.models.CommentModel
import com.quabevel.models.CommentsResponse
import com.quabevel.models.CustomPostMedia
import com.quabevel.models.PostCommentsResponse
import com.quabevel.repository.CommentsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommentsViewModel : ViewModel() {

    val TAG = "CommentsViewModel_TAG"

    private var commentsRepository: CommentsRepository = CommentsRepository()

    var taskComments: MutableLiveData<ArrayList<CommentModel>> =
        MutableLiveData<ArrayList<CommentModel>>()
    var commentResponse: MutableLiveData<PostCommentsResponse> =
        MutableLiveData<PostCommentsResponse>()
    var postMedia: MutableLiveData<CustomPostMedia> =
        MutableLiveData<CustomPostMedia>()

    /**
     * Read once when the ViewModel is built, so later changes to AppParams.loggedUser do not reach
     * postTaskComment.
     */
    val userId = AppParams.loggedUser.id

    fun getTaskComments(taskId: Long){

        Log.v(TAG, "getTaskComments: called" )

        viewModelScope.launch(Dispatchers.IO) {
            try {
                var response: CommentsResponse

                response = commentsRepository.getTaskComments(taskId)

                // When success is false nothing is published, so taskComments keeps its previous
                // value.
                if(response.success){
                    Log.v(TAG, "getTaskComments: success" )
                    withContext(Dispatchers.Main){
                        taskComments.setValue(response.data)
                    }
                }
            }catch (e: Exception){
                Log.v(TAG, "getTaskComments: error "+e.message )
                withContext(Dispatchers.Main){
                    // An empty list signals failure here, so an observer cannot tell a failed load
                    // from a task with no comments.
                    taskComments.setValue(ArrayList())
                }
            }
        }

    }

    fun postTaskComment(text: String, task_id: Long, task_item_id: Long?, is_incident: Boolean, media_path: String){

        Log.v(TAG, "postTaskComment: called + "+text +", "+task_id+", "+is_incident+", "+media_path)
        viewModelScope.launch(Dispatchers.IO){
            try {
                val response = commentsRepository.postTaskComments(
                    userId, text, task_id, task_item_id, is_incident, media_path
                )

                withContext(Dispatchers.Main){
                    Log.v(TAG, "postTaskComment: "+response.success )
                    // Published even when success is false; observers must check the flag
                    // themselves.
                    commentResponse.value = response
                }

            }catch (e: Exception){
                Log.v(TAG, "postTaskComment: error "+e.message )
                withContext(Dispatchers.Main){
                    // The null second argument marks the failure case for observers.
                    commentResponse.value = PostCommentsResponse(false, null)
                }
            }
        }
    }

    /**
     * Only media_path goes to the repository; the other arguments are carried unchanged into
     * CustomPostMedia, so the observer gets them together with the upload result.
     */
    fun uploadPhoto(text: String, task_id: Long, item_ids: ArrayList<Long>, is_incident: Boolean, media_path: String){
        Log.v(TAG, "uploadPhoto: called" )

        viewModelScope.launch(Dispatchers.IO){
            try {
                val media = commentsRepository.postMedia(media_path)
                withContext(Dispatchers.Main){
                    Log.v(TAG, "uploadPhoto: success!, data: "+media )
                    val customMedia = CustomPostMedia(media, text, task_id, item_ids, is_incident)
                    postMedia.value = customMedia
                }
            }catch (e: java.lang.Exception){
                Log.v(TAG, "uploadPhoto: error "+e.message )
                // A null media field is how an observer recognizes a failed upload.
                val media = CustomPostMedia(null, text, task_id, item_ids, is_incident)
                // still on the IO dispatcher here, so the value has to be posted
                postMedia.postValue(media)
            }
        }
    }
}
