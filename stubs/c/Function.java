// Stand-in for a library-internal function interface that DelegateWrapper implements (event
// metadata cursor); declares the same apply as z1.CursorFunction, which DelegateWrapper's one apply overrides.
package c;

public interface Function {

    Object apply(Object input);
}
