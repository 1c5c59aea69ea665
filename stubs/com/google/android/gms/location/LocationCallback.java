// Stand-in for the Play services location API: receives the fixes of a location-updates request.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
