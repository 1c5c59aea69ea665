// Stand-in for a library-internal type taken (and ignored) by DelegateWrapper's unused
// two-argument constructor; empty.
package h2;

public class g {
}
