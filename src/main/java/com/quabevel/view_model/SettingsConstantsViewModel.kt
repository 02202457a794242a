/*
 * Loads settings constants from a repository on an IO coroutine and publishes them through
 * LiveData on the main thread. Nothing loads until getSettingsConstants is called. Observers then
 * get the repository data, or a response holding an empty list if the call throws.
 */
package com.quabevel.view_model

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quabevel.models.TaskCategoryResponse
import com.quabevel.repository.SettingsConstantsRepository
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsConstantsViewModel : ViewModel() {

    private val TAG = "set & cons VM TAG"

    private var settingsConstantsRepository = SettingsConstantsRepository()

    var settingsConstants = MutableLiveData<TaskCategoryResponse>()

    fun getSettingsConstants() {
        Log.v(TAG, "getSettingsConstants: called")
        viewModelScope.launch(IO) {
            try {
                var response = settingsConstantsRepository.getSettingsConstants()
                // When success is false, nothing is posted, so observers keep whatever value they
                // had before.
                if (response.success){
                    Log.v(TAG, "getSettingsConstants: success")
                    // A LiveData value setter must run on the main thread, so the code switches
                    // contexts here.
                    withContext(Main){
                        settingsConstants.value = response.data
                    }
                }
            } catch (e: Exception){
                Log.v(TAG, "getSettingsConstants: error ${e.message}")
                withContext(Main){
                    settingsConstants.value = TaskCategoryResponse(arrayListOf())
                }
            }
        }
    }

}
