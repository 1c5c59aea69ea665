// Stand-in for the library-internal row mapper constant that DelegateWrapper.A passes to the
// event store's cursor helper; plain static field.
package z1;

public class d_2 {

    public static Object f;
}
