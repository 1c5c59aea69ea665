// Stand-in for a library-internal value holder that NfcManager's location constructor creates
// (with Unset.INSTANCE) and nothing reads; constructor only.
package values;

public class ValueHolder {

    public ValueHolder(Object value) {
    }
}
