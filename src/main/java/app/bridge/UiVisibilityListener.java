package app.bridge;

import android.view.View;

import com.ixdaren.vgeepad.MainActivity;

public final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final MainActivity activity;

    public UiVisibilityListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnSystemUiVisibilityChangeListener
    public final void onSystemUiVisibilityChange(int i) {
        MainActivity mainActivity = this.activity;
        boolean scanEnabled = MainActivity.sScanEnabled;
        if ((i & 2) == 0) {
            mainActivity.setImmersiveMode();
        }
    }
}
