/*
 * Drives SplashActivity and MainActivity under Robolectric, with the test playing the web page. It
 * calls the WebViewClient and WebChromeClient callbacks by hand, answers JavaScript results
 * itself, and reads the scripts the activity evaluates. main() builds a set-up MainActivity with
 * camera permission, and web() swaps in a WebView that records every script. event() decodes the
 * JSON event embedded in a script, and splash() waits for the splash's background data step.
 * reset() runs both before and after each test because sRelaunchOnUnlock, CrashHandler.instance
 * and the default handler are static and would leak between tests.
 */
package com.ixdaren.vgeepad;

import static android.content.Intent.*;
import static android.view.KeyEvent.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.*;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.*;
import android.view.*;
import android.view.animation.*;
import android.webkit.*;
import app.bridge.*;
import app.device.DeviceIdHolder;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Start, page flow, keys and screen events. The test plays the page's part. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  /**
   * Read when the test instance is built, before any splash installs its CrashHandler, so reset()
   * can restore the runner's handler.
   */
  final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

  static class Web extends WebView { // keeps every script, not only the last
    final List<String> js = new ArrayList<>();
    Web(Context c) { super(c); }
    /**
     * Records first and then delegates, so the shadow still tracks the last script and its
     * callback.
     */
    @Override public void evaluateJavascript(String s, ValueCallback<String> c) { js.add(s); super.evaluateJavascript(s, c); }
  }

  @Before @After public void reset() {
    MainActivity.sRelaunchOnUnlock = false;
    CrashHandler.instance = null;
    Thread.setDefaultUncaughtExceptionHandler(saved);
  }

  /**
   * Runs main-looper tasks due within ms of the paused clock, advancing it.
   */
  static void idle(long ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }

  static MainActivity main() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Runs tasks posted during setup that are already due.
    idle(0);
    return m;
  }

  /**
   * Must go through setWebView so the activity sends its scripts to the recording view.
   */
  static Web web(MainActivity m) { Web w = new Web(m); m.setWebView(w); return w; }

  static JSONObject event(String js) throws Exception {
    // Takes the text between "call('" (six characters, hence the +6) and the first "');",
    // URL-decodes it, then parses it as JSON.
    return new JSONObject(URLDecoder.decode(js.substring(js.indexOf("call('") + 6, js.indexOf("');")), "UTF-8"));
  }

  static SplashActivity splash() throws Exception { // waits for the data step's thread
    SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // Polls at most 100 times with 50 ms sleeps, about five seconds, idling the main looper each
    // round so posted work runs; it returns even if the flag is still false.
    for (int i = 0; i < 100 && !s.dataLoaded; i++) { Thread.sleep(50); idle(0); }
    return s;
  }

  @Test public void splashShowsProgressAndOpensMainOnlyAfterDelayAndData() throws Exception {
    SplashActivity s = splash();
    Animation fade = shadowOf(s.appName).getAnimations().get(0);
    // The app name fades in over 600 ms.
    assertTrue(fade instanceof AlphaAnimation && fade.getDuration() == 600);
    assertEquals("准备就绪...", s.loadingText.getText().toString());
    assertFalse(s.delayElapsed); // data done, minimum delay not over: nothing opens
    assertEquals(0, s.loadingProgress.getProgress());
    assertNull(shadowOf(s).getNextStartedActivity());
    // After 1000 ms the progress bar is full, but nothing opens until another 800 ms have passed.
    idle(1000);
    assertEquals(100, s.loadingProgress.getProgress());
    idle(800);
    assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    assertTrue(s.isFinishing());
  }

  @Test public void splashWaitsForTheDataStepAfterTheDelay() throws Exception {
    SplashActivity s = splash();
    // Clearing the flag replays the opposite order, with the delay finishing while data is still
    // pending.
    s.dataLoaded = false; // replay with the delay ending first
    idle(3000);
    assertTrue(s.delayElapsed);
    assertNull(shadowOf(s).getNextStartedActivity());
    assertEquals(0, s.loadingProgress.getProgress());
    // With navigationBlocked set, a SplashRunnable run by hand followed by 500 ms of idling opens
    // nothing; once the flag is cleared, the same steps open the next activity.
    s.navigationBlocked = true;
    new SplashRunnable(s, 5).run();
    idle(500);
    assertNull(shadowOf(s).getNextStartedActivity());
    s.navigationBlocked = false;
    new SplashRunnable(s, 5).run();
    idle(500);
    assertNotNull(shadowOf(s).getNextStartedActivity());
  }

  @Test public void titledPageIsLoadedRunsQueuedCallbacksAndGetsTheLoginEvent() throws Exception {
    MainActivity m = main();
    // Fetched before web(m) swaps the view, so this is the activity's own client, later called
    // with the recording view.
    WebViewClient client = shadowOf(m.getWebView()).getWebViewClient();
    Web w = web(m);
    boolean[] ran = {false};
    // A callback queued before load must run once the page counts as loaded, leaving the queue
    // empty.
    m.pendingCallbacks.add((Function0<Unit>) () -> { ran[0] = true; return Unit.INSTANCE; });
    client.onPageFinished(w, "https://portal.example/main/pad_login.php");
    // Finishing the page makes the activity ask for the title.
    assertEquals("document.title", shadowOf(w).getLastEvaluatedJavascript());
    // A non-empty JSON-quoted title marks the page as loaded.
    shadowOf(w).getLastEvaluatedJavascriptCallback().onReceiveValue("\"门户\"");
    assertTrue(m.pageLoaded && ran[0] && m.pendingCallbacks.isEmpty());
    // Script 0 is the title query, script 1 is the login event carrying the cached id, and script
    // 2 registers the contextmenu handling.
    JSONObject login = event(w.js.get(1));
    assertEquals("login " + DeviceIdHolder.cachedId, login.get("type") + " " + login.get("data"));
    assertTrue(w.js.get(2).contains("contextmenu"));
  }

  @Test public void emptyOrUnopenedTitleLoadsTheErrorPageWithTheReloadUrl() {
    // Both an empty JSON string and this specific title count as a failed load.
    for (String title : new String[] {"\"\"", "\"网页无法打开\""}) {
      MainActivity m = main();
      Web w = web(m);
      new PageLoadCallback(m).onReceiveValue(title);
      assertFalse(m.pageLoaded);
      ShadowWebView.LoadDataWithBaseURL page = shadowOf(w).getLastLoadDataWithBaseURL();
      assertEquals("file:///android_asset/", page.baseUrl);
      // The error page embeds a quoted reload address ending in the cached device id.
      assertTrue(page.data.contains("\"https://portal.example/pad_login.php?action=reactive&sysid=" + DeviceIdHolder.cachedId + "\""));
    }
  }

  @Test public void loadTimeoutShowsTheErrorPageOnlyWhenThePageHasNotLoaded() {
    MainActivity m = main();
    // At 14,900 ms nothing has replaced the page; the next 100 ms reaches 15,000 and the error
    // page appears.
    idle(14_900);
    assertNull(shadowOf(m.getWebView()).getLastLoadDataWithBaseURL());
    idle(100);
    assertEquals(m.errorPageHtml, shadowOf(m.getWebView()).getLastLoadDataWithBaseURL().data);
    // A page already marked loaded is not replaced when the same timeout passes.
    MainActivity loaded = main();
    new PageLoadCallback(loaded).onReceiveValue("\"门户\"");
    idle(15_000);
    assertNull(shadowOf(loaded.getWebView()).getLastLoadDataWithBaseURL());
  }

  @Test public void aFinishedPageCancelsTheLoadTimeoutSoTheNextPageIsNotReplaced() {
    MainActivity m = main();
    WebViewClient client = shadowOf(m.getWebView()).getWebViewClient();
    client.onPageFinished(m.getWebView(), "https://portal.example/main/pad_login.php");
    new PageLoadCallback(m).onReceiveValue("\"门户\"");
    // The next page starts after a load finished successfully, and 15,000 ms later there is still
    // no error page.
    client.onPageStarted(m.getWebView(), "https://portal.example/main/next.php", null);
    idle(15_000);
    assertNull(shadowOf(m.getWebView()).getLastLoadDataWithBaseURL());
  }

  @Test public void anNfcRelaunchOutsideTheTaskRootFinishesAndIsDestroyedCleanly() {
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
        new Intent().putExtra("FROM_NFC_PENDING_INTENT", true));
    // Must be set before create, since the check happens there.
    shadowOf(c.get()).setIsTaskRoot(false);
    c.create();
    assertTrue(c.get().isFinishing());
    // Destroying an activity that finished during create must not throw.
    c.destroy();
  }

  static WebResourceRequest request(boolean mainFrame) {
    // Answers getUrl with a fixed Uri and any other method with the boolean mainFrame, which is
    // what isForMainFrame returns.
    return (WebResourceRequest) Proxy.newProxyInstance(MainScreenTest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
        (p, method, a) -> method.getName().equals("getUrl") ? Uri.parse("https://x") : mainFrame);
  }

  @Test public void mainFrameErrorShowsErrorPageSslErrorCancelsNavigationStays() {
    MainActivity m = main();
    WebView v = m.getWebView();
    WebViewClient c = shadowOf(v).getWebViewClient();
    WebResourceError error = new WebResourceError() {
      public int getErrorCode() { return -2; }
      public CharSequence getDescription() { return "x"; }
    };
    // An error on a request that is not for the main frame leaves the page as it is.
    c.onReceivedError(v, request(false), error);
    assertNull(shadowOf(v).getLastLoadDataWithBaseURL());
    c.onReceivedError(v, request(true), error);
    assertEquals(m.errorPageHtml, shadowOf(v).getLastLoadDataWithBaseURL().data);
    boolean[] cancelled = {false};
    // An SSL error is cancelled, not let through.
    c.onReceivedSslError(v, new SslErrorHandler() { @Override public void cancel() { cancelled[0] = true; } },
        new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), "https://x"));
    assertTrue(cancelled[0]);
    // Returning true means the client handles the URL itself, and it loads the URL into the same
    // view.
    assertTrue(c.shouldOverrideUrlLoading(v, "https://portal.example/next"));
    assertEquals("https://portal.example/next", shadowOf(v).getLastLoadedUrl());
  }

  @Test public void fileChooserOffersTheCameraAndGetContent() throws Exception {
    MainActivity m = main();
    ComponentName cam = new ComponentName("cam", "cam.Cam");
    IntentFilter filter = new IntentFilter("android.media.action.IMAGE_CAPTURE");
    filter.addCategory(CATEGORY_DEFAULT);
    shadowOf(m.getPackageManager()).addActivityIfNotPresent(cam);
    // A fake camera activity with an image-capture filter, so the capture intent resolves to
    // something.
    shadowOf(m.getPackageManager()).addIntentFilterForActivity(cam, filter);
    WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
      public int getMode() { return 0; }
      public String[] getAcceptTypes() { return new String[] {"image/*"}; }
      public boolean isCaptureEnabled() { return false; }
      public CharSequence getTitle() { return null; }
      public String getFilenameHint() { return null; }
      public Intent createIntent() { return null; }
    };
    // FileProvider keeps roots across tests, so clearing them makes the photo URI resolve against
    // this test's files directory.
    FileProviderRoots.clear();
    List<Uri[]> picked = new ArrayList<>();
    // Each array the page would receive is collected in order.
    ValueCallback<Uri[]> callback = picked::add;
    assertTrue(shadowOf(m.getWebView()).getWebChromeClient().onShowFileChooser(m.getWebView(), callback, params));
    ShadowActivity.IntentForResult chooser = shadowOf(m).getNextStartedActivityForResult();
    assertEquals(m.fileChooserRequestCode, chooser.requestCode);
    Intent get = chooser.intent.getParcelableExtra(EXTRA_INTENT);
    assertEquals(ACTION_GET_CONTENT + " image/*", get.getAction() + " " + get.getType());
    // The camera intent rides along as an initial intent of the chooser, while GET_CONTENT is the
    // main intent.
    Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(EXTRA_INITIAL_INTENTS)[0];
    assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
    Uri photo = camera.getParcelableExtra("output");
    assertEquals("com.ixdaren.vgeepad.fileprovider", photo.getAuthority());
    // the result goes back to the page: a picked file, else the camera's photo
    m.onActivityResult(m.fileChooserRequestCode, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/7")));
    m.onActivityResult(m.fileChooserRequestCode, android.app.Activity.RESULT_OK, null); // no chooser open: nothing
    // Opening the chooser again and returning no data yields the photo URI prepared for the
    // camera.
    assertTrue(shadowOf(m.getWebView()).getWebChromeClient().onShowFileChooser(m.getWebView(), callback, params));
    m.onActivityResult(m.fileChooserRequestCode, android.app.Activity.RESULT_OK, null);
    // Exactly two results arrive: the picked document first, then the photo.
    assertEquals(2, picked.size());
    assertEquals("content://docs/7", picked.get(0)[0].toString());
    assertTrue(picked.get(1)[0].toString().startsWith("content://com.ixdaren.vgeepad.fileprovider/"));
  }

  @Test public void keysSendKeyboardEventsOneAtATimeOnTheUiThread() throws Exception {
    MainActivity m = main();
    Web w = web(m);
    assertTrue(m.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_ENTER)));
    JSONObject e = event(w.js.get(0));
    // 66 is KEYCODE_ENTER, and vgsid carries the cached device id.
    assertEquals("keyboard 66 " + DeviceIdHolder.cachedId, e.get("type") + " " + e.get("data") + " " + e.get("vgsid"));
    assertTrue(m.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_MENU)));
    // The second key is consumed, but no script is sent while the first one awaits its answer.
    assertEquals(1, w.js.size()); // dropped until the page answers
    // A null answer from the page releases the guard for the next key.
    shadowOf(w).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
    // Dispatching from a background thread evaluates nothing on that thread.
    Thread t = new Thread(() -> m.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_BACK)));
    t.start();
    t.join();
    assertEquals(1, w.js.size()); // posted to the UI thread
    idle(0);
    // The posted event runs on the main looper and carries KEYCODE_BACK, which is 4.
    assertEquals("4", event(w.js.get(1)).get("data"));
  }

  @Test public void resultCallbackToastsTextAndAlwaysReleasesTheGuard() {
    MainActivity m = main();
    int toasts = ShadowToast.shownToastCount();
    // For each of the five values, including null, the exclusive-call guard is cleared; only two
    // of them add a toast, and the last one is the quoted text shown with its quotes.
    for (String value : new String[] {null, "null", "''", "\"\"", "\"已保存\""}) {
      m.exclusiveCallPending = true;
      new ToastValueCallback(m).onReceiveValue(value);
      assertFalse(m.exclusiveCallPending);
    }
    assertEquals(toasts + 2, ShadowToast.shownToastCount()); // JSON "" too: the blank test
    assertEquals("\"已保存\"", ShadowToast.getTextOfLatestToast());
  }

  @Test public void screenOnWhileLockedStepsAsideAndUserPresentBringsTheSplashBack() {
    ShadowNfcAdapter.setNfcHardwareExists(true);
    // NFC hardware and the system feature must exist before the activity is built so that
    // nfcManager gets an adapter.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.nfc", true);
    MainActivity m = main();
    ShadowNfcAdapter nfc = shadowOf((android.nfc.NfcAdapter) m.nfcManager.adapter);
    nfc.setEnabled(true); // only now: the reader starts on the restart below
    shadowOf(m.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
    // Screen-on while locked sets the relaunch flag and moves the task to the back.
    m.sendBroadcast(new Intent(ACTION_SCREEN_ON));
    idle(0);
    assertTrue(MainActivity.sRelaunchOnUnlock && shadowOf(m).isTaskMovedToBack());
    // Unlocking clears the flag, restarts reader mode, and brings the splash to the front of the
    // task.
    m.sendBroadcast(new Intent(ACTION_USER_PRESENT));
    idle(0);
    assertTrue(!MainActivity.sRelaunchOnUnlock && nfc.isInReaderMode());
    Intent splash = shadowOf(m).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    assertNotEquals(0, splash.getFlags() & FLAG_ACTIVITY_REORDER_TO_FRONT);
  }

  @Test public void screenOnWhileUnlockedStaysAndUserPresentAloneDoesNothing() {
    MainActivity m = main();
    // Preset to true to show that screen-on while unlocked clears it without moving the task back.
    MainActivity.sRelaunchOnUnlock = true;
    m.sendBroadcast(new Intent(ACTION_SCREEN_ON));
    idle(0);
    assertFalse(MainActivity.sRelaunchOnUnlock || shadowOf(m).isTaskMovedToBack());
    // With the flag cleared, unlocking starts nothing.
    m.sendBroadcast(new Intent(ACTION_USER_PRESENT));
    idle(0);
    assertNull(shadowOf(m).getNextStartedActivity());
  }

  @Test public void keyboardShrinksTheWebViewToTheVisibleHeightAndRestoresIt() {
    MainActivity m = main();
    int full = m.lastLayoutHeight;
    // Simulates a keyboard that covers a third of the height.
    int[] visible = {full * 2 / 3};
    View root = new View(m) {
      // The root reports a visible frame of visible[0] pixels high, and the listener reads that
      // height on each layout pass.
      @Override public void getWindowVisibleDisplayFrame(Rect r) { r.set(0, 0, 100, visible[0]); }
    };
    KeyboardLayoutListener listener = new KeyboardLayoutListener(m, root);
    listener.onGlobalLayout();
    // The WebView shrinks to exactly the visible height.
    assertEquals(visible[0], m.getWebView().getLayoutParams().height);
    // Lets time pass between the two layout passes.
    idle(100);
    visible[0] = full;
    listener.onGlobalLayout();
    // When the visible height returns to full, the WebView gets its full height back.
    assertEquals(full, m.getWebView().getLayoutParams().height);
  }

  @Test public void screenDiagonalPicksLandscapeOrPortrait() {
    // With default qualifiers the requested orientation is 1, portrait.
    assertEquals(1, Robolectric.buildActivity(SettingsActivity.class).setup().get().getRequestedOrientation()); // portrait
    // A 1280×800 dp screen has a diagonal large enough that the settings screen asks for
    // landscape, which is 0.
    RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xhdpi");
    assertEquals(0, Robolectric.buildActivity(SettingsActivity.class).setup().get().getRequestedOrientation()); // landscape
  }
}
