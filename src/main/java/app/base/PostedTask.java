package app.base;

import android.content.Context;
import android.widget.Toast;

import app.bridge.CrashHandler;

/**
 * Main-thread step posted by the app's background code. Kind 6: CrashHandler has written its
 * crash report and tells the user.
 */
public final class PostedTask implements Runnable {
    public final int kind;
    public final Object target;

    public PostedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6:
                Context context = ((CrashHandler) target).context;
                if (context != null) {
                    Toast.makeText(context, "程序异常，错误日志已保存", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }
}
