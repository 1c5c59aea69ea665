/*
 * Static one-call wrappers for building text-precomputation parameters and for setting the
 * window's display-cutout mode.
 */
package app.bridge;

import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.WindowManager;

public abstract class WindowTextCompat {

    public static PrecomputedText.Params.Builder newParamsBuilder(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        // The Params object that build returns is not kept by this method.
        builder.build();
    }

    public static void setCutoutModeShortEdges(WindowManager.LayoutParams layoutParams) {
        // Lets the window's content extend into display cutouts on the screen's short edges.
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
