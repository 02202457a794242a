/*
 * Fetches the settings-constants listing with the shared token and returns the ApiService result
 * as it comes, without checking its success flag.
 */
package com.quabevel.repository

import com.quabevel.models.SettingsConstantsModel
import com.quabevel.network.ApiService
import com.quabevel.network.RetrofitBuilder

class SettingsConstantsRepository {
        private val retrofitService: ApiService = RetrofitBuilder.apiService

        //Get Settings Constants
        suspend fun getSettingsConstants() : SettingsConstantsModel{
                val url: String = RetrofitBuilder.baseUrl + "settings-constants"
                return retrofitService.getSettingsConstants(RetrofitBuilder.token, url)
        }

}
