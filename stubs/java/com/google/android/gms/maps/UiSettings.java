// Stand-in for Google Play services' UiSettings (com.google.android.gms:play-services-maps), which
// no registry here serves: the map's control switches, kept as plain flags.
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap map;
    private boolean zoomControlsEnabled;
    private boolean compassEnabled;
    private boolean allGesturesEnabled = true;
    private boolean mapToolbarEnabled = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        map.changed();
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
        map.changed();
    }

    /**
     * Only this one flag is kept here, whereas in the Maps library setAllGesturesEnabled also sets
     * each gesture's own switch.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
        map.changed();
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        map.changed();
    }

    @Override
    public String toString() {
        return "zoom controls " + zoomControlsEnabled + ", compass " + compassEnabled
                + ", all gestures " + allGesturesEnabled + ", map toolbar " + mapToolbarEnabled;
    }
}
