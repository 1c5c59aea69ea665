// Stand-in for the ML Kit-bundled protobuf-lite message base that BarcodeConfig, ScanOptions and
// ScannerSettings extend: default-instance registration (not kept) and the dispatch method they
// override.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public abstract class c1_2 {

    public static void h(Class<?> type, c1_2 defaultInstance) {
    }

    public abstract Object n(int method, c1_2 message);
}
