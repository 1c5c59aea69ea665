// Stand-in for the AppCompat-internal menu-presenter callback that DelegateWrapper implements;
// m and C are the methods it overrides.
package k;

public interface y_2 {

    void m(n_2 menu, boolean allMenusAreClosing);

    boolean C(n_2 menu);
}
