package app.nfc;

/**
 * Tag reads come through onTagScanned; a write ends in onWriteSucceeded, onWriteFailed or onError.
 */
public interface NfcCallback {
    void onWriteFailed(String data);

    void onTagScanned(String data, boolean success);

    void onError(String message);

    void onWriteSucceeded(String message);
}
