// Stand-in for a library-internal "no value yet" marker that NfcManager's location constructor
// hands to ValueHolder; a plain singleton.
package markers;

public final class Unset {

    public static final Unset INSTANCE = new Unset();
}
