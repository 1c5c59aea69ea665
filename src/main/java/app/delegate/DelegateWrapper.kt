package app.delegate

import a2.b_2

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

import androidx.recyclerview.widget.RecyclerView

import c0.i_2

import com.google.android.gms.location.LocationAvailability
import com.ixdaren.vgeepad.SettingsActivity

import app.alerts.d0_2
import app.alerts.e0_2
import app.alerts.m0_2

import app.bridge.z_2

import h2.g
import h2.h_2
import h2.k_2
import h2.l_2

import app.nfc.c_2

import i1.g1_2
import i1.i0_2
import i1.j0_2

import app.alert.m_2

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import k.y_2

import l.n_2

import t4.e_2

import z0.a0_2

import z1.d_2

@Suppress("UNCHECKED_CAST")
class DelegateWrapper: m5.a_2, e_2, y_2, c_2, g1_2, l_2, n_2, h_2, v0.h_2, b_2,
    c.b_2, z1.e_2 {

    @JvmField
    val delegate: Any?

    // 1: EAN-13 writer, 3: name/value list, otherwise the backend picked by the j5 configuration
    constructor(mode: Int) {
        when (mode) {
            1 -> delegate = a5.f_2(0)
            3 -> delegate = ArrayList<String>(20)
            else -> {
                var backend: Any? = null
                // For a configuration value other than 1 or 2, the delegate stays null.
                if (j5.a_2.a().a == 2) {
                    if (x5.c_2.i == null) {
                        // The check is repeated under the lock, so concurrent first callers create
                        // only one instance.
                        synchronized(x5.c_2::class.java) {
                            if (x5.c_2.i == null) {
                                x5.c_2.i = x5.c_2(0)
                            }
                        }
                    }
                    backend = x5.c_2.i
                } else if (j5.a_2.a().a == 1) {
                    backend = s5.c_2.T()
                }
                delegate = backend
            }
        }
    }

    constructor(delegate: Any?) { this.delegate = delegate }

    companion object {
        @JvmField
        var instance: DelegateWrapper? = null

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
        // This keeps the application context instead of the given context, so a short-lived
        // context is not retained.
        this.delegate = context.applicationContext
    }

    constructor(target: k_2, unusedArg: g) {
        this.delegate = target
    }

    override fun I(): Int {
        return (delegate as i0_2).E()
    }

    override fun a(c: g5.c_2) {
        (delegate as m5.a_2).a(c)
    }

    override fun b(c: g5.c_2) {
        (delegate as m5.a_2).b(c)
    }

    override fun e(context: Context) {
        (delegate as m5.a_2).e(context)
    }

    override fun c(c: g5.c_2) {
        (delegate as m5.a_2).c(c)
    }

    override fun d(c: g5.c_2) {
        (delegate as m5.a_2).d(c)
    }

    override fun z(c: g5.c_2) {
        (delegate as m5.a_2).z(c)
    }

    override fun accept(o: Any?, o1: Any?) {
        val request = delegate as i2.l_2?
        val client: com.google.android.gms.common.internal.a_2 = o as k2.d_2
        val taskSource = o1 as b3.d_2
        val service: r2.a_2 = client.o() as k2.a_2
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(service.c)
        r2.c_2.a
        // A missing request is written as a 0 marker
        if (request == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            request.writeToParcel(parcel, 0)
        }
        try {
            // One-way transaction with code 1
            service.b.transact(1, parcel, null, 1)
        } finally {
            parcel.recycle()
        }
        // The task is completed only after the transaction is sent. If transact throws, this line
        // is never reached.
        taskSource.a(null)
    }

    override fun B(view: View) =
        view.top - (view.layoutParams as j0_2).b.top - (view.layoutParams as j0_2).topMargin

    override fun f(c: g5.c_2) {
        (delegate as m5.a_2).f(c)
    }

    override fun L(view: View) =
        view.bottom + (view.layoutParams as j0_2).b.bottom + (view.layoutParams as j0_2).bottomMargin

    override fun H(index: Int): View? {
        return (delegate as i0_2).u(index)
    }

    override fun g(c: g5.c_2) {
        (delegate as m5.a_2).g(c)
    }

    override fun h(c: g5.c_2) {
        (delegate as m5.a_2).h(c)
    }

    override fun y(): Int {
        return (delegate as i0_2).o - (delegate as i0_2).B()
    }

    override fun A(): Any? {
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
            // The transaction is marked successful only when the query and row mapping finish
            // without throwing. endTransaction then commits it, and otherwise rolls it back.
            database.setTransactionSuccessful()
            contexts
        } finally {
            database.endTransaction()
        }

        // Each context is passed on only after the transaction has ended.
        list.forEach { (f.h as m0_2).z(it, 1, false) }

        return null
    }


    override fun i(c: g5.c_2) {
        (delegate as m5.a_2).i(c)
    }

    override fun t(listener: m_2) {
        val availability: LocationAvailability = delegate as LocationAvailability

        if (availability.i < 1000) {
            return
        }

        (listener.g as h5.d_2).a
    }

    override fun j(c: g5.c_2) {
        (delegate as m5.a_2).j(c)
    }

    override fun w(o: Any?) {
        val result = o as Map<String, Boolean>

        val permissions = (delegate as z0.d0_2)

        val permissions2 = result.keys.toTypedArray()

        val grantList = ArrayList(result.values)

        val grantResults = IntArray(grantList.size)

        for (i in grantList.indices) {
            // A granted permission maps to 0 and a denied one to -1.
            grantResults[i] = if (grantList[i]) 0 else -1
        }

        // When no request is pending, the method returns without doing anything more.
        val pendingRequest = permissions.C.pollFirst() as a0_2? ?: return

        val who = pendingRequest.f

        permissions.c.f(who)
    }

    override fun k(c: g5.c_2) {
        (delegate as m5.a_2).k(c)
    }

    override fun l(c: g5.c_2) {
        (delegate as m5.a_2).l(c)
    }

    override fun n(c: g5.c_2) {
        (delegate as m5.a_2).n(c)
    }

    override fun o(c: g5.c_2) {
        (delegate as m5.a_2).o(c)
    }

    override fun p(c: g5.c_2, flag: Boolean) {
        (delegate as m5.a_2).p(c, flag)
    }

    override fun m(menu: k.n_2, flag: Boolean) {

        val groupActivity = (delegate as e0_2)
        val rootMenu = menu.k()
        val isSubMenu = rootMenu !== menu
        val searchedMenu = if (isSubMenu) rootMenu else menu

        // Find the menu panel that holds the root menu.
        val definedPanels = groupActivity.R
        // A null panel array is treated as empty, so no panel is found.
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
            if (isSubMenu) {
                // This is a submenu being closed, close the panel as well.
                groupActivity.m(panel.a, panel, rootMenu)
                groupActivity.o(panel, true)
                return
            }
            groupActivity.o(panel, flag)
        }
    }

    override fun q(c: g5.c_2) {
        (delegate as m5.a_2).q(c)
    }

    override fun r(c: g5.c_2) {
        (delegate as m5.a_2).r(c)
    }

    fun removeViewAtIndex(index: Int) {
        val rv = (delegate as RecyclerView)
        val child = rv.getChildAt(index)
        if (child != null) {
            RecyclerView.I(child)
            child.clearAnimation()
        }
        // The removal happens even when no child exists at the index.
        rv.removeViewAt(index)
    }

    override fun C(menu: k.n_2): Boolean {
        // Tell the window callback that the root menu was opened
        if (menu === menu.k() && (delegate as e0_2).L) {
            val cb = (delegate as e0_2).q.callback
            if (cb != null && !(delegate as e0_2).W) {
                cb.onMenuOpened(108, menu)
            }
        }
        // The method always returns true, whether or not the callback was notified.
        return true
    }

    override fun s(contents: String,
                   format: t4.a_2?,
                   width: Int,
                   height: Int,
                   hints: Map<*, *>?
    ): w4.b_2 {
        // Only UPC-A is accepted, and any other format throws before encoding.
        if (format != t4.a_2.UPC_A) {
            throw IllegalArgumentException("Can only encode UPC-A, but got $format")
        }

        // A UPC-A code becomes an EAN-13 code by prefixing a 0, so the digits are handed to the
        // EAN-13 writer with that leading zero.
        return (delegate as a5.f_2).s("0$contents", t4.a_2.EAN_13, width, height, hints)
    }

    fun addPair(name: String, value: String) {
        val list = (delegate as ArrayList<String>)
        list.add(name)
        // Only the value is trimmed, and the name is stored as given.
        list.add(value.trim())
    }

    fun buildStringArray(): d7.l_2 {
        val namesAndValues = (delegate as ArrayList<String>).toTypedArray()
        return d7.l_2(namesAndValues)
    }

    /**
     * The list holds flat name/value pairs, so a match at index i drops the name and then its
     * value, which has shifted down to i. For example, [A,1,B,2] with "a" becomes [B,2]. Stepping
     * back by 2 and then forward by 2 leaves i where it was, so the pair that moved into that slot
     * is checked next.
     */
    fun removePairByName(name: String) {
        val list = (delegate as ArrayList<String>)
        var i = 0
        while (i < list.size) {
            // Names compare case-insensitively, and every pair with a matching name is removed,
            // not only the first.
            if (name.equals(list[i], ignoreCase = true)) {
                list.removeAt(i)
                list.removeAt(i)
                i -= 2
            }
            i += 2
        }
    }

    override fun apply(o: Any?): Any? {
        val map = delegate as HashMap<Long, MutableSet<z1.f_2>>

        val cursor = o as Cursor

        z1.g.j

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

    override fun M(c: g5.c_2) {
        (delegate as m5.a_2).M(c)
    }

    override fun onStatusUpdate(status: String?) {
        val activity = (delegate as SettingsActivity)

        activity.runOnUiThread(z_2(activity, status, 0))
    }

    override fun u(callback: m4.a_2) {
        val threadFactory = v0.a_2("EmojiCompatInitializer")

        // There are no core threads and at most one worker, and tasks queue without limit in the
        // deque. Combined with core timeout, the thread exits after 15 idle seconds.
        ThreadPoolExecutor(
            0,
            1,
            15L,
            TimeUnit.SECONDS,
            LinkedBlockingDeque<Runnable>(),
            threadFactory
        ).apply {
            allowCoreThreadTimeOut(true)
            execute(h5.b_2(this@DelegateWrapper, callback, this, 1))
        }
    }

    override fun onError(errorMessage: String) {
        val activity = (delegate as SettingsActivity)

        activity.runOnUiThread(z_2(activity, errorMessage, 2))
    }

    override fun onWriteResult(tagData: String, flag: Boolean) {
        val t = System.currentTimeMillis()

        val activity = (delegate as SettingsActivity)

        // Ignore anything within one second of the last tag
        val elapsed = t - activity.lastTagTime
        // lastTagTime is updated only when a tag is reported, so a burst of reads cannot keep
        // pushing the one-second window forward.
        if (elapsed < 1000L) {
            return
        }
        // The same tag again within three seconds
        if (elapsed < 3000L && activity.lastTagData == tagData) {
            activity.runOnUiThread(g5.y_2(activity, 1))
            return
        }
        activity.runOnUiThread(z_2(activity, tagData, 1))
        activity.lastTagTime = t
        activity.lastTagData = tagData
    }

    override fun onMessage(dataWritten: String) {
        val activity = (delegate as SettingsActivity)

        activity.runOnUiThread(z_2(activity, dataWritten, 3))
    }

}
