package com.lanritro.webservices;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.R;
import com.lanritro.UserActivity;
import com.lanritro.utils.CommonMethods;
import com.lanritro.utils.WNetworkCheck;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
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

/**
 * This class requesting to server and handling result...
 */

public class APICalling extends BaseRequestParser implements ServiceCallback<JsonElement> {
    // The system property server.origin points the app at another server.
    private static final String ORIGIN = System.getProperty("server.origin", "https://server.example");
    private static final String AUTH_BASE_URL = ORIGIN + "/lamah_auth_server/api/";
    private static final String IMAGE_URL = ORIGIN + "/lamah_pay/";
    private String TAG = "APICalling";
    private String result = "";
    private Activity activity;
    private Gson gson;

    /*
    Initialize file cache & progress bar handler
    */
    public APICalling(Context context) {
        // The context must be an Activity, or this cast fails. The cache folder set here is
        // replaced on every callAPI.
        this.activity = (Activity) context;
        mFileCache = new FileCache(activity.getResources().getString(R.string.app_folder), activity);
        mProgressBarHandler = new ProgressBarHandler(context);

    }

    /**
     * Builds the Retrofit service interface for the authentication server
     */
    public static RestAPI webServiceInterface() {


        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Bodies may carry credentials and tokens, so only request lines and status codes are logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Connect, write and read may each take up to two minutes before onFailure receives an
        // IOException.
        httpClient.connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES);
        httpClient.addInterceptor(loggingInterceptor);
        // Retrofit tries converters in registration order: scalars take String and primitive
        // bodies, and Gson takes everything else, including JsonElement.
        Retrofit retrofit = new Retrofit.
                Builder().
                baseUrl(AUTH_BASE_URL).
                addConverterFactory(ScalarsConverterFactory.create()).
                addConverterFactory(GsonConverterFactory.create()).
                client(httpClient.build()).
                build();
        return retrofit.create(RestAPI.class);
    }

    public static String getImageUrl(String url) {
        // Plain concatenation: pass a path relative to IMAGE_URL with no leading slash, e.g.
        // "img/a.png" gives ".../lamah_pay/img/a.png".
        return IMAGE_URL + url;
    }

    /**
     * Get from json object to class  object form gson
     */
    public <T> Object getDataObject(JsonObject jsonObject, Class<T> classType) {
        Gson gson = new Gson();
        Object dataClass = null;
        // Returns null for a null object; callers cast the result to the requested type.
        if (jsonObject != null && !TextUtils.isEmpty(jsonObject.toString())) {
            dataClass = gson.fromJson(jsonObject.toString(), classType);
        }
        return dataClass;
    }

    /**
     * Get list from server to class list  object form gson
     */
    public <T> List<T> getDataList(JsonObject parent, String dataName, Class<T> classType) {
        Gson gson = new Gson();
        JsonArray jsonDataArray;
        List<T> dataList = new ArrayList<>();
        if (parent != null) {
            // A null parent yields an empty list. Otherwise dataName must name an array member,
            // and elements that decode to null or to another type are skipped.
            jsonDataArray = parent.getAsJsonArray(dataName);
            for (int i = 0; i < jsonDataArray.size(); i++) {
                Object obj = gson.fromJson(jsonDataArray.get(i), classType);

                if (obj != null && classType.isAssignableFrom(obj.getClass())) {
                    dataList.add(classType.cast(obj));
                }
            }

        }
        return dataList;
    }

    public <T> List<T> castCollection(List<?> col, Class<T> klass) {
        List<T> tList = new ArrayList<>();
        for (Object item : col) {
            // Null items and items not assignable to klass are dropped, so the result may be
            // shorter than col.
            if (item != null && klass.isAssignableFrom(item.getClass())) {
                tList.add(klass.cast(item));
            }
        }
        return tList;
    }

    /**
     * This function calling api and the data handling as per success and failure from server
     */

    public void callAPI(UserActivity userActivity, Call<JsonElement> call, final String className) {
        gson = new Gson();
        final APICallback apiCallback = userActivity.getApiCallback();
        showLoader(activity);
        if (hideKeyBoard) {
            try {
                CommonMethods.closeKeyboard(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mFileCache = new FileCache(className, activity);
        // The key is the hash of className, so each call of one kind finds the last answer kept.
        fileName = cacheEnabled ? mFileCache.getFile(className.hashCode() + ".req") : null;
        // A later call may change fileName before this one's answer comes.
        final File cacheFile = fileName;
        // Cached data replaces the network call only when caching is enabled, the file has
        // content, and the device reports no connection.
        if (!TextUtils.isEmpty(FileCache.readFile(fileName)) && cacheEnabled && WNetworkCheck.TYPE_NOT_CONNECTED == WNetworkCheck.getConnectivityStatus(activity)) {
            String data = FileCache.readFile(fileName);
            hideLoader(activity);
            if (apiCallback != null) {
                // Cached data that is not a JSON object counts as an unexpected answer.
                JsonElement cached = gson.fromJson(data, JsonElement.class);
                if (cached != null && cached.isJsonObject()) {
                    apiCallback.apiCallback(cached.getAsJsonObject(), className);
                } else {
                    unexpectedError(new RuntimeException("Cached answer is not an object"));
                }
            }
        } else {
            call.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                    int code = response.code();
                    hideLoader(activity);
                    try {
                        // Response is received, rather than a unexpected failure.
                        if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE && response.isSuccessful()) {
                            // Response indicates success.
                            JsonElement data = response.body();
                            // Only 2xx responses get here. The file is written before the
                            // callback so a later offline call can replay it.
                            result = gson.toJson(data);
                            if (cacheFile != null)
                                FileCache.writeFile(cacheFile, result.getBytes());
                            if (apiCallback != null) {
                                // The body must be a JSON object; any other element throws and
                                // lands in the catch below.
                                JsonObject obj = gson.fromJson(result, JsonElement.class).getAsJsonObject();
                                apiCallback.apiCallback(obj, className);
                            }
                        } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // Response indicates authentication error.
                            unauthenticated(response);
                        } else if (code >= HttpURLConnection.HTTP_BAD_REQUEST && code < HttpURLConnection.HTTP_INTERNAL_ERROR) {
                            /* Response indicates client error. */
                            clientError(response);
                        } else if (code >= HttpURLConnection.HTTP_INTERNAL_ERROR && code < 600) {
                            /* Response indicates server error. */
                            serverError(response);
                        } else {
                            /*
                             * Response indicates an unexpected error.
                             */
                            unexpectedError(new RuntimeException("Unexpected response " + response));
                        }
                    } catch (Exception ex) {
                        // Exceptions from parsing or from the callback are logged and shown as an
                        // unexpected error.
                        CommonMethods.showLogs(TAG, "api calling  " + ex.toString());
                        unexpectedError(ex);
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable e) {
                    // Error occurred before getting a response.
                    hideLoader(activity);
                    // IOException covers timeouts and lost connections; anything else counts as
                    // unexpected.
                    if (e instanceof IOException) {
                        networkError((IOException) e);
                    } else {
                        unexpectedError(e);
                    }
                }
            });
        }
    }

    /**
     * This error response for an unauthenticated request.
     */
    @Override
    public void unauthenticated(Response<?> response) {
        // Each error handler only shows a toast; the response body is not read.
        CommonMethods.showToast(activity, activity.getResources().getString(R.string.unable_auth));
    }

    /**
     * This error response for a client error.
     */
    @Override
    public void clientError(Response<?> response) {
        CommonMethods.showToast(activity, activity.getResources().getString(R.string.client_not_response));
    }

    @Override
    public void serverError(Response<?> response) {
        CommonMethods.showToast(activity, activity.getResources().getString(R.string.server_not_response));
    }

    @Override
    public void networkError(IOException e) {
        CommonMethods.showToast(activity, activity.getResources().getString(R.string.network_conn));
    }

    @Override
    public void unexpectedError(Throwable e) {
        CommonMethods.showToast(activity, activity.getResources().getString(R.string.something_wrong));
    }
}
