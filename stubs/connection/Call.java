// Stand-in for an okhttp-internal call type that NfcManager's merged exchange code reads; plain
// fields only.
package connection;

public class Call {

    public boolean canceled;

    public Object client;
}
