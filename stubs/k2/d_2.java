// Stand-in for the Play services internal telemetry client that DelegateWrapper.accept casts its
// first argument to; no members of its own.
package k2;

import com.google.android.gms.common.internal.a_2;

public class d_2 extends a_2 {
}
