// Stand-in for the Play services location API entry point: hands out the location client, which here
// answers from the platform LocationManager (the Play services host program is not available).
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
