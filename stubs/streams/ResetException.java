// Stand-in for an okhttp-internal "stream reset" IOException whose error code NfcManager's merged
// exchange code reads; plain field only.
package streams;

import java.io.IOException;

public class ResetException extends IOException {

    public ErrorCode errorCode;
}
