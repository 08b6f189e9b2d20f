// Stand-in for Google Play services' BitmapDescriptor (com.google.android.gms:play-services-maps),
// which no registry here serves: an opaque marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
