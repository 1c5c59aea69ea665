package com.ixdaren.vgeepad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/**
 * Starts the app under Robolectric (README: mvn test -Dtest=RunApp): the launcher activity, its
 * hand-over to MainActivity, the URL MainActivity loads and the view tree it shows. Surefire's
 * default includes skip this class, so the test run does not start it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        WebView webView = main.findViewById(R.id.VgUserBox);
        System.out.println("MainActivity loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("View tree:");
        print(main.getWindow().getDecorView(), "  ");
    }

    /** Starts SplashActivity and lets it hand over to MainActivity, as the launcher would. */
    static MainActivity launch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            // the data step sleeps on its own thread before it posts back
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("SplashActivity did not open MainActivity");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + id);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
