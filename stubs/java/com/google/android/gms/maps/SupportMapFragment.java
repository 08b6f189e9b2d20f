// Stand-in for Google Play services' SupportMapFragment
// (com.google.android.gms:play-services-maps), which no registry here serves. Its view is a
// TextView showing the map's state as text, kept up to date as the map changes.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    /** The same map on every call, from the fragment's creation on. */
    public GoogleMap getMap() {
        return map;
    }

    /** The map is there from the fragment's creation on, so the callback gets it at once. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Play services may call back later; here the call comes before returning.
        callback.onMapReady(map);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final TextView text = new TextView(inflater.getContext());
        text.setText(map.toString());
        map.onChange = new Runnable() {
            @Override
            public void run() {
                text.setText(map.toString());
            }
        };
        return text;
    }

    @Override
    public void onDestroyView() {
        map.onChange = null;
        super.onDestroyView();
    }
}
