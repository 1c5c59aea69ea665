package app.alert;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import app.bridge.UiActionTask;

import com.ixdaren.vgeepad.MainActivity;

/**
 * The main screen's alert helper: plays the notification sound and vibrates.
 */
public final class Notifier {
    public final MainActivity activity;
    public MediaPlayer mediaPlayer;

    public Notifier(MainActivity activity) {
        this.activity = activity;
    }

    public final void stopPlayback() {
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // never started or already stopped
            }
            player.release();
            mediaPlayer = null;
        }
    }

    // UiActionTask 15 plays the notification sound through this helper.
    public final void playNotificationSound() {
        new UiActionTask(activity, 15).run();
    }

    public final void vibrate(long ms) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (ms <= 0 || vibrator == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(ms);
        }
    }
}
