// Stand-in for the library-internal profile-installer diagnostics callback that
// ScannerController implements; onUpdate is the method it overrides.
package g1;

public interface ReaderAction {

    void onUpdate(int code, Object data);
}
