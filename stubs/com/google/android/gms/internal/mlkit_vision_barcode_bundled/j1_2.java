// Stand-in for the ML Kit-bundled protobuf-lite repeated-field list type of BarcodeConfig's list
// fields; no members are used.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public interface j1_2 {
}
