// Stand-in for the Play services fused location client. The Play services host program is not available,
// so this client answers from the platform LocationManager: the last fix is the newer of the GPS and
// network providers' last known fixes, and updates are the GPS and network providers' own updates, each
// fix handed to the callback as a LocationResult. Everything is done before the returned task is handed
// back, so the tasks are already complete.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Map<LocationCallback, List<LocationListener>> listeners =
            new HashMap<LocationCallback, List<LocationListener>>();

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        try {
            Location newest = null;
            for (String provider : PROVIDERS) {
                if (!hasProvider(provider)) {
                    continue;
                }
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || isNewer(location, newest))) {
                    newest = location;
                }
            }
            return Task.forResult(newest);
        } catch (SecurityException e) {
            return Task.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeListeners(callback);
        List<LocationListener> registered = new ArrayList<LocationListener>();
        try {
            for (String provider : PROVIDERS) {
                if (!hasProvider(provider)) {
                    continue;
                }
                LocationListener listener = new CallbackListener(callback);
                // Only the minimum update interval and distance reach LocationManager; the
                // request's priority and interval are not used, whereas the Play services client
                // uses priority to weigh accuracy against power.
                locationManager.requestLocationUpdates(provider, request.minUpdateIntervalMillis,
                        request.minUpdateDistanceMeters, listener, looper);
                registered.add(listener);
            }
        } catch (RuntimeException e) {
            for (LocationListener listener : registered) {
                locationManager.removeUpdates(listener);
            }
            return Task.forException(e);
        }
        synchronized (listeners) {
            listeners.put(callback, registered);
        }
        return Task.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        removeListeners(callback);
        return Task.forResult(null);
    }

    private void removeListeners(LocationCallback callback) {
        List<LocationListener> registered;
        synchronized (listeners) {
            registered = listeners.remove(callback);
        }
        if (registered != null) {
            for (LocationListener listener : registered) {
                locationManager.removeUpdates(listener);
            }
        }
    }

    private static boolean isNewer(Location location, Location other) {
        if (location.getElapsedRealtimeNanos() != other.getElapsedRealtimeNanos()) {
            return location.getElapsedRealtimeNanos() > other.getElapsedRealtimeNanos();
        }
        return location.getTime() > other.getTime();
    }

    private boolean hasProvider(String provider) {
        return locationManager.getAllProviders().contains(provider);
    }

    private static final class CallbackListener implements LocationListener {
        private final LocationCallback callback;

        CallbackListener(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }
    }
}
