/*
 * Drives the splash screen in steps, one per kind, each posted to the activity's handler or UI
 * thread. Kind 3 posts a loading status, sleeps 500 ms on its own thread, then queues the default
 * kind, which sets dataLoaded. Kind 0 sets delayElapsed. Both kinds check the other's flag and
 * navigationBlocked, so whichever finishes second fills the progress bar and schedules kind 1
 * after 500 ms. Kind 1 opens MainActivity with a fade and schedules kind 2 to finish the splash
 * 300 ms later. Kind 4 fades in the app name.
 */
package app.bridge;

import android.app.ActivityOptions;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import app.alerts.DispatchTask;

import com.ixdaren.vgeepad.MainActivity;
import com.ixdaren.vgeepad.SplashActivity;

public final class SplashRunnable implements Runnable {
    public final int kind;
    public final SplashActivity activity;

    public SplashRunnable(SplashActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        SplashActivity splashActivity = this.activity;
        switch (kind) {
            case 0:
                {
                    splashActivity.delayElapsed = true;
                    // Navigation waits until data has loaded and no block is set; otherwise the
                    // default kind triggers it later.
                    if (!splashActivity.navigationBlocked && splashActivity.dataLoaded) {
                        ProgressBar loadingProgress = splashActivity.loadingProgress;
                        loadingProgress.setProgress(100);
                        splashActivity.handler.postDelayed(new SplashRunnable(splashActivity, 1), 500L);
                    }
                    return;
                }
            case 1:
                {
                    Intent intent = new Intent(splashActivity, MainActivity.class);
                    DisplayMetrics metrics = new DisplayMetrics();
                    splashActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // 1 when the screen is not wider than it is tall
                    intent.putExtra("preferred_orientation", metrics.widthPixels > metrics.heightPixels ? 0 : 1);
                    splashActivity.startActivity(intent,
                            ActivityOptions.makeCustomAnimation(splashActivity, android.R.anim.fade_in,
                                    android.R.anim.fade_out).toBundle());
                    // Finishing waits 300 ms after startActivity instead of happening at once.
                    splashActivity.handler.postDelayed(new SplashRunnable(splashActivity, 2), 300L);
                    return;
                }
            case 2:
                splashActivity.finish();
                return;
            case 3:
                {
                    splashActivity.runOnUiThread(new DispatchTask(splashActivity, 3, "数据加载..."));
                    try {
                        // This blocks the calling thread, so the UI updates around it go through
                        // runOnUiThread.
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        // Rethrown unchecked, since run cannot declare InterruptedException.
                        throw sneakyThrow(e);
                    }
                    splashActivity.runOnUiThread(new SplashRunnable(splashActivity, 5));
                    return;
                }
            case 4:
                {
                    Animation animation = AnimationUtils.loadAnimation(splashActivity, android.R.anim.fade_in);
                    // The 600 ms duration replaces the stock fade-in's own duration.
                    animation.setDuration(600L);
                    View appName = splashActivity.appName;
                    appName.startAnimation(animation);
                    return;
                }
            default:
                {
                    splashActivity.dataLoaded = true;
                    splashActivity.runOnUiThread(new DispatchTask(splashActivity, 3, "准备就绪..."));
                    // Mirrors kind 0's check, so navigation also starts when the delay ended
                    // before the data finished loading.
                    if (!splashActivity.navigationBlocked && splashActivity.dataLoaded && splashActivity.delayElapsed) {
                        ProgressBar loadingProgress = splashActivity.loadingProgress;
                        loadingProgress.setProgress(100);
                        splashActivity.handler.postDelayed(new SplashRunnable(splashActivity, 1), 500L);
                    }
                    return;
                }
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
