// Stand-in for the library-internal uploader that DelegateWrapper.A schedules each transport
// context with; nothing is scheduled.
package app.alerts;

import u1.b_2;

public class m0_2 {

    public void z(b_2 context, int attempt, boolean force) {
    }
}
