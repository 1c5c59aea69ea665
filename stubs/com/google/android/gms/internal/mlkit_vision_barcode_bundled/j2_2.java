// Stand-in for the ML Kit-bundled protobuf-lite list holder whose empty-list constant
// BarcodeConfig reads; plain static field.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public class j2_2 {

    public static j1_2 i;
}
