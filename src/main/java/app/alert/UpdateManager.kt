package app.alert

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.bridge.DialogClickListener
import app.bridge.FeedbackRunnable
import app.callback.ActionCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ixdaren.vgeepad.R
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The update job: asks the update server for the latest version and offers a newer one for
 * download. The server replies {"version": "<name>", "url": "<package URL>"}.
 */
object UpdateManager {
    @JvmField var currentVersion: String? = null
    @JvmField var activity: Activity? = null
    @JvmField var errorListener: ActionCallback? = null
    @JvmField var updating = false
    @JvmField var job: Job? = null
    // The version URL; null means the update_check_url setting, empty means no check.
    @JvmField var checkUrl: String? = null

    @JvmStatic
    fun cancelJob() {
        job?.cancel()
    }

    @JvmStatic
    fun check() {
        val host = activity ?: return
        val url = checkUrl ?: host.getString(R.string.update_check_url)
        if (url.isEmpty()) {
            return
        }
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                val reply = try {
                    connection.inputStream.bufferedReader().use { it.readText() }
                } finally {
                    connection.disconnect()
                }
                val json = JSONObject(reply)
                val latest = json.getString("version")
                val packageUrl = json.getString("url")
                if (isNewer(latest, currentVersion)) {
                    host.runOnUiThread { offer(host, latest, packageUrl) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Handler(Looper.getMainLooper()).post(FeedbackRunnable(1))
            }
        }
    }

    private fun offer(host: Activity, latest: String, packageUrl: String) {
        if (host.isFinishing || host.isDestroyed) {
            return
        }
        MaterialAlertDialogBuilder(host)
            .setTitle("发现新版本")
            .setMessage("新版本 $latest 已发布，请更新后继续使用。")
            .setPositiveButton("立即更新", DialogClickListener(2, packageUrl))
            .setNegativeButton("退出", DialogClickListener(1, host))
            .show()
    }

    /** True when dotted version [latest] is above [current], e.g. "1.10" > "1.9"; missing parts count as 0. */
    @JvmStatic
    fun isNewer(latest: String, current: String?): Boolean {
        val parts = { version: String -> version.split('.').map { part -> part.filter { it.isDigit() }.toIntOrNull() ?: 0 } }
        val a = parts(latest)
        val b = parts(current ?: "")
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) {
                return x > y
            }
        }
        return false
    }
}
