/*
 * Tests the crash handler that starting SplashActivity installs as the JVM-wide default
 * uncaught-exception handler. The handler must be installed only once, append every report to a
 * log in the public Documents directory, pass each throwable on to the handler it replaced, and
 * show a toast. A second test checks that an oversized log is moved to an archive and that older
 * archives are pruned. before() and after() clear the static CrashHandler.instance and swap the
 * default handler, so each test installs a fresh handler over the recorder.
 */
package com.ixdaren.vgeepad;

import static org.junit.Assert.*;

import android.os.Environment;
import app.bridge.CrashHandler;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The crash log. The previous handler is always a recorder, so nothing kills the JVM. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
  /**
   * Read when JUnit constructs the test instance, which happens before before() installs the
   * recorder, so after() can put back the runner's own handler.
   */
  final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
  /**
   * Throwables the handler under test passed on, in the order it received them.
   */
  final List<Throwable> handedOn = new ArrayList<>();
  final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
  final File log = new File(dir, "vgee_crash_log.log");

  @Before public void before() {
    // Runs before any activity starts, so the handler sees mounted storage when it writes into the
    // public directory.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // Robolectric says "removed"
    CrashHandler.instance = null;
    // The recorder becomes the previous handler that CrashHandler captures when it is installed.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
  }

  @After public void after() {
    CrashHandler.instance = null;
    Thread.setDefaultUncaughtExceptionHandler(saved);
  }

  /**
   * Rereads the whole file on every call, so each assertion sees everything appended so far.
   */
  String text() throws Exception { return new String(Files.readAllBytes(log.toPath()), "UTF-8"); }

  @Test public void startInstallsTheHandlerWhichAppendsEachReportAndHandsOn() throws Exception {
    Robolectric.buildActivity(SplashActivity.class).setup();
    CrashHandler handler = CrashHandler.instance;
    // Setting up the splash stores one handler both in the static field and as the default
    // handler.
    assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
    Robolectric.buildActivity(SplashActivity.class).setup(); // installed once
    assertSame(handler, CrashHandler.instance);
    RuntimeException first = new RuntimeException("boom-1");
    // Calling the handler directly keeps the write on this thread, so the file can be read
    // straight after.
    handler.uncaughtException(Thread.currentThread(), first);
    handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom-2"));
    assertTrue(text().contains("异常信息:\njava.lang.RuntimeException: boom-1"));
    assertTrue(text().contains("java.lang.IllegalStateException: boom-2"));
    // Both reports reach the recorder, so the handler passes on every crash and not only the
    // first.
    assertEquals(2, handedOn.size());
    assertSame(first, handedOn.get(0));
    // The toast is checked only after the main looper runs its pending tasks.
    ShadowLooper.idleMainLooper();
    assertEquals("程序异常，错误日志已保存", ShadowToast.getTextOfLatestToast());
  }

  @Test public void logOverOneMebibyteIsArchivedAndFiveNewestArchivesStay() throws Exception {
    dir.mkdirs();
    Files.write(log.toPath(), new byte[1048576]);
    CrashHandler.rotateLargeLog(log);
    // The boundary case: a log of exactly 1048576 bytes is not over the limit, while 1048577 bytes
    // below triggers archiving.
    assertEquals(1048576, log.length()); // not over the limit: kept
    Files.write(log.toPath(), new byte[1048577]);
    for (int i = 0; i < 5; i++) {
      File old = new File(dir, "vgee_crash_log_2020010" + i + "_000000.log");
      old.createNewFile();
      // Modification times of 1e9 to 5e9 ms make index 0 the oldest archive.
      old.setLastModified(1_000_000_000L * (i + 1));
    }
    // Shares the prefix but not the .log suffix, so pruning has to leave it alone.
    File other = new File(dir, "vgee_crash_log_notes.txt");
    other.createNewFile();
    CrashHandler handler = new CrashHandler();
    handler.defaultHandler = (t, e) -> handedOn.add(e);
    // Archiving the 1048577-byte log makes six archives, and the oldest, with time 1e9, is deleted
    // to leave five.
    handler.uncaughtException(Thread.currentThread(), new RuntimeException("big"));
    String[] archives = dir.list((d, n) -> n.startsWith("vgee_crash_log_") && n.endsWith(".log"));
    assertEquals(5, archives.length); // the new one (the old log) and the four newest before it
    assertTrue(Arrays.stream(archives).anyMatch(n -> new File(dir, n).length() == 1048577));
    assertFalse(new File(dir, "vgee_crash_log_20200100_000000.log").exists());
    assertTrue(new File(dir, "vgee_crash_log_20200101_000000.log").exists() && other.exists());
    assertTrue(log.length() < 10_000 && text().contains("big"));
  }
}
