// Stand-in for the Maps SDK's SupportMapFragment (not served here): a plain scrolling view that
// hands a GoogleMap stand-in to onMapReady.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private OnMapReadyCallback pending;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        LinearLayout markers = new LinearLayout(inflater.getContext());
        markers.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(markers);
        map = new GoogleMap(markers);
        if (pending != null) {
            pending.onMapReady(map);
            pending = null;
        }
        return scrollView;
    }

    /**
     * A second call before onCreateView replaces the waiting callback, so the first never runs;
     * the Maps SDK runs every callback it is given.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            pending = callback;
        }
    }
}
