/*
 * Runs one of two NFC write-mode steps on SettingsActivity, chosen by action: 0 is the timeout
 * check, and any other value arms write mode. Arming puts the activity's NfcManager into reading
 * with the pending text, then posts writeTimeoutTask for 10.5 seconds later. The timeout step
 * clears those two fields again if more than 10 seconds have passed since lastWriteTime.
 */
package app.bridge;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixdaren.vgeepad.SettingsActivity;

import app.nfc.NfcManager;
import kotlin.jvm.internal.Intrinsics;

public final class NfcWriteRunnable implements Runnable {
    public final int action;
    public final SettingsActivity activity;

    public NfcWriteRunnable(SettingsActivity activity, final int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch(action) {
            case 0:
                // Example: armed at time t, a task that runs at t+10500 sees a gap of 10500 ms,
                // which is above 10000, so it cancels; a gap of 10000 or less leaves write mode
                // on.
                if (System.currentTimeMillis() - activity.lastWriteTime > 10000L) {
                    activity.lastWriteTime = System.currentTimeMillis() * 1000L;
                    NfcManager manager = activity.nfcManager;
                    if (manager == null) {
                        // Throws UninitializedPropertyAccessException when the activity's
                        // nfcManager has not been assigned yet.
                        Intrinsics.throwUninitializedPropertyAccessException("nfcManager");
                        throw null;
                    }
                    manager.reading = false;
                    manager.pendingText = null;
                    Toast.makeText(activity, "NFC写入超时，任务取消", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Toast.makeText(activity, "写入模式激活,10秒内再次刷卡将进行初始化写入", Toast.LENGTH_LONG).show();
                Handler handler = new Handler(Looper.getMainLooper());
                NfcWriteRunnable task = activity.writeTimeoutTask;
                handler.removeCallbacks(task);
                NfcManager manager = activity.nfcManager;
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("nfcManager");
                    throw null;
                }
                manager.reading = false;
                manager.pendingText = null;
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("nfcManager");
                    throw null;
                }
                manager.reading = true;
                manager.pendingText = "vgee";
                // The 10500 ms delay is just over the 10000 ms limit checked in the timeout step,
                // so that check passes when lastWriteTime is left unchanged in between.
                new Handler(Looper.getMainLooper()).postDelayed(task, 10500L);
                activity.lastWriteTime = System.currentTimeMillis();
                break;
        }
    }
}
