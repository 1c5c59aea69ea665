/*
 * Exercises UpdateManager's update check and package download against a local UpdateServer that
 * offers version "1.0.1" and a 100,000-byte package, with MainActivity running under Robolectric.
 * UpdateManager keeps its state in static fields, so reset() clears them both before and after
 * each test. The check and the download run off the main thread and post their results to it, so
 * await polls and idles the main looper between polls. Tests that set the server's hold latch
 * freeze the download halfway and release it with countDown.
 */
package com.ixdaren.vgeepad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import app.alert.UpdateManager;
import app.bridge.UiActionTask;
import app.callback.ActionCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final byte[] apk = new byte[100_000];
    private UpdateServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        reset();
        // The cast wraps, so index 256 becomes 0 and index 200 becomes -56; the repeating 0..255
        // pattern lets the byte comparison catch shifted or dropped chunks.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        server = new UpdateServer("1.0.1", apk);
        server.start();
        // The check URL is set before the activity is built, so a check that start-up schedules
        // asks the local server.
        UpdateManager.checkUrl = server.url(UpdateServer.VERSION_PATH);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // start-up's location-permission dialog, request and toast are not this test's
        ShadowDialog.reset();
        ShadowToast.reset();
        // getNextStartedActivity removes the intent it returns, so this loop empties the queue and
        // later calls see only intents these tests cause.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // With installs not allowed, a finished download asks for the unknown-sources setting;
        // only the install test turns this on.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(false); // a static of the shadow
    }

    @After
    public void tearDown() {
        // Releases a download held halfway so the server can stop.
        if (server.hold != null) server.hold.countDown();
        server.stop();
        reset();
    }

    /**
     * These statics outlive a single test, so clearing them at both ends keeps tests independent;
     * the job is cancelled before its field is nulled.
     */
    private static void reset() {
        UpdateManager.cancelJob();
        UpdateManager.job = null;
        UpdateManager.currentVersion = null;
        UpdateManager.activity = null;
        UpdateManager.errorListener = null;
        UpdateManager.updating = false;
        UpdateManager.checkUrl = null;
    }

    /**
     * Up to 250 rounds of 20 ms, about 5 s in all, idling the main looper each round so posted
     * results run; if the condition already holds, nothing sleeps.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The state task 8 sets, and the check it starts. */
    private void checkAs(String version) throws InterruptedException {
        UpdateManager.currentVersion = version;
        UpdateManager.activity = main;
        UpdateManager.errorListener = new ActionCallback(2, main);
        UpdateManager.check();
        // Waits for the background job, then idles once more so what it posted at the end, such as
        // the offer dialog, is shown.
        await(() -> UpdateManager.job.isCompleted());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checking as "1.0" against server version "1.0.1" brings up the offer, and its positive
     * button starts the download whose progress dialog is returned.
     */
    private ProgressDialog confirm() throws InterruptedException {
        checkAs("1.0");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(ProgressDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private File download() {
        return new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
    }

    @Test
    public void task8After60sHandsOverStateAndTheObserverStartsTheCheck() throws Exception {
        // The fake clock moves 59 s and then 1 s more, so the handover is shown to happen at 60 s
        // and not before.
        ShadowLooper.idleMainLooper(59_000, TimeUnit.MILLISECONDS);
        assertNull(UpdateManager.activity);
        ShadowLooper.idleMainLooper(1_000, TimeUnit.MILLISECONDS);
        assertEquals("1.0", UpdateManager.currentVersion);
        assertSame(main, UpdateManager.activity);
        assertEquals(2, UpdateManager.errorListener.kind);
        assertSame(main, UpdateManager.errorListener.activity);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Only the version path has been asked for; no package is fetched until the offer is
        // confirmed.
        assertEquals(Collections.singletonList(UpdateServer.VERSION_PATH), server.requests);
    }

    @Test
    public void newerVersionOffersUpdateOrExitAndTheSameVersionShowsNothing() throws Exception {
        // With equal versions the server is still asked once, but no dialog appears.
        server.version = "1.0";
        checkAs("1.0");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, server.requests.size());

        server.version = "1.0.1";
        checkAs("1.0");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertNotNull(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button of the offer finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void versionComparisonIsNumericPerDottedPart() {
        // Parts compare as numbers, so 10 beats 9; the "1.0.0" and "1.0" cases show a missing
        // trailing part acting like zero, and a null current version counts as older.
        assertTrue(UpdateManager.isNewer("1.10", "1.9"));
        assertTrue(UpdateManager.isNewer("1.0.1", "1.0"));
        assertTrue(UpdateManager.isNewer("2", "1.9.9"));
        assertTrue(UpdateManager.isNewer("1.0", null));
        assertFalse(UpdateManager.isNewer("1.0.0", "1.0"));
        assertFalse(UpdateManager.isNewer("1.0", "1.0"));
        assertFalse(UpdateManager.isNewer("0.9.9", "1.0"));
    }

    @Test
    public void badReplyAndUnreachableServerReachTheErrorHook() throws Exception {
        server.versionBody = "<html>busy</html>";
        checkAs("1.0");
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
        // With the server stopped the connection fails, giving a second toast, so both failures
        // reach the error listener and neither shows a dialog.
        server.stop();
        checkAs("1.0");
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void confirmDownloadsThePackageAndHandsItToTheInstallerThroughTheFileProvider() throws Exception {
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        FileProviderRoots.clear();
        ProgressDialog progress = confirm();
        assertEquals("正在下载", shadowOf(progress).getTitle());
        // The progress dialog cannot be cancelled by back or outside touches.
        assertFalse(shadowOf(progress).isCancelable());
        await(() -> !UpdateManager.updating);
        assertTrue(shadowOf(progress).hasBeenDismissed());
        assertArrayEquals(apk, Files.readAllBytes(download().toPath()));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package reaches the installer as a content URI under the app's fileprovider
        // authority with the download path.
        assertEquals("content://com.ixdaren.vgeepad.fileprovider/download/update.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void progressStepsASecondConfirmDoesNothingAndUnknownSourcesAreAskedFor() throws Exception {
        // The tests wait for 50% while this latch is set, so the server sends half the package and
        // waits until countDown.
        server.hold = new CountDownLatch(1);
        ProgressDialog progress = confirm();
        await(() -> message(progress).equals("正在下载更新包... 50%"));
        assertEquals(50, progress.getProgress());
        assertEquals(100, progress.getMax());

        // The first shown dialog is the offer; confirming it again while updating opens nothing
        // new, so there are still two dialogs and only one package request.
        Dialog offer = ShadowDialog.getShownDialogs().get(0);
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        server.hold.countDown();
        await(() -> !UpdateManager.updating);
        assertEquals("正在下载更新包... 100%", message(progress));
        assertEquals(1, Collections.frequency(server.requests, UpdateServer.PACKAGE_PATH));
        // setUp disallowed installs, so the app asks for the unknown-sources screen for its own
        // package instead of starting the installer.
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        assertEquals("package:com.ixdaren.vgeepad", ask.getDataString());
    }

    @Test
    public void cancelDismissesClearsUpdatingAndStopsTheDownload() throws Exception {
        server.hold = new CountDownLatch(1);
        ProgressDialog progress = confirm();
        await(() -> message(progress).equals("正在下载更新包... 50%"));
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(progress).hasBeenDismissed());
        assertFalse(UpdateManager.updating);

        server.hold.countDown();
        // After the hold is released, 500 ms gives any further writes time to land; a file shorter
        // than the package, no started activity and no toast show the download was dropped.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(download().length() < apk.length);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadFailureDismissesClearsUpdatingAndTellsTheUser() throws Exception {
        // A 404 on the package path makes the download fail.
        server.packageStatus = 404;
        ProgressDialog progress = confirm();
        await(() -> !UpdateManager.updating);
        assertTrue(shadowOf(progress).hasBeenDismissed());
        assertEquals("下载更新失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noCheckWithoutTheSettingOrWhileUpdatingAndTheObserverLetsGoOnDestroy() throws Exception {
        UpdateManager.checkUrl = null; // the update_check_url setting, empty here
        // Running task 8 with no check URL starts no job.
        new UiActionTask(main, 8).run();
        assertNull(UpdateManager.job);
        UpdateManager.checkUrl = server.url(UpdateServer.VERSION_PATH);
        UpdateManager.updating = true;
        // Resuming starts a check only while no update is in progress.
        controller.pause().resume();
        assertNull(UpdateManager.job);
        UpdateManager.updating = false;
        controller.pause().resume();
        assertNotNull(UpdateManager.job);
        await(() -> UpdateManager.job.isCompleted());
        // Destroying the activity clears the activity and error listener that UpdateManager held.
        controller.pause().stop().destroy();
        assertNull(UpdateManager.activity);
        assertNull(UpdateManager.errorListener);
    }
}
