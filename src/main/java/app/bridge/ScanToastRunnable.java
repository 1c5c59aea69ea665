/*
 * Runs one UI action for MainActivity, chosen by kind, with message as its data or toast text.
 * Kind 0 hands the message to the page under the key base64 through window.onNativeFileSelected,
 * then clears the activity's pending field, row index and image URI. Kinds 1 and 6 and above show
 * a toast and dispatch an irscan event with target active. Kinds 2 to 5 only show toasts, either
 * plain or with a prefix.
 */
package app.bridge;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import app.device.DeviceIdHolder;

import com.ixdaren.vgeepad.MainActivity;

import java.io.File;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScanToastRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String message;

    public ScanToastRunnable(MainActivity mainActivity, String str, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.message = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    MainActivity mainActivity = this.activity;
                    // Read together with the row index and URI before the reset below, so this
                    // call uses the selection as it stood.
                    String str = mainActivity.pendingFieldId;
                    int rowIndex = mainActivity.lastSelectedIndex;
                    Uri uri = mainActivity.pendingImageUri;
                    String str2 = this.message;
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("fieldId", str);
                        jSONObject.put("base64", str2);
                        jSONObject.put("rowIndex", rowIndex);
                        // Building the argument with JSONObject escapes the message, so it is
                        // embedded in the script as an object literal holding fieldId, base64 and
                        // rowIndex.
                        String str3 = "window.onNativeFileSelected(" + jSONObject + ")";
                        WebView webView = mainActivity.getWebView();
                        webView.evaluateJavascript(str3, new EmptyValueCallback(0));
                        // The image file behind the URI is removed after the page has the data.
                        // The result of delete is ignored, and a null path skips the delete.
                        if (uri != null) {
                            String path = uri.getPath();
                            if (path != null) {
                                new File(path).delete();
                            }
                        }
                        // Resets the selection so a later pick starts fresh; -1 means no row is
                        // selected.
                        mainActivity.pendingFieldId = null;
                        mainActivity.lastSelectedIndex = -1;
                        mainActivity.pendingImageUri = null;
                        return;
                    } catch (JSONException e) {
                        // Rethrown unchecked, since run cannot declare JSONException.
                        throw sneakyThrow(e);
                    }
                }
            case 1:
                {
                    MainActivity mainActivity2 = this.activity;
                    Toast.makeText(mainActivity2, "IRH扫描: ".concat(this.message), 0).show();
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    linkedHashMap.put("type", "irscan");
                    linkedHashMap.put("target", "active");
                    linkedHashMap.put("vgsid", DeviceIdHolder.cachedId);
                    linkedHashMap.put("data", this.message);
                    mainActivity2.dispatchJsEvent(linkedHashMap, true);
                    return;
                }
            case 2:
                Toast.makeText(this.activity, this.message, 0).show();
                return;
            case 3:
                Toast.makeText(this.activity, "NFC:" + this.message, 0).show();
                return;
            case 4:
                Toast.makeText(this.activity, "写入失败: " + this.message, 0).show();
                return;
            case 5:
                Toast.makeText(this.activity, "写入成功: " + this.message, 0).show();
                return;
            // Reached for kind 6 and above: same as kind 1 apart from the toast prefix.
            default:
                {
                    MainActivity mainActivity3 = this.activity;
                    Toast.makeText(mainActivity3, "IRS扫描: " + this.message, 0).show();
                    LinkedHashMap linkedHashMap2 = new LinkedHashMap();
                    linkedHashMap2.put("type", "irscan");
                    linkedHashMap2.put("target", "active");
                    linkedHashMap2.put("vgsid", DeviceIdHolder.cachedId);
                    linkedHashMap2.put("data", this.message);
                    mainActivity3.dispatchJsEvent(linkedHashMap2, true);
                    return;
                }
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
