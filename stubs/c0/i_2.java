// Stand-in for the library-internal scheduler whose event store and uploader DelegateWrapper.A
// reads; plain fields only.
package c0;

public class i_2 {

    public Object g;

    public Object h;
}
