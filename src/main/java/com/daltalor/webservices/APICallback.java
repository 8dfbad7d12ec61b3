/*
 * Receives each request's JSON object answer along with the name the request was started with.
 */
package com.daltalor.webservices;

import com.google.gson.JsonObject;

public interface APICallback
{
    void apiCallback(JsonObject response, String apiName);
}
