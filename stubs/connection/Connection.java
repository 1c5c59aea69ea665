// Stand-in for an okhttp-internal connection type whose counters NfcManager's merged exchange
// code updates; plain fields and an empty failure hook.
package connection;

import java.io.IOException;

public class Connection {

    public int refusedStreamCount;

    public int failureCount;

    public int successCount;

    public boolean noNewStreams;

    public Object multiplexed;

    public Object route;

    public static void connectFailed(Object client, Object route, IOException failure) {
    }
}
