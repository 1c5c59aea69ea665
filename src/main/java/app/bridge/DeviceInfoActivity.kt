/*
 * Provides a base activity that locks screen orientation based on physical screen diagonal, plus
 * static helpers that build a device identifier. deviceId combines a DRM-provided unique id, a
 * serial from serialNumber (which falls back to systemPropertySerial) and several Build fields. It
 * hashes them with SHA-256 and caches the result in DeviceIdHolder, so later calls skip the work.
 * If hashing throws, a random UUID is cached and returned instead. screenHeight reports height
 * through whichever window or display API the running SDK level offers.
 */
package app.bridge

import android.content.pm.ActivityInfo
import android.media.MediaDrm
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import androidx.appcompat.app.AppCompatActivity
import app.device.DeviceIdHolder
import java.security.MessageDigest
import java.util.UUID
import kotlin.math.pow
import kotlin.math.sqrt

abstract class DeviceInfoActivity : AppCompatActivity() {

    var label: String = ""

    companion object {
        /**
         * 获取设备唯一标识
         * 基于 MediaDrm 的 deviceUniqueId、序列号和设备信息生成
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun deviceId(context: android.content.Context): String {
            // 有缓存直接返回
            if (DeviceIdHolder.cachedId.isNotEmpty() && DeviceIdHolder.cachedId != "") {
                // Any nonempty cached value is returned without recomputing, including a random
                // UUID stored by an earlier fallback.
                return DeviceIdHolder.cachedId
            }

            var hardwareData = ""
            var available = true

            // If creating the MediaDrm or reading the property throws, hardwareData stays empty.
            // The hash is then built from the serial and Build fields alone.
            try {
                val widevineUUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
                val mediaDrm = android.media.MediaDrm(widevineUUID)
                // release sits in finally so the MediaDrm object is freed even when the property
                // read throws.
                val deviceUniqueId = try {
                    mediaDrm.getPropertyByteArray("deviceUniqueId")
                } finally {
                    mediaDrm.release()
                }
                // Each byte is converted to text by ResultMapper(1), and the pieces are
                // concatenated with no separator.
                hardwareData = deviceUniqueId.joinToString("", transform = ResultMapper(1) as (Byte) -> CharSequence)
            } catch (e: Exception) {
                try {
                    e.printStackTrace()
                } catch (ex: Exception) {
                    // available becomes false only if printing the stack trace itself throws.
                    // Otherwise execution continues to hashing.
                    available = false
                }
            }

            if (available) {
                try {
                    // Field order is part of the result: changing the order or the set of fields
                    // gives a different hash, and so a different id for the same device. trim
                    // removes only outer whitespace.
                    val combined = (
                        hardwareData +
                            serialNumber() +
                            Build.BOARD +
                            Build.HARDWARE +
                            Build.MANUFACTURER +
                            Build.MODEL +
                            Build.BRAND
                    ).trim().toString()
                    val digest = MessageDigest.getInstance("SHA-256")
                    val hashBytes = digest.digest(combined.toByteArray(Charsets.UTF_8))
                    // The 32 digest bytes are each mapped by ResultMapper(0) and joined to form
                    // the cached id.
                    DeviceIdHolder.cachedId = hashBytes.joinToString("", transform = ResultMapper(0) as (Byte) -> CharSequence)
                    return DeviceIdHolder.cachedId
                } catch (e: Exception) {
                    // 继续执行
                }
            }

            // 降级：用 UUID
            DeviceIdHolder.cachedId = UUID.randomUUID().toString()
            return DeviceIdHolder.cachedId
        }

        /**
         * 获取硬件序列号
         */
        @JvmStatic
        fun serialNumber(): String {
            try {
                // Below API 29, Build.SERIAL is read directly, and the value "unknown" falls
                // through to the system-property lookup.
                if (Build.VERSION.SDK_INT < 29) {
                    val serial = Build.SERIAL
                    if (serial != "unknown") return serial
                } else {
                    try {
                        // On API 29 and later the SERIAL field is read by reflection. An empty
                        // value, "unknown", or any reflection failure moves on to system
                        // properties.
                        val clazz = Class.forName("android.os.Build")
                        val field = clazz.getDeclaredField("SERIAL")
                        field.isAccessible = true
                        var v = field.get(null)?.toString()
                        if (v != null && v.isNotEmpty() && v != "unknown") return v
                    } catch (e: Exception) {
                        // 继续
                    }
                }
            } catch (e: Exception) {
                // If the outer block throws, this returns an empty string without consulting
                // system properties.
                return ""
            }

            try {
                return systemPropertySerial()
            } catch (e: Exception) {
                return ""
            }
        }

        /**
         * 通过 SystemProperties 读取序列号
         */
        @JvmStatic
        fun systemPropertySerial(): String {
            // Keys are tried in order and the first readable value that is neither empty nor
            // "unknown" is returned. A later key is reached only when every earlier one failed.
            val keys = arrayOf(
                "ro.serialno",
                "sys.serialno",
                "ro.boot.serialno",
                "ro.bootserial",
                "ro.kernel.androidboot.serialno",
                "ro.product.device",
                "ro.product.board"
            )
            for (key in keys) {
                var value = ""
                try {
                    // SystemProperties is looked up by reflection on each iteration. If the lookup
                    // or invoke fails, value stays empty for that key.
                    val spClass = Class.forName("android.os.SystemProperties")
                    val getMethod = spClass.getMethod("get", String::class.java)
                    value = getMethod.invoke(null, key) as String
                } catch (e: Exception) {
                    // 继续
                }
                try {
                    if (value.isNotEmpty() && value != "unknown") return value
                } catch (e: Exception) {
                    // 继续
                }
            }
            // An empty result here makes deviceId hash without any serial component.
            return ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val displayMetrics = DisplayMetrics()
        // On API 30 and later, the activity's own display supplies real metrics. If it is null, or
        // on older levels, the default display's metrics are used.
        if (Build.VERSION.SDK_INT >= 30) {
            val display = display
            if (display != null) {
                display.getRealMetrics(displayMetrics)
            } else {
                @Suppress("DEPRECATION")
                windowManager.defaultDisplay.getMetrics(displayMetrics)
            }
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        val widthPixels = displayMetrics.widthPixels
        val heightPixels = displayMetrics.heightPixels
        // Dividing pixels by dots per inch gives inches per axis, and the diagonal follows from
        // Pythagoras. For example, 1200x1920 at 224 dpi gives 5.36 and 8.57 inches, a diagonal of
        // about 10.1, so the screen is locked to landscape.
        val widthInches = widthPixels / displayMetrics.xdpi
        val heightInches = heightPixels / displayMetrics.ydpi
        val widthSq = widthInches.toDouble().pow(2.0)
        val heightSq = heightInches.toDouble().pow(2.0)
        // A diagonal of 8 inches or more selects landscape, and anything smaller selects portrait.
        if (sqrt(heightSq + widthSq) >= 8.0) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * On API 30 and later this returns the current window bounds height. API 24 to 29 uses the
     * display's real height. Older levels use getMetrics, which may exclude system decoration
     * areas.
     */
    fun screenHeight(): Int {
        val displayMetrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= 30) {
            val windowMetrics = windowManager.currentWindowMetrics
            return windowMetrics.bounds.height()
        }
        if (Build.VERSION.SDK_INT >= 24) {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            return displayMetrics.heightPixels
        }
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

}
