// Stand-in for the library-internal profile-installer diagnostics callback that
// ScannerCommandSender implements; onError is the method it overrides.
package reader;

public interface ReaderAction {

    void onError(int code, Object data);
}
