// Stand-in for the library-internal listener holder that DelegateWrapper.t reads its listener
// from; plain field only.
package app.alert;

public class m_2 {

    public Object g;
}
