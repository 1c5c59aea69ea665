/*
 * Records uncaught exceptions as text reports appended to one log file, then passes the crash on.
 * uncaughtException builds a report from a timestamp, the thread name, deviceInfo and the stack
 * trace, and asks getLogFile where to write it. rotateLargeLog archives and empties that file once
 * it passes 1 MiB, and the report is then appended in UTF-8. rotateLargeLog calls trimOldLogs,
 * which finds archives through CrashLogFilter's name prefix and deletes all but five of them.
 * After logging, a PostedTask is queued on the main looper, and control goes to defaultHandler
 * when it is set; otherwise the process is killed after a one-second pause.
 */
package app.bridge;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

import app.base.PostedTask;
import app.misc.MultiFunction;
import app.sorting.FileComparator;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Bound to the main looper, so a task posted from the crashing thread runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Source of app directories for getLogFile. When it is null the chosen parent is null, and the
     * log name then resolves against the process working directory.
     */
    public Context context;
    /**
     * Takes over the crash after logging. When it is null, uncaughtException ends the process
     * itself.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    private static final String LOG_FILENAME = "vgee_crash_log.log";
    /**
     * Package-private because CrashLogFilter matches on it. Archive names built in rotateLargeLog
     * must keep this prefix, or trimOldLogs will not see them.
     */
    static final String LOG_FILENAME_PREFIX = "vgee_crash_log_";
    public static final MultiFunction fileOrder = new MultiFunction(2);
    /**
     * Volatile, so a reference written by one thread is visible to others.
     */
    public static volatile CrashHandler instance;

    /**
     * The public Documents folder is chosen first when external storage is mounted, and is created
     * if absent. Otherwise the app's external files directory is used when context is set. If the
     * choice is null or still does not exist, the internal cache directory is used. Only a File
     * path is returned; the log file itself is not created here.
     */
    public final File getLogFile() {
        File publicDirectory;
        if (Intrinsics.areEqual(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            File documentsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            if (!documentsDirectory.exists()) {
                documentsDirectory.mkdirs();
            }
            publicDirectory = documentsDirectory;
        } else if (this.context != null) {
            Context appContext = this.context;
            File externalFilesDir = appContext != null ? appContext.getExternalFilesDir(null) : null;
            if (externalFilesDir != null && !externalFilesDir.exists()) {
                externalFilesDir.mkdirs();
            }
            publicDirectory = externalFilesDir;
        } else if (this.context != null) {
            File filesDir;
            if (this.context != null) {
                filesDir = this.context.getFilesDir();
            } else {
                filesDir = null;
            }
            publicDirectory = filesDir;
        } else {
            publicDirectory = null;
        }
        // Catches a failed mkdirs or a null getExternalFilesDir, so a missing directory always
        // falls back to the cache directory.
        if (publicDirectory == null || !publicDirectory.exists()) {
            File cacheDir;
            if (this.context != null) {
                cacheDir = this.context.getCacheDir();
            } else {
                cacheDir = null;
            }
            return new File(cacheDir, LOG_FILENAME);
        }
        return new File(publicDirectory, LOG_FILENAME);
    }

    /**
     * Acts only above 1048576 bytes (1 MiB). It copies the log beside itself as vgee_crash_log_
     * followed by a yyyyMMdd_HHmmss stamp and .log, then trims old archives. Finally it empties
     * the live log by deleting and recreating it.
     */
    public static void rotateLargeLog(File file) throws IOException {
        if (file.exists() && file.length() > 1048576) {
            try {
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    File file2 = new File(parentFile, "vgee_crash_log_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".log");
                    // The copy runs with overwrite disabled and an 8192-byte buffer. Any exception
                    // from the copy or the trim is swallowed by the catch below.
                    FilesKt.copyTo(file, file2, false, 8192);
                    trimOldLogs(parentFile);
                    file2.getAbsolutePath();
                }
            } catch (Exception unused) {
            }
            // Runs even when archiving failed, so the live log always restarts empty once it is
            // over the cap. createNewFile can still throw IOException.
            file.delete();
            file.createNewFile();
        }
    }

    // Keeps the first five archived logs in sorted order and deletes the rest.
    public static void trimOldLogs(File file) {
        // listFiles returns null when the path is not a readable directory, and in that case
        // nothing is deleted.
        File[] logFiles = file.listFiles(new CrashLogFilter());
        if (logFiles != null) {
            FileComparator comparator = new FileComparator(1);
            if (logFiles.length != 0) {
                logFiles = (File[]) Arrays.copyOf(logFiles, logFiles.length);
                if (logFiles.length > 1) {
                    Arrays.sort(logFiles, comparator);
                }
            }
            List sortedLogs = ArraysKt.asList(logFiles);
            // Does nothing for five or fewer archives. For example, eight sorted files leave
            // indices 5 to 7, three files, to delete.
            if (sortedLogs.size() > 5) {
                Iterable list = (Iterable) sortedLogs;
                List staleLogs = null;
                List single = null;
                if (list instanceof Collection) {
                    // The count beyond the first five. The branches below collect the items after
                    // index 4, with a shortcut when only one item is extra.
                    int size = ((Collection) list).size() - 5;
                    if (size <= 0) {
                        staleLogs = CollectionsKt.emptyList();
                    } else if (size != 1) {
                        ArrayList arrayList = new ArrayList(size);
                        if (list instanceof List) {
                            if (list instanceof RandomAccess) {
                                int size2 = ((Collection) list).size();
                                for (int index = 5; index < size2; index++) {
                                    arrayList.add(((List) list).get(index));
                                }
                            } else {
                                Iterator listIterator = ((List) list).listIterator(5);
                                while (listIterator.hasNext()) {
                                    arrayList.add(listIterator.next());
                                }
                            }
                            staleLogs = arrayList;
                        } else {
                            int skipped = 0;
                            for (Object obj : list) {
                                if (skipped >= 5) {
                                    arrayList.add(obj);
                                } else {
                                    skipped++;
                                }
                            }
                            staleLogs = arrayList;
                        }
                    } else {
                        // Exactly six archives: the only stale file is the last one in sorted
                        // order.
                        Object last;
                        if (list instanceof List) {
                            last = CollectionsKt.last((List) list);
                        } else {
                            Iterator it = list.iterator();
                            if (!it.hasNext()) {
                                throw new NoSuchElementException("Collection is empty.");
                            }
                            Object next = it.next();
                            while (it.hasNext()) {
                                next = it.next();
                            }
                            last = next;
                        }
                        single = CollectionsKt.listOf(last);
                        staleLogs = single;
                    }
                } else {
                    ArrayList arrayList2 = new ArrayList();
                    int skipped = 0;
                    for (Object obj2 : list) {
                        if (skipped >= 5) {
                            arrayList2.add(obj2);
                        } else {
                            skipped++;
                        }
                    }
                    staleLogs = arrayList2;
                }
                // Results of delete are ignored, so a file that cannot be removed stays until the
                // next trim.
                Iterator it2 = staleLogs.iterator();
                while (it2.hasNext()) {
                    ((File) it2.next()).delete();
                }
            }
        }
    }

    /**
     * Builds a header line followed by the device's model, brand, release with API level,
     * manufacturer, device and product. Each field is on its own line, indented two spaces, with
     * Chinese labels.
     */
    public static String deviceInfo() {
        String str = "  型号: " + Build.MODEL + "\n  品牌: " + Build.BRAND + "\n  Android版本: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n  制造商: " + Build.MANUFACTURER + "\n  设备: " + Build.DEVICE + "\n  产品: " + Build.PRODUCT + "\n";
        return "设备信息:\n" + str;
    }

    /**
     * Runs on the thread that threw. All logging steps sit inside one catch-all, so a failure
     * while writing never blocks the handoff or kill that follows.
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        String str;
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            // Printing into a StringWriter captures the whole trace, including causes, as one
            // string.
            th.printStackTrace(printWriter);
            printWriter.flush();
            String stackTrace = stringWriter.toString();
            String strDeviceInfo = deviceInfo();
            // Millisecond precision separates reports written close together.
            str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
            String divider = StringsKt.repeat("=", 60);
            String str2 = "崩溃时间: " + str + '\n';
            String str3 = "线程: " + Thread.currentThread().getName() + "\n";
            StringBuilder sb = new StringBuilder();
            sb.append(divider);
            sb.append("\n");
            sb.append(str2);
            sb.append(str3);
            sb.append(strDeviceInfo);
            sb.append("\n异常信息:\n");
            sb.append(stackTrace);
            sb.append("\n");
            sb.append(StringsKt.repeat("=", 60));
            sb.append("\n\n");
            str = sb.toString();
            File logFile = getLogFile();
            // Must run before the stream is opened, because it can delete and recreate the file.
            rotateLargeLog(logFile);
            // Append mode keeps the earlier reports in the same file.
            FileOutputStream fileOutputStream = new FileOutputStream(logFile, true);
            try {
                byte[] bytes = str.getBytes(Charsets.UTF_8);
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
            } catch (Throwable writeError) {
                // closeFinally closes the stream and attaches any close error to writeError as
                // suppressed. The rethrown error is then swallowed by the outer catch.
                CloseableKt.closeFinally(fileOutputStream, writeError);
                throw writeError;
            }
            try {
                fileOutputStream.close();
                logFile.getAbsolutePath();
            } catch (Exception ignored) {
            }
        } catch (Exception unused) {
        }
        // Queued before the crash is handed on or the process is killed.
        this.mainHandler.post(new PostedTask(6, this));
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
        // With a previous handler present, that handler receives the same thread and throwable,
        // and this method returns without killing the process.
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, th);
            return;
        }
        try {
            // A one-second pause before the process kills itself.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
        Process.killProcess(Process.myPid());
        System.exit(1);
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
