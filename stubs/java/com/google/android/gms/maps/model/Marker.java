// Stand-in for Google Play services' Marker (com.google.android.gms:play-services-maps), which no
// registry here serves: a marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private final LatLng position;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        title = options.getTitle();
        position = options.getPosition();
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
