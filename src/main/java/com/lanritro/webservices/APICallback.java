package com.lanritro.webservices;

import com.google.gson.JsonObject;

/**
 * This is an callback for resolving data received from server.
 */
public interface APICallback {
    public void apiCallback(JsonObject jsonObject, String className);

}
