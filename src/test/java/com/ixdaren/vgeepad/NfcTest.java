package com.ixdaren.vgeepad;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.webkit.WebView;

import app.bridge.JsBridge;
import app.nfc.NfcManager;

import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NfcTest {
    static final byte[] ID = {1, 0x2A};
    static final int RO = Ndef.NDEF_MODE_READ_ONLY, RW = Ndef.NDEF_MODE_READ_WRITE;
    static final String WRITE = "{\"action\":\"write_nfc\",\"data\":\"abc\"}";
    /** Payloads the tag service stand-in was asked to write ("format" for a format). */
    static final List<String> written = new ArrayList<>();

    /** A tag with one technology (6 NDEF, 7 NdefFormatable, 1 NFC-A) on a tag service stand-in. */
    static Tag tag(byte[] id, int tech, int cardState, String text) {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[]{INfcTag.class}, (p, m, a) -> {
                    if (m.getName().equals("ndefWrite")) {
                        written.add(new String(((NdefMessage) a[1]).getRecords()[0].getPayload(), UTF_8));
                    } else if (m.getName().equals("formatNdef")) {
                        written.add("format");
                    }
                    Class<?> r = m.getReturnType(); // every call succeeds
                    return r == boolean.class ? (Object) true : r == int.class ? (Object) 0 : null;
                });
        Bundle extras = new Bundle();
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 100);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, cardState);
        if (text != null) {
            extras.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(NdefRecord.createTextRecord("en", text)));
        }
        Tag t = new Tag(id, new int[]{tech}, new Bundle[]{extras}, 0, 0L, service);
        t.setConnectedTechnology(tech); // Robolectric's shadow connect() skips this step
        return t;
    }

    static NfcAdapter nfc(boolean enabled) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(enabled);
        return adapter;
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** "type target data" of the last event handed to the page. */
    static String js(MainActivity m) throws Exception {
        String s = shadowOf(m.getWebView()).getLastEvaluatedJavascript();
        JSONObject o = new JSONObject(URLDecoder.decode(s.substring(s.indexOf("('") + 2, s.indexOf("')")), "UTF-8"));
        return o.getString("type") + " " + o.getString("target") + " " + o.getString("data");
    }

    MainActivity main;

    @Before
    public void setUp() {
        written.clear();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    void start() {
        nfc(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void read(Tag t) {
        main.exclusiveCallPending = false;
        shadowOf(nfc(true)).dispatchTagDiscovered(t);
    }

    @Test
    public void noAdapterOrNfcOffIsReportedAndReaderModeFollowsResumeAndPause() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("设备不支持NFC功能", ShadowToast.getTextOfLatestToast());
        assertEquals("execVgeeCmd write_nfc exception", js(main));
        ShadowNfcAdapter.setNfcHardwareExists(true);
        NfcAdapter adapter = nfc(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("请在系统设置中开启NFC功能", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(adapter).isInReaderMode());
        nfc(true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shadowOf(adapter).isInReaderMode());
        c.pause();
        assertFalse(shadowOf(adapter).isInReaderMode());
    }

    @Test
    public void aTagReadReachesThePageAsAnNfcEvent() throws Exception {
        start();
        read(tag(ID, 6, RO, "hello"));
        assertEquals("nfc active hello#012A", js(main));
    }

    @Test
    public void aTagReadBeforeAnyPageHasLoadedReachesThePage() throws Exception {
        start();
        main.setWebView(new WebView(main)); // no URL yet
        read(tag(ID, 6, RO, "hello"));
        assertEquals("nfc active hello#012A", js(main));
    }

    @Test
    public void eventTargetsByPageAndTagContent() throws Exception {
        start();
        read(tag(ID, 1, 0, null));
        assertEquals("nfc active @012A#012A", js(main));
        main.lastEventTime -= 1100; // the repeat rules read the wall clock
        main.getWebView().loadUrl("https://portal.example/main/_vgee_pad_login.php");
        read(tag(new byte[]{7}, 6, RO, "hi"));
        assertEquals("nfc init hi#07", js(main));
    }

    @Test
    public void theSameTagIsIgnoredWithinOneSecondAndOnlyToastedWithinThree() throws Exception {
        start();
        Tag t = tag(ID, 6, RO, "hello");
        read(t);
        int toasts = ShadowToast.shownToastCount();
        read(t);
        assertEquals(toasts, ShadowToast.shownToastCount());
        main.lastEventTime -= 1500; // the repeat rules read the wall clock
        read(t);
        assertEquals("NFC:hello#012A", ShadowToast.getTextOfLatestToast());
        main.getWebView().evaluateJavascript("x", null);
        main.lastEventTime -= 2000;
        read(t);
        assertEquals("nfc active hello#012A", js(main));
    }

    @Test
    public void writeNfcWritesTheTextAndRepliesBindnfc() throws Exception {
        start();
        new JsBridge(main).execVgeeCmd(WRITE);
        read(tag(ID, 6, RW, null));
        assertEquals("[\u0002enabc]", written.toString());
        assertEquals("execVgeeCmd bindnfc abc#012A", js(main));
    }

    @Test
    public void failedWritesExceptionsAndFormattableTags() throws Exception {
        start();
        new JsBridge(main).execVgeeCmd(WRITE);
        read(tag(ID, 6, RO, null));
        assertEquals("写入失败: 写入失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("execVgeeCmd write_nfc error", js(main));
        read(tag(null, 6, RW, null)); // no id: NfcTagRunnable throws while the write is reported
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("写入失败: 写卡异常: "));
        written.clear();
        read(tag(ID, 7, 0, null));
        assertEquals("[format, \u0002enabc]", written.toString());
        assertEquals("execVgeeCmd bindnfc abc#012A", js(main));
    }

    @Test
    public void noTagWithinTenSecondsCancelsTheWrite() throws Exception {
        start();
        JsBridge bridge = new JsBridge(main);
        bridge.execVgeeCmd(WRITE);
        read(tag(ID, 6, RW, null));
        main.nfcWriteStartTime -= 10500; // the timeout reads the wall clock
        idle(10500);
        assertEquals("execVgeeCmd bindnfc abc#012A", js(main));
        bridge.execVgeeCmd(WRITE);
        main.nfcWriteStartTime -= 10500;
        idle(10500);
        assertEquals("execVgeeCmd write_nfc cancel", js(main));
        assertFalse(main.nfcManager.reading);
    }

    @Test
    public void aSecondWriteNfcRestartsTheTenSecondWindow() throws Exception {
        start();
        JsBridge bridge = new JsBridge(main);
        bridge.execVgeeCmd(WRITE);
        idle(300);
        bridge.execVgeeCmd(WRITE);
        main.nfcWriteStartTime -= 10_200; // the timeout reads the wall clock
        idle(10_200); // the first command's timeout was due now
        assertTrue(main.nfcManager.reading);
        idle(300);
        assertFalse(main.nfcManager.reading);
    }

    @Test
    public void recordsDecode() {
        byte[] utf16 = {(byte) 0x82, 'e', 'n', 0, 'h', 0, 'i'};
        short wk = NdefRecord.TNF_WELL_KNOWN;
        NdefMessage msg = new NdefMessage(NdefRecord.createTextRecord("en", "hello"),
                NdefRecord.createUri("https://vgee.example/x"), NdefRecord.createMime("text/plain", "raw".getBytes(UTF_8)),
                new NdefRecord(wk, NdefRecord.RTD_TEXT, null, utf16),
                new NdefRecord(wk, NdefRecord.RTD_SMART_POSTER, null, new byte[]{1}));
        assertEquals("hello|https://vgee.example/x|raw|hi", NfcManager.messageToText(msg));
        assertEquals("", NfcManager.decodeTextRecord(new NdefRecord(wk, NdefRecord.RTD_TEXT, null, new byte[]{2, 'e', 'n'})));
        assertEquals("http://", NfcManager.decodeUriRecord(new NdefRecord(wk, NdefRecord.RTD_URI, null, new byte[]{3})));
    }
}
