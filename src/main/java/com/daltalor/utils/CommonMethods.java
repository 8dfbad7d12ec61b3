package com.daltalor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The sign-in module's helpers (logs, toasts, keyboard) plus the resource and layout helpers the
 * app's screens use.
 */
public class CommonMethods extends com.lanritro.utils.CommonMethods {

    public static int getColorWrapper(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawableWrapper(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /**
     * Turns an arrow around for right-to-left layouts.
     */
    public static void setViewRotation(View view) {
        view.setRotation(180);
    }

    /** The field's text, or "" when it is missing or null. */
    public static String jsonText(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
