// Stand-in for the Play services internal binder proxy base that DelegateWrapper.accept writes a
// transaction through; plain fields (remote binder, interface token).
package r2;

import android.os.IBinder;

public class a_2 {

    public IBinder b;

    public String c;
}
