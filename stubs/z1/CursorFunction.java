// Stand-in for the library-internal cursor function interface that DelegateWrapper implements
// (event metadata cursor); apply is the method it overrides.
package z1;

public interface CursorFunction {

    Object apply(Object input);
}
