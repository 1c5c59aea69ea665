package com.ixdaren.vgeepad;

import static com.ixdaren.vgeepad.NfcTest.ID;
import static com.ixdaren.vgeepad.NfcTest.RO;
import static com.ixdaren.vgeepad.NfcTest.RW;
import static com.ixdaren.vgeepad.NfcTest.nfc;
import static com.ixdaren.vgeepad.NfcTest.tag;
import static com.ixdaren.vgeepad.NfcTest.written;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.Tag;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    SettingsActivity s;

    @Before
    public void setUp() {
        written.clear();
        pm.setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    String click(int id) {
        s.findViewById(id).performClick();
        return shadowOf(s).getNextStartedActivity().getAction();
    }

    String tap(Tag t) {
        shadowOf(nfc(true)).dispatchTagDiscovered(t);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theFourButtons() {
        nfc(false);
        s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("请在系统设置中开启NFC功能", ShadowToast.getTextOfLatestToast());
        assertEquals("android.intent.action.VIEW", click(R.id.btnWebsite));
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", click(R.id.btnAccessibility));
        s.findViewById(R.id.btnIr).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((TextView) s.findViewById(R.id.btnIr)).setText("前往设置");
        s.findViewById(R.id.btnIr).performClick();
        assertEquals("此设备不支持红外功能", ShadowToast.getTextOfLatestToast());
        pm.setSystemFeature(PackageManager.FEATURE_CONSUMER_IR, true);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, click(R.id.btnIr));
        assertEquals(Settings.ACTION_NFC_SETTINGS, click(R.id.btnNfc));
        nfc(true);
        s.findViewById(R.id.btnNfc).performClick();
        assertEquals("NFC功能正常，可刷卡使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReadIsToastedAndTheSameTagTwiceWritesVgee() {
        nfc(true);
        s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("NFC识别: hello#012A", tap(tag(ID, 6, RO, "hello")));
        s.setLastTagTime(s.getLastTagTime() - 1500); // the repeat rules read the wall clock
        assertEquals("写入模式激活,10秒内再次刷卡将进行初始化写入", tap(tag(ID, 6, RO, "hello")));
        assertEquals("写入失败: 写入失败，请重试", tap(tag(ID, 6, RO, null)));
        assertEquals("写入成功: vgee#012A", tap(tag(ID, 6, RW, null)));
        assertEquals("[\u0002envgee]", written.toString());
        s.lastWriteTime -= 10500; // onWriteSucceeded leaves the timeout armed
        NfcTest.idle(10500);
        assertEquals("NFC写入超时，任务取消", ShadowToast.getTextOfLatestToast());
    }
}
