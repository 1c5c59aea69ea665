/*
 * Checks how MainActivity uses location. With permission granted and GPS on, every simulated fix
 * is copied into the static latitude and longitude of DeviceIdHolder until the activity is
 * destroyed. Without permission, a dialog leads to the app's settings screen and a denial shows a
 * toast, while GPS being off shows a different toast. build() prepares an activity that has not
 * yet been created, together with the shadow of its location manager, so that providers can be
 * switched before onCreate. fix() then delivers a fix and advances the main looper so that
 * listener callbacks run.
 */
package com.ixdaren.vgeepad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceIdHolder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    ActivityController<MainActivity> c;
    ShadowLocationManager lm;

    /** A MainActivity not yet created, and the location manager its context hands out. */
    void build(boolean granted, boolean gps) {
        // The holder's fields are static and outlive each test, so they are zeroed for the later
        // asserts to mean anything.
        DeviceIdHolder.latitude = DeviceIdHolder.longitude = 0;
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        c = Robolectric.buildActivity(MainActivity.class);
        // The manager comes from the activity that has not yet been created, so providers are set
        // before setup registers any listener.
        lm = shadowOf((LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // With the network provider off, only GPS can deliver fixes.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        // Both clocks are taken from now, so the fix carries current timestamps.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lm.simulateLocation(l);
        // Advancing the main looper by eleven seconds runs any delayed or repeating work due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    @Test
    public void fixesReachTheListenerUntilDestroy() {
        build(true, true);
        // This fix exists before setup, and the 1.0 read after setup shows that the activity picks
        // it up when it starts.
        fix(1, 2);
        c.setup();
        assertEquals(1.0, DeviceIdHolder.latitude, 0);
        assertEquals(2.0, DeviceIdHolder.longitude, 0);
        // An empty status text means no location warning is shown.
        assertEquals("", c.get().locationStatusText);
        fix(3, 4);
        assertEquals(3.0, DeviceIdHolder.latitude, 0);
        // After destroy, the fix (5, 6) leaves latitude at 3.0, so the listener is gone.
        c.pause().stop().destroy();
        fix(5, 6);
        assertEquals(3.0, DeviceIdHolder.latitude, 0);
    }

    @Test
    public void noPermissionProvidersOffAndDenial() {
        build(false, true);
        MainActivity m = c.setup().get();
        // Drains the activities started during setup, so the next one read is the one started by
        // the dialog button.
        while (shadowOf(m).getNextStartedActivity() != null) {
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(m).getNextStartedActivity().getAction());
        // The permission result is delivered by hand to play a user denial.
        m.onRequestPermissionsResult(1002, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("位置权限被拒绝", ShadowToast.getTextOfLatestToast());
        // A second activity in the same test, now with permission granted but GPS off.
        build(true, false);
        c.setup();
        assertEquals("定位服务未开启，请打开GPS", ShadowToast.getTextOfLatestToast());
    }
}
