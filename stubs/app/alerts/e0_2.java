// Stand-in for the AppCompat-internal delegate whose panels and window DelegateWrapper's panel
// menu callback reads; plain fields and empty panel actions.
package app.alerts;

import android.view.Window;

import androidx.appcompat.view.menu.MenuBuilder;

public class e0_2 {

    public d0_2[] R;

    public boolean L;

    public boolean W;

    public Window q;

    public void m(int featureId, d0_2 panel, MenuBuilder menu) {
    }

    public void o(d0_2 panel, boolean doCallback) {
    }
}
