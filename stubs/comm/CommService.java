// Stand-in for the vendor comm-service interface ("com.sdk.ICommService") that powers the label printer
// of the handheld; the app calls it through CommServiceProxy.
package comm;

import android.os.IInterface;

public interface CommService extends IInterface {
}
