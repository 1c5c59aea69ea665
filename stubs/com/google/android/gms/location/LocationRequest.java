// Stand-in for the Play services location API: what updates a caller asks for (priority, interval,
// fastest interval, smallest distance). The stand-in client maps it onto LocationManager requests.
package com.google.android.gms.location;

public final class LocationRequest {
    final int priority;
    final long intervalMillis;
    final long minUpdateIntervalMillis;
    final float minUpdateDistanceMeters;

    private LocationRequest(Builder builder) {
        this.priority = builder.priority;
        this.intervalMillis = builder.intervalMillis;
        this.minUpdateIntervalMillis = builder.minUpdateIntervalMillis;
        this.minUpdateDistanceMeters = builder.minUpdateDistanceMeters;
    }

    public static final class Builder {
        private final int priority;
        private final long intervalMillis;
        private long minUpdateIntervalMillis;
        private float minUpdateDistanceMeters;

        public Builder(int priority, long intervalMillis) {
            if (intervalMillis < 0) {
                throw new IllegalArgumentException("interval must not be negative");
            }
            this.priority = priority;
            this.intervalMillis = intervalMillis;
            this.minUpdateIntervalMillis = intervalMillis;
            this.minUpdateDistanceMeters = 0f;
        }

        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            // Any negative value is refused here, whereas the Play services builder also accepts
            // IMPLICIT_MIN_UPDATE_INTERVAL, which is -1.
            if (minUpdateIntervalMillis < 0) {
                throw new IllegalArgumentException("min update interval must not be negative");
            }
            this.minUpdateIntervalMillis = minUpdateIntervalMillis;
            return this;
        }

        public Builder setMinUpdateDistanceMeters(float minUpdateDistanceMeters) {
            if (minUpdateDistanceMeters < 0f) {
                throw new IllegalArgumentException("min update distance must not be negative");
            }
            this.minUpdateDistanceMeters = minUpdateDistanceMeters;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(this);
        }
    }
}
