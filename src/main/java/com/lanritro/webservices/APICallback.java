package com.lanritro.webservices;

import com.google.gson.JsonObject;

/**
 * This is an callback for resolving data received from server.
 */
public interface APICallback {
    /**
     * The second argument carries the className given to callAPI, not an HTTP status.
     */
    public void apiCallback(JsonObject jsonObject, String statusCode);

}
