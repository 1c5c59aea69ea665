// Stand-in for okio's AsyncTimeout as WorkerThread's merged watchdog loop (mode 2) uses it: the
// queue head, the wait for the next timeout and the timeout hook. Nothing is queued here, so
// nothing ever times out: awaitTimeout returns null at once (with an empty head the loop then
// ends), and the hook does nothing.
package okio;

public class AsyncTimeout {

    public static AsyncTimeout head;

    public static AsyncTimeout awaitTimeout() throws InterruptedException {
        return null;
    }

    public void timedOut() {
    }
}
