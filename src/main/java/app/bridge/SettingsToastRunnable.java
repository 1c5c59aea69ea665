/*
 * Shows one short toast on SettingsActivity, with type picking the text. 0 shows message as is, 1
 * adds an NFC recognition prefix, 2 adds a write-failure prefix, and any other value adds a
 * write-success prefix. Because it is a Runnable, the toast can be posted to the UI thread from
 * other code.
 */
package app.bridge;

import android.widget.Toast;

import com.ixdaren.vgeepad.SettingsActivity;

public final class SettingsToastRunnable implements Runnable {
    public final int type;
    public final SettingsActivity activity;
    public final String message;

    public SettingsToastRunnable(SettingsActivity activity, String message, int type) {
        this.type = type;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        switch(type) {
            case 0:
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(activity, "NFC识别: "+message, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(activity, "写入失败: "+message, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, "写入成功: "+message, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
