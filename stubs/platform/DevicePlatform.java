// Stand-in for the vendor platform probe: tells which scanner platform the handheld runs. The system
// property "device.platform" ("1" or "2") picks the type; anything else means none (0). The property is
// read at every getInstance() call, so a test can switch it.
package platform;

public class DevicePlatform {
    public static final String PROPERTY = "device.platform";

    public int type;

    private DevicePlatform(int type) {
        this.type = type;
    }

    public static DevicePlatform getInstance() {
        String value = System.getProperty(PROPERTY, "").trim();
        int type;
        if (value.equals("1")) {
            type = 1;
        } else if (value.equals("2")) {
            type = 2;
        } else {
            type = 0;
        }
        return new DevicePlatform(type);
    }
}
