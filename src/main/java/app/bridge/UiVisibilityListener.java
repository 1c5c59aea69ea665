/*
 * Re-applies the activity's immersive mode whenever the system reports new visibility bits in
 * which the hide-navigation flag is cleared, meaning the navigation bar has reappeared.
 */
package app.bridge;

import android.view.View;

import com.ixdaren.vgeepad.MainActivity;

public final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final MainActivity activity;

    public UiVisibilityListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnSystemUiVisibilityChangeListener
    public final void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            activity.setImmersiveMode();
        }
    }
}
