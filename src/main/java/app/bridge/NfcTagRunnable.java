/*
 * Runs one of two NFC follow-ups, chosen by the constructor that built it. Kind 0 (MainActivity
 * and string) forwards a read result to the page as a JS event. Kind 1 (NfcManager and Tag)
 * reports a write outcome through the manager's callback. writeMode picks the event shape for kind
 * 0, and for kind 1 it chooses between success and failure reporting.
 */
package app.bridge;

import android.nfc.Tag;
import android.webkit.WebView;
import android.widget.Toast;

import com.ixdaren.vgeepad.MainActivity;

import java.util.LinkedHashMap;

import app.device.DeviceIdHolder;
import app.nfc.NfcCallback;
import app.nfc.NfcManager;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NfcTagRunnable implements Runnable {
    /**
     * Fixed by the constructor: 1 for the NfcManager one and 0 for the MainActivity one.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final boolean writeMode;

    public NfcTagRunnable(boolean writeMode, NfcManager nfcManager, Tag tag) {
        this.kind = 1;
        this.writeMode = writeMode;
        this.owner = nfcManager;
        this.payload = tag;
    }

    @Override
    public final void run() {
        Integer index;
        int kind = this.kind;
        Object obj = this.payload;
        Object obj2 = this.owner;
        boolean writeMode = this.writeMode;
        switch (kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) obj2;
                String str = (String) obj;
                WebView webView = mainActivity.getWebView();
                String url = webView.getUrl();
                if (url != null) {
                    // Position of the login-page path in the current URL. Only a match after
                    // position 0 counts, which any URL with a scheme and host meets.
                    index = StringsKt.indexOf(url, "/main/_vgee_pad_login.php", 0, false);
                } else {
                    // No page loaded yet: not the login page.
                    index = -1;
                }
                Intrinsics.checkNotNull(index);
                // On the login page, data is sent with target init instead of active.
                if (index.intValue() > 0) {
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    linkedHashMap.put("type", "nfc");
                    linkedHashMap.put("target", "init");
                    linkedHashMap.put("vgsid", DeviceIdHolder.cachedId);
                    linkedHashMap.put("data", str);
                    mainActivity.dispatchJsEvent(linkedHashMap, true);
                    break;
                } else if (writeMode) {
                    Toast.makeText(mainActivity, "正在处理(U)", 0).show();
                    LinkedHashMap linkedHashMap2 = new LinkedHashMap();
                    linkedHashMap2.put("type", "nfc");
                    linkedHashMap2.put("target", "active");
                    linkedHashMap2.put("vgsid", DeviceIdHolder.cachedId);
                    linkedHashMap2.put("data", str);
                    mainActivity.dispatchJsEvent(linkedHashMap2, true);
                    break;
                } else if (!Intrinsics.areEqual(str, "")) {
                    Toast.makeText(mainActivity, "正在处理(C)", 0).show();
                    LinkedHashMap linkedHashMap3 = new LinkedHashMap();
                    linkedHashMap3.put("type", "nfc");
                    linkedHashMap3.put("target", "active");
                    linkedHashMap3.put("vgsid", DeviceIdHolder.cachedId);
                    linkedHashMap3.put("data", "@" + str + "#" + str);
                    mainActivity.dispatchJsEvent(linkedHashMap3, true);
                    break;
                } else {
                    // Only an empty string reaches this branch, so no event is dispatched.
                    Toast.makeText(mainActivity, "读卡失败(E): " + str, 0).show();
                    break;
                }
            default:
                NfcManager nfcManager = (NfcManager) obj2;
                Tag tag = (Tag) obj;
                if (writeMode) {
                    // Appends the tag ID in uppercase hex to pendingText, separated by #. For
                    // example, pendingText hello with ID bytes 0x04 and 0xA1 gives hello#04A1.
                    NfcCallback nfcCallback = (NfcCallback) nfcManager.callback;
                    if (nfcCallback != null) {
                        String str2 = (String) nfcManager.pendingText;
                        // Throws NullPointerException when no pendingText was stored.
                        Intrinsics.checkNotNull(str2);
                        byte[] id = tag.getId();
                        nfcCallback.onWriteSucceeded(str2 + "#" + ArraysKt.joinToString(id, "", "", "", -1, "...", new ResultMapper(3)));
                    }
                    // The pending state is cleared only on this success path, and even when no
                    // callback is set.
                    nfcManager.reading = false;
                    nfcManager.pendingText = null;
                } else {
                    // The failure path only reports through onWriteFailed and leaves reading and
                    // pendingText as they are.
                    NfcCallback nfcCallback2 = (NfcCallback) nfcManager.callback;
                    if (nfcCallback2 != null) {
                        nfcCallback2.onWriteFailed("写入失败，请重试");
                    }
                }
                return;
        }
    }

    public NfcTagRunnable(MainActivity mainActivity, String str, boolean writeMode) {
        this.kind = 0;
        this.owner = mainActivity;
        this.payload = str;
        this.writeMode = writeMode;
    }
}
