// Stand-in for the AppCompat-internal delegate whose panels and window DelegateWrapper's panel
// menu callback reads; plain fields and empty panel actions.
package app.alerts;

import android.view.Window;

import k.n_2;

public class e0_2 {

    public d0_2[] R;

    public boolean L;

    public boolean W;

    public Window q;

    public void m(int featureId, d0_2 panel, n_2 menu) {
    }

    public void o(d0_2 panel, boolean doCallback) {
    }
}
