// Stand-in for Google Play services' GoogleApiClient (not served here): the app only declares the
// listener interfaces and disconnects a client it never builds.
package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {
    public abstract boolean isConnected();

    public abstract void disconnect();

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
