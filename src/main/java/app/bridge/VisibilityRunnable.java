/*
 * Sets MainActivity's WebView back to VISIBLE, reversing the INVISIBLE state that AppWebViewClient
 * sets at page start and on errors; mode 0 and every other mode do the same thing.
 */
package app.bridge;

import android.view.View;

import com.ixdaren.vgeepad.MainActivity;

/** 显示 WebView 的 Runnable */
public final class VisibilityRunnable implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public VisibilityRunnable(MainActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                activity.getWebView().setVisibility(View.VISIBLE);
                break;
            default:
                activity.getWebView().setVisibility(View.VISIBLE);
                break;
        }
    }
}
