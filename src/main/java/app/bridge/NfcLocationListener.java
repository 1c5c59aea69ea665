/*
 * Receives NFC tag and write events and location updates on behalf of the main activity. Tag scans
 * are debounced against the activity's last accepted time and tag, then handed to the UI thread.
 * Write successes, write failures and errors each show a toast, cancel the write timeout armed by
 * the bridge's write_nfc command, and report the outcome to the page through sendVgeeCommand.
 * Location fixes go into DeviceIdHolder's static coordinates.
 */
package app.bridge;

import android.location.Location;

import app.device.DeviceIdHolder;
import app.nfc.NfcCallback;
import com.ixdaren.vgeepad.MainActivity;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class NfcLocationListener implements NfcCallback {

    public final MainActivity activity;

    public NfcLocationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTagScanned(String tagData, boolean success) {
        Intrinsics.checkNotNullParameter(tagData, "tagData");
        long currentTimeMillis = System.currentTimeMillis();
        MainActivity mainActivity = activity;
        long lastEventTime = mainActivity.lastEventTime;
        // Any scan within 1000 ms of the last accepted one is dropped silently, whatever the tag.
        if (currentTimeMillis - lastEventTime < 1000) {
            return;
        }
        // The same tag seen again 1 to 3 s later only shows a toast and leaves the stored time
        // unchanged. For example, tag A scanned at 0, 1500 and 2900 ms is compared with 0 each
        // time, and is accepted again only from 3000 ms.
        if (currentTimeMillis - lastEventTime < 3000 && Intrinsics.areEqual(mainActivity.lastTarget, tagData)) {
            activity.runOnUiThread(new ScanToastRunnable(mainActivity, tagData, 3));
            return;
        }
        // Only accepted scans update the time and tag, so a different tag one second later is
        // accepted at once.
        mainActivity.lastEventTime = currentTimeMillis;
        mainActivity.lastTarget = tagData;
        mainActivity.runOnUiThread(new NfcTagRunnable(mainActivity, tagData, success));
    }

    public void updateLocation(Location location) {
        Intrinsics.checkNotNullParameter(location, "location");
        MainActivity mainActivity = activity;
        // Shared static coordinates let other code read the latest fix without going through this
        // listener.
        DeviceIdHolder.latitude = location.getLatitude();
        DeviceIdHolder.longitude = location.getLongitude();
        mainActivity.locationStatusText = String.format("", Arrays.copyOf(new Object[]{Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude())}, 2));
    }

    @Override
    public void onWriteSucceeded(String dataWritten) {
        Intrinsics.checkNotNullParameter(dataWritten, "dataWritten");
        MainActivity mainActivity = activity;
        mainActivity.runOnUiThread(new ScanToastRunnable(mainActivity, dataWritten, 5));
        mainActivity.nfcWriteStartTime = System.currentTimeMillis() * 1000;
        // Removing the timeout task keeps it from firing after the write has already produced a
        // result.
        mainActivity.mainHandler.removeCallbacks(mainActivity.nfcWriteTimeoutTask);
        mainActivity.sendVgeeCommand("bindnfc", "" + dataWritten);
    }

    @Override
    public void onError(String message) {
        MainActivity mainActivity = activity;
        mainActivity.runOnUiThread(new ScanToastRunnable(mainActivity, message, 2));
        mainActivity.nfcWriteStartTime = System.currentTimeMillis() * 1000;
        mainActivity.mainHandler.removeCallbacks(mainActivity.nfcWriteTimeoutTask);
        mainActivity.sendVgeeCommand("write_nfc", "exception");
    }

    @Override
    public void onWriteFailed(String errorMessage) {
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        MainActivity mainActivity = activity;
        mainActivity.runOnUiThread(new ScanToastRunnable(mainActivity, errorMessage, 4));
        mainActivity.nfcWriteStartTime = System.currentTimeMillis() * 1000;
        mainActivity.mainHandler.removeCallbacks(mainActivity.nfcWriteTimeoutTask);
        mainActivity.sendVgeeCommand("write_nfc", "error");
    }
}
