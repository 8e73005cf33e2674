/*
 * Declares a Retrofit multipart POST to user_profile_update that sends a file part plus the user
 * id, first name, last name, profile_image and phone as text parts, returning a Call of
 * ResponseAPI.
 */
package com.academy.keystone.fragment;

import com.academy.keystone.model.ResponseAPI;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface IApis {

    @Multipart
    @POST("user_profile_update")
    Call<ResponseAPI> uploadImage(@Part MultipartBody.Part file,
                                  @Part("user_id") RequestBody user_id,
                                  @Part("fname") RequestBody f_name,
                                  @Part("lname") RequestBody l_name,
                                  @Part("profile_image") RequestBody profile_image,
                                  @Part("phone") RequestBody phone);


}
