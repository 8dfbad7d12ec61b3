// Stand-in for the Maps SDK's BitmapDescriptor (not served here): the drawable a marker shows.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
