// Stand-in for the library-internal transport context that DelegateWrapper.A hands to the
// uploader; no members are used.
package u1;

public class b_2 {
}
