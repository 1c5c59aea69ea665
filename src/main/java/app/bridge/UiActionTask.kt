/*
 * Runs one of many UI actions on the MainActivity, chosen by the code given at construction. These
 * include resizing the WebView around the soft keyboard, hiding it and loading an error page, and
 * cancelling a timed-out NFC write. Other codes wire up UpdateManager, watermark a picked image
 * into a base64 JPEG, play the notification sound, report print results through sendVgeeCommand,
 * or show status toasts. All state lives in activity fields such as lastLayoutHeight,
 * hasPendingFlag, nfcWriteStartTime and lastScanData. Most branches touch views, toasts or
 * Handler(), so the task is meant to run on the UI thread; code 5 hands itself over to code 3
 * through runOnUiThread.
 */
package app.bridge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.widget.Toast
import app.alert.CompletionListener
import app.alert.UpdateLifecycleObserver
import app.alert.UpdateManager
import app.callback.ActionCallback
import com.ixdaren.vgeepad.MainActivity
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UiActionTask(val activity: MainActivity, val code: Int) : Runnable {
    override fun run() {
        when (code) {
            0 -> {
                // Saved before measuring, so both branches below size the WebView against the same
                // full height.
                activity.lastLayoutHeight = activity.screenHeight()

                val rootView = activity.findViewById<View>(android.R.id.content)
                val r = Rect()
                rootView.getWindowVisibleDisplayFrame(r)
                val screenHeight2 = rootView.height
                val heightDifference = screenHeight2 - r.bottom
                // The visible frame is treated as shrunk by a keyboard when the gap exceeds 15% of
                // the root height: root 2000 with visible bottom 1200 gives 800 > 300, so the
                // WebView gets lastLayoutHeight − 800.
                if (heightDifference > screenHeight2 * 0.15) {
                    val newRealHeight = activity.lastLayoutHeight - heightDifference
                    // A non-positive result leaves the WebView and hasPendingFlag unchanged.
                    if (newRealHeight > 0) {
                        val lp = activity.webView.layoutParams
                        lp.height = newRealHeight
                        activity.webView.layoutParams = lp
                        activity.hasPendingFlag = true
                    }
                } else {
                    val lp = activity.webView.layoutParams
                    lp.height = activity.lastLayoutHeight
                    activity.webView.layoutParams = lp
                    activity.hasPendingFlag = false
                }
            }
            1 -> {
                activity.webView.visibility = View.INVISIBLE
                activity.webView.requestLayout()
                // Visibility was just set to INVISIBLE, so this check holds here and
                // VisibilityRunnable code 0 is posted after 50 ms; Handler() binds to the calling
                // thread's looper, so this needs a looper thread.
                if (activity.webView.visibility != View.VISIBLE) {
                    Handler().postDelayed(VisibilityRunnable(activity, 0), 50)
                }
                activity.webView.onResume()
                activity.webView.resumeTimers()
            }
            2 -> {
                activity.webView.requestLayout()
            }
            3 -> {
                activity.webView.visibility = View.INVISIBLE
                // The base URL lets relative references in errorPageHtml resolve against the app's
                // assets.
                activity.webView.loadDataWithBaseURL(
                    "file:///android_asset/",
                    activity.errorPageHtml,
                    "text/html",
                    "UTF-8",
                    null
                )
                if (activity.webView.visibility != View.VISIBLE) {
                    // VisibilityRunnable code 1 runs 2000 ms after the error page load is started
                    // while the WebView is hidden.
                    Handler().postDelayed(VisibilityRunnable(activity, 1), 2000)
                }
            }
            4 -> {
                activity.isSerialReady = true
            }
            5 -> {
                // Shows the error page only if pageLoaded is still false when this runs.
                if (!activity.pageLoaded) {
                    activity.runOnUiThread(UiActionTask(activity, 3))
                }
            }
            6 -> {
                // Cancels only when at least 10 000 ms have passed since nfcWriteStartTime.
                // Otherwise the pending NFC write stays active.
                if (System.currentTimeMillis() - activity.nfcWriteStartTime >= 10_000) {
                    // Moving the start time far ahead makes the elapsed difference negative, so a
                    // later run of this case does not cancel again.
                    activity.nfcWriteStartTime = System.currentTimeMillis() * 1000
                    activity.nfcManager.reading = false
                    activity.nfcManager.pendingText = null
                    Toast.makeText(activity, "NFC写入超时，任务取消", Toast.LENGTH_SHORT).show()
                    activity.sendVgeeCommand("write_nfc", "cancel")
                }
            }
            7 -> {
                val realHeight = activity.screenHeight()
                val lp = activity.webView.layoutParams
                lp.height = realHeight
                activity.webView.layoutParams = lp
            }
            8 -> {
                val cb = ActionCallback(2, activity)
                // The UpdateManager fields are set before the observer is added, and any running
                // job is cancelled first; ActionCallback code 2 becomes its error listener.
                UpdateManager.currentVersion = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
                UpdateManager.cancelJob()
                UpdateManager.errorListener = cb
                UpdateManager.activity = activity
                activity.lifecycle.addObserver(UpdateLifecycleObserver())
            }
            9 -> {
                run {
                    // pendingImageUri must be set before this code runs, or the !! throws.
                    val uri = activity.pendingImageUri!!
                    val fis = activity.contentResolver.openInputStream(uri)
                    val originalBitmap = BitmapFactory.decodeStream(fis)
                    fis?.close()
                    // A file that is not a readable image is dropped.
                    if (originalBitmap == null) return

                    val targetWidth = 1024
                    // Keeps the aspect ratio with integer math: 4000×3000 becomes 1024×768.
                    val targetHeight = originalBitmap.height * targetWidth / originalBitmap.width
                    val resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, true)

                    // createScaledBitmap may return an immutable bitmap, so a mutable ARGB_8888
                    // copy is drawn on.
                    val mutableBitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true)
                    val canvas = Canvas(mutableBitmap)

                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    val text = sdf.format(Date()) + "|" + activity.locationStatusText
                    // deviceId must be at least 12 characters long for this substring; the prefix
                    // is then 20 characters.
                    val prefix = "From " + "VG#" + DeviceInfoActivity.deviceId(activity).substring(0, 12)
                    val watermarkText = text + "|" + prefix
                    var mark = watermarkText

                    if (activity.lastScanData != "") {
                        // Scan data of at least 20 characters is cut to 19; it is then consumed by
                        // resetting to "" so it marks only one image.
                        if (activity.lastScanData != null && activity.lastScanData!!.length >= prefix.length)
                            activity.lastScanData = activity.lastScanData?.substring(0, prefix.length - 1)
                        mark = mark + "|" + activity.lastScanData
                        activity.lastScanData = ""
                    }
                    var parts = arrayOf("|")
                    // Each "|" part becomes its own line: date, location status, prefix and, when
                    // present, scan data, giving 3 or 4 lines.
                    val lines = mark.split(*parts)

                    val paint = Paint()
                    paint.color = Color.parseColor("#CC000000")
                    paint.textSize = 18f
                    paint.isAntiAlias = true
                    paint.textAlign = Paint.Align.RIGHT
                    paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

                    val paddingX = 10f
                    val paddingY = 10f
                    val lineHeight = paint.textSize + 10f
                    val totalHeight = lines.size * lineHeight
                    val x = mutableBitmap.width - paddingX
                    // The text block sits at the top right corner
                    val bottom = paddingY + totalHeight
                    val y = bottom - totalHeight

                    var maxWidth = 0f
                    for (line in lines) {
                        val width = paint.measureText(line)
                        if (width > maxWidth) {
                            maxWidth = width
                        }
                    }

                    val backgroundPaint = Paint()
                    backgroundPaint.color = Color.parseColor("#30FFFFFF")
                    backgroundPaint.style = Paint.Style.FILL
                    val padding = 15f
                    // The translucent box spans the widest line plus 15 px margins; with three
                    // lines it runs from y 0 to 109.
                    canvas.drawRect(
                        x - maxWidth - padding,
                        y - paddingY,
                        x + padding,
                        bottom + padding,
                        backgroundPaint
                    )

                    // The first baseline is at y + lineHeight (38 with the numbers above), and
                    // each later line is 28 px lower.
                    var lineY = y + lineHeight
                    for (line in lines) {
                        canvas.drawText(line, x, lineY, paint)
                        lineY += lineHeight
                    }

                    val baos = ByteArrayOutputStream()
                    mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 96, baos)
                    val base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)

                    // The three bitmaps are recycled only after the JPEG bytes have been encoded.
                    originalBitmap.recycle()
                    resizedBitmap.recycle()
                    mutableBitmap.recycle()
                    // The encoded image is marked with a #[BASE64] prefix and handed to
                    // ScanToastRunnable code 0 on the UI thread.
                    activity.runOnUiThread(ScanToastRunnable(activity, "#[BASE64]$base64", 0))
                }
            }
            10 -> {
                Toast.makeText(activity, "正在初始化(VGSID)", Toast.LENGTH_SHORT).show()
            }
            11 -> {
                activity.sendVgeeCommand("print_paper", "ok")
            }
            12 -> {
                Toast.makeText(activity, "打印内容格式异常(J)，请核实", Toast.LENGTH_SHORT).show()
            }
            13 -> {
                Toast.makeText(activity, "打印失败（无打印模块）", Toast.LENGTH_SHORT).show()
            }
            14 -> {
                activity.sendVgeeCommand("print_paper", "error")
            }
            15 -> {
                // The music stream volume, later scaled against the music stream range.
                val am = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val volume = am.getStreamVolume(AudioManager.STREAM_MUSIC)
                val helper = activity.alertHelper
                val uri = Settings.System.DEFAULT_NOTIFICATION_URI
                val context = helper.activity
                var player: MediaPlayer? = null
                try {
                    // Any earlier playback is stopped first, so helper.mediaPlayer holds at most
                    // the newest player.
                    helper.stopPlayback()
                    player = MediaPlayer()
                    player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
                    player.setDataSource(context, uri)
                    player.prepare()
                    val maxVolume = (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    // Music volume scaled against the music stream range
                    val level = if (maxVolume > 0) volume.toFloat() / maxVolume else 0.5f
                    player.setVolume(level, level)
                    player.setOnCompletionListener(CompletionListener(helper, 0))
                    player.start()
                    helper.mediaPlayer = player
                } catch (e: Exception) {
                    // On any failure the half-built player is released and helper.mediaPlayer is
                    // not updated.
                    player?.release()
                }
            }
            16 -> {
                Toast.makeText(activity, "请在10秒内将NFC卡放置刷卡处", Toast.LENGTH_SHORT).show()
            }
            17 -> {
                Toast.makeText(activity, "正在打印标签", Toast.LENGTH_SHORT).show()
            }
            else -> {
                // Any unmatched code forces a fresh layout and redraw of the WebView.
                activity.webView.requestLayout()
                activity.webView.invalidate()
            }
        }
    }
}
