// Stand-in for the library-internal telemetry request that DelegateWrapper.accept writes into its
// parcel; writes nothing.
package i2;

import android.os.Parcel;

public class l_2 {

    public void writeToParcel(Parcel parcel, int flags) {
    }
}
