/*
 * Implements Kotlin's Function1, so one class can serve wherever a small mapping lambda is
 * expected, such as the transform joinToString applies to each byte of an NFC tag ID.
 */
package app.bridge;

import android.util.Base64;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlinx.coroutines.Job;

import java.util.Arrays;
import java.util.List;

/**
 * Mapper chosen by kind: 0 and 1 give a byte as lowercase hex, 3 as uppercase hex, 2 decodes a
 * Base64 capture group, and any other value keeps only Job values.
 */
public final class ResultMapper implements Function1 {
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                {
                    Byte value = (Byte) obj;
                    value.byteValue();
                    // With a Byte argument, %02x prints two digits and shows negatives as
                    // unsigned; for example, -1 gives ff and 10 gives 0a.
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
                    MatchResult match = (MatchResult) obj;
                    try {
                        // Group 1 of the match is read as Base64 and decoded as UTF-8 text.
                        List groups = match.getGroupValues();
                        Intrinsics.checkNotNull(groups);
                        String str = (String) groups.get(1);
                        byte[] decode = Base64.decode(str, Base64.DEFAULT);
                        return new String(decode, Charsets.UTF_8);
                    } catch (Exception unused) {
                        // On any failure, such as a missing group or invalid Base64, the whole
                        // matched text is returned unchanged.
                        String group = match.getValue();
                        return group;
                    }
                }
            case 3:
                {
                    Byte value = (Byte) obj;
                    value.byteValue();
                    // Uppercase form; for example, -95 gives A1.
                    return String.format("%02X", Arrays.copyOf(new Object[]{value}, 1));
                }
            default:
                {
                    CoroutineContext.Element element = (CoroutineContext.Element) obj;
                    // Elements that are not Job map to null.
                    return element instanceof Job ? (Job) element : null;
                }
        }
    }
}
