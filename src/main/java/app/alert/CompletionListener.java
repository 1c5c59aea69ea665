package app.alert;

import android.media.MediaPlayer;

/**
 * Releases a notification sound's player when it finishes, and forgets it on the helper if it is
 * still the current one.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final Notifier helper;
    public final int kind;

    public CompletionListener(Notifier helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        mp.release();
        if (helper.mediaPlayer == mp) {
            helper.mediaPlayer = null;
        }
    }
}
