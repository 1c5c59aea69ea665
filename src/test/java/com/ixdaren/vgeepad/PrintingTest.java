package com.ixdaren.vgeepad;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import app.alert.PrintUtil;
import app.alert.WorkerThread;
import app.device.DeviceConfig;
import app.bridge.JsBridge;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Reader;
import comm.CommServiceHost;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** Label printing on the "pda-601" through the serial-port and comm-service stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintingTest.TurningBitmap.class)
public class PrintingTest {
    private static final byte[] START = {0x1B, 0x40, 0x1D, 0x28, 0x46, 4, 0, 1, 0, 52, 0};
    private File dir;
    private final CommServiceHost host = new CommServiceHost();

    /**
     * Robolectric's legacy bitmaps keep no pixels for a bitmap made through a turning Matrix (native
     * graphics cannot load here: the stand-in package "fonts" hides Robolectric's fonts/). The app's
     * only such Matrix is PrintUtil.rotate180's half turn: this shadow turns the pixels.
     */
    @Implements(Bitmap.class)
    public static class TurningBitmap extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap createBitmap(Bitmap src, int x, int y, int w, int h, Matrix m, boolean filter) {
            int[] px = new int[w * h];
            src.getPixels(px, 0, w, x, y, w, h);
            for (int i = 0, j = px.length - 1; m != null && !m.isIdentity() && i < j; i++, j--) {
                int t = px[i];
                px[i] = px[j];
                px[j] = t;
            }
            return Bitmap.createBitmap(px, w, h, src.getConfig());
        }
    }

    @Before
    public void setUp() throws Exception {
        reset();
        dir = Files.createTempDirectory("port").toFile();
        System.setProperty("serialport.dir", dir.getPath());
        ShadowBuild.setModel("PDA-601");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("comm_com_service").setPackage("com.android.settings"),
                new ComponentName("com.android.settings", "CommService"), host);
    }

    @After
    public void tearDown() throws Exception {
        // closing the port ends the reader thread (IOException); it is not left spinning on a stale stream
        if (PrintUtil.inputStream != null) PrintUtil.inputStream.close();
        if (PrintUtil.outputStream != null) PrintUtil.outputStream.close();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof WorkerThread) t.join(2000);
        reset();
        System.clearProperty("serialport.dir");
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }

    private static void reset() {
        PrintUtil.service = null;
        PrintUtil.connected = false;
        PrintUtil.chunks.clear();
        PrintUtil.chunkIndex = PrintUtil.chunkCount = 0;
        PrintUtil.pollCount = 1;
        PrintUtil.receiveBuffer.setLength(0);
        PrintUtil.pageBitmap = null;
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
    }

    private byte[] tx() throws Exception {
        return Files.readAllBytes(new File(dir, "ttyS1.tx").toPath());
    }

    /** The printer sends bytes; waits until the reader has taken them (connected turns true). */
    private void feed(int... bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, "ttyS1.rx"), true)) {
            byte[] data = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
            out.write(data); // at once, so the reader gets them in one read
        }
        for (int i = 0; i < 250 && !PrintUtil.connected; i++) Thread.sleep(20);
        Thread.sleep(50);
        assertTrue(PrintUtil.connected);
    }

    private static void print(MainActivity main, String items) throws Exception {
        new JsBridge(main).execVgeeCmd(new org.json.JSONObject().put("action", "print_paper").put("data", items).toString());
    }

    private static String reply(MainActivity main) throws Exception {
        WebView webView = main.findViewById(R.id.VgUserBox);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        return js == null ? "" : URLDecoder.decode(js, "UTF-8");
    }

    /** Ready main screen after a first job the silent printer did not take (warm-up while not connected). */
    private MainActivity afterFirstJob() throws Exception {
        MainActivity main = start();
        idle(3000);
        print(main, "[{\"type\":\"text\",\"value\":\"x\"}]");
        assertFalse(reply(main).contains("\"target\":\"print_paper\""));
        idle(2000);
        assertTrue(reply(main).contains("\"target\":\"print_paper\",\"vgsid\""));
        assertTrue(reply(main).contains("\"data\":\"ok\""));
        return main;
    }

    @Test
    public void startOnPda601PowersThePrinterWritesInitAndGsFAndIsReadyAfter3s() throws Exception {
        long t0 = SystemClock.uptimeMillis();
        MainActivity main = start();
        assertArrayEquals(START, tx());
        Bitmap logo = BitmapFactory.decodeResource(main.getResources(), R.drawable.vglogo);
        assertEquals(logo.getWidth() + "x" + logo.getHeight(), PrintUtil.pageBitmap.getWidth() + "x" + PrintUtil.pageBitmap.getHeight());
        idle(500);
        List<List<Integer>> power = new ArrayList<>();
        for (List<Integer> call : host.received) if (call.get(0) != 2) power.add(call);
        assertEquals(asList(asList(3, 0), asList(1, 72, 1), asList(1, 150, 1), asList(1, 151, 1), asList(1, 158, 1)), power);
        idle(t0 + 2999 - SystemClock.uptimeMillis());
        assertFalse(main.isSerialReady);
        idle(1);
        assertTrue(main.isSerialReady);
    }

    @Test
    public void serialInputBecomesHexIsBufferedAndPolledThenConnectedDropsAtTheBlankContains() throws Exception {
        MainActivity main = start();
        feed(0x1A, 0xA5);
        assertEquals("1A A5 ", PrintUtil.received);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1A A5 ", PrintUtil.receiveBuffer.toString());
        idle(199);
        assertTrue(PrintUtil.connected);
        idle(1);
        // CommandTask 2: received.contains("") is always true
        assertFalse(PrintUtil.connected);
        assertEquals("", PrintUtil.receiveBuffer.toString());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.qs.getmassage", last.getAction());
        assertEquals(1, last.getIntExtra("message", -1));
    }

    @Test
    public void printPaperBarcodeReachesThePortAsRasterWhileConnected() throws Exception {
        MainActivity main = afterFirstJob();
        byte[] before = tx();
        // the first job's warm-up wrote ESC @ only
        assertArrayEquals(new byte[]{0x1B, 0x40}, Arrays.copyOfRange(before, START.length, before.length));
        feed(0x00);
        print(main, "[{\"type\":\"barcode\",\"value\":\"VG2024\"},{\"type\":\"text\",\"value\":\"hello\"}]");
        idle(200);
        byte[] all = tx();
        byte[] out = Arrays.copyOfRange(all, before.length, all.length);
        // 240 x 120 dots and nothing else: the text item stops at its blank charset (its lines never reach write)
        assertEquals(8 + 30 * 120, out.length);
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0, 30, 0, 120, 0}, Arrays.copyOf(out, 8));
        // the image is turned half a turn: read row 60 right to left
        BitArray row = new BitArray(240 + 40);
        for (int x = 0; x < 240; x++) {
            int bit = 239 - x;
            if ((out[8 + 60 * 30 + bit / 8] & (0x80 >> (bit % 8))) != 0) row.set(20 + x);
        }
        assertEquals("VG2024", new Code128Reader().decodeRow(0, row, null).getText());
    }

    @Test
    public void barcodeTheEncoderCannotTakePrintsNothingAndDoesNotCrash() throws Exception {
        MainActivity main = afterFirstJob();
        byte[] before = tx();
        feed(0x00);
        print(main, "[{\"type\":\"barcode\",\"value\":\"caf\u00e9\"}]"); // a letter outside Code 128
        idle(200);
        assertEquals(before.length, tx().length);
    }

    @Test
    public void deviceConfigKeepsItsDefaultsForAModelWithoutThreeFields() {
        ShadowSystemProperties.override("ro.cw.model", "C61P");
        assertEquals("unknown", DeviceConfig.uartPath);
        assertEquals(Build.DISPLAY.toUpperCase(), DeviceConfig.model);
    }

    @Test
    public void printPaperRefusesWhenNotReadyAndToastsBadArraysAndInvalidItems() throws Exception {
        MainActivity main = start();
        print(main, "[{\"type\":\"text\",\"value\":\"x\"}]");
        assertEquals("打印失败（无打印模块）", ShadowToast.getTextOfLatestToast());
        idle(999);
        assertFalse(reply(main).contains("\"data\":\"error\""));
        idle(1);
        assertTrue(reply(main).contains("\"target\":\"print_paper\",\"vgsid\""));
        assertTrue(reply(main).contains("\"data\":\"error\""));
        idle(2000);
        for (String bad : new String[]{"[]", "{\"type\":\"text\"}"}) {
            ShadowToast.reset();
            print(main, bad);
            assertEquals("打印内容格式异常(J)，请核实", ShadowToast.getTextOfLatestToast());
        }
        print(main, "[{\"type\":\"text\",\"value\":\"a\\u0001b\"},{\"type\":\"title\",\"value\":\"" + "t".repeat(257)
                + "\"},{\"type\":\"qrcode\",\"value\":\"" + "q".repeat(501) + "\"},{\"type\":\"barcode\",\"value\":\"A-1\"},"
                + "{\"type\":\"barcode\",\"value\":\"" + "1".repeat(81) + "\"}]");
        assertTrue(ShadowToast.showedToast("文本包含非法控制字符"));
        assertTrue(ShadowToast.showedToast("文本数据过长 (257字符)，请控制在256字符以内"));
        assertTrue(ShadowToast.showedToast("二维码数据过长 (501字符)，请控制在500字符以内"));
        assertTrue(ShadowToast.showedToast("-"));
        assertTrue(ShadowToast.showedToast("条码数据过长 (81字符)，请控制在80字符以内"));
    }

    @Test
    public void firstJobWhileConnectedThrowsAtTheWarmUpsBlankData() throws Exception {
        // the warm-up codes carry "": encodeBitmap("") throws
        MainActivity main = start();
        idle(3000);
        feed(0x00);
        print(main, "[{\"type\":\"barcode\",\"value\":\"A1\"}]");
        assertThrows(IllegalArgumentException.class, () -> idle(200));
    }

    @Test
    public void qrcodeItemWhileConnectedThrowsAtTheBlankCharacterSet() throws Exception {
        MainActivity main = afterFirstJob();
        feed(0x00);
        print(main, "[{\"type\":\"qrcode\",\"value\":\"VG2024\"}]");
        assertThrows(java.nio.charset.IllegalCharsetNameException.class, () -> idle(200));
    }

    @Test
    public void toBytesPacksRowsMsbFirstWithDarkDotsAsOnes() {
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(7, 0, 0xFF7F7F7F); // gray 127: dark
        bitmap.setPixel(8, 0, Color.BLACK);
        bitmap.setPixel(9, 0, 0xFF808080); // gray 128: light
        bitmap.setPixel(1, 1, Color.RED); // gray 76: dark
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, (byte) 0x81, (byte) 0x80, 0x40, 0},
                PrintUtil.toBytes(bitmap));
    }

    @Test
    public void trimMatrixCutsToTheSetBitsAndLeavesAnEmptyMatrix() {
        BitMatrix matrix = new BitMatrix(6, 5);
        matrix.set(2, 1);
        matrix.set(3, 2);
        matrix.set(4, 3);
        BitMatrix expected = new BitMatrix(3, 3);
        expected.set(0, 0);
        expected.set(1, 1);
        expected.set(2, 2);
        assertEquals(expected, PrintUtil.trimMatrix(matrix));
        BitMatrix empty = new BitMatrix(4, 4);
        assertSame(empty, PrintUtil.trimMatrix(empty));
    }
}
