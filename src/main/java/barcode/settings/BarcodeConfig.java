/*
 * Holds a message with one config object, four list fields and three strings, read through getters
 * that return the stored references. A single default instance is built in the static block and
 * passed to c1_2.h. n returns the memo byte, a k2_2, a fresh instance, a MessageBuilder or that
 * default, depending on the ordinal it is given.
 */
package barcode.settings;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.b2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.c0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.c1_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.d0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.e0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.j1_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.j2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.k2_2;

public final class BarcodeConfig extends c1_2 implements b2_2 {
    private static final BarcodeConfig defaultInstance;
    private int bitField0_;
    private j1_2 extraList_;
    private j1_2 flagList_;
    private d0_2 config_;
    /**
     * Starts at 2; only n changes it, storing 0 or 1, and n(1, ...) returns whichever value is
     * current.
     */
    private byte memoizedIsInitialized = 2;
    private String name_ = "";
    private String title_ = "";
    private j1_2 ruleList_;
    private j1_2 mapList_;
    private String comment_ = "";

    static {
        BarcodeConfig defaultInstance2 = new BarcodeConfig();
        defaultInstance = defaultInstance2;
        c1_2.h(BarcodeConfig.class, defaultInstance2);
    }

    {
        // All four list fields start out referring to the one object held in j2_2.i, on every
        // instance.
        j1_2 emptyList = j2_2.i;
        this.ruleList_ = emptyList;
        this.extraList_ = emptyList;
        this.mapList_ = emptyList;
        this.flagList_ = emptyList;
    }

    public static BarcodeConfig getDefaultInstance() {
        return defaultInstance;
    }

    public final d0_2 getConfig() {
        d0_2 config = this.config_;
        // An unset (null) config_ is never returned; callers get d0_2.o() instead.
        return config == null ? d0_2.o() : config;
    }

    public final String getName() {
        return this.name_;
    }

    public final String getTitle() {
        return this.title_;
    }

    public final j1_2 getRuleList() {
        return this.ruleList_;
    }

    public final j1_2 getExtraList() {
        return this.extraList_;
    }

    public final j1_2 getMapList() {
        return this.mapList_;
    }

    public final j1_2 getFlagList() {
        return this.flagList_;
    }

    // Message-lite dispatch keyed by the method ordinal.
    @Override
    public final Object n(int i, c1_2 message) {
        Object[] objArr = new Object[12];
        // Shifts the ordinal to zero-based: n(1, x) reads the memo byte, n(3, x) builds the k2_2,
        // n(4, x) a new instance, n(5, x) a builder, n(6, x) the shared default.
        int i2 = i - 1;
        switch (i2) {
            case 0:
                return Byte.valueOf(this.memoizedIsInitialized);
            case 2:
                objArr[0] = "";
                objArr[1] = "";
                objArr[2] = "";
                objArr[3] = "";
                objArr[4] = "";
                // The array mixes strings with three class references, at indices 5, 7 and 10.
                objArr[5] = e0_2.class;
                objArr[6] = "";
                objArr[7] = ScanOptions.class;
                objArr[8] = "";
                objArr[9] = "";
                objArr[10] = c0_2.class;
                objArr[11] = "";
                return new k2_2(defaultInstance, "", objArr);
            case 3:
                return new BarcodeConfig();
            case 4:
                return new MessageBuilder(defaultInstance);
            case 5:
                return defaultInstance;
            default:
                // Reached for n(2, m) and any ordinal outside 1 and 3 to 6. It stores 0 when
                // message is null and 1 otherwise, so n(2, null) makes a later n(1, ...) return 0.
                this.memoizedIsInitialized = message == null ? (byte) 0 : (byte) 1;
                return null;
        }
    }
}
