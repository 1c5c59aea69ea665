/*
 * A null intent is tolerated: its action becomes null, which compares unequal with
 * ACTION_SCREEN_OFF without throwing.
 */
package app.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

/**
 * 锁屏广播：只比对 action 是否为锁屏，不做其他处理
 */
public final class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;

        Intrinsics.areEqual(action, Intent.ACTION_SCREEN_OFF);
    }
}
