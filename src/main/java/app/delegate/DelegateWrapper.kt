/*
 * Wraps one delegate object, fixed by the constructor, and implements many interfaces by casting
 * that delegate to whatever type each method needs. The types include a scanner backend for the
 * ScannerListener methods, an EAN13Writer for UPC-A encoding, an ArrayList of alternating names
 * and values, a RecyclerView or its LayoutManager for vertical view bounds, and a SettingsActivity
 * for NFC callbacks. Which methods work depends on how the wrapper was built; a mismatched
 * delegate makes the cast throw. getInstance shares one wrapper built with mode 0. For scanning,
 * setScanCallback and open configure the backend and route each broadcast code to the callback.
 */
package app.delegate

import a2.RemoteCall

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.IBinder
import android.os.Parcel
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AppCompatDelegate
import androidx.emoji2.text.EmojiCompat
import androidx.recyclerview.widget.RecyclerView

import c0.i_2

import com.google.android.gms.location.LocationAvailability
import com.ixdaren.vgeepad.SettingsActivity

import app.alerts.d0_2
import app.alerts.e0_2
import app.alerts.m0_2

import app.bridge.DeviceInfoActivity
import app.callback.ActionCallback
import app.bridge.NfcWriteRunnable
import app.bridge.SettingsToastRunnable

import h2.g
import h2.CriticalSection
import h2.k_2
import h2.ListenerNotifier

import app.nfc.ActionRunnable
import app.nfc.NfcCallback

import i1.ViewBoundsCallback

import app.alert.m_2

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.Writer
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.EAN13Writer

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter

import platform.DevicePlatform

import scanner.ScannerListener
import scanner.config.ScannerCommandSender
import scanner.config.ScannerController

import z0.a0_2

import z1.d_2

/**
 * The unchecked-cast suppression covers the generic casts of the delegate to ArrayList, HashMap
 * and Map.
 */
@Suppress("UNCHECKED_CAST")
class DelegateWrapper: ScannerListener, Writer, MenuPresenter.Callback, NfcCallback, ViewBoundsCallback, ListenerNotifier, ActivityResultCallback<Any?>, CriticalSection, EmojiCompat.MetadataRepoLoader, RemoteCall,
    c.Function, z1.CursorFunction {

    /**
     * Assigned once by each constructor and never replaced; it is null when mode 0 runs on a
     * platform type other than 1 or 2.
     */
    @JvmField
    val delegate: Any?

    // 1: EAN-13 writer, 3: name/value list, otherwise the backend picked by the platform type
    constructor(mode: Int) {
        // Mode 1 gives an EAN13Writer and mode 3 an ArrayList with capacity 20, which holds ten
        // pairs before growing. Any other mode, such as the 0 used by getInstance, picks the
        // backend from the platform type: type 2 gives the ScannerController singleton, type 1
        // gives ScannerCommandSender, and any other type leaves null.
        when (mode) {
            1 -> delegate = EAN13Writer()
            3 -> delegate = ArrayList<String>(20)
            else -> {
                var backend: Any? = null
                if (DevicePlatform.getInstance().type == 2) {
                    // Double-checked locking: the outer check skips the lock once the controller
                    // exists, and the inner check stops two threads that both passed the outer one
                    // from each creating a controller.
                    if (ScannerController.instance == null) {
                        synchronized(ScannerController::class.java) {
                            if (ScannerController.instance == null) {
                                ScannerController.instance = ScannerController()
                            }
                        }
                    }
                    backend = ScannerController.instance
                } else if (DevicePlatform.getInstance().type == 1) {
                    backend = ScannerCommandSender.getInstance()
                }
                delegate = backend
            }
        }
    }

    /**
     * Wraps any object as given, with no check on its type; obtainCollectionItem builds its
     * wrapper this way.
     */
    constructor(delegate: Any?) { this.delegate = delegate }

    companion object {
        @JvmField
        var instance: DelegateWrapper? = null

        /**
         * Lazily creates the shared mode-0 wrapper under the same double-checked lock pattern, so
         * repeated calls return one object.
         */
        @JvmStatic
        fun getInstance(): DelegateWrapper {
            if (instance == null) {
                synchronized(DelegateWrapper::class.java) {
                    if (instance == null) {
                        instance = DelegateWrapper(0)
                    }
                }
            }
            return instance!!
        }

        /**
         * Builds the accessibility collection item with the heading flag always false and the
         * caller's selected flag, then wraps it.
         */
        @JvmStatic
        fun obtainCollectionItem(
            selected: Boolean,
            rowIndex: Int,
            rowSpan: Int,
            columnIndex: Int,
            columnSpan: Int
        ): DelegateWrapper {
            val delegate = AccessibilityNodeInfo.CollectionItemInfo.obtain(
                rowIndex,
                rowSpan,
                columnIndex,
                columnSpan,
                false, // not heading
                selected
            )
            return DelegateWrapper(delegate)
        }
    }

    constructor(context: Context) {
        // Keeps the application context rather than the context passed in, so the wrapper does not
        // hold on to an activity.
        this.delegate = context.applicationContext
    }

    constructor(target: k_2, unusedArg: g) {
        // The second argument is not stored or used; only the target becomes the delegate.
        this.delegate = target
    }

    // Receives each scan result once open() has registered it; set by setScanCallback.
    private var scanCallback: ActionCallback? = null
    /**
     * Non-null once open has registered a receiver, so later calls to open on the same wrapper do
     * not register a second one.
     */
    private var resultReceiver: BroadcastReceiver? = null

    fun setScanCallback(callback: ActionCallback?) {
        scanCallback = callback
    }

    /**
     * Configures the scanner backend, asks it to broadcast results as "com.scanner.broadcast"
     * with the code under "data", opens it and listens for those results. False when this
     * platform has no scanner backend.
     */
    fun open(activity: DeviceInfoActivity): Boolean {
        // Fails fast when there is no scanner backend, for example a mode-0 wrapper on an
        // unsupported platform, before any setting is sent.
        if (delegate !is ScannerListener) {
            return false
        }
        // Each step forwards to the backend in this order, so every setting is sent before
        // enableFunction and openScanner.
        setFormat(activity)
        setSuffix(activity)
        setPrefix(activity)
        setTrimLeft(activity)
        setTrimRight(activity)
        setFilterChars(activity)
        setTab(activity)
        setEnterKey(activity)
        setVibrate(activity)
        setReleaseScan(activity)
        setContinuousScan(activity)
        setFailureSound(activity)
        setFailureBroadcast(activity)
        setOutputMode(activity)
        requestScanResult(activity)
        setSuccessSound(activity, true)
        enableFunction(activity)
        openScanner(activity)
        // The receiver is registered on the application context, so it outlives the activity that
        // called open.
        if (resultReceiver == null) {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // Failure broadcasts are on, so results without a code are skipped.
                    val data = intent?.getStringExtra("data")
                    // The callback is read when each broadcast arrives, so calling setScanCallback
                    // after open still takes effect; a null callback drops the code.
                    if (!data.isNullOrEmpty()) {
                        scanCallback?.onScan(data)
                    }
                }
            }
            activity.applicationContext.registerReceiver(receiver, IntentFilter("com.scanner.broadcast"))
            resultReceiver = receiver
        }
        return true
    }

    /**
     * Parent start is the layout manager's top padding, and parent end is its height minus the
     * bottom padding, e.g. height 800 and bottom padding 16 give 784.
     */
    override fun getParentStart(): Int {
        return (delegate as RecyclerView.LayoutManager).getPaddingTop()
    }

    override fun enableFunction(c: DeviceInfoActivity) {
        (delegate as ScannerListener).enableFunction(c)
    }

    override fun openScanner(c: DeviceInfoActivity) {
        (delegate as ScannerListener).openScanner(c)
    }

    override fun startScan(context: Context) {
        (delegate as ScannerListener).startScan(context)
    }

    override fun setFormat(c: DeviceInfoActivity) {
        (delegate as ScannerListener).setFormat(c)
    }

    override fun setSuffix(c: DeviceInfoActivity) {
        (delegate as ScannerListener).setSuffix(c)
    }

    override fun setFailureSound(c: DeviceInfoActivity) {
        (delegate as ScannerListener).setFailureSound(c)
    }

    /**
     * The parcel holds the service's interface token, then 1 followed by the request, or just 0
     * when the request is null. It is sent as a one-way transaction with code 1 and no reply
     * parcel.
     */
    override fun accept(o: Any?, o1: Any?) {
        val request = delegate as i2.l_2?
        val client: com.google.android.gms.common.internal.a_2 = o as k2.d_2
        val taskSource = o1 as b3.d_2
        val service: r2.a_2 = client.o() as k2.a_2
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(service.c)
        // A missing request is written as a 0 marker
        if (request == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            request.writeToParcel(parcel, 0)
        }
        try {
            // One-way transaction with code 1
            service.b.transact(1, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            // The parcel is recycled even when transact throws; the call on taskSource after this
            // block runs only when transact returned normally.
            parcel.recycle()
        }
        taskSource.a(null)
    }

    /**
     * Child bounds include decorations and margins: a decorated top of 100 with a top margin of 8
     * gives a start of 92.
     */
    override fun getChildStart(view: View) =
        (delegate as RecyclerView.LayoutManager).getDecoratedTop(view) - (view.layoutParams as RecyclerView.LayoutParams).topMargin

    override fun setTrimRight(c: DeviceInfoActivity) {
        (delegate as ScannerListener).setTrimRight(c)
    }

    override fun getChildEnd(view: View) =
        (delegate as RecyclerView.LayoutManager).getDecoratedBottom(view) + (view.layoutParams as RecyclerView.LayoutParams).bottomMargin

    override fun getChildAt(index: Int): View? {
        return (delegate as RecyclerView.LayoutManager).getChildAt(index)
    }

    override fun setPrefix(c: DeviceInfoActivity) {
        (delegate as ScannerListener).setPrefix(c)
    }

    override fun setFilterChars(c: DeviceInfoActivity) {
        (delegate as ScannerListener).setFilterChars(c)
    }

    override fun getParentEnd(): Int {
        return (delegate as RecyclerView.LayoutManager).getHeight() - (delegate as RecyclerView.LayoutManager).getPaddingBottom()
    }

    /**
     * Reads each transport context that has at least one event, through the join on e.context_id =
     * t._id, with distinct removing repeats from several events.
     */
    override fun execute(): Any? {
        val f = (delegate as i_2)

        val database: SQLiteDatabase = (f.g as z1.g).a()
        database.beginTransaction()

        val list: List<u1.b_2> = try {
            val contexts = z1.g.g(
                database.rawQuery(
                    "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                    arrayOf()
                ),
                d_2.f
            ) as List<u1.b_2>
            // The transaction is marked successful only after both the query and the mapping
            // finished; endTransaction in finally always closes it.
            database.setTransactionSuccessful()
            contexts
        } finally {
            database.endTransaction()
        }

        // Each context is handed on after the transaction has ended, with the fixed arguments 1
        // and false.
        list.forEach { (f.h as m0_2).z(it, 1, false) }

        return null
    }


    override fun setFailureBroadcast(c: DeviceInfoActivity) {
        (delegate as ScannerListener).setFailureBroadcast(c)
    }

    override fun notifyListener(listener: m_2) {
        val availability: LocationAvailability = delegate as LocationAvailability

        // Nothing further happens while location is available.
        if (availability.isLocationAvailable()) {
            return
        }

        (listener.g as h5.d_2).a
    }

    override fun setTab(c: DeviceInfoActivity) {
        (delegate as ScannerListener).setTab(c)
    }

    /**
     * Converts the permission-to-granted map into PackageManager codes in the map's iteration
     * order, e.g. {CAMERA=true, LOCATION=false} gives [PERMISSION_GRANTED, PERMISSION_DENIED].
     */
    override fun onActivityResult(o: Any?) {
        val result = o as Map<String, Boolean>

        val permissions = (delegate as z0.d0_2)

        val permissions2 = result.keys.toTypedArray()

        val grantList = ArrayList(result.values)

        val grantResults = IntArray(grantList.size)

        for (i in grantList.indices) {
            grantResults[i] = if (grantList[i]) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }

        // pollFirst removes the oldest entry from C; when C is empty the method returns without
        // calling anything else.
        val pendingRequest = permissions.C.pollFirst() as a0_2? ?: return

        val who = pendingRequest.f

        permissions.c.f(who)
    }

    override fun setVibrate(c: DeviceInfoActivity) {
        (delegate as ScannerListener).setVibrate(c)
    }

    override fun setReleaseScan(c: DeviceInfoActivity) {
        (delegate as ScannerListener).setReleaseScan(c)
    }

    override fun setEnterKey(c: DeviceInfoActivity) {
        (delegate as ScannerListener).setEnterKey(c)
    }

    override fun setContinuousScan(c: DeviceInfoActivity) {
        (delegate as ScannerListener).setContinuousScan(c)
    }

    override fun setSuccessSound(c: DeviceInfoActivity, flag: Boolean) {
        (delegate as ScannerListener).setSuccessSound(c, flag)
    }

    /**
     * Looks for the panel whose menu is the root menu. If none matches, or R is null, closing does
     * nothing.
     */
    override fun onCloseMenu(menu: MenuBuilder, flag: Boolean) {

        val groupActivity = (delegate as e0_2)
        val rootMenu = menu.rootMenu
        val isSubMenu = rootMenu !== menu
        val searchedMenu = if (isSubMenu) rootMenu else menu

        // Find the menu panel that holds the root menu.
        val definedPanels = groupActivity.R
        val length = definedPanels?.size ?: 0
        var panel: d0_2? = null

        for (i in 0 until length) {
            val candidate = definedPanels!![i]
            if (candidate != null && candidate.h === searchedMenu) {
                // We found the panel that holds the menu.
                panel = candidate
                break
            }
        }
        if (panel != null) {
            // Closing a submenu always passes true to o, whatever flag was given; closing a root
            // menu passes the caller's flag.
            if (isSubMenu) {
                // This is a submenu being closed, close the panel as well.
                groupActivity.m(panel.a, panel, rootMenu)
                groupActivity.o(panel, true)
                return
            }
            groupActivity.o(panel, flag)
        }
    }

    override fun setOutputMode(c: DeviceInfoActivity) {
        (delegate as ScannerListener).setOutputMode(c)
    }

    override fun requestScanResult(c: DeviceInfoActivity) {
        (delegate as ScannerListener).requestScanResult(c)
    }

    /**
     * Clears any running animation on the child before removal; removeViewAt is called even when
     * no child exists at that index.
     */
    fun removeViewAtIndex(index: Int) {
        val rv = (delegate as RecyclerView)
        val child = rv.getChildAt(index)
        if (child != null) {
            child.clearAnimation()
        }
        rv.removeViewAt(index)
    }

    /**
     * Always returns true; the window callback is told only when the root menu opens, L is true
     * and W is false.
     */
    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        // Tell the window callback that the root menu was opened
        if (menu === menu.rootMenu && (delegate as e0_2).L) {
            val cb = (delegate as e0_2).q.callback
            if (cb != null && !(delegate as e0_2).W) {
                cb.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
            }
        }
        return true
    }

    override fun encode(contents: String, format: BarcodeFormat?, width: Int, height: Int): BitMatrix =
        encode(contents, format, width, height, null)

    override fun encode(contents: String,
                   format: BarcodeFormat?,
                   width: Int,
                   height: Int,
                   hints: Map<EncodeHintType, *>?
    ): BitMatrix {
        // Any format other than UPC-A throws, including null.
        if (format != BarcodeFormat.UPC_A) {
            throw IllegalArgumentException("Can only encode UPC-A, but got $format")
        }

        // A UPC-A code is the EAN-13 code with a leading zero, so "036000291452" is encoded as
        // "0036000291452"; the delegate must come from mode 1.
        return (delegate as EAN13Writer).encode("0$contents", BarcodeFormat.EAN_13, width, height, hints)
    }

    /**
     * Names sit at even indices and their values at the following odd index; the value is trimmed
     * but the name is stored as given, e.g. " gzip " is stored as "gzip".
     */
    fun addPair(name: String, value: String) {
        val list = (delegate as ArrayList<String>)
        list.add(name)
        list.add(value.trim())
    }

    /**
     * Copies the flat list into an array, so later changes to the list do not reach the returned
     * object.
     */
    fun buildStringArray(): d7.l_2 {
        val namesAndValues = (delegate as ArrayList<String>).toTypedArray()
        return d7.l_2(namesAndValues)
    }

    /**
     * Compares the name case-insensitively at even indices only and removes each matching name
     * together with its value.
     */
    fun removePairByName(name: String) {
        val list = (delegate as ArrayList<String>)
        var i = 0
        while (i < list.size) {
            if (name.equals(list[i], ignoreCase = true)) {
                list.removeAt(i)
                list.removeAt(i)
                // Cancels the following step so i stays put and the pair that shifted down is
                // checked next: [A,1,a,2,B,3] with "a" removes both A and a and leaves [B,3].
                i -= 2
            }
            i += 2
        }
    }

    /**
     * Groups the cursor's name/value rows into the delegate map keyed by the id in column 0,
     * creating each set on the first row with that id. It reads from the cursor's current position
     * and does not close the cursor; the result is the mutated map, and null is returned.
     */
    override fun apply(o: Any?): Any? {
        val map = delegate as HashMap<Long, MutableSet<z1.f_2>>

        val cursor = o as Cursor

        var rowNum: Long
        var name: String?
        var value: String?
        var set: MutableSet<z1.f_2>?
        while (cursor.moveToNext()) {

            rowNum = cursor.getLong(0)
            name = cursor.getString(1)
            value = cursor.getString(2)

            set = map[rowNum]

            if (set == null) { set = HashSet(); map[rowNum] = set }

            set.add(z1.f_2(name, value))
        }

        return null
    }

    override fun setTrimLeft(c: DeviceInfoActivity) {
        (delegate as ScannerListener).setTrimLeft(c)
    }

    /**
     * Each NFC callback posts a SettingsToastRunnable on the UI thread with its own code: 0 here,
     * 1 for a new tag, 2 for a failed write and 3 for a successful write.
     */
    override fun onError(status: String?) {
        val activity = (delegate as SettingsActivity)

        activity.runOnUiThread(SettingsToastRunnable(activity, status, 0))
    }

    override fun load(callback: EmojiCompat.MetadataRepoLoaderCallback) {
        // The executor has no core threads, at most one worker, an unbounded queue and a 15 second
        // keep-alive, so at most one background thread runs and it ends after idling.
        val threadFactory = v0.a_2("EmojiCompatInitializer")

        ThreadPoolExecutor(
            0,
            1,
            15L,
            TimeUnit.SECONDS,
            LinkedBlockingDeque<Runnable>(),
            threadFactory
        ).apply {
            allowCoreThreadTimeOut(true)
            // The executor itself is passed along with the wrapper and callback.
            execute(ActionRunnable(this@DelegateWrapper, callback, this, 1))
        }
    }

    override fun onWriteFailed(errorMessage: String) {
        val activity = (delegate as SettingsActivity)

        activity.runOnUiThread(SettingsToastRunnable(activity, errorMessage, 2))
    }

    override fun onTagScanned(tagData: String, flag: Boolean) {
        val t = System.currentTimeMillis()

        val activity = (delegate as SettingsActivity)

        // Ignore anything within one second of the last tag
        val elapsed = t - activity.lastTagTime
        if (elapsed < 1000L) {
            // Skipped and repeated tags leave lastTagTime unchanged, so both windows are measured
            // from the last tag that was shown.
            return
        }
        // The same tag again within three seconds
        if (elapsed < 3000L && activity.lastTagData == tagData) {
            activity.runOnUiThread(NfcWriteRunnable(activity, 1))
            return
        }
        activity.runOnUiThread(SettingsToastRunnable(activity, tagData, 1))
        activity.lastTagTime = t
        activity.lastTagData = tagData
    }

    override fun onWriteSucceeded(dataWritten: String) {
        val activity = (delegate as SettingsActivity)

        activity.runOnUiThread(SettingsToastRunnable(activity, dataWritten, 3))
    }

}
