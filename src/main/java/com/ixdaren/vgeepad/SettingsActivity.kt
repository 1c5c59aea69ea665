package com.ixdaren.vgeepad

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.bridge.DeviceInfoActivity
import app.bridge.NfcWriteRunnable
import app.bridge.SettingsClickListener
import app.delegate.DelegateWrapper
import app.nfc.NfcManager

/**
 * Device settings: website, accessibility settings, IR setup and NFC status buttons, and an NFC
 * reader that shows each tag and, on a second tap of the same tag, writes "vgee" to it.
 */
class SettingsActivity : DeviceInfoActivity() {

    @JvmField var lastWriteTime = 0L
    lateinit var nfcManager: NfcManager
    lateinit var btnIr: TextView
    @JvmField val writeTimeoutTask = NfcWriteRunnable(this, 0)
    var lastTagTime = 0L
    var lastTagData: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<View>(R.id.btnWebsite).setOnClickListener(SettingsClickListener(this, 0))
        findViewById<View>(R.id.btnAccessibility).setOnClickListener(SettingsClickListener(this, 1))
        btnIr = findViewById(R.id.btnIr)
        btnIr.setOnClickListener(SettingsClickListener(this, 2))
        findViewById<View>(R.id.btnNfc).setOnClickListener(SettingsClickListener(this, 3))
        nfcManager = NfcManager(this)
        nfcManager.attach(DelegateWrapper(this as Any?))
    }

    override fun onResume() {
        super.onResume()
        nfcManager.startReading()
    }

    override fun onPause() {
        super.onPause()
        nfcManager.stopReading()
    }
}
