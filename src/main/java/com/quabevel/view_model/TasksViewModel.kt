/*
 * Holds task screen state as LiveData and fills it from TasksRepository. Each public call starts a
 * coroutine on the IO dispatcher and runs one repository request. It then switches to the main
 * thread to set the matching LiveData, since a LiveData value may only be set there. Failures are
 * logged and replaced by an empty list or a failed response, so observers still get a value; task
 * status updates are the exception and emit nothing. callTasks keeps its filter so that a
 * successful updateTaskStatus can reload the list with it.
 */
package com.quabevel.view_model

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.quabevel.libs.AppParams
import com.quabevel.models.Task
import com.quabevel.models.TaskFilter
import com.quabevel.models.TaskItem
import com.quabevel.models.TaskItemUpdateResponse
import com.quabevel.models.TaskItemsUpdateDataResponse
import com.quabevel.models.UpdateTaskResponse
import com.quabevel.repository.TasksRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TasksViewModel: ViewModel() {

    private val TAG: String = "TasksViewModel_TAG"

    private var tasksRepository = TasksRepository()

    var taskList = MutableLiveData<ArrayList<Task>>()
    var taskItems = MutableLiveData<ArrayList<TaskItem>>()

    /**
     * Read once when the view model is built, so every request from this instance uses the user
     * who was logged in at that time.
     */
    val userId = AppParams.loggedUser.id
    var taskItemUpdate = MutableLiveData<TaskItemUpdateResponse>()

    /**
     * Set only by callTasks and read by updateTaskStatus, so callTasks must run first; otherwise
     * the read throws inside that call's try and is only logged.
     */
    lateinit var lastTaskFilter : TaskFilter

    fun callTasks(taskFilter: TaskFilter){

        lastTaskFilter = taskFilter

        viewModelScope.launch(Dispatchers.IO){
            try {
                val tasksResponse :ArrayList<Task> = tasksRepository.getTasks(userId, taskFilter)
                withContext(Dispatchers.Main){
                    taskList.value = (tasksResponse)
                }

            } catch (e : Exception){
                withContext(Dispatchers.Main){
                    Log.v(TAG,e.toString())
                    // On failure, an empty list replaces any earlier list, so observers show no
                    // tasks instead of waiting.
                    taskList.value = ArrayList<Task>()
                }
            }

        }
    }

    fun callTaskItems(taskId: Long){
        viewModelScope.launch(Dispatchers.IO){
            try {
                val taskItemsResponse = tasksRepository.getTaskItems(taskId)
                withContext(Dispatchers.Main){
                    taskItems.value = (taskItemsResponse)
                }

            } catch (e : Exception){
                Log.v(TAG,"task item call exception: " + e.message)
                withContext(Dispatchers.Main){
                    taskItems.value = ArrayList<TaskItem>()
                }

            }

        }
    }

    fun updateTaskItemStatus(taskId: Long,
                             item_ids: ArrayList<Long>,
                             item_status: Int,
                             comment_text: String,
                             media_comment: String){
        viewModelScope.launch(Dispatchers.IO){
            try {
                val taskItemsResponse = tasksRepository.updateTaskItemStatus(taskId, userId,
                    item_ids, item_status, comment_text, media_comment)
                withContext(Dispatchers.Main){
                    taskItemUpdate.value = taskItemsResponse
                    Log.v(TAG, taskItemsResponse.toString())
                }

            } catch (e : Exception){
                Log.v(TAG,"task item status update exception: " + e.message)
                withContext(Dispatchers.Main){
                    taskItemUpdate.value = TaskItemUpdateResponse(false, TaskItemsUpdateDataResponse(ArrayList(), false, ""))
                }
            }

        }
    }

    fun updateTaskStatus( taskId: Long,
                          task_status_id : Int){
        viewModelScope.launch(Dispatchers.IO){
            try{
                val updateTaskResponse = tasksRepository.updateTaskStatus(taskId, userId, task_status_id)

                // reload the task list with the last used filter once the status change is accepted
                if (updateTaskResponse.success){
                    withContext(Dispatchers.Main){
                        Log.v(TAG, updateTaskResponse.toString())
                        // Starts a new coroutine that refreshes taskList; an unsuccessful or
                        // failed update leaves taskList as it was.
                        callTasks(lastTaskFilter)
                    }
                }
            } catch (e : Exception){
                Log.v(TAG, "task status update failed: " + e.message)
            }
        }
    }

}
