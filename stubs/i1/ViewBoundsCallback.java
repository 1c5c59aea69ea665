// Stand-in for the RecyclerView-internal view-bounds callback that DelegateWrapper implements; the
// methods are the ones it overrides.
package i1;

import android.view.View;

public interface ViewBoundsCallback {

    int getParentStart();

    View getChildAt(int index);

    int getParentEnd();

    int getChildStart(View view);

    int getChildEnd(View view);
}
