/*
 * Retrofit interface of the chat photo upload: a multipart POST of the image file with the "mid"
 * and "format" fields; the reply names the stored image ({"image":{"url",...}}).
 */
package com.obtetec.gettaxi.chatting.upload;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface InterfaceFileUpload {
    @Multipart
    @POST("api/chatroom/v1/Upload")
    Call<JsonObject> UploadFile(@Part MultipartBody.Part file, @Part("mid") RequestBody mid, @Part("format") RequestBody format);
}
