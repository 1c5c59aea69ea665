// Stand-in for ZXing's Data Matrix encoder context (package-private in ZXing) as the merged
// Base256/C40 encoders in ScannerController and ScannerCommandSender use it: plain fields, plus
// a symbol-info holder whose capacity comes from ZXing's public SymbolInfo.lookup.
package datamatrix;

public class EncoderContext {

    public String msg;

    public int pos;

    public int newEncoding;

    public StringBuilder codewords = new StringBuilder();

    public SymbolInfo symbolInfo;

    public boolean hasMoreCharacters() {
        return pos < msg.length();
    }

    public char getCurrentChar() {
        return msg.charAt(pos);
    }

    public void updateSymbolInfo(int length) {
        if (symbolInfo == null || length > symbolInfo.dataCapacity) {
            int capacity = com.google.zxing.datamatrix.encoder.SymbolInfo.lookup(length).getDataCapacity();
            symbolInfo = new SymbolInfo(capacity);
        }
    }

    public void writeCodeword(char codeword) {
        codewords.append(codeword);
    }

    // Holder for the chosen symbol's data capacity.
    public static class SymbolInfo {

        public final int dataCapacity;

        public SymbolInfo(int dataCapacity) {
            this.dataCapacity = dataCapacity;
        }
    }
}
