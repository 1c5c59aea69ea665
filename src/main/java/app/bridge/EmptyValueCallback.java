/*
 * Discards the result of a WebView callback: every mode returns without acting, so it fits
 * wherever a ValueCallback is required but the value is unused.
 */
package app.bridge;

import android.webkit.ValueCallback;

public final class EmptyValueCallback implements ValueCallback {
    public final int mode;

    public EmptyValueCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }
}
