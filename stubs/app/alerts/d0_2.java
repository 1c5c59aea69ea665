// Stand-in for the AppCompat-internal panel state that DelegateWrapper's panel menu callback
// matches by menu; plain fields only.
package app.alerts;

import androidx.appcompat.view.menu.MenuBuilder;

public class d0_2 {

    public MenuBuilder h;

    public int a;
}
