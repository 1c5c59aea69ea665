// Stand-in for an okhttp-internal stream type whose owner NfcManager's merged exchange code sets;
// plain field only.
package http;

public class StreamBuilder {

    public Object owner;
}
