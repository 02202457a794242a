/*
 * Retrofit interface that POSTs a multipart request to the relative path "upload", with one file
 * part and an account_id part.
 */
package com.quabevel.services;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface FileUploadService {
    @Multipart
    @POST("upload")
    Call<ResponseBody> upload(
            @Part MultipartBody.Part file,
            @Part("account_id") RequestBody accountId
    );
}
