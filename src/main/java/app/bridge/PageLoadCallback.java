/*
 * Handles the string result of a JavaScript evaluation run after a page load. One of two failure
 * results makes the activity run UI action 3. Any other result marks the page loaded, runs and
 * clears the queued callbacks, sends a login event with the cached device id, and disables the
 * page's context menu. In both cases the web view is made visible if it isn't already.
 */
package app.bridge;

import android.view.View;
import android.webkit.ValueCallback;

import app.device.DeviceIdHolder;
import com.ixdaren.vgeepad.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PageLoadCallback implements ValueCallback {
    public final MainActivity activity;

    public PageLoadCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        String value = (String) obj;
        Intrinsics.checkNotNullParameter(value, "value");
        String result = value.toString();
        // evaluateJavascript delivers a JSON-encoded value, so these literals are compared with
        // their surrounding quotes.
        if (Intrinsics.areEqual(result, "\"\"") || Intrinsics.areEqual(result, "\"网页无法打开\"")) {
            MainActivity mainActivity = this.activity;
            mainActivity.runOnUiThread(new UiActionTask(mainActivity, 3));
        } else {
            MainActivity mainActivity = this.activity;
            mainActivity.pageLoaded = true;
            // Locking the list keeps other threads from adding callbacks while the queue is run
            // and then cleared.
            synchronized (mainActivity.pendingCallbacks) {
                ArrayList callbacks = mainActivity.pendingCallbacks;
                int size = callbacks.size();
                int i = 0;
                while (i < size) {
                    Object callback = callbacks.get(i);
                    i++;
                    ((Function0) callback).invoke();
                }
                mainActivity.pendingCallbacks.clear();
            }
            LinkedHashMap map = new LinkedHashMap<>();
            map.put("type", "login");
            map.put("data", DeviceIdHolder.cachedId);
            this.activity.dispatchJsEvent(map, false);
            // The flag on document keeps the contextmenu listener from being added a second time
            // when this runs again for the same document.
            this.activity.getWebView().evaluateJavascript("if (document._contextMenuDisabled==undefined || !document._contextMenuDisabled) {document._contextMenuDisabled = true;document.addEventListener('contextmenu', function(e) {e.preventDefault();}); }", new EmptyValueCallback(1));
        }
        if (this.activity.getWebView().getVisibility() == View.VISIBLE) {
            return;
        }
        this.activity.getWebView().setVisibility(View.VISIBLE);
    }
}
