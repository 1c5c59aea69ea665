package com.ixdaren.vgeepad

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.bridge.CrashHandler
import app.bridge.SplashRunnable

/**
 * Launcher screen: installs the crash log handler, fades in the app name and shows the loading
 * steps, then opens MainActivity once both the minimum delay and the data step are done.
 */
class SplashActivity : AppCompatActivity() {

    @JvmField var delayElapsed = false
    @JvmField var navigationBlocked = false
    @JvmField var dataLoaded = false
    @JvmField val handler = Handler(Looper.getMainLooper())
    lateinit var loadingProgress: ProgressBar
    lateinit var appName: View
    lateinit var loadingText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (CrashHandler.instance == null) {
            val crashHandler = CrashHandler()
            crashHandler.context = applicationContext
            crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(crashHandler)
            CrashHandler.instance = crashHandler
        }
        setContentView(R.layout.activity_splash)
        loadingProgress = findViewById(R.id.loadingProgress)
        appName = findViewById(R.id.appName)
        loadingText = findViewById(R.id.loadingText)
        handler.post(SplashRunnable(this, 4))
        handler.postDelayed(SplashRunnable(this, 0), MIN_DELAY_MS)
        // The data step sleeps, so it runs off the UI thread.
        Thread(SplashRunnable(this, 3)).start()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        const val MIN_DELAY_MS = 1000L
    }
}
