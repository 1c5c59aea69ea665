// Stand-in for AppCompat's internal serial executor, whose next task DispatchTask (kind 0)
// schedules after running its command; nothing is queued, so scheduleNext does nothing.
package app.alerts;

public class SerialExecutor {

    public void scheduleNext() {
    }
}
