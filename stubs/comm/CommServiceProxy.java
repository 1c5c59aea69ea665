// Stand-in for the vendor comm-service client: sends each call as a Binder transaction with the interface
// token "com.sdk.ICommService" to the bound service (setEnabled = code 3, sendCommand = code 1).
package comm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each call sends the token and its ints synchronously, rethrows any exception written to the
 * reply and recycles both parcels; remote must be set first.
 */
public class CommServiceProxy implements CommService {
    public static final String DESCRIPTOR = "com.sdk.ICommService";
    public static final int TRANSACTION_SEND_COMMAND = 1;
    public static final int TRANSACTION_IS_BUSY = 2;
    public static final int TRANSACTION_SET_ENABLED = 3;

    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public void setEnabled(boolean enabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(enabled ? 1 : 0);
            remote.transact(TRANSACTION_SET_ENABLED, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void sendCommand(int command, int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(command);
            data.writeInt(value);
            remote.transact(TRANSACTION_SEND_COMMAND, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
