/*
 * Works out, once when the class loads, which handheld model this is and which serial device files
 * its scanner, UHF and fingerprint modules use, and publishes the result in static fields. A model
 * identifier is taken from the first source that gives a non-empty value: the "model" key of
 * PDAConfig.txt in external storage, then the system properties ro.cw.model2 and ro.cw.model. When
 * that identifier has at least three dot-separated fields, a chain of family checks and chipset
 * switches rewrites the model name and port paths. Otherwise every field keeps its declared
 * default, and the model stays the uppercased build display string.
 */
package app.device;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Has no instance members, so callers only read the static fields, which are set by the time the
 * class has loaded.
 */
public abstract class DeviceConfig {
    /**
     * Starts as the uppercased build display string and keeps it only when no identifier with
     * three or more fields is found.
     */
    public static String model;
    /**
     * Stays "unknown" unless the matched branch assigns a scanner port; several branches set only
     * the UHF or fingerprint path.
     */
    public static String uartPath = "unknown";
    /**
     * Empty unless a branch sets it, so an empty value here means no UHF port is known for the
     * device.
     */
    public static String uartPathUhf = "";
    /**
     * Final and empty, so the RFID path is the same on every device.
     */
    public static final String uartPathRfid = "";
    /**
     * Kept as the fingerprint port for any device whose branch does not assign one.
     */
    public static String uartPathFingerprint = "/dev/ttyMT0";

    /**
     * These constants are assigned as model values in the A4 and A8 branches, so code that
     * compares against them sees the same strings.
     */
    public static final String MODEL_A8_8909 = "A8_8909";
    public static final String MODEL_A8_8953_90 = "A8_8953_90";
    public static final String MODEL_A4_RK_3568_110 = "A4_RK_3568_110";
    public static final String MODEL_A4C8_RK_3568_110 = "A4C8_RK_3568_110";

    static {
        model = Build.DISPLAY.toUpperCase();
        // Adding the external storage File to a string uses its path, giving the full path of
        // PDAConfig.txt in the storage root.
        String adaptAppPath = Environment.getExternalStorageDirectory() + File.separator + "PDAConfig.txt";

        File file = new File(adaptAppPath);
        // Used here only to hold the model text read from the file; null means the file gives no
        // model.
        ExactTextFilter pdaLiquidCrystalConfig;
        if (file.exists()) {
            FileInputStream inputStream = null;
            Properties prop = new Properties();
            try {
                // Created before the stream opens, so a readable file without a "model" key still
                // gives a non-null holder. Its expectedText is then null, and the check further
                // down treats that as no value.
                pdaLiquidCrystalConfig = new ExactTextFilter();
                inputStream = new FileInputStream(file);
                prop.load(inputStream);

                String modelProperty = prop.getProperty("model");
                // An empty "model" value is ignored, so the lookup moves on to the system
                // properties.
                if (modelProperty != null && !modelProperty.isEmpty()) {
                    pdaLiquidCrystalConfig.expectedText = modelProperty;
                }
                prop.getProperty("uart");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A read failure throws away anything already loaded, and the lookup falls back to
                // the system properties.
                pdaLiquidCrystalConfig = null;
            } catch (IOException e) {
                e.printStackTrace();
                pdaLiquidCrystalConfig = null;
            } finally {
                // The stream is null when opening the file failed, so there is nothing to close.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            pdaLiquidCrystalConfig = null;
        }


        String com = "";
        if (pdaLiquidCrystalConfig != null &&
                pdaLiquidCrystalConfig.expectedText != null &&
                pdaLiquidCrystalConfig.expectedText.length() > 0) {
            com = pdaLiquidCrystalConfig.expectedText;
        }

        // SystemProperties is not public API, so it is reached by reflection. Any failure, such as
        // a missing class or method or a blocked call, is swallowed and leaves com as it was.
        if (com == null || com.isEmpty()) {
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method get = clazz.getDeclaredMethod("get", String.class);
                com = (String) get.invoke(null, "ro.cw.model2");
            } catch (Exception ignored) {

            }
        }

        // Reached only if ro.cw.model2 gave null or an empty string, so ro.cw.model is the last
        // source.
        if (com == null || com.isEmpty()) {
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method get = clazz.getDeclaredMethod("get", String.class);
                com = (String) get.invoke(null, "ro.cw.model");
            } catch (Exception ignored) {

            }
        }

        // The dot is escaped because split takes a regex. For example, "m.8953.a8" has three
        // fields, so the model becomes "A8", keyHw becomes "8953", and the A8 branch picks
        // A8_8953_90 with ttyMSM2 for the scanner and UHF ports. Fields after the third are
        // ignored.
        if (com != null && com.split("\\.").length > 2) {
            // Expects three dot-separated fields: manufacturer, hardware key, model name (with
            // fewer, the defaults above stay). For
            // "x.sm6115.c61p" the model becomes "C61P" and keyHw "sm6115", which maps to
            // C61P_SM6115_110 on /dev/ttyHS1.
            final String[] splits = com.split("\\.");
            // The raw third field replaces the model even when no branch below matches, so an
            // unknown family such as "XYZ" ends up with model "XYZ" and the default ports.
            model = splits[2].toUpperCase();
            // Lowercased so the lowercase case labels match whatever the case of the source.
            final String keyHw = splits[1].toLowerCase();
            final String manufacturer = splits[0];
            // The chain is order-sensitive, because later tests use contains. A name holding both
            // "A4" and "A8" reaches only the A4 branch, and "C66" is tested before "C61".
            if (model.equals("CW123")) {
                switch (keyHw) {
                    case "qcm6690": {
                        model = "CW123_6690_160";
                        break;
                    }
                }
            } else if (model.equals("CW125")) {
                switch (keyHw) {
                    case "6225": {
                        model = "CW125_6225_160";
                        uartPathUhf = "/dev/ttyMSM0";
                        break;
                    }
                }
            } else if (model.equals("CW126")) {
                switch (keyHw) {
                    case "sm6115": {
                        model = "CW126_6115_160";
                        uartPathUhf = "/dev/ttyHS1";
                        uartPathFingerprint = "/dev/ttyHS2";
                        break;
                    }
                }
            } else if (model.equals("CW95")) {
                // CW95 does not look at the chipset field, so any CW95 identifier gets the same
                // model and ports.
                model = "CW95_6762";
                uartPath = "/dev/ttyS1";
                uartPathFingerprint = "/dev/ttyS1";
            } else if (model.contains("CW108")) {
                // This test uses the raw second field and contains, so a field such as "mt8781"
                // matches, while an unmatched chipset keeps the raw model "CW108…" and the default
                // ports.
                if (splits[1].contains("8781")) {
                    model = "CW108_8781";
                    uartPathUhf = "/dev/ttyS0";
                    uartPathFingerprint = "/dev/ttyS0";
                } else if (splits[1].contains("8791")) {
                    model = "CW108_8791";
                    uartPathUhf = "/dev/ttyS0";
                    uartPathFingerprint = "/dev/ttyS0";
                }
            } else if (model.equals("MC50")) {
                switch (keyHw) {
                    case "4350": {
                        model = "MC50_4350_120";
                        uartPathUhf = "/dev/ttyHS1";
                        break;
                    }
                }
            } else if (model.equals("MC51")) {
                switch (keyHw) {
                    case "4350": {
                        model = "MC51_4350_140";
                        uartPathUhf = "/dev/ttyHS1";
                        break;
                    }
                }
            } else if (model.equals("C60")) {
                switch (keyHw) {
                    case "qcm2150": {
                        model = "C60_QCM2150_100";
                        break;
                    }
                    case "smd450": {
                        model = "C60_SMD450_100";
                        break;
                    }
                    case "6765": {
                        model = "C60_6765_110";
                        uartPathUhf = "/dev/ttyS0";
                        break;
                    }
                }
            } else if (model.contains("C66")) {
                switch (keyHw) {
                    case "sm6115": {
                        model = "C66P_SM6115_110";
                        uartPath = "/dev/ttyHS1";
                        uartPathUhf = "/dev/ttyHS1";
                        uartPathFingerprint = "/dev/ttyHS1";
                        break;
                    }
                    case "8953": {
                        model = "C66_8953";
                        uartPath = "/dev/ttyHS0";
                        uartPathFingerprint = "/dev/ttyHS0";
                        break;
                    }
                    case "smd450": {
                        model = "C66_SMD450_90";
                        uartPath = "/dev/ttyHS0";
                        uartPathUhf = "/dev/ttyHS0";
                        uartPathFingerprint = "/dev/ttyHS0";
                        break;
                    }
                }
            } else if (model.contains("C61")) {
                switch (keyHw) {
                    case "smd450": {
                        model = "C61_SMD450_90";
                        uartPath = "/dev/ttyHS0";
                        uartPathUhf = "/dev/ttyHS0";
                        uartPathFingerprint = "/dev/ttyHS0";
                        break;
                    }
                    case "sm6115": {
                        model = "C61P_SM6115_110";
                        uartPath = "/dev/ttyHS1";
                        uartPathUhf = "/dev/ttyHS1";
                        uartPathFingerprint = "/dev/ttyHS1";
                        break;
                    }
                }
            } else if (model.contains("A4")) {
                // Exactly "A4" or "URA4" go to the chipset switch below. Among other names
                // containing A4, only "A4C-8" on 3568 is mapped, and the rest keep the raw name.
                // Note that an A4 on 8953 is given the A8_8953_90 model and its ports.
                if (!model.equals("A4") && !model.equals("URA4")) {
                    if (model.equals("A4C-8")) {
                        switch (keyHw) {
                            case "3568": {
                                model = MODEL_A4C8_RK_3568_110;
                                uartPathUhf = "/dev/ttyS9";
                                break;
                            }
                        }
                    }
                } else {
                    switch (keyHw) {
                        case "3568": {
                            model = MODEL_A4_RK_3568_110;
                            uartPathUhf = "/dev/ttyS9";
                            break;
                        }
                        case "sm6115": {
                            model = "URA4_SM6115_130";
                            uartPathUhf = "/dev/ttyHS1";
                            break;
                        }
                        case "8953": {
                            model = MODEL_A8_8953_90;
                            uartPath = "/dev/ttyMSM2";
                            uartPathFingerprint = "/dev/ttyMSM1";
                            uartPathUhf = "/dev/ttyMSM2";
                            break;
                        }
                    }
                }
            } else if (model.contains("CW127")) {
                switch (keyHw) {
                    case "sm6115": {
                        model = "CW127_SM6115_130";
                        uartPathUhf = "/dev/ttyHS1";
                        break;
                    }
                }
            } else if (model.contains("A8")) {
                switch (keyHw) {
                    case "8909": {
                        model = MODEL_A8_8909;
                        uartPath = "/dev/ttyHSL1";

                        break;
                    }
                    case "8953": {
                        model = MODEL_A8_8953_90;
                        uartPath = "/dev/ttyMSM2";
                        uartPathFingerprint = "/dev/ttyMSM1";
                        uartPathUhf = "/dev/ttyMSM2";
                        break;
                    }
                }
            } else if (model.contains("P80")) {
                switch (keyHw) {
                    case "8953": {
                        // On 8953 the ports depend on the OS level: API 28 (Android P) gets the
                        // MSM ports and the _90 model, and any other level gets ttyHSL0.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                            model = "P80_8953_90";

                            uartPath = "/dev/ttyMSM2";
                            uartPathFingerprint = "/dev/ttyMSM1";
                            uartPathUhf = "/dev/ttyMSM2";
                        } else {
                            model = "P80_8953";

                            uartPath = "/dev/ttyHSL0";
                            uartPathFingerprint = "/dev/ttyHSL0";
                        }
                        break;
                    }
                    case "smd450": {
                        model = "P80_SMD450";
                        uartPath = "/dev/ttyHSL0";
                        uartPathFingerprint = "/dev/ttyHSL0";
                        break;
                    }
                    case "8786": {
                        model = "P80_8786_130";
                        uartPathUhf = "/dev/ttyS1";
                        uartPathFingerprint = "/dev/ttyS0";
                        break;
                    }
                }
            } else if (model.startsWith("CW103")) {
                switch (keyHw) {
                    case "6765": {
                        model = "CW103_6765";
                        uartPathUhf = "/dev/ttyS1";
                        uartPathFingerprint = "/dev/ttyS0";
                        break;
                    }
                }
            }

        }

        // Summary of the detected configuration; built but not used.
        new StringBuilder()
                .append("model=")
                .append(model)
                .append(",uartPath=")
                .append(uartPath)
                .append(",uartPath_Fingerprint=")
                .append(uartPathFingerprint)
                .append(",uartPath_RFID=")
                .append(uartPathRfid)
                .append(",uartPath_UHF=")
                .append(uartPathUhf);

    }
}
