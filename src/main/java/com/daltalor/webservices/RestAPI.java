/*
 * Retrofit service: each method takes a URL through @Url, resolved against the base of the client
 * that built it, and returns a Call<JsonElement> to pass to callAPI.
 */
package com.daltalor.webservices;

import com.google.gson.JsonElement;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface RestAPI
{
    @FormUrlEncoded
    @POST
    Call<JsonElement> postApi(@Url String url, @FieldMap Map<String, Object> map);

    @GET
    Call<JsonElement> getApi(@Url String url);

    @Multipart
    @POST
    Call<JsonElement> postMultiPartApi(@Url String url, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    @Multipart
    @POST
    Call<JsonElement> postMultiPartApis(@Url String url, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part dl_file, @Part MultipartBody.Part[] ad_file, @Part MultipartBody.Part[] qr_file);
    
    @Multipart
    @POST
    Call<JsonElement> postMultiPartImagesApi(@Url String url, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part[] documents, @Part MultipartBody.Part[] banners);
}
