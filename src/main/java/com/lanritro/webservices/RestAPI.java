/*
 * A Retrofit interface in which every method takes its full URL per call through @Url and returns
 * the raw JsonElement. postApi sends form-encoded fields and getApi a plain GET. The multipart
 * methods send a map of parts plus one file part, and the second also sends an array of parts.
 */
package com.lanritro.webservices;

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

public interface RestAPI {
    @FormUrlEncoded
    @POST
    Call<JsonElement> postApi(@Url String url, @FieldMap Map<String, Object> params);

    @GET
    Call<JsonElement> getApi(@Url String url);

    @Multipart
    @POST
    Call<JsonElement> postMultiPartApi(@Url String url, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part image);

    @Multipart
    @POST
    Call<JsonElement> postMultiPartsApi(@Url String url, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part image,@Part  MultipartBody.Part[]  images);

}
