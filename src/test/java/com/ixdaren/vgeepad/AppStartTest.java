package com.ixdaren.vgeepad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.bridge.CrashHandler;
import app.bridge.DeviceInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

    // the splash installs the crash handler JVM-wide; later tests must not inherit it
    @After
    public void restore() {
        CrashHandler.instance = null;
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void splashHandsOverToMainWhichLoadsTheLoginPageWithTheDeviceId() throws Exception {
        MainActivity main = RunApp.launch();
        WebView webView = main.findViewById(R.id.VgUserBox);
        assertEquals("https://portal.example/main/pad_login.php?sysid=" + DeviceInfoActivity.deviceId(main),
                shadowOf(webView).getLastLoadedUrl());
    }
}
