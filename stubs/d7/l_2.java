// Stand-in for the library-internal header list that DelegateWrapper.buildStringArray builds from
// its name/value array; constructor only.
package d7;

public class l_2 {

    public l_2(String[] namesAndValues) {
    }
}
