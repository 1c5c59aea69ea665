// Stand-in for a library-internal type taken by DelegateWrapper's unused two-argument
// constructor; empty.
package h2;

public class k_2 {
}
