package com.lanritro.helper;

/**
 * Hands results that arrive at UserActivity (a picked date, a picked or captured image) back to the
 * fragment that asked for them.
 */
public interface FragmentCallbackManager {
    void onCallbackMain(String date);

    void onCallbackMainImage(String path, int imageType);
}
