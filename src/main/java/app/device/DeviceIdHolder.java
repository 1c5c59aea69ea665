package app.device;

/**
 * Process-wide device state: the device id computed once by DeviceInfoActivity.deviceId, and the
 * last location fix.
 */
public final class DeviceIdHolder {
    public static String cachedId = "";
    public static double latitude;
    public static double longitude;
}
