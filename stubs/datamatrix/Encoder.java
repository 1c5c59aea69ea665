// Stand-in for ZXing's Data Matrix encoder interface (package-private in ZXing) that
// ScannerController (Base256 role) and ScannerCommandSender (C40 role) implement.
package datamatrix;

public interface Encoder {

    void encode(EncoderContext context);
}
