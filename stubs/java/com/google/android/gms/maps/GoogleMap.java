// Stand-in for Google Play services' GoogleMap (com.google.android.gms:play-services-maps), which
// no registry here serves. Nothing is drawn: the map keeps its state, and toString() gives it as
// text, one line per item.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;

    /** 1 is the normal map. */
    private int mapType = 1;
    private boolean buildingsEnabled;
    private boolean myLocationEnabled;
    private final UiSettings uiSettings = new UiSettings(this);
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom;
    /** Run after every change; SupportMapFragment refreshes its text with it. */
    Runnable onChange;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
        changed();
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No location permission is checked here; Play services throws SecurityException without
        // it.
        myLocationEnabled = enabled;
        changed();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        changed();
        return marker;
    }

    /** Moves the camera at once. */
    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        changed();
    }

    void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder()
                .append("map type: ").append(mapType == MAP_TYPE_HYBRID ? "HYBRID" : "NORMAL").append('\n')
                .append("buildings: ").append(buildingsEnabled)
                .append(", my location: ").append(myLocationEnabled).append('\n')
                .append("ui: ").append(uiSettings).append('\n')
                .append("camera: ").append(cameraTarget).append(" zoom ").append(cameraZoom);
        for (Marker marker : markers) {
            text.append('\n').append("marker: ").append(marker.getTitle())
                    .append(" at ").append(marker.getPosition());
        }
        return text.toString();
    }
}
