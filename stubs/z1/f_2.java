// Stand-in for the library-internal event metadata entry that DelegateWrapper.apply creates from
// each cursor row; constructor only.
package z1;

public class f_2 {

    public f_2(String name, String value) {
    }
}
