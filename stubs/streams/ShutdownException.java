// Stand-in for an okhttp-internal "connection shut down" IOException that NfcManager's merged
// exchange code tests for; no members.
package streams;

import java.io.IOException;

public class ShutdownException extends IOException {
}
