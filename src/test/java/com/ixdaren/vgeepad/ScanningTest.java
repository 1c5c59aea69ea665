/*
 * Runs MainActivity under Robolectric to check how barcode scans reach the web page: which scan
 * broadcasts and extras are taken, the two-second drop window, what scan keys start, and which
 * hardware scanner backend the device model and the device.platform property pick. Each test
 * starts the activity through start(), which sets model and platform before setup, then delivers
 * broadcasts through send() so receivers run on the idled main looper. Results are read from
 * toasts, from page() and from the broadcasts listed by sent(). The cached singletons and the
 * property are cleared before and after every test, and the service object is registered first, so
 * a backend chosen in one test does not carry into the next.
 */
package com.ixdaren.vgeepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import app.bridge.JsBridge;
import app.delegate.DelegateWrapper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import scanner.config.ScannerCommandSender;
import scanner.config.ScannerController;
import scanservice.ScannerServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScanningTest {
    private static final String SERVICE = "com.android.server.scannerservice.broadcast";
    private static final String IRSCAN = "com.vgee.irscan";
    private static final String START_SCAN = "com.android.server.scan.ACTION_START_SCAN";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Answers scan requests with its nextCode and records the result action and key the scanner
     * was configured with.
     */
    private final ScannerServiceStandIn service = new ScannerServiceStandIn();

    /**
     * Runs both before and after each test, because the cached instances and the platform property
     * decide the scanner backend when an activity starts.
     */
    @Before
    @After
    public void reset() {
        DelegateWrapper.instance = null;
        ScannerController.instance = null;
        ScannerCommandSender.instance = null;
        System.clearProperty("device.platform");
    }

    @Before
    public void registerService() {
        service.register(app);
    }

    /**
     * A null platform leaves the property unset, as reset() left it; idling lets posted start-up
     * work finish before the toasts are cleared, so a test sees only its own toasts.
     */
    private ActivityController<MainActivity> start(String model, String platform) {
        ShadowBuild.setModel(model);
        if (platform != null) {
            System.setProperty("device.platform", platform);
        }
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset(); // start-up toasts
        return c;
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The last evaluated script is URL-decoded before matching, so JSON fragments such as
     * "data":"扫码A1" can be searched as plain text.
     */
    private static String page(MainActivity main) throws Exception {
        main.exclusiveCallPending = false; // the page answered the last event
        return URLDecoder.decode(shadowOf(main.getWebView()).getLastEvaluatedJavascript(), "UTF-8");
    }

    /**
     * Each entry is the action, plus "|pkg=" and the package when one was set, so an empty package
     * shows as a trailing "|pkg=".
     */
    private List<String> sent(String prefix) {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction() != null && i.getAction().startsWith(prefix)) {
                actions.add(i.getAction() + (i.getPackage() == null ? "" : "|pkg=" + i.getPackage()));
            }
        }
        return actions;
    }

    /**
     * Arguments are down time, event time, action, key code, repeat, meta state, device id and
     * scan code; keys are tried by key code alone, e.g. key(311, 0), or by scan code alone, e.g.
     * key(0, 169).
     */
    private static KeyEvent key(int keyCode, int scanCode) {
        return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 0, scanCode);
    }

    /** Job 1: both scan actions reach the page after pause and resume, {Base64} runs decoded. */
    @Test
    public void scanBroadcastsReachThePageAcrossPauseAndResume() throws Exception {
        ActivityController<MainActivity> c = start("M1", null);
        c.pause().resume();
        MainActivity main = c.get();

        // The extra carries processChinese's encoded form; toast and page must both show the
        // decoded text.
        send(new Intent(SERVICE).putExtra("scannerdata", JsBridge.processChinese("扫码A1")));
        assertEquals("IRS扫描: 扫码A1", ShadowToast.getTextOfLatestToast());
        String js = page(main);
        assertTrue(js, js.contains("\"type\":\"irscan\"") && js.contains("\"data\":\"扫码A1\""));

        main.lastTickTime = 0; // 2 s later
        send(new Intent(IRSCAN).putExtra("data_string", "B2{x!}"));
        assertEquals("IRS扫描: B2{x!}", ShadowToast.getTextOfLatestToast()); // not Base64: kept
        assertTrue(page(main).contains("\"data\":\"B2{x!}\""));
    }

    /** Rule: which extra wins in the scan receiver. */
    @Test
    public void firstNonEmptyExtraWinsInItsOrder() {
        MainActivity main = start("M1", null).get();
        // Per the rows, the service action prefers scannerdata, then the datawedge key; the irscan
        // action prefers data_string, data, scannerdata, barcode, then code_string.
        String[][] cases = {
                // action, expected, then extra key/value pairs
                {SERVICE, "S", "scannerdata", "S", "com.symbol.datawedge.data_string", "W"},
                {SERVICE, "W", "scannerdata", "", "com.symbol.datawedge.data_string", "W", "data_string", "D"},
                {IRSCAN, "D", "data_string", "D", "data", "X"},
                {IRSCAN, "X", "data", "X", "scannerdata", "S", "barcode", "B"},
                {IRSCAN, "S", "scannerdata", "S", "barcode", "B", "code_string", "C"},
                {IRSCAN, "B", "barcode", "B", "code_string", "C"},
                {IRSCAN, "C", "code_string", "C"},
                {IRSCAN, null, "data", "", "barcode", "B"}, // an empty "data" still wins: nothing sent
        };
        for (String[] k : cases) {
            Intent intent = new Intent(k[0]);
            for (int i = 2; i < k.length; i += 2) {
                intent.putExtra(k[i], k[i + 1]);
            }
            // Cleared per case so the previous case's send neither leaves a toast to compare nor
            // drops this scan inside the two-second window.
            ShadowToast.reset();
            main.lastTickTime = 0;
            main.getScanReceiver().onReceive(main, intent);
            assertEquals(k[1] == null ? null : "IRS扫描: " + k[1], ShadowToast.getTextOfLatestToast());
        }
    }

    /** Rule: a scan within 2 s of the last one sent is dropped; a dropped scan does not extend it. */
    @Test
    public void scansWithinTwoSecondsOfTheLastSentAreDropped() {
        MainActivity main = start("M1", null).get();
        // 1500 ms ago lies inside the window, so this scan is dropped.
        long last = System.currentTimeMillis() - 1500; // the app reads the wall clock
        main.lastTickTime = last;
        send(new Intent(IRSCAN).putExtra("barcode", "1"));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(last, main.lastTickTime);
        // 2100 ms ago lies outside the window, so "2" is sent and restarts it; "3" follows at once
        // and is dropped.
        main.lastTickTime = System.currentTimeMillis() - 2100;
        send(new Intent(IRSCAN).putExtra("barcode", "2"));
        assertEquals("IRS扫描: 2", ShadowToast.getTextOfLatestToast());
        send(new Intent(IRSCAN).putExtra("barcode", "3"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Job 2: scan keys ask the scanner service without a scanner, the hardware scanner with one. */
    @Test
    public void scanKeysStartTheScanThatFits() {
        MainActivity plain = start("M1", null).get();
        // The service answers the F9 scan request with this code, shown as an IRS toast.
        service.nextCode = "K9";
        assertTrue(plain.dispatchKeyEvent(key(KeyEvent.KEYCODE_F9, 0)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("IRS扫描: K9", ShadowToast.getTextOfLatestToast()); // the service answered
        plain.dispatchKeyEvent(key(0, 169));
        plain.dispatchKeyEvent(key(0, 139));
        plain.dispatchKeyEvent(key(311, 0));
        assertEquals(3, sent(START_SCAN).size());
        assertEquals(0, sent("android.intent.action.START_BARCODE_RFID").size());

        // A second activity in the same test: singletons and recorded broadcasts are cleared so
        // the counts below cover only the handheld.
        reset();
        shadowOf(app).clearBroadcastIntents();
        MainActivity handheld = start("Handheld-X", "1").get();
        handheld.dispatchKeyEvent(key(KeyEvent.KEYCODE_F9, 0));
        handheld.dispatchKeyEvent(key(311, 0));
        handheld.dispatchKeyEvent(key(0, 249));
        assertEquals(0, sent(START_SCAN).size());
        assertEquals(2, sent("android.intent.action.START_BARCODE_RFID").size());
    }

    /** Job 3: on a handheld the scanner is configured and opened; its results reach the page. */
    @Test
    public void hardwareScannerResultsReachThePage() throws Exception {
        // Model C71T with platform "1" has a scanner; its configuration is seen through the values
        // the service recorded.
        MainActivity main = start("C71T", "1").get();
        assertTrue(main.isScannerAvailable());
        assertEquals("com.scanner.broadcast", service.resultAction);
        assertEquals("data", service.resultKey);

        service.nextCode = "H1";
        DelegateWrapper.getInstance().startScan(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("IRH扫描: H1", ShadowToast.getTextOfLatestToast());
        assertTrue(page(main).contains("\"data\":\"H1\""));

        int toasts = ShadowToast.shownToastCount();
        // An empty data extra counts as a failed scan and shows no toast.
        send(new Intent("com.scanner.broadcast").putExtra("data", "")); // failure broadcast
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** Rule: the platform type picks the backend; none on another type or another model. */
    @Test
    public void platformTypePicksTheScannerBackend() {
        // Platform "2" picks the com.rscja backend: 18 configuration broadcasts and none under
        // android.intent.action.
        start("p80", "2");
        List<String> rscja = sent("com.rscja.scanner.action.");
        assertEquals(18, rscja.size());
        // ScannerController's blank setPackage("") stays: a device delivers these nowhere
        assertTrue(rscja.get(0), rscja.get(0).endsWith("|pkg="));
        assertTrue(sent("android.intent.action.").isEmpty());

        reset();
        shadowOf(app).clearBroadcastIntents();
        // Platform "1" on this model sends its 18 configuration broadcasts under
        // android.intent.action instead.
        start("chainway", "1");
        assertEquals(18, sent("android.intent.action.").size());
        assertTrue(sent("com.rscja.").isEmpty());

        reset();
        shadowOf(app).clearBroadcastIntents();
        assertFalse(start("handheld", null).get().isScannerAvailable());
        // Broadcasts are not cleared here, so the check below covers both the handheld start and
        // the M1 start.
        reset();
        assertFalse(start("M1", "1").get().isScannerAvailable());
        assertTrue(sent("android.intent.action.").isEmpty() && sent("com.rscja.").isEmpty());
    }
}
