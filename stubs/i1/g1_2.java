// Stand-in for the RecyclerView-internal view-bounds callback that DelegateWrapper implements; the
// methods are the ones it overrides.
package i1;

import android.view.View;

public interface g1_2 {

    int I();

    View H(int index);

    int y();

    int B(View view);

    int L(View view);
}
