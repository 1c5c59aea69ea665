/*
 * Runs on the UI thread: kind 0 does nothing, and any other kind reports a failed update check to
 * UpdateManager's error listener if one is set.
 */
package app.bridge;

import app.alert.UpdateManager;
import app.callback.ActionCallback;

public final class FeedbackRunnable implements Runnable {
    public final int kind;

    public FeedbackRunnable(int kind) {
        this.kind = kind;
    }

    private final void noop() {}

    @Override // java.lang.Runnable
    public final void run() {
      switch(kind) {
       case 0:
        break;
       default:
        ActionCallback listener = UpdateManager.errorListener;
        if (listener != null) {
            listener.onUpdateCheckFailed();
        }
       break;
      }
    }
}
