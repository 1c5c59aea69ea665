// Stand-in for the ML Kit-bundled protobuf-lite message type of BarcodeConfig's config field;
// o() gives a default instance.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public class d0_2 {

    public static d0_2 o() {
        return new d0_2();
    }
}
