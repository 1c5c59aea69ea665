// Stand-in for an ML Kit-bundled protobuf-lite message type that BarcodeConfig names by class
// literal in its schema; no members.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public class e0_2 {
}
