/*
 * Message type holding two ConfigMessage references and five strings, with a shared default built
 * once in the static block and passed to c1_2.h. The two config getters never hand back null: an
 * unset field is replaced by ConfigMessage's default instance. n serves the same ordinals as
 * ScanOptions, and its k2_2 gets an eight-entry array made up only of strings.
 */
package barcode.settings;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.b2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.c1_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.k2_2;

public final class ScannerSettings extends c1_2 implements b2_2 {
    private static final ScannerSettings defaultInstance;
    private int bitField0_;
    /**
     * Both config fields stay null until set, so read them through the getters, which substitute
     * the default.
     */
    private ConfigMessage primaryConfig_;
    private ConfigMessage secondaryConfig_;
    private String label_ = "";
    private String prefix_ = "";
    private String suffix_ = "";
    private String header_ = "";
    private String footer_ = "";

    static {
        ScannerSettings defaultInstance2 = new ScannerSettings();
        defaultInstance = defaultInstance2;
        c1_2.h(ScannerSettings.class, defaultInstance2);
    }

    public static ScannerSettings getDefaultInstance() {
        return defaultInstance;
    }

    public final ConfigMessage getPrimaryConfig() {
        ConfigMessage configMessage = this.primaryConfig_;
        // A fresh ScannerSettings returns ConfigMessage.getDefaultInstance() here, not null. This
        // getter therefore cannot tell an unset config from one set to the default.
        return configMessage == null ? ConfigMessage.getDefaultInstance() : configMessage;
    }

    public final ConfigMessage getSecondaryConfig() {
        ConfigMessage configMessage = this.secondaryConfig_;
        return configMessage == null ? ConfigMessage.getDefaultInstance() : configMessage;
    }

    public final String getLabel() {
        return this.label_;
    }

    public final String getPrefix() {
        return this.prefix_;
    }

    public final String getSuffix() {
        return this.suffix_;
    }

    public final String getHeader() {
        return this.header_;
    }

    public final String getFooter() {
        return this.footer_;
    }

    // Message-lite dispatch keyed by the method ordinal.
    @Override
    public final Object n(int i, c1_2 message) {
        Object[] objArr = new Object[8];
        // n(1, ...) always reports 1 and n(2, ...) returns null. n(3) to n(6) give the k2_2, a new
        // instance, a builder and the default, and any other ordinal returns null.
        int i2 = i - 1;
        switch (i2) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // All eight entries are strings, unlike the two other messages, whose arrays also
                // hold class references.
                objArr[0] = "";
                objArr[1] = "";
                objArr[2] = "";
                objArr[3] = "";
                objArr[4] = "";
                objArr[5] = "";
                objArr[6] = "";
                objArr[7] = "";
                return new k2_2(defaultInstance, "", objArr);
            case 3:
                return new ScannerSettings();
            case 4:
                return new MessageBuilder(defaultInstance);
            case 5:
                return defaultInstance;
            default:
                return null;
        }
    }
}
