package com.ixdaren.vgeepad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import app.alert.Notifier;
import app.alerts.DispatchTask;
import app.bridge.DeviceInfoActivity;
import app.bridge.JsBridge;
import app.bridge.UiActionTask;

import java.io.File;
import java.nio.file.Files;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The page's VgeeDev.execVgeeCmd commands, the alert helper and the photo entry. */
@RunWith(RobolectricTestRunner.class)
public class BridgeAlertsTest {
    private static final int[] STREAMS = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_NOTIFICATION,
            AudioManager.STREAM_RING, AudioManager.STREAM_ALARM, AudioManager.STREAM_SYSTEM};
    private MainActivity main;
    private JsBridge bridge;
    private AudioManager audio;
    private Vibrator vibrator;
    private HandlerThread bridgeThread;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        bridge = new JsBridge(main);
        audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        volumes(100, 15, 15, 15, 15, 15);
        bridgeThread = new HandlerThread("JavaBridge");
        bridgeThread.start();
    }

    @After
    public void tearDown() {
        bridgeThread.quit();
    }

    private void volumes(int max, int... current) {
        shadowOf(audio).setStreamMaxVolume(max);
        for (int i = 0; i < STREAMS.length; i++) audio.setStreamVolume(STREAMS[i], current[i], 0);
    }

    /** Runs work on the bridge thread as the WebView does, then runs what it posted to the UI. */
    private <T> T onBridge(Callable<T> work) throws Exception {
        Object[] out = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        new Handler(bridgeThread.getLooper()).post(() -> {
            try {
                out[0] = work.call();
            } catch (Throwable t) {
                out[1] = t;
            }
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        if (out[1] != null) throw (Exception) out[1];
        return (T) out[0];
    }

    private JSONObject cmd(String json) throws Exception {
        return new JSONObject(onBridge(() -> bridge.execVgeeCmd(json)));
    }

    /** The last event evaluated in the WebView: on_vgee_call('<URL-encoded JSON>'). */
    private JSONObject lastEvent() throws Exception {
        String js = shadowOf(main.webView).getLastEvaluatedJavascript();
        String arg = js.substring(js.indexOf("on_vgee_call('") + 14, js.indexOf("')"));
        return new JSONObject(URLDecoder.decode(arg, "UTF-8"));
    }

    private void assertReply(String target, String data) throws Exception {
        JSONObject event = lastEvent();
        assertEquals("execVgeeCmd", event.getString("type"));
        assertEquals(target, event.getString("target"));
        assertEquals(data, event.getString("data"));
        assertEquals(DeviceInfoActivity.deviceId(main), event.getString("vgsid"));
    }

    @Test
    public void playAlertFromTheBridgeThreadIsAnsweredRepliedAndVibrates() throws Exception {
        String json = "{\"action\":\"play_alert\",\"useSystemSound\":false,\"duration\":300}";
        String before = shadowOf(main.webView).getLastEvaluatedJavascript();
        String[] seenOnBridge = new String[1];
        JSONObject answer = new JSONObject(onBridge(() -> {
            String r = bridge.execVgeeCmd(json);
            seenOnBridge[0] = shadowOf(main.webView).getLastEvaluatedJavascript();
            return r;
        }));
        assertEquals("the reply is evaluated on the UI thread", before, seenOnBridge[0]);
        assertEquals("play_alert", answer.getString("action"));
        assertEquals("", answer.getString("result"));
        assertEquals(200, answer.getInt("code"));
        assertEquals(json, answer.getString("message"));
        assertReply("play_alert", "");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void otherCommandsReplyAndBadInputIsReported() throws Exception {
        assertEquals("play_sound", cmd("{\"action\":\"play_sound\"}").getString("action"));
        assertReply("play_sound", "");
        assertEquals(State.STARTED, shadowOf(main.alertHelper.mediaPlayer).getState());
        // play_vibrate does nothing (FeedbackRunnable 0) and replies play_vibrate
        main.alertHelper.stopPlayback();
        cmd("{\"action\":\"play_vibrate\"}");
        assertReply("play_vibrate", "");
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(main.alertHelper.mediaPlayer);
        // an unknown action: blank toast, "exception" reply
        ShadowToast.reset();
        assertEquals("dance", cmd("{\"action\":\"dance\"}").getString("action"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertReply("exception", "");
        JSONObject error = cmd("not json");
        assertEquals("error", error.getString("status"));
        assertTrue(error.has("message"));
    }

    @Test
    public void playAlertPicksSoundOrVibrationFromTheFirstNonZeroVolume() throws Exception {
        // {music, notification, ring, alarm, system} of 100, useSystemSound -> {sound, vibrating}
        Object[][] cases = {
                {new int[]{0, 31, 5, 5, 5}, true, true, false},   // music 0: notification's 31 > 30
                {new int[]{31, 0, 0, 0, 0}, false, false, true},  // > 30 without system sound
                {new int[]{30, 0, 0, 0, 0}, true, true, true},    // 11..30 vibrates, sound too
                {new int[]{11, 0, 0, 0, 0}, false, false, true},
                {new int[]{10, 90, 0, 0, 0}, true, false, true},  // <= 10 only vibrates
                {new int[]{0, 0, 0, 0, 0}, true, true, false},    // all 0 counts as 50
        };
        for (Object[] c : cases) {
            int[] v = (int[]) c[0];
            volumes(100, v[0], v[1], v[2], v[3], v[4]);
            main.alertHelper.stopPlayback();
            vibrator.cancel();
            new DispatchTask(new JSONObject().put("useSystemSound", c[1]), 2, main).run();
            String at = Arrays.toString(v) + " " + c[1];
            assertEquals(at, c[2], main.alertHelper.mediaPlayer != null);
            assertEquals(at, c[3], shadowOf(vibrator).isVibrating());
            if ((Boolean) c[3]) assertEquals(500, shadowOf(vibrator).getMilliseconds());
        }
    }

    @Test
    public void notifierPlaysStopsVibratesAndReleasesThePlayerWhenDone() {
        Notifier helper = main.alertHelper;
        volumes(20, 10, 20, 20, 20, 20);
        helper.playNotificationSound();
        MediaPlayer first = helper.mediaPlayer;
        helper.playNotificationSound();
        MediaPlayer second = helper.mediaPlayer;
        assertEquals(State.END, shadowOf(first).getState());
        assertEquals(State.STARTED, shadowOf(second).getState());
        assertEquals(0.5f, shadowOf(second).getLeftVolume(), 0.001f);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(State.END, shadowOf(second).getState());
        assertNull(helper.mediaPlayer);

        helper.playNotificationSound();
        MediaPlayer third = helper.mediaPlayer;
        helper.stopPlayback();
        assertEquals(State.END, shadowOf(third).getState());
        assertNull(helper.mediaPlayer);

        helper.vibrate(0);
        assertFalse(shadowOf(vibrator).isVibrating());
        helper.vibrate(250);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void writeNfcArmsTheWriteAndCancelsItAfterTenAndAHalfSeconds() throws Exception {
        assertEquals("write_nfc", cmd("{\"action\":\"write_nfc\",\"data\":\"card-7\"}").getString("action"));
        assertEquals("请在10秒内将NFC卡放置刷卡处", ShadowToast.getTextOfLatestToast());
        assertTrue(main.nfcManager.reading);
        assertEquals("card-7", main.nfcManager.pendingText);
        assertTrue(Math.abs(System.currentTimeMillis() - main.nfcWriteStartTime) < 5000);
        main.nfcWriteStartTime -= 10_500; // the timeout reads the wall clock, not the looper's
        ShadowLooper.idleMainLooper(10400, TimeUnit.MILLISECONDS);
        assertTrue(main.nfcManager.reading);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(main.nfcManager.reading);
        assertNull(main.nfcManager.pendingText);
        assertEquals("NFC写入超时，任务取消", ShadowToast.getTextOfLatestToast());
        assertReply("write_nfc", "cancel");
    }

    @Test
    public void printPaperWithoutPrinterRepliesErrorAndChecksTheJsonArray() throws Exception {
        main.isSerialReady = false;
        cmd("{\"action\":\"print_paper\",\"data\":\"[]\"}");
        assertEquals("打印失败（无打印模块）", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertReply("print_paper", "error");
        main.isSerialReady = true;
        for (String data : new String[]{"not an array", "[]"}) {
            ShadowToast.reset();
            cmd("{\"action\":\"print_paper\",\"data\":\"" + data + "\"}");
            assertEquals("打印内容格式异常(J)，请核实", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void photoStopsAtTheBlankFilePrefixAndWithoutCameraToasts() throws Exception {
        while (shadowOf(main).getNextStartedActivity() != null) { } // onCreate's permission requests
        onBridge(() -> { bridge.selectFileForBase64("photo1", 2, "S-42"); return null; });
        assertEquals("无法启动相机", ShadowToast.getTextOfLatestToast());
        assertEquals("photo1", main.pendingFieldId);
        assertEquals(2, main.lastSelectedIndex);
        assertEquals("S-42", main.lastScanData);

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent("android.media.action.IMAGE_CAPTURE"), camera);
        try {
            onBridge(() -> { bridge.selectFileForBase64("photo1", 2, "S-42"); return null; });
            fail("the blank file-name prefix \"_\" should stop File.createTempFile");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("Prefix"));
        }
        assertNull(main.pendingImageUri);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPhotoThatCannotBeDecodedIsDroppedWithoutACrash() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File file = new File(main.getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), "not an image".getBytes());
        main.pendingImageUri = Uri.fromFile(file);
        new UiActionTask(main, 9).run();
        assertEquals(Uri.fromFile(file), main.pendingImageUri); // nothing was handed to the page
    }

    @Test
    public void printContentRules() throws Exception {
        assertEquals("A{5Lit5paH}1{5rWL6K+V}", JsBridge.processChinese("A中文1测试"));
        assertEquals("plain", JsBridge.processChinese("plain"));

        String t256 = "x".repeat(256);
        assertTrue(JsBridge.validateText(t256).getFirst());
        assertEquals("文本数据过长 (257字符)，请控制在256字符以内", JsBridge.validateText(t256 + "y").getSecond());
        assertTrue(JsBridge.validateText("a\tb\nc").getFirst());
        assertEquals("文本包含非法控制字符", JsBridge.validateText("a\bb").getSecond());
        assertFalse(JsBridge.validateText("a\u000bb").getFirst());

        assertEquals("二维码数据过长 (501字符)，请控制在500字符以内", JsBridge.validateQrcode("q".repeat(501)).getSecond());
        assertTrue(JsBridge.validateQrcode("q".repeat(500)).getFirst());
        assertFalse(JsBridge.validateQrcode("a\rb").getFirst());
        assertEquals("", JsBridge.validateQrcode("a\u0001").getSecond());

        assertTrue(JsBridge.validateBarcode("AB12cd").getFirst());
        assertEquals("条码不支持中文，请使用数字或字母", JsBridge.validateBarcode("AB条码").getSecond());
        assertEquals("", JsBridge.validateBarcode("AB\t1").getSecond());
        // blank allowed-symbol set: every symbol is rejected, listed after a blank prefix
        assertEquals("-, _", JsBridge.validateBarcode("A-B_C").getSecond());
        assertEquals("-", JsBridge.validateBarcode("A-").getSecond());
        assertEquals("条码数据过长 (81字符)，请控制在80字符以内", JsBridge.validateBarcode("1".repeat(81)).getSecond());
        assertTrue(JsBridge.validateBarcode("1".repeat(80)).getFirst());
    }
}
