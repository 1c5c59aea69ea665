// Stand-in for a library-internal guard that DispatchTask (kind 0) releases after running its
// command; nothing is held, so release does nothing.
package app.alerts;

public class ExecutionGuard {

    public void release() {
    }
}
