/*
 * Runs one of several callbacks on whatever thread executes it, choosing the action by the integer
 * kind and casting target and payload to the types that kind expects. Kind 0 runs a queued
 * Runnable and then asks its SerialExecutor to schedule the next item. Kind 1 delivers a loaded
 * Typeface to a font callback, and kind 2 picks sound and/or vibration for an alert from the
 * device's current volume. Kind 3 sets splash loading text, kind 4 reports an NFC scan, and any
 * other value reports an NFC write failure. A target or payload of the wrong type throws
 * ClassCastException when run.
 */
package app.alerts

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import app.nfc.NfcCallback
import app.nfc.NfcManager
import com.ixdaren.vgeepad.MainActivity
import com.ixdaren.vgeepad.SplashActivity
import org.json.JSONObject

/**
 * 按 kind 分派执行的 Runnable
 */
class DispatchTask(
    val target: Any,
    val kind: Int,
    val payload: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Kind 0 needs a SerialExecutor as target and the Runnable to execute as payload.
                val executor = target as SerialExecutor
                val cmd = payload as Runnable
                try {
                    cmd.run()
                } finally {
                    // In finally so the next task is scheduled even when cmd throws.
                    executor.scheduleNext()
                }
            }
            1 -> {
                val listener = target as ResourcesCompat.FontCallback
                val tf = payload as Typeface
                listener.onFontRetrieved(tf)
            }
            2 -> {
                val json = target as JSONObject
                val activity = payload as MainActivity
                // Missing keys default to a 500 ms vibration with system sound enabled.
                val duration = json.optLong("duration", 500L)
                val useSystemSound = json.optBoolean("useSystemSound", true)
                val helper = activity.alertHelper
                val audioManager = helper.activity.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
                val streams = intArrayOf(
                    android.media.AudioManager.STREAM_MUSIC,
                    android.media.AudioManager.STREAM_NOTIFICATION,
                    android.media.AudioManager.STREAM_RING,
                    android.media.AudioManager.STREAM_ALARM,
                    android.media.AudioManager.STREAM_SYSTEM
                )
                // 取第一个音量不为 0 的音频流的音量百分比，都为 0 时按 50 处理
                var volumePercent = 50
                // Streams are checked in the listed order, and the first with a nonzero current
                // volume decides the percent. For example, current 7 of max 15 gives
                // (7/15*100).toInt() = 46. Streams with max 0, current 0, or a throwing query are
                // skipped.
                for (stream in streams) {
                    try {
                        val max = audioManager.getStreamMaxVolume(stream)
                        val current = audioManager.getStreamVolume(stream)
                        if (max > 0) {
                            val percent = (current.toFloat() / max * 100).toInt()
                            if (current > 0) {
                                volumePercent = percent
                                break
                            }
                        }
                    } catch (e: Exception) {
                        // 跳过不支持的类型
                    }
                }
                when {
                    // Above 30 percent, sound plays alone when useSystemSound is set and vibration
                    // runs alone otherwise. When every stream is silent the default of 50 lands
                    // here too, so a fully muted device still plays the sound if it is enabled.
                    volumePercent > 30 -> {
                        if (useSystemSound) helper.playNotificationSound()
                        else helper.vibrate(duration)
                    }
                    // From 11 to 30 percent, vibration always runs, and the sound also plays when
                    // enabled.
                    volumePercent > 10 -> {
                        if (useSystemSound) helper.playNotificationSound()
                        helper.vibrate(duration)
                    }
                    else -> {
                        // At 10 percent or less, the alert only vibrates, whatever useSystemSound
                        // says.
                        helper.vibrate(duration)
                    }
                }
            }
            3 -> {
                val activity = target as SplashActivity
                val status = payload as String
                // This updates a view, so this kind must be executed on the activity's main
                // thread.
                activity.loadingText.text = status
            }
            // The payload string is passed as the scanned result with false as the second
            // argument. If the callback is null, nothing happens.
            4 -> {
                val mgr = target as NfcManager
                val success = payload as String
                (mgr.callback as NfcCallback?)?.onTagScanned(success, false)
            }
            else -> {
                // Every kind other than 0 to 4 is treated as an NFC write failure carrying an
                // Exception payload. The exception message is prefixed before it goes to
                // onWriteFailed.
                val mgr = target as NfcManager
                val msg = payload as Exception
                (mgr.callback as NfcCallback?)?.onWriteFailed("写卡异常: ${msg.message}")
            }
        }
    }
}
