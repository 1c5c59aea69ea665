package runnables;

import app.nfc.NfcCallback;
import app.nfc.NfcManager;

/**
 * Main-thread NFC step chosen by kind. Kind 7: write mode was on but no text was left to write,
 * reported to the callback as a failed write.
 */
public final class CodedTask implements Runnable {
    public final int kind;
    public final Object target;

    public CodedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7:
                NfcCallback callback = (NfcCallback) ((NfcManager) target).callback;
                if (callback != null) {
                    callback.onWriteFailed("没有待写入的内容");
                }
                break;
            default:
                break;
        }
    }
}
