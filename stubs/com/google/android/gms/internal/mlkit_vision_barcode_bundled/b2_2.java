// Stand-in for the ML Kit-bundled protobuf-lite message marker interface that the barcode settings
// messages implement; no members.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public interface b2_2 {
}
