package app.nfc;

/**
 * ActionRunnable reports tag reads through onWriteResult, not onTagRead.
 */
public interface NfcCallback {
    void onTagRead(String data);

    void onWriteResult(String data, boolean success);

    void onError(String message);

    void onMessage(String message);
}
