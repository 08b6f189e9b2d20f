package com.ixnovel.appcore.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationTracker {

    /**
     * 1000 * 60 * 2 = 120,000 ms, two minutes.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private final LocationManager locationManager;
    private final LocationListener locationListener;

    public LocationTracker(Context context, LocationListener listener) {
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        locationListener = listener;
    }

    public Location getLastKnownLocation() {
        return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public void getLocationUpdates() {
        // Zero minimum time and zero minimum distance ask for every update the provider produces.
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                0, 0, locationListener);
    }

    public void getFineLocationUpdates() {
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                0, 0, locationListener);
    }

    public void stopLocationUpdates() {
        // Removes the listener from updates started by both the network and GPS request methods.
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Determines whether one Location reading is better than the current Location
     * fix
     * 
     * @param location
     *            The new Location that you want to evaluate
     * @param currentBestLocation
     *            The current Location fix, to which you want to compare the new
     *            one
     */
    public boolean isBetterLocation(Location location,
                                     Location currentBestLocation) {
        // A null location is not checked here; only currentBestLocation may be null.
        boolean isBetter;

        if (currentBestLocation == null) {
            // A new location is always better than no location
            isBetter = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the
            // current location, use the new location
            // because the user has likely moved
            if (isSignificantlyNewer) {
                isBetter = true;
                // If the new location is more than two minutes older, it must
                // be worse
            } else if (isSignificantlyOlder) {
                isBetter = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
                        .getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                // A result above 50 means the new fix is more than 50 m less accurate than the
                // current one.
                boolean isSignificantlyLessAccurate = accuracyDelta > 50;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(
                        location.getProvider(),
                        currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness
                // and accuracy
                if (isMoreAccurate) {
                    isBetter = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetter = true;
                } else isBetter = isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
            }
        }
        return isBetter;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
