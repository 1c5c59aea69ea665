// Stand-in for the protobuf-lite enum verifier that ScanOptions puts in its schema; plain static
// field.
package barcode.settings;

public class EnumValues {

    public static Object VERIFIER;
}
