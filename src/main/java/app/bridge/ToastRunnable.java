/*
 * Shows the message half of a validation result as a short toast on the UI thread. The result is
 * read from the shared holder when the task runs, not when it is built, and every kind value shows
 * the same toast.
 */
package app.bridge;

import android.widget.Toast;

import com.ixdaren.vgeepad.MainActivity;

import kotlin.Pair;
import kotlin.jvm.internal.Ref;

public final class ToastRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    /**
     * Holds a Pair of pass flag and message; run casts the element to Pair and reads its second
     * value, so a null element throws.
     */
    public final Ref.ObjectRef resultHolder;

    public ToastRunnable(MainActivity mainActivity, Ref.ObjectRef resultHolder, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.resultHolder = resultHolder;
    }

 @Override
 public final void run() {
  switch(kind) {
   case 0:
    Toast.makeText(activity, (CharSequence) ((Pair) this.resultHolder.element).getSecond(), Toast.LENGTH_SHORT).show();
    break;
   case 1:
    Toast.makeText(activity, (CharSequence) ((Pair) this.resultHolder.element).getSecond(), Toast.LENGTH_SHORT).show();
    break;
   case 2:
    Toast.makeText(activity, (CharSequence) ((Pair) this.resultHolder.element).getSecond(), Toast.LENGTH_SHORT).show();
    break;
   default:
    Toast.makeText(activity, (CharSequence) ((Pair) this.resultHolder.element).getSecond(), Toast.LENGTH_SHORT).show();
   break;
  }
 }
}
