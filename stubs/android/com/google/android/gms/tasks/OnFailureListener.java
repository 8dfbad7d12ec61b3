// Stand-in for Google Play services' tasks API (not served here): only what the app calls.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
