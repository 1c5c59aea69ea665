/*
 * Hosts a full-screen WebView that keeps the screen on and loads a login page for this device's
 * id. It passes hardware events into the page: key presses, scanner broadcasts and SDK scans, NFC,
 * location and, on PDA-601 models, a serial printer. onCreate sets up the window, the WebView, the
 * receivers and the devices in a fixed order. onResume and onPause pair the scan receiver
 * registration with NFC reading, and onResume reloads the login page after a long pause. Native
 * events reach the page through dispatchJsEvent, which turns a string map into URL-encoded JSON
 * and calls the page's on_vgee_call, while the page can reach native code through the JsBridge
 * object registered as VgeeDev.
 */
package com.ixdaren.vgeepad

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import android_serialport_api.SerialPort
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.bridge.AppChromeClient
import app.bridge.AppWebViewClient
import app.bridge.DeviceInfoActivity
import app.bridge.DialogClickListener
import app.bridge.EmptyValueCallback
import app.bridge.JsBridge
import app.bridge.KeyboardLayoutListener
import app.bridge.NfcLocationListener
import app.bridge.ResultMapper
import app.bridge.ScanReceiver
import app.bridge.ScreenOffReceiver
import app.bridge.ToastValueCallback
import app.bridge.UiActionTask
import app.bridge.UiVisibilityListener
import app.callback.ActionCallback
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.delegate.DelegateWrapper
import app.nfc.NfcManager
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.InvalidParameterException
import java.util.ArrayList
import java.util.LinkedHashMap
import org.json.JSONObject
import app.alert.CommandTask
import app.alert.Notifier
import app.alert.PrintUtil
import app.alert.ScanHandler
import app.alert.WorkerThread
import app.device.DeviceIdHolder

/**
 * Extends DeviceInfoActivity, whose static deviceId(this) supplies the sysid in page URLs and the
 * vgsid in every dispatched event.
 */
class MainActivity : DeviceInfoActivity() {


    lateinit var webView: WebView
    lateinit var nfcManager: NfcManager
    lateinit var locationHelper: NfcManager
    /**
     * Target of a camera capture. After a successful capture, onActivityResult starts UiActionTask
     * 9 on a new thread for it, and it is also the file chooser's fallback result when the
     * returned Intent carries no data.
     */
    @JvmField var pendingImageUri: Uri? = null
    /**
     * Answered once in onActivityResult and then set to null, so a later result with the same
     * request code finds no callback and does nothing.
     */
    @JvmField var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set by an exclusive dispatchJsEvent; while it is true, further exclusive dispatches are
     * dropped.
     */
    @JvmField var exclusiveCallPending = false
    @JvmField var lastEventTime = 0L
    var loginPending = false

    /**
     * Request codes compared in onActivityResult to tell the file chooser result from the camera
     * result.
     */
    @JvmField val fileChooserRequestCode = 100
    /**
     * The three ScanReceiver instances differ only by their integer mode. The screen and
     * user-present ones stay registered from onCreate to onDestroy, while scanReceiver is
     * registered in onResume and removed in onPause.
     */
    val screenOnOffReceiver: ScanReceiver = ScanReceiver(this, 1)
    val screenBroadcastReceiver: ScreenOffReceiver = ScreenOffReceiver()
    val userPresentReceiver: ScanReceiver = ScanReceiver(this, 2)
    val scanReceiver: ScanReceiver = ScanReceiver(this, 0)
    /**
     * May be null; it is dereferenced with !! only on the scanner-model path in onCreate and the
     * isScannerAvailable path in dispatchKeyEvent.
     */
    val scannerDevice: DelegateWrapper? = DelegateWrapper.getInstance()
    var deviceModel = Build.MODEL.lowercase()
    /**
     * True only after scannerDevice.open succeeds on a matching model; dispatchKeyEvent uses it to
     * choose between the SDK scan and the broadcast scan.
     */
    var isScannerAvailable = false
    /**
     * Starts at construction time, so the first onResume after onCreate measures almost no sleep
     * and does not reload.
     */
    var lastPauseTime = System.currentTimeMillis()
    @JvmField var retryCount = 0
    @JvmField val pendingCallbacks = ArrayList<Any?>()
    /**
     * Posted 15 s after each loadLoginPage call and removed before every repost, so only one load
     * timeout is pending at a time.
     */
    @JvmField val loadTimeoutTask = UiActionTask(this, 5)
    // Posts and removes the load and NFC-write timeouts: a Handler removes only its own posts.
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField var isSerialReady: Boolean = false
    @JvmField var hasPendingFlag: Boolean = false
    @JvmField var lastScanData: String? = ""
    @JvmField var pendingFieldId: String? = null
    @JvmField var lastSelectedIndex: Int = -1
    @JvmField val cameraRequestCode = 200
    lateinit var alertHelper: Notifier
    /**
     * Content height from an earlier layout; it is seeded with screenHeight() in onCreate before
     * KeyboardLayoutListener is attached.
     */
    @JvmField var lastLayoutHeight: Int = 0
    @JvmField var locationStatusText: String = "位置未获取"
    @JvmField var lastTarget: String = ""
    @JvmField var nfcWriteStartTime: Long = System.currentTimeMillis() * 1000
    @JvmField var lastTickTime: Long = 0L
    @JvmField val nfcWriteTimeoutTask = UiActionTask(this, 6)
    @JvmField val commandCode = 52
    /**
     * Filled once in onCreate from the error_page.html asset, with its reload marker replaced by
     * this device's URL.
     */
    @JvmField var errorPageHtml: String = ""
    @JvmField var pageLoaded: Boolean = false


    /**
     * Created as a field initializer because registerForActivityResult must be called before the
     * activity starts. The result lambda is empty, so a denial has no effect here.
     */
    val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    @JvmField var orientationMode = 0 // 0: 自适应, 1: 竖屏, 2: 横屏


    /**
     * Called from onResume and from onWindowFocusChanged, so the listener and the immersive flags
     * are set again each time the activity returns or regains focus.
     */
    fun setImmersiveMode() {
        // 1. 监听系统栏显示/隐藏事件
        window.decorView.setOnSystemUiVisibilityChangeListener(UiVisibilityListener(this))
        // 2. 强制设置沉浸模式
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Restarts the login flow: it clears loginPending, restarts the 15 s load timeout and loads
     * the login URL with the device id as sysid. It runs at startup and from onResume after a
     * pause longer than two minutes.
     */
    fun loadLoginPage() {
        loginPending = false
        // Removing first keeps repeated calls from stacking timeouts. For example, two calls 5 s
        // apart leave one task, which fires 15 s after the second call.
        mainHandler.removeCallbacks(loadTimeoutTask)
        mainHandler.postDelayed(loadTimeoutTask, 15000)
        this.webView.loadUrl("https://portal.example/main/pad_login.php?sysid=" + DeviceInfoActivity.deviceId(this))
    }

    /**
     * Only key-down events are intercepted; every key-up event and every key not handled below go
     * to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event)
        }

        // 键盘回车等事件
        if (event.keyCode == KeyEvent.KEYCODE_MENU || event.keyCode == KeyEvent.KEYCODE_ENTER || event.keyCode == KeyEvent.KEYCODE_BACK) {
            // Menu, Enter and Back go to the page as a keyboard event with the key code as data;
            // Enter, for example, sends "66". The key is consumed even when dispatchJsEvent drops
            // the event because an exclusive call is pending, and only an exception lets it fall
            // through.
            try {
                val onKeyEventListenerData: LinkedHashMap<String?, String?> =
                    LinkedHashMap<String?, String?>()
                onKeyEventListenerData.put("type", "keyboard")
                onKeyEventListenerData.put("target", "active")
                // dispatchJsEvent overwrites this vgsid with DeviceInfoActivity.deviceId(this).
                onKeyEventListenerData.put("vgsid", DeviceIdHolder.cachedId)
                onKeyEventListenerData.put("data", event.keyCode.toString())

                this.dispatchJsEvent(onKeyEventListenerData, true)
                return true
            } catch (_: Exception) {
            }
        }
        if (event.keyCode == KeyEvent.KEYCODE_MENU || event.keyCode == KeyEvent.KEYCODE_ENTER || event.keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                val onKeyEventListenerData: LinkedHashMap<String?, String?> =
                    LinkedHashMap<String?, String?>()
                onKeyEventListenerData.put("type", "keyboard")
                onKeyEventListenerData.put("target", "active")
                onKeyEventListenerData.put("vgsid", DeviceIdHolder.cachedId)
                onKeyEventListenerData.put("data", event.keyCode.toString())

                this.dispatchJsEvent(onKeyEventListenerData, true)
                return true
            } catch (_: Exception) {
            }
        }


        // 扫描键：没有扫描头SDK时通过广播启动扫描
        if (event.keyCode == KeyEvent.KEYCODE_F9 || (event.scanCode == 169) || (event.scanCode == 139)) {
            // Send failures are swallowed. When the SDK scanner is present, this key does nothing
            // but is still consumed; only the key checked below starts an SDK scan.
            if (!isScannerAvailable) {
                try {
                    val intent: Intent = Intent("com.android.server.scan.ACTION_START_SCAN")
                    intent.putExtra("enable", true)
                    sendBroadcast(intent)
                } catch (e: Exception) {
                    e.message
                }
            }
            return true // 拦截事件，防止页面其他地方响应
        }


        // Starts an SDK scan only when isScannerAvailable is true; otherwise the key is swallowed
        // with no effect.
        if (event.keyCode == 311 || event.scanCode == 249) {
            if (isScannerAvailable) {
                scannerDevice!!.startScan(this)
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the camera returns, orientation mode 1 or 2 is locked again, and mode 0 leaves the
        // current orientation request as it was. UiActionTask 2 runs 100 ms later, and a
        // successful capture with a target Uri runs UiActionTask 9 on a new thread rather than on
        // the main thread.
        if (requestCode == cameraRequestCode) {
            when (orientationMode) {
                1 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                2 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            this.webView.postDelayed(UiActionTask(this, 2), 100)

            if (resultCode == RESULT_OK) {
                if (pendingImageUri != null) {
                    Thread(UiActionTask(this, 9)).start()
                }
            }
        }
        // The page's file input gets the picked file, else the camera's photo; null when cancelled.
        if (requestCode == fileChooserRequestCode) {
            val picked = data?.data ?: pendingImageUri
            fileChooserCallback?.onReceiveValue(if (resultCode == RESULT_OK && picked != null) arrayOf(picked) else null)
            // Cleared after answering, because a WebView file chooser callback is to be invoked
            // once per request.
            fileChooserCallback = null
        }
    }

    /**
     * Does not call super, so Back does not finish the activity through this path.
     * PrintUtil.handleBack decides what happens, and any exception it throws is ignored.
     */
    override fun onBackPressed() {
        try {
            PrintUtil.handleBack()

        } catch (_: Exception)
        {

        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reached only for configuration changes the manifest lets the activity handle without
        // being recreated; UiActionTask 0 runs 100 ms later.
        this.webView.postDelayed(UiActionTask(this, 0), 100)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy launched by an NFC PendingIntent into an existing task finishes at once.
        // onDestroy then finds nfcManager uninitialised and skips its cleanup.
        if (intent != null && intent.getBooleanExtra("FROM_NFC_PENDING_INTENT", false)) {
            // 不是任务的根Activity时，说明是从旧任务里被拉起的，直接结束
            if (!isTaskRoot) {
                finish()
                return
            }
        }

        enableEdgeToEdge()
        // The result is unused here; the call runs before DeviceIdHolder.cachedId is read for the
        // error page's reload URL.
        DeviceInfoActivity.deviceId(this)

        // The asset is read in full as UTF-8, and its #VGEE_RELOAD_URL# marker is replaced with a
        // reactivation URL for this device. A missing asset throws out of onCreate.
        this.errorPageHtml = assets.open("error_page.html").bufferedReader(
            Charsets.UTF_8).use { it.readText() }
            .replace("#VGEE_RELOAD_URL#", "https://portal.example/pad_login.php?action=reactive&sysid=" + DeviceIdHolder.cachedId)

        // 注册屏幕事件广播
        val screenFilter = IntentFilter()
        screenFilter.addAction(Intent.ACTION_SCREEN_ON)
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF)
        // Both screen receivers share one filter, and all three registrations here last until
        // onDestroy.
        registerReceiver(this.screenOnOffReceiver, screenFilter)
        registerReceiver(this.screenBroadcastReceiver, screenFilter)
        registerReceiver(
            this.userPresentReceiver,
            IntentFilter(Intent.ACTION_USER_PRESENT))


        // requestWindowFeature must come before setContentView, so this window setup stays above
        // the content inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // 全屏和防息屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // On Android 12 and later, adds flags that dismiss the keyguard, show the activity over
        // the lock screen and turn the screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        // 初始设置沉浸模式
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT


        setContentView(R.layout.activity_vgmain)
        webView = findViewById<WebView>(R.id.VgUserBox)
        val webSettings = this.webView.settings
        // Exposes JsBridge to page scripts as window.VgeeDev. It is added before the first load so
        // that the login page can see it.
        this.webView.addJavascriptInterface(JsBridge(this), "VgeeDev")
        this.webView.setBackgroundColor(Color.TRANSPARENT)
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            webSettings.safeBrowsingEnabled = false
        }
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = false
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        webSettings.databaseEnabled = true
        // File URLs get no cross-origin access, even though file and content access are enabled
        // above.
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false

        this.webView.webViewClient = AppWebViewClient(this)
        this.webView.webChromeClient = AppChromeClient(this)


        // Cache, cookies, web storage and history are wiped before the first load, so each launch
        // opens the login page with no earlier session.
        this.webView.clearCache(true)
        android.webkit.CookieManager.getInstance().removeAllCookies(null)
        android.webkit.WebStorage.getInstance().deleteAllData()
        this.webView.clearHistory()
        loadLoginPage()



        // NFC管理器初始化
        this.nfcManager = NfcManager(this as DeviceInfoActivity)
        // nfcManager reports to an NfcLocationListener for this activity; reading starts in
        // onResume, not here.
        nfcManager.attach(NfcLocationListener(this))

        // 扫描功能初始化
        deviceModel = Build.MODEL.lowercase()
        // Model substrings pick out devices with the SDK scanner. Other models keep
        // isScannerAvailable false and use the broadcast path of the scan key.
        if (deviceModel.contains("c71t") || deviceModel.contains("p80") || deviceModel.contains("chainway") || deviceModel.contains("handheld")) {
            isScannerAvailable = (scannerDevice!!.open(this))
            scannerDevice.setScanCallback(ActionCallback(4, this))
        }


        // 权限和外围设备初始化
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }

        this.alertHelper = Notifier(this)
        isSerialReady = false
        // PDA-601 only: binds the print service, opens the serial port, starts the worker thread
        // and the printer, then sends the open command. If the port fails to open, the exception
        // is printed and setup continues.
        val isPda601 = deviceModel.contains("pda-601")
        if (isPda601)
        {
            PrintUtil.activity = this
            if (PrintUtil.service == null) {
                try {
                    val intent = Intent()
                    intent.action = "comm_com_service"
                    intent.setPackage("com.android.settings")
                    PrintUtil.activity.bindService(intent, PrintUtil.serviceConnection, Context.BIND_AUTO_CREATE)
                } catch (securityException: SecurityException) {
                    securityException.printStackTrace()
                }

            }
            PrintUtil.activity = this
            try {
                val port = SerialPort(File("/dev/ttyS1"))
                PrintUtil.serialPort = port
                PrintUtil.outputStream = port.outputStream
                PrintUtil.inputStream = port.inputStream
            } catch (invalidParameterException: InvalidParameterException) {
                invalidParameterException.printStackTrace()
            } catch (securityException2: SecurityException) {
                securityException2.printStackTrace()
            } catch (iOException: IOException) {
                iOException.printStackTrace()
            }

            // Handler() with no Looper uses the current thread's looper, here the main thread, so
            // CommandTask 1 runs on the main thread after 2 s.
            Handler().postDelayed(CommandTask(1), 2000)

            PrintUtil.uiHandler = ScanHandler(0)

            WorkerThread().start()
            PrintUtil.pageBitmap =
                BitmapFactory.decodeResource(PrintUtil.activity.resources, R.drawable.vglogo)
            PrintUtil.initPrinter()
            // ESC/POS 指令 GS ( F
            val openCom = byteArrayOf(29, 40, 70, 4, 0, 1, 0, commandCode.toByte(), 0)
            PrintUtil.write(openCom)
            // isSerialReady stays false after the open command is written; UiActionTask 4 runs 3 s
            // later.
            isSerialReady = false
            Handler(Looper.getMainLooper()).postDelayed(UiActionTask(this, 4), 3000)

        }


        // 位置服务初始化
        this.locationHelper = NfcManager(this)
        val isFineLocationGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val isCoarseLocationGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)

        // With neither location permission granted, the code either asks again, when a rationale
        // should be shown, or points the user to settings through a dialog. On Android 12 the
        // rationale is queried by reflection on PackageManager, falling back to the activity
        // method if reflection fails.
        if (isFineLocationGranted != PackageManager.PERMISSION_GRANTED && isCoarseLocationGranted != PackageManager.PERMISSION_GRANTED) {
            val shouldShowRationale = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && Manifest.permission.POST_NOTIFICATIONS == Manifest.permission.ACCESS_FINE_LOCATION) {
                false
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S) {
                // Android 12 上通过 PackageManager 反射查询
                try {
                    val clazz = PackageManager::class.java
                    val method = clazz.getMethod("shouldShowRequestPermissionRationale", String::class.java)
                    method.invoke(application.packageManager, Manifest.permission.ACCESS_FINE_LOCATION) as Boolean
                } catch (e: NoSuchMethodException) {
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                } catch (e: InvocationTargetException) {
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                } catch (e: IllegalAccessException) {
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            } else {
                shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
            }

            if (shouldShowRationale) {
                // Request code 1002 is answered in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 1002)
            } else {
                MaterialAlertDialogBuilder(this)
                    .setTitle("需要位置权限")
                    .setMessage("请在设置中手动开启位置权限，以便在照片上添加位置水印。")
                    .setPositiveButton("去设置", DialogClickListener(0, this))
                    .setNegativeButton("取消", null)
                    .show()
            }
        } else {
            // If a permission is granted but both the GPS and network providers are off, only a
            // toast is shown and no updates start.
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
                Toast.makeText(this, "定位服务未开启，请打开GPS", Toast.LENGTH_SHORT).show()
            } else {
                if (isFineLocationGranted == PackageManager.PERMISSION_GRANTED) {
                    val helper = locationHelper
                    val listener = NfcLocationListener(this)
                    // Any earlier listener is removed first, so repeated starts do not stack
                    // callbacks.
                    helper.unregisterListener()
                    val fineGranted = ContextCompat.checkSelfPermission(helper.activity as Activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    val coarseGranted = ContextCompat.checkSelfPermission(helper.activity as Activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    if (fineGranted == PackageManager.PERMISSION_GRANTED || coarseGranted == PackageManager.PERMISSION_GRANTED) {
                        val helperLocationManager = (helper.activity as Activity).getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        if (helperLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            || helperLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            helper.reading = true
                            // 先取最近一次位置，再持续监听
                            (helper.adapter as FusedLocationProviderClient).lastLocation.addOnSuccessListener { location ->
                                helper.deliverLocation(location, listener)
                            }
                            // Updates come no more often than every 10 s and only after at least 5
                            // m of movement. The last known fix and every later update both go to
                            // deliverLocation with the same listener.
                            val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000L)
                                .setMinUpdateIntervalMillis(10000L)
                                .setMinUpdateDistanceMeters(5f)
                                .build()
                            val callback = object : LocationCallback() {
                                override fun onLocationResult(result: LocationResult) {
                                    helper.deliverLocation(result.lastLocation, listener)
                                }
                            }
                            helper.pendingText = callback
                            (helper.adapter as FusedLocationProviderClient).requestLocationUpdates(request, callback, Looper.getMainLooper())
                                .addOnCompleteListener { }
                        }
                    }
                } else {
                    // A coarse-only grant asks for fine location with code 100, which
                    // onRequestPermissionsResult does not react to.
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 100)
                }
            }
        }


        // View.post holds UiActionTask 7 until the WebView is attached and then runs it on the
        // main thread.
        this.webView.post(UiActionTask(this, 7))


        // 键盘事件监听
        val contentView = findViewById<View>(android.R.id.content)
        // Seeded before the listener is attached, so the field already holds the screen height on
        // the first layout pass.
        lastLayoutHeight = screenHeight()
        contentView.viewTreeObserver.addOnGlobalLayoutListener(KeyboardLayoutListener(this, contentView))


        // UiActionTask 8 runs once, 60 s after creation.
        Handler(Looper.getMainLooper()).postDelayed(UiActionTask(this, 8), 60000)


    }



    override fun onDestroy() {
        // onCreate returned early (NFC relaunch outside the task root): nothing was set up.
        if (!this::nfcManager.isInitialized) {
            super.onDestroy()
            return
        }
        // NFC reading and its callback state are cleared before the receivers are unregistered.
        nfcManager.stopReading()
        nfcManager.callback = null
        nfcManager.reading = false
        nfcManager.pendingText = null
        try {
            unregisterReceiver(this.screenOnOffReceiver)
        } catch (_: Exception) {// 防止重复注销导致的崩溃
        }
        try {
            unregisterReceiver(this.screenBroadcastReceiver)
        } catch (_: Exception) {
        }
        try {
            unregisterReceiver(this.userPresentReceiver)
        } catch (_: Exception) {
        }
        try {
            // onPause has normally removed scanReceiver already, so this second unregister throws
            // and the exception is swallowed.
            unregisterReceiver(this.scanReceiver)
        } catch (_: Exception) {
        }


        // The WebView is detached from its parent and its loading is stopped before destroy is
        // called.
        val currentWebView = this.webView
        (currentWebView.parent as? ViewGroup)?.removeView(currentWebView)
        currentWebView.stopLoading()
        currentWebView.destroy()
        this.webView.webChromeClient = null
        this.locationHelper.unregisterListener()
        super.onDestroy()
    }

    /**
     * Records the pause time that onResume compares against, and undoes onResume's NFC reading and
     * scanReceiver registration. These calls must stay paired with onResume, because unregistering
     * a receiver that is not registered throws.
     */
    override fun onPause() {
        super.onPause()
        lastPauseTime = System.currentTimeMillis()
        nfcManager.stopReading()
        unregisterReceiver(this.scanReceiver)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1002) {
            val sb = StringBuilder()
            sb.append("")
            var i = 0
            for (result in grantResults) {
                i++
                if (i > 1) {
                    sb.append(COMMA_SPACE)
                }
                sb.append(result.toString())
            }
            sb.append("")
            // Only the first result is checked, which is fine location given the order of the
            // permissions requested with code 1002.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "位置权限被拒绝", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 在onResume中重新注册广播
        val filter = IntentFilter()
        filter.addAction("com.vgee.irscan")
        filter.addAction("com.android.server.scannerservice.broadcast")
        // Registered here and removed in onPause, so these scan broadcasts are received only while
        // the activity is resumed.
        registerReceiver(this.scanReceiver, filter)
        setImmersiveMode()
        this.nfcManager.startReading()


        // 休眠超时检测
        val sleepDuration = System.currentTimeMillis()- lastPauseTime
        if (sleepDuration > (2 * 60 * 1000) ) {
            // 超过2分钟，显示长休眠提示
            if (sleepDuration > (10 * 60 * 1000)) { // 超过10分钟
                Toast.makeText(this, "欢迎回来，正在重新验证及恢复，请稍等", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "休眠时间过长，重新验证及恢复，请稍等", Toast.LENGTH_SHORT).show()
            }

            // 直接调用loadLoginPage()进行重新登录
            loadLoginPage()
        }

        // Reset so that a later onResume with no onPause in between measures from this point.
        lastPauseTime = System.currentTimeMillis()


        // UiActionTask 1 runs 50 ms after each resume.
        Handler(Looper.getMainLooper()).postDelayed(UiActionTask(this, 1), 50)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // 窗口重新获得焦点时，再次设置沉浸模式
        if (hasFocus) {
            setImmersiveMode()
        }
    }

    // exclusive 为 true 时，上一次调用未返回前忽略新的调用
    @Suppress("UNCHECKED_CAST")
    fun dispatchJsEvent(data: LinkedHashMap<String?, String?>, exclusive: Boolean) {
        // Copies the caller's map so that setting vgsid leaves it unchanged. The JSON is
        // URL-encoded because it is placed inside a single-quoted JS string, and the encoding
        // leaves no quote or backslash that could end that string. For example,
        // {"type":"keyboard"} becomes %7B%22type%22%3A%22keyboard%22%7D.
        val payload: MutableMap<String?, String?> = LinkedHashMap(data)
        payload["vgsid"] = DeviceInfoActivity.deviceId(this)
        val json = JSONObject(payload as Map<*, *>).toString()
        val script = """
            try {
                on_vgee_call('${URLEncoder.encode(json, StandardCharsets.UTF_8.name())}');
            } catch(e) {
                console.error('JSON处理错误:', e);
            }
        """.trimIndent()
        // Non-exclusive calls always run, and their result is ignored.
        if (!exclusive) {
            runOnUiThread { this.webView.evaluateJavascript(script, EmptyValueCallback(0) as ValueCallback<String>) }
            return
        }
        // Nothing in this method clears exclusiveCallPending. While it stays true, every exclusive
        // call returns here without running, and the result of the call that did run goes to
        // ToastValueCallback.
        if (exclusiveCallPending) {
            return
        }
        exclusiveCallPending = true
        runOnUiThread { this.webView.evaluateJavascript(script, ToastValueCallback(this) as ValueCallback<String>) }
    }

    /**
     * Dispatches as non-exclusive, so command results are delivered even while an exclusive key
     * event is pending.
     */
    fun sendVgeeCommand(target: String?, return_data: String) {
        val resultData = LinkedHashMap<String?, String?>()
        resultData.put("type", "execVgeeCmd")
        resultData.put("target", target)
        resultData.put("vgsid", DeviceInfoActivity.deviceId(this))
        resultData.put("data", return_data)
        dispatchJsEvent(resultData, false)
    }

    companion object {
        private const val COMMA_SPACE = ", "

        @JvmField
        var sRelaunchOnUnlock = false

        /**
         * 替换字符串中所有 {name} 形式的占位符。
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun replacePlaceholders(activity: MainActivity, originalPrompt: String): String {
            // Group 1 is the text between the braces, with no closing brace inside it. For
            // example, "Hi {name}, {id}" gives the matches {name} and {id}, and each is replaced
            // by what ResultMapper(2) returns; an unmatched { is left unchanged.
            return Regex("\\{([^}]+)\\}").replace(originalPrompt, ResultMapper(2) as (MatchResult) -> CharSequence)
        }
    }
}
