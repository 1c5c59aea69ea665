// Stand-in for an okhttp-internal exchange codec that NfcManager's merged exchange code asks for
// a stream and its connection; no transport behind it. createStream declares no checked
// exception, so NfcManager.openStream may rethrow what it catches.
package codec;

import connection.Connection;
import http.StreamBuilder;

public class StreamCodec {

    public StreamBuilder createStream(boolean flag) {
        return null;
    }

    public Connection getConnection() {
        return null;
    }
}
