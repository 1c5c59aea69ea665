// Stand-in for the vendor comm service itself (the bound side of "comm_com_service"): a plain Binder
// answering transactions 1 (send command), 2 (busy query) and 3 (set enabled) with no exception and 0
// (not busy), recording every call. It deliberately registers no local interface, so the app always
// talks to it through CommServiceProxy. Runs and tests bind it with Robolectric's ShadowApplication.
package comm;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CommServiceHost extends Binder {
    // One entry per call: the transaction code followed by the ints it carried,
    // e.g. [3, 0] for setEnabled(false), [1, 72, 1] for sendCommand(72, 1), [2] for the busy query.
    public final List<List<Integer>> received = Collections.synchronizedList(new ArrayList<List<Integer>>());

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case CommServiceProxy.TRANSACTION_SEND_COMMAND:
                data.enforceInterface(CommServiceProxy.DESCRIPTOR);
                received.add(Arrays.asList(code, data.readInt(), data.readInt()));
                break;
            case CommServiceProxy.TRANSACTION_IS_BUSY:
                data.enforceInterface(CommServiceProxy.DESCRIPTOR);
                received.add(Arrays.asList(code));
                break;
            case CommServiceProxy.TRANSACTION_SET_ENABLED:
                data.enforceInterface(CommServiceProxy.DESCRIPTOR);
                received.add(Arrays.asList(code, data.readInt()));
                break;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        if (reply != null) {
            reply.writeNoException();
            reply.writeInt(0);
        }
        return true;
    }
}
