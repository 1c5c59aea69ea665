// Stand-in for okio's AsyncTimeout as WorkerThread's merged watchdog loop (mode 2) uses it: the
// queue head and the timeout hook. Nothing is queued here, so the hook does nothing.
package okio;

public class AsyncTimeout {

    public static AsyncTimeout head;

    public void timedOut() {
    }
}
