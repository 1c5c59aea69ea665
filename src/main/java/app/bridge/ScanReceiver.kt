/*
 * Turns broadcasts into app actions, with the branch fixed by the code given at construction. Code
 * 0 pulls scanned text out of scanner broadcasts by trying several extra keys in turn. It drops
 * scans that come within 2 seconds of the last accepted one and passes the text to
 * ScanToastRunnable on the UI thread. Code 1 reacts to screen-on: if the device is locked it sets
 * MainActivity.sRelaunchOnUnlock and moves the task to the back. Any other code waits for
 * user-present and, only when that flag is set, restarts NFC reading and relaunches
 * SplashActivity, so both receivers must be registered for the relaunch to happen.
 */
package app.bridge

import android.app.KeyguardManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixdaren.vgeepad.MainActivity
import com.ixdaren.vgeepad.SplashActivity
import java.nio.charset.Charset
import java.util.Objects

class ScanReceiver(val activity: MainActivity, val code: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (code) {
            0 -> {
                // Reads of the action and extras whose values are not used
                intent?.action
                val extras = intent?.extras
                if (extras != null) {
                    for (key in extras.keySet()) {
                        Objects.toString(extras.get(key))
                    }
                }

                var str: String? = null
                var data: String? = null

                // The scannerdata extra is taken first only for this action; for other actions it
                // is reached only through the fallback chain below.
                if (intent?.action == "com.android.server.scannerservice.broadcast") {
                    data = intent.getStringExtra("scannerdata")
                }

                if (data.isNullOrEmpty()) {
                    data = intent?.getStringExtra("com.symbol.datawedge.data_string")
                }

                if (data.isNullOrEmpty()) {
                    data = intent?.getStringExtra("data_string")
                }

                if (data.isNullOrEmpty()) {
                    str = when {
                        intent?.getStringExtra("data") != null -> intent.getStringExtra("data")
                        intent?.getStringExtra("scannerdata") != null -> intent.getStringExtra("scannerdata")
                        intent?.getStringExtra("barcode") != null -> intent.getStringExtra("barcode")
                        intent?.getStringExtra("code_string") != null -> intent.getStringExtra("code_string")
                        else -> null
                    }
                }

                // A non-empty value from the keyed lookups takes priority over the fallback chain.
                if (!data.isNullOrEmpty()) {
                    str = data
                }

                if (str.isNullOrEmpty()) return

                val now = System.currentTimeMillis()
                // Debounce with lastTickTime updated only for accepted scans: last accept at 10000
                // ms and a scan at 11500 ms gives 1500, so that scan is dropped.
                if (now - activity.lastTickTime > 2000) {
                    var processed = str
                    try {
                        processed = MainActivity.replacePlaceholders(activity, str)
                    } catch (e: Exception) {
                        // If placeholder replacement throws, the UTF-8 bytes are reread as GBK; if
                        // that fails too, processed keeps the raw scan text.
                        try {
                            val rawBytes = str.toByteArray(Charsets.UTF_8)
                            processed = String(rawBytes, Charset.forName("GBK"))
                        } catch (e1: Exception) {
                        }
                    }

                    activity.lastTickTime = now
                    activity.runOnUiThread(ScanToastRunnable(activity, processed, 6))
                }
            }
            1 -> {
                if (intent?.action == Intent.ACTION_SCREEN_ON) {
                    val kgManager = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

                    // Either lock state counts, so a showing keyguard is enough to mark the app
                    // for relaunch.
                    val isLocked = kgManager.isDeviceLocked || kgManager.isKeyguardLocked
                    if (isLocked) {
                        MainActivity.sRelaunchOnUnlock = true
                        activity.moveTaskToBack(false)
                    } else {
                        MainActivity.sRelaunchOnUnlock = false
                    }
                }
            }
            else -> {
                // The flag is cleared before any work, so a second user-present broadcast does not
                // relaunch again.
                if (intent?.action == Intent.ACTION_USER_PRESENT && MainActivity.sRelaunchOnUnlock) {
                    MainActivity.sRelaunchOnUnlock = false
                    try {
                        activity.nfcManager.stopReading()
                        // Stop, a 50 ms pause, then start restarts NFC reading; the sleep blocks
                        // the receiving thread for that time.
                        Thread.sleep(50)
                        activity.nfcManager.startReading()

                        val restartIntent = Intent(activity, SplashActivity::class.java)
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                        // The request code comes from the current time cut to Int, so each
                        // relaunch gets its own PendingIntent rather than reusing an earlier one.
                        val pendingIntent = PendingIntent.getActivity(
                            activity,
                            System.currentTimeMillis().toInt(),
                            restartIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                        pendingIntent.send()
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
