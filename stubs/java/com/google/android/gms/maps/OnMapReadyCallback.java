// Stand-in for Google Play services' OnMapReadyCallback
// (com.google.android.gms:play-services-maps), which no registry here serves.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
