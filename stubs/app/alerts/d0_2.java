// Stand-in for the AppCompat-internal panel state that DelegateWrapper's panel menu callback
// matches by menu; plain fields only.
package app.alerts;

import k.n_2;

public class d0_2 {

    public n_2 h;

    public int a;
}
