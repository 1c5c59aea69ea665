// Stand-in for ZXing's Data Matrix look-ahead test (package-private in ZXing) that the merged
// Base256/C40 encoders call. Plainest form: it always keeps the current mode.
package datamatrix;

public final class EncodingCheck {

    public static int lookAheadTest(CharSequence msg, int startPos, int currentMode) {
        return currentMode;
    }
}
