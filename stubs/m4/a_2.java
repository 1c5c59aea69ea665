// Stand-in for the okio-internal "await next timeout" helper that WorkerThread's merged watchdog
// loop calls. There is no timeout queue, so nothing ever times out: it returns null at once
// (with an empty head the loop then ends).
package m4;

import okio.AsyncTimeout;

public final class a_2 {

    public static AsyncTimeout b() throws InterruptedException {
        return null;
    }
}
