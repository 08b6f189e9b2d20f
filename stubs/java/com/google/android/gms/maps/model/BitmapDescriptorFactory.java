// Stand-in for Google Play services' BitmapDescriptorFactory
// (com.google.android.gms:play-services-maps), which no registry here serves.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor();
    }
}
