package com.ixdaren.vgeepad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.bridge.DeviceInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashHandsOverToMainWhichLoadsTheLoginPageWithTheDeviceId() throws Exception {
        MainActivity main = RunApp.launch();
        WebView webView = main.findViewById(R.id.VgUserBox);
        assertEquals("https://portal.example/main/pad_login.php?sysid=" + DeviceInfoActivity.deviceId(main),
                shadowOf(webView).getLastLoadedUrl());
    }
}
