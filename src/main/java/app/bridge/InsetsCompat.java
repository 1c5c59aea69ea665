/*
 * Static wrappers around the window-inset, inset-animation and system-bar appearance platform
 * APIs, each making a single call.
 */
package app.bridge;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public abstract class InsetsCompat {

    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    public static WindowInsetsAnimation createAnimation(int mask, Interpolator interp, long dur) {
        return new WindowInsetsAnimation(mask, interp, dur);
    }

    public static void noOp() {
    }

    public static void setBuilderInsets(WindowInsets.Builder builder, int type, Insets insets) {
        builder.setInsets(type, insets);
    }

    /**
     * Passing the flag as both value and mask sets only that bit, which asks for dark status-bar
     * icons over a light background.
     */
    public static void setLightStatusBar(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    /**
     * A value of 0 with the same mask clears only the light-status-bar bit and leaves the other
     * appearance flags unchanged.
     */
    public static void clearLightStatusBar(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
