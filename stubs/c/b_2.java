// Stand-in for a library-internal function interface that DelegateWrapper implements (event
// metadata cursor); declares the same apply as z1.e_2, which DelegateWrapper's one apply overrides.
package c;

public interface b_2 {

    Object apply(Object input);
}
