/*
 * Builds Retrofit clients for the pay and auth API roots and runs a request, handing its JSON
 * object answer and API name to the callback held by the application object. While a request runs,
 * a loader is shown, and the keyboard may be closed first. With caching on, each successful body
 * is written to a file chosen from the API name. When the device is offline and that file has
 * content, the answer comes from the file and no request is sent. Non-2xx statuses and failures go
 * to the ServiceCallback methods, each of which shows a toast. Helpers turn a JsonObject into one
 * model object, a list, or a filtered typed list.
 */
package com.daltalor.webservices;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.utils.WNetworkCheck;
import com.daltalor.MyApplication;
import com.daltalor.R;
import com.daltalor.utils.CommonMethods;
import com.lanritro.webservices.BaseRequestParser;
import com.lanritro.webservices.FileCache;
import com.lanritro.webservices.ProgressBarHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class APICalling extends BaseRequestParser implements ServiceCallback<JsonElement>
{
    // The system properties server.origin and notify.origin point the app at another server.
    private static final String ORIGIN = System.getProperty("server.origin", "http://server.example");
    private static final String BASE_URL = ORIGIN + "/lamah_pay/api/";
    private static final String AUTH_BASE_URL = ORIGIN + "/lamah_auth_server/api/";
    private String TAG = "APICalling";
    private static final String IMAGE_URL = ORIGIN + "/lamah_pay/";
    public static final String NOTIFY_URL = System.getProperty("notify.origin", "http://server.example:7171");
    private Activity activity;
    private Gson gson;
    /**
     * Holds the last serialized response body and is shared by every call made through this
     * instance.
     */
    private String result = "";

    public APICalling(Context context)
    {
        // The cast throws ClassCastException unless the context is an Activity, which the loader,
        // toasts and resources all need.
        this.activity = (Activity) context;
        mFileCache = new FileCache(activity.getResources().getString(R.string.app_folder), activity);
        mProgressBarHandler = new ProgressBarHandler(context);
    }

    /**
     * To get base url parsed in RestAPI for Common urls
     *
     * @return RestAPI
     */
    public static RestAPI webServiceInterface()
    {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Each of the connect, write and read phases gets its own two-minute limit.
        httpClient.connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES);
        httpClient.addInterceptor(httpLoggingInterceptor);

        // Converter order matters: Retrofit uses the first factory that accepts a type, so scalars
        // handles String and primitives and Gson handles the rest, including JsonElement.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        // A new client and Retrofit instance are built on every call.
        return retrofit.create(RestAPI.class);
    }
    /**
     * To get base url parsed in RestAPI for auth urls
     *
     * @return RestAPI
     */
    public static RestAPI webServiceAuthInterface()
    {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES);
        httpClient.addInterceptor(httpLoggingInterceptor);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(AUTH_BASE_URL).addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        // Same setup as webServiceInterface except for the auth base URL.
        return retrofit.create(RestAPI.class);
    }

    public static String getImageUrl(String imageUrl)
    {
        // Plain concatenation: "img/a.png" gives ORIGIN + "/lamah_pay/img/a.png", and a leading
        // slash on the argument would give a double slash.
        return IMAGE_URL + imageUrl;
    }

    /**
     * To get response data in given data class
     *
     * @param response receives response result object from api
     * @return response model object
     */
    public <T> Object getDataObject(JsonObject response, Class<T> modelClass)
    {
        Gson gson = new Gson();
        // A null response gives null; the caller must cast the Object result to modelClass.
        return (response != null && !TextUtils.isEmpty(response.toString()))
                ? gson.fromJson(response.toString(), modelClass) : null;
    }

    /**
     * To get list of data class
     *
     * @param response response receives
     * @param key      argument receives key name of object
     * @return response model class after conversion
     */
    public <T> List<T> getDataList(JsonObject response, String key, Class<T> modelClass)
    {
        Gson gson = new Gson();
        Object parsedObjectObj;
        List<T> list = new ArrayList<>();
        if (response != null)
        {
            JsonArray jsonArray;
            // A missing or null key gives an empty list.
            jsonArray = response.get(key) instanceof JsonArray ? response.getAsJsonArray(key) : new JsonArray();
            for (int i = 0; i < jsonArray.size(); i++)
            {
                parsedObjectObj = gson.fromJson(jsonArray.get(i), modelClass);
                // Elements that parse to null, such as JSON null, are skipped.
                if (parsedObjectObj != null && modelClass.isAssignableFrom(parsedObjectObj.getClass()))
                    list.add(modelClass.cast(parsedObjectObj));
            }
        }
        return list;
    }

    /**
     * To keep the objects of a list that are of the given type
     *
     * @param objectList list of objects received
     * @param listType   type of the object
     * @param <T>        generic value for transaction of objects
     * @return list of the objects cast to the given type
     */
    public <T> List<T> castCollection(List<?> objectList, Class<T> listType)
    {
        List<T> list = new ArrayList<T>();
        // Null elements and elements of other types are dropped, and order is kept; a null list
        // throws NullPointerException.
        for (Object object : objectList)
        {
            if (object != null && listType.isAssignableFrom(object.getClass()))
                list.add(listType.cast(object));
        }
        return list;
    }

    /**
     * To request service call
     *
     * @param myApplication instance of MyApplication
     * @param apiCall       variable for API call
     * @param apiName       name handed back to the callback with the answer
     */
    public void callAPI(MyApplication myApplication, Call<JsonElement> apiCall, String apiName)
    {
        gson = new Gson();
        // The callback is read once here, so a later change on the application does not affect
        // this call's answer.
        APICallback callback = myApplication.getApiCallback();
        // Every exit hides this loader: the cache branch, onResponse and onFailure.
        showLoader(activity);
        if (hideKeyBoard)
        {
            // A failure to close the keyboard is only printed, so the request still goes ahead.
            try
            {
                CommonMethods.closeKeyboard(activity);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The cache folder is named after apiName, and the file after its hash code. A hash of
        // 12345 gives "12345.req", and a negative hash gives a leading minus. Calls with the same
        // apiName share one entry.
        mFileCache = new FileCache(apiName, activity);
        // Stays null when caching is off, so nothing is read or written.
        fileName = cacheEnabled ? mFileCache.getFile(apiName.hashCode() + ".req") : null;
        // A later call may change fileName before this one's answer comes.
        final File cacheFile = fileName;
        // When offline, answer from the cached response if there is one
        if (!TextUtils.isEmpty(FileCache.readFile(fileName)) && cacheEnabled &&
                WNetworkCheck.TYPE_NOT_CONNECTED == WNetworkCheck.getConnectivityStatus(activity))
        {

            String response = FileCache.readFile(fileName);
            hideLoader(activity);
            if (callback != null)
            {
                // A cached body that is not an object, for example an array, goes to
                // unexpectedError. With no callback, this branch returns without an answer.
                JsonElement cached = gson.fromJson(response, JsonElement.class);
                if (cached != null && cached.isJsonObject())
                    callback.apiCallback(cached.getAsJsonObject(), apiName);
                else
                    unexpectedError(new RuntimeException("Cached answer is not an object"));
            }
            return;
        }

        // The request runs asynchronously; on Android, Retrofit delivers these callbacks on the
        // main thread.
        apiCall.enqueue(new Callback<JsonElement>()
        {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response)
            {
                int statusCode = response.code();
                hideLoader(activity);
                try
                {
                    // isSuccessful already means 200–299, so the range test repeats it.
                    if (statusCode >= 200 && statusCode < 300 && response.isSuccessful())
                    {
                        JsonElement element = response.body();
                        // The body is serialized to text so it can be cached, then parsed back
                        // below for the callback.
                        result = gson.toJson(element);
                        if (cacheFile != null)
                        {
                            // Uses the captured cacheFile so the answer lands in this call's file.
                            FileCache.writeFile(cacheFile, result.getBytes());
                        }
                        if (callback != null)
                        {
                            // getAsJsonObject throws for an array or primitive body; the catch
                            // below turns that into unexpectedError, but the body has already been
                            // cached.
                            JsonObject jsonObject = gson.fromJson(result, JsonElement.class).getAsJsonObject();
                            callback.apiCallback(jsonObject, apiName);
                        }
                    }
                    else
                    {
                        // 401 is tested before the general 4xx range. For example, 404 goes to
                        // clientError, 503 to serverError, and 304 to unexpectedError.
                        if (statusCode == 401) unauthenticated(response);
                        else if (statusCode >= 400 && statusCode < 500) clientError(response);
                        else if (statusCode >= 500 && statusCode < 600) serverError(response);
                        else
                            unexpectedError(new RuntimeException("Unexpected response " + response));
                    }
                }
                catch (Exception e)
                {
                    // Exceptions thrown by the callback's own apiCallback also land here and show
                    // the generic toast.
                    CommonMethods.showLogs(TAG, "image  " + e.toString());
                    unexpectedError(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t)
            {
                hideLoader(activity);
                // Timeouts and connection failures are IOExceptions and get the network message;
                // anything else, such as a conversion error, is unexpected.
                if (t instanceof IOException)
                {
                    networkError((IOException) t);
                }
                else unexpectedError(t);
            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response)
    {
        // Each handler ignores its argument and shows only a fixed string resource.
        CommonMethods.showToast(activity, activity.getResources().getString(R.string.unable_auth));
    }

    @Override
    public void clientError(Response<?> response)
    {
        CommonMethods.showToast(activity, activity.getResources().getString(R.string.client_not_response));
    }

    @Override
    public void serverError(Response<?> response)
    {
        CommonMethods.showToast(activity, activity.getResources().getString(R.string.server_not_response));
    }

    @Override
    public void networkError(IOException e)
    {
        CommonMethods.showToast(activity, activity.getResources().getString(R.string.network_conn));
    }

    @Override
    public void unexpectedError(Throwable error)
    {
        CommonMethods.showToast(activity, activity.getResources().getString(R.string.something_wrong));
    }
}
