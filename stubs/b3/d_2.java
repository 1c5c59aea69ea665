// Stand-in for the Play services internal task source that DelegateWrapper.accept completes after
// the transaction; the result is not kept.
package b3;

public class d_2 {

    public void a(Object result) {
    }
}
