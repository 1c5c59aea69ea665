/*
 * Message type with a mode integer and three strings, built once as a shared default that is
 * passed to c1_2.h. getMode turns the stored integer into a value from 1 to 3. n answers the same
 * ordinals as BarcodeConfig's n, but it always reports 1 for the first one instead of keeping a
 * memo byte.
 */
package barcode.settings;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.b2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.c1_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.k2_2;

public final class ScanOptions extends c1_2 implements b2_2 {
    private static final ScanOptions defaultInstance;
    private int bitField0_;
    private int mode_;
    private String name_ = "";
    private String title_ = "";
    private String description_ = "";

    static {
        ScanOptions defaultInstance2 = new ScanOptions();
        defaultInstance = defaultInstance2;
        c1_2.h(ScanOptions.class, defaultInstance2);
    }

    public static ScanOptions getDefaultInstance() {
        return defaultInstance;
    }

    public final String getName() {
        return this.name_;
    }

    public final String getTitle() {
        return this.title_;
    }

    public final String getDescription() {
        return this.description_;
    }

    public final int getMode() {
        int n = this.mode_;
        int n2;
        // Stored 0, 1 and 2 become 1, 2 and 3, so mode_ 2 returns 3. mode_ 7 maps to 0 here, and a
        // stored 0 and an unknown value therefore read back the same.
        if (n == 0) {
            n2 = 1;
        } else if (n == 1) {
            n2 = 2;
        } else if (n == 2) {
            n2 = 3;
        } else {
            n2 = 0;
        }
        // Unrecognised stored values fall back to 1.
        if (n2 == 0) {
            return 1;
        }
        return n2;
    }

    // Message-lite dispatch keyed by the method ordinal.
    @Override
    public final Object n(int n, c1_2 message) {
        Object[] objectArray = new Object[6];
        n += -1;
        switch (n) {
            case 0: {
                // A constant 1 with no memo field; n(2, ...) returns null, and so does any ordinal
                // past 6.
                return (byte) 1;
            }
            case 1: {
                return null;
            }
            case 2: {
                objectArray[0] = "";
                objectArray[1] = "";
                // EnumValues.VERIFIER is the only entry that is not a string, at index 2 of six.
                objectArray[2] = EnumValues.VERIFIER;
                objectArray[3] = "";
                objectArray[4] = "";
                objectArray[5] = "";
                return new k2_2(defaultInstance, "", objectArray);
            }
            case 3: {
                return new ScanOptions();
            }
            case 4: {
                return new MessageBuilder(defaultInstance);
            }
            case 5: {
                return defaultInstance;
            }
        }
        return null;
    }
}
