// Stand-in for the AppCompat-internal menu type that DelegateWrapper's panel callback receives;
// an android.view.Menu whose root menu, here, is itself.
package k;

import android.view.Menu;

public abstract class n_2 implements Menu {

    public n_2 k() {
        return this;
    }
}
