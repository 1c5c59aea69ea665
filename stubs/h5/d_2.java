// Stand-in for the library-internal location listener wrapper whose field DelegateWrapper.t reads;
// plain field only.
package h5;

public class d_2 {

    public Object a;
}
