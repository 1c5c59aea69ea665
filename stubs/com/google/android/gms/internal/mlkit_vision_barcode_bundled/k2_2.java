// Stand-in for the ML Kit-bundled protobuf-lite message schema info that the barcode settings
// messages build in their dispatch method; constructor only.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public class k2_2 {

    public k2_2(Object defaultInstance, String info, Object[] objects) {
    }
}
