/*
 * Detects the soft keyboard by comparing the window's visible frame with a fixed full height kept
 * on MainActivity, then resizes the WebView's layout height to match. activity.hasPendingFlag
 * records whether the keyboard is currently treated as shown. As a result, a layout pass only acts
 * when the state changes between shown and hidden.
 */
package app.bridge;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ixdaren.vgeepad.MainActivity;

/** 键盘出现/消失时监听布局变化，用于调整 WebView 高度 */
public final class KeyboardLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity activity;
    public final View decorView;

    public KeyboardLayoutListener(MainActivity activity, View decorView) {
        this.activity = activity;
        this.decorView = decorView;
    }

    @Override
    public void onGlobalLayout() {
        // The full height is captured once from screenHeight() and reused, so a shrinking visible
        // frame is always measured against it.
        if (activity.lastLayoutHeight <= 0) {
            activity.lastLayoutHeight = activity.screenHeight();
        }
        
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int visibleH = rect.height();
        int fullH = activity.lastLayoutHeight; // 以固定的全屏高度为基准
        int keyboardH = fullH - visibleH; // 键盘高度
        
        // Example: fullH 2000 gives a threshold of 300; a visible frame of 1200 means keyboardH is
        // 800, so the keyboard counts as shown and the target height is 1200.
        boolean keyboardNow = keyboardH > (int)(fullH * 0.15); // 键盘高度超过屏幕高度 15% 认为是键盘弹出
        if (keyboardNow && !activity.hasPendingFlag) {
            // 键盘弹出 → 缩小 WebView 到可见区域
            activity.hasPendingFlag = true;
            // 计算目标高度：固定全屏高度 - 键盘高度
            int targetH = fullH - keyboardH;
            // Setting layout params only when the height differs avoids requesting another layout
            // pass for no change.
            if (targetH > 0 && targetH != activity.getWebView().getHeight()) {
                ViewGroup.LayoutParams lp = activity.getWebView().getLayoutParams();
                lp.height = targetH;
                activity.getWebView().setLayoutParams(lp);
            }
        } else if (!keyboardNow && activity.hasPendingFlag) {
            // 键盘收起 → 恢复 WebView 为全屏高度
            activity.hasPendingFlag = false;
            // 只有高度不一致时才恢复
            if (activity.getWebView().getHeight() != fullH) {
                ViewGroup.LayoutParams lp = activity.getWebView().getLayoutParams();
                lp.height = fullH; // 强制恢复为全屏高度
                activity.getWebView().setLayoutParams(lp);
                // 恢复高度后再向 WebView 投递一次界面任务
                activity.getWebView().post(new UiActionTask(activity, 18));
            }
        }
    }
}
