// Stand-in for the protobuf-lite message type of ScannerSettings' config fields;
// getDefaultInstance() gives a default instance.
package barcode.settings;

public class ConfigMessage {

    public static ConfigMessage getDefaultInstance() {
        return new ConfigMessage();
    }
}
