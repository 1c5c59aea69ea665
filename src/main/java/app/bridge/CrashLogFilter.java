/*
 * Accepts only files whose names start with CrashHandler's archive prefix (case-sensitive) and end
 * in .log, so trimOldLogs sees archives but never the live vgee_crash_log.log.
 */
package app.bridge;

import java.io.File;
import java.io.FileFilter;

import kotlin.text.StringsKt;

public final class CrashLogFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        if (StringsKt.startsWith(name, CrashHandler.LOG_FILENAME_PREFIX, false)) {
            if (name.endsWith(".log")) {
                return true;
            }
        }
        return false;
    }
}
