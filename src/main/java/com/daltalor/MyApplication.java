package com.daltalor;

import android.app.Application;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.libraries.places.api.Places;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;

import java.net.URISyntaxException;

/**
 * Holds what the screens share: the one api-callback slot that APICalling answers, and the one
 * socket to the notification server. Places is set up here too.
 */
public class MyApplication extends Application {
    private APICallback apiCallback;
    private Socket mSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        Places.initialize(getApplicationContext(), getString(R.string.places_api_key));
        try {
            mSocket = IO.socket(APICalling.NOTIFY_URL);
        } catch (URISyntaxException e) {
            CommonMethods.showLogs("MyApplication", "Bad notify address " + APICalling.NOTIFY_URL);
        }
    }

    public APICallback getApiCallback() {
        return apiCallback;
    }

    /**
     * Only one callback is kept; each screen sets itself before it sends a request.
     */
    public void setApiCallback(APICallback apiCallback) {
        this.apiCallback = apiCallback;
    }

    public Socket getmSocket() {
        return mSocket;
    }
}
