package app.bridge;

import android.util.Base64;

import app.async.TaskElement;
import app.context.ContextElement;
import app.function.Mapper;
import app.lang.Checks;
import app.text.CharsetConstants;
import app.text.MatchGroups;
import app.text.RegexMatch;

import com.ixdaren.vgeepad.MainActivity;

import java.util.Arrays;

/**
 * Mapper chosen by kind: 0 and 1 give a byte as lowercase hex, 3 as uppercase hex, 2 decodes a
 * Base64 capture group, and any other value keeps only TaskElement values.
 */
public final class ResultMapper implements Mapper {
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object transform(Object obj) {
        switch (this.kind) {
            case 0:
                {
                    Byte value = (Byte) obj;
                    value.byteValue();
                    // %02x always gives two digits, e.g. 10 → "0a". A negative byte prints as its
                    // unsigned value, e.g. -1 → "ff".
                    return String.format("%02x", Arrays.copyOf(new Object[]{value}, 1));
                }
            case 1:
                {
                    Byte value = (Byte) obj;
                    value.byteValue();
                    return String.format("%02x", Arrays.copyOf(new Object[]{value}, 1));
                }
            case 2:
                {
                    RegexMatch match = (RegexMatch) obj;
                    boolean scanEnabled = MainActivity.sScanEnabled;
                    // Any failure, such as no first group or invalid Base64, falls back to the
                    // whole matched text.
                    try {
                        if (match.groups == null) {
                            match.groups = new MatchGroups(match);
                        }
                        MatchGroups groups = match.groups;
                        Checks.checkNotNull(groups);
                        String str = (String) groups.get(1);
                        byte[] decode = Base64.decode(str, 0);
                        return new String(decode, CharsetConstants.UTF_8);
                    } catch (Exception unused) {
                        String group = match.matcher.group();
                        return group;
                    }
                }
            case 3:
                {
                    Byte value = (Byte) obj;
                    value.byteValue();
                    return String.format("%02X", Arrays.copyOf(new Object[]{value}, 1));
                }
            default:
                {
                    ContextElement element = (ContextElement) obj;
                    // Elements that are not TaskElement map to null.
                    return element instanceof TaskElement ? (TaskElement) element : null;
                }
        }
    }
}
