package app.bridge;

import android.webkit.ValueCallback;

import com.ixdaren.vgeepad.MainActivity;

/**
 * Discards evaluateJavascript results. Every mode does nothing.
 */
public final class EmptyValueCallback implements ValueCallback {
    public final int mode;

    public EmptyValueCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        switch (this.mode) {
            case 0:
                boolean scanEnabled = MainActivity.sScanEnabled;
                return;
            default:
                return;
        }
    }
}
