package app.sorting;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files; kind 1 puts the newest (latest lastModified) first, any other kind the oldest.
 */
public final class FileComparator implements Comparator<File> {
    public final int kind;

    public FileComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(File a, File b) {
        int order = Long.compare(a.lastModified(), b.lastModified());
        return kind == 1 ? -order : order;
    }
}
