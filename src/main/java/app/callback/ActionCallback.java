package app.callback;

import android.widget.Toast;

import app.bridge.ScanToastRunnable;

import com.ixdaren.vgeepad.MainActivity;

/**
 * Main-screen hooks, kind fixed by the creator: 2 is the update check's error hook (onUpdateCheckFailed),
 * 4 receives hardware scanner results (onScan).
 */
public final class ActionCallback {
    public final int kind;
    public final MainActivity activity;

    public ActionCallback(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    // Runs on the main thread when the update check fails.
    public final void onUpdateCheckFailed() {
        Toast.makeText(activity, "检查更新失败", Toast.LENGTH_SHORT).show();
    }

    // A scan result from the hardware scanner goes to the page as an "irscan" event.
    public final void onScan(String data) {
        activity.runOnUiThread(new ScanToastRunnable(activity, data, 1));
    }
}
